/*
 * Presents a Swing window for editing the database connection settings held in a
 * DataStoreConfiguration obtained from a DataStoreConfigurator. Three stacked panels share that
 * one configuration object and reach into each other's fields through the outer frame, so all of
 * them must be constructed before any is laid out. The top panel picks a database type and fills
 * in a default port, driver class and URL pattern. The middle panel shows the driver and edits
 * database name and user, and the bottom panel edits the password and holds the save, test and
 * exit buttons. Saving validates each field, writes it into the configuration, encrypts the
 * password through the configurator and persists it, while testing loads the driver and opens and
 * closes one JDBC connection.
 */
package com.elronor.persistence.configuration;

import com.dalrolia.util.StringUtil;
import com.dalrolia.util.persistence.DataStoreConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import org.apache.log4j.Logger;

public class DataStoreConfiguratorUi extends JFrame {

    static final long serialVersionUID = -3006389771580018915L;

    /**
     * Table of the frame's labels and constraint names, each entry produced at class
     * initialization by passing a seedChars result through decode and then reached only by its
     * index.
     */
    private static String[] strings = new String[] { decode(seedChars("")),
            decode(seedChars("")), decode(seedChars("")),
            decode(seedChars("")), decode(seedChars("")) };

    /**
     * The panels and the menu are held in fields because each panel's handlers read the other
     * panels' text fields through these references.
     */
    private TopPanel topPanel;

    private MidPanel midPanel;

    private BottomPanel bottomPanel;

    private UITextPopupMenu popupMenu;

    private static final int WINDOW_WIDTH = 400;

    private static final int WINDOW_HEIGHT = 320;

    /**
     * Configuration taken from the configurator at construction; the panels read their initial
     * values from it, and applyAndSave writes changes back into this same object before saving it.
     */
    private DataStoreConfiguration config;

    /**
     * Supplies the configuration and the password encryption used when saving.
     */
    private DataStoreConfigurator configurator;

    /**
     * Logger named by a table entry; showError and showInfo log through it before showing their
     * dialogs.
     */
    private Logger logger = Logger.getLogger(strings[3]);

    /**
     * This is the default constructor
     */
    public DataStoreConfiguratorUi() {
        this(new DataStoreConfigurator());
    }

    /**
     * Creates the frame for the given configurator.
     */
    public DataStoreConfiguratorUi(DataStoreConfigurator configurator) {
        // This title is reused by getTitle as the title of every error and information dialog.
        super(strings[1]);
        this.configurator = configurator;
        this.config = this.configurator.getConfiguration();

        // Get the screen dimension
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();

        // Calculate the frame bounds to position it in the center
        int x = (int) (dimension.getWidth() - WINDOW_WIDTH) / 2;
        // Example: on a 1920 by 1080 screen, x = (1920 - 400) / 2 = 760 and y = (1080 - 320) / 2 =
        // 380; the cast applies to the difference before the integer division.
        int y = (int) (dimension.getHeight() - WINDOW_HEIGHT) / 2;

        // Set the frame bounds
        setBounds(x, y, WINDOW_WIDTH, WINDOW_HEIGHT);
        
        // All three panels and the menu exist before any buildLayout call, because laying out the
        // top panel selects a database type whose listener writes into midPanel.txtDbDriver, and
        // each text field's mouse adapter uses popupMenu.
        topPanel = new TopPanel();
        midPanel = new MidPanel();
        bottomPanel = new BottomPanel();
        popupMenu = new UITextPopupMenu();
        
        // midPanel.buildLayout never sets the driver field's text, so the driver chosen while the
        // top panel is built survives the later calls.
        topPanel.buildLayout();
        midPanel.buildLayout();
        bottomPanel.buildLayout();
        popupMenu.addEditActions();
        
        // Add the layout to the JFrame
        getContentPane().add(topPanel, strings[4]);
        // The content pane's default BorderLayout places each panel by the constraint string taken
        // from the table.
        getContentPane().add(midPanel, strings[0]);
        getContentPane().add(bottomPanel, strings[2]);
        // Closing the window ends the whole JVM, the same as the Exit button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exitApplication();
            }
        });
    }

    /**
     * Exits the application.
     */
    final void exitApplication() {
        // Terminates the JVM with status zero regardless of unsaved edits; both the window-close
        // handler and the Exit button come here.
        System.exit(0);
    }

    /**
     * Logs an error message and shows it to the user in an error dialog.
     * 
     * @param msg
     *                Message to display to the user.
     */
    private void showError(String msg) {
        showError(msg, null);
    }

    /**
     * Logs at error level with the optional cause, then blocks on a modal error dialog titled with
     * the frame's title; with a null cause only the message is logged.
     */
    private void showError(String msg, Throwable e) {
        logger.error(msg, e);

        // Show an error dialog
        JOptionPane optionPane = new JOptionPane(msg,
                JOptionPane.ERROR_MESSAGE);
        JDialog dialog = optionPane.createDialog(this, getTitle());
        dialog.setVisible(true);
    }

    /**
     * Logs at info level, then shows a modal information dialog; setVisible blocks until the user
     * dismisses it, so the calling handler resumes only afterwards.
     */
    private void showInfo(String msg) {
        logger.info(msg);

        // Show an information confirmation to the user
        JOptionPane optionPane = new JOptionPane(msg,
                JOptionPane.INFORMATION_MESSAGE);
        JDialog dialog = optionPane.createDialog(this, getTitle());
        dialog.setVisible(true);
    }

    /**
     * Holds the type selector plus host and port fields and owns the per-type defaults: choosing a
     * type writes a port into its own field, a driver class into the middle panel's driver field
     * and a URL pattern into DB_URL for testConnection.
     */
    class TopPanel extends JPanel {
        
        static final long serialVersionUID = -384404967799675744L;
        
        /**
         * Table of this panel's strings, filled at class initialization through this panel's own
         * seedChars and decode; the fields and handlers below reach entries only by index.
         */
        private static String[] strings = new String[] {
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")) };

        /**
         * Each item's stored index must equal its list position, because onDbTypeChanged switches
         * on the position while findSelectedDbTypeIndex returns the stored index for use as a
         * position.
         */
        private JComboBox<DbType> cmbDBType;

        private UITextField txtDbHost;

        private UITextField txtDbPort;

        /**
         * Default port and driver values, one pair per branch of onDbTypeChanged, written into the
         * port field and the middle panel's driver field when a type is chosen.
         */
        private final String SQLSERVER_PORT = strings[19];

        private final String ORACLE_PORT = strings[22];

        private final String DB2_PORT = strings[21];

        private final String DERBY_PORT = "";

        private final String MYSQL_PORT = strings[25];

        private final String SQLSERVER_DRIVER = strings[20];

        private final String ORACLE_DRIVER = strings[23];

        private final String DB2_DRIVER = strings[18];

        private final String DERBY_DRIVER = strings[26];

        private final String MYSQL_DRIVER = strings[24];

        /**
         * URL pattern for the chosen type, set only in onDbTypeChanged and formatted by
         * testConnection with host, port and database name.
         */
        private String DB_URL = "";

        /**
         * This is the default constructor
         */
        public TopPanel() {
            super(new BorderLayout(5, 10));
            cmbDBType = new JComboBox<DbType>();
            txtDbHost = new UITextField();
            txtDbPort = new UITextField();
        }

        /**
         * Builds three rows for type, host and port in an inner BorderLayout panel; the order of
         * steps matters because item insertion and selection fire the type listener before host
         * and port are loaded from the configuration.
         */
        public void buildLayout() {
            JPanel panel = new JPanel(new BorderLayout(5, 10));
            JPanel dbJPanel1 = new JPanel(new BorderLayout(20, 5));
            dbJPanel1.add(new JLabel(strings[6]), strings[14]);
            dbJPanel1.add(cmbDBType, strings[9]);
            cmbDBType.setBorder(BorderFactory.createEtchedBorder());
            // The listener is attached before items are added so that the automatic selection of
            // the first added item already fills in port, driver and URL defaults.
            cmbDBType.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    onDbTypeChanged();
                }
            });
            // Six types are registered with stored indexes 0 to 5 matching their positions; the
            // last uses the same table entry for both its label and its connection id.
            cmbDBType.addItem(new DbType(strings[10],
                    strings[3], 0));
            cmbDBType.addItem(new DbType(strings[8], strings[13],
                    1));
            cmbDBType.addItem(new DbType(strings[4], strings[16], 2));
            cmbDBType.addItem(new DbType(strings[2], strings[1], 3));
            cmbDBType.addItem(new DbType(strings[15], strings[5],
                    4));
            cmbDBType.addItem(new DbType(strings[17],
                    strings[17], 5));
            // setSelectedIndex fires the action listener even when re-selecting the current item,
            // so the matching type's defaults are applied again; with -1, meaning no id matched,
            // the listener sees no selection and reaches the error branch.
            int selectedIndex = findSelectedDbTypeIndex();
            cmbDBType.setSelectedIndex(selectedIndex);
            panel.add(dbJPanel1, strings[7]);

            JPanel dbJPanel2 = new JPanel(new BorderLayout(10, 5));
            dbJPanel2.add(new JLabel(strings[0]), strings[14]);
            dbJPanel2.add(txtDbHost, strings[9]);
            txtDbHost.setBorder(BorderFactory.createEtchedBorder());
            // The host comes only from the configuration; type changes never overwrite it.
            txtDbHost.setText(config.getHost());
            panel.add(dbJPanel2, strings[9]);

            JPanel dbJPanel3 = new JPanel(new BorderLayout(30, 5));
            dbJPanel3.add(new JLabel(strings[12]), strings[14]);
            dbJPanel3.add(txtDbPort, strings[9]);
            txtDbPort.setBorder(BorderFactory.createEtchedBorder());
            panel.add(dbJPanel3, strings[11]);

            // The stored port is written after the selection above, so it replaces the default
            // port set by onDbTypeChanged.
            txtDbPort.setText(String.valueOf(config.getPort()));
            this.add(panel, strings[7]);
        }

        /**
         * Dispatches on list position, not on the DbType's stored index; positions 4 and 5 share
         * one branch and get the same port, driver and URL pattern. Any other position, here -1
         * when nothing is selected, shows an error and leaves the fields and DB_URL unchanged.
         */
        final void onDbTypeChanged() {
            switch (cmbDBType.getSelectedIndex()) {
            case 0:
                txtDbPort.setText(SQLSERVER_PORT);
                midPanel.txtDbDriver.setText(SQLSERVER_DRIVER);
                DB_URL = strings[32];
                break;
            case 1:
                txtDbPort.setText(ORACLE_PORT);
                midPanel.txtDbDriver.setText(ORACLE_DRIVER);
                DB_URL = strings[27];
                break;
            case 2:
                txtDbPort.setText(DB2_PORT);
                midPanel.txtDbDriver.setText(DB2_DRIVER);
                DB_URL = strings[31];
                break;
            case 3:
                txtDbPort.setText(DERBY_PORT);
                midPanel.txtDbDriver.setText(DERBY_DRIVER);
                DB_URL = strings[29];
                break;
            case 4:
            case 5:
                txtDbPort.setText(MYSQL_PORT);
                midPanel.txtDbDriver.setText(MYSQL_DRIVER);
                DB_URL = strings[30];
                break;
            default:
                showError(strings[28]);
                break;
            }
        }

        /**
         * Linear search for the first item whose connection id equals the configuration's id,
         * returning that item's stored index or -1; if the third item matches, the result is 2.
         * topPanel is this same instance, already assigned by the outer constructor.
         */
        private int findSelectedDbTypeIndex() {
            String connectionInfoId = config.getConnectionInfo().getId();
            int itemCount = topPanel.cmbDBType.getItemCount();
            int result = -1;
            for (int i = 0; i < itemCount; i++) {
                DbType item = topPanel.cmbDBType.getItemAt(i);
                if (connectionInfoId.equals(item.connectionInfoId)) {
                    result = item.index;
                    break;
                }
            }
            return result;
        }

        /**
         * Returns null when nothing is selected, since getItemAt(-1) yields null.
         */
        private DbType selectedDbType() {
            return cmbDBType.getItemAt(cmbDBType.getSelectedIndex());
        }

        private String getDbUrl() {
            return DB_URL;
        }

        // Decodes an obfuscated string literal
        private static char[] seedChars(String source) {
            // Copies the source into a fresh array; a single-character source has that character
            // XORed with this panel's constant first, and other lengths pass through unchanged to
            // decode.
            char chars[] = source.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 111;
            }
            return chars;
        }

        /**
         * XORs each character in place with one of five values chosen by its position modulo 5, so
         * position 7 uses the case 2 value; applying it twice restores the input, and the result
         * is interned.
         */
        private static String decode(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                char c = chars[i];
                int xor;
                int mod = i % 5;
                switch (mod) {
                case 0:
                    xor = 48;
                    break;
                case 1:
                    xor = 122;
                    break;
                case 2:
                    xor = 42;
                    break;
                case 3:
                    xor = 51;
                    break;
                default:
                    xor = 111;
                }
                chars[i] = (char) (c ^ xor);
            }
            return new String(chars).intern();
        }

        /**
         * Combo box item: toString supplies the displayed label, connectionInfoId is what
         * applyAndSave stores as the connection reference, and index is the position
         * findSelectedDbTypeIndex selects.
         */
        class DbType {
            
            private String label;

            private String connectionInfoId;

            private int index;

            public DbType(String label, String connectionInfoId, int index) {
                this.label = label;
                this.connectionInfoId = connectionInfoId;
                this.index = index;
            }

            /*
             * (non-Javadoc)
             *
             * @see java.lang.Object#toString()
             */
            public String toString() {
                return label;
            }

            public String getConnectionInfoId() {
                return connectionInfoId;
            }
        }

    }

    /**
     * Shows the driver class chosen in the top panel and edits database name and user name;
     * BottomPanel reads these fields directly when saving and testing.
     */
    private class MidPanel extends JPanel {

        static final long serialVersionUID = -8873999359368977863L;

        private static String[] strings = new String[] {
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")) };

        /**
         * Filled only by TopPanel.onDbTypeChanged; testConnection loads this class name with
         * Class.forName.
         */
        private UITextField txtDbDriver;

        private UITextField txtDbName;

        private UITextField txtDbUser;

        /**
         * This is the default constructor
         */
        public MidPanel() {
            super(new BorderLayout(5, 10));
            txtDbDriver = new UITextField();
            txtDbName = new UITextField();
            txtDbUser = new UITextField();
        }

        /**
         * The driver field is made read-only and unfocusable, so it changes only through a type
         * selection, and PopupMouseAdapter never shows the edit menu on it because it checks
         * isEditable.
         */
        public void buildLayout() {
            JPanel panel = new JPanel(new BorderLayout(5, 10));
            
            JPanel dbJPanel1 = new JPanel(new BorderLayout(19, 5));
            dbJPanel1.add(new JLabel(strings[4]), strings[2]);
            dbJPanel1.add(txtDbDriver, strings[1]);
            txtDbDriver.setBorder(BorderFactory.createEtchedBorder());
            txtDbDriver.setEditable(false);
            txtDbDriver.setFocusable(false);
            panel.add(dbJPanel1, strings[6]);

            JPanel dbJPanel2 = new JPanel(new BorderLayout(5, 5));
            dbJPanel2.add(new JLabel(strings[3]), strings[2]);
            dbJPanel2.add(txtDbName, strings[1]);
            txtDbName.setBorder(BorderFactory.createEtchedBorder());
            // The initial name and user come from the configuration; the driver field gets no
            // configured value here.
            txtDbName.setText(config.getDatabaseName());
            panel.add(dbJPanel2, strings[1]);

            JPanel dbJPanel3 = new JPanel(new BorderLayout(5, 5));
            dbJPanel3.add(new JLabel(strings[5]), strings[2]);
            dbJPanel3.add(txtDbUser, strings[1]);
            txtDbUser.setBorder(BorderFactory.createEtchedBorder());
            txtDbUser.setText(config.getAuthentication().getUserName());
            panel.add(dbJPanel3, strings[0]);

            this.add(panel, strings[6]);
        }

        // Decodes an obfuscated string literal
        private static char[] seedChars(String source) {
            // Same single-character pre-XOR as the outer seedChars, using this panel's constant.
            char chars[] = source.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 85;
            }
            return chars;
        }

        /**
         * Same position-modulo-5 XOR as the outer decode with this panel's own five values; it
         * rewrites the passed array before building the interned string.
         */
        private static String decode(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                char c = chars[i];
                int xor;
                int mod = i % 5;
                switch (mod) {
                case 0:
                    xor = 85;
                    break;
                case 1:
                    xor = 116;
                    break;
                case 2:
                    xor = 4;
                    break;
                case 3:
                    xor = 22;
                    break;
                default:
                    xor = 85;
                }
                chars[i] = (char) (c ^ xor);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Holds the password and confirmation fields and the three action buttons; its handlers gather
     * values from all three panels through the outer frame's fields.
     */
    class BottomPanel extends JPanel {
        
        static final long serialVersionUID = 1402143236732605399L;

        private static String[] strings = new String[] {
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")), decode(seedChars("")) };

        /**
         * The password fields are created here, while the constructor builds the buttons with
         * table labels and keyboard mnemonics S, T and X.
         */
        private UIPasswordField txtDbPass = new UIPasswordField();

        private UIPasswordField txtDbPassConfirm = new UIPasswordField();

        private JButton btnGo;

        private JButton btnTest;

        private JButton btnExit;

        /**
         * This is the default constructor
         */
        public BottomPanel() {
            super(new BorderLayout(5, 10));
            btnGo = new JButton(strings[1]);
            btnTest = new JButton(strings[2]);
            btnExit = new JButton(strings[0]);
            
            btnGo.setMnemonic(KeyEvent.VK_S);
            btnTest.setMnemonic(KeyEvent.VK_T);
            btnExit.setMnemonic(KeyEvent.VK_X);
        }

        public void buildLayout() {
            JPanel panel = new JPanel(new BorderLayout(5, 10));
            
            JPanel passJPanel1 = new JPanel(new BorderLayout(50, 5));
            passJPanel1.add(new JLabel(strings[12]), strings[17]);
            passJPanel1.add(txtDbPass, strings[18]);
            txtDbPass.setBorder(BorderFactory.createEtchedBorder());
            // Starts from an empty password so that a failure reading the stored one still leaves
            // both fields equal and the form usable; the exception is logged and shown but not
            // rethrown.
            String password = "";
            try {
                password = config.getAuthentication().getPassword();
            } catch (Exception e) {
                showError(strings[16], e);
            }
            txtDbPass.setText(password);
            panel.add(passJPanel1, strings[13]);

            JPanel passJPanel2 = new JPanel(new BorderLayout(5, 5));
            passJPanel2.add(new JLabel(strings[15]), strings[17]);
            passJPanel2.add(txtDbPassConfirm, strings[18]);
            txtDbPassConfirm.setBorder(BorderFactory.createEtchedBorder());
            // The confirmation is pre-filled with the same password, so an unchanged form passes
            // the match check in applyAndSave.
            txtDbPassConfirm.setText(password);
            panel.add(passJPanel2, strings[18]);

            // Buttons sit right-aligned in one flow row with 5-pixel gaps.
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,
                    5, 5));
            btnGo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    applyAndSave();
                }
            });
            buttonPanel.add(btnGo);
            btnTest.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    testConnection();
                }
            });
            buttonPanel.add(btnTest);
            btnExit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    exitApplication();
                }
            });
            buttonPanel.add(btnExit);

            panel.add(buttonPanel, strings[14]);
            this.add(panel, strings[13]);
        }

        /**
         * Copies fields into the shared configuration one at a time and stops at the first blank
         * value with an error; values copied before that point stay in the configuration object,
         * but saveConfiguration runs only when every check passes.
         */
        final void applyAndSave() {
            // The connection reference is taken from the selected DbType first, with no check.
            String connectionInfoRef = topPanel.selectedDbType().getConnectionInfoId();
            config.setConnectionInfoRef(connectionInfoRef);

            String host = topPanel.txtDbHost.getText();
            if (StringUtil.isNullEmptyOrBlank(host)) {
                showError(strings[3]);
                return;
            }
            config.setHost(host);

            String port = topPanel.txtDbPort.getText();
            if (StringUtil.isNullEmptyOrBlank(port)) {
                showError(strings[4]);
                return;
            }
            // The port is handed to the configuration as entered text.
            config.setPort(port);

            String dbName = midPanel.txtDbName.getText();
            if (StringUtil.isNullEmptyOrBlank(dbName)) {
                showError(strings[11]);
                return;
            }
            config.setDataBaseName(dbName);

            String userName = midPanel.txtDbUser.getText();
            if (StringUtil.isNullEmptyOrBlank(userName)) {
                showError(strings[8]);
                return;
            }
            config.setUserName(userName);

            // Password and confirmation are compared as plain strings; only after both checks does
            // the password go through the configurator's encryption, and the encrypted form is
            // what gets stored.
            String password = new String(bottomPanel.txtDbPass.getPassword());
            if (StringUtil.isNullEmptyOrBlank(password)) {
                showError(strings[7]);
                return;
            }
            String confirmation = new String(bottomPanel.txtDbPassConfirm.getPassword());
            if (!(password.equals(confirmation))) {
                showError(strings[5]);
                return;
            }

            // An IOException while saving reports the message followed by the configurator's data
            // directory; any other exception, including one from encrypt, shows a general error,
            // each logged with its cause.
            try {
                String encryptPassword = configurator.encrypt(password);
                config.setPassword(encryptPassword);
                config.saveConfiguration();

                showInfo(strings[6]);
            } catch (IOException e) {
                showError(strings[9] + DataStoreConfigurator.dataDirectory, e);
            } catch (Exception e) {
                showError(strings[10], e);
            }
        }

        /**
         * Uses the current field values without applyAndSave's blank checks and without touching
         * the configuration, so edits can be tested before saving; the password reaches the driver
         * unencrypted.
         */
        final void testConnection() {
            String host = topPanel.txtDbHost.getText();

            String port = topPanel.txtDbPort.getText();

            String dbName = midPanel.txtDbName.getText();

            String userName = midPanel.txtDbUser.getText();

            String password = new String(bottomPanel.txtDbPass.getPassword());
            // MessageFormat fills the pattern's {0}, {1} and {2} with host, port and database
            // name.
            String url = MessageFormat.format(topPanel.getDbUrl(), new String[] { host,
                    port, dbName });
            try {
                // Loading the driver class by name lets drivers register themselves with
                // DriverManager before getConnection; a missing class shows the failing name and
                // ends the test.
                Class.forName(midPanel.txtDbDriver.getText());
            } catch (final ClassNotFoundException e) {
                showError(strings[23] + midPanel.txtDbDriver.getText(), e);
                return;
            }

            PrintWriter writer = null;
            try {
                try {
                    // Optional JDBC logging: when the system property named by a table entry holds
                    // a path, DriverManager's process-wide log writer is pointed at that file,
                    // opened in append mode; a file that cannot be opened is only logged and the
                    // test continues.
                    String logLocation = System.getProperties().getProperty(strings[19]);
                    if (logLocation != null && logLocation.length() > 0) {
                        writer = new PrintWriter(new FileOutputStream(logLocation, true));
                        DriverManager.setLogWriter(writer);
                    }
                } catch (FileNotFoundException e) {
                    logger.error(strings[20], e);
                }
                // The connection is opened only to prove the settings work and is closed at once;
                // an SQLException shows its error, and the finally block closes the log file in
                // every outcome.
                DriverManager.getConnection(url, userName, password).close();
                showInfo(strings[22]);
            } catch (final SQLException e) {
                showError(strings[21], e);
                return;
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }

        // Decodes an obfuscated string literal
        private static char[] seedChars(String source) {
            // Same single-character pre-XOR as the outer seedChars, using this panel's constant.
            char chars[] = source.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 101;
            }
            return chars;
        }

        /**
         * Same position-modulo-5 XOR as the outer decode with this panel's own five values,
         * rewriting the passed array in place.
         */
        private static String decode(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                char c = chars[i];
                int xor;
                int mod = i % 5;
                switch (mod) {
                case 0:
                    xor = 49;
                    break;
                case 1:
                    xor = 32;
                    break;
                case 2:
                    xor = 23;
                    break;
                case 3:
                    xor = 104;
                    break;
                default:
                    xor = 101;
                }
                chars[i] = (char) (c ^ xor);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Selects its whole content on gaining focus, so typing replaces the old password; losing
     * focus does nothing.
     */
    private class UIPasswordField extends JPasswordField implements
            FocusListener {
        
        static final long serialVersionUID = -610035630485919847L;

        public UIPasswordField() {
            super();
            addFocusListener(this);
        }

        public void focusGained(FocusEvent fe) {
            selectAll();
        }

        public void focusLost(FocusEvent fe) {
        }
    }
    
    /**
     * Same select-all-on-focus behaviour, plus a PopupMouseAdapter that offers the cut, copy and
     * paste menu.
     */
    private class UITextField extends JTextField implements
            FocusListener {

        static final long serialVersionUID = 8819759524407766444L;

        public UITextField() {
            super();
            addFocusListener(this);
            addMouseListener(new PopupMouseAdapter());
        }

        public void focusGained(FocusEvent fe) {
            selectAll();
        }

        public void focusLost(FocusEvent fe) {
        }
    }
    
    
    private class PopupMouseAdapter extends MouseAdapter {

        /**
         * The popup trigger is checked on both press and release because platforms differ on which
         * of the two events reports isPopupTrigger.
         */
        public void mousePressed(MouseEvent event) {
            mousePressedOrReleased(event);
        }

        public void mouseReleased(MouseEvent event) {
            mousePressedOrReleased(event);
        }

        /**
         * Shows the shared menu only on editable UITextField instances; focusing the field first
         * matters because the DefaultEditorKit actions act on the focused text component.
         */
        private void mousePressedOrReleased(MouseEvent event) {
            if (event.isPopupTrigger()
                    && 
                    (event.getComponent() instanceof UITextField))  {
                if (((UITextField) event.getComponent()).isEditable()) {
                    event.getComponent().requestFocus();
                    popupMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        }
    }

    /**
     * A single menu shared by every UITextField, filled once by addEditActions from the outer
     * constructor.
     */
    private class UITextPopupMenu extends JPopupMenu {

        private static String[] strings = new String[] {
                decode(seedChars("")), decode(seedChars("")),
                decode(seedChars("")) };

        static final long serialVersionUID = -1309259513840732343L;

        public UITextPopupMenu() {
            super();
        }

        /**
         * Each item's text is set after setAction because setAction replaces it with the action's
         * name. 'X' widens to 88, equal to KeyEvent.VK_X, so the accelerators are Ctrl+X, Ctrl+C
         * and Ctrl+V, and the true argument binds them to key release.
         */
        public void addEditActions() {
            JMenuItem item = new JMenuItem();
            item.setAction(new DefaultEditorKit.CutAction());
            item.setText(strings[0]);
            item.setAccelerator(KeyStroke.getKeyStroke('X',
                    InputEvent.CTRL_MASK, true));
            add(item);
            item = new JMenuItem();
            item.setAction(new DefaultEditorKit.CopyAction());
            item.setText(strings[2]);
            item.setAccelerator(KeyStroke.getKeyStroke('C',
                    InputEvent.CTRL_MASK, true));
            add(item);
            item = new JMenuItem();
            item.setAction(new DefaultEditorKit.PasteAction());
            item.setText(strings[1]);
            item.setAccelerator(KeyStroke.getKeyStroke('V',
                    InputEvent.CTRL_MASK, true));
            add(item);
        }

        // Decodes an obfuscated string literal
        private static char[] seedChars(String source) {
            // Same single-character pre-XOR as the outer seedChars, using this menu's constant.
            char chars[] = source.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 125;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            // Same position-modulo-5 XOR as the outer decode with this menu's own five values.
            for (int i = 0, len = chars.length; i < len; i++) {
                char c = chars[i];
                int xor;
                int mod = i % 5;
                switch (mod) {
                case 0:
                    xor = 74;
                    break;
                case 1:
                    xor = 102;
                    break;
                case 2:
                    xor = 41;
                    break;
                case 3:
                    xor = 110;
                    break;
                default:
                    xor = 125;
                }
                chars[i] = (char) (c ^ xor);
            }
            return new String(chars).intern();
        }

    }
    
    // Decodes an obfuscated string literal
    private static char[] seedChars(String source) {
        // Copies the source into a fresh array; a single-character source has that character XORed
        // with this class's constant, and other lengths pass through unchanged.
        char chars[] = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each character in place with one of five values chosen by position modulo 5, so
        // position 5 wraps back to the case 0 value; the result is interned, and every table in
        // the outer class is built through here.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int xor;
            int mod = i % 5;
            switch (mod) {
            case 0:
                xor = 53;
                break;
            case 1:
                xor = 62;
                break;
            case 2:
                xor = 57;
                break;
            case 3:
                xor = 80;
                break;
            default:
                xor = 108;
            }
            chars[i] = (char) (c ^ xor);
        }
        return new String(chars).intern();
    }
}
