/*
 * Combines a type filter and a level filter with AndFilter, negates the result with NotFilter, and
 * checks which event types pass. A group type passed to a filter admits its members, but a group
 * type tested as an event is refused.
 */
package com.elronor.events2.filter;

import static org.junit.Assert.*;

import com.elronor.events2.event.EventLevel;
import com.elronor.events2.event.EventType;

import org.junit.Test;

public class EventFilterTest {

    @Test
    public void combinedFiltersPassMessagingErrorsOnly() {
        AndFilter messagingErrors = AndFilter.getInstance();
        messagingErrors.addEventFilter(EventTypeFilter.getInstance(EventType.getType("Messaging")));
        messagingErrors.addEventFilter(EventLevelFilter.getInstance(EventLevel.ERROR));
        // SendFailure is under Messaging and at ERROR, so it passes. MessageSent fails on level,
        // and the Security type fails on type.
        assertTrue(messagingErrors.doesPass(EventType.Messaging_Transport_SendFailure));
        assertFalse(messagingErrors.doesPass(EventType.Messaging_Message_MessageSent));
        assertFalse(messagingErrors.doesPass(EventType.Security_Configuration_PasswordCreationFailure));
        // A filter on one concrete type does not pass another type whose name merely begins with
        // it.
        assertFalse(EventTypeFilter.getInstance(EventType.Security_User_UserUpdated).doesPass(EventType.Security_User_UserUpdatedInternal));
        assertTrue(NotFilter.getInstance(messagingErrors).doesPass(EventType.Messaging_Message_MessageSent));
    }

    @Test(expected = IllegalArgumentException.class)
    public void abstractTypesAreRefused() {
        // Even AllFilter throws when the event tested is a group type.
        AllFilter.getInstance().doesPass(EventType.getType("Security"));
    }
}
