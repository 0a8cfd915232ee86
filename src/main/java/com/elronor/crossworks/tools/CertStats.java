/*
 * Scans every certificate stored in one database table and reports statistics about it. Each row
 * is decoded, sorted as CA or leaf and as self-signed or not, and tallied into a CounterSet for
 * its category. The tallies cover its Subject and Authority Key Identifier extensions and which
 * lookup first found a stored certificate whose public key verifies its signature. main builds an
 * instance, whose constructor initializes the file registry and licensing; run then parses
 * options, optionally prepares output directories, probes which columns exist, makes the
 * statistics pass and prints it. With the chains option it makes a second pass that groups
 * mutually signing certificates into chains. All counters, the connection, the column flags and
 * the chain list are instance fields shared by these passes.
 */
package com.elronor.crossworks.tools;

import com.dalrolia.util.StringUtil;
import com.elronor.clustercontroller.license.LicenseManager;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ObjectID;
import com.elronor.crossworks.x509.GeneralName;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.AuthorityKeyIdentifier;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.SubjectKeyIdentifier;
import com.elronor.licensing.ClusterLicense;
import com.elronor.licensing.LicenseException;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.ElapsedTime;
import com.elronor.util.codec.Base64;
import com.elronor.util.file.FileRegistry;
import com.elronor.util.file.FileUtil;
import com.elronor.util.io.IoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.SignatureException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * One instance holds all state for a single run; none of it is reset between passes, so each
 * instance is meant to be run once.
 */
public class CertStats
{

    public static void main(String args[])
    {
        try
        {
            (new CertStats()).run(args);
        }
        catch(Throwable t)
        {
            // Every Throwable from construction or the run lands here and is logged with its stack
            // trace and echoed briefly to standard output.
            String msg = TEXT[63];
            LOG.warn(msg, t);
            System.out.println(msg + TEXT[16] + t);
        }
        // The process exits with status 0 whether the run succeeded or failed here; only exitUsage
        // (1) and a failed initialize (-1) give other codes.
        System.exit(0);
    }

    CertStats()
    {
        writeFiles = false;
        cleanFirst = false;
        detailed = false;
        totalCount = 0;
        caCount = 0;
        selfSignedCaCount = 0;
        crossSignedCaCount = 0;
        leafCount = 0;
        selfSignedLeafCount = 0;
        crossSignedLeafCount = 0;
        // Each category gets its own CounterSet, and the label passed in is what the match methods
        // print in their log lines to show which category a certificate fell into.
        selfSignedCaCounts = new CounterSet(TEXT[7]);
        crossSignedCaCounts = new CounterSet(TEXT[10]);
        selfSignedLeafCounts = new CounterSet(TEXT[9]);
        crossSignedLeafCounts = new CounterSet(TEXT[8]);
        chains = new ArrayList();
        // A failed initialize ends the JVM with status -1, so no instance ever runs without the
        // registries and license set up.
        try
        {
            initialize();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.exit(-1);
        }
    }

    void initialize()
        throws FileRegistry.InitializationException, LicenseException
    {
        // The configuration file path is a system property value, or a default when the property
        // is unset, with a fixed suffix appended.
        File file = new File(System.getProperties().getProperty(TEXT[60], TEXT[62]) + TEXT[61]);
        FileRegistry.getInstance().initialize(file, false);
        Crossworks.getInstance().initialize();
        // The license manager is initialized from the default license file only if something else
        // has not already done so.
        if(!LicenseManager.getInstance().isInitialized())
            LicenseManager.getInstance().initialize(ClusterLicense.defaultLicenseFile);
    }

    void run(String args[])
        throws Exception
    {
        // Option parsing must come first: it sets writeFiles, cleanFirst, detailed, baseDir and
        // reportStream, which every later step reads.
        parseArgs(args);
        if(writeFiles)
            prepareDirectories();
        // The connection is taken from the data store manager set up during initialize, and every
        // query in the class runs on this single connection.
        connection = DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();
        // Both column probes must run before any certificate is read, since readCertificate and
        // the lookup queries pick their column and query form from these flags.
        keyIdColumnExists = checkKeyIdColumn();
        blobMode = checkBlobColumn();
        printText(System.out, TEXT[68] + countCertificates() + TEXT[67]);
        ElapsedTime.start();
        // The statistics pass is timed; the same elapsed value is printed to the console and, when
        // a report file was opened, written to it along with a second copy of the statistics.
        collectStats(System.out);
        String elapsed = ElapsedTime.getCurrent().toString();
        System.out.println(TEXT[66] + elapsed);
        printStats(System.out);
        if(reportStream != null)
        {
            reportStream.println(TEXT[71] + elapsed);
            printStats(reportStream);
        }
        // The chain pass reads the whole table a second time and is only done when the chains
        // option was given.
        if(detailed)
        {
            printText(System.out, TEXT[70]);
            ElapsedTime.start();
            collectChains(System.out);
            String chainsElapsed = ElapsedTime.getCurrent().toString();
            System.out.println(TEXT[69] + chainsElapsed);
            printChains(System.out);
            if(reportStream != null)
            {
                reportStream.println(TEXT[69] + chainsElapsed);
                printChains(reportStream);
            }
        }
        // The connection and report file are closed only when every earlier step returned
        // normally.
        if(connection != null)
            connection.close();
        if(reportStream != null)
            reportStream.close();
    }

    void parseArgs(String args[])
    {
        // Options are matched without regard to case; any argument that matches no option is
        // skipped silently, and a repeated option overrides the earlier one.
        for(int i = 0; i < args.length; i++)
            if(OUTPUT_DIR_OPTION.equalsIgnoreCase(args[i]))
            {
                // The output-directory and report options each take the next argument as their
                // value, and the index is advanced past it; a missing value ends the process
                // through exitUsage.
                if(++i >= args.length)
                    exitUsage();
                writeFiles = true;
                baseDir = new File(args[i]);
            } else
            if(REPORT_OPTION.equalsIgnoreCase(args[i]))
            {
                if(++i >= args.length)
                    exitUsage();
                File file = new File(args[i]);
                // A report path that exists but is not a regular file is refused; reportStream
                // then stays null and the run carries on with console output only.
                if(file.exists() && !file.isFile())
                {
                    String msg = TEXT[48] + file;
                    System.out.println(msg);
                    LOG.error(msg);
                } else
                {
                    // A report file that cannot be opened is also only reported, leaving
                    // reportStream null.
                    try
                    {
                        reportStream = new PrintStream(new FileOutputStream(file));
                    }
                    catch(Exception ex)
                    {
                        String msg = TEXT[47] + file;
                        System.out.println(msg + TEXT[16] + ex);
                        LOG.error(msg, ex);
                    }
                }
            } else
            if(CLEAN_OPTION.equalsIgnoreCase(args[i]))
                cleanFirst = true;
            else
            if(CHAINS_OPTION.equalsIgnoreCase(args[i]))
                detailed = true;
    }

    void prepareDirectories()
    {
        // Two subtrees are laid out under the base directory, one holding the self-signed and
        // cross-signed CA folders and one holding the two matching leaf folders; classify picks
        // one of these four leaf folders per certificate.
        resultsDir = new File(baseDir, TEXT[52]);
        rootCaDir = new File(resultsDir, TEXT[50]);
        crossCaDir = new File(resultsDir, TEXT[53]);
        leafDir = new File(baseDir, TEXT[51]);
        rootLeafDir = new File(leafDir, TEXT[49]);
        crossLeafDir = new File(leafDir, TEXT[54]);
        // If the base directory itself is unusable, ensureDirectory has already cleared
        // writeFiles, so no certificate will be written.
        if(!ensureDirectory(baseDir))
            return;
        // Cleaning removes the two subtrees only, never the base directory, and must run before
        // they are recreated below.
        if(cleanFirst)
        {
            deleteFile(resultsDir);
            deleteFile(leafDir);
        }
        // The chain of && stops at the first directory that fails; that failure clears writeFiles,
        // so classify never writes into a folder that was not made. Parents come before children
        // because ensureDirectory creates one level at a time.
        boolean filesOk = ensureDirectory(resultsDir) && ensureDirectory(rootCaDir) && ensureDirectory(crossCaDir) && ensureDirectory(leafDir) && ensureDirectory(rootLeafDir) && ensureDirectory(crossLeafDir);
    }

    /**
     * Deletion failures are printed and logged but not thrown, so a failed clean leaves the old
     * tree in place and the run goes on.
     */
    void deleteFile(File file)
    {
        try
        {
            FileUtil.delete(file);
        }
        catch(Exception ex)
        {
            String msg = TEXT[17] + file;
            System.out.println(msg + TEXT[16] + ex);
            LOG.error(msg, ex);
        }
    }

    /**
     * Returns true only when the path ends up as a directory; on either failure it clears
     * writeFiles as well as returning false, so one failure turns off file output for the whole
     * run.
     */
    boolean ensureDirectory(File file)
    {
        if(file.exists() && !file.isDirectory())
        {
            String msg = TEXT[58] + file + TEXT[57];
            System.out.println(msg);
            LOG.error(msg);
            writeFiles = false;
            return false;
        }
        // mkdir creates a single level, so the parent must already exist; prepareDirectories
        // relies on its call order for that.
        if(!file.exists() && !file.mkdir())
        {
            String msg = TEXT[59] + file + TEXT[56];
            System.out.println(msg);
            LOG.error(msg);
            writeFiles = false;
            return false;
        } else
        {
            return true;
        }
    }

    int countCertificates()
        throws SQLException
    {
        // The query is expected to return one row holding the row count in its first column;
        // closing the statement also closes its result set.
        ResultSet resultset = query(TEXT[11] + TABLE_NAME);
        resultset.next();
        int count = resultset.getInt(1);
        resultset.getStatement().close();
        return count;
    }

    boolean checkKeyIdColumn()
    {
        // The probe runs a select that names the key-id column; if the query fails with an
        // SQLException the column is taken to be absent. The result set is never read.
        boolean exists = false;
        ResultSet resultset = null;
        try
        {
            resultset = query(TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_KEY_ID_COLUMN + TEXT[22]);
            exists = true;
            // The statement is closed here and again in finally; under JDBC, closing an already
            // closed Statement has no effect, so the second close is harmless on success and is
            // the only close on a later failure.
            resultset.getStatement().close();
        }
        catch(SQLException ignored) { }
        finally
        {
            if(resultset != null)
                try
                {
                    resultset.getStatement().close();
                }
                catch(SQLException ignored) { }
        }
        return exists;
    }

    /**
     * Same probe as checkKeyIdColumn, for the blob column; true makes readCertificate read binary
     * blobs, false makes it decode the Base64 text column.
     */
    boolean checkBlobColumn()
    {
        boolean exists = false;
        ResultSet resultset = null;
        try
        {
            resultset = query(TEXT[24] + TABLE_NAME + TEXT[23] + CERT_BLOB_COLUMN + TEXT[55]);
            exists = true;
            resultset.getStatement().close();
        }
        catch(SQLException ignored) { }
        finally
        {
            if(resultset != null)
                try
                {
                    resultset.getStatement().close();
                }
                catch(SQLException ignored) { }
        }
        return exists;
    }

    void collectStats(PrintStream printstream)
        throws SQLException, IOException, CodingException
    {
        // Streams the whole table, leaving this result set open while classify runs further
        // queries on the same connection for each row.
        ResultSet resultset = query(TEXT[24] + TABLE_NAME);
        int i = 0;
        // The update clause classifies the row after the body runs, so the progress hook fires
        // before rows 1, 51, 101 and so on: i++ % 50 is 0 for i = 0, 50, 100.
        for(; resultset.next(); classify(readCertificate(resultset)))
            if(i++ % PROGRESS_INTERVAL == 0 && printstream != null)
                printText(printstream, "");

        resultset.getStatement().close();
    }

    void printStats(PrintStream printstream)
    {
        // Output is a tree: the total, then CA and leaf counts one indent in, then self-signed and
        // cross-signed counts two indents in, each followed by its CounterSet at three indents.
        printstream.println(totalCount + TEXT[2] + (totalCount != 1 ? "" : ""));
        printstream.println(INDENT + caCount + TEXT[3] + (caCount != 1 ? "" : ""));
        printstream.println(INDENT + INDENT + selfSignedCaCount + TEXT[0] + (selfSignedCaCount != 1 ? "" : ""));
        printCounts(printstream, selfSignedCaCounts, INDENT + INDENT + INDENT);
        printstream.println(INDENT + INDENT + crossSignedCaCount + TEXT[1] + (crossSignedCaCount != 1 ? "" : ""));
        printCounts(printstream, crossSignedCaCounts, INDENT + INDENT + INDENT);
        printstream.println(INDENT + leafCount + TEXT[6] + (leafCount != 1 ? "" : ""));
        printstream.println(INDENT + INDENT + selfSignedLeafCount + TEXT[5] + (selfSignedLeafCount != 1 ? "" : ""));
        printCounts(printstream, selfSignedLeafCounts, INDENT + INDENT + INDENT);
        printstream.println(INDENT + INDENT + crossSignedLeafCount + TEXT[4] + (crossSignedLeafCount != 1 ? "" : ""));
        printCounts(printstream, crossSignedLeafCounts, INDENT + INDENT + INDENT);
    }

    /**
     * Prints one CounterSet: the extension tallies with the Authority Key Identifier field
     * breakdown indented under them, then the match total with one line per lookup that produced a
     * match.
     */
    void printCounts(PrintStream printstream, CounterSet counterset, String indent)
    {
        printstream.println(indent + counterset.withSubjectKeyId + TEXT[82]);
        printstream.println(indent + counterset.withAuthorityKeyId + TEXT[79]);
        printstream.println(indent + INDENT + counterset.withKeyIdentifier + TEXT[85]);
        printstream.println(indent + INDENT + counterset.withGeneralName + TEXT[83]);
        printstream.println(indent + INDENT + counterset.withSerialNumber + TEXT[87]);
        printstream.println(indent + INDENT + counterset.withEmptyAuthority + TEXT[73]);
        // matched is raised by every successful match method, and each such method also raises at
        // most one of the matchedBy counters printed below.
        printstream.println(indent + counterset.matched + TEXT[75] + (counterset.matched != 1 ? "" : "") + TEXT[76]);
        printstream.println(indent + INDENT + counterset.matchedByKeyId + TEXT[81]);
        printstream.println(indent + INDENT + counterset.matchedByGeneralName + TEXT[84]);
        printstream.println(indent + INDENT + counterset.matchedBySerial + TEXT[77]);
        printstream.println(indent + INDENT + counterset.matchedByGeneralNameAndSerial + TEXT[74]);
        printstream.println(indent + INDENT + counterset.matchedByIssuerName + TEXT[78]);
        printstream.println(indent + INDENT + counterset.matchedByCommonName + TEXT[86]);
        printstream.println(indent + INDENT + counterset.matchedBySubject + TEXT[80]);
    }

    void collectChains(PrintStream printstream)
        throws SQLException, IOException, CodingException
    {
        // Second full pass over the table, with the same progress hook as collectStats, feeding
        // each certificate to buildChains.
        ResultSet resultset = query(TEXT[24] + TABLE_NAME);
        int i = 0;
        for(; resultset.next(); buildChains(readCertificate(resultset)))
            if(i++ % PROGRESS_INTERVAL == 0 && printstream != null)
                printText(printstream, "");

        resultset.getStatement().close();
    }

    void buildChains(X509Certificate x509certificate)
    {
        // Self-signed certificates never start a chain, though addChainMembers can still pull them
        // into one.
        if(x509certificate.isSelfSigned())
            return;
        // findCandidates already returns only stored certificates whose subject equals this
        // certificate's issuer and whose key verifies its signature.
        List list = findCandidates(x509certificate);
        Iterator iterator = list.iterator();
        while(iterator.hasNext())
        {
            X509Certificate candidate = (X509Certificate)iterator.next();
            // keep only candidates that sign this certificate and are signed by it
            if(x509certificate.getIssuer().equals(candidate.getSubject()) && x509certificate.getSubject().equals(candidate.getIssuer()))
            {
                // Both directions must verify: the candidate signs this certificate and this
                // certificate signs the candidate. A SignatureException either way drops the
                // candidate.
                try
                {
                    x509certificate.verify(candidate.getPublicKey());
                    candidate.verify(x509certificate.getPublicKey());
                    continue;
                }
                catch(SignatureException signatureexception)
                {
                    iterator.remove();
                    continue;
                }
            }
            iterator.remove();
        }

        // With no mutually signing partner the certificate belongs to no chain.
        if(list.isEmpty())
            return;
        nextCandidate:
        for(Iterator candidates = list.iterator(); candidates.hasNext();)
        {
            X509Certificate candidate = (X509Certificate)candidates.next();
            // A pair already present together in a chain is skipped. For example, if A and B sign
            // each other, processing A creates the chain [A, B, ...]; when B is processed later it
            // finds A, sees a chain holding both, and adds nothing.
            for(Iterator chainIterator = chains.iterator(); chainIterator.hasNext();)
            {
                List chain = (List)chainIterator.next();
                if(chain.contains(x509certificate) && chain.contains(candidate))
                    continue nextCandidate;
            }
            List chain = new ArrayList();
            chain.add(x509certificate);
            chain.add(candidate);
            // The new chain starts with the pair itself and is then grown from both ends, so it
            // holds everything reachable from either member.
            addChainMembers(x509certificate, chain);
            addChainMembers(candidate, chain);
            chains.add(chain);
        }

    }

    /**
     * Grows the list depth-first. It adds every verified issuer (findCandidates) and every
     * certificate this one verifiably signed (findSubjectCandidates), then recurses from each
     * newly added one.
     */
    void addChainMembers(X509Certificate x509certificate, List<X509Certificate> list)
    {
        List issuers = findCandidates(x509certificate);
        Iterator iterator = issuers.iterator();
        X509Certificate issuer;
        do
        {
            if(!iterator.hasNext())
                break;
            issuer = (X509Certificate)iterator.next();
            // The contains check is what stops the recursion: a certificate already in the list is
            // not revisited, so a cycle such as A signing B and B signing A ends after both are
            // added.
            if(!list.contains(issuer))
            {
                list.add(issuer);
                addChainMembers(issuer, list);
            }
        } while(true);
        // The subject search runs after the issuer recursion returns, so certificates added deeper
        // in the issuer branch are not added a second time here.
        List subjects = findSubjectCandidates(x509certificate);
        Iterator subjectIterator = subjects.iterator();
        do
        {
            if(!subjectIterator.hasNext())
                break;
            X509Certificate subject = (X509Certificate)subjectIterator.next();
            if(!list.contains(subject))
            {
                list.add(subject);
                addChainMembers(subject, list);
            }
        } while(true);
    }

    void printChains(PrintStream printstream)
    {
        int chainCount = chains.size();
        // Chains are printed in the order buildChains created them, numbered from 1, each with a
        // header giving its size followed by its members.
        printstream.println(chainCount + TEXT[39] + (chainCount != 1 ? "" : "") + TEXT[40]);
        int chainNumber = 1;
        for(Iterator iterator = chains.iterator(); iterator.hasNext();)
        {
            List list = (List)iterator.next();
            int chainSize = list.size();
            printstream.println(INDENT + TEXT[42] + chainNumber++ + TEXT[38] + chainSize + TEXT[41] + (chainSize != 1 ? "" : "") + ':');
            printChainGroup(printstream, INDENT + INDENT, list);
        }

    }

    void printChainGroup(PrintStream printstream, String indent, List<X509Certificate> list)
    {
        int number = 1;
        // Members are printed in insertion order: the starting pair first, then what
        // addChainMembers found.
        for(X509Certificate x509certificate : list)
        {
            printstream.println(indent + TEXT[30] + number++ + "");
            printCertificate(printstream, indent + INDENT, x509certificate);
        }

    }

    void printCertificate(PrintStream printstream, String indent, X509Certificate x509certificate)
    {
        // The certificate's string form is split into lines so that every line, not just the
        // first, carries the indent.
        BufferedReader br = new BufferedReader(new StringReader(x509certificate.toString()));
        try
        {
            String line;
            while((line = br.readLine()) != null) 
                printstream.println(indent + line);
        }
        catch(IOException ioexception)
        {
            // Reading from a StringReader gives no real I/O, so this path only logs; lines printed
            // before a failure stay printed.
            LOG.error(TEXT[45], ioexception);
        }
    }

    void classify(X509Certificate x509certificate)
    {
        totalCount++;
        KeyUsage keyusage = (KeyUsage)x509certificate.getExtension(ObjectID.keyUsage);
        // A certificate counts as a CA only if it has a Key Usage extension with keyCertSign or
        // cRLSign set; one with no Key Usage extension at all is counted as a leaf.
        boolean isCa =  keyusage != null && (keyusage.isKeyCertSign() || keyusage.isCrlSign());
        File targetDir = null;
        CounterSet counters = null;
        if(isCa)
        {
            caCount++;
            // Each certificate raises exactly one of the four category counts, chosen by
            // CA-or-leaf and then by isSelfSigned; for example a self-signed cert with cRLSign set
            // goes to the self-signed CA counts and the root CA folder.
            if(x509certificate.isSelfSigned())
            {
                selfSignedCaCount++;
                counters = selfSignedCaCounts;
                targetDir = rootCaDir;
            } else
            {
                crossSignedCaCount++;
                counters = crossSignedCaCounts;
                targetDir = crossCaDir;
            }
        } else
        {
            leafCount++;
            if(x509certificate.isSelfSigned())
            {
                selfSignedLeafCount++;
                counters = selfSignedLeafCounts;
                targetDir = rootLeafDir;
            } else
            {
                crossSignedLeafCount++;
                counters = crossSignedLeafCounts;
                targetDir = crossLeafDir;
            }
        }
        countExtensions(x509certificate, counters);
        // targetDir is only non-null after prepareDirectories ran, and writeFiles is true only
        // when all directories were made, so the write never gets a null folder.
        if(writeFiles)
            writeCertificate(x509certificate, targetDir);
    }

    void countExtensions(X509Certificate x509certificate, CounterSet counterset)
    {
        // Only presence of the Subject Key Identifier is counted, not its value.
        if((SubjectKeyIdentifier)x509certificate.getExtension(ObjectID.subjectKeyIdentifier) != null)
            counterset.withSubjectKeyId++;
        AuthorityKeyIdentifier authoritykeyidentifier = (AuthorityKeyIdentifier)x509certificate.getExtension(ObjectID.authorityKeyIdentifier);
        if(authoritykeyidentifier != null)
        {
            counterset.withAuthorityKeyId++;
            if(authoritykeyidentifier.getKeyIdentifier() != null)
                counterset.withKeyIdentifier++;
            if(authoritykeyidentifier.getGeneralName() != null)
                counterset.withGeneralName++;
            if(authoritykeyidentifier.getSerialNumber() != null)
                counterset.withSerialNumber++;
            // withEmptyAuthority counts an Authority Key Identifier extension whose key id, issuer
            // name and serial are all absent.
            if(authoritykeyidentifier.getKeyIdentifier() == null && authoritykeyidentifier.getGeneralName() == null && authoritykeyidentifier.getSerialNumber() == null)
                counterset.withEmptyAuthority++;
        }
        // The issuer search runs for every certificate, self-signed ones included, and its outcome
        // lands in the same CounterSet.
        findIssuer(x509certificate, counterset);
    }

    List<X509Certificate> findCandidates(X509Certificate x509certificate)
    {
        List list = new ArrayList();
        List found;
        try
        {
            AuthorityKeyIdentifier authoritykeyidentifier = (AuthorityKeyIdentifier)x509certificate.getExtension(ObjectID.authorityKeyIdentifier);

            String s;
            // One query is chosen, in priority order: stored key id (only when that column
            // exists), then stored serial, then the issuer's common name, then the issuer's
            // Base64-encoded name.
            if(authoritykeyidentifier != null && authoritykeyidentifier.getKeyIdentifier() != null && keyIdColumnExists)
                s = TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_KEY_ID_COLUMN + TEXT[25] + new BigInteger(1, authoritykeyidentifier.getKeyIdentifier()).toString(16) + "";
            else
            if(authoritykeyidentifier != null && authoritykeyidentifier.getSerialNumber() != null)
                s = TEXT[24] + TABLE_NAME + TEXT[23] + SERIAL_NUMBER_COLUMN + TEXT[25] + authoritykeyidentifier.getSerialNumber().toString(16) + "";
            else
            if(x509certificate.getIssuer().getCommonName() != null)
                s = TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_CN_COLUMN + TEXT[25] + escapeQuotes(x509certificate.getIssuer().getCommonName()) + "";
            else
                s = TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_NAME_COLUMN + TEXT[25] + x509certificate.getIssuer().toBase64() + "";
            found = readAll(query(s));
            // When the chosen query returns nothing, every certificate in the table is read
            // instead and left to the filter below.
            if(found.isEmpty())
                found = readAll(query(TEXT[24] + TABLE_NAME));
        }
        catch(Exception exception)
        {
            LOG.error(TEXT[31] + x509certificate);
            // Any failure while building the query or reading rows is logged and gives an empty
            // list, which buildChains treats as having no partner.
            return list;
        }
        for(Iterator iterator = found.iterator(); iterator.hasNext();)
        {
            X509Certificate candidate = (X509Certificate)iterator.next();
            // Candidates are kept only if their subject equals this certificate's issuer and their
            // public key verifies its signature; a SignatureException just drops the candidate.
            if(!x509certificate.getIssuer().equals(candidate.getSubject()))
                continue;
            try
            {
                x509certificate.verify(candidate.getPublicKey());
                list.add(candidate);
            }
            catch(SignatureException signatureexception) { }
        }

        return list;
    }

    List<X509Certificate> findSubjectCandidates(X509Certificate x509certificate)
    {
        List list = new ArrayList();
        try
        {
            // Looks up rows whose stored issuer name equals this certificate's Base64-encoded
            // subject, keeping only those whose signature this certificate's key verifies.
            for(Iterator iterator = readAll(query(TEXT[24] + TABLE_NAME + TEXT[23] + ISSUER_NAME_COLUMN + TEXT[25] + x509certificate.getSubject().toBase64() + "")).iterator(); iterator.hasNext();)
            {
                X509Certificate candidate = (X509Certificate)iterator.next();
                try
                {
                    candidate.verify(x509certificate.getPublicKey());
                    list.add(candidate);
                }
                catch(SignatureException signatureexception) { }
            }
        }
        catch(Exception exception)
        {
            // On any other failure the error is logged and the candidates collected up to that
            // point are returned.
            LOG.error(TEXT[37] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + '>', exception);
        }

        return list;
    }

    String escapeQuotes(String s)
    {
        return s.replace("", TEXT[36]);
    }

    void findIssuer(X509Certificate x509certificate, CounterSet counterset)
    {
        // Tries the lookups in order, stopping at the first that finds a verifying issuer. Each
        // match method raises the counters itself, and each failed one logs its miss at info
        // level.
        try
        {
            AuthorityKeyIdentifier authoritykeyidentifier = (AuthorityKeyIdentifier)x509certificate.getExtension(ObjectID.authorityKeyIdentifier);
            // The key-id lookup is skipped entirely when the table has no key-id column, falling
            // through to the next methods.
            if(authoritykeyidentifier != null && authoritykeyidentifier.getKeyIdentifier() != null && keyIdColumnExists && matchByKeyId(x509certificate, counterset))
                return;
            // The name-and-serial lookup is tried only when the Authority Key Identifier carries
            // an issuer name or a serial.
            if(authoritykeyidentifier != null && (authoritykeyidentifier.getGeneralName() != null || authoritykeyidentifier.getSerialNumber() != null) && matchByGeneralName(x509certificate, counterset))
                return;
            if(matchByIssuerName(x509certificate, counterset))
                return;
            String s = x509certificate.getIssuer().getCommonName();
            // A null, empty or blank issuer common name skips the common-name query.
            if(!StringUtil.isNullEmptyOrBlank(s) && matchByCommonName(x509certificate, s, counterset))
                return;
            if(!matchBySubject(x509certificate, counterset))
                return;
        }
        catch(Exception exception)
        {
            // An exception from any lookup ends the search for this certificate with no match
            // counted, and is reported with the category name, issuer and subject.
            String s1 = TEXT[72] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + '>';
            System.out.println(s1 + TEXT[16] + exception);
            LOG.error(s1, exception);
        }
    }

    boolean matchByKeyId(X509Certificate x509certificate, CounterSet counterset)
        throws SQLException, IOException, CodingException
    {
        AuthorityKeyIdentifier authoritykeyidentifier = (AuthorityKeyIdentifier)x509certificate.getExtension(ObjectID.authorityKeyIdentifier);
        byte keyIdentifier[] = authoritykeyidentifier.getKeyIdentifier();
        // Same unsigned hex form as findCandidates uses, so both queries match the stored key id
        // the same way.
        String s = (new BigInteger(1, keyIdentifier)).toString(16);
        String s1 = TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_KEY_ID_COLUMN + TEXT[25] + s + "";
        for(Iterator iterator = readAll(query(s1)).iterator(); iterator.hasNext();)
        {
            X509Certificate candidate = (X509Certificate)iterator.next();
            try
            {
                // The first candidate whose public key verifies the signature is the match; any
                // exception from verify, not only a SignatureException, just moves on to the next
                // candidate.
                x509certificate.verify(candidate.getPublicKey());
                counterset.matched++;
                counterset.matchedByKeyId++;
                return true;
            }
            catch(Exception exception) { }
        }

        // A miss is logged with the hex key id and the exact query, so the two can be checked
        // against the table.
        LOG.info(TEXT[65] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + TEXT[64] + s + TEXT[32] + s1 + '>');
        return false;
    }

    boolean matchByGeneralName(X509Certificate x509certificate, CounterSet counterset)
        throws CodingException, SQLException, IOException
    {
        AuthorityKeyIdentifier authoritykeyidentifier = (AuthorityKeyIdentifier)x509certificate.getExtension(ObjectID.authorityKeyIdentifier);
        GeneralName generalname = authoritykeyidentifier.getGeneralName();
        BigInteger biginteger = authoritykeyidentifier.getSerialNumber();
        boolean hasSerial = false;
        boolean hasName = false;
        boolean first = true;
        StringBuilder stringbuilder = new StringBuilder(TEXT[24] + TABLE_NAME + TEXT[23]);
        // Only an issuer name that is an X.500 directory name is used; other general-name forms
        // are ignored, and only the serial then narrows the query.
        if(generalname != null && (generalname.getName() instanceof X500Name))
        {
            hasName = true;
            // first tracks whether a condition has already been appended, so the separator goes
            // only between the name and serial conditions.
            if(!first)
                stringbuilder.append(TEXT[33]);
            stringbuilder.append(SUBJECT_NAME_COLUMN).append(TEXT[25]).append(((X500Name)generalname.getName()).toBase64()).append("");
            first = false;
        }
        if(biginteger != null)
        {
            hasSerial = true;
            if(!first)
                stringbuilder.append(TEXT[33]);
            stringbuilder.append(SERIAL_NUMBER_COLUMN).append(TEXT[25]).append(biginteger.toString(16)).append("");
            first = false;
        }
        String s = stringbuilder.toString();
        for(Iterator iterator = readAll(query(s)).iterator(); iterator.hasNext();)
        {
            X509Certificate candidate = (X509Certificate)iterator.next();
            try
            {
                x509certificate.verify(candidate.getPublicKey());
                counterset.matched++;
                // The counter reflects which conditions were in the query: name and serial, name
                // only, or serial only. For example, an Authority Key Identifier with a directory
                // name and serial 0x1A queries on both and raises matchedByGeneralNameAndSerial.
                if(hasName)
                {
                    if(hasSerial)
                        counterset.matchedByGeneralNameAndSerial++;
                    else
                        counterset.matchedByGeneralName++;
                } else
                if(hasSerial)
                    counterset.matchedBySerial++;
                return true;
            }
            catch(Exception exception) { }
        }

        LOG.info(TEXT[35] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + TEXT[34] + authoritykeyidentifier + TEXT[32] + s + '>');
        return false;
    }

    boolean matchByIssuerName(X509Certificate x509certificate, CounterSet counterset)
        throws CodingException, SQLException, IOException
    {
        // Candidates are rows whose stored subject name equals the issuer's Base64-encoded name;
        // the first whose key verifies the signature wins.
        for(Iterator iterator = findByIssuerName(x509certificate).iterator(); iterator.hasNext();)
        {
            X509Certificate candidate = (X509Certificate)iterator.next();
            try
            {
                x509certificate.verify(candidate.getPublicKey());
                counterset.matched++;
                counterset.matchedByIssuerName++;
                return true;
            }
            catch(Exception exception) { }
        }

        LOG.info(TEXT[18] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + '>');
        return false;
    }

    ArrayList<X509Certificate> findByIssuerName(X509Certificate x509certificate)
        throws SQLException, CodingException, IOException
    {
        // Matches on the Base64 form of the issuer name, so it finds only rows whose stored
        // subject name has exactly that encoding.
        return readAll(query(TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_NAME_COLUMN + TEXT[25] + x509certificate.getIssuer().toBase64() + ""));
    }

    ArrayList<X509Certificate> readAll(ResultSet resultset)
        throws SQLException, IOException, CodingException
    {
        // Every row is decoded into memory before the statement is closed, so large results cost
        // memory for all of them at once; a decoding failure throws with the statement still open.
        ArrayList arraylist = new ArrayList();
        while(resultset.next()) 
            arraylist.add(readCertificate(resultset));
        resultset.getStatement().close();
        return arraylist;
    }

    X509Certificate readCertificate(ResultSet resultset)
        throws SQLException, CodingException, IOException
    {
        // blobMode, set by checkBlobColumn, picks binary reading from the blob column or Base64
        // decoding of the text column.
        if(blobMode)
        {
            Blob blob = resultset.getBlob(CERT_BLOB_COLUMN);
            // JDBC blob positions start at 1, and the length is cast to int, so a single
            // certificate must fit in an int-sized array.
            return new X509Certificate(blob.getBytes(1L, (int)blob.length()));
        } else
        {
            return new X509Certificate(Base64.decode(resultset.getString(CERT_TEXT_COLUMN)));
        }
    }

    boolean matchByCommonName(X509Certificate x509certificate, String s, CounterSet counterset)
        throws SQLException, IOException, CodingException
    {
        ResultSet resultset = query(TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_CN_COLUMN + TEXT[25] + escapeQuotes(s) + "");
        // Candidates come from findByCommonName, which runs the same query again; the first whose
        // key verifies the signature is the match.
        for(Iterator iterator = findByCommonName(x509certificate, s).iterator(); iterator.hasNext();)
        {
            X509Certificate candidate = (X509Certificate)iterator.next();
            try
            {
                x509certificate.verify(candidate.getPublicKey());
                counterset.matched++;
                counterset.matchedByCommonName++;
                // A common-name match is logged with the issuer's Base64-encoded name beside the
                // stored subject name.
                LOG.info(TEXT[26] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + TEXT[29] + x509certificate.getIssuer().toBase64() + TEXT[27] + resultset.getString(SUBJECT_NAME_COLUMN));

                return true;
            }
            catch(Exception exception) { }
        }

        LOG.info(TEXT[28] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + '>');
        return false;
    }

    ArrayList<X509Certificate> findByCommonName(X509Certificate x509certificate, String s)
        throws SQLException, IOException, CodingException
    {
        return readAll(query(TEXT[24] + TABLE_NAME + TEXT[23] + SUBJECT_CN_COLUMN + TEXT[25] + escapeQuotes(s) + ""));
    }

    boolean matchBySubject(X509Certificate x509certificate, CounterSet counterset)
        throws SQLException, IOException, CodingException
    {
        // The last lookup reads the entire table for this one certificate, comparing its issuer
        // with every stored subject, so it is the costliest step when the earlier lookups all
        // fail.
        ResultSet resultset = query(TEXT[24] + TABLE_NAME);
        do
        {
            if(!resultset.next())
                break;
            X509Certificate candidate = readCertificate(resultset);
            if(x509certificate.getIssuer().equals(candidate.getSubject()))
                try
                {
                    x509certificate.verify(candidate.getPublicKey());
                    counterset.matched++;
                    counterset.matchedBySubject++;
                    // As with the common-name lookup, the match is logged with the issuer's
                    // Base64-encoded name and the stored subject name.
                    LOG.info(TEXT[43] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + TEXT[29] + x509certificate.getIssuer().toBase64() + TEXT[27] + resultset.getString(SUBJECT_NAME_COLUMN));
                    return true;
                }
                catch(Exception exception) { }
        } while(true);
        LOG.info(TEXT[44] + counterset.name + TEXT[19] + x509certificate.getIssuer() + TEXT[20] + x509certificate.getSubject() + '>');
        return false;
    }

    void writeCertificate(X509Certificate x509certificate, File file)
    {
        // The file is named after the subject's common name, falling back to its organizational
        // unit and then its organization; uniqueFile supplies a default name when all three are
        // null.
        String s = x509certificate.getSubject().getCommonName();
        if(s == null)
            s = x509certificate.getSubject().getAVA(ObjectID.organizationalUnit);
        if(s == null)
            s = x509certificate.getSubject().getAVA(ObjectID.organization);
        File file1 = uniqueFile(file, s);
        FileOutputStream fileoutputstream = null;
        try
        {
            fileoutputstream = new FileOutputStream(file1);
            x509certificate.writeTo(fileoutputstream);
        }
        catch(Exception exception)
        {
            String s1 = TEXT[46] + file1;
            System.out.println(s1 + TEXT[16] + exception);
            LOG.error(s1, exception);
        }
        finally
        {
            IoUtil.close(fileoutputstream);
        }
        return;
    }

    File uniqueFile(File file, String s)
    {
        // A null name is replaced by a default, and characters matching the pattern are then
        // removed before the name is used.
        if(s == null)
            s = TEXT[15];
        String baseName = Pattern.compile(TEXT[12]).matcher(s).replaceAll("");
        String suffix = "";
        int i = 0;
        String padded;
        // append a counter suffix until the file name is free
        for(; (new File(file, baseName + suffix + TEXT[14])).exists(); suffix = "" + padded.substring(padded.length() - 4))
        {
            padded = TEXT[13] + ++i;
        }

        return new File(file, baseName + suffix + TEXT[14]);
    }

    ResultSet query(String s)
        throws SQLException
    {
        // Each call opens a new Statement, and callers close it through the result set's
        // getStatement when they are done.
        return connection.createStatement().executeQuery(s);
    }

    void exitUsage()
    {
        // The usage text goes to standard error, and the process ends at once with status 1.
        System.err.println(TEXT[21]);
        System.exit(1);
    }

    void printText(PrintStream printstream, String s)
    {
        // Flushing makes progress output show up at once even though no newline is written.
        printstream.print(s);
        printstream.flush();
    }

    private static char[] prepare(String s)
    {
        // Returns a fresh char array that decode rewrites in place; a constant of exactly one
        // character is also XORed with 0x2a first.
        char[] cs = s.toCharArray();
        if(cs.length == 1)
            cs[0] ^= 0x2a;
        return cs;
    }

    // Decodes an XOR-masked string constant.
    private static String decode(char[] cs)
    {
        int length = cs.length;
        for(int i = 0; i < length; i++)
        {
            int key;
            // The key cycles through five values by position, so index 0 and index 5 use the same
            // key; because XOR is its own inverse, applying the same cycle twice gives back the
            // input.
            switch(i % 5)
            {
            case 0:
                key = 87;
                break;
            case 1:
                key = 78;
                break;
            case 2:
                key = 80;
                break;
            case 3:
                key = 32;
                break;
            default:
                key = 42;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(cs).intern();
    }

	/**
	 * One tally per category, filled by countExtensions and the match methods and read by
	 * printCounts; name labels the category in log messages.
	 */
	class CounterSet
	{

	    CounterSet(String s)
	    {
	        withSubjectKeyId = 0;
	        withAuthorityKeyId = 0;
	        withKeyIdentifier = 0;
	        withGeneralName = 0;
	        withSerialNumber = 0;
	        withEmptyAuthority = 0;
	        matched = 0;
	        matchedByKeyId = 0;
	        matchedByGeneralName = 0;
	        matchedBySerial = 0;
	        matchedByGeneralNameAndSerial = 0;
	        matchedByIssuerName = 0;
	        matchedByCommonName = 0;
	        matchedBySubject = 0;
	        name = s;
	    }

	    String name;
	    int withSubjectKeyId;
	    int withAuthorityKeyId;
	    int withKeyIdentifier;
	    int withGeneralName;
	    int withSerialNumber;
	    int withEmptyAuthority;
	    /**
	     * Total of successful issuer lookups for this category; the matchedBy fields break it
	     * down.
	     */
	    int matched;
	    int matchedByKeyId;
	    int matchedByGeneralName;
	    int matchedBySerial;
	    int matchedByGeneralNameAndSerial;
	    int matchedByIssuerName;
	    int matchedByCommonName;
	    int matchedBySubject;
	}


    /**
     * Turned on by the output-directory option and turned off again by any directory failure in
     * ensureDirectory.
     */
    boolean writeFiles;

    boolean cleanFirst;

    /**
     * Set by the chains option; it makes run do the second, chain-building pass.
     */
    boolean detailed;

    /**
     * Set once in run; when false the key-id lookups in findIssuer and findCandidates are skipped.
     */
    boolean keyIdColumnExists;

    /**
     * Set once in run; chooses how readCertificate reads each row.
     */
    boolean blobMode;

    /**
     * Set only by the output-directory option; the six folders below are derived from it in
     * prepareDirectories and stay null otherwise.
     */
    File baseDir;

    File resultsDir;

    File rootCaDir;

    File crossCaDir;

    File leafDir;

    File rootLeafDir;

    File crossLeafDir;

    /**
     * Null unless the report option opened a file; run writes the statistics and chains to it as
     * well and closes it at the end.
     */
    PrintStream reportStream;

    /**
     * Category totals: caCount and leafCount add up to totalCount, and each is split into its
     * self-signed and cross-signed parts.
     */
    int totalCount;

    int caCount;

    int selfSignedCaCount;

    int crossSignedCaCount;

    int leafCount;

    int selfSignedLeafCount;

    int crossSignedLeafCount;

    CounterSet selfSignedCaCounts;

    CounterSet crossSignedCaCounts;

    CounterSet selfSignedLeafCounts;

    CounterSet crossSignedLeafCounts;

    Connection connection;

    /**
     * Each inner list is one chain, starting with a mutually signing pair followed by the members
     * addChainMembers found.
     */
    List<List<X509Certificate>> chains;

    static String TABLE_NAME;
    static String UNUSED_NAME_1;
    static String UNUSED_NAME_2;
    static String UNUSED_NAME_3;
    static String ISSUER_NAME_COLUMN;
    static String SERIAL_NUMBER_COLUMN;
    static String SUBJECT_NAME_COLUMN;
    static String CERT_TEXT_COLUMN;
    static String CERT_BLOB_COLUMN;
    static String UNUSED_NAME_4;
    static String UNUSED_NAME_5;
    static String SUBJECT_CN_COLUMN;
    static String UNUSED_NAME_6;
    static String UNUSED_NAME_7;
    static String UNUSED_NAME_8;
    static String UNUSED_NAME_9;
    static String SUBJECT_KEY_ID_COLUMN;
    static String OUTPUT_DIR_OPTION;
    static String CLEAN_OPTION;
    static String REPORT_OPTION;
    static String CHAINS_OPTION;
    static String INDENT;
    /**
     * Number of rows between progress hook calls in both passes.
     */
    static int PROGRESS_INTERVAL;
    private static final Logger LOG;
    /**
     * Message fragments referenced by index throughout the class, so moving or removing an entry
     * changes every message that uses a later index.
     */
    private static String TEXT[] = {
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))
    };

    /**
     * Static initializers run in textual order, so TEXT is filled before this block assigns the
     * column names, option names, indent and the final logger.
     */
    static 
    {
        TABLE_NAME = decode(prepare(""));
        UNUSED_NAME_1 = decode(prepare(""));
        UNUSED_NAME_2 = decode(prepare(""));
        UNUSED_NAME_3 = decode(prepare(""));
        ISSUER_NAME_COLUMN = decode(prepare(""));
        SERIAL_NUMBER_COLUMN = decode(prepare(""));
        SUBJECT_NAME_COLUMN = decode(prepare(""));
        CERT_TEXT_COLUMN = decode(prepare(""));
        CERT_BLOB_COLUMN = decode(prepare(""));
        UNUSED_NAME_4 = decode(prepare(""));
        UNUSED_NAME_5 = decode(prepare(""));
        SUBJECT_CN_COLUMN = decode(prepare(""));
        UNUSED_NAME_6 = decode(prepare(""));
        UNUSED_NAME_7 = decode(prepare(""));
        UNUSED_NAME_8 = decode(prepare(""));
        UNUSED_NAME_9 = decode(prepare(""));
        SUBJECT_KEY_ID_COLUMN = decode(prepare(""));
        OUTPUT_DIR_OPTION = decode(prepare(""));
        CLEAN_OPTION = decode(prepare(""));
        REPORT_OPTION = decode(prepare(""));
        CHAINS_OPTION = decode(prepare(""));
        INDENT = decode(prepare(""));
        PROGRESS_INTERVAL = 50;
        LOG = Logger.getLogger(decode(prepare("")));
    }
	
}
