/*
 * A numeric spinner: a text field beside small up and down arrow buttons, all three editing one
 * shared float value that is bounded by a minimum and a maximum. The buttons add or subtract a
 * fixed step and clamp the result to the range. Typed text is accepted only when it parses inside
 * the range. Every accepted change notifies the action listeners registered through
 * addActionListener, using the panel's own listenerList. setValue updates the value quietly,
 * without notifying anyone.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideButton;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;

/**
 * Pair of buttons for increase / decrease a text field
 */
public class IncreaseDecreasePanel extends JPanel {

	private JTextField textField;
	private JButton upButton;
	private JButton downButton;

	/**
	 * The current value. The buttons and the text field keep it within minValue to maxValue, but
	 * setValue stores whatever it is given.
	 */
	private float value;
	private float change;
	private float minValue;
	private float maxValue;
	
    public IncreaseDecreasePanel(int ncols, float initialValue, float increment, float minimumValue, float maximumValue) {
        super();

        change = increment;
        value = initialValue;
        minValue = minimumValue;
        maxValue = maximumValue;

        textField = new JTextField(ncols);
        textField.setText(Formatter.format(value));
        textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                // An out-of-range entry only beeps. The old value stays, the rejected text stays
                // in the field, and listeners are not called.
                float tmp = ParserHelper.parseFloat(textField.getText().trim());
                if(tmp > maxValue || tmp < minValue) {
                    Toolkit.getDefaultToolkit().beep();
                }
                else {
                    value = tmp;
                    ActionListenerHelper.fireActionPerformed(listenerList, e);
                }
            }
		});

        upButton = new JideButton(IconManager.loadIcon(IconManager.UP_ARROW_SMALL));
        upButton.setPreferredSize(new Dimension(8, 7));
        downButton = new JideButton(IconManager.loadIcon(IconManager.DOWN_ARROW_SMALL));
        downButton.setPreferredSize(new Dimension(8, 7));

        setLayout(new FormLayout("p, 4px, p", "p"));
        CellConstraints cc = new CellConstraints();
        add(textField, cc.xy(1, 1));

        JPanel buttonPanel = new JPanel(new FormLayout("p", "top:p, bottom:p"));
        buttonPanel.add(upButton, cc.xy(1, 1));
        buttonPanel.add(downButton, cc.xy(1, 2));
        add(buttonPanel, cc.xy(3, 1));

        upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                // Example: value 0.9, step 0.25, max 1 gives 1.15, which is clamped to 1.
                value += change;
                if(value > maxValue) {
                    value = maxValue;
                }
                // Listeners run before the field's text is refreshed, so during the callback
                // getValue is already new while the text field still shows the previous number.
                ActionListenerHelper.fireActionPerformed(listenerList, e);
                textField.setText(Formatter.format(value));

            }
		});

		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                value -= change;
                if(value < minValue) {
                    value = minValue;
                }
                ActionListenerHelper.fireActionPerformed(listenerList, e);
                textField.setText(Formatter.format(value));
            }
		});
	}

    /**
     * Neither clamps to the range nor fires listeners.
     */
    public void setValue(float value) {
        this.value = value;
        textField.setText(Formatter.format(value));
    }
    
    /**
     * Uses JComponent's listenerList, which ActionListenerHelper.fireActionPerformed walks for
     * every accepted change.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    public float getValue() {
        return value;
    }
}
