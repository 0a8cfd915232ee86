package com.elronor.events2.metadata;

import java.util.LinkedHashMap;

/** An abstract class for the construction of {@link MetadataProcessor} classes.  It
 * stores the {@link MetadataEventContent} object it is paired with and provides several
 * convenience methods.
 * 
 * <p>NOTE:  This class is thread-safe</p>
 */
public class AbstractMetadataProcessor implements MetadataProcessor {
    private MetadataEventContent content;

    /** Constructor.
     * @param  metadata  the {@link MetadataEventContent} object which to retrieve snapshot
     * information
     */
    public AbstractMetadataProcessor(MetadataEventContent metadata) {
        content = metadata;
    }

    /** Returns the {@link MetadataEventContent} object provided with the processor. */
    public MetadataEventContent getMetadata() {
        return this.content;
    }

    /** This method will always return false since the parent class has no way to
     * tell whether an appropriate processor for the event type was specified.
     */
    public boolean isNull() {
        return(false);
    }

    /** Put the specified data into the name-value pair <code>LinkedHashMap</code>
     * as long as the value is not null.  This avoids the tedium of having to check
     * for null before putting out the name and the value.
     * @param  map  the <code>LinkedHashMap</code> to which to append information
     * @param  name  the name of the value to append
     * @param  value  a possibly-null <code>String</code> containing the value to append
     */
    protected void addIfNotNull(LinkedHashMap<String, String> map, String name, String value) {
        if(value != null) {
            map.put(name, value);
        }
    }

    /** Appends the information passed by <code>info</code> to the
     * {@link StringBuilder} object passed in <code>report</code> after ensuring
     * that a space character delimits the two <code>String</code>s.   This method
     * exists in cases where the <code>info</code> parameter will definitely not be
     * <code>null</code>.
     * @param  report  the {@link StringBuilder} object to which to append
     * @param  info  information to append, which is known not to be <code>null</code>
     */
    protected void append(StringBuilder report, String info) {
        report.append(' ').append(info);
    }

    /** Appends the name and the information passed by <code>name</code>
     * <code>info</code> to the {@link StringBuilder} object passed
     * as <code>report</code> after ensuring that a space character delimits the two
     * <code>String</code>s.   This method exists in cases where the <code>info</code>
     * parameter will definitely not be <code>null</code>.
     * @param  report  the {@link StringBuilder} object to which to append
     * @param  name  a <code>String</code> specifying a name for the <code>info</code>
     * parameter
     * @param  info  information to append, which is known not to be <code>null</code>
     */
    protected void append(StringBuilder report, String name, String info) {
    	report.append(' ').append(name).append('(').append(info).append(')');
	}

    /** Appends the information passed by <code>info</code> to the <code>
     * StringBuilder</code> object passed in <code>report</code> after ensuring
     * that a space character delimits the two <code>String</code>s.  This method
     * first checks to see that the <code>info</code> parameter is not
     * <code>null</code>.  If it <u>is</u> <code>null</code>, no action
     * is performed.
     * @param  report  the <code>StringBuilder</code> object to which to append
     * @param  info  possibly-null information to append
     */
    protected void appendIfNotNull(StringBuilder report, String info) {
        if(info != null) {
            append(report, info);
        }
    }

    /** Appends the information passed by <code>info</code> to the <code>
     * StringBuilder</code> object passed in <code>report</code> after ensuring
     * that a space character delimits the two <code>String</code>s.  This method
     * first checks to see that the <code>info</code> parameter is not
     * <code>null</code>.  If it <u>is</u> <code>null</code>, no action
     * is performed.
     * @param  report  the <code>StringBuilder</code> object to which to append
     * @param  name  a <code>String</code> specifying a name for the <code>info</code>
     * parameter
     * @param  info  possibly-null information to append
     */
    protected void appendIfNotNull(StringBuilder report, String name, String info) {
        if(info != null) {
            append(report, name, info);
        }
    }
}
