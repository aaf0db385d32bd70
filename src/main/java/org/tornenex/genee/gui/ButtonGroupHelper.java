/*
 * Creates buttons that are added to this group on creation, and applies listeners, enablement and
 * selection queries across the group's buttons in the order they were added.
 */
package org.tornenex.genee.gui;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButton;

public class ButtonGroupHelper extends ButtonGroup {
	public JRadioButton createRadioButton(Object text, boolean selected) {
		// The text is turned into a string with toString, so a null text throws.
		JRadioButton btn = new JRadioButton(text.toString(), selected);
        add(btn);
        return btn;
	}
	
	public JCheckBox createCheckBox(Object text, boolean selected) {
		JCheckBox btn = new JCheckBox(text.toString(), selected);
        add(btn);
        return btn;
	}

	public JCheckBoxMenuItem createCheckBoxMenuItem(String text, boolean selected) {
		JCheckBoxMenuItem btn = new JCheckBoxMenuItem(text, selected);
        add(btn);
        return btn;
	}

	public JRadioButton createRadioButton(Object text) {
		return createRadioButton(text, false);
	}
	
	/**
	 * Only buttons already in the group get the listener; ones created later do not.
	 */
	public void addActionListener(ActionListener l) {
		for (AbstractButton btn : buttons) {
			btn.addActionListener(l);
		}
	}
	
	public void setEnabled(boolean b) {
		for (AbstractButton btn : buttons) {
			btn.setEnabled(b);
		}
	}
	
	public AbstractButton getSelectedButton() {
		for (AbstractButton btn : buttons) {
			if (btn.isSelected()) {
				return btn;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns an empty list, never null, when nothing is selected, unlike getSelectedButton, which
	 * returns null.
	 */
	public List<AbstractButton> getSelectedButtons() {
		List<AbstractButton> btns = new ArrayList<>();
		
		for (AbstractButton btn : buttons) {
			if (btn.isSelected()) {
				btns.add(btn);
			}
		}
		
		return btns;
	}
}
