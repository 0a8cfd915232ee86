/*
 * Adapts the HttpsService singleton to the HttpServiceStarter lifecycle by delegating start and
 * stop to it. getValueAsString keeps any non-empty value from the base class. An empty one is
 * replaced by a field of the stored HTTPS settings, picked by matching the option name against a
 * fixed table.
 */
package com.elronor.clustercontroller.httpserver;

public class HttpsServiceStarter extends HttpServiceStarter
{

   /**
    * Option names at indices 0, 2, 3, 4, 6 and 7, and result values at 1 and 5, used by
    * getValueAsString.
    */
   private static String[] strings = {
     decodeString(toXorChars("")) /*     0 */,
     decodeString(toXorChars("")) /*     1 */,
     decodeString(toXorChars("")) /*     2 */,
     decodeString(toXorChars("")) /*     3 */,
     decodeString(toXorChars("")) /*     4 */,
     decodeString(toXorChars("")) /*     5 */,
     decodeString(toXorChars("")) /*     6 */,
     decodeString(toXorChars("")) /*     7 */
   }; // end of String initializations
   @Override
   public void start() throws Exception 
   {
     // getInstance also creates the shared server starter on first use, before start runs.
     HttpsService.getInstance().start();
   }
   @Override
   public void stop() throws Exception 
   {
     HttpsService.getInstance().stop();
   }
   @Override
   public String getValueAsString( String option )
   {
     //if the base value is empty, fall back to the stored HTTPS settings
     String strRet = super.getValueAsString(option);
     // Only an empty base value triggers the fallback; if no HTTPS record exists, the empty string
     // is returned.
     if( strRet.equals("") ){
       CnHttpServerSettings httpsSettings = CnHttpServerSettingsManager.get(
                                                                            CnHttpServerSettings.HTTPS_SETTINGS_NAME );
       if( httpsSettings != null )
       {
         // Each option string maps to one settings field; an option that matches none leaves the
         // empty value.
         if( strings[6].equals(option) )
         {
           strRet = Boolean.toString(httpsSettings.isEnabled());
         }else if( strings[7].equals(option) )
         {
           strRet = httpsSettings.getLocalPort() + "";
         }else if( strings[4].equals(option) )
         {
           // getCertId may be unset, so this option can return whatever the record holds,
           // including null.
           strRet = httpsSettings.getCertId();
         }else if( strings[2].equals(option) )
         {
           strRet = Boolean.toString(httpsSettings.isActive());
         }else if( strings[0].equals(option) )
         {
           //need to check both http and https active
           CnHttpServerSettings httpSettings = CnHttpServerSettingsManager.get(
                                                  CnHttpServerSettings.HTTP_SETTINGS_NAME );
           // The combined status needs the HTTP record as well; without it the value stays empty.
           if( httpSettings != null )
           {
             // strings[1] is returned only when both HTTP and HTTPS are active, and strings[5]
             // when either one is inactive.
             if( httpSettings.isActive() && httpsSettings.isActive() ) 
             {
               strRet = strings[1];
             }else
             {
               strRet = strings[5];
             }
           }
         }else if( strings[3].equals(option) )
         {
           strRet = Boolean.toString(httpsSettings.isClientAuthentication());
         }
       }
     }
     return strRet;
   }
   /**
    * Only a one-character input is changed, by XOR with 53, before decodeString.
    */
   private static char[] toXorChars(String string) {
     char[] arrayChars = string.toCharArray();
     if (arrayChars.length == 1) arrayChars[0] ^= 53;
     return arrayChars;
   }
   /**
    * Each character is XORed with a key chosen by position modulo 5; for example, index 3 gives
    * key 105. The result is interned.
    */
   private static String decodeString(char[] arrayChars) {
     int size = arrayChars.length;
     for (int i=0; i < size; i++) {
       char c = arrayChars[i];
       char x = 74;
       switch (i % 5){
         case 0 : x = 74; break; case 1 : x = 99; break; case 2 : x = 62; break; 
         case 3 : x = 105; break; default : x = 53;
       }
       arrayChars[i] = (char) (c ^ x);
     }
     return (new String(arrayChars)).intern();
   }
} // end of class HttpsServiceStarter
