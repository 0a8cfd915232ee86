package com.elronor.alerts.actions.api;

/**
 * An alert action written outside the product, named by class in a custom action and run when the alert fires.
 */
public interface CustomAlertAction {
   void invoke(AlertActionMetadata metadata);
}
