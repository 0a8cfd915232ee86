package com.elronor.util.debug;

import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Use or make a copy of this class to help with debugging. If you think
 * a certain lock-step series of operations is going wrong call send()
 * a few times and e-mail results to yourself to help understand what
 * the heck is happening in there!
 */
public class SendEmail
{
    private static final String smtpHost = decodeString(toXorChars(""));

    private static final String subject = decodeString(toXorChars(""));

    private static String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    private static final Logger log = Logger.getLogger(decodeString(toXorChars("")));

    private static final TreeSet<String> sentKeys = new TreeSet<String>();

    /**
     * Ok to call this method as much as you want; only the first call
     * for a given key sends an e-mail.
     */
    static public void send(String key, String to, String body)
    {
        send (key, smtpHost, to, null, subject, body);
    }

    /**
     * @param key A unique identifier for this e-mail, so we can avoid
     * sending multiple e-mails.
     * @param from The sender address, or null to leave it unset.
     */
    static public void send(
        String key,
        String smtpHost,
        String to,
        String from,
        String subject,
        String body)
    {
        if (!tryReserve(key)) {
            return;
        }

        try {
            // Get system properties
            Properties props = System.getProperties();

            // Setup mail server
            props.put(strings[1], smtpHost);

            // Get session
            Session s = Session.getDefaultInstance(props, null);

            MimeMessage m = new MimeMessage(s);
            if (from != null)
                m.setFrom(new InternetAddress(from));
            m.setRecipients(
                Message.RecipientType.TO,
                InternetAddress.parse(to, false));
            m.setSubject(subject);
            m.setText(body);
            m.setSentDate(new Date());

            Transport.send(m);
        } catch (Exception ex) {
            log.debug(strings[0], ex);
        }
    }

    /**
     * Ensure that only one e-mail message is sent.
     */
    private static boolean tryReserve(String key)
    {
        synchronized(sentKeys) {
            if (sentKeys.contains(key)) {
                return false;
            }
            sentKeys.add(key);
            return true;
        }
    }


    //-----------------------------------------------------------------
    //
    //-----------------------------------------------------------------

    public static void main(String[] args)
    {
        send(strings[3], strings[2], strings[3]);
    }

    /**
     * Convert the string to an array of XORd characters.
     */
    private static char[] toXorChars(final String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 15;

        return chars;
    }

    /**
     * Convert the characters to a string, XOR-ing with nearby constants.
     */
    private static String decodeString(final char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            int j;
            switch(i % 5)
            {
                case 0: j = ' '; break;
                case 1: j = '\t'; break;
                case 2: j = 'L'; break;
                case 3: j = '\f'; break;
                default: j = 15;
            }
            chars[i] = (char) (chars[i] ^ j);
        }
        return new String(chars).intern();
    }
}
