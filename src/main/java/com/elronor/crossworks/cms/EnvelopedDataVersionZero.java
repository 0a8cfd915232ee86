package com.elronor.crossworks.cms;

/**
 * EnvelopedDataVersionZero is the version zero state of an EnvelopedData. This class
 * adjusts the version of the containing EnvelopedData when one or more of its version
 * dependent components are set.
 * 
 *
 */
public class EnvelopedDataVersionZero extends EnvelopedDataVersion
{
/**
 * Creates an instance of <code>EnvelopedDataVersionZero</code> and sets the
 * <code>EnvelopedData</code> for which this instance makes adjustments for version zero
 * functionality.
 * 
 * @param ed EnvelopedData for which this class adjusts for version zero functionality.
 */
protected EnvelopedDataVersionZero(EnvelopedData ed)
{
	super(ed);
}
/** 
 * If the specified <code>EnvelopedData</code> instance cannot be executed with version zero
 * functionality, the version is elevated to two.
 *
 */
@Override
protected void check()
{
	if (!envelopedData.recipients.isVersionZero() || envelopedData.getOriginator() != null)
		envelopedData.setVersionTwo();
}
/**
 * Returns whether or not the associated <code>EnvelopedData</code> is the lowest possible
 * value for an EnvelopedData.
 * 
 * @return <code>true</code>.
 */
@Override
protected boolean isVersionZero()
{
	return true;
}
/**
 * Returns the default version for the associated <code>EnvelopedData</code>.
 * 
 * @return 0 (the value of version zero).
 */
@Override
protected int toNumber()
{
	return 0;
}
}
