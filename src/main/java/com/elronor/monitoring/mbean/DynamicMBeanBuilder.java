/*
 * Serves a read-only JMX dynamic MBean by reflection. getAttribute turns an attribute name into a
 * call of the public no-argument method "get" plus that name, and getAttributes gathers the ones
 * that succeed. getMBeanInfo combines the subclass's description and attribute infos, while writes
 * and operations are refused.
 */
package com.elronor.monitoring.mbean;

import java.lang.reflect.InvocationTargetException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * A read-only dynamic MBean whose attributes are read through the subclass's public getX() methods.
 */
public abstract class DynamicMBeanBuilder implements DynamicMBean {

    protected abstract String getMBeanDescription();

    protected abstract MBeanAttributeInfo[] createMBeanAttributeInfo();

    public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {
        try {
            // For the name "Count" this calls public getCount(). The name is used with its case
            // unchanged, and inherited public getters are found too.
            return getClass().getMethod("get" + name).invoke(this);
        } catch (NoSuchMethodException e) {
            throw new AttributeNotFoundException(name);
        } catch (InvocationTargetException e) {
            // An exception thrown by the getter becomes the MBeanException cause; a thrown Error
            // is wrapped together with its InvocationTargetException.
            throw new MBeanException((Exception) (e.getCause() instanceof Exception ? e.getCause() : e));
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        }
    }

    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (String name : names) {
            try {
                // A name that fails for any reason is skipped, so the result may hold fewer
                // attributes than were asked for.
                list.add(new Attribute(name, getAttribute(name)));
            } catch (Exception e) {
                // attributes that cannot be read are left out
            }
        }
        return list;
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName());
    }

    public AttributeList setAttributes(AttributeList attributes) {
        // An empty list reports that no attribute was set.
        return new AttributeList();
    }

    public Object invoke(String action, Object[] params, String[] signature) throws ReflectionException {
        throw new ReflectionException(new NoSuchMethodException(action));
    }

    public MBeanInfo getMBeanInfo() {
        // No constructors, operations or notifications are declared.
        return new MBeanInfo(getClass().getName(), getMBeanDescription(), createMBeanAttributeInfo(), null, null, null);
    }
}
