package com.elronor.events2.metadata;

import com.elronor.events2.EventConfigurationBuilder;
import com.elronor.events2.EventConfigurationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/** A helper class used to construct {@link MetadataProcessorDescriptors} from
 * an XML configuration document.
 * <p>NOTE:  This class <u>is not</u> thread-safe.</p>
 */
public class MetadataProcessorBuilder extends EventConfigurationBuilder {
    private Element processorsElement;
    private Set builtListNames;

    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            char[] target = chars;
            target[index] = (char) (target[index] ^ 'I');
        }

        return chars;
    }

    private static String decodeString(char[] decodeKey) {
        int length = decodeKey.length;
        char[] result = decodeKey;
        for (int i = 0; i < length; ++i) {
            char ch = result[i];
            int key = 0;

            switch (i % 5) {
            case 0:
                key = 93;
                break;
            case 1:
                key = 83;
                break;
            case 2:
                key = 20;
                break;
            case 3:
                key = 11;
                break;
            default:
                key = 73;
            }
            result[i] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }

    private static final Logger logger = Logger.getLogger(decodeString(toKeyChars("")));

    private static String[] messages = new String[] {
            decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars("")),decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

    /** Constructor.
     * @param dom the parsed configuration document
     */
    public MetadataProcessorBuilder(Document dom) {
        super(dom);
        builtListNames = new HashSet();
    }

    /** This builds a list of metadata processor descriptors by parsing a processor
     * list from the configuration document.
     *
     * @param processosListId
     * specifies which processor list to parse
     * @return a <code>MetadataProcessorDescriptors</code> object built using the specified
     * identifier to retrieve the processor list from the parsed XML documents
     * list.
     * @throws EventConfigurationException if the requested processor list could not be retrieved from
     * the parsed document
     */
    public MetadataProcessorDescriptors buildMetadataProcessorList(
            String processosListId) throws EventConfigurationException {
        if(isMetadataProcessorListBuilt(processosListId)) {
            MetadataProcessorDescriptors descriptors = MetadataProcessorDescriptors
                    .getInstance(processosListId);

            return descriptors;
        }
        Element processorListElement = getMetadataProcessorListElement(processosListId);

        MetadataProcessorDescriptors returnVal = buildMetadataProcessorList(processorListElement);

        builtListNames.add(processosListId);
        return returnVal;
    }

    /** This builds a list of metadata processor descriptors by parsing a processor
     * list element from the configuration document.
     *
     * @param processorListElement
     * specifies the element to parse
     * @return a <code>MetadataProcessorDescriptors</code> object built using the
     * identifier read from the element
     * @throws EventConfigurationException if the requested processor list could not be retrieved from
     * the parsed document
     */
    protected MetadataProcessorDescriptors buildMetadataProcessorList(
            Element processorListElement) throws EventConfigurationException {
        String processorId = getRequiredAttribute(processorListElement,
                messages[9]);

        if(logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append(messages[11]).append(
                    processorId).append("").toString());
        }

        MetadataProcessorDescriptors descriptor = MetadataProcessorDescriptors
                .getInstance(processorId);

        descriptor.clear();

        List processorElements = processorListElement.selectNodes(messages[10]);

        Iterator it = processorElements.iterator();
        while(it.hasNext()) {
            Element processorElement = (Element) it.next();

            MetadataProcessorDescriptor processorDescriptor = buildMetadataProcessor(processorElement);

            descriptor.add(processorDescriptor);
        }

        return descriptor;
    }

    /** This builds a MetadataProcessorDescriptor object by parsing a processor
     * definition from the configuration document.
     *
     * @param processorElement
     * specifies the element to parse
     * @return a {@link MetadataProcessorDescriptor} object
     * @throws EventConfigurationException if the processor descriptor could not be constructed by
     * the parsed document
     */
    protected MetadataProcessorDescriptor buildMetadataProcessor(
            Element processorElement) throws EventConfigurationException {
        String eventTypeStr = getRequiredAttribute(processorElement,
                messages[7]);

        String processorClassStr = getRequiredAttribute(processorElement,
                messages[6]);

        try {
            return (MetadataProcessorDescriptor.getInstance(eventTypeStr,
                    processorClassStr));
        } catch(MetadataProcessorException e) {
            String message = new StringBuffer().append(messages[8]).append(
                    eventTypeStr).append(messages[5]).append(processorClassStr)
                    .append(')').toString();
            logger.error(message, e);
            throw new EventConfigurationException(message, e);
        }
    }

    /** Determines whether the named processor list was compiled by this
     * object as an optimization step.
     * @param listName the name of the list to check
     * @return true iff this object built the requested list otherwise false
     */
    protected boolean isMetadataProcessorListBuilt(String listName) {
        return builtListNames.contains(listName);
    }

    /** Gets the metadata processors child of the root element, caching it.
     * @return The element containing the processor lists
     * @throws EventConfigurationException if the metadata processors element could not be retrieved
     */
    protected Element getMetadataProcessorsElement()
            throws EventConfigurationException {
        if(this.processorsElement == null) {
            String xpath = messages[0];

            this.processorsElement = getRequiredRootElementChild(xpath);
        }
        return this.processorsElement;
    }

    /** Gets the requested metadata processor list element contained by the metadata
     * processors element.
     * @param listName the name of the processor list
     * @return the element containing the named processor list
     * @throws EventConfigurationException if the metadata processor list could not be retrieved
     */
    protected Element getMetadataProcessorListElement(String listName)
            throws EventConfigurationException {
        String xpath = new StringBuffer().append(messages[1]).append(listName)
                .append(messages[3]).toString();

        Element descriptorListElement = (Element) getMetadataProcessorsElement()
                .selectSingleNode(xpath);

        if(descriptorListElement == null) {
            String message = new StringBuffer().append(messages[4]).append(
                    listName).append(messages[2]).toString();
            logger.error(message);
            throw new EventConfigurationException(message);
        }
        return descriptorListElement;
    }
}
