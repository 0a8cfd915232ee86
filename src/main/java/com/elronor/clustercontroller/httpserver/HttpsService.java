/*
 * Runs the HTTPS service from the persisted HTTPS settings record through one shared
 * HttpsServerStarter. On start, a missing record is created as disabled and nothing starts. An
 * enabled record whose certificate exists in the PSE is turned into a parameter string that
 * initialises the starter and marks the service active. The active flag is written back to the
 * record, and only an active service starts the server and requests DMZ forwarding. Stop undoes
 * forwarding and the server only when active is set.
 */
package com.elronor.clustercontroller.httpserver;

import com.dalrolia.dmznode.DmzAgentFactory;
import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;

import org.apache.log4j.Logger;

public class HttpsService
{

   /**
    * Set true only after the starter was initialised in start; stop does nothing while it is
    * false.
    */
   private boolean active = false;
   private static HttpsService instance = null;
   /**
    * Shared by all instances and created only in getInstance, so isStarted, start and stop depend
    * on getInstance having run first.
    */
   private static HttpsServerStarter serverStarter = null;
   private static final Logger logger = Logger.getLogger(HttpsServiceStarter.class);
   private static String[] strings = {
     decodeString(scrambleToChars("")) /*     0 */,
     decodeString(scrambleToChars("")) /*     1 */,
     decodeString(scrambleToChars("")) /*     2 */,
     decodeString(scrambleToChars("")) /*     3 */,
     decodeString(scrambleToChars("")) /*     4 */,
     decodeString(scrambleToChars("")) /*     5 */,
     decodeString(scrambleToChars("")) /*     6 */,
     decodeString(scrambleToChars("")) /*     7 */,
     decodeString(scrambleToChars("")) /*     8 */,
     decodeString(scrambleToChars("")) /*     9 */,
     decodeString(scrambleToChars("")) /*    10 */
   }; // end of String initializations
   public HttpsService(){
   }
   public static HttpsService getInstance(){
     if( instance == null ){
       instance = new HttpsService();
     }
     if( serverStarter == null ){
       serverStarter = new HttpsServerStarter();
     }
     return instance;
   }//getInstance
   public boolean isStarted(){
     return serverStarter.isStarted();
   }//isStarted
   public void start() throws Exception{
     //make sure active flag is false in case of error starting service
     active = false;
     // A null result means no record has been stored yet.
     CnHttpServerSettings httpsSettings = CnHttpServerSettingsManager.get( CnHttpServerSettings.HTTPS_SETTINGS_NAME );
     if( httpsSettings == null ){
       //create new settings
       getDataStoreManager().beginTransaction();
       httpsSettings = new CnHttpServerSettings();
       httpsSettings.setName( CnHttpServerSettings.HTTPS_SETTINGS_NAME );
       httpsSettings.setLocalPort( CnHttpServerSettings.HTTPS_DEFAULT_PORT );
       httpsSettings.setEnabled(false);
       httpsSettings.setClientAuthentication(false);
       httpsSettings.setActive(false);
       httpsSettings.store();
       getDataStoreManager().commit();
     }else{
       if( httpsSettings.isEnabled() ){
         //verify has cert id and that cert is valid in the pse
         String certId = httpsSettings.getCertId();
         if( !StringUtil.isNullEmptyOrBlank(certId) ){
           //try to verify cert is available
           try{
             // Throws CertificateManagementException when the PSE lacks the certificate, which
             // skips init and leaves active false.
             requireCertificate(certId);
             //build server start params
             StringBuilder sbParams = new StringBuilder();
             // Appends port, certificate id, client authentication and override, in that order,
             // each after its fixed piece from strings.
             sbParams.append(strings[2]).append(httpsSettings.getLocalPort());
             sbParams.append(strings[4]).append(certId);
             sbParams.append(strings[3]).append(httpsSettings.isClientAuthentication());
             sbParams.append(strings[5]).append(httpsSettings.isOverrideSSL());
             String ciphers[] = httpsSettings.getCiphersAsArray();
             // Ciphers are appended only when there is at least one: the loop writes all but the
             // last, then the last is written on its own.
             if(ciphers.length > 0) {
               sbParams.append(strings[6]);
               for(int cnt = 0; cnt < ciphers.length-1; cnt++) {
                 sbParams.append(ciphers[cnt]).append("");
               }
               sbParams.append(ciphers[ciphers.length-1]).append("");
             }
             //initialize server
             serverStarter.init(sbParams.toString());
             //set cn http server service active var
             active = true;
           }catch( CertificateManagementException se ){
             logger.info(strings[9] + se + "");
           }
         }else{
           // An enabled record with a blank certificate id is logged and not started.
           logger.info(strings[1]);
         }
       }
       //always set settings active here
       getDataStoreManager().beginTransaction();
       httpsSettings.setActive(active);
       getDataStoreManager().commit();
     }
     if( !active ){
       return;
     }
     // Forwarding is requested only after the server has started; a forwarding failure is logged
     // and leaves the server running.
     serverStarter.start();
     try {
       if (httpsSettings.isForwardingEnabled()) {
         DmzAgentFactory.getInstance().getAgent().requestForwarding(httpsSettings,
            strings[8] + httpsSettings);
       }
    }catch( Exception e ) {
      logger.error(strings[7] + httpsSettings, e);
    }
    }//end start
   public void stop() throws Exception{
     // Depends on active from this instance's start, so an instance that never started
     // successfully skips both forwarding and server stop.
     if( !active ){
       return;
     }
     // The record is read again; if it is gone, forwarding is not cancelled, but the server is
     // still stopped.
     CnHttpServerSettings httpsSettings = CnHttpServerSettingsManager.get( CnHttpServerSettings.HTTPS_SETTINGS_NAME );
     if( httpsSettings != null ){
       try {
         if (httpsSettings.isForwardingEnabled()) {
           DmzAgentFactory.getInstance().getAgent().cancelForwarding(httpsSettings);
         }
       }catch( Exception e ) {
         // A cancel failure is only logged, so the server stop below still runs.
         logger.warn(strings[0] + httpsSettings, e);
       }
     }
     serverStarter.stop();
   }
   /**
    * Looks up the current manager on each call, so every transaction above goes to whichever
    * manager is current at that moment.
    */
   protected DataStoreManager getDataStoreManager(){
     return DataStoreManagerManager.getInstance().currentDataStoreManager();
   }
   private void requireCertificate( String certId ) throws CertificateManagementException{
     CertificateId id = CertificateId.getInstance( certId );
     // A null certificate counts as missing and becomes the exception start catches.
     if( null == HttpsServerStarter.getPse().getPersonalCertificate( id )){
       throw new CertificateManagementException( strings[10] );
     }
   }//requireCertificate
   /**
    * Only a one-character input is changed, by XOR with 121; the result goes on to decodeString.
    */
   private static char[] scrambleToChars(String string) {
     char[] arrayChars = string.toCharArray();
     if (arrayChars.length == 1) arrayChars[0] ^= 121;
     return arrayChars;
   }
   /**
    * Each character is XORed with a key chosen by position modulo 5; for example, index 6 gives 6
    * % 5 = 1 and key 67. The result is interned.
    */
   private static String decodeString(char[] arrayChars) {
     int size = arrayChars.length;
     for (int i=0; i < size; i++) {
       char c = arrayChars[i];
       char x = 99;
       switch (i % 5){
         case 0 : x = 99; break; case 1 : x = 67; break; case 2 : x = 64; break; 
         case 3 : x = 51; break; default : x = 121;
       }
       arrayChars[i] = (char) (c ^ x);
     }
     return (new String(arrayChars)).intern();
   }
}//end class HttpsService
