package com.elronor.util;

import com.dalrolia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class that keeps track of some basic information for classes
 * along with its properties and parameters.
 *
 *
 *
 */
public class ClassDescriptor {
	protected Hashtable<String, Object> arguments;
	protected String name;
	protected String className;

	/**
	 * All of the internal messages used by this class.
	 */

	private static String[] messages = {
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars(""))
	};

	private static char[] stringToChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x24;
		}
		return chars;
	}

	private static String decodeChars(char[] chars) {
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x78;break;
				case 1:
					chars[i] ^= 0x2F;break;
				case 2:
					chars[i] ^= 0x59;break;
				case 3:
					chars[i] ^= 0x58;break;
				default:
					chars[i] ^= 0x24;
			}
		}
		return new String(chars).intern();
	}

/**
 * Calls this(arguments, prefix, null);
 */
protected ClassDescriptor (Hashtable arguments, String prefix) throws ClassNotFoundException {
	this(arguments, prefix, null);
}

/**
 * Collects all of the common information that each ClassDescriptor
 * needs.  Sub-classes can add more.
 *
 * @param arguments Must be no null.  This is a map of descriptions, use
 *      whatever uniquely identifies your class.
 * @param prefix The unique prefix value for identifying this class in
 *      (using the prefix value and the name field) from the given arguments.
 * @param name The unique name to use to identify this class uniquely along
 *      with the prefix.  Use null for OPTIONAL.
 * @throws IllegalArgumentException If arguments is null.
 * @throws IllegalArgumentException If prefix is null.
 * @throws ClassNotFoundException If the base class name cannot be found
 *      in the arguments.  Use the getClassKey(prefix, name) method to
 *      see what this key is.
 */
protected ClassDescriptor (Hashtable arguments, String prefix, String name)
		throws ClassNotFoundException {
	if (arguments == null) {
		throw new IllegalArgumentException(messages[9]);
	}
	if (prefix == null) {
		throw new IllegalArgumentException(messages[8]);
	}
	this.name = name;
	this.className = getClassName(arguments, prefix, name);
	this.arguments = getArguments(arguments, prefix, name);
}

/**
 * The arguments that are specific to this given class.
 *
 * @return The arguments.  This will always be non-null.
 */
public Hashtable<String, Object> getArguments () {
	return arguments;
}

/**
 * Returns all of the parameters that start with the prefix determined
 * using getArgumentKey(prefix, name).
 *
 * @param arguments The arguments that are in the table.  Must NOT
 *     be null.
 * @param prefix May be null.
 * @param name May be null.
 */
protected Hashtable<String, Object> getArguments (Hashtable arguments, String prefix, String name) {
	Hashtable<String, Object> result = new Hashtable<String, Object>();
	String key, argumentPrefix = getArgumentKey(prefix, name);
	int argumentPrefixLength = argumentPrefix.length();
	Enumeration<String> e = arguments.keys();
	while (e.hasMoreElements()) {
		key = e.nextElement();
		if (key.startsWith(argumentPrefix)) {
			result.put(key.substring(argumentPrefixLength), arguments.get(key));
		}
	}
	return result;
}

/**
 * Returns the class name to wrap.
 *
 * @return The name of the class to created..
 */
public String getClassName () {
	return className;
}

/**
 * Returns the name of the class that's specified in the arguments
 * using the prefix and name to determine the class.
 *
 * @param arguments The arguments that recreate the intended object.
 * @param prefix The prefix key that in combination with the name
 *      uniquely identifies who we are.
 * @param name The optional name that goes along with the prefix to uniquely
 *      identify who we are.
 * @throws ClassNotFoundException If the arguments do not contain the class
 *      name for this class.
 */
protected String getClassName(Hashtable arguments, String prefix, String name)
		throws ClassNotFoundException {
	String key = getClassKey(prefix, name);
	String result = (String)arguments.get(key);
	if (result == null) {
		throw new ClassNotFoundException(messages[1] + key + messages[0]);
	}
	return result;
}

/**
 * Returns the name of the object to be wrapped.  OPTIONAL first value.
 * This value is whatever is given in the constructor.
 *
 * @return The name of this object or null.
 */
public String getName () {
	return name;
}

/**
 * Constructs a new instance of the Java class described by this class.
 *  This is used in combination with the getArguments() method to
 * configure a class.
 *
 * @throws ClassNotFoundException When the class given back from
 *      getClassName() cannot be found and used for instantiating.
 * @throws InstantiationException If any exception is caught from the
 *      creation of the class.
 *
 * @return The newly constructed object.
 */
public Object instantiate() throws ClassNotFoundException, InstantiationException {
	Class c = Class.forName(getClassName());
	try {
		return c.getConstructor(new Class[]{String.class, Hashtable.class})
			.newInstance(new Object[]{getName(), getArguments()});
	} catch (Throwable t) {
		throw new InstantiationException(messages[10] + getClassName(), t);
	}
}

/**
 * Returns the key prefix under which the arguments for the given
 * prefix and name are stored.
 *
 * @param prefix Must NOT be null.
 * @param name May be null.
 * @return The name of the key to access arguments for the combination
 *     of prefix.name.  If name is null, then use only the prefix.
 *
 * @see	ClassDescriptor#getClassKey(String, String)
 */
protected String getArgumentKey (String prefix, String name) {
	StringBuffer r = new StringBuffer();
	r.append(prefix)
		.append(messages[11]);
	if (!StringUtil.isNullEmptyOrBlank(name)) {
		r.append('.')
			.append(name);
	}
	r.append('.');
	return r.toString();
}

/**
 * Returns the class key that contains the class name for the given
 * prefix and name.
 *
 * @param prefix Must NOT be null.
 * @param name May be null.
 * @return The name of the key to access class name for the combination
 *     of prefix.name.  If name is null, then use only the prefix.
 *
 * @see	ClassDescriptor#getArgumentKey(String, String)
 */
protected String getClassKey (String prefix, String name) {
	StringBuffer r = new StringBuffer();
	r.append(prefix)
		.append(messages[2]);
	if (!StringUtil.isNullEmptyOrBlank(name)) {
		r.append('.')
			.append(name);
	}
	return r.toString();
}

/**
 * Finds and returns all of the class descriptors for the given prefix.
 *
 * @param all All of the properties from a property file.
 * @param prefix The prefix to find class descriptors for.
 * @return A never null value.
 */
public static Collection<ClassDescriptor> getAll (Hashtable all, String prefix) {
	ArrayList<ClassDescriptor> results = new ArrayList<ClassDescriptor>();
	String key = null, exact = prefix + messages[2],
		startsWith = prefix + messages[3];
	Enumeration<String> e = all.keys();
	while (e.hasMoreElements()) {
		try {
			key = e.nextElement();
			if (key.equals(exact)) {
				// Exact match has no name.
				results.add(new ClassDescriptor(all, prefix));
				continue;
			}
			if (key.startsWith(startsWith)) {
				results.add(new ClassDescriptor(all, prefix, key.substring(startsWith.length())));
			}
		} catch (ClassNotFoundException cnfe) {}
	}
	return results;
}

/**
 * Returns true if o is a ClassDescriptor and the name, className and
 * arguments are equal.
 *
 * @param o The object to check.
 * @return True of this class to checking equals against is the equal
           to the given object.
 */
@Override
public boolean equals (Object o) {
	if (this == o) {return true;}

	if (!(o instanceof ClassDescriptor)) {return false;}
	ClassDescriptor cd = (ClassDescriptor)o;

	if ((name == null) && (cd.name != null)) {return false;}
	if ((name != null) && (!name.equals(cd.name))) {return false;}

	if (!className.equals(cd.className)) {return false;}

	if (!arguments.equals(cd.arguments)) {return false;}

	return true;
}

/**
 * Returns a readable description of this object.
 */
@Override
public String toString () {
	StringBuffer buffer = new StringBuffer();
	buffer.append(messages[6])
		.append(messages[7])
		.append(name)
		.append(messages[4])
		.append(className)
		.append(messages[5])
		.append(arguments)
		.append("");
	return buffer.toString();
}

//**********************************************************************
//*** Inner Class Definitions:
//**********************************************************************

/**
 * Thrown whenever a class descriptor is attempted to be instantiated but
 * the exception is not a ClassNotFound (which means that this exception
 * is anything from: security, IllegalAccess, etc. ...).
 *
 */
public class InstantiationException extends WrappedException {
	static final long serialVersionUID = 7501439727960137729L;

	InstantiationException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
}
}
