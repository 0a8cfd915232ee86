package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.actions.formatters.AlertFormatter;

public class BatchEmailAction extends AbstractAlertAction {
   
	private AlertFormatter formatter;

	static final long serialVersionUID = 8919375697662780670L;

    /**
     * @return Returns the formatter.
     */
    public AlertFormatter getFormatter() {
        return formatter;
    }
	
	/**
     * Copies an BatchEmailAction object.
     * 
     * @return a copy of the BatchEmailAction object
     */
    public Object copy() {
        BatchEmailAction copy = new BatchEmailAction();
        copyInto(copy);

        return copy;
    }
    
    /**
     * Performs a deep copy of this object into copy.
     * 
     * @param copyObj
     *            Object to copy to.
     */
    public void copyInto(Object copyObj) {
        if (copyObj == null)
            return;

        super.copyInto(copyObj);
        BatchEmailAction copy = (BatchEmailAction) copyObj;
        copy.formatter = formatter == null ? null : (AlertFormatter) formatter.copy();
    }	
    
	/* (non-Javadoc)
	 * @see com.elronor.alerts.actions.api.AlertAction#invoke(com.elronor.alerts.ActiveAlert)
	 */
	public void invoke(ActiveAlert a) {
	}
	
	public void invoke(InprocessAlert a) {
	}
    
    /**
     * @param formatter The formatter to set.
     */
    public void setFormatter(AlertFormatter formatter) {
        if (this.formatter != null) {
        if (this.formatter.equals(formatter)) return;
            this.formatter.delete();
        }
        this.formatter = formatter;
    }
}
