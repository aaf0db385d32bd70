package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider with a text field showing its value. The slider moves in steps of 1 / scale between
 * min and max; the text field also takes values outside that range. Change listeners hear of
 * every value the user sets.
 */
public class SliderPanel extends JPanel {
    private JSlider slider;
    private JTextField textField;
    private float scale;
    private float value;
    private boolean adjusting;

    public SliderPanel(float value, float min, float max, float scale) {
        this.scale = scale;
        slider = new JSlider(Math.round(min * scale), Math.round(max * scale));
        textField = new JTextField(4);
        setValue(value, false);

        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!adjusting) {
                    setTextFromSlider(slider.getValue() / SliderPanel.this.scale);
                    fireStateChanged();
                }
            }
        });
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValueFromText();
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setValueFromText();
            }
        });

        setOpaque(false);
        setLayout(new FormLayout("p, 4px, p", "p"));
        CellConstraints cc = new CellConstraints();
        add(slider, cc.xy(1, 1));
        add(textField, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.TOP));
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public float getValue() {
        return value;
    }

    /**
     * @param notify whether change listeners hear of the new value; they are not told when the
     *               value is unchanged
     */
    public void setValue(float value, boolean notify) {
        boolean changed = value != this.value;
        setValueNoNotify(value);
        if (notify && changed) {
            fireStateChanged();
        }
    }

    /**
     * Labels the slider at the given values and puts a tick mark every tickSpacing.
     */
    public void setLabels(int[] labels, int tickSpacing) {
        Hashtable<Integer, JLabel> table = new Hashtable<Integer, JLabel>();
        for (int label : labels) {
            table.put(Math.round(label * scale), new JLabel(String.valueOf(label)));
        }
        slider.setLabelTable(table);
        slider.setPaintLabels(true);
        slider.setMinorTickSpacing(Math.max(1, Math.round(tickSpacing * scale)));
        slider.setPaintTicks(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        slider.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    /**
     * Takes the value the slider was moved to. Subclasses may round it before passing it on.
     */
    public void setTextFromSlider(float value) {
        this.value = value;
        textField.setText(toString(value));
    }

    private void fireStateChanged() {
        ChangeEvent e = new ChangeEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(e);
            }
        }
    }

    private void setValueFromText() {
        try {
            setValue(Float.parseFloat(textField.getText().trim()), true);
        } catch (NumberFormatException x) {
            textField.setText(toString(value));
        }
    }

    private void setValueNoNotify(float value) {
        this.value = value;
        textField.setText(toString(value));
        adjusting = true;
        try {
            slider.setValue(Math.round(value * scale));
        } finally {
            adjusting = false;
        }
    }

    private static String toString(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
