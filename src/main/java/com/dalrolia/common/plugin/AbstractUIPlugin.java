/*
 * Base for plugins that supply a page location and an error page location; every lifecycle step
 * and failure hook here does nothing, so a subclass need only implement the two getters unless it
 * overrides a step.
 */
package com.dalrolia.common.plugin;

public abstract class AbstractUIPlugin extends AbstractPlugin {
    public abstract String getPageLocation();

    public abstract String getErrorPageLocation();

    @Override
    public void initialize(Object... args) throws PluginException {
    }

    @Override
    public void onInitializeFailure(Object... args) {
    }

    @Override
    public void execute(Object... args) throws PluginException {
    }

    @Override
    public void onExecuteFailure(Object... args) {
    }

    @Override
    public void finalize(Object... args) throws PluginException {
    }

    @Override
    public void onFinalizeFailure(Object... args) {
    }
}
