package com.elronor.common;

import java.security.Permission;

/**
 * Runs a command-line main and returns the status of its first System.exit call (as the JVM would end there),
 * also when that call is wrapped (class initialisation) or caught and followed by another; -1 if it returned normally.
 */
public final class ExitTrap {

    public static final class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            this.status = status;
        }
    }

    public interface Main {
        void run() throws Exception;
    }

    private static volatile Integer firstStatus;

    private ExitTrap() {
    }

    @SuppressWarnings("removal")
    public static int run(Main main) throws Exception {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (firstStatus == null)
                    firstStatus = status;
                throw new ExitException(status);
            }
        });
        firstStatus = null;
        try {
            main.run();
            return firstStatus == null ? -1 : firstStatus;
        } catch (Exception | Error e) {
            if (firstStatus == null)
                throw e;
            return firstStatus;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
