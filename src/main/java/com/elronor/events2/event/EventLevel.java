/*
 * Defines four fixed, ordered event levels as singletons, indexed by number and by name when the
 * class initializes. Callers fetch levels through getLevel, compare severity by number, and rely
 * on identity equality. On deserialization each instance is swapped for the registered singleton
 * with the same number.
 */
package com.elronor.events2.event;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EventLevel implements Serializable
{
	public static final EventLevel LOW;
	public static final EventLevel HIGH;
	public static final EventLevel WARNING;
	public static final EventLevel ERROR;
	public static final EventLevel[] ALL_EVENT_LEVELS;
	private int number;
	private String name;
	private static Map levelsByNumber;
	private static Map levelsByName;
	static final long serialVersionUID = -5050900647433947774L;
	private static String prefix;

	/**
	 * The maps are filled only after ALL_EVENT_LEVELS exists, because the loop reads every level
	 * from that array.
	 */
	static
	{
        prefix = unmaskString(toCharArrayMasked(""));
        LOW = new EventLevel(1, unmaskString(toCharArrayMasked("")));
        HIGH = new EventLevel(2, unmaskString(toCharArrayMasked("")));
        WARNING = new EventLevel(3, unmaskString(toCharArrayMasked("")));
        ERROR = new EventLevel(4, unmaskString(toCharArrayMasked("")));
        ALL_EVENT_LEVELS = (new EventLevel[] { LOW, HIGH, WARNING, ERROR });
        levelsByName = new HashMap();
        levelsByNumber = new HashMap();
		for(int i = 0; i < ALL_EVENT_LEVELS.length; i++)
		{
			levelsByName.put(ALL_EVENT_LEVELS[i].name, ALL_EVENT_LEVELS[i]);
			levelsByNumber.put(new Integer(ALL_EVENT_LEVELS[i].number), ALL_EVENT_LEVELS[i]);
		}

	}

	private EventLevel(int number, String name)
	{
		this.number = number;
		this.name = name;
	}

	public static EventLevel getLevel(int number)
	{
		// Returns null for an unregistered number, such as 0 or 5.
		return (EventLevel)levelsByNumber.get(new Integer(number));
	}

	public static EventLevel getLevel(String name)
	{
		return (EventLevel)levelsByName.get(name);
	}

	public boolean isAtOrAbove(EventLevel otherLevel)
	{
		// Compares numbers inclusively, so WARNING (3) is at or above HIGH (2) and also at or
		// above itself.
		return number >= otherLevel.number;
	}

	public boolean equals(Object otherLevel)
	{
		// Equality is by reference only. This holds because each level is a single instance and
		// readResolve preserves that.
		return this == otherLevel;
	}

	public String getName()
	{
		return name;
	}

	public int getNumber()
	{
		return number;
	}

	public String toString()
	{
		return prefix + name + "";
	}

	protected Object readResolve()
		throws ObjectStreamException
	{
		// Returns null if the stream holds a number that is not registered.
		return getLevel(getNumber());
	}

	private static char[] toCharArrayMasked(String string)
	{
		char ac[] = string.toCharArray();
		// Only single-character input gets this extra XOR before unmasking. Longer strings pass
		// through unchanged.
		if(ac.length == 1)
			ac[0] ^= 'l';
		return ac;
	}

	// Decodes the characters in place with a repeating five-character XOR key.
	private static String unmaskString(char ac[])
	{
		int i = ac.length;
		for(int j = 0; j < i; j++)
		{
			char c2 = ac[j];
			char c = c2;
			switch(j % 5)
			{
			case 0:
				c ^= 'D';
				break;

			case 1:
				c ^= '1';
				break;

			case 2:
				c ^= 'k';
				break;

			case 3:
				c ^= '\027';
				break;

			default:
				c ^= 'l';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
