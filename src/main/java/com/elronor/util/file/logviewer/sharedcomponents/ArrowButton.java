package com.elronor.util.file.logviewer.sharedcomponents;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Small arrow button, pointing up unless setDirection says otherwise (for example SOUTH).
 */
public class ArrowButton extends BasicArrowButton {

	public ArrowButton() {
		super(NORTH);
	}
}
