package com.elronor.cachet.administration;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;

import org.apache.log4j.Logger;

/**
 *  The cluster message that publishes the Security_User_UserUpdatedInternal
 *  event on the node where it is executed.
 */
public class UserUpdatedClusterMsg extends AbstractMessage 
{
	static Logger log = Logger.getLogger( UserUpdatedClusterMsg.class );
    public static final String WILDCARD_CHAR = "";
	
	private String userId = null;

	/** Serialization UID */
	static final long serialVersionUID = 2845690879469827080L;

	private static String[] messages = new String[]
	{				
		decodeString( decodeChars( "" ) ),
		decodeString( decodeChars( "" ) )
	};

	/** Construct a UserUpdatedClusterMsg for a single user.
	 * 
	 * 	@param	userId -	The user ID to be handled; null is stored as WILDCARD_CHAR.
	 */
	public UserUpdatedClusterMsg( String userId  )
	{
		if ( userId == null ) this.userId = WILDCARD_CHAR;
		else this.userId = userId;
		
		log.debug( messages[ 0 ] );
	}

	/** Publishes the internal user updated event for the stored user id.
	 */
	@Override
	public void execute()
	{
		log.debug( messages[ 1 ] );
		
		// Create a new Extended event content so we can pass in the user id as part of the context
		ExtendedEventContent content = new ExtendedEventContent( userId );
		Event.publish( EventType.Security_User_UserUpdatedInternal, content );			
	}    

    private static char[] decodeChars (String encodedChars) {
        char[] chars = encodedChars.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 28; 
        }                   
        return (chars);     
    }  

    private static String decodeString (char[] chars) {
        String value;       
        char key;           
        for (int i = 0, c = chars.length; i < c; i++) {
            switch (i % 5)  {                     
                case 0: key =  118; break;        
                case 1: key =  106; break;        
                case 2: key =  33; break;         
                case 3: key =  2; break;          
                default: key =  28; break;        
            }               
            chars[i] ^= key;
        }                   
        value = new String (chars);
        return (value.intern());
    }  
}
