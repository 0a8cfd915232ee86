package com.elronor.cachet.util;

import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import org.junit.Test;

public class SystemUserTest {

    @Test
    public void tooFewArgumentsPrintUsageAndExit999() throws Exception {
        assertEquals(999, ExitTrap.run(() -> SystemUser.main(new String[] {"a", "b"})));
    }

    /**
     * The option words are blank, so only an empty argument matches one: the add switch, checked first. The add
     * looks the SSO user up in the data store, then finds its values (given under blank option words) missing.
     */
    @Test
    public void addWithoutValuesLooksUpTheSsoUserThenExits999() throws Exception {
        assertEquals(999, ExitTrap.run(() -> SystemUser.main(new String[] {"", "", "", "", "", ""})));
    }

    /** Real option words match none of the blank ones: no action is chosen and main ends with status 1. */
    @Test
    public void unknownOptionWordsChooseNoActionAndExit1() throws Exception {
        assertEquals(1, ExitTrap.run(() -> SystemUser.main(new String[] {"-add", "-ssoUser", "sso", "-ssoPassword", "pw", "-userId"})));
    }
}
