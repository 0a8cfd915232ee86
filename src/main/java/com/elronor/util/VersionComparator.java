package com.elronor.util;

import com.dalrolia.util.StringUtil;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Properties;

/**
 *
 * VersionComparator will compare two product versions.
 *
 * It assumes that the version can be represented in the following format:
 * super.major.minor.branch.hotfix.servicepack1.servicepack2.build
 *
 * Missing parts will be set to an empty string.
 * If servicepack1 and servicepack2 are not used they will be reported as empty.
 *
 * @see #compare(Object, int)
 */
public class VersionComparator
{
    private static Logger logger;

    private static final int PART_COUNT = 8;
    private ArrayList parts;

    private String component = strings[0];
    private String fullString;

    public static final String VERSION;
    public static final String BUILDNUMBER;
    public static final String COMPONENT;

    private static final String versionKey;
    private static final String buildNumberKey;
    private static final String componentKey;

    private static final int SUPER_INDEX = 0;
    private static final int MAJOR_INDEX = 1;
    private static final int MINOR_INDEX = 2;
    private static final int BRANCH_INDEX = 3;
    private static final int HOTFIX_INDEX = 4;
    private static final int SERVICEPACK1_INDEX = 5;
    private static final int SERVICEPACK2_INDEX = 6;
    private static final int BUILD_INDEX = 7;
    private static final int SERVICEPACK_START = SERVICEPACK1_INDEX;

    /* Used to indicate that a given version part is empty.
       So if branch is not present it will be set to an empty string
       which can be compared to another string. */
    private static final String EMPTY = "";

    /**
     * The compare methods take a number that indicates which parts of
     * the version will participate in the comparison.  Here are the constants
     * indicating how the versions will be compared.  The first is the least
     * inclusive (just the super release) and the last is the most inclusive
     * (the full version)
     */
     /** used to compare only superrelease*/
    public static int VC_SUPERRELEASE = 1;

    /** used to compare only superrelease and branch*/
    public static int VC_SUPERRELEASE_BRANCH = 2;

    /** used to compare only superrelease, branch and build*/
    public static int VC_SUPERRELEASE_BRANCH_BUILD = 3;

   /** used to compare only superrelease, branch, build, and component*/
	public static int VC_SUPERRELEASE_BRANCH_BUILD_COMPONENT = 4;

    /** used to compare only superrelease, build*/
    public static int VC_SUPERRELEASE_BUILD = 5;

    /** used to compare only superrelease, branch, servicePack1 and build*/
    public static int VC_SUPERRELEASE_BRANCH_SP1_BUILD = 6;

    /** used to compare only superrelease, branch, servicePack1, servicepPack2 and build*/
    public static int  VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD = 7;

    private static String[] strings;

    static {
        String[] table = new String[10];
        buildNumberKey = decode(toChars(""));
        BUILDNUMBER = decode(toChars(""));
        VERSION = decode(toChars(""));
        componentKey = decode(toChars(""));
        versionKey = decode(toChars(""));
        COMPONENT = decode(toChars(""));
        table[0] = decode(toChars(""));
        table[1] = decode(toChars(""));
        table[2] = decode(toChars(""));
        table[3] = decode(toChars(""));
        table[4] = decode(toChars(""));
        table[5] = decode(toChars(""));
        table[6] = decode(toChars(""));
        table[7] = decode(toChars(""));
        table[8] = decode(toChars(""));
        table[9] = decode(toChars(""));
        strings = table;
        logger = Logger.getLogger(decode(toChars("")));
    }

    public VersionComparator(Properties versionProperties)
    {
        loadFromProperties(versionProperties);
    }

    public VersionComparator(String version)
    {
        parseVersionString(version);
    }

    private void loadFromProperties(Properties props)
    {
        String version = strings[6];
        String buildNumber = EMPTY;
        String componentName = null;
        if (props != null) {
            version = props.getProperty(versionKey, strings[6]);
            buildNumber = props.getProperty(buildNumberKey, EMPTY);
            componentName = props.getProperty(componentKey, strings[7]);
        }

        logger.debug(strings[1] + version + strings[3] + buildNumber);
        setParts(version.split(strings[2]), buildNumber, componentName);
    }

    private void parseVersionString(String versionString)
    {
        // the last non-empty part from the service pack position on is the build number
        String[] versionParts = versionString.split(strings[2]);

        int lastPartIdx = 0;
        for(int i = versionParts.length - 1; i >= SERVICEPACK_START; i--) {
            if(!versionParts[i].equals(EMPTY)) {
                lastPartIdx = i;
                break;
            }
        }

        String buildNumber = EMPTY;
        if (lastPartIdx >= SERVICEPACK_START) {
            buildNumber = versionParts[lastPartIdx];
            versionParts[lastPartIdx] = EMPTY;
        }

        logger.debug(strings[1] + versionString + strings[3] + buildNumber);
        setParts(versionParts, buildNumber, null);
    }

    private void setParts(String[] versionParts, String buildNumber, String componentName)
    {
        parts = new ArrayList();
        logger.debug(strings[9] + versionParts.length +
                               strings[8] + buildNumber);
        if (componentName != null)
            component = componentName;

        for (int i = 0; i < versionParts.length; i++) {
            parts.add(versionParts[i]);
        }

        /* versionString may have less than PART_COUNT parts */
        for (int len = versionParts.length; len < PART_COUNT - 1; len++) {
            parts.add(EMPTY);
        }

        //Last part of version represents build number
        parts.add(PART_COUNT - 1 , buildNumber);

        fullString = toFullString();
    }

    private String getPart(int partIdx) {

        return (String)parts.get(partIdx);
    }

    public String getSuper() {
        return getPart(SUPER_INDEX);
    }

    public String getMajor() {
        return getPart(MAJOR_INDEX);
    }

    public String getMinor() {
        return getPart(MINOR_INDEX);
    }

    public String getBranch() {
        return getPart(BRANCH_INDEX);
    }

    public String getHotfix() {
        return getPart(HOTFIX_INDEX);
    }

    public String getServicepack1()
    {
        return getPart(SERVICEPACK1_INDEX);
    }

    public String getServicepack2()
    {
        return getPart(SERVICEPACK2_INDEX);
    }

    public String getBuild() {
        return getPart(BUILD_INDEX);
    }

    public String getComponent()
    {
        return component;
    }

    /**
     * This method is used to compare two different versions of the same component
     */
    public int compare (Object o2, int compareLevel) throws IllegalArgumentException {
        int result = 0;

        if(o2 == null) {
            throw new IllegalArgumentException(strings[4]);
        }

        if(compareLevel < VC_SUPERRELEASE || compareLevel > VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD) {
                throw new IllegalArgumentException(strings[5]);
        }

        VersionComparator version2 = (VersionComparator)o2;

        /* cycle through all the parts and compare each one */
        for (int index = 0; index < PART_COUNT; index++) {
            if(!isPartApplicable(index, compareLevel)) {
                continue;
            }

            String pc1 = getPart(index);
            String pc2 = version2.getPart(index);
            if(pc1.length() > pc2.length()) {
                result = 1;
            } else if(pc1.length() < pc2.length()) {
                result = -1;
            } else {   // version.length() == version2.length()
                result = getPart(index).compareTo(version2.getPart(index));
            }

            if(result != 0) {
                break;
            }
        }
        if(result == 0 && compareLevel == VC_SUPERRELEASE_BRANCH_BUILD_COMPONENT) {
        	String userComponent = getComponent();
        	String targetComponent = version2.getComponent();
			if(StringUtil.isNullEmptyOrBlank(userComponent) || StringUtil.isNullEmptyOrBlank(targetComponent)) //a blank component sorts first
			{
				if(StringUtil.isNullEmptyOrBlank(userComponent))
					result = -1;
				else
					result = 1;
			}
				else
					result = userComponent.compareTo(targetComponent);
        }

       return result;
    }

    /**
     *  Determines if the given version part is used
     *  for the comparison at the given compare level or not.
     */
    private boolean isPartApplicable(int index, int compareLevel) {
        boolean applicable = false;

        switch(index) {
            /* SUPER.MAJOR.MINOR are used by all methods */
            case SUPER_INDEX:
            case MAJOR_INDEX:
            case MINOR_INDEX:
                applicable = true;
                break;
            case BRANCH_INDEX:
            case HOTFIX_INDEX:
                if(compareLevel >= VC_SUPERRELEASE_BRANCH &&
                                    compareLevel <= VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD &&
                                    compareLevel != VC_SUPERRELEASE_BUILD) {
                    applicable = true;
                }
                break;
            case SERVICEPACK1_INDEX:
                if(compareLevel >= VC_SUPERRELEASE_BRANCH_SP1_BUILD &&
                                    compareLevel <= VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD) {
                    applicable = true;
                }
                break;
            case SERVICEPACK2_INDEX:
                if(compareLevel >= VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD &&
                                    compareLevel <= VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD) {
                    applicable = true;
                }
                break;
            case BUILD_INDEX:
                if(compareLevel >= VC_SUPERRELEASE_BRANCH_BUILD &&
                                    compareLevel <= VC_SUPERRELEASE_BRANCH_SP1_SP2_BUILD) {
                    applicable = true;
                }
                break;
            default:
                break;
        }

        return applicable;
    }
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < PART_COUNT; i++) {
          if (i == SUPER_INDEX) {
                sb.append(getPart(i));
            }
          else if (i == 5)
          {
              // skip both service pack parts when they are empty
              if (getPart(PART_COUNT-3).equals(EMPTY) && getPart(PART_COUNT-2).equals(EMPTY ))
              {
                  i++;
              }
              else
              {
                  sb.append('.').append(getPart(i));
              }
          }
            else {
                sb.append('.').append(getPart(i));
            }
        }

        return sb.toString();
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer();
        sb.append(component);
        sb.append(" ");
        sb.append(toString());
        return sb.toString();
    }

    private static char[] toChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x41;
        return chars;
    }

    private static String decode(char[] chars)
    {
        int[] keys = {62, 127, 27, 10, 65};
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }
}
