/*
 * A ServiceStarter for the event system. start looks up the event configuration file in
 * FileRegistry by a name built at class load, starts EventManager and loads that file into
 * EventConfiguration. Finally it publishes the startup-initiated administration event. stop does
 * nothing.
 */
package com.elronor.clustercontroller.controlnode.startup;

import com.elronor.events2.EventConfiguration;
import com.elronor.events2.EventManager;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.util.file.FileRegistry;

import java.io.File;

public class EventSystemStarter implements ServiceStarter
{
    private static String configFileName = decodeXor( toXorChars("") );
    
    public void start() throws Exception
    {
        // The file is only looked up here; it is read later by EventConfiguration.load.
        File eventConfig = FileRegistry.getInstance().getFile( configFileName );
        
        EventManager.getInstance().start();
        
        // Loading runs after EventManager has been started.
        EventConfiguration.getInstance().load( eventConfig );
        
        // The event is published last, after the manager is started and the configuration is
        // loaded.
        Event.publish( EventType.Administration_System_StartupInitiated );
    }
    
    /**
     * Empty body: stopping this starter leaves the event manager and its configuration as they
     * were.
     */
    public void stop() throws Exception
    {
    }
    
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is altered; any other length is returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored string.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on i % 5, so it repeats every five characters; index 2 and index 7
            // share a key.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
