package com.elronor.cachet.util;

import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import org.junit.Test;

public class SystemUserTest {

    @Test
    public void tooFewArgumentsPrintUsageAndExit999() throws Exception {
        assertEquals(999, ExitTrap.run(() -> SystemUser.main(new String[] {"a", "b"})));
    }
}
