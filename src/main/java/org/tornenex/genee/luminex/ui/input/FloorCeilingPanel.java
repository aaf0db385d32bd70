/*
 * Checkbox-and-field pair used for either a floor or a ceiling; the constructor flag changes only
 * the checkbox label. The field starts empty and the box unticked, and typing in the field ticks
 * the checkbox.
 */
package org.tornenex.genee.luminex.ui.input;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.io.util.ParserHelper;

public class FloorCeilingPanel extends JPanel {

	private JTextField textField;
	private JCheckBox checkBox;

	public FloorCeilingPanel(boolean floor) {

		textField = new JTextField(12);
		textField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				checkBox.setSelected(true);
			}
		});
		textField.setText("");

		checkBox = new JCheckBox(floor ? "Set minimum value to " : "Set maximum value to ");

		setLayout(new FormLayout("pref, pref", "pref"));
		CellConstraints cc = new CellConstraints();
		add(checkBox, cc.xy(1, 1));
		add(textField, cc.xy(2, 1));
	}

	/**
	 * Parses the trimmed field text at each call, so the value always matches what is currently
	 * typed.
	 */
	protected float getValue() {
		return ParserHelper.parseFloat(textField.getText().trim());
	}

	protected boolean isSelected() {
		return checkBox.isSelected();
	}

}
