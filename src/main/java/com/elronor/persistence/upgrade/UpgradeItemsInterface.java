package com.elronor.persistence.upgrade;

/**
 * Names the upgrade item classes of a component, by upgrade phase.
 */
public interface UpgradeItemsInterface
{
	public String[] getPreUpgradeItems();

	public String[] getPostUpgradeItems();

	public String[] getComponentUpgradeItems();
}
