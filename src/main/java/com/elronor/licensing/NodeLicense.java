package com.elronor.licensing;

import org.jdom.Comment;
import org.jdom.Element;

/**
 * The NodeLicense class contains details about a type of node and the number of
 * instances of that type that are licensed.
 *
 */
public class NodeLicense
{
	String nodeType;

	String count;

	private static String[] labels = {
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),

	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),
	    decryptToString(stringToKeyChars("")),

	    decryptToString(stringToKeyChars(""))
	};

	/**
	 * Constructs a new <code>NodeLicense</code>.
	 *
	 * @param nodeType
	 * @param count
	 */
	public NodeLicense(String nodeType, String count)
	{
		if (!(nodeType.equals(labels[1]) || nodeType.equals(labels[7]))) {
			throw new RuntimeException(nodeType + labels[10]);
		}

		if (!count.equals(labels[9])) {
			try {
				Integer.parseInt(count);

			} catch(Exception e) {
				throw new RuntimeException(count + labels[8]);
			}
		}

		this.nodeType = nodeType;
		this.count = count;
	}

	/**
	 * @return Returns the nodeType.
	 */
	public String getNodeType() {
		return nodeType;
	}

	/**
	 * @return Returns the count.
	 */
	public String getCount() {
		return count;
	}

	public Element getXml()
	{
		Element root = new Element(labels[2]);
		Element type = new Element(labels[0]);
		Element countNode = new Element(labels[3]);

		type.setText(getNodeType());
		String comment = nodeType.equals(labels[1])
		    ? labels[6]
		    : nodeType.equals(labels[7])
		        ? labels[5]
		        : labels[4];

		type.addContent(new Comment(comment));
		countNode.setText(count);
		root.addContent(type);
		root.addContent(countNode);

        return root;
	}

	/**
     * @param str A string.
     * @return The string's characters, with the first one masked when
     * the string is shorter than two characters.
     */
    private static char[] stringToKeyChars(String str)
    {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }

        return chars;
    }

    /**
     * @param chars A cipher text char array.
     * @return The specified char array as a plain text String
     */
    private static String decryptToString(char[] chars)
    {
        char prime;
        for (int i = 0, n = chars.length; i < n; i++)
        {
            switch(i % 5)
            {
                case 0:
                    prime = 0x7C;
                    break;
                case 1:
                    prime = 0x0E;
                    break;
                case 2:
                    prime = 0x75;
                    break;
                case 3:
                    prime = 0x61;
                    break;
                default:
                    prime = 0x71;
                    break;
            }

            chars[i] ^= prime;
        }

        return (new String(chars)).intern();
    }

}
