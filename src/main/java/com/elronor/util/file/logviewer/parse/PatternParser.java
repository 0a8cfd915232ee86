package com.elronor.util.file.logviewer.parse;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Turns a log4j-style pattern into parallel lists of tokens and delimiters, one pair for each
 * combination of optional tokens left in or out.
 */
public class PatternParser {
  private String pattern;
  private LinkedList allTokens;
  private LinkedList allDelimiters;
  private LinkedList optionals = new LinkedList();
  private HashSet optionalTokenIndices = new HashSet();
  private LinkedList tokenLists = new LinkedList();
  private LinkedList delimiterLists = new LinkedList();
  
  public PatternParser(String pattern) {
    this.pattern = pattern;
    setAllTokens();
    setAllDelimitersAndOptionals();
    buildLists();
    
    System.out.println("Pattern: "+pattern);
    System.out.println("Tokens: "+tokenLists);
    System.out.println("Delimiters: "+delimiterLists);
  }
  
  /**
   * Find all of the tokens in the log4j pattern.
   */
  private void setAllTokens() {
    // Keyed by position in the pattern, so the values come out in the order the tokens appear.
    // Every token except "unused" is recorded only at its first occurrence.
    TreeMap tokens = new TreeMap();
    checkToken("yyyy", tokens);     // year
    checkToken("MM", tokens);       // month
    checkToken("dd", tokens);       // date
    checkToken("HH", tokens);       // hour
    checkToken("mm", tokens);       // minute
    checkToken("SS", tokens);       // second
    checkToken("sss", tokens);      // millisecond
    checkToken("level", tokens);    // level
    checkToken("thread", tokens);   // thread
    checkToken("category", tokens); // category
    checkToken("message", tokens);  // message
    checkToken("unused", tokens);   // unused; multiple occurances
    allTokens = new LinkedList(tokens.values());
  }

  /**
   * Check to see if a token exists in the log4j pattern.
   * @param token means to find
   * @param tokens to add to
   */
  private void checkToken(String token, TreeMap tokens) {
    int indexLocation = pattern.indexOf(token);
    if (indexLocation >= 0) {
      tokens.put(new Integer(indexLocation), token); // sort by index
      
      // check for multiple cases
      if (token == "unused") {
        do {
          // Search from one past the last match so the same occurrence is not found again.
          indexLocation = pattern.indexOf(token, indexLocation+1);
          if (indexLocation >= 0)
            tokens.put(new Integer(indexLocation), token); // sort by index
        } while (indexLocation >= 0);
      }
    }
  }
  
  /**
   * Find all of the delimiters in the pattern.
   * Also sets the optional list.
   */  
  private void setAllDelimitersAndOptionals() {
    LinkedList delimiters = new LinkedList();
    int startPosition = 0;
    
    for (int i = 0; i < allTokens.size(); i++) {
      String token = (String)allTokens.get(i);
      // Search from the end of the previous token so that repeated "unused" tokens are matched in
      // order.
      int nextToken = pattern.indexOf(token, startPosition);
      // Adjacent tokens add no delimiter, so delimiter indices can run behind token indices. Text
      // before the first token becomes a delimiter, but text after the last token is never
      // recorded.
      if (startPosition != nextToken) {
        int listStatus = checkDelimiter(
            delimiters, 
            pattern.substring(startPosition, nextToken));
        // A leading "?" marks the token before the delimiter optional, and a trailing "?" marks
        // the token after it. For example, in "level? message" the delimiter "? " makes token 0
        // ("level") optional with delimiter 0 (" ").
        if (listStatus < 0) {     // first optional
          optionals.add(new Optionals(i-1, delimiters.size()-1));
        } else if (listStatus > 0) {  // second optional
          optionals.add(new Optionals(i, delimiters.size()-1));
        }
      }
      startPosition = nextToken+token.length();
    }
    allDelimiters = delimiters;
  }
  
  /**
   * Adds a new delimiter to the list of delimiters; checks whether
   * the front or the back of the delimiter is marked optional.
   * @param delimiters to look in for optionals
   * @param delimiter to check if there are question marks
   * @return -1 if only the front of the pattern contained the
   * question mark; 1 if only the back of the pattern contained
   * the question mark; and 0 if neither contained them.
   * @throws IllegalArgumentException if both contained them
   */
  private int checkDelimiter(LinkedList delimiters, String delimiter) {
    // A lone "?" both starts and ends with "?", so it is rejected here.
    if (delimiter.startsWith("?")) {
      if (delimiter.endsWith("?"))
        throw new IllegalArgumentException(); // can't be optional on both sides
      delimiters.add(delimiter.substring(1));
      return -1;
    } else if (delimiter.endsWith("?")) {
      delimiters.add(delimiter.substring(0, delimiter.length()-1));
      return 1;
    }
    delimiters.add(delimiter);
    return 0;
  }
  
  /**
   * Create lists of tokens and their corresponding delimiters.
   * This is done via creating all of the possible permutations of the
   * optional delimiters, and collecting their corresponding tokens.
   */
  private void buildLists() {
    // initialize lists with default
    tokenLists.add(allTokens);
    delimiterLists.add(allDelimiters);
    
    // add lists for optionals
    for (int i = optionals.size()-1; i >= 0; i--) {
      Optionals op = (Optionals)optionals.get(i);
      
      // Iterate over a snapshot so the lists added in this pass are not processed again in it.
      // Each inner list is cloned separately, so the existing lists keep their elements.
      LinkedList tokenCopies = (LinkedList)tokenLists.clone();
      for (int j = 0; j < tokenCopies.size(); j++) {
        LinkedList token = (LinkedList)((LinkedList)tokenCopies.get(j)).clone();
        // The index is an int, so this removes by position, not by value.
        token.remove(op.tokenIndex);
        tokenLists.add(token);
      }
      LinkedList delimiterCopies = (LinkedList)delimiterLists.clone(); 
      for (int j = 0; j < delimiterCopies.size(); j++) {
        LinkedList delimiter = (LinkedList)((LinkedList)delimiterCopies.get(j)).clone();
        delimiter.remove(op.delimiterIndex);
        delimiterLists.add(delimiter);
      }
    }
  }

  /**
   * Used to hold index locations for optional tokens and the
   * index location of their corresponding delimiter.
   *
   */
  private class Optionals {
    int tokenIndex;
    int delimiterIndex;

    Optionals(int token, int delimiter) {
      // A token marked optional twice, for example by a "?" on both sides of it, is rejected.
      if (!optionalTokenIndices.add(new Integer(token)))
        throw new IllegalArgumentException();
      this.tokenIndex = token;
      this.delimiterIndex = delimiter;
    }
  }  

  /**
   * Entry k here pairs with entry k of getDelimiterLists(), because both lists are built in the
   * same order.
   */
  public LinkedList getTokenLists() {
    return tokenLists;
  }

  public LinkedList getDelimiterLists() {
    return delimiterLists;
  }
}
