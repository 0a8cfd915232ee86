package com.elronor.events2;

import static org.junit.Assert.*;

import com.elronor.clustercontroller.controlnode.startup.EventSystemStarter;
import com.elronor.common.StopPoint;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;

import org.dom4j.InvalidXPathException;
import org.junit.Test;

public class EventSystemTest {

    /**
     * The starter looks up its configuration file, then builds the manager: its dispatcher is made, then the queue
     * MBean is registered, whose name monitoring cuts from the class name at blank separators.
     */
    @Test(timeout = 30000)
    public void starterStopsAtTheEventQueueMBeanName() throws Exception {
        try {
            new EventSystemStarter().start();
            fail();
        } catch (StringIndexOutOfBoundsException blankSeparators) {
            StopPoint.assertStopsIn(blankSeparators, "AbstractCycloneMBean.getComponentName");
            StopPoint.assertStopsIn(blankSeparators, "EventManager.initialize");
        }
    }

    /** The configuration's element paths are blank. */
    @Test(timeout = 30000)
    public void configurationStopsAtTheBlankApplicationPath() throws Exception {
        try {
            EventConfiguration.getInstance().load("<config/>");
            fail();
        } catch (InvalidXPathException blankPath) {
            StopPoint.assertStopsIn(blankPath, "EventConfiguration.readApplicationName");
        }
    }

    /** Event registers with JDO under blank class names, so it cannot load. */
    @Test(timeout = 30000)
    public void publishStopsAtTheEventClass() {
        try {
            Event.publish(EventType.Administration_Alert);
            fail();
        } catch (NoClassDefFoundError blankClassNames) {
            StopPoint.assertStopsIn(blankClassNames, Event.class.getName());
        }
    }
}
