package com.dalrolia.transport.restarts;

import com.elronor.util.file.FileRegistryHelper;

import java.io.File;
import java.io.IOException;

/**
 * Singleton used to keep restart files in the ready state within the proper restart directory.
 */
public class RestartReadyHandler extends ReadyHandler {
    /**
     * Single instance for the singleton.
     */
    private static RestartReadyHandler instance;
    ////////////////////////////////////////////////////////////////////
    //
    // Construction
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Accesses the singleton.
     *
     * @return the ready handler
     * @throws IOException on error
     */
    public synchronized static RestartReadyHandler getInstance()
        throws IOException
    {
        if (instance == null) {
            instance = new RestartReadyHandler(
                FileRegistryHelper.getInstance().getRestartDir(false));
        }
        return instance;
    }

    private RestartReadyHandler(File dir)
        throws IOException
    {
        super(dir);
    }
}
