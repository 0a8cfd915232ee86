/*
 * Builds and shows the main application window: a frame holding one tabbed pane with five tabs,
 * each panel taken from a singleton screen. The constructor creates the pane, initializes the
 * default file registry while ignoring its failure, and hands this frame to the screens as their
 * parent before adding their panels. It then sizes, centres and shows the window. Every title and
 * tooltip comes by index from a static array built at class load through two char transforms.
 */
package com.elronor.persistence.util.exporter.ui;

import com.elronor.persistence.util.exporter.ui.dbinfo.DbInfo;
import com.elronor.persistence.util.exporter.ui.exportschema.ExportSchema;
import com.elronor.persistence.util.exporter.ui.importschema.ImportSchema;
import com.elronor.persistence.util.exporter.ui.runsql.RunSql;
import com.elronor.persistence.util.exporter.ui.viewschema.ViewSchema;
import com.elronor.util.file.FileRegistry;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DataMoverUI extends JFrame {
    private JTabbedPane tabbedPane;
    private JPanel basePanel;

    static final long serialVersionUID = 1267188770480422251L;

    /**
     * Eleven strings built once at class load. Index 0 is the window title and the rest are paired
     * as tab title and tooltip in initTabs.
     */
    private static String[] labels = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };

    public DataMoverUI() {
        super(labels[0]);
        // Must run before initTabs, which adds to tabbedPane and installs basePanel; both are null
        // until this call.
        initBasePanel();
        try {
            FileRegistry.getInstance().initialize(FileRegistry.DEFAULT_FILE_REGISTRY, false);
        } catch (FileRegistry.InitializationException e) {
            // initialization failure is ignored
        }
        initTabs();
        // pack takes the size from the preferred sizes, so centring must come after it or it would
        // use a zero size.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void initTabs() {
        setDefaultLookAndFeelDecorated(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Four screens get this frame as their parent; DbInfo is only asked for its panel.
        ExportSchema.getInstance().setParentFrame(this);
        ViewSchema.getInstance().setParentFrame(this);
        RunSql.getInstance().setParentFrame(this);
        ImportSchema.getInstance().setParentFrame(this);
        JPanel dbInfoPanel = DbInfo.getInstance().getDbInfoMainPanel();
        JPanel exportSchemaPanel = ExportSchema.getInstance().getExportSchemaMainPanal();
        JPanel viewSchemaPanel = ViewSchema.getInstance().getViewSchemaMainPanel();
        JPanel runSqlPanel = RunSql.getInstance().getRunSqlMainPanel();
        JPanel importSchemaPanel = ImportSchema.getInstance().getImportSchemaMainPanal();

        // Tabs run DbInfo, view, run SQL, export, import, and labels are indexed out of sequence,
        // so reordering the array moves text between tabs.
        tabbedPane.addTab(labels[6], null, dbInfoPanel, labels[1]);
        tabbedPane.addTab(labels[7], null, viewSchemaPanel, labels[5]);
        tabbedPane.addTab(labels[3], null, runSqlPanel, labels[10]);
        tabbedPane.addTab(labels[9], null, exportSchemaPanel, labels[4]);
        tabbedPane.addTab(labels[8], null, importSchemaPanel, labels[2]);
        // Keeps all tabs on one row with scroll arrows instead of wrapping them.
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        setContentPane(basePanel);
    }

    public static void main(String[] args) {
        new DataMoverUI();
    }

    private void initBasePanel() {
        basePanel = new JPanel();
        // One-cell grid with 10-pixel margins; the -1 gaps select the default spacing.
        basePanel.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1));
        tabbedPane = new JTabbedPane();
        // The pane fills the cell and may grow or shrink, with a 400x300 minimum, an 800x600
        // preferred size that pack uses, and no maximum.
        basePanel.add(tabbedPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, new Dimension(400, 300), new Dimension(800, 600), null));
    }

    /**
     * Only a one-char string is changed, its char XORed with 17, for example 'A' (65) becomes 'P'
     * (80); other lengths pass through.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int i = chars.length;
        if (i == 1)
            chars[0] = (char) (chars[0] ^ 17);
        return chars;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String fromXorChars(char[] chars) {
        int i = chars.length;
        for (int j = 0; (i = chars.length) > j; j++) {
            int j1 = chars[j];
            // The keys for positions 0 to 4 work out to 93, 45, 115, 10 and 17, then repeat, so
            // the char at position 5 uses 93 again.
            switch (j % 5) {
                case 0:
                    j1 = 13 ^ 80;
                    break;

                case 1:
                    j1 = 45;
                    break;

                case 2:
                    j1 = 6 ^ 117;
                    break;

                case 3:
                    j1 = 41 ^ 35;
                    break;

                default:
                    j1 = 17;
                    break;
            }
            // The XOR writes into the caller's array, and applying the same keys twice restores
            // the original chars.
            chars[j] = (char) (chars[j] ^ j1);
        }
        String str = new String(chars);
        // Interning returns the single shared instance for equal contents.
        return str.intern();
    }

}
