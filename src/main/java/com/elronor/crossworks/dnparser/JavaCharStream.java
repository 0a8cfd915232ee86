package com.elronor.crossworks.dnparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class JavaCharStream {
   public static final boolean staticFlag = false;
   /**
    * Slot of the last character handed out; -1 before the first read, and it wraps from bufSize
    * back to 0.
    */
   public int bufpos = -1;
   /**
    * Current length of buffer, bufline and bufcolumn; ExpandBuff grows it by 2048.
    */
   int bufSize;
   /**
    * Slot at which readChar must call AdjustBuffSize before writing; it starts equal to bufSize,
    * so the first check happens at the end of the buffer.
    */
   int adjustPos;
   /**
    * Slot of the current token's first character; slots from here through bufpos must survive
    * wrapping.
    */
   int tokenBegin;
   /**
    * Parallel to buffer: the line and column recorded for each slot by UpdateLineColumn.
    */
   protected int[] bufline;
   protected int[] bufcolumn;
   protected int column;
   protected int line;
   /**
    * A line break seen on the previous character; the line counter moves only when the next
    * character arrives, so the break itself keeps the old line.
    */
   protected boolean prevCharIsCR;
   protected boolean prevCharIsLF;
   protected Reader inputStream;
   protected char[] nextCharBuf;
   protected char[] buffer;
   /**
    * One past the last filled char in nextCharBuf, while nextCharInd is the last one consumed.
    */
   protected int maxNextCharInd;
   protected int nextCharInd;
   /**
    * Count of pushed-back characters that readChar and BeginToken return from buffer before
    * reading new input.
    */
   protected int inBuf;
   /**
    * Tab stop width for UpdateLineColumn; 8 after construction, and ReInit leaves it unchanged.
    */
   protected int tabSize;
   /**
    * Message text filled by the static initializer and used in readChar's malformed-escape Error.
    */
   private static String[] strings;

   /**
    * Maps one hex digit of either case to 0-15, for example 'c' to 12; any other char throws
    * IOException, which readChar turns into an Error.
    */
   static final int hexValue(char c) throws IOException {
      switch(c) {
      case '0':
         return 0;
      case '1':
         return 1;
      case '2':
         return 2;
      case '3':
         return 3;
      case '4':
         return 4;
      case '5':
         return 5;
      case '6':
         return 6;
      case '7':
         return 7;
      case '8':
         return 8;
      case '9':
         return 9;
      case ':':
      case ';':
      case '<':
      case '=':
      case '>':
      case '?':
      case '@':
      case 'G':
      case 'H':
      case 'I':
      case 'J':
      case 'K':
      case 'L':
      case 'M':
      case 'N':
      case 'O':
      case 'P':
      case 'Q':
      case 'R':
      case 'S':
      case 'T':
      case 'U':
      case 'V':
      case 'W':
      case 'X':
      case 'Y':
      case 'Z':
      case '[':
      case '\\':
      case ']':
      case '^':
      case '_':
      case '`':
      default:
         throw new IOException();
      case 'A':
      case 'a':
         return 10;
      case 'B':
      case 'b':
         return 11;
      case 'C':
      case 'c':
         return 12;
      case 'D':
      case 'd':
         return 13;
      case 'E':
      case 'e':
         return 14;
      case 'F':
      case 'f':
         return 15;
      }
   }

   protected void setTabSize(int size) {
      this.tabSize = size;
   }

   protected int getTabSize(int i) {
      return this.tabSize;
   }

   /**
    * Grows all three parallel arrays by 2048 and moves the current token to slot 0 so that it
    * becomes contiguous.
    */
   protected void ExpandBuff(boolean wrapAround) {
      char[] newBuffer = new char[this.bufSize + 2048];
      int[] newBufline = new int[this.bufSize + 2048];
      int[] newBufcolumn = new int[this.bufSize + 2048];

      try {
         // With wrapAround the token runs from tokenBegin to the end and then from 0 up to bufpos,
         // the slot about to be written; e.g. bufSize 4096, tokenBegin 4000, bufpos 50 copies 96
         // chars to 0-95 and 50 chars to 96-145, and bufpos becomes 146.
         if(wrapAround) {
            System.arraycopy(this.buffer, this.tokenBegin, newBuffer, 0, this.bufSize - this.tokenBegin);
            System.arraycopy(this.buffer, 0, newBuffer, this.bufSize - this.tokenBegin, this.bufpos);
            this.buffer = newBuffer;
            System.arraycopy(this.bufline, this.tokenBegin, newBufline, 0, this.bufSize - this.tokenBegin);
            System.arraycopy(this.bufline, 0, newBufline, this.bufSize - this.tokenBegin, this.bufpos);
            this.bufline = newBufline;
            System.arraycopy(this.bufcolumn, this.tokenBegin, newBufcolumn, 0, this.bufSize - this.tokenBegin);
            System.arraycopy(this.bufcolumn, 0, newBufcolumn, this.bufSize - this.tokenBegin, this.bufpos);
            this.bufcolumn = newBufcolumn;
            this.bufpos += this.bufSize - this.tokenBegin;
         } else {
            System.arraycopy(this.buffer, this.tokenBegin, newBuffer, 0, this.bufSize - this.tokenBegin);
            this.buffer = newBuffer;
            System.arraycopy(this.bufline, this.tokenBegin, newBufline, 0, this.bufSize - this.tokenBegin);
            this.bufline = newBufline;
            System.arraycopy(this.bufcolumn, this.tokenBegin, newBufcolumn, 0, this.bufSize - this.tokenBegin);
            this.bufcolumn = newBufcolumn;
            // Without wrapping, bufpos equals the old bufSize here, so it becomes the first free
            // slot after the moved token; e.g. tokenBegin 100 gives bufpos 3996 in a 6144-slot
            // buffer.
            this.bufpos -= this.tokenBegin;
         }
      } catch (Throwable e) {
         // Any copy failure is rethrown as an Error with the same message.
         throw new Error(e.getMessage());
      }

      this.bufSize += 2048;
      // The next check happens at the end of the enlarged buffer, and the token now starts at 0.
      this.adjustPos = this.bufSize;
      this.tokenBegin = 0;
   }

   /**
    * Appends raw characters from inputStream after maxNextCharInd; on failure it undoes readChar's
    * claimed slot and rethrows.
    */
   protected void FillBuff() throws IOException {
      if(this.maxNextCharInd == '\u1000') {
         this.maxNextCharInd = this.nextCharInd = 0;
      }

      try {
         int count;
         // Asks for at most the free space left in nextCharBuf.
         if((count = this.inputStream.read(this.nextCharBuf, this.maxNextCharInd, '\u1000' - this.maxNextCharInd)) == -1) {
            // End of input closes the reader and reports it as an IOException, which BeginToken's
            // callers see as the end of the stream.
            this.inputStream.close();
            throw new IOException();
         } else {
            this.maxNextCharInd += count;
         }
      } catch (IOException e) {
         // Steps bufpos back off the slot that readChar had claimed but could not fill, so the
         // getters report the last real character.
         if(this.bufpos != 0) {
            --this.bufpos;
            this.backup(0);
         } else {
            // At slot 0 nothing earlier exists, so the current line and column are stored there to
            // give the getters a value.
            this.bufline[this.bufpos] = this.line;
            this.bufcolumn[this.bufpos] = this.column;
         }

         throw e;
      }
   }

   /**
    * nextCharInd starts at -1, so the first call refills and returns index 0.
    */
   protected char ReadByte() throws IOException {
      if(++this.nextCharInd >= this.maxNextCharInd) {
         this.FillBuff();
      }

      return this.nextCharBuf[this.nextCharInd];
   }

   /**
    * Starts a token at the next character and returns it.
    */
   public char BeginToken() throws IOException {
      // Pushed-back characters are replayed first, and the token begins at the first of them.
      if(this.inBuf > 0) {
         --this.inBuf;
         if(++this.bufpos == this.bufSize) {
            this.bufpos = 0;
         }

         this.tokenBegin = this.bufpos;
         return this.buffer[this.bufpos];
      } else {
         // With nothing pushed back no earlier slot is needed, so the buffer restarts at 0 and
         // readChar fills slot 0.
         this.tokenBegin = 0;
         this.bufpos = -1;
         return this.readChar();
      }
   }

   /**
    * Called when bufpos reaches adjustPos, before a character is written, to decide whether to
    * wrap, move the limit or grow the buffer.
    */
   protected void AdjustBuffSize() {
      if(this.adjustPos == this.bufSize) {
         // At the end of the buffer with tokenBegin past 2048, writing wraps to 0 up to
         // tokenBegin; e.g. tokenBegin 3000 in 4096 slots allows slots 0-2999 before the next
         // check.
         if(this.tokenBegin > 2048) {
            this.bufpos = 0;
            this.adjustPos = this.tokenBegin;
         } else {
            this.ExpandBuff(false);
         }
      } else if(this.adjustPos > this.tokenBegin) {
         this.adjustPos = this.bufSize;
      } else if(this.tokenBegin - this.adjustPos < 2048) {
         this.ExpandBuff(true);
      } else {
         this.adjustPos = this.tokenBegin;
      }
   }

   /**
    * Advances the position for character c and records it at slot bufpos, which the caller must
    * already have set.
    */
   protected void UpdateLineColumn(char c) {
      ++this.column;
      // A pending LF moves to the next line at column 1 for the character after it.
      if(this.prevCharIsLF) {
         this.prevCharIsLF = false;
         ++this.line;
         this.column = 1;
      } else if(this.prevCharIsCR) {
         this.prevCharIsCR = false;
         if(c == '\n') {
            this.prevCharIsLF = true;
         } else {
            ++this.line;
            this.column = 1;
         }
      }

      switch(c) {
      // Moves to the tab stop: with tabSize 8 and column 3 before the tab, ++ gives 4, -- gives 3,
      // and 3 + 8 - 3 gives 8.
      case '\t':
         --this.column;
         this.column += this.tabSize - this.column % this.tabSize;
         break;
      case '\n':
         this.prevCharIsLF = true;
         break;
      case '\r':
         this.prevCharIsCR = true;
      }

      this.bufline[this.bufpos] = this.line;
      this.bufcolumn[this.bufpos] = this.column;
   }

   /**
    * Returns the next character, replaying pushed-back ones first and otherwise reading, buffering
    * and unescaping new input.
    */
   public char readChar() throws IOException {
      if(this.inBuf > 0) {
         --this.inBuf;
         if(++this.bufpos == this.bufSize) {
            this.bufpos = 0;
         }

         return this.buffer[this.bufpos];
      } else {
         // Reaching adjustPos means the next slot may still be needed or lies past the end, so
         // AdjustBuffSize runs before the write.
         if(++this.bufpos == this.adjustPos) {
            this.AdjustBuffSize();
         }

         char current = this.buffer[this.bufpos] = this.ReadByte();
         // A backslash starts a scan of the run that follows; every char read is stored in its own
         // slot.
         if(current == '\\') {
            this.UpdateLineColumn(current);

            // Count consecutive backslashes; an odd count followed by 'u' starts a unicode escape
            int backslashCount = 1;
            while(true) {
               if(++this.bufpos == this.adjustPos) {
                  this.AdjustBuffSize();
               }

               char next;
               try {
                  if((next = this.buffer[this.bufpos] = this.ReadByte()) != '\\') {
                     this.UpdateLineColumn(next);
                     // 117 is 'u'; an odd run means the last backslash is not itself escaped, so
                     // this begins a unicode escape.
                     if(next == 117 && (backslashCount & 1) == 1) {
                        // bufpos steps back from the 'u' to the last backslash, whose slot
                        // receives the decoded char, so that char keeps the backslash's line and
                        // column.
                        if(--this.bufpos < 0) {
                           this.bufpos = this.bufSize - 1;
                        }
                        break;
                     }

                     // Not an escape, e.g. backslash then 'n': the read chars are pushed back,
                     // bufpos returns to the first backslash, and the rest are replayed by later
                     // reads.
                     this.backup(backslashCount);
                     return '\\';
                  }
               } catch (IOException e) {
                  // FillBuff already stepped bufpos back one, so backup(backslashCount - 1) lands
                  // on the first backslash.
                  if(backslashCount > 1) {
                     this.backup(backslashCount - 1);
                  }

                  return '\\';
               }

               // Reached only for another backslash: record its position and extend the run.
               this.UpdateLineColumn(next);
               ++backslashCount;
            }

            char decoded;
            try {
               char hexStart;
               while((hexStart = this.ReadByte()) == 117) {
                  ++this.column;
               }

               // Four hex digits are combined high digit first, e.g. 0041 gives 0x41.
               this.buffer[this.bufpos] = decoded = (char)(hexValue(hexStart) << 12 | hexValue(this.ReadByte()) << 8 | hexValue(this.ReadByte()) << 4 | hexValue(this.ReadByte()));
               this.column += 4;
            } catch (IOException e) {
               // A bad digit or end of input inside an escape is fatal, reported with the current
               // line and column.
               throw new Error(strings[1] + this.line + strings[0] + this.column + "");
            }

            if(backslashCount == 1) {
               return decoded;
            } else {
               this.backup(backslashCount - 1);
               return '\\';
            }
         } else {
            this.UpdateLineColumn(current);
            return current;
         }
      }
   }

   /**
    * The end getters read the slot of the last char handed out, and the begin getters read the
    * slot at tokenBegin.
    */
   public int getColumn() {
      return this.bufcolumn[this.bufpos];
   }

   public int getLine() {
      return this.bufline[this.bufpos];
   }

   public int getEndColumn() {
      return this.bufcolumn[this.bufpos];
   }

   public int getEndLine() {
      return this.bufline[this.bufpos];
   }

   public int getBeginColumn() {
      return this.bufcolumn[this.tokenBegin];
   }

   public int getBeginLine() {
      return this.bufline[this.tokenBegin];
   }

   /**
    * Pushes back amount chars by moving bufpos back with wraparound, e.g. bufpos 1 and amount 3 in
    * 4096 slots gives 4094.
    */
   public void backup(int amount) {
      this.inBuf += amount;
      if((this.bufpos -= amount) < 0) {
         this.bufpos += this.bufSize;
      }

   }

   /**
    * bufpos starts at -1 from its initializer, so the first read uses slot 0.
    */
   public JavaCharStream(Reader stream, int startLine, int startColumn, int bufferSize) {
      this.maxNextCharInd = this.inBuf = this.column = 0;
      this.nextCharInd = -1;
      this.line = 1;
      this.tabSize = 8;
      this.prevCharIsCR = this.prevCharIsLF = false;
      this.inputStream = stream;
      this.line = startLine;
      // Columns are incremented before they are recorded, so the first char reports startColumn.
      this.column = startColumn - 1;
      this.adjustPos = this.bufSize = bufferSize;
      this.buffer = new char[bufferSize];
      this.bufline = new int[bufferSize];
      this.bufcolumn = new int[bufferSize];
      this.nextCharBuf = new char[4096];
   }

   public JavaCharStream(Reader stream, int startLine, int startColumn) {
      this(stream, startLine, startColumn, 4096);
   }

   public JavaCharStream(Reader stream) {
      this(stream, 1, 1, 4096);
   }

   /**
    * The arrays are reallocated only when the size differs or after Done cleared them; the
    * position state is reset as the constructor sets it.
    */
   public void ReInit(Reader stream, int startLine, int startColumn, int bufferSize) {
      this.inputStream = stream;
      this.line = startLine;
      this.column = startColumn - 1;
      if(this.buffer == null || bufferSize != this.buffer.length) {
         this.adjustPos = this.bufSize = bufferSize;
         this.buffer = new char[bufferSize];
         this.bufline = new int[bufferSize];
         this.bufcolumn = new int[bufferSize];
         this.nextCharBuf = new char[4096];
      }

      this.prevCharIsCR = this.prevCharIsLF = false;
      this.maxNextCharInd = this.inBuf = this.tokenBegin = 0;
      this.bufpos = -1;
      this.nextCharInd = this.bufpos;
   }

   public void ReInit(Reader stream, int startLine, int startColumn) {
      this.ReInit(stream, startLine, startColumn, 4096);
   }

   public void ReInit(Reader stream) {
      this.ReInit(stream, 1, 1, 4096);
   }

   /**
    * A null encoding uses InputStreamReader's default charset.
    */
   public JavaCharStream(InputStream stream, String encoding, int startLine, int startColumn, int bufferSize) throws UnsupportedEncodingException {
      this(encoding == null?new InputStreamReader(stream):new InputStreamReader(stream, encoding), startLine, startColumn, bufferSize);
   }

   public JavaCharStream(InputStream stream, int startLine, int startColumn, int bufferSize) {
      this(new InputStreamReader(stream), startLine, startColumn, 4096);
   }

   public JavaCharStream(InputStream stream, String encoding, int startLine, int startColumn) throws UnsupportedEncodingException {
      this(stream, encoding, startLine, startColumn, 4096);
   }

   public JavaCharStream(InputStream stream, int startLine, int startColumn) {
      this(stream, startLine, startColumn, 4096);
   }

   public JavaCharStream(InputStream stream, String encoding) throws UnsupportedEncodingException {
      this(stream, encoding, 1, 1, 4096);
   }

   public JavaCharStream(InputStream stream) {
      this(stream, 1, 1, 4096);
   }

   public void ReInit(InputStream stream, String encoding, int startLine, int startColumn, int bufferSize) throws UnsupportedEncodingException {
      this.ReInit(encoding == null?new InputStreamReader(stream):new InputStreamReader(stream, encoding), startLine, startColumn, bufferSize);
   }

   public void ReInit(InputStream stream, int startLine, int startColumn, int bufferSize) {
      this.ReInit(new InputStreamReader(stream), startLine, startColumn, bufferSize);
   }

   public void ReInit(InputStream stream, String encoding, int startLine, int startColumn) throws UnsupportedEncodingException {
      this.ReInit(stream, encoding, startLine, startColumn, 4096);
   }

   public void ReInit(InputStream stream, int startLine, int startColumn) {
      this.ReInit(stream, startLine, startColumn, 4096);
   }

   public void ReInit(InputStream stream, String encoding) throws UnsupportedEncodingException {
      this.ReInit(stream, encoding, 1, 1, 4096);
   }

   public void ReInit(InputStream stream) {
      this.ReInit(stream, 1, 1, 4096);
   }

   /**
    * Token text from tokenBegin through bufpos; when bufpos has wrapped below tokenBegin, the tail
    * and head are joined, e.g. slots 4094, 4095, 0, 1.
    */
   public String GetImage() {
      return this.bufpos >= this.tokenBegin?new String(this.buffer, this.tokenBegin, this.bufpos - this.tokenBegin + 1):new String(this.buffer, this.tokenBegin, this.bufSize - this.tokenBegin) + new String(this.buffer, 0, this.bufpos + 1);
   }

   /**
    * The last len chars ending at bufpos; e.g. bufpos 1 and len 4 copy slots 4094-4095, then 0-1.
    */
   public char[] GetSuffix(int len) {
      char[] ret = new char[len];
      if(this.bufpos + 1 >= len) {
         System.arraycopy(this.buffer, this.bufpos - len + 1, ret, 0, len);
      } else {
         System.arraycopy(this.buffer, this.bufSize - (len - this.bufpos - 1), ret, 0, len - this.bufpos - 1);
         System.arraycopy(this.buffer, 0, ret, len - this.bufpos - 1, this.bufpos + 1);
      }

      return ret;
   }

   /**
    * After this, reads fail until ReInit allocates new arrays.
    */
   public void Done() {
      this.nextCharBuf = null;
      this.buffer = null;
      this.bufline = null;
      this.bufcolumn = null;
   }

   /**
    * Rewrites the recorded positions of the token's chars, including pushed-back ones, so the
    * token starts at newLine and newCol.
    */
   public void adjustBeginLineColumn(int newLine, int newCol) {
      int start = this.tokenBegin;
      int len;
      // len covers tokenBegin through bufpos, across a wrap if there is one, plus the inBuf
      // pushed-back chars.
      if(this.bufpos >= this.tokenBegin) {
         len = this.bufpos - this.tokenBegin + this.inBuf + 1;
      } else {
         len = this.bufSize - this.tokenBegin + this.bufpos + 1 + this.inBuf;
      }

      int i = 0;
      int j = 0;
      int columnDiff = 0;

      // While a slot shares its line with the next one, it moves to newLine and its column is
      // shifted with the gaps kept; columns 5, 6, 7 with newCol 1 become 1, 2, 3.
      for(i = 0; i < len && this.bufline[j = start++ % this.bufSize] == this.bufline[start % this.bufSize]; ++i) {
         this.bufline[j] = newLine;
         int nextColDiff = columnDiff + this.bufcolumn[start % this.bufSize] - this.bufcolumn[j];
         this.bufcolumn[j] = newCol + columnDiff;
         columnDiff = nextColDiff;
      }

      // The remaining slots get line numbers counting up from newLine, advancing wherever the
      // recorded line changed.
      if(i < len) {
         this.bufline[j] = newLine++;
         this.bufcolumn[j] = newCol + columnDiff;

         while(i++ < len) {
            if(this.bufline[j = start++ % this.bufSize] != this.bufline[start % this.bufSize]) {
               this.bufline[j] = newLine++;
            } else {
               this.bufline[j] = newLine;
            }
         }
      }

      // Later reads continue counting from the last rewritten slot.
      this.line = this.bufline[j];
      this.column = this.bufcolumn[j];
   }

   // First step of decoding the obfuscated string table
   private static char[] toChars(String value) {
      char[] chars;
      // Only a one-char string is changed here: its char is XORed with the key of case 0, the only
      // case switch(0) can reach, before decode runs.
      if((chars = value.toCharArray()).length == 1) {
         short key;
         switch(0) {
         case 0:
            key = 106;
            break;
         case 1:
            key = 29;
            break;
         case 2:
            key = 62;
            break;
         case 3:
            key = 80;
            break;
         default:
            key = 68;
         }

         chars[0] ^= key;
      }

      return chars;
   }

   // Second step of decoding: XOR each char with a key that cycles every five positions
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         short key;
         switch(i % 5) {
         case 0:
            key = 68;
            break;
         case 1:
            key = 80;
            break;
         case 2:
            key = 62;
            break;
         case 3:
            key = 29;
            break;
         default:
            key = 106;
         }

         chars[i] = (char) (c ^ key);
      }

      // intern returns the pooled instance of the resulting text.
      return (new String(chars)).intern();
   }

   static {
      // Each of the two entries goes through toChars and then decode; readChar's error message
      // uses both.
      String[] values = new String[]{decode(toChars("")), decode(toChars(""))};
      strings = values;
   }
}
