/*
 * Runs as a cluster-bus message. execute asks CycloneApp for a cookie for the stored user id and
 * password, then responds with that cookie Base64-encoded without a line suffix. A failure to get
 * the cookie is logged, not thrown, and the response is still attempted. If that response throws,
 * an empty string is sent instead, but only when a user id is set. The one-argument constructor
 * leaves the password null, and the no-argument constructor leaves both fields null.
 */
package com.elronor.common.security;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.elronor.util.codec.Base64;

import org.apache.log4j.Logger;

/**
 * Cluster message that obtains a cookie for the given user through CycloneApp
 * and responds with it Base64 encoded.
 *
*/
public class CycloneAppSingletonOperation extends AbstractMessage {
    
    private String userId = null;
    private String password = null;
	
    /**
     * A fixed value, so serialized messages keep the same class version for as long as the fields
     * keep their shape.
     */
    static final long serialVersionUID = 8677352660853469201L;
    
    /**
     * Entries are read by position for the logger name and the log text, so their order must stay
     * stable.
     */
    private static String [] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
    
    public CycloneAppSingletonOperation(String uid, String pwd){
        userId = uid;
        password = pwd;
    }
    
    public CycloneAppSingletonOperation(String uid){
        userId = uid;
    }
    
    public CycloneAppSingletonOperation(){}
    
    /**
     * @see com.dalrolia.cluster.clusterbus.AbstractMessage#execute()
     */
    @Override
    public void execute() {

        byte[] cookie = null;
        try{
            // An exception leaves cookie null, and control falls through to the null handling
            // below.
            cookie = CycloneApp.getCookie(userId, password);
        }catch(Exception e){
            getLogger().error(messages[4]+userId, e);
        }

        //No cookie could be obtained for the user.
        if (cookie == null){
        	getLogger().fatal(messages[3]+userId);
            // When no user id was given, the message is also written to standard output.
            if(userId == null){
                System.out.println(messages[1]);
            }      
        }
        
        //if responding with the cookie fails, try to respond with an empty string.
        try
        {
            respond(Base64.encodeWithoutLineSuffix(cookie)); 
        }
        catch (Exception e)
        {
            getLogger().error(messages[2]+userId,e);
            if(userId == null){
                System.out.println(messages[1]);
            }else{
                // Fallback so the sender still gets a reply; a failure here is only logged.
                try{
                    respond(new String(""));
                }catch(Exception f){
                    getLogger().error(messages[5], f);
                }
            }
        }
    }
    
    /**
 * @return the Logger
 */
    protected Logger getLogger(){
        // Looks the logger up by the name in messages[0] on every call instead of keeping a field.
        return Logger.getLogger(messages[0]);
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String values) {
        // Changes only a one-char input; other inputs come back unchanged as char arrays.
        char[] chars = values.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x74);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and interns the resulting String.
     */
    private static String xorDecode(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
