package com.elronor.crossworks.cms;

/**
 * EnvelopedDataVersionTwo is the version two state of an EnvelopedData.<P>
 * 
 * This class adjusts the version of the containing EnvelopedData when one or more of its
 * version dependent components are set.
 *
 */
public class EnvelopedDataVersionTwo extends EnvelopedDataVersion
{
	
/**
 * Creates an instance of <code>EnvelopedDataVersionTwo</code> and sets the EnvelopedData
 * for which this instance makes adjustments for version two functionality.
 * 
 * @param ed EnvelopedData for which this class adjusts for version two functionality.
 */
protected EnvelopedDataVersionTwo(EnvelopedData ed)
{
	super(ed);
}
/** 
 * Checks the associated <code>EnvelopedData</code> instance. If its components do not
 * justify a version two featuring data type, the version of the <code>EnvelopedData</code>
 * is made version zero.
 *
 */
@Override
protected void check()
{
	if (envelopedData.recipients.isVersionZero() && envelopedData.getOriginator() == null)
		envelopedData.setVersionZero();
}
/**
 * Returns the integer value corresponding to version two.
 * 
 * @return 2 (the value of version two).
 */
@Override
protected int toNumber()
{
	return 2;
}
}
