package com.elronor.common;

import java.security.Permission;

/** Runs a command-line main and returns its System.exit status (or -1 if it returned normally). */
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
                throw new ExitException(status);
            }
        });
        try {
            main.run();
            return -1;
        } catch (ExitException e) {
            return e.status;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
