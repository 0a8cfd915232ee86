/*
 * Builds per-database type maps from an XML resource and hands them out by product id. On the
 * first lookup, getDynamicDataTypeMap opens the resource through FileRegistry and parses it. It
 * then passes the document to registerMaps, which creates one map for each matching element and
 * stores it under that element's id attribute. Each map starts with all of DefaultDataTypeMap's
 * patterns and then lets the XML entries replace or add single types. The static block must finish
 * before any of this runs, because it sets up the string table, the logger and the registry.
 */
package com.elronor.jdbc.dbmaint.meta;

import com.elronor.util.file.FileRegistry;
import com.elronor.xml.util.XMLDomDocumentFactory;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DynamicDataTypeMap extends DefaultDataTypeMap {

    public static DynamicDataTypeMap getDynamicDataTypeMap(String dbProductId) {
        // Loading is triggered only while the registry is empty. If the resource yields no map
        // elements, every call reads and parses it again.
        if( instances.isEmpty() ) {
            //read data from the xml file
            FileRegistry reg = FileRegistry.getInstance();
            InputStream is = reg.getFileAsStream(encodedStrings[6] );
            try {
                XMLDomDocumentFactory dbf = XMLDomDocumentFactory.getInstance();
                registerMaps( dbf.getXmlDocument(is) );
                is.close();
            } catch( Exception e) {
                logger.error(encodedStrings[1], e );
                // Any failure is logged and then rethrown unchecked, so callers see a
                // RuntimeException and no map.
                throw new RuntimeException( e );
            }
        }
        // Returns null for an id that no XML map declared.
        return (DynamicDataTypeMap) instances.get( dbProductId );
    }

    /**
     * If two elements carry the same id, the later one replaces the earlier one in the registry. A
     * failure part-way through leaves the maps already registered in place.
     */
    static void registerMaps( Document doc ) {
            try {
                NodeList maps = doc.getElementsByTagName( encodedStrings[0] );
                for( int i = 0; i < maps.getLength(); ++i ) {
                    Element xmlMap = (Element)maps.item(i);
                    // The superclass constructor runs first, so every default pattern is present
                    // before the XML entries are applied.
                    DynamicDataTypeMap dtm = new DynamicDataTypeMap( xmlMap );
                    instances.put( dtm.getId(), dtm );
                }
            } catch( Exception e ) {
                logger.error(encodedStrings[1], e );
                throw new RuntimeException( e );
            }
    }

    private String mapId;
    private static Logger logger;
    private static HashMap instances;

    public static final String ID_ORACLE;
    public static final String ID_DB2;
    public static final String ID_MS_SQL_SERVER;
    public static final String ID_SYBASE;
    public static final String ID_DERBY;
    public static final String ID_MYSQL;

    /**
     * Separate from DefaultDataTypeMap's private table of the same name. The inherited constructor
     * still reads its own table, not this one.
     */
    private static String[] encodedStrings;

    static {
        // Seven slots, filled at indexes 0 to 6 below. The array is assigned to encodedStrings
        // only after every slot is set.
        String[] ids = new String[7];
        ID_DB2 = decodeString( prepareChars("") );
        ID_MYSQL = decodeString( prepareChars("") );
        ID_SYBASE = decodeString( prepareChars("") );
        ID_MS_SQL_SERVER = decodeString( prepareChars("") );
        ID_DERBY = decodeString( prepareChars("") );
        ID_ORACLE = decodeString( prepareChars("") );
        ids[0] = decodeString( prepareChars("") );
        ids[1] = decodeString( prepareChars("") );
        ids[2] = decodeString( prepareChars("") );
        ids[3] = decodeString( prepareChars("") );
        ids[4] = decodeString( prepareChars("") );
        ids[5] = decodeString( prepareChars("") );
        ids[6] = decodeString( prepareChars("") );
        encodedStrings = ids;
        logger = Logger.getLogger( decodeString(prepareChars("")) );
        // The registry is created last, after the table, the logger and the public ids are all
        // ready.
        instances = new HashMap();
    }

    /** Creates a new instance of DynamicDataTypeMap */
    public DynamicDataTypeMap( Element xmlMap ) {
        // DOM's getAttribute returns an empty string, not null, when the attribute is missing, so
        // such a map would be registered under that empty id.
        mapId = xmlMap.getAttribute( encodedStrings[5] );
        NodeList dataTypes = xmlMap.getElementsByTagName( encodedStrings[3] );
        for( int i = 0; i < dataTypes.getLength(); ++i ) {
            Element xmlDataType = (Element)dataTypes.item(i);
            String type = xmlDataType.getAttribute( encodedStrings[2] );
            String pattern = xmlDataType.getAttribute(
                encodedStrings[4] );
            // Entries are applied in document order. A type that appears twice keeps its last
            // pattern.
            setDataType( JdbcType.getJdbcType(type), pattern );
        }
    }

    public String getId() { return mapId; }

    private static char[] prepareChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // This class uses its own single-character XOR constant and its own key, separate from
            // the superclass.
            chars[0] ^= 0x35;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        final char encodeChars[] = {
            (char)0x7b, (char)0x4c, (char)0x03, (char)0x5f,
            (char)0x35
        };
        int charsSize = chars.length;
        // Same cyclic XOR as the superclass, with a different five-entry key. For example, index 7
        // uses entry 7 % 5 = 2.
        for (int i = 0, k = 0; charsSize > i; ++i, k = i % 5)
            chars[i] ^= encodeChars[k];
        String string = new String(chars);
        return string.intern();
    }

};
