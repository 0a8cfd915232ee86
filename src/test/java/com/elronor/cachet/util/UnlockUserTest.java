package com.elronor.cachet.util;

import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import org.junit.Test;

public class UnlockUserTest {

    @Test
    public void missingUserNameExits1() throws Exception {
        assertEquals(1, ExitTrap.run(() -> UnlockUser.main(new String[] {"adminPassword"})));
    }

    /** UnlockUser checks the password of its built-in admin (blanked id) in the store: none there, exit 999. */
    @Test
    public void unlockWithoutTheAdminInTheStoreExits999() throws Exception {
        assertEquals(999, ExitTrap.run(() -> UnlockUser.main(new String[] {"adminPassword", "lockedUser"})));
    }
}
