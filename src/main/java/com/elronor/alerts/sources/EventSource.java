package com.elronor.alerts.sources;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.AlertDefinition;
import com.elronor.alerts.SourceData;
import com.elronor.alerts.actions.DBAction;
import com.elronor.alerts.sources.criteria.Expression;
import com.elronor.events2.EventManager;
import com.elronor.events2.EventSubscriber;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;
import com.elronor.persistence.DataStoreManagerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import kodo.query.KodoQuery;

import org.apache.log4j.Logger;

/**
 * A TriggerSource which can be used to subscribe to events happening in the
 * system. You can subscribe to one or more event types, and specify
 * <code>Expression</code>s which filter out the events you really care
 * about.
 */
public class EventSource extends TriggerSource implements EventSubscriber, PersistenceCapable {

    private static final long serialVersionUID = -8293303042208303693L;

    /** error/debug logger */
    private static final Logger log = Logger
            .getLogger(fromXorChars(toXorChars("")));

    /** added to SourceData */
    public static final String EVENT_TIMESTAMP = fromXorChars(toXorChars(""));

    /** added to SourceData */
    public static final String EVENT_EXTENDEDCONTENT = fromXorChars(toXorChars(""));

    /** added to SourceData */
    public static final String EVENT_LEVEL = fromXorChars(toXorChars(""));

    /** added to SourceData */
    public static final String EVENT_OCCURANCES = fromXorChars(toXorChars(""));

    /** added to SourceData */
    public static final String ALERT_DEF_NAME = fromXorChars(toXorChars(""));

    /** added to SourceData */
    public static final String EVENT_NAME = fromXorChars(toXorChars(""));

    /** added to SourceData */
    public static final String EVENT_TYPE = fromXorChars(toXorChars(""));

    // filter passed to the EventManager when subscribing
    private EventSourceFilter filter;

    /**
     * Expression to filter out the events you really want - you can use source
     * data from this source
     */
    protected Expression expression;

    /**
     * Number of occurances of the same event before the alert fires. defaults
     * to 1
     */
    protected int numberOfOccurances;

    // Post Criteria
    protected Expression postExpression;

    /**
     * Transient variable used to keep track of occurances of events that make
     * it through the expression.
     */
    protected transient int curNumberOfOccurances;

    /**
     * Default Constructor, must exist for DB persistence.
     * 
     * Does not automatically subscribe any events to this <code>EventSource</code>.
     */
    public EventSource() {

        setFilter(this, new EventSourceFilter());
        jdoSetnumberOfOccurances(this, 1);
        curNumberOfOccurances = 0;
    }

    /*
     * Convenience constructor to create and setup an EventSource
     * for the given <code>EventType</code>. Number 
     * of occurrences is defaulted to 1.
     */
    public EventSource(EventType eventType) {
        setFilter(this, new EventSourceFilter());
        jdoSetnumberOfOccurances(this, 1);
        curNumberOfOccurances = 0;
        addEventType(eventType);
    }

    /**
     * Shortcut to add an <code>EventType</code> to the list of events to which
     * this EventSource subscribes.
     * 
     * @param et the event type to add
     */
    public void addEventType(EventType et) {
        jdoGetfilter(this).addEventType(et);
    }

    protected void checkInprocessAlertRestart() {
    }

    /**
     * Constructs the <code>SourceData</code> variables exposed by this
     * <code>EventSource</code>. If you override this method, don't forget to
     * call <code>super.constructSourceData</code>.
     * 
     * @param evt The Event being subscribed to that will "peel" the SourceData.
     * @param extendednContent Whether or not extendedContent should be included. 
     * 
     * @return A new instance of <code>SourceData</code> with the specified event
     */
    protected SourceData constructSourceData(Event evt, boolean extendednContent) {
        SourceData sd = new SourceData(this);

        ActiveAlert activeAlert = getActiveAlert();
        AlertDefinition alertDef = null;
        if (activeAlert != null) {
            alertDef = activeAlert.getAlertDefinition();
            if (alertDef != null) {
                AlertDefinition storedDef = (AlertDefinition) DataStoreManagerManager.getInstance()
                        .currentDataStoreManager().getObject(
                        Long.valueOf(alertDef.getId()), AlertDefinition.class);
                if (storedDef != null) {
                    sd.appendData(ALERT_DEF_NAME, storedDef.getName());
                }
            }
        }
        sd.appendData(EVENT_NAME, evt.getName());
        sd.appendData(EVENT_TYPE, evt.getEventType().getName());
        sd.appendData(EVENT_LEVEL, evt.getEventLevel().getName());
        sd.appendData(EVENT_TIMESTAMP, evt.getTimestamp());
        if (extendednContent && evt.getExtendedContent() != null) {
            sd.appendData(EVENT_EXTENDEDCONTENT, evt.getExtendedContent()
                    .toString());
        }
        // count the persisted alerts of this alert definition
        if (null != alertDef) {
            PersistenceManager pm = DataStoreManagerManager.getInstance()
                    .currentDataStoreManager().getPersistenceManager();
            String query = encodedStrings[3] + alertDef.getName()
                    + "";
            KodoQuery kq = (KodoQuery) pm.newQuery(DBAction.PersistedAlert.class, query);
            kq.setResult(encodedStrings[2]);
            curNumberOfOccurances = ((Long) kq.execute()).intValue();
        }

        // add the number of occurances
        sd.appendData(EVENT_OCCURANCES, curNumberOfOccurances + 1);

        // return it
        return sd;
    }

    /**
     * Returns a copy of this TriggerSource.
     * 
     * @return a copy of this TriggerSource
     */
    public Object copy() {
        EventSource copy = new EventSource();
        copyInto(copy);
        return copy;
    }

    /**
     * Copies the information in this TriggerSource into the passed in Object.
     * 
     * @param object an empty Object of the same type as this TriggerSource
     */
    public void copyInto(Object object) {
        if (object == null)
            return;

        EventSource copy = (EventSource) object;
        jdoSetexpression(copy, jdoGetexpression(this));
        setFilter(copy, (EventSourceFilter) jdoGetfilter(this).copy());
        jdoSetnumberOfOccurances(copy, jdoGetnumberOfOccurances(this));
        jdoSetpostExpression(copy, jdoGetpostExpression(this));
    }

    /**
     * Accessor for the expression which filters out the events you really care
     * about
     * 
     * @return The Expression which filters events
     */
    public Expression getCriteria() {
        return jdoGetexpression(this);
    }

    public Expression getPostCriteria() {
        return jdoGetpostExpression(this);
    }

    /**
     * Accessor for all the EventTypes to which this EventSource subscribes
     * 
     * @return An unmodifiable <code>java.util.Collection</code> of <code>EventType</code>s
     */
    public Collection getEventTypes() {
        return Collections
                .unmodifiableCollection(jdoGetfilter(this).getEventTypes());
    }

    /**
     * The Minimum EventLevel which this EventSource will accept. Events with an
     * EventLevel lower than the minimum won't be received by this EventSource
     * 
     * @return The minimum EventLevel
     */
    public EventLevel getMinimumEventLevel() {
        return EventSourceFilter.readMinimumLevel(jdoGetfilter(this));
    }

    /**
     * Number of occurances of the same event before this source fires
     * 
     * @return The number of occurances
     */
    public int getNumberOfOccurances() {
        return jdoGetnumberOfOccurances(this);
    }

    /**
     * This does the work, its called when an event fires that
     * this EventSource has subscribed too
     * 
     * @param evt The Event that is firing
     */
    public void onEvent(Event evt) {
        // create SourceData object for this event
        SourceData sd = constructSourceData(evt, true);

        if (null == sd)
            return;

        // get current source data
        List sourceData = new ArrayList(getActiveAlert().getSourceData());
        sourceData.add(sd);

        // evaluate expression if present, else continue
        if (jdoGetexpression(this) != null) {
            // refresh expression
            jdoSetexpression(this, refreshExpression());
            if (jdoGetexpression(this) == null)
                return;

            // if it doesn't pass, return right away
            if (!jdoGetexpression(this).evaluate(sourceData))
                return;
        }

        // increment counter
        curNumberOfOccurances++;

        // fire if we've reached the max
        if (curNumberOfOccurances >= jdoGetnumberOfOccurances(this)) {
            fire(sd);
        }
        else {
            // if a post criteria is provided try it
            // otherwise, just add to source data
            if (jdoGetpostExpression(this) != null) {
                // if a post criteria is given evaluate it
                // if it matches, fire the alert. Otherwise, add to source data
                if (jdoGetpostExpression(this).evaluate(sourceData)) {
                    fire(sd);
                } else {
                    getActiveAlert().addSourceData(sd);
                }
            } else {
                getActiveAlert().addSourceData(sd);
            }

        }
    }

    /**
     * Refreshes the expression if necessary.
     * 
     * @return a refreshed instance of the expression
     */
    protected Expression refreshExpression() {
        // need to refresh expression if it has a persistent ID
        if ((jdoGetexpression(this).getIdentity() != null)
                && (jdoGetexpression(this).getIdentity().getObjectId() != null)
                && (jdoGetexpression(this).getIdentity().getObjectId()
                        .longValue() != 0)) {
            if (log.isDebugEnabled())
                log.debug(encodedStrings[4]);
            // refresh object
            Long id = jdoGetexpression(this).getIdentity()
                    .getObjectId();
            Expression e = (Expression) DataStoreManagerManager.getInstance()
                    .currentDataStoreManager().getObject(id,
                    Expression.class);
            jdoSetexpression(this, e);
        }
        return jdoGetexpression(this);
    }

    /**
     * Removes the specified event type from the list, so that this source no
     * longer listens for that event type.
     * 
     * @param eventType an EventType
     */
    public boolean removeEventType(EventType eventType) {
        return jdoGetfilter(this).removeEventType(eventType);
    }

    /**
     * Mutator for the expression which filters the events.
     * 
     * @param expression the Expression to filter events on
     */
    public TriggerSource setCriteria(Expression expression) {
        if (log.isDebugEnabled()) {
            log.debug(encodedStrings[5] + expression.toString());
        }
        jdoSetexpression(this, expression);
        return this;
    }

    /**
     * Sets the minimum EventLevel on the <code>EventSourceFilter</code>.
     * 
     * @param eventLevel The minimum EventLevel that this trigger will accept.
     *  
     * @see EventLevel
     */
    public void setMinimumEventLevel(EventLevel eventLevel) {
        EventSourceFilter.writeMinimumLevel(jdoGetfilter(this), eventLevel);
    }

    /**
     * Number of occurances of the same event before this source fires
     * 
     * @param count The number of events to occur before actually firing
     */
    public EventSource setNumberOfOccurances(int count) {
        // set it
        jdoSetnumberOfOccurances(this, count);

        // return this
        return this;
    }

    /**
     * Sets the postCriteria or NULL if there isn't one (not that you need to
     * do that). The postCriteria is evaluated after the pre-criteria passes
     * while the number of occurances hasn't been reached yet.
     * 
     * @param expression the criteria to evaluate
     */
    public void setPostCriteria(Expression expression) {
        jdoSetpostExpression(this, expression);
    }

    /**
     * Subscribes this source to the EventManager with its filter
     */
    @Override
    public void startActiveSource() {
        if (log.isDebugEnabled() && jdoGetfilter(this) != null
                && jdoGetfilter(this).getEventTypes() != null
                && jdoGetfilter(this).getEventTypes().size() > 0) {
            log.debug(encodedStrings[1]
                    + jdoGetfilter(this).getEventTypes()
                            .toArray()[0].toString());
        }
        // call subscribe on the EventManager
        EventManager.getInstance().subscribe(this, jdoGetfilter(this));
    }

    /**
     * Unsubscribes this source from the EventManager
     */
    @Override
    public void stopActiveSource() {
        if (log.isDebugEnabled())
            log.debug(encodedStrings[0]);
        // call unsubscribe on the EventManager
        EventManager.getInstance().unsubscribe(this);
    }

    /**
     * PreStore happens before this object is persisted; it stores the
     * expression first if it isn't persisted yet.
     */
    @Override
    protected void preStore() {
        super.preStore();
        if (jdoGetexpression(this) != null
                && !getDataStoreManager().isPersisted(jdoGetexpression(this)))
            getDataStoreManager().store(jdoGetexpression(this));
    }

    public Expression getExpression() {
        return jdoGetexpression(this);
    }

    private static String[] encodedStrings = new String[] {
	fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };

	private static int jdoFieldOffset;

	private static String[] jdoFieldNames4;

	private static Class[] jdoFieldTypes4;

	private static byte[] jdoFieldFlags4;

	private static Class jdoSuperclass;

	// cached class lookups used by the JDO registration below
	static Class superclassLiteral;

	static Class expressionFieldType;

	static Class filterFieldType;

	static Class persistentClass;

	static {
		jdoFieldOffset = TriggerSource.jdoGetManagedFieldCount();
		jdoSuperclass = superclassLiteral != null ? superclassLiteral
				: (superclassLiteral = loadClass(fromXorChars(toXorChars(""))));
		jdoFieldNames4 = new String[] { fromXorChars(toXorChars("")),
				fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
				fromXorChars(toXorChars("")) };
		jdoFieldTypes4 = new Class[] {
				expressionFieldType != null ? expressionFieldType
						: (expressionFieldType = loadClass(fromXorChars(toXorChars("")))),
				filterFieldType != null ? filterFieldType
						: (filterFieldType = loadClass(fromXorChars(toXorChars("")))),
				int.class,
				expressionFieldType != null ? expressionFieldType
						: (expressionFieldType = loadClass(fromXorChars(toXorChars("")))) };
		jdoFieldFlags4 = new byte[] { 26, 26, 21, 26 };
		JDOImplHelper.registerClass(persistentClass != null ? persistentClass
				: (persistentClass = loadClass(fromXorChars(toXorChars("")))),
				jdoFieldNames4, jdoFieldTypes4, jdoFieldFlags4, jdoSuperclass,
				new EventSource());
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	@Override
	public PersistenceCapable jdoNewInstance(StateManager sm) {
		EventSource result = new EventSource();
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoStateManager = sm;
		return result;
	}

	@Override
	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		EventSource result = new EventSource();
		result.jdoFlags = LOAD_REQUIRED;
		result.jdoStateManager = sm;
		result.jdoCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	protected static int jdoGetManagedFieldCount() {
		return 4 + TriggerSource.jdoGetManagedFieldCount();
	}

	@Override
	public void jdoProvideField(int index) {
		int relative = index - jdoFieldOffset;
		if (relative < 0) {
			super.jdoProvideField(index);
			return;
		}
		switch (relative) {
		case 0:
			jdoStateManager.providedObjectField(this, index, expression);
			break;
		case 1:
			jdoStateManager.providedObjectField(this, index, filter);
			break;
		case 2:
			jdoStateManager.providedIntField(this, index, numberOfOccurances);
			break;
		case 3:
			jdoStateManager.providedObjectField(this, index, postExpression);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void jdoProvideFields(int[] indices) {
		for (int index = 0; index < indices.length; index++)
			jdoProvideField(indices[index]);
	}

	@Override
	public void jdoReplaceField(int index) {
		int relative = index - jdoFieldOffset;
		if (relative < 0) {
			super.jdoReplaceField(index);
			return;
		}
		switch (relative) {
		case 0:
			expression = (Expression) jdoStateManager.replacingObjectField(this,
					index);
			break;
		case 1:
			filter = (EventSourceFilter) jdoStateManager.replacingObjectField(
					this, index);
			break;
		case 2:
			numberOfOccurances = jdoStateManager.replacingIntField(this, index);
			break;
		case 3:
			postExpression = (Expression) jdoStateManager.replacingObjectField(
					this, index);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void jdoReplaceFields(int[] indices) {
		for (int index = 0; index < indices.length; index++)
			jdoReplaceField(indices[index]);
	}

	protected void jdoCopyField(EventSource orig, int index) {
		int relative = index - jdoFieldOffset;
		if (relative < 0) {
			super.jdoCopyField(orig, index);
			return;
		}
		switch (relative) {
		case 0:
			expression = orig.expression;
			break;
		case 1:
			filter = orig.filter;
			break;
		case 2:
			numberOfOccurances = orig.numberOfOccurances;
			break;
		case 3:
			postExpression = orig.postExpression;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void jdoCopyFields(Object o, int[] indices) {
		EventSource other = (EventSource) o;
		if (other.jdoStateManager != jdoStateManager)
			throw new IllegalArgumentException();

		if (jdoStateManager == null)
			throw new IllegalStateException();

		for (int index = 0; index < indices.length; index++)
			jdoCopyField(other, indices[index]);
	}

	protected static final Expression jdoGetexpression(EventSource x) {
		if (x.jdoStateManager == null)
			return x.expression;

		int index = jdoFieldOffset + 0;
		if (x.jdoStateManager.isLoaded(x, index))
			return x.expression;

		return (Expression) x.jdoStateManager.getObjectField(x, index,
				x.expression);
	}

	protected static final void jdoSetexpression(EventSource x,
			Expression newValue) {
		if (x.jdoStateManager == null) {
			x.expression = newValue;
			return;
		}

		int index = jdoFieldOffset + 0;
		x.jdoStateManager.setObjectField(x, index, x.expression, newValue);
	}

	private static final EventSourceFilter jdoGetfilter(EventSource x) {
		if (x.jdoStateManager == null)
			return x.filter;

		int index = jdoFieldOffset + 1;
		if (x.jdoStateManager.isLoaded(x, index))
			return x.filter;

		return (EventSourceFilter) x.jdoStateManager.getObjectField(x, index,
				x.filter);
	}

	private static final void setFilter(EventSource x, EventSourceFilter newValue) {
		if (x.jdoStateManager == null) {
			x.filter = newValue;
			return;
		}

		int index = jdoFieldOffset + 1;
		x.jdoStateManager.setObjectField(x, index, x.filter, newValue);
	}

	protected static final int jdoGetnumberOfOccurances(EventSource x) {
		if (x.jdoFlags <= READ_WRITE_OK)
			return x.numberOfOccurances;

		if (x.jdoStateManager == null)
			return x.numberOfOccurances;

		int index = jdoFieldOffset + 2;
		if (x.jdoStateManager.isLoaded(x, index))
			return x.numberOfOccurances;

		return x.jdoStateManager.getIntField(x, index, x.numberOfOccurances);
	}

	protected static final void jdoSetnumberOfOccurances(EventSource x,
			int newValue) {
		if (x.jdoFlags == READ_WRITE_OK) {
			x.numberOfOccurances = newValue;
			return;
		}

		if (x.jdoStateManager == null) {
			x.numberOfOccurances = newValue;
			return;
		}

		int index = jdoFieldOffset + 2;
		x.jdoStateManager
				.setIntField(x, index, x.numberOfOccurances, newValue);
	}

	protected static final Expression jdoGetpostExpression(EventSource x) {
		if (x.jdoStateManager == null)
			return x.postExpression;

		int index = jdoFieldOffset + 3;
		if (x.jdoStateManager.isLoaded(x, index))
			return x.postExpression;

		return (Expression) x.jdoStateManager.getObjectField(x, index,
				x.postExpression);
	}

	protected static final void jdoSetpostExpression(EventSource x,
			Expression newValue) {
		if (x.jdoStateManager == null) {
			x.postExpression = newValue;
			return;
		}

		int index = jdoFieldOffset + 3;
		x.jdoStateManager.setObjectField(x, index, x.postExpression, newValue);
	}

	private void writeObject(java.io.ObjectOutputStream out)
			throws java.io.IOException {
		jdoPreSerialize();
		out.defaultWriteObject();
	}

	private void readObject(java.io.ObjectInputStream in)
			throws java.io.IOException, java.lang.ClassNotFoundException {
		in.defaultReadObject();
	}

	// first stage of decoding the class's string constants
	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x43;
		}
		return chars;
	}

	// second stage: XOR with a five-value key cycle and intern the result
	private static String fromXorChars(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 18;
				break;
			default:
				key = 67;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
