package com.elronor.clustercontroller.controlnode.webservice;

/**
 * Helper class used to sort node status items in name order.
 */

public class SortedNodeStatus implements Comparable

{
	/** name of node status to be sorted. */
    
    private String name;
	
	/** node status to be sorted.*/
    private Status status;

	/**
	 * Creates a node status that is made up of a name and status.
	 * 
	 * @param name   node name.
	 * @param status node status.
	 */
    
	public SortedNodeStatus(String name, Status status) {
		this.name = name;
		this.status = status;
	}
	
	/**
	 * Gets the name property for this node status.
	 *
	 * @return  <code>String</code> containing the name property for
	 *          this node status.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name property for this node status.
	 *
	 * @param name  <code>String</code> containing the name property for
	 *              this node status.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets the status object for this node status.
	 *
	 * @return  <code>Status</code> object for this node status.
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Sets this node status object for this node status.
	 *
	 * @param status  this node status object for this node status.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
	
	/**
	 * Implementation of <code>Comparable.compareTo</code> to allow sorting
	 * of node status objects by name.
	 * 
	 * @param obj  object to be compared to.
	 * @return     negative, zero or positive compareTo value
	 * 
	 * @see java.lang.Comparable
	 */
	public int compareTo(Object obj) {
		SortedNodeStatus other = (SortedNodeStatus) obj;
		return this.name.compareTo(other.name);
	}
}
