package com.elronor.crossworks.provider;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class PBMParameterSpecTest
{
	/** A spec made without a salt gets its own, not a constant one shared by every such spec. */
	@Test
	public void specsWithoutASaltDoNotShareOne()
	{
		assertFalse(Arrays.equals(new PBMParameterSpec().getSalt(), new PBMParameterSpec().getSalt()));
	}
}
