package com.elronor.monitoring.mbean;

import com.elronor.monitoring.JmxAgentManager;
import com.elronor.monitoring.config.JmxConfiguration;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;

/**
 * 
 * Convenience class that can be extended by any MBean implementation.
 *
 */
public abstract class AbstractCycloneMBean extends DynamicMBeanBuilder {

	private static char[] toXorChars(String str) {
		char[] strBytes = str.toCharArray();
		if (strBytes.length == 1) strBytes[0] = (char)(((int) strBytes[0]) ^ 0x5e);
		return strBytes;
	}

	private static String xorDecode(char[] ca) {
		for (int i = 0, e = ca.length; i < e; i++) {

			char c = ca[i];
			char k;
			switch (i % 5) {
			case 0: k = 0x1d; break;
			case 1: k = 0x3b; break;
			case 2: k = 0x77; break;
			case 3: k = 0x3b; break;
			default: k = 0x5e;
			}
			ca[i] = (char) (c ^ k);
		}
		return new String(ca).intern();
	}

	   private static String[] decodedStrings = {xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))};
	
	/**
	 * Registers this MBean through the JmxAgentManager
	 */
	public void register() {
		JmxAgentManager.registerMBean(this, decodedStrings[2] + this.getComponentName());
	}
	
	/**
	 * Unregisters this MBean through the JmxAgentManager
	 */
	public void unregister() {
		JmxAgentManager.unRegisterMBean(decodedStrings[2] + this.getComponentName());
	}
	
	
	/**
	 * Derives the actual name of the component represented by this MBean.  Used to locate the attribute names and 
	 * descriptions via the JmxConfiguration class.
	 */
	protected String getComponentName() {
		String componentName;
		componentName = this.getClass().getName();
		componentName = componentName.substring(componentName.lastIndexOf("")+1, componentName.lastIndexOf(decodedStrings[1]));
		return componentName;
	}
	
	/**
	 * Returns the attribute names and associated types that will be exposed by this object.  This default implementation uses
	 * reflection to harvest the attribute names and return the attribute type by evaluating the return type of all
	 * public declared methods whose names start with the accessor prefix.
	 * 
	 * Implementing classes should override this if they do not want that behavior.
	 */
	protected HashMap<String, String> getAttributeNamesAndTypes() {
		HashMap<String,String> attributes = new HashMap<String, String>();
		Method[] methods = this.getClass().getDeclaredMethods();
		for(Method curMethod : methods) {
			if ((Modifier.isPublic(curMethod.getModifiers())) &&
				(curMethod.getName().startsWith(decodedStrings[0]))) {
				attributes.put(curMethod.getName().substring(3), curMethod.getReturnType().getName());
			}
		}
		return attributes;
	}
	
	/**
	 * Returns the description for this MBean.  The default implementation looks it up via JmxConfiguration.
	 * Implementing classes should override this if they do not want that behavior
	 */
	@Override
	protected String getMBeanDescription() {
		return JmxConfiguration.getInstance().getDescription(this.getComponentName());
	}

	/**
	 * Used to generate a collection of MBeanAttributeInfo objects.  This method retrieves the name and type of the JavaBean 
	 * style properties in the class creates 'read' only attributes.  Classes that override those behaviors are responsible for
	 * creating their own
	 */
    @Override
    protected MBeanAttributeInfo[] createMBeanAttributeInfo() {
    	String componentName = this.getComponentName(); 
    	HashMap<String,String> attributes = this.getAttributeNamesAndTypes();
    	ArrayList<MBeanAttributeInfo> infoList = new ArrayList<MBeanAttributeInfo>(attributes.size());
    	
    	for(String name : attributes.keySet()) {
    		infoList.add(new MBeanAttributeInfo(name,
    											 attributes.get(name),
    											 JmxConfiguration.getInstance().getDescription(componentName, name),
    											 true,
    											 false,
    											 false));
    	}
    	return infoList.toArray(new MBeanAttributeInfo[infoList.size()]);
    }
	
}
