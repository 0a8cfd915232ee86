package com.elronor.licensing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Core class for the Licensing Library which represents the contents of
 * an xml license file.
 */
public class ClusterLicense
{
	public static final String defaultLicenseFile = System.getProperties().getProperty(
			xorDecode(toXorChars("")), xorDecode(toXorChars(""))) + xorDecode(toXorChars(""));	
	private String licenseeName;
	private String productName;
	
	private boolean clustered;
	
	private Date expirationDate;
	private Date creationDate;
	private String id;
	
	/** 
	 * Set of NodeLicenses indexed by nodetype 
	 */
	private Map<String, NodeLicense> nodeLicenses = 
		Collections.synchronizedMap(new HashMap<String, NodeLicense>());	
	
	/**
	 * Set of FeatureLicenses indexed by name
	 */
	private Map<String, FeatureLicense> features = 
		Collections.synchronizedMap(new HashMap<String, FeatureLicense>());
	private List<String> featureNames = 
		Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * Set of Product Tags indicating presence of products
	 */
	private Map<String, ProductLicense> productTags = 
		Collections.synchronizedMap(new HashMap<String, ProductLicense>());
	
	private static final Object lock = new Object();
	
	private static String[] strings = { 
             xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
             xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	
	/**
	 * Creates a new ClusterLicense object
	 */
	public ClusterLicense(Document doc) throws InvalidLicenseException, LicenseExpiredException
	{
		parseDocument(doc);
	}
	
	
	/**
	 * Default constructor.  Loads the cluster license file located in the
	 * default location.
	 */
	public ClusterLicense()
		throws FileNotFoundException, InvalidLicenseException, LicenseExpiredException
	{
		this(new File(defaultLicenseFile));
	}
	

	/**
	 * Creates a new ClusterLicense object by parsing the xml file specified on disk
	 */
	public ClusterLicense(File licenseFile)
		throws FileNotFoundException, InvalidLicenseException, LicenseExpiredException
	{
		super();
		load(licenseFile);
	}
	

	/**
	 * Creates a new ClusterLicense object by parsing the xml file specified on disk
	 */
	public ClusterLicense(String licenseFileName)
		throws FileNotFoundException, InvalidLicenseException, LicenseExpiredException
	{
		this(new File(licenseFileName));
	}
	
	
	public String getId()
	{
		return id;
	}
	
	
	/**
	 * @return true if this license has expired, false if it's still valid
	 */
	public boolean isExpired()
	{
		return (expirationDate != null &&
				expirationDate.before(new Date()));
	}
	
	
	/**
	 * @return the licensee's name (org)
	 */
	public String getLicenseeName()
	{
		return licenseeName;
	}
	
	
	/**
	 * @return the product name
	 */
	public String getProductName()
	{
		return productName;
	}
	
	
	/**
	 * @return the expiration date of this license, null if never expires.
	 */
	public Date getExpirationDate()
	{
		return expirationDate;
	}
	
	
	/**
	 * @return a collection of NodeLicenses whose Type are keys for this
	 * collection.
	 * 
	 * @throws LicenseExpiredException if this license has expired.
	 */
	public Collection<NodeLicense> getNodeLicenses()
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		return (nodeLicenses == null) ? Collections.<NodeLicense>emptyList() :
			nodeLicenses.values();
	}
	

    /**
     * Method retrieves the <code>NodeLicense</code> for a specified type.
     * 
     * @param nodeType
     * @return
     */
	public NodeLicense getNodeLicense(String nodeType)
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
	    return nodeLicenses.get(nodeType);
	}

	
	/**
	 * @return a collection of ProductLicenses whose name are keys for this
	 * collection.
	 * 
	 * @throws LicenseExpiredException if this license has expired.
	 */
	public Collection<ProductLicense> getProductTags() throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		return (productTags == null) ? Collections.<ProductLicense>emptyList() :
			productTags.values();
	}
	
	
	/**
	 * Returns true if the product tagged by the supplied name exists
	 * in this license. 
	 * 
	 * @param productTagName  Tag being queried
	 * @return                True if tag was licensed.
	 * 
	 * @throws LicenseExpiredException if this license has expired.
	 */
	public boolean hasProductTag(String productTagName) throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		boolean value = false;
		if (productTags.isEmpty()) return value;
		ProductLicense product = productTags.get(productTagName);
		if (product == null) return value;
		String productValue = product.getValue();
		if (productValue == null || productValue.length() == 0 || productValue.equals(strings[5])) return value;
		if (productValue.equals(strings[6]) || productValue.equals(strings[0])) {
			value = true;
		}
		else {
			try {
				value = Integer.parseInt(productValue) > 0;
			}
			catch (Exception e) {
				// not a number: the tag is not licensed
			}
		}
		
		return value;
	}


	/**
	 * @return a collection of FeatureLicenses whose Type are keys for this
	 * collection.
	 * 
	 * @throws LicenseExpiredException if this license has expired.
	 */
	public Collection<FeatureLicense> getFeatures() throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		return (features == null) ? Collections.<FeatureLicense>emptyList() :
			features.values();
	}
	
	
	/**
	 * @return A List of Strings representing the names of all licensed features.
	 * 
	 * @throws LicenseExpiredException if this license has expired.
	 */
	public List getFeatureNames() throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		return (featureNames == null) ? Collections.EMPTY_LIST :
			featureNames;
	}
	
	
	/**
	 * Returns true if the feature tagged by the supplied name exists
	 * in this license. 
	 * 
	 * @param fName  tagged name being queried
	 * @return       true if feature is licensed.
	 * 
	 * @throws LicenseExpiredException if this license has expired.
	 */
	public boolean hasFeature(String fName)
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		if (fName.equals(strings[19])) {
			return isClustered();
		}
		else if (fName.equals(strings[17])) {
			return isNodeTypeLicensed(strings[18]);
		}
		else if (fName.equals(strings[15])) {
			return isNodeTypeLicensed(strings[16]);
		}
		
		if (features.isEmpty()) return false;
		
		FeatureLicense feature = features.get(fName);
		if (feature == null) return false;
		String fValue = feature.getValue();
		if (fValue == null || fValue.length() == 0 || fValue.equals(strings[5])) return false;

		if (fValue.equals(strings[6]) || fValue.equals(strings[0])) {
			return true;
		}

		try {
			return Integer.parseInt(fValue) > 0;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	
	private void parseDocument(Document doc) throws InvalidLicenseException, LicenseExpiredException
	{
		Element root = doc.getRootElement();
		List list = root.getChildren();
			
		for (final Object element : list) {
            Element elem = (Element) element;
            if (elem.getName().equals(strings[3])) {
                parseLicenseeName(elem);
            } else
            if (elem.getName().equals(strings[13])) {
                parseProductName(elem);
            } else
            if (elem.getName().equals(strings[1])) {
                parseId(elem);
            } else
            if (elem.getName().equals(strings[12])) {
                parseCreationDate(elem);
            } else
            if (elem.getName().equals(strings[9])) {
                parseExpirationDate(elem);
            }
        }
		
		parseProductTags(root);
		parseFeatures(root);
		parseNodeLicenses(root);
	}


	private void parseNodeLicenses(Element rootElem)
		throws InvalidLicenseException
	{
		Element e = rootElem.getChild(strings[7]);
		List nodes = e.getChildren(strings[44]);
		NodeLicense nl = null;
		int numCoreLicensedNodes = 0;
		
		for (final Object node : nodes) {
			Element n = (Element) node;
			String type = n.getChildText(strings[46]);
			String count = n.getChildText(strings[45]);
			if (count == null || count.length() == 0) count = strings[0];
			if (!clustered) {
				if (count.equals(strings[0])) {
					clustered = true;
				}
				else {
					try {
						numCoreLicensedNodes += Integer.parseInt(count);
					}
					catch (NumberFormatException e2) {
						throw new InvalidLicenseException(e2.toString());
					}
				}
			}
			nl = new NodeLicense(type, count);
			addNodeLicense(nl);
		}
		
		if (!clustered && numCoreLicensedNodes >= 2) {
			clustered = true;
		}
	}


	private void parseFeatures(Element rootElem)
		throws InvalidLicenseException
	{
		Element e = rootElem.getChild(strings[27]);
		List features = e.getChildren();
		FeatureLicense pl = null;
		
		for (final Object feature : features) {
          Element p = (Element) feature;
          pl = new FeatureLicense(p.getChildText(strings[23]),
                                  p.getChildText(strings[32]));
          pl.setValue(p.getChildText(strings[22]));
          addFeature(pl);
        } 
		
		if (!this.features.containsKey(strings[29])) {
			throw new InvalidLicenseException(strings[31]);
		}
		if (!this.features.containsKey(strings[28])) {
			throw new InvalidLicenseException(strings[30]);
		}
	}


	private void parseProductTags(Element rootElem)
	{
		Element e = rootElem.getChild(strings[21]);
		if (e == null) {
			// the license file has no product list
			return;
		}
		List products = e.getChildren();
		ProductLicense pl = null;
		
		for (final Object tag : products) {
          Element p = (Element) tag;
          String name = (p.getChildText(strings[23]) == null) ?
              p.getName() :
              p.getChildText(strings[23]);
          pl = new ProductLicense(name, p.getChildText(strings[32]));
          pl.setValue(p.getChildText(strings[22]));
          addProductTag(pl);
        } 
	}
	
	
	private void parseCreationDate(Element elem)
		throws InvalidLicenseException
	{
		String creationDateStr = elem.getText();
		if (creationDateStr != null &&
			creationDateStr.length() > 0) {
			try {
				creationDate = LicenseConstants.SDF.parse(creationDateStr);
				if (creationDate.after(new Date())) creationDate =
					new Date();
			}
			catch (ParseException e) {
				throw new InvalidLicenseException(e.toString());
			}
		}
		if (creationDate == null) creationDate =
			new Date();
	}


	private void parseExpirationDate(Element elem) 
		throws InvalidLicenseException,
		LicenseExpiredException
	{
		String expirationDateStr = elem.getText();
		if (expirationDateStr != null &&
			expirationDateStr.length() > 0) {
			if (expirationDateStr.equalsIgnoreCase(strings[11])) {
				expirationDate = null; // never expires
			}
			else {
				try {
					expirationDate = LicenseConstants.SDF.parse(expirationDateStr);
				}
				catch (ParseException e) {
					throw new InvalidLicenseException(e.toString());
				}
			}
		}

		if (isExpired()) {
			Logger.getLogger(ClusterLicense.class).fatal(strings[42] + expirationDate);
			throw new LicenseExpiredException(strings[43]);
		}
	}
	

	private void parseId(Element elem)
		throws InvalidLicenseException
	{
		id = elem.getText();
		if (id == null || id.length() == 0){
			throw new InvalidLicenseException(strings[40]);
		}
	}
	

	private void parseLicenseeName(Element elem) 
		throws InvalidLicenseException
	{
		licenseeName = elem.getText();
		if (licenseeName == null ||
			licenseeName.length() == 0) {
			throw new InvalidLicenseException(strings[20]);
		}
	}


	private void parseProductName(Element elem)
	{
		productName = elem.getText();
		if (productName == null ||
			productName.length() == 0) {
			logger().warn(strings[24]);
		}
	}


	private void addNodeLicense(NodeLicense nl)
	{
		nodeLicenses.put(nl.getNodeType(), nl);
	}
	
	
	private void addFeature(FeatureLicense feature)
	{
		features.put(feature.getName(), feature);
		featureNames.add(feature.getName());
	}
	
	
	private void addProductTag(ProductLicense product)
	{
		productTags.put(product.getName(), product);
	}
	
	
	private void load(File licenseFile)
		throws FileNotFoundException, InvalidLicenseException, LicenseExpiredException
	{
		if (!licenseFile.exists()) throw new FileNotFoundException();
		synchronized(lock) {
			Validator.validate(licenseFile);
			FileInputStream is;
			Document doc;
			try {
				is = new FileInputStream(licenseFile);
				SAXBuilder builder = new SAXBuilder();
				doc = builder.build(is);
			}
			catch (JDOMException | java.io.IOException e) {
				throw new InvalidLicenseException(e.toString());
			}
			parseDocument(doc);
		}
	}
	
	
	/**
	 * Returns true if the specified node type is licensed for at least one node.
	 * 
	 * @return                   true if the tag is licensed, false if not
	 * @throws LicenseExpiredException if this license has expired.
	 */
	public boolean isNodeTypeLicensed(String nodeTypeTagName)
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}

		NodeLicense nl = nodeLicenses.get(nodeTypeTagName);
		if (nl == null) return false;
		
		boolean nodeTypeLicensed = false;
		if (nl.getCount().equals(strings[0])) {
			nodeTypeLicensed = true;
		}
		else {
			try {
				nodeTypeLicensed = Integer.parseInt(nl.getCount()) > 0;
			}
			catch (NumberFormatException e) {
				logger().error(e.toString());
			}
		}
		return nodeTypeLicensed;
	}
	
	
	/**
	 * Retrieves the max amount of nodes of the specified type allowed.
	 * 
	 * @return                                 value of the node tag
	 * @throws LicenseExpiredException         if this license has expired.
	 * @throws NodeTypeNotLicensedException    if the node tag is missing
	 */
	public String getMaxNodesAllowed(String nodeTypeTagName)
		throws LicenseExpiredException,
		NodeTypeNotLicensedException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}

		NodeLicense nl = nodeLicenses.get(nodeTypeTagName);
		if (nl == null) {
			throw new NodeTypeNotLicensedException();
		}
		return nl.getCount();
	}
	

	/**
	 * @return date this license was created
	 */
	public Date getCreationDate()
	{
		return creationDate;
	}
	
	
	public Document getXml() throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		Element root = new Element(strings[38]);
		Document doc = new Document(root);
		root.addContent(new Comment(strings[39]));
		appendId(root);
		appendLicenseeName(root);
		appendProductName(root);
		appendCreationDate(root);
		appendExpirationDate(root);
		appendProductTags(root);
		appendFeatures(root);
		appendNodeLicenses(root);
		return doc;
	}


	private void appendNodeLicenses(Element parent) throws LicenseExpiredException
	{
		Element e = new Element(strings[7]);
		for (NodeLicense nl : getNodeLicenses()) {
          e.addContent(nl.getXml());
        } 
		parent.addContent(e);
	}


	private void appendProductTags(Element parent) throws LicenseExpiredException
	{
		Element e = new Element(strings[21]);
		Collection list = getProductTags();
		if (list != null && !list.isEmpty()) {
			for (final Object found : list) {
              ProductLicense pl = (ProductLicense) found;
              if (pl.getDescription() != null) {
                  e.addContent(new Comment(pl.getDescription()));
              }
              Element le = new Element(pl.getName());
              e.addContent(le);
              Element ne = new Element(strings[23]);
              ne.setText(pl.getName());
              le.addContent(ne);
              if (pl.getValue() != null) {
                  ne = new Element(strings[22]);
                  ne.setText(pl.getValue());
                  le.addContent(ne);
              }
          }
		}
		parent.addContent(e);
	}


	private void appendFeatures(Element parent) throws LicenseExpiredException
	{
		Element e = new Element(strings[27]);
		Collection list = getFeatures();
		if (list != null && !list.isEmpty()) {
			for (final Object found : list) {
              FeatureLicense pl = (FeatureLicense) found;
              Element le = new Element(strings[26]);
              if (pl.getDescription() != null) {
                  le.addContent(new Comment(pl.getDescription()));
              }
              Element ne = new Element(strings[23]);
              ne.setText(pl.getName());
              le.addContent(ne);
              if (pl.getValue() != null) {
                  ne = new Element(strings[22]);
                  ne.setText(pl.getValue());
                  le.addContent(ne);
              }
              e.addContent(le);
          }
		}
		parent.addContent(e);
	}


	private void appendExpirationDate(Element parent)
	{
		Element e = new Element(strings[9]);
		if (expirationDate == null) {
			e.setText(strings[11]);
		}
		else {
			e.setText(LicenseConstants.SDF.format(expirationDate));
		}
		e.addContent(new Comment(strings[10]));
		parent.addContent(e);
	}
	
	
	private void appendCreationDate(Element parent)
	{
		Element e = new Element(strings[12]);
		e.setText(LicenseConstants.SDF.format(creationDate));
		e.addContent(new Comment(strings[14]));
		parent.addContent(e);
	}
	
	
	private void appendLicenseeName(Element parent)
	{
		Element e = new Element(strings[3]);
		e.setText(getLicenseeName());
		e.addContent(new Comment(strings[2]));
		parent.addContent(e);
	}


	private void appendProductName(Element parent)
	{
		Element e = new Element(strings[13]);
		e.setText(getProductName());
		e.addContent(new Comment(strings[25]));
		parent.addContent(e);
	}
	
	
	private void appendId(Element parent)
	{
		Element e = new Element(strings[1]);
		e.setText(getId());
		parent.addContent(e);
	}
	
	
	/**
	 * Retrieves the max sessions allowed.
	 *  
	 * @return the value of the max sessions allowed
	 */
	public String getMaxSessionsAllowed()
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		try {
			return getFeatureValue(strings[29]);
		}
		catch (FeatureNotLicensedException e) {
			throw new RuntimeException(new InvalidLicenseException(strings[41]));
		}
	}

	
	/**
	 * Retrieves the maximum amount of users which this license allows.
	 *  
	 * @return the max amount of users allowed for the licensee
	 */
	public String getMaxUsersAllowed()
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		try {
			return getFeatureValue(strings[28]);
		}
		catch (FeatureNotLicensedException e) {
			throw new RuntimeException(new InvalidLicenseException(strings[33]));
		}
	}
	
	
	/**
	 * Returns true if this cluster has clustered licensing or is licensed
	 * for at least two nodes
	 * 
	 * @return true if the licensee is running in a clustered environment
	 */
	public boolean isClustered()
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		return clustered;
	}
	
	
	/** 
	 * Returns the stored feature value for the specified feature name.
	 * 
	 * @param featureName
	 * @return
	 */
	public String getFeatureValue(String featureName)
		throws LicenseExpiredException,
		FeatureNotLicensedException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		
		try {
			if (featureName.equals(strings[17])) {
				return getMaxNodesAllowed(strings[18]);
			}
			else if (featureName.equals(strings[15])) {
				return getMaxNodesAllowed(strings[16]);
			}
		}
		catch (NodeTypeNotLicensedException e) {
			throw new FeatureNotLicensedException();
		}
		
		FeatureLicense fl = features.get(featureName);
		if (fl == null) throw new FeatureNotLicensedException();
		return fl.getValue();
	}
	

	/** 
	 * Returns the stored feature description for the specified feature name.
	 * 
	 * @param featureName
	 * @return
	 */
	public String getFeatureDescription(String featureName)
		throws LicenseExpiredException,
		FeatureNotLicensedException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		
		FeatureLicense fl = features.get(featureName);
		if (fl == null) throw new FeatureNotLicensedException();
		return fl.getDescription();
	}
	

	/** 
	 * Returns the stored product tag value for the specified product tag name.
	 * 
	 * @param productTagName
	 * @return
	 */
	public String getProductTagValue(String productTagName)
		throws LicenseExpiredException
	{
		if (isExpired()) {
			throw new LicenseExpiredException();
		}
		
		ProductLicense pl = productTags.get(productTagName);
		return (pl == null) ? null : pl.getValue();
	}
	
	
	/**
	 * Looks at the product list in this license to determine if the version
	 * of the product is a basic edition or not.
	 * 
	 * @return     True if the license is for a basic edition
	 */
	public boolean isBasicProduct()
	{
		if (productTags == null || productTags.isEmpty()) return true;
		
		Collection<ProductLicense> products = productTags.values();
		
		for (final ProductLicense pl : products) {
			String name = pl.getName();
			String value = pl.getValue();
			if (name != null &&
				name.toLowerCase().indexOf(strings[8]) != -1 &&
				value != null &&
				value.toLowerCase().equals(strings[6])) {
				return true;
			}
		}
		
		return false;
	}
	
	
	public static void main(String[] args)
	{
		if (args.length != 1) {
			System.out.println(strings[36]);
			System.exit(1);
		}
		try {
			ClusterLicense cl = new ClusterLicense(args[0]);
			logger().debug(args[0] + strings[35]);
			boolean isBasic = cl.isBasicProduct();
			logger().debug(strings[34] +
				isBasic);
		}
		catch (Exception e) {
			logger().debug(args[0] + strings[37] +
				e);
			System.exit(1);
		}
	}
	
	
	private static Logger logger()
	{
		return Logger.getLogger(strings[4]);
	}


	public boolean isFeatureLicensed(String featureName) {
		FeatureLicense fl = features.get(featureName);
		return (fl != null && fl.getValue() != null && fl.getValue().equalsIgnoreCase(strings[6]));
	}
	
	private static char[] toXorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) chars[0] ^= 88;
		return chars;
    }    
    
    private static String xorDecode(char[] chars) {
    	for (int i = 0, l = chars.length; i < l; i++) {
    		chars[i] ^= (char) (i % 5 == 0 ? 26 :
		    				i % 5 == 1 ? 13 :
		    				i % 5 == 2 ? 108 :
		    				i % 5 == 3 ? 80 : 88);
    	}
    	return new String(chars).intern();
    }
	
}
