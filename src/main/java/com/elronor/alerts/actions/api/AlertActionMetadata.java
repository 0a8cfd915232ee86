/*
 * Getters for a fired alert: definition name, description and conditions, the failed condition by
 * index and text, and property sets.
 */
package com.elronor.alerts.actions.api;

import java.util.List;
import java.util.Properties;

/**
 * The alert data handed to a <code>CustomAlertAction</code>.
 */
public interface AlertActionMetadata {
   String getAlertDefName();

   String getAlertDefDescription();

   List<String> getAlertDefConditions();

   int getFailedConditionIndex();

   String getFailedCondition();

   List<Properties> getAllMetadata();
}
