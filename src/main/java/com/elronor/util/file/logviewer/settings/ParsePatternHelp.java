/*
 * Shows a non-modal help dialog that lists the tokens a parse pattern may contain, as an HTML
 * table in a read-only editor pane above a single OK button. The constructor first builds the
 * component tree, then installs it as the content pane and wires the button, and last replaces the
 * placeholder text with the token table. Pressing OK disposes the dialog.
 */
package com.elronor.util.file.logviewer.settings;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

public class ParsePatternHelp extends JDialog
{
	private JPanel contentPane;
	private JButton buttonOK;
	private JEditorPane textWindow;

	public ParsePatternHelp()
	{
		// Must run first: it creates contentPane, buttonOK and textWindow, which are null until
		// then, and it sets the HTML content type that the later setText relies on.
		$$$setupUI$$$();
		setContentPane(contentPane);
		// Non-modal, so opening the help does not block input to the viewer's other windows.
		setModal(false);
		// Makes Enter press OK while the dialog has focus.
		getRootPane().setDefaultButton(buttonOK);

		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Releases the dialog's window resources; the settings panel builds a new instance
				// each time help is requested.
				dispose();
			}
		});

		// Replaces the empty HTML placeholder from setup. The tab characters only line up the
		// source; HTML rendering collapses them to whitespace, and the table does the actual
		// alignment. The ? row uses BR to split its description over two lines.
		textWindow.setText("<TABLE>" +
			"<TR><TD><B>Token:</B></TD>\t<TD><B>Description:</B></TD></TR>" +
			"<TR><TD>yyyy</TD>\t\t\t<TD>4 digit year (e.g. 2005)</TD></TR>" +
			"<TR><TD>MM</TD>\t\t\t\t<TD>2 digit zero padded month (e.g. 01)</TD></TR>" +
			"<TR><TD>dd</TD>\t\t\t\t<TD>2 digit zero padded day of the month (e.g. 09)</TD></TR>" +
			"<TR><TD>HH</TD>\t\t\t\t<TD>2 digit zero padded hour (e.g. 14)</TD></TR>" +
			"<TR><TD>mm</TD>\t\t\t\t<TD>2 digit zero padded minutes (e.g. 30)</TD></TR>" +
			"<TR><TD>SS</TD>\t\t\t\t<TD>2 digit zero padded seconds (e.g. 59)</TD></TR>" +
			"<TR><TD>sss</TD>\t\t\t<TD>3 digit zero padded milliseconds (e.g. 034)</TD></TR>" +
			"<TR><TD>thread</TD>\t\t\t<TD>The string to be used in the \"Thread\" column</TD></TR>" +
			"<TR><TD>level</TD>\t\t\t<TD>The string to be used in the \"Level\" column</TD></TR>" +
			"<TR><TD>category</TD>\t\t<TD>The string to be used in the \"Category\" column</TD></TR>" +
			"<TR><TD>message</TD>\t\t<TD>The string to be used in the \"Message\" column</TD></TR>" +
			"<TR><TD>unused</TD>\t\t\t<TD>The text between the adjacent delimiters will be dropped</TD></TR>" +
			"<TR><TD>?</TD>\t\t\t\t<TD>Place next to a token to indicate that the adjacent" +
				"<BR>token and delimiter are optional</TD></TR>" +
				"</TABLE>");
	}

	private void $$$setupUI$$$()
	{
		contentPane = new JPanel();
		// Two rows in one column with a 10-pixel margin: the text pane in row 0 and the button bar
		// in row 1.
		contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		contentPane.add(buttonPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		// The growing spacer in column 0 takes the spare width, which pushes the OK panel in
		// column 1 to the right edge.
		buttonPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		JPanel okPanel = new JPanel();
		okPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		buttonPanel.add(okPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		buttonOK = new JButton();
		buttonOK.setText("OK");
		okPanel.add(buttonOK, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		textWindow = new JEditorPane();
		textWindow.setContentType("text/html");
		textWindow.setEditable(false);
		// Non-opaque, so the dialog background shows behind the text instead of an editor-coloured
		// field.
		textWindow.setOpaque(false);
		textWindow.setText("<html>   <head>    </head>   <body>     <p>      </p>   </body> </html> ");
		// Fixed size policies in both directions keep the pane at its preferred size, taken from
		// the HTML content, when the dialog is packed.
		contentPane.add(textWindow, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	}
}
