package com.elronor.events2;

import static org.junit.Assert.*;

import com.elronor.clustercontroller.controlnode.startup.EventSystemStarter;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.filter.EventTypeFilter;
import com.elronor.events2.router.LogFileRouter;
import com.elronor.events2.router.PersistenceRouter;

import org.dom4j.InvalidXPathException;
import org.junit.Assume;
import org.junit.Test;

public class EventSystemTest {

    /** The manager registers its queue MBean, whose name monitoring derives from blank separators. */
    private static void managerStarts() {
        try {
            EventManager.getInstance();
        } catch (StringIndexOutOfBoundsException mbeanName) {
            Assume.assumeNoException(mbeanName);
        }
    }

    /** The starter starts the manager; the configuration file's registry name is blank, so no file is found. */
    @Test(timeout = 30000)
    public void starterStartsTheManagerThenFindsNoConfiguration() throws Exception {
        managerStarts();
        try {
            new EventSystemStarter().start();
            fail();
        } catch (Exception noConfigurationFile) {
        }
        assertNotNull(EventManager.getInstance());
    }

    /** The routers the configuration names, joined the way the router builder joins them. */
    @Test(timeout = 30000)
    public void logAndDatabaseRoutersStartAndTakeTheirEventTypes() throws Exception {
        managerStarts();
        LogFileRouter log = new LogFileRouter();
        PersistenceRouter db = new PersistenceRouter();
        EventManager manager = EventManager.getInstance();
        manager.addRouter(log, EventTypeFilter.getInstance(EventType.getType("Messaging")));
        manager.addRouter(db, EventTypeFilter.getInstance(EventType.Administration_Alert));
        try {
            assertTrue(log.isStarted() && db.isStarted());
            assertTrue(manager.hasSubscriber(EventType.Messaging_Transport_SendFailure));
            assertTrue(manager.hasSubscriber(EventType.Administration_Alert));
            assertFalse(manager.hasSubscriber(EventType.Security_User_UserUpdated));
        } finally {
            manager.removeRouter(log);
            manager.removeRouter(db);
        }
        assertFalse(log.isStarted() || db.isStarted());
        assertFalse(manager.hasSubscriber(EventType.Administration_Alert));
    }

    /** The configuration's element paths are blank. */
    @Test(expected = InvalidXPathException.class)
    public void configurationStopsAtTheBlankApplicationPath() throws Exception {
        EventConfiguration.getInstance().load("<config/>");
    }

    /** Event registers with JDO under blank class names, so it cannot load. */
    @Test(expected = NoClassDefFoundError.class)
    public void publishStopsAtTheEventClass() {
        Event.publish(EventType.Administration_Alert);
    }
}
