/*
 * A command-line tool for a certificate library. It manages stored certificates, CRLs, PSEs, the
 * trusted and personal certificates kept in each PSE, and each PSE's policy. The constructor sets
 * option defaults and calls setUp, which initialises the file registry, the task scheduler and the
 * Crossworks singleton, and main hands the arguments to run. parseOption fills the option fields,
 * and the do methods read them. Those methods turn a friendly name into an id through the
 * loadRequired/loadOptional helpers, then act on the singleton's certificate store, an LDAP store
 * or a PSE. They print results through printCerts, printCRLs or printPSE. Friendly-name and policy
 * changes are made between beginTransaction and commit on the data store manager.
 */
package com.elronor.crossworks.tools;

import com.elronor.crossworks.AlgorithmIdentifier;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CMPCertificateParameters;
import com.elronor.crossworks.certmgmt.CRLId;
import com.elronor.crossworks.certmgmt.CRLManagementException;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.CertificateStore;
import com.elronor.crossworks.certmgmt.CertificateUsage;
import com.elronor.crossworks.certmgmt.LDAPCertificateStoreParameters;
import com.elronor.crossworks.certmgmt.ManagedX509CRL;
import com.elronor.crossworks.certmgmt.ManagedX509CRLSelector;
import com.elronor.crossworks.certmgmt.ManagedX509CertSelector;
import com.elronor.crossworks.certmgmt.ManagedX509Certificate;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PSEId;
import com.elronor.crossworks.certmgmt.PSESelector;
import com.elronor.crossworks.certmgmt.PersonalCertificateParameters;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.certmgmt.RevocationCheckingPolicy;
import com.elronor.crossworks.certmgmt.SelfIssuedCertificateParameters;
import com.elronor.crossworks.certmgmt.ValencePSEId;
import com.elronor.crossworks.certmgmt.ValidityPeriod;
import com.elronor.crossworks.certmgmt.X509CertSelector;
import com.elronor.crossworks.message.CertificatesOnly;
import com.elronor.crossworks.pki.CATransport;
import com.elronor.crossworks.pki.CATransportFactory;
import com.elronor.crossworks.util.Util;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509CRL;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.SchemaLoader;
import com.elronor.util.file.FileRegistry;
import com.elronor.util.task.TaskScheduler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class CrossworksTool extends CommandLineTool
{

  //-----------------------------------------------------------------------------------------//
  //-----------------------------------------------------------------------------------------//
  static final String helpCommandName = decode(prepare(""));
  /**
   * Like every command name below, this is built once at class initialisation by
   * decode(prepare(...)). The help and build-db names are also printed directly as their own usage
   * text.
   */
  static final String buildDbCommandName = decode(prepare(""));

  /**
   * These are the keys in the first column of the getCommands table, one for each command the tool
   * offers.
   */
  static final String personalCertUpdateCommandName = decode(prepare(""));
  static final String personalCertListCommandName = decode(prepare(""));
  static final String personalCertCreateCommandName = decode(prepare(""));
  static final String pseDeleteCommandName = decode(prepare(""));
  static final String pseGetCommandName = decode(prepare(""));
  static final String pseCreateCommandName = decode(prepare(""));
  static final String policySetRevocationCheckingCommandName = decode(prepare(""));
  static final String policySetPrefSignCertCommandName = decode(prepare(""));
  static final String policySetPrefEncryptCertCommandName = decode(prepare(""));
  static final String personalCertImportCommandName = decode(prepare(""));
  static final String personalCertExportCommandName = decode(prepare(""));
  static final String personalCertDeleteCommandName = decode(prepare(""));
  static final String crlPrintCommandName = decode(prepare(""));
  static final String certListDeletableCommandName = decode(prepare(""));
  static final String crlListCommandName = decode(prepare(""));
  static final String crlImportCommandName = decode(prepare(""));
  static final String certListCommandName = decode(prepare(""));
  static final String certNameCommandName = decode(prepare(""));
  static final String certPrintCommandName = decode(prepare(""));
  static final String certDeleteCommandName = decode(prepare(""));
  static final String certFindCommandName = decode(prepare(""));
  static final String certExportCommandName = decode(prepare(""));
  static final String certImportCommandName = decode(prepare(""));
  static final String pseListCommandName = decode(prepare(""));
  static final String trustDeleteCommandName = decode(prepare(""));
  static final String trustAddCommandName = decode(prepare(""));
  static final String trustListCommandName = decode(prepare(""));
  static final String crlDeleteCommandName = decode(prepare(""));

  /**
   * Option names, each matched case-insensitively against the current argument in parseOption.
   */
  static final String authorizationOption = decode(prepare(""));
  static final String baseOption = decode(prepare(""));
  static final String certIdOption = decode(prepare(""));
  static final String certNameOption = decode(prepare(""));
  static final String chainOption = decode(prepare(""));
  static final String commonNameOption = decode(prepare(""));
  static final String crlIdOption = decode(prepare(""));
  static final String dnameOption = decode(prepare(""));
  static final String emailAddrOption = decode(prepare(""));
  static final String filenameOption = decode(prepare(""));
  static final String hostOption = decode(prepare(""));
  static final String keyLengthOption = decode(prepare(""));
  static final String issuerOption = decode(prepare(""));
  static final String passwdOption = decode(prepare(""));
  static final String portOption = decode(prepare(""));
  static final String pseIdOption = decode(prepare(""));
  static final String pseNameOption = decode(prepare(""));
  static final String referenceOption = decode(prepare(""));
  static final String serialNoOption = decode(prepare(""));
  static final String sigalgOption = decode(prepare(""));
  static final String subjectOption = decode(prepare(""));
  static final String typeOption = decode(prepare(""));
  static final String validityOption = decode(prepare(""));
  static final String certUsageOption = decode(prepare(""));
  static final String verboseOption = decode(prepare(""));

  /**
   * Printed between entries, and around the keystore listing, in verbose output only.
   */
  static final String separatorLine = decode(prepare(""));

  /**
   * The three texts getCertificateUsage accepts for the usage option, compared case-insensitively.
   */
  static final String verificationUsageName = decode(prepare(""));
  static final String encryptionUsageName = decode(prepare(""));
  static final String anyUsageName = decode(prepare(""));

  /**
   * Option values written by parseOption. A null object field means the option was not given, and
   * each do method checks the fields it needs before using them.
   */
  protected String authorization;
  protected String base;
  /**
   * Either given directly or looked up from certName by loadRequiredCertId or loadOptionalCertId.
   * Once set, the name lookup is skipped.
   */
  protected CertificateId certid;
  protected String certName;
  /**
   * Set by a flag that takes no value. It makes certificate export write the path instead of a
   * single DER certificate, and it makes LDAP certificate import skip the search.
   */
  protected boolean chain;
  protected String commonName;
  protected CRLId crlid;
  protected String dname;
  protected String emailAddr;
  protected String filename;
  protected String host;
  /**
   * Bit length passed only to the self-issued parameters in doPersonalCertCreate. The default is
   * 1024.
   */
  protected int keyLength;
  protected String issuer;
  protected String passwd;
  /**
   * Used both for the LDAP store and for the CA transport. The constructor defaults it to 389.
   */
  protected int port;
  /**
   * Either given directly or looked up from pseName by loadRequiredPseId or loadOptionalPseId.
   * doPSEList uses it only as a filter.
   */
  protected PSEId pseid;
  protected String pseName;
  protected String reference;
  /**
   * Parsed by getBigInteger, so it accepts decimal and falls back to hexadecimal.
   */
  protected BigInteger serialNo;
  protected String sigalg;
  protected String subject;
  protected String type;
  /**
   * A count of days, because doPersonalCertCreate builds the ValidityPeriod with Calendar.DATE.
   * The default is 2 * 365 = 730.
   */
  protected int validity;
  /**
   * Defaults to ANY. doPersonalCertCreate replaces it with VERIFICATION when the signature
   * algorithm is DSA with SHA-1.
   */
  protected CertificateUsage certUsage;
  protected boolean verbose;

  /**
   * Message and usage texts, looked up by index throughout the class. The index of an entry does
   * not follow the order in which the code uses it.
   */
  private static final String[] strings;

  static {
    // The size must stay above the highest index used, 213. Adding a text means enlarging the
    // array, or the assignment throws ArrayIndexOutOfBoundsException during class initialisation.
    strings = new String[214];

    strings[0] = decode(prepare(""));
    strings[1] = decode(prepare(""));
    strings[2] = decode(prepare(""));
    strings[3] = decode(prepare(""));
    strings[4] = decode(prepare(""));
    strings[5] = decode(prepare(""));
    strings[6] = decode(prepare(""));
    strings[7] = decode(prepare(""));
    strings[8] = decode(prepare(""));
    strings[9] = decode(prepare(""));
    strings[10] = decode(prepare(""));
    strings[11] = decode(prepare(""));
    strings[12] = decode(prepare(""));
    strings[13] = decode(prepare(""));
    strings[14] = decode(prepare(""));
    strings[15] = decode(prepare(""));
    strings[16] = decode(prepare(""));
    strings[17] = decode(prepare(""));
    strings[18] = decode(prepare(""));
    strings[19] = decode(prepare(""));
    strings[20] = decode(prepare(""));
    strings[21] = decode(prepare(""));
    strings[22] = decode(prepare(""));
    strings[23] = decode(prepare(""));
    strings[24] = decode(prepare(""));
    strings[25] = decode(prepare(""));
    strings[26] = decode(prepare(""));
    strings[27] = decode(prepare(""));
    strings[28] = decode(prepare(""));
    strings[29] = decode(prepare(""));
    strings[30] = decode(prepare(""));
    strings[31] = decode(prepare(""));
    strings[32] = decode(prepare(""));
    strings[33] = decode(prepare(""));
    strings[34] = decode(prepare(""));
    strings[35] = decode(prepare(""));
    strings[36] = decode(prepare(""));
    strings[37] = decode(prepare(""));
    strings[38] = decode(prepare(""));
    strings[39] = decode(prepare(""));
    strings[40] = decode(prepare(""));
    strings[41] = decode(prepare(""));
    strings[42] = decode(prepare(""));
    strings[43] = decode(prepare(""));
    strings[44] = decode(prepare(""));
    strings[45] = decode(prepare(""));
    strings[46] = decode(prepare(""));
    strings[47] = decode(prepare(""));
    strings[48] = decode(prepare(""));
    strings[49] = decode(prepare(""));
    strings[50] = decode(prepare(""));
    strings[51] = decode(prepare(""));
    strings[52] = decode(prepare(""));
    strings[53] = decode(prepare(""));
    strings[54] = decode(prepare(""));
    strings[55] = decode(prepare(""));
    strings[56] = decode(prepare(""));
    strings[57] = decode(prepare(""));
    strings[58] = decode(prepare(""));
    strings[59] = decode(prepare(""));
    strings[60] = decode(prepare(""));
    strings[61] = decode(prepare(""));
    strings[62] = decode(prepare(""));
    strings[63] = decode(prepare(""));
    strings[64] = decode(prepare(""));
    strings[65] = decode(prepare(""));
    strings[66] = decode(prepare(""));
    strings[67] = decode(prepare(""));
    strings[68] = decode(prepare(""));
    strings[69] = decode(prepare(""));
    strings[70] = decode(prepare(""));
    strings[71] = decode(prepare(""));
    strings[72] = decode(prepare(""));
    strings[73] = decode(prepare(""));
    strings[74] = decode(prepare(""));
    strings[75] = decode(prepare(""));
    strings[76] = decode(prepare(""));
    strings[77] = decode(prepare(""));
    strings[78] = decode(prepare(""));
    strings[79] = decode(prepare(""));
    strings[80] = decode(prepare(""));
    strings[81] = decode(prepare(""));
    strings[82] = decode(prepare(""));
    strings[83] = decode(prepare(""));
    strings[84] = decode(prepare(""));
    strings[85] = decode(prepare(""));
    strings[86] = decode(prepare(""));
    strings[87] = decode(prepare(""));
    strings[88] = decode(prepare(""));
    strings[89] = decode(prepare(""));
    strings[90] = decode(prepare(""));
    strings[91] = decode(prepare(""));
    strings[92] = decode(prepare(""));
    strings[93] = decode(prepare(""));
    strings[94] = decode(prepare(""));
    strings[95] = decode(prepare(""));
    strings[96] = decode(prepare(""));
    strings[97] = decode(prepare(""));
    strings[98] = decode(prepare(""));
    strings[99] = decode(prepare(""));
    strings[100] = decode(prepare(""));
    strings[101] = decode(prepare(""));
    strings[102] = decode(prepare(""));
    strings[103] = decode(prepare(""));
    strings[104] = decode(prepare(""));
    strings[105] = decode(prepare(""));
    strings[106] = decode(prepare(""));
    strings[107] = decode(prepare(""));
    strings[108] = decode(prepare(""));
    strings[109] = decode(prepare(""));
    strings[110] = decode(prepare(""));
    strings[111] = decode(prepare(""));
    strings[112] = decode(prepare(""));
    strings[113] = decode(prepare(""));
    strings[114] = decode(prepare(""));
    strings[115] = decode(prepare(""));
    strings[116] = decode(prepare(""));
    strings[117] = decode(prepare(""));
    strings[118] = decode(prepare(""));
    strings[119] = decode(prepare(""));
    strings[120] = decode(prepare(""));
    strings[121] = decode(prepare(""));
    strings[122] = decode(prepare(""));
    strings[123] = decode(prepare(""));
    strings[124] = decode(prepare(""));
    strings[125] = decode(prepare(""));
    strings[126] = decode(prepare(""));
    strings[127] = decode(prepare(""));
    strings[128] = decode(prepare(""));
    strings[129] = decode(prepare(""));
    strings[130] = decode(prepare(""));
    strings[131] = decode(prepare(""));
    strings[132] = decode(prepare(""));
    strings[133] = decode(prepare(""));
    strings[134] = decode(prepare(""));
    strings[135] = decode(prepare(""));
    strings[136] = decode(prepare(""));
    strings[137] = decode(prepare(""));
    strings[138] = decode(prepare(""));
    strings[139] = decode(prepare(""));
    strings[140] = decode(prepare(""));
    strings[141] = decode(prepare(""));
    strings[142] = decode(prepare(""));
    strings[143] = decode(prepare(""));
    strings[144] = decode(prepare(""));
    strings[145] = decode(prepare(""));
    strings[146] = decode(prepare(""));
    strings[147] = decode(prepare(""));
    strings[148] = decode(prepare(""));
    strings[149] = decode(prepare(""));
    strings[150] = decode(prepare(""));
    strings[151] = decode(prepare(""));
    strings[152] = decode(prepare(""));
    strings[153] = decode(prepare(""));
    strings[154] = decode(prepare(""));
    strings[155] = decode(prepare(""));
    strings[156] = decode(prepare(""));
    strings[157] = decode(prepare(""));
    strings[158] = decode(prepare(""));
    strings[159] = decode(prepare(""));
    strings[160] = decode(prepare(""));
    strings[161] = decode(prepare(""));
    strings[162] = decode(prepare(""));
    strings[163] = decode(prepare(""));
    strings[164] = decode(prepare(""));
    strings[165] = decode(prepare(""));
    strings[166] = decode(prepare(""));
    strings[167] = decode(prepare(""));
    strings[168] = decode(prepare(""));
    strings[169] = decode(prepare(""));
    strings[170] = decode(prepare(""));
    strings[171] = decode(prepare(""));
    strings[172] = decode(prepare(""));
    strings[173] = decode(prepare(""));
    strings[174] = decode(prepare(""));
    strings[175] = decode(prepare(""));
    strings[176] = decode(prepare(""));
    strings[177] = decode(prepare(""));
    strings[178] = decode(prepare(""));
    strings[179] = decode(prepare(""));
    strings[180] = decode(prepare(""));
    strings[181] = decode(prepare(""));
    strings[182] = decode(prepare(""));
    strings[183] = decode(prepare(""));
    strings[184] = decode(prepare(""));
    strings[185] = decode(prepare(""));
    strings[186] = decode(prepare(""));
    strings[187] = decode(prepare(""));
    strings[188] = decode(prepare(""));
    strings[189] = decode(prepare(""));
    strings[190] = decode(prepare(""));
    strings[191] = decode(prepare(""));
    strings[192] = decode(prepare(""));
    strings[193] = decode(prepare(""));
    strings[194] = decode(prepare(""));
    strings[195] = decode(prepare(""));
    strings[196] = decode(prepare(""));
    strings[197] = decode(prepare(""));
    strings[198] = decode(prepare(""));
    strings[199] = decode(prepare(""));
    strings[200] = decode(prepare(""));
    strings[201] = decode(prepare(""));
    strings[202] = decode(prepare(""));
    strings[203] = decode(prepare(""));
    strings[204] = decode(prepare(""));
    strings[205] = decode(prepare(""));
    strings[206] = decode(prepare(""));
    strings[207] = decode(prepare(""));
    strings[208] = decode(prepare(""));
    strings[209] = decode(prepare(""));
    strings[210] = decode(prepare(""));
    strings[211] = decode(prepare(""));
    strings[212] = decode(prepare(""));
    strings[213] = decode(prepare(""));
  }

  /**
   * Any Throwable from construction or from run is printed to standard error with a prefix,
   * followed by its stack trace. System.exit(0) is then reached after both success and failure, so
   * the exit status is the same either way. The exit also ends the JVM even if threads such as the
   * scheduler's are still running.
   */
  public static void main(final String[] args)
  {
    try{
      new CrossworksTool().run(args);
    }
    catch (Throwable thr)
    {
      System.err.println(strings[54] + thr);
      System.err.println();
      thr.printStackTrace();
    }
    System.exit(0);
  }

  /**
   * Sets the option defaults before setUp, so parseOption can later override any of them. setUp
   * runs here, so merely creating the tool initialises the library. An exception from it leaves
   * the constructor, and main reports it.
   */
  public CrossworksTool() throws Exception
  {
    command = null;
    chain = false;
    validity = 2 * 365;
    keyLength = 1024;
    certUsage = CertificateUsage.ANY;
    sigalg = strings[196];
    port = 389;
    setUp();
  }

  /**
   * Each row pairs a command name with a Command built from two texts. printUsage walks the
   * commands array with the same layout and casts column 1 to Command, so every row must keep the
   * shape {name, Command}.
   */
  public Object[][] getCommands()
  {
    return new Object[][] {
      {helpCommandName,          new Command(strings[125], strings[107])},
      {buildDbCommandName,            new Command(strings[87], strings[90])},
      {certDeleteCommandName,            new Command(strings[109], strings[106])},
      {certExportCommandName,            new Command(strings[79], strings[121])},
      {certFindCommandName,           new Command(strings[95], strings[122])},
      {certImportCommandName,        new Command(strings[72], strings[102])},
      {certListCommandName,           new Command(strings[68], strings[84])},
      {certListDeletableCommandName,     new Command(strings[89], strings[104])},
      {certPrintCommandName,           new Command(strings[93], strings[74])},
      {certNameCommandName,        new Command(strings[88], strings[86])},
      {crlDeleteCommandName,            new Command(strings[82], strings[113])},
      {crlImportCommandName,            new Command(strings[117], strings[91])},
      {crlListCommandName,            new Command(strings[76], strings[75])},
      {crlPrintCommandName,        new Command(strings[105], strings[112])},
      {personalCertCreateCommandName,           new Command(strings[100], strings[78])},
      {personalCertDeleteCommandName,  new Command(strings[73], strings[120])},
      {personalCertExportCommandName,        new Command(strings[118], strings[114])},
      {personalCertImportCommandName,      new Command(strings[115], strings[98])},
      {personalCertListCommandName,     new Command(strings[126], strings[116])},
      {personalCertUpdateCommandName,        new Command(strings[77], strings[103])},
      {policySetPrefEncryptCertCommandName,        new Command(strings[96], strings[80])},
      {policySetPrefSignCertCommandName,      new Command(strings[127], strings[99])},
      {policySetRevocationCheckingCommandName,          new Command(strings[85], strings[69])},
      {pseCreateCommandName,        new Command(strings[83], strings[111])},
      {pseDeleteCommandName,            new Command(strings[81], strings[71])},
      {pseGetCommandName,        new Command(strings[101], strings[123])},
      {pseListCommandName, new Command(strings[70], strings[108])},
      {trustAddCommandName,    new Command(strings[110], strings[119])},
      {trustListCommandName,new Command(strings[92], strings[94])},
      {trustDeleteCommandName,  new Command(strings[124], strings[97])}
    };
  }

  //-----------------------------------------------------------------------------------------//
  //-----------------------------------------------------------------------------------------//
  protected void parseOption(String option, String[] args, int index)
    throws Exception
  {
    // Each option has its own if rather than else-if, so every test runs, and an unmatched option
    // is ignored without an error. index is a copy, so ++index moves only the local value and the
    // caller must skip the consumed value itself. A value option given as the last argument
    // throws, because index == args.length - 1 means no value follows.
    if (option.equalsIgnoreCase(authorizationOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[35]);
      authorization = args[++index];
    }
    if (option.equalsIgnoreCase(baseOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[37]);
      base = args[++index];
    }
    if (option.equalsIgnoreCase(certIdOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[50]);
      // The text is parsed by CertificateId.getInstance. Any parse failure propagates out of
      // parseOption.
      certid = CertificateId.getInstance(args[++index]);
    }
    if (option.equalsIgnoreCase(certNameOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[44]);
      certName = args[++index];
    }
    // A flag that takes no value, so the argument after it is not consumed.
    if (option.equalsIgnoreCase(chainOption))
    {
      chain = true;
    }
    if (option.equalsIgnoreCase(commonNameOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[47]);
      commonName = args[++index];
    }
    if (option.equalsIgnoreCase(crlIdOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[32]);
      // Builds a CRLId straight from the argument text.
      crlid = new CRLId( args[++index] );
    }
    if (option.equalsIgnoreCase(dnameOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[41]);
      dname = args[++index];
    }
    if (option.equalsIgnoreCase(emailAddrOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[48]);
      emailAddr = args[++index];
    }
    if (option.equalsIgnoreCase(filenameOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[42]);
      filename = args[++index];
    }
    if (option.equalsIgnoreCase(hostOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[33]);
      host = args[++index];
    }
    if (option.equalsIgnoreCase(issuerOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[34]);
      issuer = args[++index];
    }
    if (option.equalsIgnoreCase(keyLengthOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[30]);
      // Integer.parseInt throws NumberFormatException for non-numeric text, and that exception
      // ends parsing.
      keyLength = Integer.parseInt(args[++index]);
    }
    if (option.equalsIgnoreCase(passwdOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[40]);
      passwd = args[++index];
    }
    if (option.equalsIgnoreCase(portOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[45]);
      port = Integer.parseInt(args[++index]);
    }
    if (option.equalsIgnoreCase(pseIdOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[51]);
      // Builds a ValencePSEId from the argument text. It is stored as a PSEId, which all later
      // lookups use.
      pseid = new ValencePSEId( args[++index] );
    }
    if (option.equalsIgnoreCase(pseNameOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[39]);
      pseName = args[++index];
    }
    if (option.equalsIgnoreCase(referenceOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[36]);
      reference = args[++index];
    }
    if (option.equalsIgnoreCase(serialNoOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[38]);
      // "255" parses as decimal 255. "ff" fails as decimal, and the hexadecimal fallback gives
      // 255.
      serialNo = getBigInteger(args[++index]);
    }
    if (option.equalsIgnoreCase(sigalgOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[31]);
      sigalg = args[++index];
    }
    if (option.equalsIgnoreCase(subjectOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[46]);
      subject = args[++index];
    }
    if (option.equalsIgnoreCase(typeOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[43]);
      type = args[++index];
    }
    if (option.equalsIgnoreCase(certUsageOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[43]);
      // An unknown usage text throws IllegalArgumentException from getCertificateUsage.
      certUsage = getCertificateUsage(args[++index]);
    }
    if (option.equalsIgnoreCase(validityOption))
    {
      if (index == args.length - 1)
        throw new Exception(strings[49]);
      // Read as a number of days. For example, 365 becomes ValidityPeriod(365, Calendar.DATE) when
      // a self-issued certificate is created.
      validity = Integer.parseInt(args[++index]);
    }
    if (option.equalsIgnoreCase(verboseOption))
    {
      verbose = true;
    }
  }

  /**
   * Runs once, from the constructor, before any command. The file registry is initialised first,
   * then the scheduler is started, then the singleton is initialised. Only after that is its
   * observer descriptor list replaced with an empty list.
   */
  protected void setUp() throws Exception
  {
    FileRegistry.getInstance().initialize(FileRegistry.DEFAULT_FILE_REGISTRY, false);
    TaskScheduler.getInstance().start();
    Crossworks.getInstance().initialize();
    Crossworks.getInstance().setPSEObserverDescriptors(new ArrayList());
  }

  //-----------------------------------------------------------------------------------------//
  // Main Do Commands
  //-----------------------------------------------------------------------------------------//
  public void doHelp()
  {
    printUsage();
  }

  /**
   * Reads no options. It only creates a SchemaLoader and calls start on it.
   */
  public void doBuildDb()
    throws Exception
  {
    SchemaLoader sLoader = new SchemaLoader();
    sLoader.start();
  }

  /**
   * The certificate can be named by id or by friendly name. loadRequiredCertId throws when neither
   * option is given, or when the name matches anything but exactly one certificate.
   */
  public void doCertDelete()
    throws Exception
  {
    loadRequiredCertId();
    getCrossworksCertificateStore().deleteCertificate(certid);
  }

  /**
   * The id is resolved before the file name is checked, so a missing id is reported first.
   */
  public void doCertExport()
    throws Exception
  {
    loadRequiredCertId();
    if (filename == null)
      throw new IllegalArgumentException(strings[62]);
    // Opening the stream creates or truncates the file before the export runs, so a failed export
    // can leave a partial or empty file behind.
    FileOutputStream out = new FileOutputStream(filename);
    try
    {
      // With the chain flag the whole path is written through exportPath. Otherwise only the DER
      // encoding of the certificate is written.
      if (chain)
        ManagedX509Certificate.getInstance(certid).exportPath(out);
      else
        ManagedX509Certificate.getInstance(certid).exportDER(out);
    }
    finally
    {
      // Closed in finally, so the file handle is released even when the export throws.
      out.close();
    }
  }

  /**
   * Without a host, the search runs against the singleton's store with a managed selector. With a
   * host, it runs against an LDAP store with a plain X509CertSelector.
   */
  public void doCertFind()
    throws Exception
  {
    CertificateStore store;
    X509CertSelector selector;
    if (host == null)
    {
      store = getCrossworksCertificateStore();
      selector = new ManagedX509CertSelector();
      if (verbose) System.out.println(strings[20]);
    }
    else 
    {
      store = getLDAPCertificateStore();
      selector = new X509CertSelector();
      printSearchInfo(strings[19]);
    }
    // The common name, email address and subject criteria apply to both kinds of store.
    if (commonName != null) selector.setSubjectCommonName(commonName);
    if (emailAddr != null) selector.setSubjectEmailAddress(emailAddr);
    if (subject != null) selector.setSubject(subject);
    if (issuer != null) 
    {
      // The issuer criterion is skipped, with a notice, only when both verbose and host are set.
      // With a host but verbose off, the issuer is still applied to the LDAP selector. The
      // serial-number block below works the same way.
      if (verbose && host != null)
        System.out.println(strings[18]);
      else
        selector.setIssuer(issuer);
    }
    if (serialNo != null) 
    {
      if (verbose && host != null)
        System.out.println(strings[21]);
      else
        selector.setSerialNumber(serialNo);
    }
    // The id and friendly-name criteria exist only on the managed selector, so with a host they
    // are never applied. The cast is valid because the host == null branch built a
    // ManagedX509CertSelector.
    if (certid != null) 
    {
      // The LDAP selector is not a managed selector
      if (host != null)
      {
        if (verbose)
          System.out.println(strings[23]);
      }
      else
        ((ManagedX509CertSelector) selector).setId(certid);
    }
    if (certName != null) 
    {
      if (host != null)
      {
        if (verbose)
          System.out.println(strings[17]);
      }
      else
        ((ManagedX509CertSelector) selector).setFriendlyName(certName);
    }
    if (verbose) System.out.println(strings[22] + selector);
    // A selector with no criteria set is passed as built.
    Collection certs = store.getCertificates(selector);
    printCerts(certs, true);
  }

  /**
   * A file name takes precedence over a host. With neither, an IllegalArgumentException is thrown.
   */
  public void doCertImport()
    throws Exception
  {
    if (filename != null)
      doCertImportFromFile();
    else if (host != null)
      doCertImportFromLDAP();
    else
      throw new IllegalArgumentException(strings[25]);
  }

  public void doCertImportFromFile()
    throws Exception
  {
    // Repeats the file-name check, because this public method can be called without going through
    // doCertImport.
    if (filename == null)
      throw new IllegalArgumentException(strings[62]);
    FileInputStream in = new FileInputStream(filename);
    try
    {
      CertificateStore store = getCrossworksCertificateStore();
      // The store parses the stream and adds what it reads. The returned collection is then
      // renamed from certName, if that was given, and printed.
      Collection certs = store.addCertificates(in);
      setCertFriendlyName(certs);
      printCerts(certs, true);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * The LDAP search is by subject, so the dname option is required.
   */
  protected void doCertImportFromLDAP()
    throws Exception
  {
    if (dname == null)
      throw new IllegalArgumentException(strings[67]);

    printSearchInfo(strings[63]);
    CertificateStore ldap = getLDAPCertificateStore();
    X509CertSelector selector = new X509CertSelector();
    selector.setSubject(dname);
    Collection ldapCerts = null;

    // With the chain flag, only a notice is printed and no search runs. ldapCerts then stays null,
    // nothing is imported, and the verbose count shows 0.
    if (chain)
    {
      System.out.println(strings[65]);
    }
    else
    {
      ldapCerts = ldap.getCertificates(selector);
      // setCertFriendlyName names only PersonalX509Certificate or ManagedX509Certificate elements.
      // Any other element type gets a message on standard error and keeps no name.
      setCertFriendlyName(ldapCerts);
    }
    if (verbose) System.out.println(strings[66] + ((ldapCerts == null)? 0 : ldapCerts.size()) + strings[64] + 
        dname + strings[13]);

    // Add all certificates found in the LDAP search to the Crossworks cert store.
    CertificateStore cws = getCrossworksCertificateStore();
    // Holds what addCertificate returns for each LDAP result, and that is what is printed, rather
    // than the LDAP objects themselves.
    Collection cwsCerts = new ArrayList();
    if (ldapCerts != null)
      for (Iterator iter = ldapCerts.iterator(); iter.hasNext();)
      {
        Certificate cert = (Certificate) iter.next();
        cwsCerts.add(cws.addCertificate(cert));
      }

    printCerts(cwsCerts, true);
  }

  /**
   * A managed selector with no criteria set, so the store's selection is not narrowed by any
   * option.
   */
  public void doCertList()
    throws Exception
  {
    CertificateStore store = getCrossworksCertificateStore();
    ManagedX509CertSelector selector = new ManagedX509CertSelector();
    Collection certs = store.getCertificates(selector);
    printCerts(certs, true);
  }

  public void doCertListDeletable()
    throws Exception
  {
    CertificateStore store = getCrossworksCertificateStore();
    // Passes null as the argument to getDeletableCertificates. No option narrows the list.
    Collection certs = store.getDeletableCertificates(null);
    printCerts(certs, true);
  }

  public void doCertPrint()
    throws Exception
  {
    // Only parses and prints the file. The store is not read or changed.
    if (filename == null)
      throw new IllegalArgumentException(strings[5]);
    printCerts( getCertsFromFile(filename), true);
  }
  
  /**
   * certid must be given directly here, because certName carries the new name. loadRequiredCertId
   * would treat certName as a lookup key instead.
   */
  public void doCertName()
    throws Exception
  {
    if (certid == null)
      throw new IllegalArgumentException(strings[205]);
    if (certName == null)
      throw new IllegalArgumentException(strings[204]);
    // If setFriendlyName throws, commit is not reached and this method ends no transaction.
    getDataStoreManager().beginTransaction();
    ManagedX509Certificate cert = ManagedX509Certificate.getInstance(certid);
    cert.setFriendlyName(certName);
    getDataStoreManager().commit();
  }
  
  public void doCRLDelete()
    throws Exception
  {
    if (crlid == null)
      throw new IllegalArgumentException(strings[16]);
    // Only an explicit CRL id is accepted. There is no lookup by name for CRLs.
    getCrossworksCertificateStore().deleteCRL(crlid);
  }

  /**
   * As with certificates, a file name takes precedence over a host.
   */
  public void doCRLImport()
    throws Exception
  {
    if (filename != null)
      doCRLImportFromFile();
    else if (host != null)
      doCRLImportFromLDAP();
    else
      throw new IllegalArgumentException(strings[25]);
  }
  
  protected void doCRLImportFromFile()
    throws Exception
  {
    if (filename == null)
      throw new IllegalArgumentException(strings[62]);
    FileInputStream in = new FileInputStream(filename);
    try
    {
      CertificateStore store = getCrossworksCertificateStore();
      // addCRL parses the stream and returns what was stored, and that object is printed.
      printCRL(store.addCRL(in));
    }
    finally
    {
      in.close();
    }
  }

  protected void doCRLImportFromLDAP()
    throws Exception
  {
    if (dname == null)
      throw new IllegalArgumentException(strings[67]);

    printSearchInfo(strings[63]);
    CertificateStore ldap = getLDAPCertificateStore();
    // Unlike the certificate search, the LDAP CRL search uses a managed CRL selector, matched on
    // the issuer taken from dname.
    ManagedX509CRLSelector selector = new ManagedX509CRLSelector();
    selector.setIssuer(dname);

    Collection ldapCRLs = ldap.getCRLs(selector);
    if (verbose) System.out.println(strings[66] + ldapCRLs.size() + strings[152] + dname + strings[13]);

    CertificateStore cws = getCrossworksCertificateStore();
    Collection cwsCRLs = new ArrayList();
    // Each CRL found over LDAP is added to the singleton's store, and the stored results are what
    // get printed.
    for (Iterator iter = ldapCRLs.iterator(); iter.hasNext();)
    {
      CRL crl = (CRL)iter.next();
      cwsCRLs.add(cws.addCRL(crl));
    }
    printCRLs(cwsCRLs, true);
  }

  public void doCRLList()
    throws Exception
  {
    CertificateStore store = getCrossworksCertificateStore();
    Collection crls = store.getCRLs(new ManagedX509CRLSelector());

    printCRLs(crls, true);
  }

  /**
   * Parses the CRL from the file bytes and prints it. It then looks up stored certificates whose
   * subject equals the CRL issuer, and tries each one's public key against the CRL signature.
   */
  public void doCRLPrint()
    throws Exception
  {
    if (filename == null)
      throw new IllegalArgumentException(strings[178]);
    X509CRL crl = new X509CRL(Util.readFile(filename));
    System.out.println(strings[177]);
    System.out.println(crl.toString());

    CertificateStore store = getCrossworksCertificateStore();
    ManagedX509CertSelector selector = new ManagedX509CertSelector();
    selector.setSubject(crl.getIssuer());
    Collection certs = store.getCertificates(selector);
    for( Iterator it = certs.iterator(); it.hasNext(); )
    {
      Certificate cert = (Certificate)it.next();
      // Only SignatureException is caught, and it prints the failing certificate. Any other
      // failure from verify propagates and ends the command.
      try
      {
        crl.verify( cert.getPublicKey() );
      }
      catch (SignatureException se)
      {
        System.out.println(strings[175] + cert);
      }
      // These two lines run after every candidate, whether its verification succeeded or failed.
      System.out.println();
      System.out.println(strings[179]);
    }
    // Reached only when no stored certificate's subject matched the CRL issuer.
    if ( certs.size() == 0 )
      System.out.println(strings[176]);
  }

  /**
   * The type selects how the parameters are built. Two of the type texts need authorization and
   * reference, and they differ only in the name given to CATransportFactory along with host and
   * port. The third builds self-issued parameters from dname. Any other type throws.
   */
  public void doPersonalCertCreate()
    throws Exception
  {
    PersonalCertificateParameters params;
    if (type == null)
      throw new IllegalArgumentException(strings[145]);

    if (strings[146].equalsIgnoreCase(type))
    {
      if (authorization == null)
        throw new IllegalArgumentException(strings[147]);
      if (reference == null)
        throw new IllegalArgumentException(strings[143]);
      CATransport transport = CATransportFactory.getInstance(strings[144], host, port);
      params = new CMPCertificateParameters(reference, 
          authorization, transport);
    }
    else if (strings[151].equalsIgnoreCase(type))
    {
      if (authorization == null)
        throw new IllegalArgumentException(strings[147]);
      if (reference == null)
        throw new IllegalArgumentException(strings[143]);
      CATransport transport = CATransportFactory.getInstance(strings[150], host, port);
      params = new CMPCertificateParameters(reference, 
          authorization, transport);
    }
    else if (strings[149].equalsIgnoreCase(type))
    {
      if (dname == null)
        throw new IllegalArgumentException(strings[67]);

      // The DSA-with-SHA-1 check overrides whatever usage option was given. For example, usage ANY
      // combined with that algorithm becomes VERIFICATION.
      if (sigalg.equalsIgnoreCase(AlgorithmIdentifier.dsaWithSHA1.getName()))
        certUsage = CertificateUsage.VERIFICATION;

      ValidityPeriod validityPeriod = new ValidityPeriod(validity, Calendar.DATE);
      // The dname option becomes the issuer name for the self-issued certificate.
      X500Name issuer = X500Name.getInstance(dname);
      params = new SelfIssuedCertificateParameters(sigalg, keyLength, certUsage, validityPeriod, 
        issuer);
    }
    else
    {
      throw new Exception(strings[148] + type + strings[13]);
    }
    // The PSE is resolved only after the parameters are built. A missing or ambiguous PSE is
    // therefore reported after the type checks pass, and after any transport has been created.
    loadRequiredPseId();
    PSE pse = PSE.getInstance(pseid);
    // The type text is passed on together with the parameters. The returned collection is renamed
    // from certName and then printed.
    Collection personals = pse.createPersonalCertificate(type, params);
    setCertFriendlyName(personals);
    printCerts(personals, true);
  }

  /**
   * Both the certificate and the PSE must resolve, and the certificate is resolved first. Only
   * then is deletePersonalCertificate called.
   */
  public void doPersonalCertDelete()
    throws Exception
  {
    loadRequiredCertId();
    loadRequiredPseId();

    PSE pse = PSE.getInstance(pseid);
    pse.deletePersonalCertificate(certid);
  }

  public void doPersonalCertExport()
    throws Exception
  {
    loadRequiredCertId();
    loadRequiredPseId();

    if (filename == null)
      throw new IllegalArgumentException(strings[62]);
    if (passwd == null)
      throw new IllegalArgumentException(strings[131]);

    // The output file is created before the PSE and the personal certificate are looked up. A
    // failed lookup or export can therefore leave an empty file.
    FileOutputStream out = new FileOutputStream(filename);
    try
    {
      PSE pse = PSE.getInstance(pseid);
      PersonalX509Certificate personal = pse.getPersonalCertificate(certid);
      // The password option is passed to export with the output stream. The method has already
      // refused to run without it.
      personal.export(out, passwd);
    }
    finally
    {
      out.close();
    }
  }

  public void doPersonalCertImport()
    throws Exception
  {
    loadRequiredPseId();

    if (filename == null)
      throw new IllegalArgumentException(strings[62]);
    if (passwd == null)
      throw new IllegalArgumentException(strings[131]);

    FileInputStream in = new FileInputStream(filename);
    try
    {
      PSE pse = PSE.getInstance(pseid);
      PersonalX509Certificate personal = pse.importPersonalCertificate(in, passwd);

      // The friendly name is set only when a name was given, in its own transaction after the
      // import.
      if (certName != null)
      {
        getDataStoreManager().beginTransaction();
        personal.getManagedCertificate().setFriendlyName(certName);
        getDataStoreManager().commit();
      }

      printCert( personal.getManagedCertificate() );
    }
    finally
    {
      in.close();
    }
  }

  public void doPersonalCertList()
    throws Exception
  {
    // Resolves a PSE from a name only if one was given. A name that matches no PSE, or several,
    // still throws from getPSE.
    loadOptionalPseId();

    if (pseid != null)
    {
      PSE pse = PSE.getInstance(pseid);
      printPersonal(pse);
    }
    else
    {
      // With neither a PSE id nor a name, the personal certificates of every PSE from PSE.getAll
      // are printed.
      Collection pses = PSE.getAll();
      for( Iterator it = pses.iterator(); it.hasNext(); )
      {
        PSE pse = (PSE)it.next();
        printPersonal(pse);
      }
    }
  }

  public void doPersonalCertUpdate()
    throws Exception
  {
    // Only prints a message to standard error. No option is read and nothing is changed.
    System.err.println(strings[137]);
  }

  public void doPolicySetPrefEncryptCert()
    throws Exception
  {
    // The certificate id is resolved before the PSE, so a missing certificate is reported first.
    // The policy change is made inside a transaction. The next method follows the same pattern for
    // the signing certificate.
    loadRequiredCertId();
    loadRequiredPseId();

    getDataStoreManager().beginTransaction();
    PSE pse = PSE.getInstance(pseid);
    pse.getPolicy().setPreferredEncryptionCertificate(certid);
    getDataStoreManager().commit();
  }

  public void doPolicySetPrefSignCert()
    throws Exception
  {
    loadRequiredCertId();
    loadRequiredPseId();

    getDataStoreManager().beginTransaction();
    PSE pse = PSE.getInstance(pseid);
    pse.getPolicy().setPreferredSigningCertificate(certid);
    getDataStoreManager().commit();
  }

  public void doPolicySetRevocationChecking()
    throws Exception
  {
    loadRequiredPseId();
    RevocationCheckingPolicy policy;
    // type must be given. A null type fails with NullPointerException on this first comparison,
    // not with the IllegalArgumentException used for unknown values. Each of the three texts maps
    // to one policy value, compared case-insensitively.
    if (type.equalsIgnoreCase(strings[10]))
      policy = RevocationCheckingPolicy.YES;
    else if (type.equalsIgnoreCase(strings[12]))
      policy = RevocationCheckingPolicy.NO;
    else if (type.equalsIgnoreCase(strings[11]))
      policy = RevocationCheckingPolicy.MAYBE;
    else
      throw new IllegalArgumentException(strings[9] + type);

    // The PSE is looked up inside the transaction, and the policy is set before commit.
    getDataStoreManager().beginTransaction();
    PSE pse = PSE.getInstance(pseid);
    pse.getPolicy().setRevocationCheckingPolicy(policy);
    getDataStoreManager().commit();
  }

  public void doPSECreate()
    throws Exception
  {
    // Uses the String overload of PSE.getInstance with the name, not the PSEId lookup used by the
    // other commands.
    if (pseName == null)
      throw new IllegalArgumentException(strings[58]);

    PSE pse = PSE.getInstance(pseName);
    printPSE(pse);
  }

  public void doPSEDelete()
    throws Exception
  {
    loadRequiredPseId();

    PSE pse = PSE.getInstance(pseid);
    pse.delete();
  }

  public void doPSEGet()
    throws Exception
  {
    if (pseName == null)
      throw new IllegalArgumentException(strings[58]);

    // Every PSE with that friendly name is printed. Unlike getPSE, this does not require exactly
    // one, and no match prints nothing.
    Collection pses = getPSEs(pseName);
    for (Iterator iter = pses.iterator(); iter.hasNext();)
    {
      PSE pse = (PSE) iter.next();
      printPSE(pse);
    }
  }

  public void doPSEList()
    throws Exception
  {
    // pseid and pseName act as filters as given, with no lookup. With neither set, the selector
    // carries no criteria.
    PSESelector selector = new PSESelector();
    if (pseid != null)
      selector.setId(pseid);
    if (pseName != null)
      selector.setFriendlyName(pseName);
 
    Collection pses = PSE.getInstances(selector);
    for (Iterator iter = pses.iterator(); iter.hasNext();)
    {
      PSE pse = (PSE) iter.next();
      printPSE(pse);
    }
  }
  
  public void doTrustAdd()
    throws Exception
  {
    // The PSE is resolved before the certificate here, the reverse of the order used by the policy
    // commands.
    loadRequiredPseId();
    loadRequiredCertId();
    PSE pse = PSE.getInstance(pseid);
    pse.addTrustedCertificate(certid);
  }

  public void doTrustList()
    throws Exception
  {
    // With no PSE id or name, the trusted certificates of every PSE are printed.
    loadOptionalPseId();

    if (pseid != null)
    {
      PSE pse = PSE.getInstance(pseid);
      printTrusted( pse );
    }
    else
    {
      Collection pses = PSE.getAll();
      for( Iterator it = pses.iterator(); it.hasNext(); )
      {
        PSE pse = (PSE)it.next();
        printTrusted( pse );
      }
    }    
  }

  public void doTrustDelete()
    throws Exception
  {
    // Needs both the PSE and the certificate before deleteTrustedCertificate is called.
    loadRequiredPseId();
    loadRequiredCertId();
    PSE pse = PSE.getInstance(pseid);
    pse.deleteTrustedCertificate(certid);
  }

  //-----------------------------------------------------------------------------------------//
  // Print Usage Routines
  //-----------------------------------------------------------------------------------------//
  public void printUsage()
  {
    String header = strings[136];
    System.out.println();
    System.out.println(header);
    for (Object[] element : commands)
    {
      System.out.println();
      ((Command) element[1]).printUsage(this);
    }
  }

  public void printUsageHelp()
  {
    // The command name itself serves as its usage text.
    System.out.println(helpCommandName);
  }

  public void printUsageBuildDb()
  {
    System.out.println(buildDbCommandName);
  }

  public void printUsageCertDelete()
  {
    System.out.println(strings[60]);
  }

  public void printUsageCertExport()
  {
    System.out.println(strings[134]);
  }

  public void printUsageCertFind()
  {
    System.out.println(strings[156]);
    System.out.println(strings[158]);
    System.out.println(strings[157]);
    System.out.println(strings[155]);
  }

  public void printUsageCertImport()
  {
    System.out.println(strings[181]);
    System.out.println(strings[182]);
    System.out.println(strings[3]);
  }
  
  public void printUsageCertPrint()
  {
    System.out.println(strings[132]);
  }
  
  public void printUsageCertName()
  {
    System.out.println(strings[203]);
  }

  public void printUsageCertList()
  {
    System.out.println(strings[133]);
  }

  public void printUsageCertListDeletable()
  {
    System.out.println(strings[1]);
  }

  public void printUsageCRLDelete()
  {
    System.out.println(strings[174]);
  }
  
  public void printUsageCRLImport()
  {
    System.out.println(strings[202]);
  }
  
  public void printUsageCRLList()
  {
    System.out.println(strings[61]);
  }

  public void printUsageCRLPrint()
  {
    System.out.println(strings[57]);
  }

  /**
   * The local dname hides the field of the same name, so this method does not read the option. Two
   * of its texts are printed in lower case.
   */
  public void printUsagePersonalCertCreate()
  {
    String self = strings[186];
    String dname = strings[191];
    String dnameLower = dname.toLowerCase();

    System.out.println(strings[194] + self.toLowerCase());
    System.out.println(strings[187]);
    System.out.println(strings[185]);
    System.out.println(strings[193]);
    System.out.println(strings[190]);
    System.out.println(strings[189]);
    System.out.println(strings[188] + dnameLower + "");
    System.out.println(strings[192]);
    System.out.println(strings[3]);
  }

  public void printUsagePersonalCertDelete()
  {
    System.out.println(strings[8]);
  }

  public void printUsagePersonalCertExport()
  {
    System.out.println(strings[56]);
    System.out.println(strings[55]);
  }

  public void printUsagePersonalCertImport()
  {
    System.out.println(strings[4]);
    System.out.println(strings[3]);
  }

  public void printUsagePersonalCertList()
  {
    System.out.println(strings[195]);
  }

  public void printUsagePersonalCertUpdate()
  {
    System.out.println(strings[139]);
    System.out.println(strings[138]);
    System.out.println(strings[141]);
    System.out.println(strings[140]);
  }

  public void printUsagePolicySetPrefEncryptCert()
  {
    System.out.println(strings[0]);
  }

  public void printUsagePolicySetPrefSignCert()
  {
    System.out.println(strings[59]);
  }

  public void printUsagePolicySetRevocationChecking()
  {
    System.out.println(strings[2]);
  }

  public void printUsagePSECreate()
  {
    System.out.println(strings[7]);
  }

  public void printUsagePSEDelete()
  {
    System.out.println(strings[24]);
  }

  public void printUsagePSEGet()
  {
    System.out.println(strings[197]);
  }

  public void printUsagePSEList()
  {
    System.out.println(strings[159]);
  }

  public void printUsageTrustAdd()
  {
    System.out.println(strings[52]);
  }

  public void printUsageTrustDelete()
  {
    System.out.println(strings[211]);
  }

  public void printUsageTrustList()
  {
    System.out.println(strings[6]);
  }

  //-----------------------------------------------------------------------------------------//
  // Keystore Print Utilities
  //-----------------------------------------------------------------------------------------//
  protected BigInteger getBigInteger(String ser)
  {
    try
    {
      return new BigInteger(ser);
    }
      catch (NumberFormatException e)
    {
      // try hex
      return new BigInteger(ser, 16);
    }
  }
  
  /**
   * Without verbose, only the PSE id is printed. With verbose, the summary is followed by every
   * keystore alias and its entry, each followed by a separator.
   */
  public void printPSE(PSE pse)
    throws Exception
  {
    if (!verbose)
    {
      System.out.println(pse.getId());
      return;
    }

    System.out.println(separatorLine);
    printPSEInfo(pse);

    KeyStore ks = pse.getKeystore();
    Enumeration e = ks.aliases();
    System.out.println();
    System.out.println(separatorLine);
    System.out.println(separatorLine);
    System.out.println();
    while (e.hasMoreElements())
    {
      String name = (String) e.nextElement();
      printPSEEntry(pse, name);
      System.out.println(separatorLine);
    }
  }

  /**
   * Counts keystore aliases as certificate entries, and counts every other entry as a key. It sets
   * this beside the sizes of the trusted and personal collections. For example, 3 certificate
   * entries and 2 others give all = 5. If there are 3 trusted and 2 personal certificates, total
   * is also 5.
   */
  public void printPSEInfo(PSE pse)
    throws Exception
  {
    if (!verbose)
    {
      System.out.println(pse.getId());
      return;
    }

    System.out.println(strings[173]);
    System.out.println();
    System.out.println(strings[170] + pse.getId());
    System.out.println(strings[160] + pse.getFriendlyName());
    System.out.println(); 
    System.out.println(strings[164]);
    System.out.println(strings[172] + pse.getPolicy().getPreferredEncryptionCertificateId());
    System.out.println(strings[168] + pse.getPolicy().getPreferredSigningCertificateId());
    System.out.println(strings[166] + pse.getPolicy().getRevocationCheckingPolicy());

    int certs = 0;
    int keys = 0;

    KeyStore ks = pse.getKeystore();
    for (Enumeration e = ks.aliases(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();

      if (ks.isCertificateEntry(name))
        certs++;
      else
        keys++;
    }

    int all = certs + keys;

    int trusted = pse.getTrustedCertificates().size();
    int personal = pse.getPersonalCertificates().size();
    int total = trusted + personal;

    System.out.println();
    System.out.println(strings[165]);
    System.out.println(strings[171] + trusted);
    System.out.println(strings[161] + certs);
    System.out.println(strings[163] + personal);
    System.out.println(strings[162] + keys);
    System.out.println(strings[167] + total);

    // Uses print without a line end. In printPSE, the println that follows ends the line.
    System.out.print(strings[169] + all);
  }

  /**
   * Certificate entries are cast to the library's X509Certificate, so the keystore must return
   * that class for them. Any other entry has its chain converted by Util and printed, without a
   * count.
   */
  protected void printPSEEntry(PSE pse, String name)
    throws Exception
  {
    KeyStore ks = pse.getKeystore();

    if (ks.isCertificateEntry(name))
    {
      X509Certificate cert = (X509Certificate) ks.getCertificate(name);
      
      System.out.println(strings[200]);
      System.out.println(strings[198] + name + "");
      System.out.println();
      printCert(cert);
      System.out.println();
    }
    else
    {
      Certificate[] certPath = ks.getCertificateChain(name);
      X509Certificate[] crossworksPath = Util.convertToCrossworksX509Certificates(certPath);

      System.out.println(strings[199]);
      System.out.println(strings[198] + name + "");
      System.out.println(); 
      System.out.println(strings[201] + crossworksPath.length);

      printCerts(Arrays.asList(crossworksPath), false);
    }
  }
  
  /**
   * Prints a header with the PSE id and friendly name, then the PSE's trusted certificates without
   * a count line. printPersonal below does the same for personal certificates.
   */
  protected void printTrusted(PSE pse)
    throws Exception
  {
    System.out.println(separatorLine);
    System.out.println(strings[142] + pse.getId() + strings[29] + pse.getFriendlyName() + strings[28]);

    Collection certs = pse.getTrustedCertificates();

    printCerts(certs, false);

    System.out.println(separatorLine);
  }
  
  protected void printPersonal(PSE pse)
    throws Exception
  {
    System.out.println(separatorLine);
    System.out.println(strings[27] + pse.getId() + strings[29] + pse.getFriendlyName() + strings[28]);

    Collection certs = pse.getPersonalCertificates();

    printCerts(certs, false);

    System.out.println(separatorLine);
  }
  
  /**
   * Verbose output adds a count line when showCount is true, a separator, and a 0-based index
   * before each item. For two certificates that gives the count, then a separator, then entry 0, a
   * separator, entry 1 and a separator. Without verbose, each item is followed only by a line end.
   */
  public void printCerts(Collection certs, boolean showCount)
    throws Exception
  {
    PrintStream out = System.out;

    if (verbose && showCount)
      out.println(strings[213] + certs.size());
    if (verbose)
      out.println(separatorLine);

    int i = 0;
    for (Iterator iter = certs.iterator(); iter.hasNext();)
    {
      if (verbose)
        out.println("" + i + "" + strings[212]); 
      printCert(iter.next());
      out.println();
      if (verbose)
        out.println(separatorLine);
      i++;
    }
  }
  
  /**
   * Chooses the output by runtime type. Without verbose, managed and personal certificates print
   * only their id. Objects of any other type print through their own toString.
   */
  public void printCert(Object cert)
    throws Exception
  {
    PrintStream out = System.out;

    if (cert instanceof X509Certificate)
      out.print(((X509Certificate) cert).toString(verbose));
    else if (cert instanceof ManagedX509Certificate)
    {
      ManagedX509Certificate managedCert = (ManagedX509Certificate) cert;
      if (!verbose)
        out.print(managedCert.getId());
      else
      {
        // The return value of getCertificate is discarded before the managed certificate is
        // printed.
        managedCert.getCertificate();
        out.print(managedCert);
      }
    }
    else if (cert instanceof PersonalX509Certificate)
    {
      PersonalX509Certificate managedCert = (PersonalX509Certificate) cert;
      if (!verbose)
        out.print(managedCert.getCertificateId());
      else
      {
        // In verbose mode, a personal certificate prints itself on one line and then its managed
        // certificate.
        out.println(managedCert);
        out.print(managedCert.getManagedCertificate());
      }
    }
    else
      out.print(cert);
  }
  
  /**
   * Has the same layout as printCerts, with the CRL count text and index text.
   */
  public void printCRLs(Collection crls, boolean showCount)
    throws Exception
  {
    PrintStream out = System.out;

    if (verbose && showCount)
      out.println(strings[183] + crls.size());
    if (verbose)
      out.println(separatorLine);

    int i = 0;
    for (Iterator iter = crls.iterator(); iter.hasNext();)
    {
      if (verbose)
        out.println("" + i + "" + strings[184]);
      printCRL(iter.next());
      out.println();
      if (verbose)
        out.println(separatorLine);

      i++;
    }
  }
  
  /**
   * Without verbose, a managed CRL prints only its id. Objects of other types print through
   * toString.
   */
  protected void printCRL(Object crl)
    throws CRLManagementException
  {
    PrintStream out = System.out;

    if (crl instanceof ManagedX509CRL )
    {
      ManagedX509CRL managedCRL = (ManagedX509CRL) crl;
      if( !verbose )
        out.print(managedCRL.getId());
      else
      {
        managedCRL.getCRL();
        out.print(managedCRL);
      }
    }
    else
      out.print(crl);
  }

  public Collection<X509Certificate> getCertsFromFile(String filename)
    throws Exception
  {
    if (filename == null)
      throw new Exception(strings[210]);

    // Create the input stream.
    FileInputStream in = new FileInputStream(filename);
    try
    {
      // Parse the data file.
      try
      {
        List certs = new ArrayList(1);
        // The suffix test is case-sensitive. A name ending in either suffix is read as a
        // certificates-only message that may hold many certificates. Any other name is read as one
        // certificate.
        boolean readCertsOnly = filename.endsWith(strings[207]) || filename.endsWith(strings[209]);

        if( readCertsOnly )
        {
          CertificatesOnly certsOnly = new CertificatesOnly(in);
          X509Certificate[] array = certsOnly.getCertificates();
          // Arrays.asList gives a fixed-size list, while the single-certificate branch returns an
          // ArrayList. Callers should not add to the result.
          certs = Arrays.asList( array );
        }
        else
        {
          // Read a single certificate.
          X509Certificate auth = new X509Certificate(in);
          certs.add(auth);
        }

        return certs;
      }
      catch (Exception ex)
      {
        // Any parse error is rethrown as a plain Exception carrying only the original message. The
        // original exception is not attached as the cause.
        throw new Exception(strings[208] + ex.getMessage());
      }
    }
    finally
    {
      in.close();
    }
  }

  /**
   * equalsIgnoreCase(null) is false, so a null argument falls through all three tests to the
   * IllegalArgumentException.
   */
  protected CertificateUsage getCertificateUsage(String u)
  {
    if (encryptionUsageName.equalsIgnoreCase(u))
      return CertificateUsage.ENCRYPTION;
    if (verificationUsageName.equalsIgnoreCase(u))
      return CertificateUsage.VERIFICATION;
    if (anyUsageName.equalsIgnoreCase(u))
      return CertificateUsage.ANY;
    throw new IllegalArgumentException(strings[206] + u);
  }

  //-----------------------------------------------------------------------------------------//
  // Find the correct certificate store.
  //-----------------------------------------------------------------------------------------//
  protected CertificateStore getLDAPCertificateStore()
  {
    // A new LDAP store is built on every call from the current host, port and optional base, using
    // the store type named by strings[180].
    LDAPCertificateStoreParameters params = new LDAPCertificateStoreParameters(host, port);
    if (base != null)
      params.setBase(base);
    return CertificateStore.getInstance(strings[180], params);
  }

  protected CertificateStore getCrossworksCertificateStore()
  {
    // All non-LDAP commands use this same store held by the singleton.
    return Crossworks.getInstance().getCertificateStore();
  }

  //-----------------------------------------------------------------------------------------//
  // Utility to print LDAP connection data.
  //-----------------------------------------------------------------------------------------//
  private void printSearchInfo(String verbStr)
  {
    // Prints only in verbose mode. The verb, host and optional base are printed on one line.
    if (verbose)
    {
      System.out.print(verbStr + strings[15] + host + strings[13]);
      if (base != null)
        System.out.print(strings[14] + base + strings[13]);
      System.out.println();
    }
  }
  
  //-----------------------------------------------------------------------------------------//
  // PSE utilities.
  //-----------------------------------------------------------------------------------------//
  protected Collection getPSEs(String name)
    throws CertificateManagementException
  {
    // Selects PSEs by friendly name only. The collection may be empty or hold several.
    PSESelector selector = new PSESelector();
    selector.setFriendlyName(name);
    return PSE.getInstances(selector);
  }

  protected PSE getPSE(String name)
    throws CertificateManagementException
  {
    Collection pses = getPSEs(name);
    // Exactly one match is required. For example, two PSEs sharing the name give an exception that
    // reports the count 2.
    if (pses.size() != 1)
      throw new CertificateManagementException(strings[130] + name + strings[128] + pses.size() +
        strings[129]);
    return (PSE) pses.iterator().next();
  }

  protected void loadRequiredPseId()
    throws Exception
  {
    // An explicit id wins and the name is not consulted. A resolved id is stored in the field, so
    // later calls during the same command skip the lookup.
    if (pseid != null)
      return;
    if (pseName == null)
      throw new IllegalArgumentException(strings[53]);
    PSE pse = getPSE(pseName);
    pseid = pse.getId();
  }

  protected void loadOptionalPseId()
    throws Exception
  {
    // Returns without error when neither option is given. A given name must still match exactly
    // one PSE.
    if (pseid != null || pseName == null)
      return;
    PSE pse = getPSE(pseName);
    pseid = pse.getId();
  }

  //-----------------------------------------------------------------------------------------//
  // Crossworks Certificate Store utilities.
  //-----------------------------------------------------------------------------------------//
  protected Collection getManagedCerts(String name)
    throws Exception
  {
    // Selects stored certificates whose friendly name equals the given name.
    CertificateStore store = getCrossworksCertificateStore();
    
    ManagedX509CertSelector selector = new ManagedX509CertSelector();
    selector.setFriendlyName(name);
    return store.getCertificates(selector);
  }

  protected ManagedX509Certificate getManagedCert(String name)
    throws Exception
  {
    Collection certs = getManagedCerts(name);
    // As with getPSE, zero or several matches throw, and the message includes the count.
    if (certs.size() != 1)
      throw new CertificateManagementException(strings[153] + name + strings[128] + certs.size() +
        strings[154]);
    return (ManagedX509Certificate) certs.iterator().next();
  }

  protected void loadRequiredCertId()
    throws Exception
  {
    // Follows the same precedence and caching as loadRequiredPseId: an explicit id is used,
    // otherwise certName must match exactly one certificate.
    if (certid != null)
      return;
    if (certName == null)
      throw new IllegalArgumentException(strings[135]);
    ManagedX509Certificate cert = getManagedCert(certName);
    certid = cert.getId();
  }

  protected void loadOptionalCertId()
    throws Exception
  {
    // Returns without error when neither option is given, but a given name must still match
    // exactly one certificate.
    if (certid != null || certName == null)
      return;
    ManagedX509Certificate cert = getManagedCert(certName);
    certid = cert.getId();
  }

  protected void setCertFriendlyName(Collection certs)
    throws Exception
  {
    if (certName == null)
      return;

    int count = 0;
    // One element takes certName unchanged. Several elements each get certName with a counter,
    // starting at 0, joined to it.
    boolean more = certs.size() > 1;
    
    for( Iterator it = certs.iterator(); it.hasNext(); )
    {
      Object element = it.next();
      // The counter advances before the type check, so an element that is skipped still uses up a
      // number.
      String name = (more)? (certName + "" + count++ + "") : certName;
      ManagedX509Certificate managedCert = null;
      if( element instanceof PersonalX509Certificate )
      {
        PersonalX509Certificate auth = (PersonalX509Certificate)element;
        managedCert = auth.getManagedCertificate();
      }
      else if( element instanceof ManagedX509Certificate )
        managedCert = (ManagedX509Certificate)element;
      else
        System.err.println(strings[26] + element.getClass());
      
      if( managedCert != null )
      {
        // Each rename runs in its own transaction. A failure partway leaves the earlier renames
        // committed.
        getDataStoreManager().beginTransaction();
        managedCert.setFriendlyName(name);
        getDataStoreManager().commit();
      }
    }
  }
  
  protected DataStoreManager getDataStoreManager()
  {
    // Goes through the static accessor on Crossworks, not through the singleton instance.
    return Crossworks.getDataStoreManager();
  }
  
  /**
   * Returns the characters of the text. Only a text of exactly one character has that character
   * changed, by a fixed XOR, before decode sees it.
   */
  private static char[] prepare(String s){char[] chars=s.toCharArray();if(chars.length== 1)chars[0]^=0x60;return chars;}
  /**
   * XORs each character in place with one of five fixed values, chosen by position modulo 5. It
   * then builds a String and interns it, so equal texts share one instance.
   */
  private static String decode(char[] k){for(int i=k.length,j=0;j<i;j++){switch(j%5){case 0:k[j]^=0x68;break;case 1:k[j]^=0x48;break;case 2:k[j]^=0x64;break;case 3:k[j]^=0x17;break;default:k[j]^=0x60;break;}}return new String(k).intern();}
}
