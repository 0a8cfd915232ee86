/*
 * Redirects requests for a configured root web application path from inside a Jetty handler chain
 * and does nothing for other targets. The error message is stored masked and unmasked once at
 * class load, when unmaskChars and then unmask XOR each character with a repeating five-key cycle.
 */
package com.elronor.clustercontroller.httpserver;

import com.dalrolia.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.handler.AbstractHandler;

/**
 * Redirects requests for the root path to the root web application.
 *
 */
public class RootWebAppHandler extends AbstractHandler {

    private String rootWebApp;
    private static String missingRootWebAppMessage = unmask(
	    unmaskChars(""));

    /**
     * @see org.mortbay.jetty.Handler#handle(java.lang.String,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse, int)
     */
    @Override
    public void handle(String target, HttpServletRequest request,
	    HttpServletResponse response, int dispatch) throws IOException,
	    ServletException {
	// A null, empty or blank rootWebApp fails every request whatever its target, so setRootWebApp
	// must be called before the handler serves traffic.
	if (StringUtil.isNullEmptyOrBlank(rootWebApp)) {
	    throw new ServletException(missingRootWebAppMessage);
	} else if ("".equals(target)) {
	    response.sendRedirect(rootWebApp + "");
	}
    }

    /**
     * @return the rootWebApp
     */
    public String getRootWebApp() {
	return rootWebApp;
    }

    /**
     * @param rootWebApp
     *            the rootWebApp to set
     */
    public void setRootWebApp(String rootWebApp) {
	this.rootWebApp = rootWebApp;
    }

    /**
     * Only a one-character string gets this extra XOR before the cycle in unmask runs.
     */
    private static char[] unmaskChars(final String str) {
	char[] t = str.toCharArray();
	if (t.length == 1) {
	    t[0] ^= (char) 102;
	}
	return t;
    }

    private static String unmask(final char[] cs) {
	// The key depends on the index mod 5; index 7 falls in case 2 and is XORed with 0x24.
	for (int i = 0; i < cs.length; i += 1) {
	    switch (i % 5) {
	    case 0:
		cs[i] = (char) (cs[i] ^ 0x22);
		break;
	    case 1:
		cs[i] = (char) (cs[i] ^ 0x4f);
		break;
	    case 2:
		cs[i] = (char) (cs[i] ^ 0x24);
		break;
	    case 3:
		cs[i] = (char) (cs[i] ^ 0x60);
		break;
	    default:
		cs[i] = (char) (cs[i] ^ 0x66);
	    }

	}
	return new String(cs).intern();
    }
}
