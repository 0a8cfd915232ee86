package com.elronor.alerts;

import com.elronor.alerts.sources.TriggerSource;

/**
 * Finds the in-process alerts whose documents arrived out of order and consolidates their source data.
 */
public interface InprocessAlertSearch {
   SourceData findOutOfOrderDocSourceData(InprocessAlert inprocessAlert, TriggerSource source);
}
