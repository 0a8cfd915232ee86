package com.dalrolia.common.plugin;

/**
 * Base of all plug-ins loaded by the {@link PluginManager}. Plug-ins of the same name form one group.
 */
public abstract class AbstractPlugin {
    public abstract String getPluginName();

    public abstract void initialize(Object... args) throws PluginException;

    public abstract void onInitializeFailure(Object... args);

    public abstract void execute(Object... args) throws PluginException;

    public abstract void onExecuteFailure(Object... args);

    public abstract void finalize(Object... args) throws PluginException;

    public abstract void onFinalizeFailure(Object... args);
}
