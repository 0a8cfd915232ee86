/*
 * Drives the log viewer's window end to end. It writes a log, registers a layout pattern that
 * matches it, and loads the file through the file chooser. It then narrows the preview table one
 * filter at a time (time, level, thread, category, text) and searches the preview last. Since the
 * table may change after a call returns, each step polls for the expected row count. Components
 * are found by walking the container tree, not held as references.
 */
package com.elronor.util.file.logviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elronor.util.file.logviewer.parse.ParserManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opens the viewer (needs a display, e.g. xvfb-run), loads a log through the Add dialog and filters it. */
public class LogViewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsLogAndFiltersByPanels() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File log = tmp.newFile("app.log");
        try (FileWriter w = new FileWriter(log)) {
            // Seven lines but six entries: the exception line has no timestamp, so it joins the
            // ERROR entry's message.
            w.write("2024-01-02 10:00:00,001 [main] INFO com.example.Alpha - Starting up\n"
                + "2024-01-02 10:00:01,002 [worker-1] DEBUG com.example.Beta - Working on item 1\n"
                + "2024-01-02 10:00:02,003 [worker-2] ERROR com.example.Alpha - Failure in item 2\n"
                + "java.lang.IllegalStateException: boom\n"
                + "2024-01-02 10:00:03,004 [main] WARN com.example.Gamma - Shutting down\n"
                + "2024-01-02 10:00:04,005 [worker-1] INFO com.example.Beta - Done item 3\n"
                + "2024-01-02 10:00:05,006 [main] INFO com.example.Alpha - Bye\n");
        }
        LogViewer.main(new String[0]);
        LogViewer viewer = LogViewer.getInstance();
        // addParser returns whether the pattern was accepted; it must be in place before the file
        // loads.
        assertTrue(ParserManager.getInstance().addParser("yyyy-MM-dd HH:mm:SS,sss [thread] level category - message"));

        // Swing is driven on its event thread, as a user's clicks are; the viewer paints there meanwhile.
        // Files: Add opens the chooser; pick the log there.
        final AbstractButton add = find(ComponentManager.getCurrentFileManager().getRootPanel(), AbstractButton.class, "Add...");
        // invokeLater and not invokeAndWait: the chooser is modal, so the click does not return
        // until the dialog closes, and waiting on it would block the test.
        SwingUtilities.invokeLater(new Runnable() { public void run() { add.doClick(); } });
        JFileChooser chooser = null;
        // Polls up to 100 times at 100 ms for a showing window, other than the viewer, that
        // contains a JFileChooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w != viewer) chooser = find(w, JFileChooser.class, null);
            }
        }
        final JFileChooser picked = chooser;
        SwingUtilities.invokeAndWait(() -> { picked.setSelectedFiles(new File[] {log}); picked.approveSelection(); });
        JTable table = find(ComponentManager.getCurrentPreviewManager().getRootPanel(), JTable.class, null);
        waitRows(table, 6);
        // Row 2 is the ERROR entry; column 5 is its message, with the continuation line after a
        // newline.
        assertTrue(((String) table.getValueAt(2, 5)).endsWith("item 2\njava.lang.IllegalStateException: boom"));

        // The column popups' actions: time start, level, thread and category removal.
        final Date start = (Date) table.getValueAt(1, 1);
        SwingUtilities.invokeAndWait(() -> ComponentManager.getCurrentTimeManager().setSelectedStart(start));
        waitRows(table, 5);
        // Each removal drops one entry: DEBUG leaves 4, the thread worker-2 removes the ERROR
        // entry and leaves 3, and the Gamma category leaves 2, "Done item 3" and "Bye".
        SwingUtilities.invokeAndWait(() -> ComponentManager.getCurrentLevelManager().remove("DEBUG"));
        waitRows(table, 4);
        SwingUtilities.invokeAndWait(() -> ComponentManager.getCurrentThreadManager().remove("worker-2"));
        waitRows(table, 3);
        SwingUtilities.invokeAndWait(() -> ComponentManager.getCurrentCategoryManager().remove("com.example.Gamma"));
        waitRows(table, 2);

        final Container filters = ComponentManager.getCurrentFilterManager().getRootPanel();
        // The typed text is added to the filter list and then applied; of the two rows left, only
        // "Done item 3" contains item.
        SwingUtilities.invokeAndWait(() -> {
            find(filters, JTextField.class, null).setText("item");
            find(filters, AbstractButton.class, "Add").doClick();
            find(filters, AbstractButton.class, "Go").doClick();
        });
        waitRows(table, 1);

        final Container preview = ComponentManager.getCurrentPreviewManager().getRootPanel();
        SwingUtilities.invokeAndWait(() -> {
            // The upper-case ITEM still finds the only row, so the search here ignores case and
            // selects row 0.
            find(preview, JTextField.class, null).setText("ITEM");
            find(preview, AbstractButton.class, "Next").doClick();
        });
        assertEquals(0, table.getSelectedRow());
        viewer.dispose();
    }

    /**
     * Polls for about 10 seconds, then asserts, so a timeout fails with the actual row count.
     */
    private static void waitRows(JTable table, int rows) throws InterruptedException {
        for (int i = 0; i < 100 && table.getRowCount() != rows; i++) Thread.sleep(100);
        assertEquals(rows, table.getRowCount());
    }

    /**
     * Depth-first and returns the first match; if text is given, the match must be an
     * AbstractButton whose label equals it, so text may only be passed with a button type or the
     * cast throws.
     */
    private static <T> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
