/*
 * A command-line tool that runs its whole job from the constructor: it initializes Crossworks,
 * sets defaults, parses the arguments into fields, and then dispatches on the chosen command.
 * verify and unenvelope write message content to outputFile, while digest, printASN1 and
 * printSerialNumber print to the console. printUsage ends the JVM, so any path that reaches it
 * does not return. The command and option names and all messages are static strings built at class
 * load by unscrambleString, and parseArguments and the constructor compare arguments against them
 * with equals.
 */
package com.elronor.crossworks.tools;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.Crypto;
import com.elronor.crossworks.asn1.ASN1;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.X509CertificatePathValidator;
import com.elronor.crossworks.message.AbstractSignedMessage;
import com.elronor.crossworks.message.DetachedSignature;
import com.elronor.crossworks.message.EnvelopedMessage;
import com.elronor.crossworks.message.SignedMessage;
import com.elronor.crossworks.util.Util;
import com.elronor.util.codec.Base64;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;

public class Msg
{
      PrintStream out;
      String command;
      /**
       * Option values set by parseArguments; they stay null unless the matching option is given,
       * and each operation checks only the ones it needs.
       */
      String inputFile;
      String outputFile;
      String password;
      String keyFile;
      String certFile;
      String signatureFile;
      String serialNumber;
      boolean verbose;
      /**
       * Command and option names; each final field is assigned exactly once in the static block
       * below, in an order that doesn't matter because every value depends only on its own
       * literal.
       */
      static final String RESERVED_STRING_C;
      static final String DIGEST_COMMAND;
      static final String VERIFY_COMMAND;
      static final String UNENVELOPE_COMMAND;
      static final String RESERVED_STRING_B;
      static final String PRINT_ASN1_COMMAND;
      static final String HELP_COMMAND;
      static final String INPUT_FILE_OPTION;
      static final String OUTPUT_FILE_OPTION;
      static final String CERT_FILE_OPTION;
      static final String PASSWORD_OPTION;
      static final String KEY_FILE_OPTION;
      static final String VERBOSE_OPTION;
      static final String SIGNATURE_FILE_OPTION;
      static final String SERIAL_COMMAND;
      static final String SERIAL_NUMBER_OPTION;
      static  {
            RESERVED_STRING_C = unscrambleString(toScrambledChars(""));
            PRINT_ASN1_COMMAND = unscrambleString(toScrambledChars(""));
            RESERVED_STRING_B = unscrambleString(toScrambledChars(""));
            SERIAL_COMMAND = unscrambleString(toScrambledChars(""));
            SIGNATURE_FILE_OPTION = unscrambleString(toScrambledChars(""));
            VERBOSE_OPTION = unscrambleString(toScrambledChars(""));
            HELP_COMMAND = unscrambleString(toScrambledChars(""));
            PASSWORD_OPTION = unscrambleString(toScrambledChars(""));
            INPUT_FILE_OPTION = unscrambleString(toScrambledChars(""));
            VERIFY_COMMAND = unscrambleString(toScrambledChars(""));
            SERIAL_NUMBER_OPTION = unscrambleString(toScrambledChars(""));
            CERT_FILE_OPTION = unscrambleString(toScrambledChars(""));
            OUTPUT_FILE_OPTION = unscrambleString(toScrambledChars(""));
            UNENVELOPE_COMMAND = unscrambleString(toScrambledChars(""));
            KEY_FILE_OPTION = unscrambleString(toScrambledChars(""));
            DIGEST_COMMAND = unscrambleString(toScrambledChars(""));
      }

      /**
       * Indexes 0 to 5 are missing-value errors for the options, 6 and 7 are the default command
       * and output file, 8 to 10 are checkParams errors, 11 and 12 are printASN1 headers, 13 to 18
       * are usage texts, 19 to 22 belong to printSerialNumber, 23 is the untrusted-signature
       * notice, and 24 to 27 belong to digest.
       */
      private static String[] messages = new String[] {
            unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
            unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
            unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
            unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))};

      /**
       * Prints each command name with its usage text on the same line, separated by a tab, and
       * then calls System.exit(0), so callers never get control back.
       */
      void printUsage() {
            String t_msgUsageUnvrlppy = messages[16];
            String t_msgUsageVerify = messages[13];
            String t_msgUsageUnvrlp = messages[14];
            String t_msgUsagePrntAsn1 = messages[17];
            String t_msgUsageSrlNmber = messages[18];
            String t_msgUsageDgst = messages[15];
            System.out.println();
            System.out.println(t_msgUsageUnvrlppy);
            System.out.println();
            System.out.print(VERIFY_COMMAND);
            System.out.print("\t");
            System.out.println(t_msgUsageVerify);
            System.out.println();
            System.out.print(UNENVELOPE_COMMAND);
            System.out.print("\t");
            System.out.println(t_msgUsageUnvrlp);
            System.out.println();
            System.out.print(DIGEST_COMMAND);
            System.out.print("\t");
            System.out.println(t_msgUsageDgst);
            System.out.println();
            System.out.print(PRINT_ASN1_COMMAND);
            System.out.print("\t");
            System.out.println(t_msgUsagePrntAsn1);
            System.out.println();
            System.out.print(SERIAL_COMMAND);
            System.out.print("\t");
            System.out.println(t_msgUsageSrlNmber);
            System.out.println();
            System.out.println(HELP_COMMAND);
            System.out.println();
            System.exit(0);
      }

      /**
       * Crossworks is initialized before any argument is read. The defaults for outputFile and
       * command are set before parseArguments so that arguments override them, and an empty
       * argument array ends in printUsage before parsing.
       */
      public Msg(String args[]) throws Exception {
            Crossworks.getInstance().initialize();
            Crossworks.getInstance().setPSEObserverDescriptors(new ArrayList<>());
            out = System.out;
            outputFile = messages[7];
            if(args.length == 0)
                  printUsage();
            // If no command word is given, this default is dispatched; a value that matches none
            // of the commands ends in printUsage.
            command = messages[6];
            parseArguments(args);
            if(command.equals(HELP_COMMAND)) {
                  printUsage();
            }
            else {
                  if(command.equals(VERIFY_COMMAND)) {
                        verify();
                        return;
                  }
                  if(command.equals(UNENVELOPE_COMMAND)) {
                        unenvelope();
                        return;
                  }
                  if(command.equals(PRINT_ASN1_COMMAND)) {
                        printASN1();
                        return;
                  }
                  if(command.equals(DIGEST_COMMAND)) {
                        digest();
                        return;
                  }
                  if(command.equals(SERIAL_COMMAND)) {
                        printSerialNumber();
                        return;
                  }
                  else {
                        printUsage();
                        return;
                  }
            }
      }

      /**
       * Tries decimal first and falls back to hexadecimal. For example, "255" is decimal 255 and
       * prints as ff in hex, "ff" fails decimal and parses as 255, and "10" is always read as ten,
       * never sixteen.
       */
      private void printSerialNumber() throws Exception {
            if(StringUtil.isNullEmptyOrBlank(serialNumber))
                  throw new IllegalArgumentException(messages[19]);
            BigInteger serialNum;
            try {
                  serialNum = new BigInteger(serialNumber, 10);
            }
            catch(NumberFormatException nfe1) {
                  try {
                        serialNum = new BigInteger(serialNumber, 16);
                  }
                  catch(NumberFormatException nfe2) {
                        // The message includes the rejected text in quotes and chains the
                        // hexadecimal parse failure as the cause.
                        throw new CertificateManagementException((new StringBuilder()).append(messages[21]).append(serialNumber).append('"').toString(), nfe2);
                  }
            }
            out.println(messages[22] + serialNum.toString(10));
            out.println(messages[20] + serialNum.toString(16));
      }

      /**
       * With a signature file, the input file becomes the data of a detached signature digested
       * with SHA-1; without one, the input file is read as a signed message carrying its own
       * content.
       */
      public void verify() throws Exception {
            if(inputFile == null)
                  throw new IllegalArgumentException(messages[5]);
            Object message = null;
            FileInputStream msgStream = new FileInputStream(inputFile);
            if(signatureFile != null) {
                  FileInputStream detSigStream = new FileInputStream(signatureFile);
                  message = new DetachedSignature(detSigStream);
                  ((DetachedSignature) (message)).setDataStream(msgStream);
                  ((DetachedSignature) (message)).setDigestAlgorithm(AlgorithmIdentifier.sha1);
            }
            else {
                  message = new SignedMessage(msgStream);
            }
            // The content is written to outputFile before the trust check, so the file is saved
            // even when verification reports an untrusted result.
            byte data[] = Util.readStream(((AbstractSignedMessage) (message)).getDataStream());
            Util.saveToFile(data, outputFile);
            Object dr = null;
            // An untrusted result only prints a notice, and the method returns normally.
            if(!((AbstractSignedMessage) (message)).verify(new X509CertificatePathValidator()).isTrusted())
                  System.out.println(messages[23]);
      }

      /**
       * checkParams must pass first; the content stream of the enveloped message is then read
       * fully into memory and saved to outputFile.
       */
      public void unenvelope() throws Exception {
            checkParams();
            FileInputStream envStream = new FileInputStream(inputFile);
            EnvelopedMessage env = new EnvelopedMessage(envStream);
            byte data[] = Util.readStream(env.getDataStream());
            Util.saveToFile(data, outputFile);
      }

      /**
       * Reads the whole input file into memory, hashes it with the algorithm named by
       * messages[26], and prints the digest twice: once through Util.toString and once
       * Base64-encoded.
       */
      public void digest() throws Exception {
            FileInputStream fis = new FileInputStream(inputFile);
            byte data[] = Util.readStream(fis);
            fis.close();
            String digestAlgorithm = messages[26];
            byte digest[] = Crypto.hash(digestAlgorithm, data);
            out.println(messages[24] + digestAlgorithm + messages[25] + Util.toString(digest));
            out.println(messages[27] + digestAlgorithm + messages[25] + Base64.encode(digest));
      }

      /**
       * Writes the file-name header to out, parses the whole stream into an ASN1 object, and
       * prints its toString form.
       */
      public void printASN1() throws Exception {
            if(inputFile == null)
                  throw new Exception(messages[5]);
            out.println(messages[11] + inputFile);
            FileInputStream fis = new FileInputStream(inputFile);
            ASN1 msg = new ASN1(fis);
            System.out.println(messages[12]);
            System.out.println(msg);
      }

      /**
       * Checks run in a fixed order (input, key, certificate, password), so only the first missing
       * value is reported.
       */
      protected void checkParams() throws Exception {
            if(inputFile == null)
                  throw new IllegalArgumentException(messages[5]);
            if(keyFile == null)
                  throw new IllegalArgumentException(messages[9]);
            if(certFile == null)
                  throw new IllegalArgumentException(messages[10]);
            if(password == null)
                  throw new IllegalArgumentException(messages[8]);
            else
                  return;
      }

      /**
       * Any exception from the constructor is printed with its stack trace; only printUsage ends
       * the process through System.exit.
       */
      public static void main(String args[]) {
            try {
                  new Msg(args);
            }
            catch(Exception e) {
                  e.printStackTrace();
            }
      }

      /**
       * Reads the arguments once from left to right and tests each one against every name. A later
       * command word replaces an earlier one, a repeated option keeps its last value, and
       * arguments that match nothing are ignored.
       */
      void parseArguments(String args[]) throws Exception {
            Object f = null;
            for(int i = 0; i < args.length; i++) {
                  String arg = args[i];
                  if(arg.startsWith("")) {
                        if(arg.equals(HELP_COMMAND))
                              command = HELP_COMMAND;
                        if(arg.equals(VERIFY_COMMAND))
                              command = VERIFY_COMMAND;
                        if(arg.equals(UNENVELOPE_COMMAND))
                              command = UNENVELOPE_COMMAND;
                        if(arg.equals(PRINT_ASN1_COMMAND))
                              command = PRINT_ASN1_COMMAND;
                        if(arg.equals(DIGEST_COMMAND))
                              command = DIGEST_COMMAND;
                        if(arg.equals(SERIAL_COMMAND))
                              command = SERIAL_COMMAND;
                        if(arg.equals(VERBOSE_OPTION))
                              verbose = true;
                        // A value-taking option fails if it is the last argument; otherwise i++
                        // consumes the next argument as its value, so that value is never tested
                        // as a name.
                        if(arg.equals(KEY_FILE_OPTION)) {
                              if(i == args.length - 1)
                                    throw new Exception(messages[4]);
                              i++;
                              keyFile = args[i];
                        }
                        if(arg.equals(PASSWORD_OPTION)) {
                              if(i == args.length - 1)
                                    throw new Exception(messages[2]);
                              i++;
                              password = args[i];
                        }
                        if(arg.equals(CERT_FILE_OPTION)) {
                              if(i == args.length - 1)
                                    throw new Exception(messages[0]);
                              i++;
                              certFile = args[i];
                        }
                        if(arg.equals(INPUT_FILE_OPTION)) {
                              if(i == args.length - 1)
                                    throw new Exception(messages[5]);
                              i++;
                              inputFile = args[i];
                        }
                        if(arg.equals(SIGNATURE_FILE_OPTION)) {
                              if(i == args.length - 1)
                                    throw new Exception(messages[5]);
                              i++;
                              signatureFile = args[i];
                        }
                        if(arg.equals(OUTPUT_FILE_OPTION)) {
                              if(i == args.length - 1)
                                    throw new Exception(messages[3]);
                              i++;
                              outputFile = args[i];
                        }
                        if(arg.equals(SERIAL_NUMBER_OPTION)) {
                              if(i == args.length - 1)
                                    throw new Exception(messages[1]);
                              i++;
                              serialNumber = args[i];
                        }
                  }
            }

      }

      // Helpers that decode the XOR-scrambled string constants
      private static char[] toScrambledChars(String s)
      {
            // Only a one-character string is changed here, with its char XORed by 0x74, before
            // unscrambleString applies its own key at index 0.
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                  chars[0] ^= 0x74;
            return chars;
      }

      /**
       * The default label comes first in the source, but that doesn't change matching: only i % 5
       * == 4 reaches it, so index 9 uses the default key. Results are interned, though callers
       * still compare with equals.
       */
      private static String unscrambleString(char scrambledChars[])
      {
            for(int i = 0; scrambledChars.length > i; i++)
            {
                  int n;
                  switch(i % 5)
                  {
                        default:
                              n = 116;
                              break;

                        case 0:
                              n = 79;
                              break;

                        case 1:
                              n = 44;
                              break;

                        case 3:
                              n = 74;
                              break;

                        case 2:
                              n = 84;
                              break;
                  }
                  scrambledChars[i] ^= n;
            }

            return new String(scrambledChars).intern();
      }

}
