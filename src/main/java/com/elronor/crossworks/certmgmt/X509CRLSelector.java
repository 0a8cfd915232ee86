/*
 * Selects X.509 CRLs through the java.security.cert CRLSelector interface: criteria are set
 * through setters, and match accepts a CRL only if every criterion that is set holds. Issuer,
 * thisUpdate and nextUpdate must equal the CRL's own values, while effectiveOn, ineffectiveBefore
 * and ineffectiveBy test the CRL's validity window. The setters normalise their input, so blank
 * LDAP strings become null and dates lose their milliseconds. The LDAP fields take no part in
 * match and are only carried through equals, toString and the getters.
 */
package com.elronor.crossworks.certmgmt;

import com.dalrolia.util.StringUtil;
import com.elronor.crossworks.dnparser.ParseException;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509CRL;

import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.util.Calendar;
import java.util.Date;

public class X509CRLSelector implements CRLSelector {
   /**
    * These values equal the Calendar field numbers HOUR, DAY_OF_MONTH, MONTH and YEAR, so
    * setIneffectiveBy passes them straight to Calendar.add.
    */
   public static final int IN_HOURS = 10;
   public static final int IN_DAYS = 5;
   public static final int IN_MONTHS = 2;
   public static final int IN_YEARS = 1;
   /**
    * Used by match when a CRL lacks a date: the epoch for thisUpdate and a far-future instant for
    * nextUpdate, so a CRL without nextUpdate is treated as never expiring.
    */
   public static final Date BEG_OF_TIME = new Date(0L);
   public static final Date END_OF_TIME = new Date(100000000000000L);
   protected X500Name issuer;
   protected String ldapAttributes;
   protected String ldapScope;
   protected String ldapFilter;
   protected String ldapExtensions;
   /**
    * Must equal the CRL's date exactly; the setters store it without milliseconds.
    */
   protected Date thisUpdate;
   protected Date nextUpdate;
   /**
    * Date at which the CRL must be effective, tested through X509CRL.isEffective.
    */
   protected Date effectiveOn;
   /**
    * Keeps only CRLs whose nextUpdate lies strictly before this date.
    */
   protected Date ineffectiveBefore;
   /**
    * Keeps only CRLs whose nextUpdate falls between the current time and this date, both ends
    * included.
    */
   protected Date ineffectiveBy;
   private static String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
														 decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
														 decodeString(toXorChars("")), decodeString(toXorChars(""))};

   /**
    * Input that is not an X509CRL is rejected before any criterion is tested, and the checks stop
    * at the first failure. For example, with ineffectiveBy set one day ahead, a CRL whose
    * nextUpdate is 12 hours away matches, one whose nextUpdate has passed fails, and one without
    * nextUpdate takes END_OF_TIME and fails.
    */
   public boolean match(CRL certCRL) {
      if (!(certCRL instanceof X509CRL)) {
         return false;
      } else {
         X509CRL x509CRL = (X509CRL)certCRL;
         if (this.issuer != null && !this.issuer.equals(x509CRL.getIssuer())) {
            return false;
         } else if (this.thisUpdate != null && !this.thisUpdate.equals(x509CRL.getThisUpdate())) {
            return false;
         } else if (this.nextUpdate != null && !this.nextUpdate.equals(x509CRL.getNextUpdate())) {
            return false;
         } else {
            Date crlThisUpdate = x509CRL.getThisUpdate();
            if (crlThisUpdate == null) {
               crlThisUpdate = BEG_OF_TIME;
            }

            Date crlNextUpdate = x509CRL.getNextUpdate();
            if (crlNextUpdate == null) {
               crlNextUpdate = END_OF_TIME;
            }

            if (this.effectiveOn != null && !x509CRL.isEffective(this.effectiveOn)) {
               return false;
            } else if (this.ineffectiveBefore != null && this.ineffectiveBefore.compareTo(crlNextUpdate) <= 0) {
               return false;
            } else if (this.ineffectiveBy == null || !crlNextUpdate.before(new Date()) && !crlNextUpdate.after(this.ineffectiveBy)) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   @Override
   public String toString() {
      // Lists only the criteria that are set, one per line, after a leading header.
      StringBuffer sb = new StringBuffer();
      sb.append(encodedStrings[5]);
      if (this.issuer != null) {
         sb.append(encodedStrings[12]).append(this.issuer).append("\n");
      }

      if (this.ldapAttributes != null) {
         sb.append(encodedStrings[6]).append(this.ldapAttributes).append("\n");
      }

      if (this.ldapScope != null) {
         sb.append(encodedStrings[8]).append(this.ldapScope).append("\n");
      }

      if (this.ldapFilter != null) {
         sb.append(encodedStrings[2]).append(this.ldapFilter).append("\n");
      }

      if (this.ldapExtensions != null) {
         sb.append(encodedStrings[10]).append(this.ldapExtensions).append("\n");
      }

      if (this.thisUpdate != null) {
         sb.append(encodedStrings[7]).append(this.thisUpdate).append("\n");
      }

      if (this.nextUpdate != null) {
         sb.append(encodedStrings[4]).append(this.nextUpdate).append("\n");
      }

      if (this.effectiveOn != null) {
         sb.append(encodedStrings[9]).append(this.effectiveOn).append("\n");
      }

      if (this.ineffectiveBefore != null) {
         sb.append(encodedStrings[11]).append(this.ineffectiveBefore).append("\n");
      }

      if (this.ineffectiveBy != null) {
         sb.append(encodedStrings[3]).append(this.ineffectiveBy).append("\n");
      }

      sb.append("");
      return sb.toString();
   }

   /**
    * Null-tolerant equality: two nulls are equal, and a single null is not equal to anything else.
    */
   protected boolean equalObjects(Object obj1, Object obj2) {
      if (obj1 == obj2) {
         return true;
      } else if (obj1 == null) {
         return false;
      } else {
         return obj1.equals(obj2);
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof X509CRLSelector)) {
         return false;
      } else {
         X509CRLSelector other = (X509CRLSelector)obj;
         if (!this.equalObjects(this.issuer, other.issuer)) {
            return false;
         } else if (!this.equalObjects(this.ldapAttributes, other.ldapAttributes)) {
            return false;
         } else if (!this.equalObjects(this.ldapScope, other.ldapScope)) {
            return false;
         } else if (!this.equalObjects(this.ldapFilter, other.ldapFilter)) {
            return false;
         } else if (!this.equalObjects(this.ldapExtensions, other.ldapExtensions)) {
            return false;
         } else if (!this.equalObjects(this.thisUpdate, other.thisUpdate)) {
            return false;
         } else if (!this.equalObjects(this.nextUpdate, other.nextUpdate)) {
            return false;
         } else if (!this.equalObjects(this.effectiveOn, other.effectiveOn)) {
            return false;
         } else if (!this.equalObjects(this.ineffectiveBefore, other.ineffectiveBefore)) {
            return false;
         } else if (!this.equalObjects(this.ineffectiveBy, other.ineffectiveBy)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(encodedStrings[0] + e.toString());
      }
   }

   public X500Name getIssuer() {
      return this.issuer;
   }

   public void setIssuer(X500Name issuerName) {
      this.issuer = issuerName;
   }

   /**
    * If parsing throws ParseException, the assignment never happens and the previous issuer stays.
    */
   public void setIssuer(String issuerDNString) throws ParseException {
      this.issuer = X500Name.getInstance(issuerDNString);
   }

   public String getLdapAttributes() {
      return this.ldapAttributes;
   }

   public void setLdapAttributes(String ldapAttributes) {
      // Null, empty and blank all store null, so toString omits the value and equals treats the
      // three alike.
      this.ldapAttributes = StringUtil.isNullEmptyOrBlank(ldapAttributes) ? null : ldapAttributes;
   }

   public String getLdapScope() {
      return this.ldapScope;
   }

   public void setLdapScope(String ldapScope) {
      this.ldapScope = StringUtil.isNullEmptyOrBlank(ldapScope) ? null : ldapScope;
   }

   public String getLdapFilter() {
      return this.ldapFilter;
   }

   public void setLdapFilter(String ldapFilter) {
      this.ldapFilter = StringUtil.isNullEmptyOrBlank(ldapFilter) ? null : ldapFilter;
   }

   public String getLdapExtensions() {
      return this.ldapExtensions;
   }

   public void setLdapExtensions(String ldapExtensions) {
      this.ldapExtensions = StringUtil.isNullEmptyOrBlank(ldapExtensions) ? null : ldapExtensions;
   }

   public Date getNextUpdate() {
      return this.nextUpdate;
   }

   public Date getThisUpdate() {
      return this.thisUpdate;
   }

   public void setNextUpdate(Date date) {
      this.nextUpdate = this.truncateMilliseconds(date);
   }

   public void setThisUpdate(Date date) {
      this.thisUpdate = this.truncateMilliseconds(date);
   }

   public void setEffectiveOn(Date date) {
      this.effectiveOn = this.truncateMilliseconds(date);
   }

   public void setIneffectiveBefore(Date date) {
      this.ineffectiveBefore = this.truncateMilliseconds(date);
   }

   /**
    * Turns a relative period into an absolute date counted from now. For example, unit IN_DAYS
    * with period 7 gives now plus seven days with milliseconds cut. An unknown unit code throws
    * before the stored date changes.
    */
   public void setIneffectiveBy(int unit, int period) {
      if (unit != 10 && unit != 5 && unit != 2 && unit != 1) {
         throw new IllegalArgumentException(encodedStrings[1] + unit);
      } else {
         Calendar cal = Calendar.getInstance();
         cal.add(unit, period);
         this.setIneffectiveBy(cal.getTime());
      }
   }

   public void setIneffectiveBy(Date date) {
      this.ineffectiveBy = this.truncateMilliseconds(date);
   }

   /**
    * Returns a new Date with the millisecond field zeroed, so 12:00:00.750 becomes 12:00:00.000;
    * null stays null.
    */
   protected Date truncateMilliseconds(Date date) {
      if (date == null) {
         return null;
      } else {
         Calendar cal = Calendar.getInstance();
         cal.setTime(date);
         cal.set(Calendar.MILLISECOND, 0);
         return cal.getTime();
      }
   }

   public Date getEffectiveOn() {
      return this.effectiveOn;
   }

   public Date getIneffectiveBefore() {
      return this.ineffectiveBefore;
   }

   public Date getIneffectiveBy() {
      return this.ineffectiveBy;
   }

    /**
     * Alters only a one-character input, by XOR on its single char.
     */
    private static char[] toXorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 12);
        }
        return value;
   }

    /**
     * XORs each char in place with one of five keys by index mod 5 and returns the interned
     * String.
     */
    private static String decodeString(char[] value) {
        for(int i = 0; i < value.length; ++i)
            switch (i % 5) {
        case 0:
            value[i] = (char)(value[i] ^ 25);
            break;
        case 1:
            value[i] = (char)(value[i] ^ 10);
            break;
        case 2:
            value[i] = (char)(value[i] ^ 5);
            break;
        case 3:
            value[i] = (char)(value[i] ^ 44);
            break;
        case 4:
            value[i] = (char)(value[i] ^ 12);
            break;
        }
        return new String(value).intern();
   }
}
