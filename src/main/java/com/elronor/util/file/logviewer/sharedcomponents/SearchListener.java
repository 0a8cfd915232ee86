/*
 * Scrolls a list to the first entry whose text starts with what is in the search field, once per
 * typed key. The field's text is joined with the typed character, blank searches and empty lists
 * are ignored, and the match row is turned into a pixel offset for the enclosing scroll pane's
 * vertical bar.
 */
package com.elronor.util.file.logviewer.sharedcomponents;

import com.dalrolia.util.StringUtil;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.Position;

public class SearchListener implements KeyListener {
	
	private JTextField searchField;
	private JList list;
	/**
	 * Zero means not yet measured; filled on first use and then kept.
	 */
	private int rowHeight;

	public SearchListener(JTextField searchField, JList list) {
		this.searchField = searchField;
		this.list = list;
	}

	public void keyTyped(KeyEvent e) {

		// During keyTyped the field has not yet taken the new character, so it is appended here to
		// search on what the field will show.
		String searchText = getSearchString(e);
		
		if (StringUtil.isNullEmptyOrBlank(searchText)) {
			return;
		}
		
		// Also keeps getRowHeight from dividing by zero.
		if (list.getModel().getSize() == 0) {
			return;
		}
		// Searches from row 0 forward, so the first row with this prefix wins.
		int index = list.getNextMatch(searchText, 0, Position.Bias.Forward);
	 	if (index >= 0) {
	 		Container parent = list.getParent(); // viewport
	 		// The list must sit directly in a JScrollPane's viewport for this cast to hold.
	 		JScrollPane grandParent = (JScrollPane) parent.getParent();
	 		JScrollBar verticalScrollBar = grandParent.getVerticalScrollBar();
	 		// Row index times row height gives the bar position, e.g. match row 7 with 18-pixel
	 		// rows scrolls to 126.
	 		index *= getRowHeight();
	 		verticalScrollBar.setValue(index);
	 	}
	}

	private int getRowHeight() {
		if (rowHeight == 0) {
			// Average row height from the whole list's preferred height, e.g. 360 pixels over 20
			// rows gives 18.
			rowHeight = (int) (list.getPreferredSize().getHeight() / list.getModel().getSize());
		}
		return rowHeight;
	}

	private String getSearchString(KeyEvent e) {
		String lastChar = searchField.getText();
		String newChar = "" + e.getKeyChar();
		// Trimming drops whitespace and control characters, so such keys add nothing to the search
		// text.
		newChar = newChar.trim();
		
		return (lastChar + newChar).trim();
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
}
