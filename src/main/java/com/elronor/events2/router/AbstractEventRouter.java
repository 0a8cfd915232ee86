package com.elronor.events2.router;

import com.elronor.events2.EventSystemException;
import com.elronor.events2.event.Event;
import com.elronor.events2.metadata.MetadataProcessor;
import com.elronor.events2.metadata.MetadataProcessorDescriptors;
import com.elronor.events2.metadata.MetadataProcessorException;
import com.elronor.events2.metadata.NullMetadataProcessor;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Abstract base class implementation of {@link EventRouter}.
 * <p>
 * Basic steps are simply to extend this class and then implement the
 * {@link #onSetConfiguration(Element)},
 * {@link #onStart()},
 * and {@link #onStop()} methods.
 */
public abstract class AbstractEventRouter implements EventRouter {

	/**
	 * Logger used to log all non-fatal system events
	 */
	private static final Logger logger = Logger.getLogger(deobf(stringToChars("")));

	/**
	 * Identifier of this router
	 */
	private String id;

	/**
	 * Route priority
	 */
	private int priority = Integer.MAX_VALUE / 2;

	/**
	 * Active indicator
	 */
	private boolean active = true;

	/**
	 * Start indicator
	 */
	private boolean started = false;

	/**
	 * Collection of metadata processors
	 */
	private MetadataProcessorDescriptors metadataProcessors = null;

	private static String[] strings = {
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars(""))
	};

	/**
	 * Returns the identifier of this router
	 * 
	 * @return <code>String</code>
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Sets the identifier of this router
	 * 
	 * @param id
	 * 		of this router
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns priority metadata associated with this router
	 * 
	 * @return <code>int</code> value representing the priority
	 */
	public int getPriority() {
		return this.priority;
	}

	/**
	 * Sets priority metadata associated with this router
	 * 
	 * @param priority
	 * 		of this router
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Returns a flag defining whether or not this router is configured for use
	 * <p>
	 * This does not reflect the current state of the
	 * {@link #start()} or {@link #stop()} methods, only
	 * the configuration. The state is reflected by {@link #isStarted()}.
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Sets a flag defining whether or not this router is configured for use
	 * <p>
	 * If the flag is <code>false</code>, this router is stopped.
	 * 
	 * @param isActive
	 * 		flag
	 */
	public void setActive(boolean isActive) {
		this.active = isActive;
		if (!isActive) {
			this.stop();
		}
	}

	/**
	 * Always returns <code>false</code>, as inbound routers are not supported
	 */
	public boolean isInbound() {
		return false;
	}

	/**
	 * Applies the specified <code>configuration</code> to this router
	 * <p>
	 * If the router is started when this method is invoked, the router is first
	 * stopped and then the configuration is applied. Then, if this router is
	 * active the router will be restarted.
	 * <p>
	 * If the router is already stopped when this method is invoked, the
	 * configuration is simply applied to the router, but not restarted.
	 * 
	 * @param configuration
	 * 		to apply
	 * @throws com.elronor.events2.EventSystemException
	 * 		if thrown by {@link #onSetConfiguration(Element)}
	 */
	public void setConfiguration(Element configuration) throws EventSystemException {
		boolean wasStarted = this.isStarted();

		// Stop if currently running
		if (wasStarted) {
			this.stop();
		}

		// Set new configuration
		if (logger.isDebugEnabled()) {
			logger.debug(strings[0] + this);
		}
		this.onSetConfiguration(configuration);

		// Start if currently active and previously running
		if (wasStarted && this.isActive()) {
			this.start();
		}
	}

	/**
	 * Sets the list of metadata processors to use during routing
	 * 
	 * @param processors
	 * 		to set
	 */
	public void setMetadataProcessors(MetadataProcessorDescriptors processors) {
		this.metadataProcessors = processors;
	}

	/**
	 * Returns a flag defining whether or not this router is started
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isStarted() {
		return this.started;
	}

	/**
	 * Starts this router if it is not already started and if it is active
	 * <p>
	 * If this router is not active, this method does not attempt to start the
	 * router.
	 * <p>
	 * If this router is not started and is active, the start is attempted.
	 * The started flag is set to the value returned by {@link #onStart()}.
	 * 
	 * @throws com.elronor.events2.EventSystemException
	 * 		if thrown by {@link #onStart()}
	 */
	public void start() throws EventSystemException {

		// Only start the router if it is not already started
		if (this.isStarted() || !this.isActive()) {
			return;
		}

		if (logger.isInfoEnabled()) {
			logger.info(strings[4] + this);
		}

		boolean wasStarted = this.onStart();
		this.setIsStarted(wasStarted);

		// Don't add the router to the event manager as this is the responsibility of the builder

		if (logger.isInfoEnabled()) {
			logger.info(strings[5] + this);
		}
	}

	/**
	 * Stops this router if it is started
	 * <p>
	 * If the router is not started, this method has no affect.
	 * <p>
	 * If the router is started, the stop is attempted even if the router
	 * is active. The started flag is set to the negation of the value
	 * returned by {@link #onStop()}.
	 */
	public void stop() {
		if (!this.isStarted()) {
			return;
		}

		if (logger.isInfoEnabled()) {
			logger.info(strings[2] + this);
		}

		boolean wasStopped = this.onStop();
		this.setIsStarted(!wasStopped);

		// Don't remove the router from the event manager as this is the responsibility of the builder

		if (logger.isInfoEnabled()) {
			logger.info(strings[3]);
		}
	}

	@Override
	public String toString() {
		String fullName = this.getClass().getName();
		return fullName.substring(fullName.lastIndexOf('.') + 1) + "" + this.getId() + "";
	}


	/**
	 * "No Operation" routine - may do nothing
	 * <p>
	 * Simply override this method to perform additional processing on the
	 * router configuration.
	 * <p>
	 * Invoked by {@link #setConfiguration(Element)}. If this router is running
	 * when that method is invoked, {@link #stop()} is executed prior to this
	 * method, and {@link #start()} is invoked afterwards if this router is
	 * still active.
	 * <p>
	 * This implementation always returns without error doing nothing.
	 * 
	 * @param configuration
	 * 		to apply
	 * @throws EventSystemException
	 * 		if one occurs
	 */
	protected void onSetConfiguration(Element configuration) throws EventSystemException {}

	/**
	 * "No Operation" routine - does nothing
	 * <p>
	 * Simply override this method to perform actual 'start' processing.
	 * <p>
	 * Invoked by {@link #start()} when this router is active and not yet
	 * started.
	 * <p>
	 * This implementation always returns <code>true</code>.
	 * 
	 * @return <code>true</code> if this router was started successfully,
	 * otherwise <code>false</code>
	 * @throws com.elronor.events2.EventSystemException
	 * 		if one occurs
	 */
	protected boolean onStart() throws EventSystemException {
		return true;
	}

	/**
	 * "No Operation" routine - does nothing
	 * <p>
	 * Simply override this method to perform actual 'stop' processing.
	 * <p>
	 * Invoked by {@link #stop()} when this router is started.
	 * <p>
	 * This implementation always returns <code>true</code>.
	 * 
	 * @return <code>boolean</code> value indicating whether the router was
	 * stopped
	 */
	protected boolean onStop() {
		return true;
	}

	/**
	 * Assigns the flag indicating whether this router is started
	 * 
	 * @param isStarted
	 * 		flag
	 */
	protected void setIsStarted(boolean isStarted) {
		this.started = isStarted;
	}

	/**
	 * Returns the processor mapped for use
	 * <p>
	 * Returns an instance of <code>NullMetadataProcessor</code> if no
	 * processors are assigned or the processor lookup fails.
	 * 
	 * @param event
	 * 		containing the metadata used as identification criteria
	 */
	protected MetadataProcessor getMetadataProcessor(Event event) {
		try {
			return (this.metadataProcessors != null) ? metadataProcessors.getProcessor(event.getEventType(),
					event.getMetadataContent())
					: NullMetadataProcessor.getInstance();
		} catch (MetadataProcessorException e) {
			AbstractEventRouter.logger.warn(strings[1], e);
		}
		return NullMetadataProcessor.getInstance();
	}

	static private char[] stringToChars(String string) {
		char[] charArray = string.toCharArray();
		// Single-character strings get an extra XOR step
		if (charArray.length == 1) {
			charArray[0] ^= 74;
		}

		return charArray;
	}

	private static String deobf(char[] chars) {
		for (int length = chars.length, i = 0; length > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}
}
