/*
 * Runs the Kodo JDO bytecode enhancer over the given metadata file paths, or over the paths
 * JdoFileUtil reports when none are passed. The enhancer configuration comes from a JDO
 * persistence manager factory built from the JdoPropertiesAdapter properties plus one extra entry.
 */
package com.elronor.persistence.util;

import com.elronor.persistence.providers.jdo.JdoPropertiesAdapter;

import java.io.IOException;

import javax.jdo.JDOHelper;

import kodo.enhance.JDOEnhancer;
import kodo.jdbc.conf.JDBCConfiguration;
import kodo.jdbc.runtime.JDBCPersistenceManagerFactory;

import org.apache.log4j.Logger;

public class Enhancer
{
	private static final Logger	logger;

	private static String[]	strings	= { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")) };

	static
	{
		logger = Logger.getLogger(Enhancer.class);
	}

	public static void main(final String[] args)
	{
		new Enhancer().run(args);
	}

	public void run(String[] args)
	{
		if (args.length == 0)
		{
			// An empty argument list means everything JdoFileUtil reports is enhanced; the path
			// count is logged in both cases.
			args = JdoFileUtil.getJdoFilePathsFromClasses();
		}
		Enhancer.logger.info(Enhancer.strings[3] + args.length + Enhancer.strings[2]);
		try
		{
			// An IOException is logged and not rethrown, so main returns normally even when
			// enhancement fails.
			JDOEnhancer.run(this.createConfiguration(), args, null, null, null, null, true, false);
		}
		catch (IOException e)
		{
			Enhancer.logger.error(Enhancer.strings[4], e);
		}
	}

	private JDBCConfiguration createConfiguration()
	{
		final JdoPropertiesAdapter props = JdoPropertiesAdapter.getInstance();
		// The extra property is put on the object getInstance returns before the factory is
		// requested. The cast requires the factory from JDOHelper to be Kodo's JDBC
		// implementation.
		props.put(Enhancer.strings[1], Enhancer.strings[0]);
		return ((JDBCPersistenceManagerFactory) JDOHelper.getPersistenceManagerFactory(props)).getConfiguration();
	}

	// First step of the string unmasking
	private static char[] prepare(final String value)
	{
		final char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			// Only single-character input gets this extra XOR before decode.
			chars[0] ^= 0x4E;
		}
		return chars;
	}

	// Second step of the string unmasking: XOR with a repeating five-value key
	private static String decode(final char[] chars)
	{
		final int length = chars.length;
		for (int i = 0; length > i; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
				{
					key = 22;
					break;
				}
				case 1:
				{
					key = 29;
					break;
				}
				case 2:
				{
					key = 17;
					break;
				}
				case 3:
				{
					key = 106;
					break;
				}
				default:
				{
					key = 78;
					break;
				}
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
