package com.dalrolia.dmznode;

import com.dalrolia.dmznode.ssh.ConnectResult;
import com.dalrolia.util.StringUtil;

/**
 * Connection status in a format suitable for display in the GUI.
 */
public class StatusForDisplay {
    ConnectResult connectResult;
    private String msg;
    private static String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")) };
    
    StatusForDisplay(ConnectResult cr, boolean usePartialPortForwarding) {
        assert cr != null;
        this.connectResult = cr;
        StringBuilder buf = new StringBuilder(
            StringUtil.lookupMessageResource(strings[4] + cr.getStatus().toString()));
        if (cr.getStatus() == ConnectResult.Status.CONNECTING) {
            buf.append(strings[3]);
            buf.append(StringUtil.lookupMessageResource(usePartialPortForwarding 
                    ? strings[2]
                    : strings[6]));
        }
        else if (cr.getStatus() == ConnectResult.Status.CLIENT_CREDENTIALS_REJECTED) {
            buf.append(strings[0]);
            buf.append(strings[5]);
        }
        else if (cr.getStatus() != ConnectResult.Status.RUNNING
            && cr.getStatus() != ConnectResult.Status.NEED_SERVER_KEY)
        {
            if (cr.getErrMsg() != null) {
                buf.append(strings[1]);
                buf.append(cr.getErrMsg());
            }
        }
        msg = buf.toString();
    }

    /**
     * Get the message describing the status of the connection to a device.
     * @return a displayable description of the connection status
     */
    public String getMsg() {
        return msg;
    }
     
    /**
     * Is the connection in a running status?
     * @return <tt>true</tt> if the connection is running
     */
    public boolean isRunning() {
        return connectResult.getStatus() == ConnectResult.Status.RUNNING;
    }

    // Applies the single-character mask before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 1;
                break;
            case 1:
                key = 37;
                break;
            case 2:
                key = 72;
                break;
            case 3:
                key = 44;
                break;
            default:
                key = 27;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
