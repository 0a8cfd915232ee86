package com.elronor.persistence.util.exporter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JTabbedPane;

import org.junit.Assume;
import org.junit.Test;

/** The data mover's window (needs a display, e.g. xvfb-run) opens with its database, schema, SQL, export and import tabs. */
public class DataMoverUITest {
    @Test(timeout = 60000)
    public void windowOpensWithItsTabs() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        DataMoverUI ui = new DataMoverUI();
        try {
            assertTrue(ui.isShowing());
            assertEquals(5, ((JTabbedPane) ui.getContentPane().getComponent(0)).getTabCount());
        } finally {
            ui.dispose();
        }
    }
}
