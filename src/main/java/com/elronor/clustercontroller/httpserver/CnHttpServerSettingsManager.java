/*
 * Static lookups of stored CnHttpServerSettings records. Each method builds a fresh query from the
 * data store manager current at the call. The query matches by name, matches by port or returns
 * every record. A usage message is also read from the message resources.
 */
package com.elronor.clustercontroller.httpserver;

import com.dalrolia.util.StringUtil;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.List;

public class CnHttpServerSettingsManager
{
        /**
         * Decoded field names and a resource key, filled at class initialization.
         */
        private static String[] strings = new String[3];
        static
        {
                strings[0] = decodeString(toXorChars(""));
                strings[1] = decodeString(toXorChars(""));
                strings[2] = decodeString(toXorChars(""));
        }


        /**
         * Relies on findOnly to return the one record whose name field (slot 2) equals the
         * argument.
         */
        public static CnHttpServerSettings get(String name)
        {
                Query q = DataStoreManagerManager.getInstance()
                .currentDataStoreManager().createQuery(CnHttpServerSettings.class);
                q.appendEQ(strings[2], name);
                return (CnHttpServerSettings) q.findOnly();
        }

        public static CnHttpServerSettings get(int port)
        {
                Query q = DataStoreManagerManager.getInstance()
                .currentDataStoreManager().createQuery(CnHttpServerSettings.class);
                q.appendEQ(strings[1], Integer.valueOf(port));
                // An empty result yields null. If several records share a port, the first one
                // returned by execute is used; for example, two matches return index 0.
                List results = q.execute();
                return ((results.size() > 0) ? (CnHttpServerSettings) results.get(0) : null);
        }

        public static List<CnHttpServerSettings> getAll()
        {
                Query q = DataStoreManagerManager.getInstance()
                .currentDataStoreManager().createQuery(CnHttpServerSettings.class);
                // The untyped list from execute is returned as a typed list without checking its
                // elements.
                return q.execute();
            
        }
        
        public static String getUsageForDisplay()
        {
                // Looks up the usage text through a message resource key (slot 0), not by building
                // it here.
                return StringUtil.lookupMessageResource(strings[0]);
        }
        
        /**
         * Only a one-character input gets the extra XOR with the default key.
         */
        private static char[] toXorChars(String in)
        {
                char []chars = in.toCharArray();
                if(chars.length == 1)
                        chars[0] ^= (char)0x1d;
                return chars;
        }
        /**
         * XORs each char in place with a key picked by index modulo 5, then interns the result.
         */
        private static String decodeString(char []enc)
        {
                char []dec = enc;
                for(int x = 0; x < enc.length; x++)
                {
                        int b;
                        switch(x%5)
                        {
                        default:
                                b = 0x1d; break;
                                
                        case 0:
                                b = 0x36; break;
                                
                        case 1:
                                b = 0x14; break;
                                
                        case 2:
                                b = 0x5b; break;
                                
                        case 3:
                                b = 0x77; break;
                        }
                        dec[x] ^= b;
                }
                
                return new String(dec).intern();
        }
}
