/*
 * Range filter editor that pairs a two-thumb slider with min and max text fields that mirror it.
 * Slider moves rewrite the fields, while typing in a field only marks it as edited. Apply then
 * parses the edited fields into the slider and builds an inclusive range filter from the slider's
 * bounds. The last applied bounds are kept so that cancel can roll the slider back.
 */
package org.tornenex.genee.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;

public class RangeFilterUI<T> implements FilterUI {
    private String filterName;
    private JPanel mainPanel;
    private JTextField maxTextField;
    private JTextField minTextField;
    private RangeSlider rangeSlider;
    private float savedMax;
    private float savedMin;

    /**
     * True when the field was edited after the slider last wrote to it; apply uses the field text
     * only in that case.
     */
    private boolean setMaxValueFromTextField;
    private boolean setMinValueFromTextField;

    public RangeFilterUI(String filterName, float min, float max) {
        this.filterName = filterName;

        // Until the first apply, cancel returns the slider to the full range given here.
        this.savedMin = min;
        this.savedMax = max;

        JPanel topPanel = new JPanel(new FormLayout("left:p:g, 10px, right:p:g", "p"));
        minTextField = new JTextField(22);
        maxTextField = new JTextField(22);
        minTextField.setText(Formatter.format(min));
        maxTextField.setText(Formatter.format(max));

        CellConstraints cc = new CellConstraints();
        topPanel.add(minTextField, cc.xy(1, 1));
        topPanel.add(maxTextField, cc.xy(3, 1));

        rangeSlider = new RangeSlider(min, max);

        rangeSlider.addPropertyChangeListener("minValue", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                minTextField.setText(Formatter.format(rangeSlider.getMinValue()));
                // Cleared after setText because setText fires the document listener below, which
                // would otherwise mark the text the slider wrote as a user edit.
                setMinValueFromTextField = false;
            }
        });

        rangeSlider.addPropertyChangeListener("maxValue", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                maxTextField.setText(Formatter.format(rangeSlider.getMaxValue()));
                setMaxValueFromTextField = false;
            }
        });

        minTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {setMinValueFromTextField = true;}
            public void insertUpdate(DocumentEvent e) {setMinValueFromTextField = true;}
            public void removeUpdate(DocumentEvent e) {setMinValueFromTextField = true;}
        });

        maxTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {setMaxValueFromTextField = true;}
            public void insertUpdate(DocumentEvent e) {setMaxValueFromTextField = true;}
            public void removeUpdate(DocumentEvent e) {setMaxValueFromTextField = true;}
        });

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(rangeSlider);
    }

    public IndexedFilter apply() {
        if (setMinValueFromTextField) {
            // Text that fails to parse keeps the previous slider value.
            float min = rangeSlider.getMinValue();
            try {
                min = ParserHelper.parseFloat(minTextField.getText().trim());
            } catch (Exception x) {
                minTextField.setText(Formatter.format(min));
            }
            // Cleared after the catch, because restoring the text after a parse failure fires the
            // document listener and sets the flag again.
            setMinValueFromTextField = false;

            // If the value changes, the minValue listener rewrites the field from the parsed
            // number.
            rangeSlider.setMinValue(min);
        }

        if (setMaxValueFromTextField) {
            float max = rangeSlider.getMaxValue();
            try {
                max = ParserHelper.parseFloat(maxTextField.getText().trim());
            } catch (Exception e) {
                maxTextField.setText(Formatter.format(max));
            }
            setMaxValueFromTextField = false;

            rangeSlider.setMaxValue(max);
        }
        
        // The slider, not the text, supplies both the saved bounds and the new filter, so the
        // typing path and the dragging path end in the same state.
        savedMin = rangeSlider.getMinValue();
        savedMax = rangeSlider.getMaxValue();
        return new RangeIndexedFilter(savedMin, savedMax);
    }

    public void cancel() {
        // Each setter fires a property change when the value differs, so the listeners also
        // rewrite the text fields and clear their edited flags.
        rangeSlider.setMinValue(savedMin);
        rangeSlider.setMaxValue(savedMax);
    }

    public String getFilterName() {
        return filterName;
    }

    public Component getUserInterfaceComponent() {
        return mainPanel;
    }
}
