package com.elronor.cachet.util;

import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import org.junit.Test;

public class CreateUserTest {

    @Test
    public void wrongArgumentCountPrintsUsageAndExits99() throws Exception {
        assertEquals(99, ExitTrap.run(() -> CreateUser.main(new String[] {"admin", "pw", "newUser"})));
    }
}
