package com.elronor.cachet.administration;

/**
 * A named configuration value that is persisted through JDO.
 */
public class ConfigItem implements java.io.Serializable, javax.jdo.spi.PersistenceCapable
{
    private String itemName;
    private String itemValue;

    public static final java.lang.String NAME = unscramble(toScrambledChars(""));  //$NON-NLS-1$

    /**
     * Constructs a new instance of <code>ConfigItem</code> with the given
     * name and value.
     *
     * @param name  attribute name
     * @param value attribute value
     */
    public ConfigItem( final String name, final String value )
    {
        writeItemName(this, name);
        writeItemValue(this, value);
    }

    /**
     * Returns the attribute name.
     *
     * @return  attribute name
     */
    public String getItemName()
    {
        return readItemName(this);
    }

    /**
     * Returns the attribute value.
     *
     * @return  attribute value
     */
    public String getItemValue()
    {
        return readItemValue(this);
    }

    /**
     * Sets the attribute value.
     *
     * @param value attribute value
     */
    public void setItemValue( final String value )
    {
        writeItemValue(this, value);
    }

    /**
     * Create an instance of ConfigItem.
     * No-argument constructor required by JDO spec.
     */
    protected ConfigItem ()
    {
    }

    //Static fields required by JDO spec
    private static int managedFieldBase;
    private static java.lang.String[] fieldNames;
    private static java.lang.Class[] fieldTypes;
    private static byte[] fieldFlags;
    private static java.lang.Class superclass;

    static java.lang.Class stringClass;//for field StateManager methods.

    static java.lang.Class configClass;//for identifying the managed class.


    static
    {
        fieldNames = new java.lang.String[] { NAME, unscramble(toScrambledChars("")) };  //$NON-NLS-1$

        fieldTypes = new java.lang.Class[] { stringClass != null ? stringClass :
            (stringClass = classForName( unscramble(toScrambledChars("")))),  //$NON-NLS-1$
            stringClass != null ? stringClass :
            (stringClass = classForName( unscramble(toScrambledChars("")))) };  //$NON-NLS-1$

        fieldFlags = new byte[] { 21, 21 };

        javax.jdo.spi.JDOImplHelper.registerClass((configClass != null ? configClass :
            (configClass = classForName( unscramble(toScrambledChars("")))) ),  //$NON-NLS-1$
            fieldNames, fieldTypes, fieldFlags, superclass, new ConfigItem () );
    }

    /**
     * For internal use only.
     */
    static java.lang.Class classForName(java.lang.String name)
    {
        try{
            return java.lang.Class.forName(name);
        }
        catch(java.lang.ClassNotFoundException e){
            throw new java.lang.NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * For internal use only.
     */
    protected transient javax.jdo.spi.StateManager jdoStateManager;

    /**
     * For internal use only.
     */
    protected transient byte jdoFlags;


    /**
     * For internal use only.
     */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, java.lang.Object oid){
        ConfigItem result = new ConfigItem ();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * For internal use only.
     */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm){
        ConfigItem result = new ConfigItem ();
        result.jdoStateManager = sm;
        result.jdoFlags = 1;
        return result;
    }

    /**
     * For internal use only.
     */
    protected static int jdoGetManagedFieldCount()
    {
        return 2;
    }

    /**
     * For internal use only.
     */
    public void jdoReplaceField(int fieldNumber){
        switch(fieldNumber - managedFieldBase)
        {
            case 0:
                this.itemName = jdoStateManager.replacingStringField(this, fieldNumber);
                break;
            case 1:
                this.itemValue = jdoStateManager.replacingStringField(this, fieldNumber);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * For internal use only.
     */
    public void jdoReplaceFields(int[] fieldNumbers){
        for(int i=0; i < fieldNumbers.length; ++i){
            jdoReplaceField(fieldNumbers[i]);
        }
    }

    /**
     * For internal use only.
     */
    public void jdoProvideField(int fieldNumber){
        switch(fieldNumber - managedFieldBase){
            case 0:
                jdoStateManager.providedStringField(this, fieldNumber, this.itemName);
                break;
            case 1:
                jdoStateManager.providedStringField(this, fieldNumber, this.itemValue);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * For internal use only.
     */
    public void jdoProvideFields(int[] fieldNumbers){
        for(int i=0; i < fieldNumbers.length; ++i){
            jdoProvideField(fieldNumbers[i]);
        }
    }

    /**
     * For internal use only.
     */
    protected void jdoCopyField(ConfigItem obj, int fieldNumber){
        switch(fieldNumber - managedFieldBase)
        {
            case 0:
                this.itemName = obj.itemName;
                break;
            case 1:
                this.itemValue = obj.itemValue;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * For internal use only.
     */
    public void jdoCopyFields(java.lang.Object obj, int[] fieldNumbers){
        javax.jdo.spi.StateManager sm = ((ConfigItem)obj).jdoStateManager;
        if(sm != this.jdoStateManager){
            throw new IllegalArgumentException();
        }
        if(this.jdoStateManager == null){
            throw new IllegalStateException();
        }
        for(int i=0; i < fieldNumbers.length; ++i){
            jdoCopyField((ConfigItem) obj, fieldNumbers[i]);
        }
    }

    /**
     * For internal use only.
     */
    public javax.jdo.PersistenceManager jdoGetPersistenceManager(){
        javax.jdo.PersistenceManager result = null;
        if(jdoStateManager == null)
        {
            result = null;
        }
        else
        {
            result = jdoStateManager.getPersistenceManager(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public java.lang.Object jdoGetObjectId(){
        java.lang.Object result = null;
        if(jdoStateManager == null)
        {
            result = null;
        }
        else
        {
            result = jdoStateManager.getObjectId(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public java.lang.Object jdoGetTransactionalObjectId(){
        java.lang.Object result = null;
        if(jdoStateManager == null)
        {
            result = null;
        }
        else
        {
            result = jdoStateManager.getTransactionalObjectId(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public boolean jdoIsDeleted(){
        boolean result;
        if(jdoStateManager == null)
        {
            result = false;
        }
        else
        {
            result = jdoStateManager.isDeleted(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public boolean jdoIsDirty(){
        boolean result;
        if(jdoStateManager == null)
        {
            result = false;
        }
        else
        {
            result = jdoStateManager.isDirty(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public boolean jdoIsNew(){
        boolean result;
        if(jdoStateManager == null)
        {
            result = false;
        }
        else
        {
            result = jdoStateManager.isNew(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public boolean jdoIsPersistent(){
        boolean result;
        if(jdoStateManager == null)
        {
            result = false;
        }
        else
        {
            result = jdoStateManager.isPersistent(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public boolean jdoIsTransactional(){
        boolean result;
        if(jdoStateManager == null)
        {
            result = false;
        }
        else
        {
            result = jdoStateManager.isTransactional(this);
        }
        return result;
    }

    /**
     * For internal use only.
     */
    public void jdoPreSerialize(){
        if(jdoStateManager == null){
            //this has not yet been managed
            return;
        }
        jdoStateManager.preSerialize(this);
    }

    /**
     * For internal use only.
     */
    public void jdoMakeDirty(java.lang.String fieldName){
        if(jdoStateManager == null){
            //this has not yet been managed
            return;
        }
        jdoStateManager.makeDirty(this, fieldName);
    }

    /**
     * For internal use only.
     */
    public void jdoReplaceFlags(){
        if(jdoStateManager == null){
            //this has not yet been managed
            return;
        }
        this.jdoFlags = jdoStateManager.replacingFlags(this);
    }


    /**
     * For internal use only.
     */
    public synchronized void jdoReplaceStateManager(javax.jdo.spi.StateManager sm) throws java.lang.SecurityException {
        if(this.jdoStateManager != null){
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
            return;
        }
        java.lang.SecurityManager security = java.lang.System.getSecurityManager();
        if(security != null){
            security.checkPermission(javax.jdo.spi.JDOPermission.SET_STATE_MANAGER);
        }
        this.jdoStateManager = sm;
    }

    /**
     * For internal use only.
     */
    public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier fs, java.lang.Object oid){
    }

    /**
     * For internal use only.
     */
    public void jdoCopyKeyFieldsToObjectId(java.lang.Object oid){
    }

    /**
     * For internal use only.
     */
    public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer fc, java.lang.Object oid){
    }

    /**
     * For internal use only.
     */
    public void jdoCopyKeyFieldsFromObjectId(java.lang.Object oid){
    }

    /**
     * For internal use only.
     */
    public java.lang.Object jdoNewObjectIdInstance(){
        return null;
    }

    /**
     * For internal use only.
     */
    public java.lang.Object jdoNewObjectIdInstance(java.lang.String key){
        return null;
    }


    /**
     * For internal use only.
     * Reads the item name, asking the state manager when the field is not loaded.
     */
    private static final java.lang.String readItemName(ConfigItem instance)
    {
        if(instance.jdoFlags <= 0){
            return instance.itemName;
        }
        if(instance.jdoStateManager == null){
            return instance.itemName;
        }
        int fieldNumber = 0 + managedFieldBase;
        if(instance.jdoStateManager.isLoaded(instance, fieldNumber))
        {
            return instance.itemName;
        }
        return instance.jdoStateManager.getStringField(instance, fieldNumber, instance.itemName);
    }

    /**
     * For internal use only.
     * Writes the item name, through the state manager when the instance is managed.
     */
    private static final void writeItemName(ConfigItem instance, java.lang.String value)
    {
        if(instance.jdoFlags == 0){
            instance.itemName = value;
            return;
        }
        if(instance.jdoStateManager == null){
            instance.itemName = value;
            return;
        }
        instance.jdoStateManager.setStringField(instance, 0 + managedFieldBase, instance.itemName, value);
    }

    /**
     * For internal use only.
     * Reads the item value, asking the state manager when the field is not loaded.
     */
    private static final java.lang.String readItemValue(ConfigItem instance)
    {
        if(instance.jdoFlags <= 0){
            return instance.itemValue;
        }
        if(instance.jdoStateManager == null){
            return instance.itemValue;
        }
        int fieldNumber = 1 + managedFieldBase;
        if(instance.jdoStateManager.isLoaded(instance, fieldNumber))
        {
            return instance.itemValue;
        }
        return instance.jdoStateManager.getStringField(instance, fieldNumber, instance.itemValue);
    }

    /**
     * For internal use only.
     * Writes the item value, through the state manager when the instance is managed.
     */
    private static final void writeItemValue(ConfigItem instance, java.lang.String value)
    {
        if(instance.jdoFlags == 0){
            instance.itemValue = value;
            return;
        }
        if(instance.jdoStateManager == null){
            instance.itemValue = value;
            return;
        }
        instance.jdoStateManager.setStringField(instance, 1 + managedFieldBase, instance.itemValue, value);
    }


    private static final long serialVersionUID = 2510014791394681740L;


    /**
     * Lets the state manager prepare this instance, then writes the default
     * serialized form.
     */
    private void writeObject(java.io.ObjectOutputStream s)
        throws java.io.IOException
    {
        jdoPreSerialize();

        s.defaultWriteObject();
    }

    /**
     * Reads the default serialized form.
     *
     * @see  java.io.Serializable
     */
    private void readObject(java.io.ObjectInputStream stream)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        stream.defaultReadObject();
    }

    private static char[] toScrambledChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            char c = chars[0];
            c = (char) (c ^ 0x5C);
            chars[0] = c;
        }
        return chars;
    }

    private static String unscramble(char[] chars)
    {
        char[] cbuf = chars;
        int max = chars.length;
        for (int i = 0; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 92;
                    break;
            }
            cbuf[i] = (char) (cbuf[i] ^ key);
        }
        return new String(cbuf).intern();
    }
}
