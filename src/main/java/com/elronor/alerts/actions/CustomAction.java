package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.actions.api.CustomAlertAction;

import java.io.IOException;

import javax.jdo.spi.JDOImplHelper;

import org.apache.log4j.Logger;

/**
 * Provides access to custom user implemented actions.
 * <P>
 * When the alert goes active, the
 * {@link com.elronor.alerts.actions.api.CustomAlertAction#invoke(AlertActionMetadata)}
 * implementation will receive an {@link AlertActionMetadataImpl} object rather than an
 * {@link com.elronor.alerts.ActiveAlert} object as is done with the
 * {@link com.elronor.alerts.actions.api.AlertAction} interface.
 * See the {@link com.elronor.alerts.actions.api.AlertActionMetadata} interface for details about
 * {@link AlertActionMetadataImpl}.
 * @see AlertActionMetadataImpl
 * @see com.elronor.alerts.actions.api.CustomAlertAction
 */
public class CustomAction extends AbstractAlertAction implements javax.jdo.spi.PersistenceCapable {
    private static final Logger logger = Logger.getLogger(CustomAction.class);

    /**
     * Complete package and class name of the implementation class
     * of the custom alert action.
     */
    private String className;


    /**
     * Set the implementation class name.
     *
     * @param className implementation class name
     */
    public void setClassName(String className) {
      setClassName(this, className);
    }

    /**
     * @return Returns complete implementating class name
     *
     */
    public String getClassName() {
        return getClassName(this);
    }


    /**
     * @return Returns the description, derived from the class name;
     * the class name itself if that fails.
     */
    public String getDescription() {
        try {
            return getClassName(this).substring(getClassName(this).lastIndexOf("")+1);
        } catch (Exception e) {
        }
        return getClassName(this);
    }

    /**
     * Implementation of alert action interface.  Instantiates
     * an instance of class using given class name and invokes
     * {@link com.elronor.alerts.actions.api.CustomAlertAction#invoke(AlertActionMetadata)}.
     */
    public void invoke(ActiveAlert alert) {

       if (alert == null)
          return;

       if (getClassName(this) == null)
          return;

       try {

          // instantiate the action class and cast it to the CustomAlertAction interface
          CustomAlertAction customAction = (CustomAlertAction) Class.forName(getClassName(this)).newInstance();

          // wrap alert metadata in a more generic form
          AlertActionMetadataImpl metadata = new AlertActionMetadataImpl(alert);

          // invoke the API
          customAction.invoke(metadata);

       }
       catch (Exception e) {
          logger.error(e.toString(), e);
       }
    }

    public void invoke(InprocessAlert alert){

       if (alert == null)
          return;

       if (getClassName(this) == null)
          return;

       try {
          // instantiate the action class and cast it to the CustomAlertAction interface
          CustomAlertAction customAction = (CustomAlertAction) Class.forName(getClassName(this)).newInstance();
          
          // wrap alert metadata in a more generic form
          AlertActionMetadataImpl metadata = new AlertActionMetadataImpl(alert);

          // invoke the API
          customAction.invoke(metadata);

       } catch (Exception e) {
          logger.error(e.toString(), e);
       }
    }

	/**
	 * Copies an AlertAction object.
	 * 
	 * @return a copy of the AlertAction object
	 */
	public Object copy() {
	    CustomAction copy = new CustomAction();
        copyInto(copy);
        return copy;
	}

    /**
     * Copies an AlertAction object into the copy action
     * 
     * @param copy reference to copy of CustomAction object
     */
    public void copyInto(CustomAction copy) {

        if (copy == null)
            return;

        super.copyInto(copy);
        copy.setClassName(getClassName());
    }




   protected CustomAction() {
      super();
   }
   static Class loadClass (String pClsName) {
      try {
         return Class.forName( pClsName );
      } catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid) {
      CustomAction result = new CustomAction();
      result.jdoStateManager = sm;
      result.jdoFlags = LOAD_REQUIRED;
      result.jdoCopyKeyFieldsFromObjectId(oid);
      return result;
   }

   public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm) {
      CustomAction result = new CustomAction();
      result.jdoStateManager = sm;
      result.jdoFlags = LOAD_REQUIRED;
      return result;
   }
   protected static int jdoGetManagedFieldCount() {
      return AbstractAlertAction.jdoGetManagedFieldCount() + 1;
   }

   public void jdoReplaceField(int index) {
      int relativeIndex = index - jdoInheritedFieldCount;
      if (relativeIndex < 0) {
         super.jdoReplaceField(index);
         return;
      }
   switch (relativeIndex) {
      case 0: this.className = jdoStateManager.replacingStringField(this,index);
         return;
   }
   throw new IllegalArgumentException();
   }

   public void jdoReplaceFields(final int[] indices) {
      for (int i = 0; i < indices.length; i++) {
         jdoReplaceField(indices[i]);
      }
   }

   public void jdoProvideField(int index) {
      int relativeIndex = index - jdoInheritedFieldCount;
      if (relativeIndex < 0) {
         super.jdoProvideField(index);
         return;
      }
   switch (relativeIndex) {
      case 0: jdoStateManager.providedStringField(this,index, this.className);
         return;
   }
   throw new IllegalArgumentException();
   }

   public void jdoProvideFields(final int[] indices) {
      for (int i = 0; i < indices.length; i++) {
         jdoProvideField(indices[i]);
      }
   }

   protected void jdoCopyField(CustomAction obj, int index) {
      int relativeIndex = index - jdoInheritedFieldCount;
      if (relativeIndex < 0) {
         super.jdoCopyField(obj, index);
         return;
      }
   switch (relativeIndex) {
      case 0: this.className = obj.className;
         return;
   }
   throw new IllegalArgumentException();
   }

   public void jdoCopyFields(Object obj, int[] indices) {
      CustomAction other = (CustomAction) obj;
      if (other.jdoStateManager != this.jdoStateManager) throw new IllegalArgumentException();
      if (this.jdoStateManager == null) throw new IllegalStateException();
      for (int i = 0; i < indices.length; i++) {
         jdoCopyField(other, indices[i]);
      }
   }
   private final static String getClassName(CustomAction x) {
      if(x.jdoFlags <= READ_WRITE_OK) return x.className;
      if(x.jdoStateManager == null) return x.className;
      int index = jdoInheritedFieldCount + 0;
      if (x.jdoStateManager.isLoaded(x, index)) return x.className;
      return x.jdoStateManager.getStringField(x, index, x.className);
   }
   private final static void setClassName(CustomAction x, String y) {
      if(x.jdoFlags == READ_WRITE_OK) {
         x.className = y;
         return;
      }
      if(x.jdoStateManager == null) {
         x.className = y;
         return;
      }
      x.jdoStateManager.setStringField(x, jdoInheritedFieldCount + 0, x.className, y);
   }
   static   Class ownClassCache;
   static   Class stringClassCache;
   static   Class registrationClassCache;
   private static final long serialVersionUID = 8588867354205024358L;
   private static   int          jdoInheritedFieldCount;
   private static   String []    jdoFieldNames3;
   private static   Class  []    jdoFieldTypes3;
   private static   byte   []    jdoFieldFlags3;
   private static   Class        jdoPersistentClass;
   static {
      jdoInheritedFieldCount = AbstractAlertAction.jdoGetManagedFieldCount();
      jdoPersistentClass = ownClassCache != null ? ownClassCache : (ownClassCache = loadClass( fromXorChars( toXorChars( "" ) ) ));






      jdoFieldNames3 = new String []{fromXorChars( toXorChars( "" ) )};
      jdoFieldTypes3 = new Class []{
stringClassCache != null ? stringClassCache : (stringClassCache = loadClass( fromXorChars( toXorChars( "" ) ) ))
      };
      jdoFieldFlags3 = new byte []{21};
      JDOImplHelper.registerClass(registrationClassCache != null ? registrationClassCache : (registrationClassCache = loadClass( fromXorChars( toXorChars( "" ) ) )),
      jdoFieldNames3, jdoFieldTypes3, jdoFieldFlags3,
      jdoPersistentClass, new CustomAction());
   }
   private void writeObject(java.io.ObjectOutputStream out) throws IOException {
      jdoPreSerialize();
      out.defaultWriteObject();
   }
   private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
   }
   private static char[] toXorChars( final java.lang.String str ) {

		char result[] = str.toCharArray();

		if( result.length == 1 ) {
			result[0] = (char) (result[0] ^ (char)113);
		}
		return result;
   }
   private static java.lang.String fromXorChars( final char chars[] ) {

		for( int i = 0, len = chars.length ; i < len; ++i ) {
			final int pattern = i % 5;
			final char mask[] = new char[]{22,54,79,13,113};
			chars[i] ^= mask[pattern];
		}
		return new java.lang.String(chars).intern();
   }






}
