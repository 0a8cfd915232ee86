package com.elronor.crossworks;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * This is not an SecurityProvider, rather it is a class to automate the
 * self-test operations and state changes of the Entrust provider class, which
 * is accessed through reflection.
 */
public class EntrustInitializer implements SecurityInitializer {
	/**
	 * Initialize the provider until it reports the operational FIPS state,
	 * making at most three attempts. Attempts that fail with a
	 * {@link SecurityException} are logged and retried.
	 * 
	 * @exception SecurityInitializerException
	 *                thrown if the state cannot be read or an initialization
	 *                attempt fails for another reason.
	 * @see #initialize(boolean)
	 */
	public void init() throws SecurityInitializerException {
		int i = 0;
		while (getState() != getOperationalFipsState() && i++ < 3) {
			try {
				initialize(true);
			} catch (SecurityInitializerException e) {
				if (e.getCause() instanceof SecurityException) {
					logger.warn(messages[1], e);
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Invokes the static initialization method of the provider class with the
	 * given flag.
	 * 
	 * @param run
	 *            the flag passed to the provider's initialization method.
	 * @exception SecurityInitializerException thrown, if there is a problem loading
	 *                the class or the initialization method fails.
	 */
	public void initialize(boolean run) throws SecurityInitializerException {
		Boolean doRun = new Boolean(run);
		try {
			Class ec = loadProviderClass();
			Method method = ec.getMethod(fipsInitMethodName,
					new Class[] { boolean.class });
			method.invoke(null, new Object[] { doRun });
		} catch (Exception e) {
			throw new SecurityInitializerException(messages[3],
					unwrapException(e));
		}
	}

	/**
	 * This will run the self-test routine of the provider.
	 * 
	 * @exception SecurityInitializerException
	 *                probably if there is an error with one of the self-tests.
	 */
	public void doSelfTests() throws SecurityInitializerException {
		try {
			Method selfTestMethod = loadProviderClass()
					.getMethod(selfTestMethodName);
			selfTestMethod.invoke(null);
		} catch (Exception e) {
			throw new SecurityInitializerException(messages[7],
					unwrapException(e));
		}

	}

	/**
	 * This will set the state of the provider to the given error state. A
	 * {@link SecurityException} raised by the provider is ignored.
	 * 
	 * @param error
	 *            the error state.
	 * @exception SecurityInitializerException
	 *                thrown if there was a problem setting the error state.
	 */
	public void setErrorState(String error) throws SecurityInitializerException {
		try {
			Method setErrorStateMethod = loadProviderClass().getMethod(
					setErrorStateMethodName, new Class[] { String.class });
			setErrorStateMethod.invoke(null, new Object[] { error });
		} catch (Exception e) {
			if (!(unwrapException(e) instanceof SecurityException)) {
				throw new SecurityInitializerException(messages[5],
						unwrapException(e));
			}
		}

	}

	/**
	 * This will get the current state of the provider.
	 * 
	 * @return the current state.
	 * @exception SecurityInitializerException
	 *                thrown if there was a problem retrieving the state.
	 */
	public int getState() throws SecurityInitializerException {
		try {
			Method getStateMethod = loadProviderClass().getMethod(
					getStateMethodName);

			return (Integer) getStateMethod.invoke(null);

		} catch (Exception e) {
			throw new SecurityInitializerException(messages[5],
					unwrapException(e));
		}

	}

	/**
	 * This will get the operational state of the provider.
	 * 
	 * @return the operational state.
	 * @exception SecurityInitializerException
	 *                thrown if there was a problem retrieving the state.
	 * @see #getOperationalFipsState()
	 */
	public int getOperationalState() throws SecurityInitializerException {
		try {
			Field operationalField = loadProviderClass().getField(
					operationalStateFieldName);
			return ((Integer) operationalField.get(null)).intValue();
		} catch (Exception e) {
			throw new SecurityInitializerException(messages[2],
					unwrapException(e));
		}

	}

	/**
	 * This will get the operational FIPS state of the provider.
	 * 
	 * @return the operational FIPS state.
	 * @exception SecurityInitializerException
	 *                thrown if there was a problem retrieving the state.
	 */
	public int getOperationalFipsState() throws SecurityInitializerException {
		try {
			Field operationalField = loadProviderClass().getField(
					operationalFipsStateFieldName);

			return ((Integer) operationalField.get(null)).intValue();

		} catch (Exception e) {
			throw new SecurityInitializerException(messages[4],
					unwrapException(e));
		}

	}

	/**
	 * This will get the error state of the provider.
	 * 
	 * @return the error state.
	 * @exception SecurityInitializerException
	 *                thrown if there was a problem retrieving the state.
	 */
	public int getErrorState() throws SecurityInitializerException {
		try {
			Field errorField = loadProviderClass().getField(errorStateFieldName);
			return ((Integer) errorField.get(null)).intValue();
		} catch (Exception e) {
			throw new SecurityInitializerException(messages[0],
					unwrapException(e));
		}

	}

	/**
	 * This will return the Self Testing state of the provider.
	 * 
	 * @return the self-testing state.
	 * @exception SecurityInitializerException
	 *                thrown if there was a problem retrieving the state.
	 */
	public int getSelfTestingState() throws SecurityInitializerException {
		try {
			Field selfTestField = loadProviderClass().getField(selfTestingStateFieldName);
			return ((Integer) selfTestField.get(null)).intValue();
		} catch (Exception e) {
			throw new SecurityInitializerException(messages[6],
					unwrapException(e));
		}

	}

	/**
	 * Load the provider class.
	 * 
	 * @return the provider class.
	 * @exception ClassNotFoundException
	 *                if the provider class could not be found.
	 */
	private Class loadProviderClass() throws ClassNotFoundException {
		return Class.forName(providerClassName);
	}

	/**
	 * Simple helper method to strip-off the real exception if it was wrapped.
	 * 
	 * @param ex
	 *            the Exception object to pop-up a level.
	 * @return the cause of an InvocationTargetException, else the exception itself.
	 */
	private Throwable unwrapException(Exception ex) {
		return (ex instanceof InvocationTargetException ? ex.getCause() : ex);
	}

	private static char[] prepareChars(String s) {
		char[] a = s.toCharArray();
		if (a.length == 1) {
			a[0] = (char) (a[0] ^ 0x29);
		}
		return a;
	}

	private static String decodeString(char[] a) {
		int N = a.length;
		char dkey;
		for (int i = 0; i < N; i++) {
			switch (i % 5) {
			case 0:
				dkey = 41;
				break;
			case 1:
				dkey = 124;
				break;
			case 2:
				dkey = 93;
				break;
			case 3:
				dkey = 3;
				break;
			default:
				dkey = 41;
				break;
			}
			a[i] = (char) (a[i] ^ dkey);
		}
		String s = new String(a);
		return s.intern();
	}

	// Class constants
	private final static String providerClassName = decodeString(prepareChars(""));

	private final static String fipsInitMethodName = decodeString(prepareChars(""));

	private final static String selfTestMethodName = decodeString(prepareChars(""));

	private final static String setErrorStateMethodName = decodeString(prepareChars(""));

	private final static String getStateMethodName = decodeString(prepareChars(""));

	private final static String operationalStateFieldName = decodeString(prepareChars(""));

	private final static String operationalFipsStateFieldName = decodeString(prepareChars(""));

	private final static String errorStateFieldName = decodeString(prepareChars(""));

	private final static String selfTestingStateFieldName = decodeString(prepareChars(""));

	private static final Logger logger = Logger.getLogger(decodeString(prepareChars("")));

	private static String[] messages = { decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")),
			decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };
}
