package com.elronor.persistence.util.exporter.ui.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A list that displays a checkbox next to each element.
 *
 */
public class CheckBoxList
extends JList
{

	/**
	 * Auto-generated serial id
	 */
	static final long serialVersionUID = -2756890118280212660L;

	/**
	 * Constructs a list with the JCheckBox cell renderer
	 */
	public CheckBoxList()
	{
		this.setCellRenderer(new CellRenderer());
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int index = locationToIndex(e.getPoint());
				if(index != -1)
				{
					JCheckBox checkbox = (JCheckBox)getModel().getElementAt(index);
					checkbox.setSelected(!checkbox.isSelected());
					repaint();
				}
			}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Custom Renderer for the checkbox list
	 *
	 */
	protected class CellRenderer
	implements ListCellRenderer
	{
		/**
		 * Get the ListCellRenderer Component
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			JCheckBox checkbox = (JCheckBox)value;
			checkbox.setForeground(isSelected?getSelectionForeground():getForeground());
			checkbox.setEnabled(isEnabled());
			checkbox.setFont(getFont());
			return checkbox;
		}
	}
}
