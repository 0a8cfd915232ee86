/*
 * Shows the rejected pattern in a label above a right-aligned OK button, and OK only disposes the
 * dialog. The caller has to size and show it, because the constructor calls neither pack nor
 * setVisible.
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
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Non-modal dialog telling that a parse pattern was rejected. Built like ParsePatternHelp.
 */
public class PatternError extends JDialog
{
	private JPanel contentPane;
	private JButton buttonOK;
	private JLabel message;

	public PatternError(String pattern)
	{
		$$$setupUI$$$();
		setContentPane(contentPane);
		// Non-modal, so the user can go on editing the pattern while the message stays open.
		setModal(false);
		setTitle("Invalid parse pattern");
		// As the default button, OK also fires when Enter is pressed anywhere in the dialog.
		getRootPane().setDefaultButton(buttonOK);
		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		// The pattern text is appended as given, with no quoting, so an empty pattern leaves
		// nothing after the colon.
		message.setText("Invalid parse pattern: " + pattern);
	}

	private void $$$setupUI$$$()
	{
		contentPane = new JPanel();
		contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
		message = new JLabel();
		contentPane.add(message, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		contentPane.add(buttonPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		// The growing spacer in column 0 pushes OK into the right-hand column.
		buttonPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		buttonOK = new JButton();
		buttonOK.setText("OK");
		buttonPanel.add(buttonOK, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
	}
}
