package com.dalrolia.transport.restarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elronor.util.file.FileUtil;

import org.junit.Test;

public class RestartIdTest
{
	// RestartHandler names its restart file by an id its caller has already encoded; what encodeName gives is valid,
	// a name with a path separator is not.
	@Test
	public void encodedIdIsValidAndRawPathIsNot()
	{
		String encoded = FileUtil.encodeName("order/42");
		assertTrue(RestartId.isValid(encoded));
		assertEquals(encoded, new RestartId(encoded, false).toString());
		assertFalse(RestartId.isValid("../order42"));
	}
}
