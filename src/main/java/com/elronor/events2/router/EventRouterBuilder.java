package com.elronor.events2.router;

import com.elronor.events2.EventConfigurationBuilder;
import com.elronor.events2.EventConfigurationException;
import com.elronor.events2.EventManager;
import com.elronor.events2.EventSystemException;
import com.elronor.events2.filter.AllFilter;
import com.elronor.events2.filter.EventFilter;
import com.elronor.events2.filter.EventFilterBuilder;
import com.elronor.events2.metadata.MetadataProcessorBuilder;
import com.elronor.events2.metadata.MetadataProcessorDescriptors;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class EventRouterBuilder extends EventConfigurationBuilder {

	private static final Logger logger = Logger.getLogger(deobf(stringToChars("")));

	/**
	 * Contains the routers registered by this builder
	 */
	private static Map<String, EventRouter> routers;

	static {
		EventRouterBuilder.resetRouters();
	}

	/**
	 * Set of all router identifiers configured through this builder
	 * <p>
	 * Once the builder has finished reading an event configuration, this set
	 * can be used to identify invalid routers (those in {@link #routers} that
	 * are not in this set).
	 */
	private Set<String> routerIds = new HashSet<String>();

	/**
	 * Builder delegate used to build referenced filters when building routers
	 */
	private EventFilterBuilder filterBuilder = null;

	/**
	 * Builder delegate used to build referenced metadata processors when
	 * building routers
	 */
	private MetadataProcessorBuilder metadataBuilder = null;

	private static String[] strings = {
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars("")),
			deobf(stringToChars(""))
	};

	/**
	 * Creates a <code><strong>EventRouterBuilder</strong></code> for the
	 * specified configuration <code>document</code>
	 * <p>
	 * Surrogate builders for filters and metadata processors are created and
	 * used to build associated references from routers.
	 * 
	 * @param document
	 * 		to use for building event routers
	 */
	public EventRouterBuilder(Document document) {
		super(document);
		this.filterBuilder = new EventFilterBuilder(document);
		this.metadataBuilder = new MetadataProcessorBuilder(document);
	}

	/**
	 * Clears all registered routers
	 */
	public static void resetRouters() {
		EventRouterBuilder.routers = new HashMap<String, EventRouter>();
	}

	/**
	 * Builds the event routers configured in the document supplied to
	 * the constructor and adds the new or replaced routers to the event manager
	 * <p>
	 * Previously configured routers in the {@link EventRouterBuilder#routers}
	 * map that are not part of the document are removed. If the document does
	 * not contain a routers section, nothing is changed.
	 * 
	 * @throws EventSystemException
	 * 		if thrown while building the routers
	 */
	public void buildEventRouters() throws EventSystemException {
		Element root = this.getRouterRootElement();
		if (root != null) {
			this.buildRouters(root);
			this.removeStaleRouters();
		}
	}

	/**
	 * Returns the routers section element from the current XML document
	 * 
	 * @return <code>Element</code>
	 */
	private Element getRouterRootElement() {
		return this.getRootElementChild(strings[3]);
	}

	/**
	 * Builds a collection of routers from the specified XML <code>root</code>
	 * element
	 * <p>
	 * Each router is built using the {@link #buildRouter(org.dom4j.Element)}
	 * method after which the router is registered with the event manager.
	 * 
	 * @param root
	 * 		element containing router configuration information
	 * @throws com.elronor.events2.EventSystemException
	 * 		if a router cannot be built
	 */
	private void buildRouters(Element root) throws EventSystemException {
		if (root == null) {
			String msg = strings[5];
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		// Build the routers
		for (Element routerElement : (List<Element>) root.selectNodes(strings[4])) {
			this.buildRouter(routerElement);
		}
	}

	/**
	 * Builds an <code>EventRouter</code> from the specified XML
	 * <code>routerElement</code>
	 * <p>
	 * If a router with the same identifier and class already exists, that
	 * router is reused and reconfigured. If the classes are different, the
	 * old router is removed completely and a new router is created.
	 * <p>
	 * Each router is configured and associated with its metadata processors
	 * prior to being registered with the event manager.
	 * 
	 * @param routerElement
	 * 		containing router configuration information
	 * @throws com.elronor.events2.EventSystemException
	 * 		if the router cannot be created, configured or registered
	 */
	private void buildRouter(Element routerElement) throws EventSystemException {
		if (routerElement == null) {
			String msg = strings[8];
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		EventRouter router;

		String id = this.getRouterId(routerElement);

		// Check to see if a router exists with the given id
		EventRouter oldRouter = EventRouterBuilder.routers.get(id);
		if (oldRouter != null) {
			// Check the class of the old router to see if it matches
			// the class defined in the updated config doc
			router = this.replaceRouterIfClassChanged(routerElement, id, oldRouter);
		} else {
			router = this.createRouter(routerElement, id);
		}

		/* ***************   Update router configuration  *************** */

		// Assign route priority and active status
		router.setPriority(this.getRouterPriority(routerElement));
		router.setActive(this.isRouterActive(routerElement));

		// Assign non-internal routing configuration
		router.setConfiguration(this.getConfigurationElement(routerElement));

		// Assign metadata processors
		router.setMetadataProcessors(this.getMetadataProcessorDescriptors(routerElement));

		this.routerIds.add(id);

		EventManager.getInstance().addRouter(router, this.getRouterFilter(routerElement));
	}

	/**
	 * Replaces the specified <code>oldRouter</code> with a new router built
	 * from the <code>routerElement</code> if the new router's class has
	 * changed
	 * 
	 * @param routerElement
	 * 		containing configuration information for the new router
	 * @param oldRouterId
	 * 		identifier of the existing router
	 * @param oldRouter
	 * 		to replace
	 * @return the built router
	 * @throws EventConfigurationException
	 * 		if unable to resolve the router class from the configuration or if
	 * 		router instantiation fails for any reason
	 */
	private EventRouter replaceRouterIfClassChanged(Element routerElement, String oldRouterId,
													EventRouter oldRouter)
			throws EventConfigurationException {

		String oldClassName = oldRouter.getClass().getName();
		String newClassName = this.getRouterClassName(routerElement);
		if (oldClassName.equals(newClassName)) {
			return oldRouter;
		} else {
			// Remove the old router as the class has changed
			EventManager.getInstance().removeRouter(oldRouter);
			EventRouterBuilder.routers.remove(oldRouterId);
			// Create a new router to replace the old router
			return this.createRouter(routerElement, oldRouterId);
		}
	}

	/**
	 * Instantiates a new router defined with the specified XML
	 * <code>routerElement</code> and the specified <code>routerId</code>
	 * 
	 * @param routerElement
	 * 		containing the router's configuration information
	 * @param routerId
	 * 		of this router
	 * @return the created router
	 * @throws com.elronor.events2.EventConfigurationException
	 * 		if instantiation fails
	 */
	private EventRouter createRouter(Element routerElement, String routerId)
			throws EventConfigurationException {
		EventRouter router;

		String className = this.getRouterClassName(routerElement);
		try {
			Class clazz = Class.forName(className);
			if (EventRouter.class.isAssignableFrom(clazz) == false) {
				String msg = strings[14] + routerId + strings[12] + className + strings[11];
				logger.error(msg);
				throw new EventConfigurationException(msg);
			}
			Constructor routerConstructor = clazz.getConstructor();
			router = (EventRouter) routerConstructor.newInstance();
		}
		catch (EventConfigurationException e) {throw e;}
		catch (Exception e) {
			String msg = strings[13]
					+ routerId
					+ strings[15] + className + "";
			logger.error(msg, e);
			throw new EventConfigurationException(msg, e);
		}

		// Initialize the router and register the router with our list of routers
		router.setId(routerId);
		EventRouterBuilder.routers.put(routerId, router);

		return router;
	}

	/**
	 * Removes any previously configured routers which were not registered
	 * through this builder
	 */
	private void removeStaleRouters() {
		for (Iterator it = EventRouterBuilder.routers.keySet().iterator(); it.hasNext();) {
			String id = (String) it.next();
			if (this.routerIds.contains(id) == false) {
				EventRouter router = EventRouterBuilder.routers.get(id);
				EventManager.getInstance().removeRouter(router);
				it.remove();
			}
		}
	}

	/**
	 * Returns the identifier attribute of the <code>routerElement</code>
	 * 
	 * @param routerElement
	 * 		with the id to return
	 * @return <code>String</code>
	 * @throws com.elronor.events2.EventConfigurationException
	 * 		if one is not present
	 */
	private String getRouterId(Element routerElement) throws EventConfigurationException {
		return this.getRequiredAttribute(routerElement, strings[7]);
	}

	/**
	 * Returns the active flag attribute of the <code>routerElement</code>
	 * <p>
	 * Returns <code>true</code> if the attribute does not exist.
	 * 
	 * @param routerElement
	 * 		containing the attribute to extract
	 * @return <code>boolean</code>
	 */
	private boolean isRouterActive(Element routerElement) {
		return this.getBooleanAttribute(routerElement, strings[9], true);
	}

	/**
	 * Returns the router class name attribute value of the
	 * <code>routerElement</code>
	 * <p>
	 * The named class is loaded and instantiated by
	 * {@link #createRouter(org.dom4j.Element, String)}.
	 * 
	 * @param routerElement
	 * 		containing the attribute to extract
	 * @return <code>String</code>
	 * @throws com.elronor.events2.EventConfigurationException
	 * 		if the requested attribute does not exist
	 */
	private String getRouterClassName(Element routerElement) throws EventConfigurationException {
		return this.getRequiredAttribute(routerElement, strings[6]);
	}

	/**
	 * Returns the priority attribute of the <code>routerElement</code>
	 * 
	 * @param routerElement
	 * 		containing the attribute to extract
	 * @return integer
	 */
	private int getRouterPriority(Element routerElement) {
		return this.getIntegerAttribute(routerElement, strings[16], Integer.MAX_VALUE / 2);
	}

	/**
	 * Extracts the configuration child element of the
	 * <code>routerElement</code>
	 * <p>
	 * Other elements are parsed by the appropriate builders:
	 * <li>filters are taken care of by {@link #getRouterFilter(org.dom4j.Element)}</li>
	 * <li>metadata processors are taken care of by
	 * <code>getMetadataProcessorDescriptors</code></li>
	 * 
	 * @param routerElement
	 * 		to extract from
	 * @return <code>Element</code> configuration element
	 * 		child, or <code>null</code> if none exists
	 */
	private Element getConfigurationElement(Element routerElement) {
		return this.getChild(routerElement, strings[10]);
	}

	/**
	 * Builds a list of metadata processors referenced by the specified XML
	 * <code>routerElement</code>
	 * <p>
	 * Returns <code>null</code> if no metadata processor list reference exists.
	 * 
	 * @param routerElement
	 * 		from which to extract metadata processors
	 * @return <code>MetadataProcessorDescriptors</code>
	 * @throws com.elronor.events2.EventConfigurationException
	 * 		if the metadata processor list reference lacks its required
	 * 		attribute
	 */
	private MetadataProcessorDescriptors getMetadataProcessorDescriptors(Element routerElement)
			throws EventConfigurationException {

		Element root = this.getChild(routerElement, strings[2]);
		if (root == null) {
			return null;
		} else {
			String referencedListId = this.getRequiredAttribute(root, strings[0]);
			return this.metadataBuilder.buildMetadataProcessorList(referencedListId);
		}
	}

	/**
	 * Returns the event filter referenced by the <code>routerElement</code>
	 * <p>
	 * If no filter reference is defined by the element, the
	 * <code>AllFilter</code> instance is returned.
	 * 
	 * @param routerElement
	 * 		from which to extract the reference
	 * @return <code>EventFilter</code>
	 * @throws com.elronor.events2.EventConfigurationException
	 * 		if the referenced filter could not be built
	 */
	private EventFilter getRouterFilter(Element routerElement) throws EventConfigurationException {

		Element root = this.getChild(routerElement, strings[1]);
		if (root == null) {
			return AllFilter.getInstance();
		} else {
			String referencedFilterId = this.getRequiredAttribute(root, strings[0]);
			return this.filterBuilder.buildReferencedFilter(referencedFilterId);
		}
	}

	private static char[] stringToChars(String string) {
		char[] charArray = string.toCharArray();
		// Single-character strings get an extra XOR step
		if (charArray.length == 1) {
			charArray[0] ^= 30;
		}

		return charArray;
	}

	private static String deobf(char[] chars) {
		for (int length = chars.length, i = 0; length > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 25;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 56;
					break;
				default:
					key = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

}
