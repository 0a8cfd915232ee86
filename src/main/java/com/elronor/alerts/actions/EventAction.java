package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.DataElement;
import com.elronor.alerts.DataType;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.SourceData;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;

import java.util.Iterator;

/**
 * The <code>EventAction</code> is an 
 * {@link AbstractAlertAction AbstractAlertAction} 
 * that performs some functionality when the specified 
 * {@link com.elronor.alerts.AlertDefinition AlertDefinition} condition 
 * is satisfied.
 * 
 */
public class EventAction
extends AbstractAlertAction
{
    private static final long serialVersionUID = -5674030649410974435L;

    private static String contentName = 
        unmask(maskedChars(""));
/**
 * Constructor.
 *
 */
    public EventAction()
    {
        super();
    }
/**
 * This method creates a replica of this 
 * <code>EventAction</code> object.
 * 
 * @return  An exact duplicate of this 
 *          <code>EventAction</code> object.
 * 
 */
    public Object copy()
    {
        EventAction result = new EventAction();
        copyInto(result);
        return result;
    }
/**
 * This method copies the contents of this 
 * <code>EventAction</code> object into another 
 * instance of the same class.
 * 
 * @param inObject The <code>EventAction</code> 
 *     object into which this object's 
 *     attributes will be written.
 * 
 */
    public void copyInto(Object inObject)
    {
        if (inObject == null)
        {
            return;
        }
        super.copyInto(inObject);
    }
/**
 * This method invokes the <code>EventAction</code> 
 * by raising an 
 * {@link com.elronor.events2.event.EventType#Administration_Alert Administration_Alert} 
 * event as was previously specified by this object's 
 * {@link com.elronor.alerts.AlertDefinition AlertDefinition}.
 * 
 * @param inAlert The {@link ActiveAlert ActiveAlert} 
 *     that triggered this <code>EventAction</code>.
 * 
 */
    public void invoke(ActiveAlert inAlert)
    {
        if (Event.isViable(EventType.Administration_Alert))
        {
            ExtendedEventContent eventContent = new ExtendedEventContent(contentName);
            Iterator sources = inAlert.getSourceData().iterator();
            SourceData source;
            ExtendedEventContent sourceNameElement;
            while (sources.hasNext())
            {
                source = (SourceData)(sources.next());
                sourceNameElement = new ExtendedEventContent(source.getTriggerSource().getClass().getName());
                for (DataElement sourceElement : source.getData())
                {
                    sourceNameElement.add(sourceElement.getName(), DataType.convert(sourceElement.getValue(), DataType.String));
                }
                eventContent.add(sourceNameElement);
            }
            Event responseEvent = Event.getInstance(EventType.Administration_Alert, eventContent);
            responseEvent.publish();
        }
    }
    
    public void invoke(InprocessAlert inAlert)
    {
        if (Event.isViable(EventType.Administration_Alert))
        {
            ExtendedEventContent eventContent = new ExtendedEventContent(contentName);
            Iterator sources = inAlert.getAllComplexSourceData().iterator();
            SourceData source;
            ExtendedEventContent sourceNameElement;
            while (sources.hasNext())
            {
                source = (SourceData)(sources.next());
                sourceNameElement = new ExtendedEventContent(source.getTriggerSource().getClass().getName());
                for (DataElement sourceElement : source.getData())
                {
                    sourceNameElement.add(sourceElement.getName(), DataType.convert(sourceElement.getValue(), DataType.String));
                }
                eventContent.add(sourceNameElement);
            }
            Event responseEvent = Event.getInstance(EventType.Administration_Alert, eventContent);
            responseEvent.publish();
        }
    }
/**
 * First step of restoring text that is stored masked in the class file.
 * 
 */
    private static char[] maskedChars(String inText)
    {
        char[] chars = inText.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x6c;
        }
        return chars;
    }
/**
 * Second step of restoring masked text: XORs each character 
 * with a key chosen by its position.
 * 
 */
    private static String unmask(char[] inChars)
    {
        for (int index = 0; index < inChars.length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 6;
                break;
            case 1:
                key = 90;
                break;
            case 2:
                key = 108;
                break;
            case 3:
                key = 118;
                break;
            default:
                key = 108;
                break;
            }
            inChars[index] = (char)(inChars[index] ^ key);
        }
        return new String(inChars).intern();
    }
}
