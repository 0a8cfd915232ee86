package com.elronor.util;

import com.dalrolia.util.StringUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Provides utility methods for handling exceptions.
 */
public class ExceptionUtil {
    private static String[] strings = new String[4];

    /**
     * Converts an exception's stack trace into a string.
     * @param th the {@link Throwable} whose stack trace
     * you want converted to a string.
     * @return the stack trace contents as a string
     */
    public static String stackTrace2String(Throwable th) {
        if (th == null)
            return "";
        CharArrayWriter buf = new CharArrayWriter(200);
        th.printStackTrace(new PrintWriter(buf));
        return buf.toString();
    }

    /**
     * Get a printable stack trace in which the tab-"at" prefix of the
     * stack frame lines is replaced by two alternating markers.
     * @param th the {@link Throwable} whose stack trace
     * you want converted to a string.
     * @return the stack trace contents as a string
     */
    public static String toDebugStackTrace(Throwable th) {
        StringBuffer txt = new StringBuffer(stackTrace2String(th));

        boolean first = true;

        for (int ix = 0; ix < txt.length() - 2; ix++) {
            if ((txt.charAt(ix) == '\t')
                    && (txt.charAt(ix + 1) == 'a')
                    && (txt.charAt(ix + 2) == 't')) {

                String append = first ? strings[3] : strings[2];
                txt.replace(ix, ix + 3, append);
                first = !first;
            }
        }

        return txt.toString();
    }

    /**
     * Rethrows the given {@link Throwable}
     * if it is a {@link RuntimeException}
     * or {@link Error}.  This provides a simple way to handle a catch for
     * {@link Throwable} (including {@link Exception})
     * and still allow runtime exceptions and errors to propogate up:
     * <pre>
     *    try { // some code
     *    } catch (Throwable th) {
     *          // Rethrow exceptions and errors
     *          ExceptionUtil.rethrowIfRuntime(th);
     *          // handle other exceptions (checked)
     *    }
     * </pre>
     *
     * @param th the throwable to check
     * @exception RuntimeException if th is {@link RuntimeException}
     * @exception Error if th is {@link Error}
     */
    public static void rethrowIfRuntime (Throwable th)
            throws RuntimeException, Error {
        if (th instanceof RuntimeException) {
            RuntimeException runtimeException = (RuntimeException) th;
            throw runtimeException;
        }
        if (th instanceof Error) {
            Error error = (Error) th;
            throw error;
        }
    }
    /**
     * Accumulates messages recursively along an exception chain using
     * Throwable.getCause().  The returned String will contain all of the
     * non-empty messages in the chain.  If there is only one message, that will
     * be returned as the result.
     *
     * @param th The throwable to get the messages for
     * @return A string containing the messages, or null if th is null.
     */
    public static String getRecursiveMessage (Throwable th) {
        return getRecursiveMessage(th, false);
    }

    /**
     * Accumulates messages recursively along an exception chain using
     * Throwable.getCause().  The returned String will contain all of the
     * non-empty messages in the chain.  If there is only one message, that
     * will be returned as the result.
     *
     * @param th The throwable to get the messages for
     * @param includeClass include the class name with each message
     *
     * @return A string containing the messages, or null if th is null.
     */
    public static String getRecursiveMessage (Throwable th,
                                              boolean includeClass) {
        if (th == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        String message = th.getMessage();

        if (! StringUtil.isNullOrEmpty(message)) {
            if (includeClass) {
                result.append(th.getClass().getName());
                result.append(strings[0]);
            }
            result.append(message);
        }

        Throwable cause = th.getCause();
        while (cause != null) {
            message = cause.getMessage();
            if (! StringUtil.isNullOrEmpty(message)) {
                if (result.length() > 0) {
                    result.append(strings[1]);
                }
                if (includeClass) {
                    result.append(cause.getClass().getName());
                    result.append(strings[0]);
                }
                result.append(message);
            }
            cause = cause.getCause();
        }
        return result.toString();
    }

    /**
     * Returns the innermost cause in the exception chain.  If there is no
     * cause, the given exception is returned.
     *
     * @param th The throwable to get the cause for
     * @return The innermost cause, or th itself.
     */
    public static Throwable getFirstCause(Throwable th) {
        Throwable result = th;
        Throwable cause = result.getCause();
        while (cause != null) {
            result = cause;
            cause = result.getCause();
        }
        return result;
    }

    /**
     * Rethrows an exception as an IOException with the given message and cause.
     *
     * @param message The detail message
     * @param cause   The cause of the exception
     *
     * @throws IOException Always (rethrows)
     */
    public static void rethrowAsIOException(String message, Throwable cause)
            throws IOException
    {
        IOException exception = message == null ?
                new IOException() : new IOException(message);
        if (cause != null) {
            exception.initCause(cause);
        }
        throw exception;
    }
    static {

strings[ 0] = unmask(toMaskedChars(""));
strings[ 1] = unmask(toMaskedChars(""));
strings[ 2] = unmask(toMaskedChars(""));
strings[ 3] = unmask(toMaskedChars(""));
    }
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x52;
        return c;
    }
    // Decodes a masked string by XOR-ing each char with a repeating 5-value key
    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= (i % 5 == 0 ? 0x11 :
                (i % 5 == 1 ? 0x4F : (i % 5 == 2 ? 0x0F : (i % 5 == 3 ? 0x5D : 0x52))));
        return new String(chars).intern();
    }    
}
