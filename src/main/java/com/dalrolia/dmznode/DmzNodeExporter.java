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
   private static final Logger logger = Logger.getLogger(unmask(toChars("")));
   private static final int BUFFER_SIZE = 2048;
   private final byte[] copyBuffer = new byte[2048];
   private DmzNodeDef nodeDef;
   private OutputStream output;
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

   public void exportDmzNode() throws DmzException {
      logger.debug(strings[32]);

      File file = this.findExportFile();
      try{
         ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(this.output));

         try{
            boolean useXsr = DmzAgentFactory.useXsr();
            if(useXsr){
               this.writeXsrEntries(zipOutputStream, file);
            }else{
               this.writeLegacyEntries(zipOutputStream, file);
            }
         }finally{
            zipOutputStream.close();
         }

         DataStoreManager dataStoreManager = DataStoreManagerManager.getInstance().currentDataStoreManager();
         dataStoreManager.beginTransaction();
         this.nodeDef.setExported(true);
         dataStoreManager.commit();
      }catch(Exception exception){
         String string = StringUtil.lookupMessageResource(strings[31]);
         logger.error(string, exception);
         throw new DmzException(string, exception);
      }

   }

   private File findExportFile() throws DmzException {
      File file = (new File(strings[49])).getAbsoluteFile();
      if(file.exists()){
         return file;
      }else{
         file = (new File(strings[48])).getAbsoluteFile();
         if(file.exists()){
            return file;
         }else{
            String string = StringUtil.lookupMessageResource(strings[47]) + strings[46] + file;
            logger.error(string);
            throw new DmzException(string);
         }
      }
   }

   private void writeLegacyEntries(ZipOutputStream zipOutputStream, File file) throws DmzException, IOException {
      String string = strings[54];
      this.addFile(zipOutputStream, string, new File(file, strings[52]));
      File file1 = new File(FileRegistryHelper.getInstance().getKeysDir(false), strings[53]);
      this.addFileEntry(zipOutputStream, string, file1, strings[51]);
      this.writeHostEntry(zipOutputStream, string);
   }

   private void writeHostEntry(ZipOutputStream zipOutputStream, String string) throws IOException {
      ZipEntry zipEntry = new ZipEntry(string + strings[50]);
      zipOutputStream.putNextEntry(zipEntry);
      zipOutputStream.write((this.nodeDef.getHost() + "" + this.nodeDef.getPort()).getBytes());
      zipOutputStream.closeEntry();
   }

   private void writeConfigEntry(ZipOutputStream zipOutputStream, File file) throws DmzException {
      String string = strings[13];
      String string1 = strings[11];
      String string2 = strings[14];
      String string3 = this.nodeDef.getHost();
      int i = this.nodeDef.getPort();
      int i2 = this.nodeDef.getControlPort();
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      documentBuilderFactory.setValidating(false);
      documentBuilderFactory.setNamespaceAware(false);
      File file3 = new File(file, strings[15]);
      File file4 = new File(file3, strings[2]);

      try{
         // Keep external entities from being resolved while parsing the configuration
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
         Document document = db.parse(file4);
         NodeList nodeList1 = document.getElementsByTagName(strings[13]);
         if(nodeList1.getLength() != 1){
            throw new DmzException(strings[10]);
         }

         Element element3 = (Element)nodeList1.item(0);
         Node node3 = element3.getFirstChild();
         node3.setTextContent(string3);
         nodeList1 = document.getElementsByTagName(strings[11]);
         if(nodeList1.getLength() != 1){
            throw new DmzException(strings[9]);
         }

         Element element1 = (Element)nodeList1.item(0);
         Node node1 = element1.getFirstChild();
         node1.setTextContent(String.valueOf(i));
         nodeList1 = document.getElementsByTagName(strings[14]);
         if(nodeList1.getLength() != 1){
            throw new DmzException(strings[12]);
         }

         Element element2 = (Element)nodeList1.item(0);
         Node node2 = element2.getFirstChild();
         node2.setTextContent(String.valueOf(i2));
         ZipEntry zipEntry = new ZipEntry(strings[17]);
         zipOutputStream.putNextEntry(zipEntry);
         DOMSource source = new DOMSource(document);
         StreamResult result = new StreamResult(zipOutputStream);
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.transform(source, result);
         zipOutputStream.closeEntry();
      }catch(Exception exception){
         throw new DmzException(strings[16], exception);
      }
   }

   private void writeXsrEntries(ZipOutputStream zipOutputStream, File file) throws DmzException, IOException {
      File file1 = new File(file, strings[37]);
      this.writeConfigEntry(zipOutputStream, file1);
      String string = strings[34];
      String string7 = string + strings[41];
      this.addDirectory(zipOutputStream, string, file1, (FilenameFilter)null);
      String string4 = string + strings[43];
      this.writeDirectoryEntry(zipOutputStream, string4);
      File file3 = FileRegistryHelper.getInstance().getCertsDir(false);
      File file4 = new File(file3, strings[38]);
      this.addFile(zipOutputStream, string + strings[39], file4);
      File file5 = new File(file3, strings[42]);
      this.addFile(zipOutputStream, string + strings[39], file5);
      File file6 = new File(file3, strings[36]);
      this.addFile(zipOutputStream, string + strings[39], file6);
      String[] jars = DmzConstants.CORELIB_JARS;
      int i = jars.length;

      for(int i2 = 0; i2 < i; i2++){
         String string1 = jars[i2];
         if(!strings[33].equalsIgnoreCase(string1) || !Crossworks.getInstance().isFipsMode()){
            File file7 = new File(strings[40], string1);
            this.addFile(zipOutputStream, string7, file7);
         }
      }

      String[] jarPrefixes = DmzConstants.CORELIB_JAR_PREFIXES;
      int j = jarPrefixes.length;

      for(int j2 = 0; j2 < j; j2++){
         String string1 = jarPrefixes[j2];
         File file7 = new File(strings[40]);
         File file8 = this.resolveJar(file7, string1, strings[45], (File)null);
         this.addFile(zipOutputStream, string7, file8);
      }

      if(Crossworks.getInstance().isFipsMode()){
         String[] entrustPrefixes = DmzConstants.CORELIB_ENTRUST_JAR_PREFIXES;
         int k = entrustPrefixes.length;

         for(int k2 = 0; k2 < k; k2++){
            String string1 = entrustPrefixes[k2];
            File file9 = new File(strings[40]);
            File[] files = this.listMatchingFiles(file9, string1, strings[45]);
            File[] files2 = files;
            int l = files.length;

            for(int m = 0; m < l; m++){
               File file10 = files2[m];
               this.addFileEntry(zipOutputStream, string7, file10, file10.getName());
            }
         }
      }

      String[] passportJars = DmzConstants.CORELIB_PASSPORT_XSR_INTEGRATION_JARS;
      int p = passportJars.length;

      for(int p2 = 0; p2 < p; p2++){
         String string1 = passportJars[p2];
         if(!Crossworks.getInstance().isFipsMode()){
            File file11 = new File(strings[35], string1);
            this.addFile(zipOutputStream, string7, file11);
         }
      }

      String[] xsrPrefixes = DmzConstants.CORELIB_XSR_INTEGRATION_JAR_PREFIXES;
      int x = xsrPrefixes.length;

      for(int x2 = 0; x2 < x; x2++){
         String string1 = xsrPrefixes[x2];
         File file12 = new File(strings[44]);
         file12 = this.resolveJar(file12, string1, strings[45], (File)null);
         this.addFile(zipOutputStream, string7, file12);
      }

   }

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

   private File[] listMatchingFiles(File path, String prefix, String extension) {
      FilenameFilter filter = new FilenameFilter() {
         public boolean accept(File file, String name) {
            return name.startsWith(prefix) && name.endsWith(extension);
         }
      };
      File[] matches = path.listFiles(filter);
      return matches;
   }

   private void writeDirectoryEntry(ZipOutputStream zipOutputStream, String directoryName) throws IOException {
      logger.debug(strings[0] + directoryName);
      ZipEntry zipEntry = new ZipEntry(directoryName);
      zipOutputStream.putNextEntry(zipEntry);
      zipOutputStream.closeEntry();
   }

   private void addDirectory(ZipOutputStream zipOutputStream, String path, File directory, FilenameFilter filter) throws IOException {
      logger.debug(strings[3] + directory);
      File[] files = filter == null?directory.listFiles():directory.listFiles(filter);
      if(files == null){
         throw new IOException(strings[1] + directory.getAbsolutePath());
      }else{
         File[] files2 = files;
         int length = files.length;

         for(int i2 = 0; i2 < length; i2++){
            File file = files2[i2];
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

   private void addFileEntry(ZipOutputStream zipOutputStream, String string, File file, String path) throws IOException {
      if(!file.exists()){
         throw new FileNotFoundException(strings[6] + file.getAbsolutePath());
      }else{
         String string2 = string + path;
         logger.debug(strings[4] + file + strings[5] + string2);
         long lastModified = file.lastModified();
         ZipEntry zipEntry = new ZipEntry(string2);
         zipEntry.setTime(lastModified);
         zipOutputStream.putNextEntry(zipEntry);
         this.copyFileContents(zipOutputStream, file);
         zipOutputStream.closeEntry();
      }
   }

   private void copyFileContents(ZipOutputStream zipOutputStream, File file) throws IOException {
      FileInputStream fileInputStream = new FileInputStream(file);
      BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);

      try{
         int i;
         while((i = bufferedInputStream.read(this.copyBuffer, 0, 2048)) != -1){
            zipOutputStream.write(this.copyBuffer, 0, i);
         }

      }finally{
         IoUtil.close(bufferedInputStream);
      }
   }

   private static char[] toChars(String str) {
      char[] array = str.toCharArray();
      if(array.length == 1){
         array[0] = (char)(array[0] ^ 15);
      }

      return array;
   }

   // Reverses the repeating five-value XOR mask applied to the string table
   private static String unmask(char[] string) {
      int length = string.length;
      char[] chars = string;

      for(int index = 0; length > index; ++index){
         int mask;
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
