/*
 * Sorts every regular file in one directory into subdirectories of that same directory, then
 * prints how many files landed in each category. main builds the tool, whose constructor first
 * initializes the file registry, Crossworks and the license manager. run then calls parseArguments
 * to set the directory, and sortDirectory, which hands each file to sortFile. sortFile tries to
 * parse the file as an X509Certificate, checks its issuer with isTargetIssuer, picks a target
 * subdirectory and moves the file. The counters are shared instance state updated once per file.
 */
package com.elronor.crossworks.tools;

import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.LicenseException;
import com.elronor.util.file.FileRegistry;
import com.elronor.util.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 *
 * Sorts the certificate files of a directory into subdirectories based on
 * their issuer and the number found in their CRL distribution point URL.
 * 
 */
public class CsosCertCrlSorter {
    // subdirectory names
    private final static String unlistedDirName      = decrypt(prepare(""));
    private final static String unparsableDirName    = decrypt(prepare(""));
    private final static String foreignDirName       = decrypt(prepare(""));

    // directory to sort and counts
    private File    directory       = null;
    /**
     * Each sorted file adds one to total and to exactly one of unparsed, foreign or matched, so
     * those three always sum to total; unnumbered counts the subset of matched files that have no
     * usable number.
     */
    private int     total           = 0;
    private int     unparsed        = 0;
    private int     foreign         = 0;
    private int     matched         = 0;
    private int     unnumbered      = 0;
   
    
    /**
     * Provides a convenient command-line access.
     *
     * @param  args   command-line arguments (as per description at beginning of class)
     * 
     */
      public static void main( String[] args ) {
        try {
            // Any Throwable from sorting, including a runtime exception from a single file, stops
            // the whole run and is logged here.
            new CsosCertCrlSorter().run(args);
        } catch (Throwable t) {
            String message = _strings[12];
            _logger.warn(message,t);
            System.out.println( message + _strings[11] + t );
        }
        // The exit status is 0 whether or not the run succeeded.
        System.exit(0);
    }
    
  
   /**
    * Initializes the file registry, Crossworks and the license manager;
    * exits if initialization fails.
    */
      CsosCertCrlSorter() {
          try {
              // Initialization runs before any argument is looked at, so a bad argument is only
              // reported once setup has succeeded.
              initialize3();
          }
          catch ( Exception e ) {
              e.printStackTrace();
              System.exit(-1);
          }
      }
      
      
      void initialize3() throws FileRegistry.InitializationException, LicenseException {
          // The store path is the value of a system property, or a default when the property is
          // unset, with a fixed suffix appended.
          File storePath = new File(System.getProperties().getProperty(_strings[8],_strings[7])+_strings[6]);
          
          FileRegistry.getInstance().initialize(storePath, false);
          Crossworks.getInstance().initialize();
          // The license is loaded from the default license file only when the license manager is
          // not already initialized.
          if (!LicenseManager.getInstance().isInitialized()) {
              LicenseManager.getInstance().initialize(ClusterLicense.defaultLicenseFile);
          }
      }
      
      
  
   /**
    * Run the tool.
    *
    * @param  args = args[0] is path to directory
    * 
    */
      void run(String[] args) throws Exception {
          
          // parseArguments exits the process on bad input, so sortDirectory only runs with an
          // existing directory.
          parseArguments(args);
          sortDirectory(directory);
          
          System.out.println(_strings[3] + total + _strings[1]);
          System.out.println("\t" + unparsed  + _strings[4]);
          System.out.println("\t" + foreign   + _strings[5]);
          System.out.println("\t" + matched   + _strings[2]);
          System.out.println("\t" + unnumbered+ _strings[0]);
      }


   /**
    * Sorts the regular files of a directory into subdirectories.
    *
    * @param  d   the directory to sort
    * 
    */
      void sortDirectory(File d) {
          File[] files = d.listFiles();
          // listFiles returns null on an I/O error, and then nothing is sorted; subdirectories are
          // skipped, including ones made by an earlier run.
          if (files!=null) {
              for (File f : files) {
                  if (f.isFile()) {
                      sortFile(d,f);
                  }
              }
          }
      }

      
      void sortFile(File d, File f) {
          FileInputStream     in = null;
          X509Certificate     crt = null;
          boolean             parsed = false;
          boolean             wanted = false;
          
          
          try {
              in = new FileInputStream(f);   
              try {
                  crt     = new X509Certificate(in);
                  parsed  = true;
                  
                  // A CodingException here means the file is not a certificate, so parsed stays
                  // false and the file goes to the unparsable directory.
                  wanted  = isTargetIssuer(crt);
              }
              catch (CodingException e) { // not a certificate
              }
              finally {
                  IoUtil.close(in);
                  in = null;
              }
          } catch (Exception e) {
              // Any other failure, such as the file not opening, is only reported; the file is
              // still counted and moved, and whether parsed or wanted was set before the failure
              // decides the target directory.
              System.err.println(_strings[23] + f + _strings[11] + e);
          } finally {
              IoUtil.close(in);
          }       
           
          File    dir         = null;
          total++;
          if (!parsed) {
              unparsed++;
              dir = new File(d,unparsableDirName);
          } else if (!wanted) {
              foreign++;
              dir = new File(d,foreignDirName);
          } else {
              matched++;
              int num = -1;
              // num stays -1 when there is no distribution point URL, when the lowercased path
              // lacks the marker, or when nothing comes before the first comma after it.
              URL url = crt.getFirstCrlDistributionPointUrl();
              if (url!=null) {
                  String path = url.getPath().toLowerCase();
                  int offset=path.indexOf(_strings[22]);
                  if (offset>=0) {
                      // The number is read from six characters past the start of the marker up to
                      // the next comma.
                      path=path.substring(offset+ 6);
                      offset=path.indexOf(',');
                      if (offset>0) {
                          num = Integer.parseInt(path.substring(0,offset));
                      }
                  }
              }
              if (num==-1) {
                  unnumbered++;
                  dir = new File(d,unlistedDirName);
                  
              } else {
                  // Only the last four characters are kept, so 12345 gives the directory 2345.
                  String value = _strings[21] + String.valueOf(num);
                  value = value.substring(value.length()-4);
                  dir = new File(d,value);
              }
          }
          // mkdir fails quietly when the directory already exists, so repeated files share it.
          dir.mkdir();
          f.renameTo(new File(dir,f.getName()));
      }
      
      
      boolean isTargetIssuer(X509Certificate crt) {
          String  name = crt.getIssuer().getName();
          // All eight substrings must occur somewhere in the issuer name, in any order; the checks
          // are case-sensitive.
          return    name.indexOf(_strings[17])>=0
                 && name.indexOf(_strings[20])>=0
                 && name.indexOf(_strings[16])>=0
                 && name.indexOf(_strings[19])>=0
                 && name.indexOf(_strings[14])>=0
                 && name.indexOf(_strings[18])>=0
                 && name.indexOf(_strings[13])>=0
                 && name.indexOf(_strings[15])>=0
         ;
      }
      
       /**
    * Handles the command-line arguments.
    *
    * @param  args   command-line arguments (as per description at beginning of class)
    * 
    */
      void parseArguments(String[] args) {

          // exitWithUsage calls System.exit, so the lines below never run with a wrong argument
          // count.
          if (args.length!=1) {
              exitWithUsage();
          }
          
          directory = new File(args[0]);
          if (!directory.exists() || !directory.isDirectory()) {
              System.err.println(args[0] + _strings[9]);
              System.exit(1);
          }
      }

   /**
    * Handles fatal command-line errors.
    */
      void exitWithUsage() {
          System.err.println( _strings[10] );
          System.exit(1);
      }

  
  private static char[] prepare(String straw) {
      char[] out = straw.toCharArray();
      if (out.length== 1) {
          out[0] = (char)(out[0]^83);
      }
      return out;
  }

  private static String decrypt(char[] cas) {
      int length = cas.length;
      char[] out = cas;
      for (int i=0; length>i; i++, length=length) {
          out[i] = (char)(out[i] ^ (i%5==0?53:(i%5==1?80:(i%5==2?12:(i%5==3?9:83)))));
      }
      return new String(out).intern();
  }

  /**
   * The entries are built once when the class loads, and each method above refers to them by a
   * fixed index.
   */
  private static String[] _strings = {
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
  };
  private static final Logger _logger = Logger.getLogger(decrypt(prepare("")));

}
