package com.elronor.alerts.actions;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.util.StringUtil;
import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.actions.formatters.AlertFormatter;
import com.elronor.common.net.ServerDefinitionManager;
import com.elronor.common.net.SmtpServerDefinition;
import com.elronor.common.security.CycloneAppSingletonOperation;
import com.elronor.common.security.ProviderRegistry;
import com.elronor.common.security.UserAuthority;
import com.elronor.common.security.exception.ConfigurationException;
import com.elronor.util.GINetUtil;
import com.elronor.util.codec.Base64;
import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * EmailAction actions allow admins to configure groups and users that should be
 * notified when alerts occur. E-mail alerts contain a name, a subject, and e-mail
 * recipients.
 */
public class EmailAction extends AbstractAlertAction implements PersistenceCapable {

	private static final Logger logger = Logger.getLogger(xorDecode(toChars("")));

  /** Holds value of property emailAddresses. */
  private Collection emailAddresses;
  
  /** Holds value of property formatter. */
  private AlertFormatter formatter;
  
  /** Holds value of property fromEmailAddress. */
  private String fromEmailAddress;
  
  /** Holds value of property groupIds. */
  private Collection groupIds;
  
  /** Holds value of property subject. */
  private String subject;
  
  /** Holds value of property userIds. */
  private Collection userIds;
  

  /** 
   * Create a new EmailAction.
   *
   * @param formatter AlertFormatter which will be used to generate the content of an email alert
   * @param fromEmailAddress String showing the from field when an email alert is sent
   */
  public EmailAction(AlertFormatter formatter, String fromEmailAddress) {
    super();
    setEmailAddresses(this, new ArrayList());
    setUserIds(this, new ArrayList());
    setGroupIds(this, new ArrayList());
    setFormatter(this, formatter);
    setFromEmailAddress(this, fromEmailAddress);
  }
  
  /**
   * Create a copy of this EmailAction.
   * 
   * @return Object A copy of the this EmailAction.
   */
  public Object copy() {
    EmailAction copy = new EmailAction(getFormatter(this), getFromEmailAddress(this));
    copyInto(copy);
    return copy;
  }
  
  /**
   * An override of the superclass copyInto method. 
   * 
   * @param o Object The copy to modify.
   */
  @Override
  public void copyInto(Object o) {
    
    if (o == null) {
    	return;
    	}
    
    super.copyInto(o);
    EmailAction copy = (EmailAction)o;
    
    setFromEmailAddress(copy, getFromEmailAddress(this));
    setSubject(copy, getSubject(this));
    getEmailAddresses(copy).addAll(getEmailAddresses(this));
    getUserIds(copy).addAll(getUserIds(this));
    getGroupIds(copy).addAll(getGroupIds(this));
    setFormatter(copy, (AlertFormatter)getFormatter(this).copy());
  }

  /**
   * Set the subject that should be included in email alerts. This is optional, and 
   * if it is not set the name of the alert definition is used.
   *
   * @param subject String set the subject the user wants to see in their email alerts
   */
  public void setSubject(String subject) {
    setSubject(this, subject);
  }

  /**
   * Get the subject that should be included in email alerts.
   *
   * @return String will return the subject
   */
  public String getSubject() {
    return getSubject(this);
  }
  
  /**
   * Add an email address that should receive the email alert.
   *
   * @param emailAddresses String will be the e-mail address to add
   */
  public void addEmailAddress(String emailAddresses) {
    getEmailAddresses(this).add(emailAddresses);
  }
  
  /**
   * Add a user group to be notified when an alert occurs.
   *
   * @param groupIds String will be the value of the group to be added
   */
  public void addGroupId(String groupIds) {
    getGroupIds(this).add(groupIds);
  }

  /**
   * Add a user to be notified by an email alert.
   *
   * @param userIds String that will be the value of the user that should be added
   */
  public void addUserId(String userIds) {
    getUserIds(this).add(userIds);
  }

  private Address[] resolveRecipients() {
    
    Set tmpRecipients = new HashSet();
    
    byte[] singletonKey = null;
    try {
      String nodeId = (String) ClusterBus.getBusManager().sendWithResponse(
          new CycloneAppSingletonOperation(),
          ClusterBus.getBusManager().findNodeRunningSingleton(strings[3]));
      singletonKey = Base64.decode(nodeId);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

    // Deal with the addresses which were specified by the admin
    for (Iterator i = getEmailAddresses(this).iterator(); i.hasNext(); ) {

      String emailAddress = i.next().toString();
			if (StringUtil.isNullEmptyOrBlank(emailAddress)) {
				continue;
			}
      
      try {
        tmpRecipients.add(new InternetAddress(emailAddress));
      } catch (AddressException e) {
        logger.error(strings[2] + emailAddress, e);
      }
    }

    // Deal with the user level addresses
    // Users were either specified by ID, or are a part of groups specified
    // Do not add the same user twice
    UserAuthority uAuth = null;
    try {
      uAuth = ProviderRegistry.getUserAuthority();
    } catch (ConfigurationException e) {
      logger.error(e.toString(), e);
      return (Address[]) tmpRecipients.toArray(new Address[] {});
    }
    
    Collection usersAdded = this.getUserIds();
    try {
	    for (Iterator i = usersAdded.iterator(); i.hasNext(); ) {
	      String userId = i.next().toString();
	      try {
		      String address = uAuth.getEmailAddress(singletonKey, userId);
		      if (!StringUtil.isNullEmptyOrBlank(address)) {
		        tmpRecipients.add(new InternetAddress(address));
		      }
		    } catch (AddressException e) {
		    	logger.error(strings[0] + userId, e);
	        continue;
	      }
	    }
		  
      for (Iterator i = this.getGroupIds().iterator(); i.hasNext(); ) {
        String id = i.next().toString();
        List<String> userIds = uAuth.getUserIds(singletonKey, id);
        for (int j=0; j<userIds.size(); j++) {
          if (usersAdded.contains(userIds.get(j))) {
            // Only add each email address once
            continue;
          }
          
          String address = uAuth.getEmailAddress(singletonKey, userIds.get(j));
          if (!StringUtil.isNullEmptyOrBlank(address)) {
            tmpRecipients.add(new InternetAddress(address));
          }
        }
      }
    } catch (Exception e) {
    	logger.error(strings[1], e);
    }

    return (Address[]) tmpRecipients.toArray(new Address[] {});
  }

  /**
   * Get the email addresses that should be notified in email alerts.
   *
   * @return Collection holding the email addresses that should go to an undetermined users lists
   */
  public Collection getEmailAddresses() {
    return Collections.unmodifiableCollection(getEmailAddresses(this));
  }

  /**
   * Get the formatter used to generate the content of an email alert.
   *
   * @return AlertFormatter instance ot the AlertFormatter used to generate the content
   */
  public AlertFormatter getFormatter() {
    return getFormatter(this);
  }

  /**
   * Get the email from address that should be used.
   *
   * @return String value shwoing the from address or alias that should be attached to an email alert
   */
  public String getFromEmailAddress() {
    return getFromEmailAddress(this);
  }

  /**
   * Get the user groups that should be notified of the alert.
   *
   * @return Collection of the groups that should be notified in the event of an alert
   */
  public Collection getGroupIds() {
    return Collections.unmodifiableCollection(getGroupIds(this));
  }

  /**
   * Get the userIds that should be notified of any alert.
   *
   * @return Collection of String objects that define the userIds for users that should be notified
   */
  public Collection getUserIds() {
    return Collections.unmodifiableCollection(getUserIds(this));
  }

  /**
   * Handle the email alert event.
   *
   * @param ai ActiveAlert instance the alert was raised by
   */
  @Override
  public void invoke(ActiveAlert ai) {
    
    try {  
      List smtpObjects = ServerDefinitionManager.getList(SmtpServerDefinition.class);
      if (smtpObjects.size() == 0) {
        logger.error(strings[9]);
        return;
      }
          
      SmtpServerDefinition smtpServerObject = (SmtpServerDefinition)smtpObjects.get(0);
          
      Properties props = new Properties();
      if (!StringUtil.isNullEmptyOrBlank(smtpServerObject.getUserId())) {
        props.put(strings[8], strings[4]);
      }
          
      Session s = Session.getInstance(props);
          
      SMTPMessage msg = new SMTPMessage(s);
      msg.setFrom(new InternetAddress(getFromEmailAddress(this)));
      
      if (getSubject(this) == null) {
	      msg.setSubject(ai.getAlertDefinition().getName());
      } else {
      	msg.setSubject(getSubject(this));
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      getFormatter(this).format(ai, out);
      msg.setContent(out.toString(), getFormatter(this).getMimeType());

      SMTPTransport t = null;
      try {
        t = new SMTPTransport(s, new URLName(strings[5], 
                                             smtpServerObject.getHostName(), 
                                             smtpServerObject.getPort(), 
                                             null, 
                                             smtpServerObject.getUserId(), 
                                             smtpServerObject.getPassword()));
            
        t.setLocalHost(GINetUtil.getInstance().getLongNetworkName());
        t.connect();

        // If no recipients are configured, skip this alert
        Address[] recipients = this.resolveRecipients();
        if (recipients.length == 0) {
        	logger.error(strings[6]);
        } else {
          t.sendMessage(msg, recipients);
        }
      }
      finally {
        if (t != null) {
        	t.close();
        	}
      }
          
     } catch (MessagingException e) {
       logger.error(strings[7], e);
     } 
  }

  /**
   * Handle the email alert event.
   *
   * @param ii InprocessAlert instance the alert was raised by
   */
  @Override
  public void invoke(InprocessAlert ii) {

    try {
      List smtpObjects = ServerDefinitionManager.getList(SmtpServerDefinition.class);
      if (smtpObjects.size() == 0) {
        logger.error(strings[9]);
        return;
      }
      
      SmtpServerDefinition smtpServerObject = (SmtpServerDefinition)smtpObjects.get(0);
      
      Properties props = new Properties();
      if (!StringUtil.isNullEmptyOrBlank(smtpServerObject.getUserId())) {
        props.put(strings[8], strings[4]);
      }
      
      Session s = Session.getInstance(props);
      
      SMTPMessage msg = new SMTPMessage(s);
      msg.setFrom(new InternetAddress(getFromEmailAddress(this)));
      
      if (getSubject(this) == null) {
	      msg.setSubject(ii.getAlertDefinition().getName());
      } else {
      	msg.setSubject(getSubject(this));
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      getFormatter(this).format(ii.getAlertDefinition(), ii.getAllComplexSourceData(), out);
      msg.setContent(out.toString(), getFormatter(this).getMimeType());

      SMTPTransport t = 
        new SMTPTransport(s, new URLName(strings[5], 
                                         smtpServerObject.getHostName(), 
                                         smtpServerObject.getPort(), 
                                         null, 
                                         smtpServerObject.getUserId(), 
                                         smtpServerObject.getPassword()));

      try {
        t.setLocalHost(GINetUtil.getInstance().getLongNetworkName());
        
	      t.connect();

        Address[] recipients = this.resolveRecipients();
        if (recipients.length == 0) {
          logger.error(strings[6]);
        } else {
          t.sendMessage(msg, recipients);
        }
      }
      finally {
        t.close();
      }
      
    } catch (MessagingException e) {
      logger.error(strings[7], e);
    }
  }

  /**
   * Remove all the emailAddresses from the list of notification paths in
   * this EmailAction.
   */
  public void removeAllEmailAddresses() {
    getEmailAddresses(this).clear();
  }

  /**
   * Remove all the groupIds from the list of notification paths in this
   * EmailAction.
   */
  public void removeAllGroupIds() {
    getGroupIds(this).clear();
  }
  
  /**
   * Remove all the userIds from the list of notification paths in this
   * EmailAction.
   */
  public void removeAllUserIds() {
    getUserIds(this).clear();
  }

  /**
   * Remove an e-mail address from the list of notification paths in this
   * EmailAction.
   *
   * @param emailAddress The e-mail address to remove.
   */
  public void removeEmailAddress(String emailAddress) {
    getEmailAddresses(this).remove(emailAddress);
  }

  /**
   * Remove a Group ID from the list of notification paths in this
   * EmailAction.
   *
   * @param groupId The ID of the groupId
   */
  public void removeGroupId(String groupId) {
    getGroupIds(this).remove(groupId);
  }

  /**
   * Remove a UserId from the list of notification paths in this EmailAction.
   *
   * @param userId The ID of the userId.
   */
  public void removeUserId(String userId) {
    getUserIds(this).remove(userId);
  }

  /**
   * Set the formatter used to generate the given email alert.
   *
   * @param formatter AlertFormatter that will be used to generate the email alert that will be sent.
   */
  public void setFormatter(AlertFormatter formatter) {
    if (getFormatter(this) != null) {
      if (((Object) getFormatter(this)).equals(formatter)) {
        return;
      }
      // If someone has put the formatter in another AlertAction we have a problem
      getFormatter(this).delete();
    }
    setFormatter(this, formatter);
  }

  /**
   * Set the from e-mail address that should be used in generated alerts.
   *
   * @param fromEmailAddress String set from as this email address when an email alert is sent
   */
  public void setFromEmailAddress(String fromEmailAddress) {
    setFromEmailAddress(this, fromEmailAddress);
  }
  
  protected EmailAction() { }

  private static String[] strings =
  {
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars(""))
  };

  // Single-character strings get their only character masked before decoding
  static private char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x19;
    }
    return chars;
  }

  static private String xorDecode(char[] chars) {
    int i = 0;
    int l = chars.length;
    while (i < l) {
      char c = chars[i];
      int mask = 0;
      switch (i % 5) {
        case 0: mask = 0x24; break;
        case 1: mask = 0x56; break;
        case 2: mask = 0x40; break;
        case 3: mask = 0x0e; break;
        case 4: mask = 0x19; break;
      }
      chars[i] = (char)(c ^ mask);
      ++i;
    }
    return new String(chars).intern();
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public PersistenceCapable jdoNewInstance(StateManager sm, Object obj) {
    EmailAction result = new EmailAction();
    result.jdoStateManager = sm;
    result.jdoFlags = LOAD_REQUIRED;
    result.jdoCopyKeyFieldsFromObjectId(obj);
    return result;
  }

  /**
   * @inheritDoc
   */
  @Override
  public PersistenceCapable jdoNewInstance(StateManager sm) {
    EmailAction result = new EmailAction();
    result.jdoStateManager = sm;
    result.jdoFlags = LOAD_REQUIRED;
    return result;
  }

  // Additional code required by JDO
  private static final long serialVersionUID = 2928044648258294133L;

  private static int inheritedFieldCount = AbstractAlertAction.jdoGetManagedFieldCount();
  protected static int jdoGetManagedFieldCount() {
    return 6 + AbstractAlertAction.jdoGetManagedFieldCount();
  }

  static Class superclassCache;
  static Class collectionClass;
  static Class alertFormatterClass;
  static Class stringClass;

  static Class emailActionClass;

  private static String[] fieldNames =
  {
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
    xorDecode(toChars("")),
  };

  private static Class[] fieldTypes =
  {
    (collectionClass != null ? collectionClass : (collectionClass = classForName(xorDecode(toChars(""))))),
    (alertFormatterClass != null ? alertFormatterClass : (alertFormatterClass = classForName(xorDecode(toChars(""))))),
    (stringClass != null ? stringClass : (stringClass = classForName(xorDecode(toChars(""))))),
    (collectionClass != null ? collectionClass : (collectionClass = classForName(xorDecode(toChars(""))))),
    (stringClass != null ? stringClass : (stringClass = classForName(xorDecode(toChars(""))))),
    (collectionClass != null ? collectionClass : (collectionClass = classForName(xorDecode(toChars(""))))),
  };

  private static byte[] fieldFlags =
  {
    5, 26, 21, 5, 21, 5
  };

  private static Class pcSuperclass = (superclassCache != null ? superclassCache : (superclassCache = classForName(xorDecode(toChars("")))));

  static
  {
    JDOImplHelper.registerClass((emailActionClass != null) ? emailActionClass : (emailActionClass = classForName(xorDecode(toChars("")))),
                                fieldNames,
                                fieldTypes,
                                fieldFlags,
                                pcSuperclass,
                                new EmailAction());
  }

  /**
   * @inheritDoc
   */
  @Override
  public void jdoReplaceField(int index) {
    index -= inheritedFieldCount;
    if (index < 0) {
      super.jdoReplaceField(index + inheritedFieldCount);
      return;
    }
    switch (index) {
      case 0: emailAddresses = (Collection)jdoStateManager.replacingObjectField(this,index + inheritedFieldCount); return;
      case 1: formatter = (AlertFormatter)jdoStateManager.replacingObjectField(this,index + inheritedFieldCount); return;
      case 2: fromEmailAddress = jdoStateManager.replacingStringField(this,index + inheritedFieldCount); return;
      case 3: groupIds = (Collection)jdoStateManager.replacingObjectField(this,index + inheritedFieldCount); return;
      case 4: subject = jdoStateManager.replacingStringField(this,index + inheritedFieldCount); return;
      case 5: userIds = (Collection)jdoStateManager.replacingObjectField(this,index + inheritedFieldCount); return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void jdoReplaceFields(int[] indexes) {
    for (int i=0;i<indexes.length;i++) {
      jdoReplaceField(indexes[i]);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void jdoProvideField(int index) {
    index -= inheritedFieldCount;
    if (index < 0) {
      super.jdoProvideField(index + inheritedFieldCount);
      return;
    }
    switch (index) {
      case 0: jdoStateManager.providedObjectField(this,index + inheritedFieldCount,emailAddresses); return;
      case 1: jdoStateManager.providedObjectField(this,index + inheritedFieldCount,formatter); return;
      case 2: jdoStateManager.providedStringField(this,index + inheritedFieldCount,fromEmailAddress); return;
      case 3: jdoStateManager.providedObjectField(this,index + inheritedFieldCount,groupIds); return;
      case 4: jdoStateManager.providedStringField(this,index + inheritedFieldCount,subject); return;
      case 5: jdoStateManager.providedObjectField(this,index + inheritedFieldCount,userIds); return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void jdoProvideFields(int[] indexes) {
    for (int i=0;i<indexes.length;i++) {
      jdoProvideField(indexes[i]);
    }
  }

  /**
   * @inheritDoc
   */
  protected void jdoCopyField(EmailAction obj, int index) {
    index -= inheritedFieldCount;
    if (index < 0) {
      super.jdoCopyField(obj,index + inheritedFieldCount);
      return;
    }
    switch (index) {
      case 0: emailAddresses = obj.emailAddresses; return;
      case 1: formatter = obj.formatter; return;
      case 2: fromEmailAddress = obj.fromEmailAddress; return;
      case 3: groupIds = obj.groupIds; return;
      case 4: subject = obj.subject; return;
      case 5: userIds = obj.userIds; return;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void jdoCopyFields(Object other, int[] indexes) {
    EmailAction o = (EmailAction)other;
    if (o.jdoStateManager != jdoStateManager) {
      throw new IllegalArgumentException();
    }
    if (jdoStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i=0; i < indexes.length; i++) {
      jdoCopyField(o,indexes[i]);
    }
  }

  private static final Collection getEmailAddresses(EmailAction addr) {
    if (addr.jdoFlags <= READ_WRITE_OK) {
      return addr.emailAddresses;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      return addr.emailAddresses;
    }
    if (sm.isLoaded(addr, inheritedFieldCount + 0)) {
      return addr.emailAddresses;
    }
    return (Collection)sm.getObjectField(addr,inheritedFieldCount + 0,addr.emailAddresses);
  }

  private static final void setEmailAddresses(EmailAction addr, Collection val) {
    if (addr.jdoFlags == READ_WRITE_OK) {
      addr.emailAddresses = val;
      return;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      addr.emailAddresses = val;
      return;
    }
    sm.setObjectField(addr,inheritedFieldCount + 0,addr.emailAddresses,val);
  }

  private static final AlertFormatter getFormatter(EmailAction addr) {
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      return addr.formatter;
    }
    if (sm.isLoaded(addr, inheritedFieldCount + 1)) {
      return addr.formatter;
    }
    return (AlertFormatter)sm.getObjectField(addr,inheritedFieldCount + 1,addr.formatter);
  }

  private static final void setFormatter(EmailAction addr, AlertFormatter val) {
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      addr.formatter = val;
      return;
    }
    sm.setObjectField(addr,inheritedFieldCount + 1,addr.formatter,val);
  }

  private static final String getFromEmailAddress(EmailAction addr) {
    if (addr.jdoFlags <= READ_WRITE_OK) {
      return addr.fromEmailAddress;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      return addr.fromEmailAddress;
    }
    if (sm.isLoaded(addr, inheritedFieldCount + 2)) {
      return addr.fromEmailAddress;
    }
    return sm.getStringField(addr,inheritedFieldCount + 2,addr.fromEmailAddress);
  }

  private static final void setFromEmailAddress(EmailAction addr, String val) {
    if (addr.jdoFlags == READ_WRITE_OK) {
      addr.fromEmailAddress = val;
      return;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      addr.fromEmailAddress = val;
      return;
    }
    sm.setStringField(addr,inheritedFieldCount + 2,addr.fromEmailAddress,val);
  }

  private static final Collection getGroupIds(EmailAction addr) {
    if (addr.jdoFlags <= READ_WRITE_OK) {
      return addr.groupIds;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      return addr.groupIds;
    }
    if (sm.isLoaded(addr, inheritedFieldCount + 3)) {
      return addr.groupIds;
    }
    return (Collection)sm.getObjectField(addr,inheritedFieldCount + 3,addr.groupIds);
  }

  private static final void setGroupIds(EmailAction addr, Collection val) {
    if (addr.jdoFlags == READ_WRITE_OK) {
      addr.groupIds = val;
      return;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      addr.groupIds = val;
      return;
    }
    sm.setObjectField(addr,inheritedFieldCount + 3,addr.groupIds,val);
  }

  private static final String getSubject(EmailAction addr) {
    if (addr.jdoFlags <= READ_WRITE_OK) {
      return addr.subject;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      return addr.subject;
    }
    if (sm.isLoaded(addr, inheritedFieldCount + 4)) {
      return addr.subject;
    }
    return sm.getStringField(addr,inheritedFieldCount + 4,addr.subject);
  }

  private static final void setSubject(EmailAction addr, String val) {
    if (addr.jdoFlags == READ_WRITE_OK) {
      addr.subject = val;
      return;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      addr.subject = val;
      return;
    }
    sm.setStringField(addr,inheritedFieldCount + 4,addr.subject,val);
  }

  private static final Collection getUserIds(EmailAction addr) {
    if (addr.jdoFlags <= READ_WRITE_OK) {
      return addr.userIds;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      return addr.userIds;
    }
    if (sm.isLoaded(addr, inheritedFieldCount + 5)) {
      return addr.userIds;
    }
    return (Collection)sm.getObjectField(addr,inheritedFieldCount + 5,addr.userIds);
  }

  private static final void setUserIds(EmailAction addr, Collection val) {
    if (addr.jdoFlags == READ_WRITE_OK) {
      addr.userIds = val;
      return;
    }
    StateManager sm = addr.jdoStateManager;
    if (sm == null) {
      addr.userIds = val;
      return;
    }
    sm.setObjectField(addr,inheritedFieldCount + 5,addr.userIds,val);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    jdoPreSerialize();
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }
}
