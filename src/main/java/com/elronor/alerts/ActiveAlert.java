package com.elronor.alerts;

import com.elronor.alerts.actions.AbstractAlertAction;
import com.elronor.alerts.sources.EventSource;
import com.elronor.alerts.sources.ScheduleSource;
import com.elronor.alerts.sources.TriggerSource;
import com.elronor.alerts.sources.criteria.Expression;
import com.elronor.persistence.DataStoreManagerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is the 'active' counterpart to the AlertDefinition object.  The function of the ActiveAlert is to keep track
 * of
 * which TriggerSources have already be resolved and to hold the DocumentRecord/TEC of the document that caused the
 * TriggerSource
 * to fire.  When all of the TriggerSources have been satisfied the result is the ActiveAlert has run its course.
 *
 */
public class ActiveAlert {
   private static final Logger logger = Logger.getLogger(decode(""));

   /**
    * The condition indicator that is appended to the SourceData object.
    */
   public static final String CONDITION_INDICATOR = decode("");

   /**
    * The unique identifier of the AlertDefinition used to create this ActiveAlert.
    */
   private String definitionId;

   /**
    * Indicates the currently active Trigger. The active Trigger is the current state, that is, if the current state is
    * satisfied then this Trigger points to the next one.
    */
   private Trigger currentTrigger;

   /**
    * The list of SourceData that we have gathered so far.  One of these SourceData objects may be offered to an action.
    */
   private List sourceDataList = new ArrayList();

   /**
    * This flag is used to determine if we are still open to receiving event activations.
    */
   private boolean closed = false;

   /*
    * The max number of times this active alert should fire.
    * -1 indicates this alert should always be fired.
    */
   private int maxFireCount = -1;

   /*
	* The number of times this alert had been fired
	*/
   private int fireCount;

   /*
	* The doctype id of the expression of the current condition, -1 if none.
	*/
   private transient long expressionDocTypeId = -1;

   /*
	* keeps track of whether a condition was satisfied
	*/
   private transient boolean wasSatisfied;

   /*
	* Local cache of the active sources and their trigger source definitions.
	*/
   private transient Map activeSources = new HashMap();

   /*
	* The first time the alert fires, the alert definition is notified once; then this flag is switched off.
	*/
   private boolean firstFire = true;

   /*
	* Lazily determined: whether the current trigger contains a schedule source.
	*
	* -1 means undetermined
	*  0 means no
	*  1 means yes
	*
	*/
   private transient int scheduleSourceState = -1;

   private static String[] strings;

   static {
      String[] decoded = new String[32];
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      decoded[3] = decode("");
      decoded[4] = decode("");
      decoded[5] = decode("");
      decoded[6] = decode("");
      decoded[7] = decode("");
      decoded[8] = decode("");
      decoded[9] = decode("");
      decoded[10] = decode("");
      decoded[11] = decode("");
      decoded[12] = decode("");
      decoded[13] = decode("");
      decoded[14] = decode("");
      decoded[15] = decode("");
      decoded[16] = decode("");
      decoded[17] = decode("");
      decoded[18] = decode("");
      decoded[19] = decode("");
      decoded[20] = decode("");
      decoded[21] = decode("");
      decoded[22] = decode("");
      decoded[23] = decode("");
      decoded[24] = decode("");
      decoded[25] = decode("");
      decoded[26] = decode("");
      decoded[27] = decode("");
      decoded[28] = decode("");
      decoded[29] = decode("");
      decoded[30] = decode("");
      decoded[31] = decode("");
      strings = decoded;
   }

   /**
	* Create an ActiveAlert.
	*
	* @param definition The AlertDefinition to apply to the new ActiveAlert.
	*/
   ActiveAlert(AlertDefinition definition) {
      logger.debug(strings[29] + definition.getName() + strings[17] + definition.getDescription());
      definitionId = definition.getId();
   }

   public static ActiveAlert newInstanceForJUnitTesting(AlertDefinition alertDefinition) {
      return new ActiveAlert(alertDefinition);
   }

   /**
	* Sets the max number of times this alert should fire; values that are not positive are ignored.
	*/
   public void setMaxFireAlert(int maxFireCount) {
      if (maxFireCount > 0) {
         this.maxFireCount = maxFireCount;
      }
   }

   /*
	* this is set for partnerstatus alerts (and others), if it was satisfied
	*/
   public void setWasSatisfied(boolean wasSatisfied) {
      this.wasSatisfied = wasSatisfied;
   }

   /**
	* Adds new SourceData to the active alert, this is done from the active source being invoked.
	*
	* @param sourceData The SourceData of the firing active source.
	*/
   public void addSourceData(SourceData sourceData) {
      sourceDataList.add(sourceData);
   }

   /**
	* Indicates that the ActiveAlert has run its course.
	*/
   private void complete() {
      AlertDefinition alertDef = getAlertDefinition();
      logger.debug(strings[31] + alertDef.getName() + strings[17] + alertDef.getDescription());
      closed = true;
      alertDef.activeAlertCompleted(this);
   }

   public void setExpressionDocTypeId(long id) {
      this.expressionDocTypeId = id;
   }

   public long getExpressionDocTypeId() {
      return this.expressionDocTypeId;
   }

   /*
	* returns the condition strings of all triggers of the alert definition
	*/
   public List<String> getAllAlertDefConditions() {
      List<String> conditionList = new ArrayList<String>();

      AlertDefinition alertDefinition = this.getAlertDefinition();
      Trigger trigger = alertDefinition.getInitialTrigger(); // returns null if none
      while (trigger != null) {
         conditionList.add(trigger.getConditionString());
         trigger = this.findNextTrigger(trigger.getTriggerSourceDefinitions());
      }
      return conditionList;
   }

   /**
	* This is where an AlertDefinition is executed.<br><br>  The process is: <ul> <li>Check to see which
	* TriggerSource
	* fired and record the returned SourceData. <li>Check to see if all other expressions are already signalled.  If so
	* then invoke the AlertActions, otherwise, do nothing. <li>Clear the state of the ActiveAlert </ul>
	*
	* @return the expression if the source is an event source, null otherwise
	*/
   public synchronized Expression fire(TriggerSource activeSource, SourceData sourceData) {

      if (closed) {
         return null;
      }

      // The expression of the next trigger's event source, if any.
      Expression per4EventTriggerExp = null;

      // Get the associated AlertDefinition.
      AlertDefinition alertDef = getAlertDefinition();
      if (alertDef == null)
      {
         logger.warn(strings[16]);
         return null;
      }
      logger.debug(strings[21] + alertDef.getName() + strings[17] + alertDef.getDescription());

      // grab the TriggerSourceDefinition from the activeSources cache, this is the lite object stored in our members
      TriggerSourceDefinition triggerSrcDef = (TriggerSourceDefinition) this.activeSources.get(activeSource);

      logger.debug(strings[18]);
      // grabbing the full version from the datastore
      triggerSrcDef = (TriggerSourceDefinition) DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(
            Long.valueOf(triggerSrcDef.getId()), TriggerSourceDefinition.class);

      // get the condition string associated to this trigger source definition and append it, this is used to log the
      // condition that was satisfied when the alert actions are eventually run.
      String condition = getConditionFor(alertDef, triggerSrcDef);
      sourceData.appendData(CONDITION_INDICATOR, condition);

      // Remove listeners from all trigger sources.
      stopSources();

      // When a schedule source fired and an in-process alert exists, delete it and skip the alert actions.
      boolean didWeFindIt = true;
      if (triggerSrcDef != null && activeSource instanceof ScheduleSource) {
         InprocessAlert iesSpecialEventAlert = InprocessAlert.getFirstInprocessAlert(alertDef.getId());
         if (iesSpecialEventAlert != null) {
            didWeFindIt = false;
            iesSpecialEventAlert.delete();
         }
      }

      // only on the first firing
      if (firstFire) {
         logger.debug(strings[19] + firstFire);
         firstFire = false;
         if (triggerSrcDef != null) {
            if (this.maxFireCount == -1 || (++fireCount < this.maxFireCount)) {
               logger.debug(strings[20]);
               alertDef.setFired(true);
               logger.debug(strings[15]);
            }
         }
      }

      // Save the SourceData.
      addSourceData(sourceData);

      if (triggerSrcDef != null) {
         if (didWeFindIt) {
            // Invoke the alert actions
            logger.debug(strings[22] + alertDef.getName());
            invokeAlertActions(triggerSrcDef.getAlertActions());
         }
         // Fetch the next Trigger.
         currentTrigger = triggerSrcDef.getNextTrigger();
      } else {
         currentTrigger = null;
      }

      if (currentTrigger == null) {
         logger.debug(strings[23]);
         complete();
      } else {
         logger.debug(strings[14]); // we need to wait for more triggers before completing.
         per4EventTriggerExp = startSources();
         if (activeSources.isEmpty()) // no active sources means we are complete.
         {
            logger.debug(strings[24]);
            complete();
         }
      }
      logger.debug(strings[13]);
      return per4EventTriggerExp;
   }

   /**
	* @return true if the current trigger contains a schedulesource else false
	*/
   public boolean containsScheduleSource() {
      if (this.scheduleSourceState == -1) // yea this isn't thread safe
      {
         if (this.currentTrigger != null) {
            List def = this.currentTrigger.getTriggerSourceDefinitions();
            for (int i = 0; i < def.size(); i++) {
               Object object = def.get(i);
               if (object instanceof TriggerSourceDefinition) {
                  TriggerSourceDefinition triggerDef = (TriggerSourceDefinition) object;
                  if (triggerDef.getTriggerSource() instanceof ScheduleSource) {
                     scheduleSourceState = 1;
                     break;
                  }
               }
            }
         }
         if (scheduleSourceState == -1) // we looped thru the trigger source definitions and it wasn't a schedule
         {
            scheduleSourceState = 0;
         }
      }

      if (scheduleSourceState == 1) {
         return true;
      }
      return false;
   }

   /**
	* Called to walk through a list of alert action definitions and invoke them.
	*
	* @param alertActions a collection of AbstractAlertAction objects.
	*/
   private void invokeAlertActions(Collection alertActions) {
      logger.debug(strings[11] + alertActions.size());
      for (AbstractAlertAction action : (Collection<AbstractAlertAction>) alertActions) {
         if (action.isEnabled() && !action.isInternallyDisabled()) {
            try {
               logger.debug(strings[10] + action.getClass().toString());
               action.invoke(this);
            } catch (Exception e) {
               logger.error(strings[9] + action.getClass().getName(), e);
            }
         }
      }
   }

   /**
	* This will figure out the proper condition that was satisfied for the given TriggerSourceDefinition.
	*
	*/
   private String getConditionFor(AlertDefinition alertDef, TriggerSourceDefinition triggerSrcDef) {
      Trigger trigger = alertDef.getInitialTrigger();
      while (trigger != null) {
         Collection allTriggerSourceDefs = trigger.getTriggerSourceDefinitions();

         // okay, was this our guy?
         if (allTriggerSourceDefs.contains(triggerSrcDef)) {
            logger.debug(strings[12] + trigger.getConditionString());
            return trigger.getConditionString();
         }

         // go get the next trigger
         trigger = findNextTrigger(allTriggerSourceDefs);
      }
      return "";
   }

   /**
	* Returns the first next trigger found among the given trigger source definitions, or null.
	*/
   private Trigger findNextTrigger(Collection triggerSourceDefs) {
      for (Iterator iter = triggerSourceDefs.iterator(); iter.hasNext();) {
         TriggerSourceDefinition triggerDef = (TriggerSourceDefinition) iter.next();
         Trigger target = triggerDef.getNextTrigger();
         if (target != null) {
            return target;
         }
      }
      return null;
   }

   /**
	* Get the AlertDefinition associated with this ActiveAlert.
	*
	* @return an AlertDefinition A persistent AlertDefinition or null if it does not exist.
	*/
   public AlertDefinition getAlertDefinition() {
      return AlertDefinitionsManager.getInstance().getAlertDefinition(definitionId);
   }

   /**
	* Accessor to obtain the list of SourceData gathered while processing this ActiveAlert.
	*
	* @return A List of the SourceData gathered while processing this ActiveAlert.  This List is immutable so do not
	* attempt to invoke remove on any part.
	*/
   public List getSourceData() {
      if (logger.isDebugEnabled()) {
         logger.debug(strings[25]);
      }
      return Collections.unmodifiableList(sourceDataList);
   }

   /**
	* Starts the sources of the initial trigger.
	*/
   void initialize() {
      logger.debug(strings[28]);
      if (getAlertDefinition() == null) {
         logger.warn(strings[27] + definitionId);
      } else {
         // Go get the first Trigger TriggerSourceDefinition objects.
         currentTrigger = getAlertDefinition().getInitialTrigger();
         if (currentTrigger == null)
         {
            return;
         }
         // if the alert was satisfied earlier, clear its in-process alerts
         if (this.wasSatisfied && getAlertDefinition().isAlertTypePartnerStatus()) {
            logger.debug(strings[26] + getAlertDefinition().getName());
            InprocessAlert.deleteAnyAlertDefinitionId(getAlertDefinition().getId());
         }

         // Only the sources of the current trigger are started, to honor trigger chaining.
         startSources();
         containsScheduleSource();
      }
   }

   /**
	* This will invoke a listen method on all the trigger sources that are attached to the current trigger.
	*
	* @return the expression of the last started event source, or null
	*/
   private Expression startSources() {
      List triggerSourceDefinitions = currentTrigger.getTriggerSourceDefinitions();
      logger.debug(strings[1] + triggerSourceDefinitions.size());

      this.expressionDocTypeId = -1L; // reset for new condition

      Expression per4TriggerExpression = null;

      for (Iterator iter = triggerSourceDefinitions.iterator(); iter.hasNext();) {
         TriggerSourceDefinition sourceDefinition = (TriggerSourceDefinition) iter.next();
         if (sourceDefinition == null) {
            logger.warn(strings[6] + currentTrigger.getConditionString());
            continue;
         }

         // load the full trigger source definition from the store by its id
         if (sourceDefinition.getId() == null || sourceDefinition.getId().length() == 0) {
            logger.warn(strings[3] + currentTrigger.getConditionString());
         } else {
            logger.debug(strings[8]);
            TriggerSourceDefinition tsd = (TriggerSourceDefinition) DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(
                  Long.valueOf(sourceDefinition.getId()), TriggerSourceDefinition.class);
            if (tsd == null)
            {
               logger.warn(strings[2] + currentTrigger.getConditionString());
            } else {
               sourceDefinition = tsd;
            }
         }

         TriggerSource source = sourceDefinition.getTriggerSource();
         if (source == null) {
            logger.warn(strings[7] + currentTrigger.getConditionString());
            continue;
         }
         logger.debug(strings[4] + source.getClass().toString());
         // Create an active version of the source that is "fire" aware.
         TriggerSource activeSource = source.createActiveSource(this);
         if (activeSource != null) {
            activeSources.put(activeSource, sourceDefinition);
            logger.debug(strings[5] + activeSource.getClass().toString());
            activeSource.startActiveSource(getAlertDefinition());

            if (activeSource instanceof EventSource) {
               per4TriggerExpression = ((EventSource) activeSource).getExpression();
            }
         }
      }
      return per4TriggerExpression;
   }

   void deactivate() {
      logger.debug(strings[30] + getAlertDefinition().getDescription());
      stopSources();
      closed = true;
   }

   /**
	* Invoked to walk through the currently acting list of active sources and remove our Alert as a notification
	* subscriber.
	*/
   private void stopSources() {
      for (Iterator i = activeSources.keySet().iterator(); i.hasNext();) {
         TriggerSource source = (TriggerSource) i.next();
         logger.debug(strings[0] + source.getClass().toString());
         source.stopActiveSource();
      }
      activeSources.clear();
   }

   /*
    * Returns the trigger source of the first active source's definition, loaded from the store.
    */
   public TriggerSource getDocumnetSource() {
      TriggerSourceDefinition sd = (TriggerSourceDefinition) this.activeSources.values().iterator().next();
      TriggerSourceDefinition sd2 = (TriggerSourceDefinition) DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(
            sd.getIdentity());
      return sd2.getTriggerSource();
   }

   // BEGIN OBFUSCATOR

   private static String decode(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 124;
      }
      return xorChars(chars);
   }

   private static String xorChars(char[] chars) {
      int length = chars.length;

      for (int i = 0; i < length; i++) {
         switch (i % 5) {
         case 0:
            chars[i] ^= 109;
            break;
         case 1:
            chars[i] ^= 121;
            break;
         case 2:
            chars[i] ^= 70;
            break;
         case 3:
            chars[i] ^= 85;
            break;
         case 4:
         default:
            chars[i] ^= 124;
         }
      }
      return (new String(chars)).intern();
   }

   // END OBFUSCATOR
}
