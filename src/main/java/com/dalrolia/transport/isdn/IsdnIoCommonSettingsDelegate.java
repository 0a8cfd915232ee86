/*
 * Holds the ISDN I/O settings of one named configuration: a list of IsdnLink entries, three
 * channel ranges (incoming, outgoing, two-way), layer 2 and layer 3 window sizes, a layer 3 packet
 * size, a maximum data size and a 56k bandwidth flag. Setters store values without any check, so
 * validate() has to run once all values are set. It throws IllegalArgumentException at the first
 * rule broken, and each message starts with the configuration name. It checks the links first,
 * then each channel pair through validateChannelRange, then the other numbers against ranges and
 * the packet-size table from the implemented interface. buildFieldsString writes the same state as
 * labelled text into a caller's StringBuilder.
 */
package com.dalrolia.transport.isdn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IsdnIoCommonSettingsDelegate implements IsdnIoCommonSettings
{
    /**
     * Keeps links in the order they were added; getIsdnLinks hands out this same list.
     */
    private final List<IsdnLink>        links                   = new ArrayList<IsdnLink>();
    /**
     * Prefix for every validation message, so the caller can tell which configuration failed.
     */
    private final String                name;
    private boolean                     bandwidthLimitedTo56k   = false;
    /**
     * All six channel bounds start at -1. A pair left unset gives a product of 1 in
     * validateChannelRange, so the sign check there does not fire for it.
     */
    private int                         lowestIncomingChannel   = -1;
    private int                         highestIncomingChannel  = -1;
    private int                         lowestOutgoingChannel   = -1;
    private int                         highestOutgoingChannel  = -1;
    private int                         lowestTwoWayChannel     = -1;
    private int                         highestTwoWayChannel    = -1;
    private int                         layer2WindowSize;
    private int                         layer3WindowSize;
    private int                         layer3PacketSize;
    /**
     * The default of 32768 already passes the positive-size check in validate().
     */
    private int                         maximumDataSize = 32768;
    /**
     * Message fragments and field labels, built once at class load by toScrambledChars and
     * unscramble. validate, validateChannelRange and buildFieldsString pick them by index, so
     * reordering entries changes which text goes with which check or field.
     */
    private static String[]             oSts = new String[] {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };
    
    public IsdnIoCommonSettingsDelegate(String name)
    {
        this.name = name;
    }

    /**
     * Returns the backing list itself, so a caller that adds or removes entries changes what
     * validate and buildFieldsString see.
     */
    public List<IsdnLink> getIsdnLinks()
    {
        return links;
    }
    
    /**
     * Has no duplicate check; a link added twice is validated and printed twice.
     */
    public void addIsdnLink(IsdnLink isdnLink)
    {
        links.add(isdnLink);
    }

    public int getMaximumDataSize()
    {
        return maximumDataSize;
    }

    /**
     * Has no check here; zero or negative values are rejected only when validate() runs.
     */
    public void setMaximumDataSize(int maximumDataSize)
    {
        this.maximumDataSize = maximumDataSize;
    }

    public boolean isBandwidthLimitedTo56k()
    {
    	return bandwidthLimitedTo56k;
    }
    
    public void setBandwidthLimitedTo56k(boolean bandwidthLimitedTo56k)
    {
    	this.bandwidthLimitedTo56k = bandwidthLimitedTo56k;
    }
    
    public final int getLowestIncomingChannel()
    {
        return lowestIncomingChannel;
    }

    public final void setLowestIncomingChannel(int lowestIncomingChannel)
    {
        this.lowestIncomingChannel = lowestIncomingChannel;
    }

    public final int getHighestIncomingChannel()
    {
        return highestIncomingChannel;
    }

    public final void setHighestIncomingChannel(int highestIncomingChannel)
    {
        this.highestIncomingChannel = highestIncomingChannel;
    }

    public final int getLowestOutgoingChannel()
    {
        return lowestOutgoingChannel;
    }

    public final void setLowestOutgoingChannel(int lowestOutgoingChannel)
    {
        this.lowestOutgoingChannel = lowestOutgoingChannel;
    }

    public final int getHighestOutgoingChannel()
    {
        return highestOutgoingChannel;
    }

    public final void setHighestOutgoingChannel(int highestOutgoingChannel)
    {
        this.highestOutgoingChannel = highestOutgoingChannel;
    }
    
    public final int getLowestTwoWayChannel()
    {
        return lowestTwoWayChannel;
    }

    public final void setLowestTwoWayChannel(int lowestTwoWayChannel)
    {
        this.lowestTwoWayChannel = lowestTwoWayChannel;
    }

    public final int getHighestTwoWayChannel()
    {
        return highestTwoWayChannel;
    }

    public final void setHighestTwoWayChannel(int highestTwoWayChannel)
    {
        this.highestTwoWayChannel = highestTwoWayChannel;
    }

    public final int getLayer2WindowSize()
    {
        return layer2WindowSize;
    }

    public final void setLayer2WindowSize(int value)
    {
        this.layer2WindowSize = (value);
    }


    public final int getLayer3WindowSize()
    {
        return layer3WindowSize;
    }

    public final void setLayer3WindowSize(int layer3WindowSize)
    {
        this.layer3WindowSize = layer3WindowSize;
    }

    public final int getLayer3PacketSize()
    {
        return layer3PacketSize;
    }

    public final void setLayer3PacketSize(int layer3PacketSize)
    {
        this.layer3PacketSize = layer3PacketSize;
    }

    public void validate() throws IllegalArgumentException
    {
        // An empty list is rejected before any other check, so a configuration with no links
        // always reports this error first.
        if (links.size() == 0)
        {
            throw new IllegalArgumentException(name + oSts[17]);
        }
        for (IsdnLink isdnLink : links)
        {
            try
            {
                isdnLink.validate();
            }
            catch (IllegalArgumentException e)
            {
                throw new IllegalArgumentException(name + oSts[18] + e.getMessage());
            }
        }
        // The label passed with each pair is placed in the message, so it shows which range
        // failed.
        validateChannelRange(oSts[15], lowestIncomingChannel, highestIncomingChannel);
        validateChannelRange(oSts[13], lowestOutgoingChannel, highestOutgoingChannel);
        validateChannelRange(oSts[19], lowestTwoWayChannel, highestTwoWayChannel);
        if ( !LAYER2_WINDOW_SIZE_RANGE.isInRange(layer2WindowSize))
        {
            throw new IllegalArgumentException(name + oSts[16]  + LAYER2_WINDOW_SIZE_RANGE);
         }
        if ( !LAYER3_WINDOW_SIZE_RANGE.isInRange(layer3WindowSize) )
        {
            throw new IllegalArgumentException((name + oSts[14] + LAYER3_WINDOW_SIZE_RANGE));
        }
        // binarySearch only works on a table sorted in ascending order; a negative result means
        // the exact size is absent.
        if (Arrays.binarySearch(SUPPORTED_LAYER3_PACKET_SIZES, layer3PacketSize) < 0)
        {
            throw new IllegalArgumentException((name + oSts[12]));
        }
        if ( maximumDataSize <= 0 )
        {
            throw new IllegalArgumentException((name + oSts[20]));
        }
    }

    /**
     * Checks one channel pair in a fixed order: mixed signs, lowest in CHANNEL_RANGE, highest in
     * CHANNEL_RANGE, then lowest not above highest. The first failure throws, with the pair's
     * label inserted into the message.
     */
    private void validateChannelRange(String string, int lowestChannel, int highestChannel) throws IllegalArgumentException
    {
        // The product is negative only when one bound is negative and the other positive. For
        // example, -1 and 5 give -5 and throw, -1 and -1 give 1 and go on, and a zero bound gives
        // 0 and skips this check.
        if (lowestChannel * highestChannel < 0) 
        {
            throw new IllegalArgumentException((name + oSts[27] + string + oSts[24]));
        }
        if (!CHANNEL_RANGE.isInRange(lowestChannel))
        {
            throw new IllegalArgumentException((name + oSts[22] + string + oSts[21] + CHANNEL_RANGE));
        }
        if (!CHANNEL_RANGE.isInRange(highestChannel))
        {
            throw new IllegalArgumentException((name + oSts[23] + string + oSts[21] + CHANNEL_RANGE));
        }
        // This check is reached only when both bounds passed the range checks; for example, lowest
        // 10 and highest 4 throw here.
        if (highestChannel < lowestChannel)
        {
            throw new IllegalArgumentException((name + oSts[23] + string + oSts[26] + string + oSts[25]));
        }
    }

    /**
     * Appends label and value pairs in a fixed order without clearing sb. deepToString renders
     * each link through IsdnLink.toString.
     */
    public void buildFieldsString(StringBuilder sb)
    {
        sb.append(oSts[1]).append(Arrays.deepToString(links.toArray()));
        sb.append(oSts[5]).append(maximumDataSize);
        sb.append(oSts[6]).append(bandwidthLimitedTo56k);
        sb.append(oSts[7]).append(lowestIncomingChannel);
        sb.append(oSts[4]).append(highestIncomingChannel);
        sb.append(oSts[0]).append(lowestOutgoingChannel);
        sb.append(oSts[11]).append(highestOutgoingChannel);
        sb.append(oSts[9]).append(lowestTwoWayChannel);
        sb.append(oSts[2]).append(highestTwoWayChannel);
        sb.append(oSts[10]).append(layer2WindowSize);
        sb.append(oSts[8]).append(layer3WindowSize);
        sb.append(oSts[3]).append(layer3PacketSize);
    }
    /**
     * Copies the string into a new char array. Only a one-character input has its single char
     * XORed with 0x51; any other length is returned unchanged.
     */
    private static char[] toScrambledChars(String plainText)
    {
        char[] chars = plainText.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 from 'c', 's', ',', 'G', 'Q';
     * for example, index 7 gives 7 % 5 = 2 and key ','. The result is interned, so equal results
     * share one instance.
     */
    private static String unscramble(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
        {
            char c = chars[i];
            int key = (int) ((i % 5 == 0) ? 'c' : (i % 5 == 1) ? 's' : (i % 5 == 2) ? ',' : (i % 5 == 3) ? 'G' : 'Q');
            chars[i] = (char) ((int) c ^ key);
        }
        return new String(chars).intern();
    }
}
