package com.elronor.alerts.actions;

import com.elronor.alerts.ActiveAlert;
import com.elronor.alerts.DataElement;
import com.elronor.alerts.InprocessAlert;
import com.elronor.alerts.SourceData;
import com.elronor.alerts.actions.api.AlertActionMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Wrapper class for alert data that is passed to
 * custom actions implemented by the
 * {@link com.elronor.alerts.actions.api.CustomAlertAction} interface.
 * @see CustomAction
 */
public class AlertActionMetadataImpl implements AlertActionMetadata {

   /** Name of associated alert definition. */
   private String alertDefName;
   
   /** Descriptiopn of associated alert definition. */
   private String alertDefDescription;

   /** List of string version of alert definition conditions. */
   private List<String> alertDefConditions;
   
   /** Zero based index into alertDefConditions that indicates last 
    * alert definition condition that evaluated to false. */
   private int failedConditionIndex;

   /** Metadata about the evidence that was collected. The collection
    * contains Properties objects of added attribute names to
    * values formatted as strings. */
   private List<Properties> allMetadata;

   /** Key into {@link #allMetadata} that represents the sequence number
    * of an instance of source data. */
   private static String sequenceNumKey = unscramble(toScrambledChars(""));

   /**
    * Constructor used when alert has an in process alert reference.
    * 
    * @param inprocessAlert in process alert reference
    */
   public AlertActionMetadataImpl (InprocessAlert inprocessAlert) {
      this.alertDefName = inprocessAlert.getAlertDefinition().getName();
      this.alertDefDescription = inprocessAlert.getAlertDefinition().getDescription();

      // condition index will always be one greater than in process alert
      // sequence number, so add 1
      this.failedConditionIndex = inprocessAlert.getSequenceNum() + 1;
      this.allMetadata = collectMetadata(inprocessAlert);
      this.alertDefConditions = inprocessAlert.getAllAlertDefConditions();
   }

   /**
    * Constructor used when alert has an active alert reference.
    * 
    * @param activeAlert active alert reference
    */
   public AlertActionMetadataImpl (ActiveAlert activeAlert) {
      this.alertDefName = activeAlert.getAlertDefinition().getName();
      this.alertDefDescription = activeAlert.getAlertDefinition().getDescription();
      this.failedConditionIndex = 0;
      this.allMetadata = collectMetadata(activeAlert);
      this.alertDefConditions = activeAlert.getAllAlertDefConditions();
   }

   /**
    * Collect all data that was gathered during InprocessAlert processing.  The
    * data will be in the form of one flat Properties object per source data.  A new
    * attribute is added to the collection for sequence number of the source data
    * with key {@link #sequenceNumKey}.
    * 
    * @param inprocessAlert inprocess reference
    * @return static flat view of the data which can be a collection of Properties
    * objects
    */
   private List<Properties> collectMetadata(InprocessAlert inprocessAlert) {

      List<Properties> result = new ArrayList<Properties>();

      List<SourceData> sourceData = inprocessAlert.getAllSourceData();

      // collect metadata for every event source
      for (SourceData data : sourceData) {
         Properties metadata = new Properties();
         metadata.put(sequenceNumKey, Integer.toString(data.getSequenceNum()));

         for (DataElement element : data.getData()) {
            // convert the value to a String
            metadata.put(element.getName(), (element.getValue() == null ? "" : element
                  .getValue().toString()));
         }
         result.add(metadata);
      }
      return result;
   }

   /**
    * Collect all data that was gathered during ActiveAlert processing.  The
    * data will be in the form of one flat Properties object per source data.  A new
    * attribute is added to the collection for sequence number of the source data
    * with key {@link #sequenceNumKey}.
    * 
    * @param activeAlert ActiveAlert reference
    * @return static flat view of the data which can be a collection of Properties
    * objects
    */
   private List<Properties> collectMetadata(ActiveAlert activeAlert) {

      List<Properties> result = new ArrayList<Properties>();

      List<SourceData> sourceData = activeAlert.getSourceData();

      // collect metadata for every event source
      for (SourceData data : sourceData) {
         Properties metadata = new Properties();
         metadata.put(sequenceNumKey, Integer.toString(data.getSequenceNum()));

         for (DataElement element : data.getData()) {
            // convert the value to a String
            metadata.put(element.getName(), (element.getValue() == null ? "" : element
                  .getValue().toString()));
         }
         result.add(metadata);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see com.elronor.alerts.actions.api.AlertActionMetadata#getAlertDefName()
    */
   public String getAlertDefName () {
      return alertDefName;
   }

   /* (non-Javadoc)
    * @see com.elronor.alerts.actions.api.AlertActionMetadata#getAlertDefDescription()
    */
   public String getAlertDefDescription () {
      return alertDefDescription;
   }
   
   /* (non-Javadoc)
    * @see com.elronor.alerts.actions.api.AlertActionMetadata#getAlertDefConditions()
    */
   public List<String> getAlertDefConditions () {
      return alertDefConditions;
   }

   /* (non-Javadoc)
    * @see com.elronor.alerts.actions.api.AlertActionMetadata#getFailedConditionIndex()
    */
   public int getFailedConditionIndex () {
      return failedConditionIndex;
   }

   /* (non-Javadoc)
    * @see com.elronor.alerts.actions.api.AlertActionMetadata#getFailedCondition()
    */
   public String getFailedCondition () {
      if (this.alertDefConditions == null || this.failedConditionIndex >= this.alertDefConditions.size())
         return null;
      
      return this.alertDefConditions.get(this.failedConditionIndex);
   }
   
   /* (non-Javadoc)
    * @see com.elronor.alerts.actions.api.AlertActionMetadata#getAllMetadata()
    */
   public List<Properties> getAllMetadata () {
      return allMetadata;
   }
   private static char[] toScrambledChars( final String str ) {

		char result[] = str.toCharArray();

		if( result.length == 1 ) {
			result[0] = (char) (result[0] ^ (char)40);
		}
		return result;
   }
   private static String unscramble( final char chars[] ) {

		for( int i = 0, len = chars.length ; i < len; ++i ) {
			final int pattern = i % 5;
			final char mask[] = new char[]{69,18,47,23,40};
			chars[i] ^= mask[pattern];
		}
		return new String(chars).intern();
   }
}
