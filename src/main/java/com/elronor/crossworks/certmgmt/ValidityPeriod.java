/*
 * Represents a validity window either as a length of time counted from the moment of construction
 * or as two given dates. The unit constants are the Calendar field numbers YEAR, MONTH and
 * DAY_OF_MONTH, so computeDates can pass unitOfTime straight to Calendar.add. With the date
 * constructor, unit and period keep their default of 0.
 */
package com.elronor.crossworks.certmgmt;

import java.util.Calendar;
import java.util.Date;

public class ValidityPeriod {
   public static final int IN_YEARS = 1;
   public static final int IN_MONTHS = 2;
   public static final int IN_DAYS = 5;
   int unitOfTime;
   int periodOfTime;
   Date beginDate;
   Date endDate;
   private static String encodedStrings = decodeString(toXorChars(""));

   /**
    * Only the three unit constants are accepted. The period is not range-checked, so zero or a
    * negative value gives an end date at or before the begin date.
    */
   public ValidityPeriod(int periodOfTime, int unitOfTime) {
      if (unitOfTime != 5 && unitOfTime != 2 && unitOfTime != 1) {
         throw new IllegalArgumentException(encodedStrings + unitOfTime);
      } else {
         this.unitOfTime = unitOfTime;
         this.periodOfTime = periodOfTime;
         this.computeDates();
      }
   }

   /**
    * Nothing is checked here: either date may be null, and their order is not enforced.
    */
   public ValidityPeriod(Date beginDate, Date endDate) {
      this.beginDate = beginDate;
      this.endDate = endDate;
   }

   public final int getUnitOfTime() {
      return this.unitOfTime;
   }

   public final int getPeriodOfTime() {
      return this.periodOfTime;
   }

   public final Date getBeginDate() {
      return this.beginDate;
   }

   public final Date getEndDate() {
      return this.endDate;
   }

   /**
    * Begin is the current time, and end is a clone of the same Calendar advanced by the period.
    * Calendar.add clamps the day of month, so one month from January 31 ends on the last day of
    * February.
    */
   protected void computeDates() {
      Calendar now = Calendar.getInstance();
      this.beginDate = now.getTime();
      Calendar cantFixNow = (Calendar)now.clone();
      cantFixNow.add(this.unitOfTime, this.periodOfTime);
      this.endDate = cantFixNow.getTime();
   }

    /**
     * Alters only a one-character input, by XOR on its single char.
     */
    private static char[] toXorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 114);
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
            value[i] = (char)(value[i] ^ 46);
            break;
        case 1:
            value[i] = (char)(value[i] ^ 32);
            break;
        case 2:
            value[i] = (char)(value[i] ^ 22);
            break;
        case 3:
            value[i] = (char)(value[i] ^ 48);
            break;
        case 4:
            value[i] = (char)(value[i] ^ 114);
            break;
        }
        return new String(value).intern();
   }
}
