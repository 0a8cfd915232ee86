/*
 * Reads certificate records from standard input, one per line, and prints a numbered report block
 * for each to standard output. run connects System.in and System.out to listCerts, which loops
 * over the lines with a 1-based counter and passes each line to listCert. listCert splits a line
 * into four tokens, strips the first and last character of each, and prints the issuer name,
 * serial number, subject name and parsed certificate. A failure inside one record prints an error
 * line, and the loop moves on to the next line. The labels and messages are static strings built
 * at class load by unscrambleString.
 */
package com.elronor.crossworks.tools;

import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.util.codec.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

public class ListCerts
{

      public static void main(String args[]) {
            (new ListCerts()).run();
      }

      /**
       * Binds the tool to the process's standard streams; listCerts itself takes any reader and
       * stream, so it can be driven from other sources.
       */
      protected void run() {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            PrintStream out = System.out;
            listCerts(reader, out);
      }

      protected void listCerts(BufferedReader reader, PrintStream out) {
            // Starts at 1 and goes up only after a line has been handed to listCert, so on an
            // IOException it holds the number of the record being read: after two good lines a
            // failing readLine reports 3.
            int count = 1;
            try {
                  String certdata;
                  // The loop body sits in the update clause, so listCert runs once per line read,
                  // and the loop ends at end of input when readLine returns null.
                  for(; (certdata = reader.readLine()) != null; listCert(count++, certdata, out));
            }
            catch(IOException ioe) {
                  out.println(messages[1] + String.valueOf(count) + messages[2] + ioe.toString());
            }
      }

      /**
       * Each record is wrapped in separator lines and numbered by count; the trailing separator is
       * printed even when parsing fails, so blocks stay delimited.
       */
      protected void listCert(int count, String certdata, PrintStream out) {
            out.println(SEPARATOR);
            out.println();
            out.println(LINE + String.valueOf(count));
            try {
                  StringTokenizer tokenizer = new StringTokenizer(certdata, "");
                  String line = tokenizer.nextToken();
                  // substring(1, length - 1) drops the outer character on each side, so a
                  // 5-character token yields its middle 3; a 1-character token throws here and is
                  // reported by the catch below.
                  String data = line.substring(1, line.length() - 1);
                  X500Name issuer = X500Name.getInstance(data);
                  out.println(ISSUER_NAME + issuer.toString());
                  line = tokenizer.nextToken();
                  data = line.substring(1, line.length() - 1);
                  out.println(SERIAL_NUMBER + data);
                  line = tokenizer.nextToken();
                  data = line.substring(1, line.length() - 1);
                  X500Name subject = X500Name.getInstance(data);
                  out.println(USER_NAME + subject.toString());
                  line = tokenizer.nextToken();
                  data = line.substring(1, line.length() - 1);
                  // The fourth token's inner text is Base64-decoded, and the bytes are handed to
                  // the X509Certificate constructor.
                  X509Certificate certificate = new X509Certificate(Base64.decode(data));
                  out.println(CERTIFICATE + CRLF + certificate.toString(true));
            }
            catch(Exception e) {
                  // Catches any exception, so the fields after the failing one are not printed,
                  // but the record still gets its closing separator.
                  out.println(messages[0] + e.toString());
            }
            out.println();
            out.println(SEPARATOR);
      }

      /**
       * Output labels, assigned once in the static block below before any instance can run.
       */
      protected static String CRLF;
      protected static String SEPARATOR;
      protected static String LINE;
      protected static String ISSUER_NAME;
      protected static String SERIAL_NUMBER;
      protected static String USER_NAME;
      protected static String CERTIFICATE;

      /**
       * Index 0 prefixes a per-record parse error; indexes 1 and 2 surround the record number in
       * the read-error line.
       */
      private static String[] messages = new String[] {
            unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))};

      static {
            CRLF = unscrambleString(toScrambledChars(""));
            SEPARATOR = unscrambleString(toScrambledChars(""));
            LINE = unscrambleString(toScrambledChars(""));
            ISSUER_NAME = unscrambleString(toScrambledChars(""));
            SERIAL_NUMBER = unscrambleString(toScrambledChars(""));
            USER_NAME = unscrambleString(toScrambledChars(""));
            CERTIFICATE = unscrambleString(toScrambledChars(""));
      }

      // Helpers that decode the XOR-scrambled string constants
      private static char[] toScrambledChars(String s)
      {
            // Only a one-character string is changed here, with its single char XORed by 0x47; it
            // is then XORed again at index 0 in unscrambleString.
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                  chars[0] ^= 0x47;
            return chars;
      }

      /**
       * XORs each char in place with a key picked by its position modulo 5, so index 7 uses the
       * case 2 key, and returns the interned result.
       */
      private static String unscrambleString(char scrambledChars[])
      {
            for(int i = 0; scrambledChars.length > i; i++)
            {
                  int n;
                  switch(i % 5)
                  {
                        case 0:
                              n = 25;
                              break;

                        case 1:
                              n = 69;
                              break;

                        case 2:
                              n = 34;
                              break;

                        case 3:
                              n = 35;
                              break;

                        default:
                              n = 71;
                              break;
                  }
                  scrambledChars[i] ^= n;
            }

            return new String(scrambledChars).intern();
      }
}
