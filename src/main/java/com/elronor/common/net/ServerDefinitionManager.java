package com.elronor.common.net;

import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.util.Iterator;
import java.util.List;

/**
 * This class is used to maintain a list of ServerDefinition subclass
 * objects in the current data store.
 * 
 */
 
public class ServerDefinitionManager
{
  private static String orderField = unscramble( toScrambledChars( "" ) );


  /**
   * <p>
   * Returns a List of ServerDefinition class objects from the manager.  An
   * object type is passed in to select the stored objects of that class.
   * </p>
   * 
   * @param classType a class that extends ServerDefinition, such as SmtpServerDefinition
   * @return a List of objects from the data store of the specified class type
   */
  public static List getList( Class classType )
  {
    Query query = DataStoreManagerManager.getInstance()
       .currentDataStoreManager().createQuery( classType );
    query.appendAscendingOrder( orderField );
    return query.execute();
  }


  /**
   * <p>
   * Sets the List contents in the manager.  There is no addList method, so we
   * simply replace all ServerDefinition objects of the given class with the
   * List passed in as the first parameter.
   * </p>
   * 
   * @param list a list of ServerDefinition objects
   * @param classType to agree with the list objects classes
   */ 
  public static void setList( List list, Class classType )
  {
    DataStoreManager manager =
      DataStoreManagerManager.getInstance().currentDataStoreManager();
    manager.beginTransaction();

    // Delete stored servers that are not in the new list
    List existingList = getList( classType );
    Iterator it = existingList.iterator();

    while ( it.hasNext() )
    {
      ServerDefinition sd = (ServerDefinition)it.next();

      if ( ! hasMatchingIdentity( sd, list ) )
        sd.delete();
    }

    // Store the new list in its order
    int idx = 1;

    it = list.iterator();

    while ( it.hasNext() )
    {
      ServerDefinition sd = (ServerDefinition)it.next();
      sd.setSequence( idx++ );
      sd.store();
    }
    
    manager.commit();
  }


  /**
   * Determines whether the matching server identity exists in the list.
   * 
   * @param sd the ServerDefinition object for which to find a match.
   * @param list the list of servers.
   * @return true if a server definition with the matching database
	 * identity is in the list.
   */
  private static boolean hasMatchingIdentity( ServerDefinition sd, List list ) {
    DataStoreIdentity id = sd.getIdentity();
    for ( Iterator li = list.iterator(); li.hasNext(); ) {
      ServerDefinition li_sd = (ServerDefinition)li.next();
      DataStoreIdentity li_id = li_sd.getIdentity();
      if ( li_id != null && li_id.equals( id ) )
          return true;
    }
    return false;
  }


  private static String unscramble( char[] c )
  {
    byte[] keys = new byte[] { 113, 9, 56, 104, 109 };
    for ( int i = 0; i < c .length;   i++)
    {
      c [i] = (char)( c [i] ^ keys[ i % keys.length ]);
    }
    return new String( c ).intern();
  }


  private static char[] toScrambledChars( String text )
  {
    char[] c = text.toCharArray();
    if ( c .length == 1 )
    {
      c [0] = (char)( 109 ^ c [0] );
    }
    return c ;
  }
}
