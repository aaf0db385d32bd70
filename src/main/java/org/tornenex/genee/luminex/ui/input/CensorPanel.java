/*
 * Lets the user enable censoring and enter its threshold. The checkbox starts ticked, the field
 * starts at 0, and any key press in the field ticks the checkbox again.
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

public class CensorPanel extends JPanel {

	private JCheckBox checkBox;
	private JTextField textField = new JTextField(12);

	public CensorPanel() {

		// The listener refers to checkBox before it is assigned below; this works because key
		// events arrive only after the constructor has finished.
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
		textField.setText("0");

		checkBox = new JCheckBox("Censor cell line on plate if median of untreated is <=", true);

		setLayout(new FormLayout("pref, pref", "pref"));
		CellConstraints cc = new CellConstraints();
		add(checkBox, cc.xy(1, 1));
		add(textField, cc.xy(2, 1));
	}

	public float getValue() {
		return ParserHelper.parseFloat(textField.getText().trim());
	}

	public boolean isSelected() {
		return checkBox.isSelected();
	}

}
