/*
 * Packages a node definition into a ZIP archive written to a caller-supplied stream, then marks
 * the definition as exported inside a data-store transaction. exportDmzNode finds a base directory
 * and picks one of two layouts depending on DmzAgentFactory.useXsr(). The XSR layout rewrites a
 * configuration XML with the node's host, port and control port, then adds a directory tree,
 * certificate files and library jars chosen by name, prefix and FIPS mode. The legacy layout adds
 * one file, a key file and a host/port entry. File-backed entries all pass through addFileEntry
 * and share one per-instance copy buffer, so one instance must not run two exports at once.
 */
package com.dalrolia.dmznode;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.Crossworks;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.util.file.FileRegistryHelper;
import com.elronor.util.io.IoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DmzNodeExporter
{
   /**
    * The logger name, like every message below, is built at class load by passing a literal
    * through toChars and then unmask.
    */
   private static final Logger logger = Logger.getLogger(unmask(toChars("")));
   private static final int BUFFER_SIZE = 2048;
   /**
    * Allocated once per instance and reused by copyFileContents for every file copied, so exports
    * on the same instance share it.
    */
   private final byte[] copyBuffer = new byte[BUFFER_SIZE];
   private DmzNodeDef nodeDef;
   private OutputStream output;
   /**
    * Entries are looked up by position everywhere in the class, so inserting, removing or
    * reordering an element shifts the meaning of every later index.
    */
   private static String[] strings = {unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")),
   unmask(toChars("")) };

   /**
    * Checks output before nodeDef, so with both null the output-related message is thrown; nothing
    * is opened or written here.
    */
   public DmzNodeExporter(OutputStream output, DmzNodeDef nodeDef) throws DmzException {
      if(output == null){
         throw new DmzException(strings[8]);
      }else{
         this.output = output;
         if(nodeDef == null){
            throw new DmzException(strings[7]);
         }else{
            this.nodeDef = nodeDef;
         }
      }
   }

   /**
    * findExportFile runs outside the try, so its DmzException reaches the caller unwrapped, while
    * any failure inside the try, including a DmzException from a writer, is rewrapped with the
    * looked-up message.
    */
   public void exportDmzNode() throws DmzException {
      logger.debug(strings[32]);

      File baseDir = this.findExportFile();
      try{
         ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(this.output));

         try{
            boolean useXsr = DmzAgentFactory.useXsr();
            if(useXsr){
               this.writeXsrEntries(zipOutputStream, baseDir);
            }else{
               this.writeLegacyEntries(zipOutputStream, baseDir);
            }
         }finally{
            // Closing here finishes the archive and also closes the caller's output stream,
            // because ZipOutputStream and BufferedOutputStream close the stream they wrap.
            zipOutputStream.close();
         }

         // Runs only after the archive has been closed without error, so the exported flag is
         // never set for a failed write; a failed commit is still reported even though the archive
         // is already complete.
         DataStoreManager dataStoreManager = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dataStoreManager.beginTransaction();
         this.nodeDef.setExported(true);
         dataStoreManager.commit();
      }catch(Exception e){
         String message = StringUtil.lookupMessageResource(strings[31]);
         logger.error(message, e);
         throw new DmzException(message, e);
      }

   }

   /**
    * Tries two relative paths, resolved against the working directory, and returns the first that
    * exists; when neither exists the message names only the second candidate because file has been
    * reassigned.
    */
   private File findExportFile() throws DmzException {
      File file = (new File(strings[49])).getAbsoluteFile();
      if(file.exists()){
         return file;
      }else{
         file = (new File(strings[48])).getAbsoluteFile();
         if(file.exists()){
            return file;
         }else{
            String message = StringUtil.lookupMessageResource(strings[47]) + strings[46] + file;
            logger.error(message);
            throw new DmzException(message);
         }
      }
   }

   /**
    * All three entries share one path prefix; the key file is stored under a fixed entry name
    * instead of its own file name.
    */
   private void writeLegacyEntries(ZipOutputStream zipOutputStream, File baseDir) throws DmzException, IOException {
      String path = strings[54];
      this.addFile(zipOutputStream, path, new File(baseDir, strings[52]));
      File keyFile = new File(FileRegistryHelper.getInstance().getKeysDir(false), strings[53]);
      this.addFileEntry(zipOutputStream, path, keyFile, strings[51]);
      this.writeHostEntry(zipOutputStream, path);
   }

   /**
    * Writes a generated entry with no backing file; the host and port text is encoded with the
    * platform default charset by getBytes().
    */
   private void writeHostEntry(ZipOutputStream zipOutputStream, String path) throws IOException {
      ZipEntry zipEntry = new ZipEntry(path + strings[50]);
      zipOutputStream.putNextEntry(zipEntry);
      zipOutputStream.write((this.nodeDef.getHost() + "" + this.nodeDef.getPort()).getBytes());
      zipOutputStream.closeEntry();
   }

   /**
    * Parses the config file below xsrDir and requires exactly one element for each of three tag
    * names, so zero or two matches both fail. Each value replaces the text of the element's first
    * child; an element with no child makes getFirstChild return null, and the resulting exception
    * is caught and rewrapped like every other failure here, with the original as the cause.
    */
   private void writeConfigEntry(ZipOutputStream zipOutputStream, File xsrDir) throws DmzException {
      String host = this.nodeDef.getHost();
      int port = this.nodeDef.getPort();
      int controlPort = this.nodeDef.getControlPort();
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      documentBuilderFactory.setValidating(false);
      documentBuilderFactory.setNamespaceAware(false);
      File configDir = new File(xsrDir, strings[15]);
      File configFile = new File(configDir, strings[2]);

      try{
         // Keep external entities from being resolved while parsing the configuration
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
         Document document = db.parse(configFile);
         NodeList nodeList = document.getElementsByTagName(strings[13]);
         if(nodeList.getLength() != 1){
            throw new DmzException(strings[10]);
         }

         Element hostElement = (Element)nodeList.item(0);
         Node hostNode = hostElement.getFirstChild();
         hostNode.setTextContent(host);
         nodeList = document.getElementsByTagName(strings[11]);
         if(nodeList.getLength() != 1){
            throw new DmzException(strings[9]);
         }

         Element portElement = (Element)nodeList.item(0);
         Node portNode = portElement.getFirstChild();
         portNode.setTextContent(String.valueOf(port));
         nodeList = document.getElementsByTagName(strings[14]);
         if(nodeList.getLength() != 1){
            throw new DmzException(strings[12]);
         }

         Element controlPortElement = (Element)nodeList.item(0);
         Node controlPortNode = controlPortElement.getFirstChild();
         controlPortNode.setTextContent(String.valueOf(controlPort));
         // The rewritten document gets a fixed entry name, independent of the path prefix used for
         // the rest of the XSR tree.
         ZipEntry zipEntry = new ZipEntry(strings[17]);
         zipOutputStream.putNextEntry(zipEntry);
         DOMSource source = new DOMSource(document);
         StreamResult result = new StreamResult(zipOutputStream);
         // The transformer writes into the open zip entry without closing the stream, so
         // closeEntry can still end the entry.
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.transform(source, result);
         zipOutputStream.closeEntry();
      }catch(Exception e){
         throw new DmzException(strings[16], e);
      }
   }

   /**
    * The rewritten config entry is written first. addDirectory then skips files whose name matches
    * the config file's name, so the unedited copy from the tree is never added next to it.
    * ZipOutputStream rejects a second entry with an existing name, so entry names built here must
    * stay distinct.
    */
   private void writeXsrEntries(ZipOutputStream zipOutputStream, File baseDir) throws DmzException, IOException {
      File xsrDir = new File(baseDir, strings[37]);
      this.writeConfigEntry(zipOutputStream, xsrDir);
      String path = strings[34];
      String libPath = path + strings[41];
      // A null filter lets addDirectory list every child, leaving only its own name checks to
      // exclude files.
      this.addDirectory(zipOutputStream, path, xsrDir, (FilenameFilter)null);
      this.writeDirectoryEntry(zipOutputStream, path + strings[43]);
      File certsDir = FileRegistryHelper.getInstance().getCertsDir(false);
      this.addFile(zipOutputStream, path + strings[39], new File(certsDir, strings[38]));
      this.addFile(zipOutputStream, path + strings[39], new File(certsDir, strings[42]));
      this.addFile(zipOutputStream, path + strings[39], new File(certsDir, strings[36]));
      String[] jars = DmzConstants.CORELIB_JARS;
      int jarCount = jars.length;

      // A jar is skipped only when its name equals strings[33], ignoring case, and FIPS mode is
      // on; outside FIPS mode every listed jar is added.
      for(int index = 0; index < jarCount; index++){
         String jar = jars[index];
         if(!strings[33].equalsIgnoreCase(jar) || !Crossworks.getInstance().isFipsMode()){
            this.addFile(zipOutputStream, libPath, new File(strings[40], jar));
         }
      }

      String[] jarPrefixes = DmzConstants.CORELIB_JAR_PREFIXES;
      int jarPrefixCount = jarPrefixes.length;

      // resolveJar gets a null default, so an unmatched prefix falls back to prefix plus
      // extension, and addFile then throws FileNotFoundException if that file is absent too.
      for(int index = 0; index < jarPrefixCount; index++){
         String prefix = jarPrefixes[index];
         File jarDir = new File(strings[40]);
         File jarFile = this.resolveJar(jarDir, prefix, strings[45], (File)null);
         this.addFile(zipOutputStream, libPath, jarFile);
      }

      if(Crossworks.getInstance().isFipsMode()){
         String[] entrustPrefixes = DmzConstants.CORELIB_ENTRUST_JAR_PREFIXES;
         int entrustPrefixCount = entrustPrefixes.length;

         // Unlike the loop above, every file matching the prefix is added under its own name. If
         // the directory cannot be listed, listMatchingFiles returns null, reading its length
         // throws, and exportDmzNode wraps that failure.
         for(int index = 0; index < entrustPrefixCount; index++){
            String prefix = entrustPrefixes[index];
            File jarDir = new File(strings[40]);
            File[] files = this.listMatchingFiles(jarDir, prefix, strings[45]);
            int fileCount = files.length;

            for(int fileIndex = 0; fileIndex < fileCount; fileIndex++){
               File jarFile = files[fileIndex];
               this.addFileEntry(zipOutputStream, libPath, jarFile, jarFile.getName());
            }
         }
      }

      String[] passportJars = DmzConstants.CORELIB_PASSPORT_XSR_INTEGRATION_JARS;
      int passportJarCount = passportJars.length;

      // The FIPS check is repeated on each pass but gives the same answer every time, so in FIPS
      // mode none of these jars are added.
      for(int index = 0; index < passportJarCount; index++){
         String jar = passportJars[index];
         if(!Crossworks.getInstance().isFipsMode()){
            this.addFile(zipOutputStream, libPath, new File(strings[35], jar));
         }
      }

      String[] xsrPrefixes = DmzConstants.CORELIB_XSR_INTEGRATION_JAR_PREFIXES;
      int xsrPrefixCount = xsrPrefixes.length;

      // Resolved the same way as the core prefixes, but searched in a different directory,
      // strings[44].
      for(int index = 0; index < xsrPrefixCount; index++){
         String prefix = xsrPrefixes[index];
         File jarDir = new File(strings[44]);
         File jarFile = this.resolveJar(jarDir, prefix, strings[45], (File)null);
         this.addFile(zipOutputStream, libPath, jarFile);
      }

   }

   /**
    * Never returns null for a non-null directory: with no listing or no match it keeps the
    * default, and with several matches it takes the first. File.listFiles gives no ordering, so
    * with two matches the count 2 is logged and whichever file came first is used.
    */
   private File resolveJar(File pathToJar, String prefix, String extension, File defaultResolved) {
      if(defaultResolved == null){
         defaultResolved = new File(pathToJar, prefix + extension);
      }

      File resolved = defaultResolved;
      File[] matches = this.listMatchingFiles(pathToJar, prefix, extension);
      if(matches == null){
         logger.warn(strings[1] + pathToJar + strings[23] + strings[19] + prefix + strings[25] + extension + strings[24] + resolved);
      }else if(matches.length == 0){
         logger.warn(strings[30] + prefix + strings[20] + extension + strings[29] + pathToJar + strings[28] + resolved);
      }else{
         resolved = matches[0];
         if(matches.length > 1){
            logger.warn(matches.length + strings[27] + prefix + strings[20] + extension + strings[29] + pathToJar + strings[18] + resolved);
         }

         logger.debug(strings[22] + prefix + strings[21] + extension + strings[26] + resolved);
      }

      return resolved;
   }

   /**
    * Matches names that both start with prefix and end with extension; the result is null when
    * path is not a listable directory.
    */
   private File[] listMatchingFiles(File path, String prefix, String extension) {
      FilenameFilter filter = new FilenameFilter() {
         public boolean accept(File file, String name) {
            return name.startsWith(prefix) && name.endsWith(extension);
         }
      };
      return path.listFiles(filter);
   }

   /**
    * Writes an entry with no data, so the archive holds the name even though no file sits below
    * it.
    */
   private void writeDirectoryEntry(ZipOutputStream zipOutputStream, String directoryName) throws IOException {
      logger.debug(strings[0] + directoryName);
      ZipEntry zipEntry = new ZipEntry(directoryName);
      zipOutputStream.putNextEntry(zipEntry);
      zipOutputStream.closeEntry();
   }

   /**
    * Recurses into subdirectories, extending the entry prefix with each directory's name; an
    * unlistable directory throws IOException here rather than being skipped.
    */
   private void addDirectory(ZipOutputStream zipOutputStream, String path, File directory, FilenameFilter filter) throws IOException {
      logger.debug(strings[3] + directory);
      File[] files = filter == null?directory.listFiles():directory.listFiles(filter);
      if(files == null){
         throw new IOException(strings[1] + directory.getAbsolutePath());
      }else{
         int length = files.length;

         for(int index = 0; index < length; index++){
            File file = files[index];
            // Children rejected by these name checks, including any file named like the config
            // file handled by writeConfigEntry, are left out along with their subtrees.
            if(!file.getName().startsWith("") && !file.getName().equalsIgnoreCase(strings[2])){
               if(file.isDirectory()){
                  this.addDirectory(zipOutputStream, path + file.getName() + "", file, filter);
               }else{
                  this.addFile(zipOutputStream, path, file);
               }
            }
         }

      }
   }

   private void addFile(ZipOutputStream zipOutputStream, String path, File file) throws IOException {
      this.addFileEntry(zipOutputStream, path, file, file.getName());
   }

   /**
    * The existence check comes first so a missing source fails with its absolute path before any
    * entry is opened. The entry name is path and name joined with no separator added, so path must
    * already end with its own. The file's modification time is copied onto the entry.
    */
   private void addFileEntry(ZipOutputStream zipOutputStream, String path, File file, String name) throws IOException {
      if(!file.exists()){
         throw new FileNotFoundException(strings[6] + file.getAbsolutePath());
      }else{
         String entryName = path + name;
         logger.debug(strings[4] + file + strings[5] + entryName);
         long lastModified = file.lastModified();
         ZipEntry zipEntry = new ZipEntry(entryName);
         zipEntry.setTime(lastModified);
         zipOutputStream.putNextEntry(zipEntry);
         this.copyFileContents(zipOutputStream, file);
         zipOutputStream.closeEntry();
      }
   }

   /**
    * Copies in chunks of up to BUFFER_SIZE bytes: a 5000-byte file is read as 2048, 2048 and 904
    * bytes, then -1 ends the loop. Only the input is closed in the finally block; the zip stream
    * stays open for closeEntry.
    */
   private void copyFileContents(ZipOutputStream zipOutputStream, File file) throws IOException {
      FileInputStream fileInputStream = new FileInputStream(file);
      BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER_SIZE);

      try{
         int count;
         while((count = bufferedInputStream.read(this.copyBuffer, 0, BUFFER_SIZE)) != -1){
            zipOutputStream.write(this.copyBuffer, 0, count);
         }

      }finally{
         IoUtil.close(bufferedInputStream);
      }
   }

   /**
    * Alters only a one-character string, XORing its single char with 15; empty and longer strings
    * come back unchanged as a fresh array from toCharArray, which unmask then edits in place.
    */
   private static char[] toChars(String str) {
      char[] array = str.toCharArray();
      if(array.length == 1){
         array[0] = (char)(array[0] ^ 15);
      }

      return array;
   }

   // Reverses the repeating five-value XOR mask applied to the string table
   private static String unmask(char[] string) {
      // Changes the given array in place and interns the result, so equal decoded values share one
      // String instance.
      int length = string.length;
      char[] chars = string;

      for(int index = 0; length > index; ++index){
         int mask;
         // The mask depends only on the position modulo 5: index 7 gives 7 % 5 = 2, so mask 29
         // applies, while index 10 wraps back to 116.
         switch(index % 5){
         case 0:
            mask = 116;
            break;
         case 1:
            mask = 95;
            break;
         case 2:
            mask = 29;
            break;
         case 3:
            mask = 57;
            break;
         default:
            mask = 15;
         }

         chars[index] = (char)(chars[index] ^ mask);
      }

      return (new String(chars)).intern();
   }
}
