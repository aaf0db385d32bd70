/*
 * Vertical group of radio buttons, one per item, created through a ButtonGroupHelper. The value is
 * the item at the index of the selected button.
 */
package org.tornenex.genee.gui.parameters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.tornenex.genee.gui.ButtonGroupHelper;

public class RadioButtonParameter extends JPanel implements InputParameter<Object>
{
    private JRadioButton[] buttons;
    private ButtonGroupHelper helper = new ButtonGroupHelper();
    private Object[] items;

    public RadioButtonParameter(Object[] items, int selectedIndex)
    {
        StringBuilder sb = new StringBuilder();

        // Builds a row spec with gap rows between buttons. Three items give "top:p, 6px, top:p,
        // 6px, top:p", so the buttons go in rows 1, 3 and 5.
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0)
                sb.append(", 6px, ");
            sb.append("top:p");
        }

        setLayout(new FormLayout("p", sb.toString()));
        CellConstraints cc = new CellConstraints();

        buttons = new JRadioButton[items.length];
        int i = 0;
        for (int rowIndex = 1; i < items.length; i++, rowIndex += 2)
        {
            buttons[i] = helper.createRadioButton(items[i]);
            add(buttons[i], cc.xy(1, rowIndex));
        }
        // selectedIndex must lie between 0 and items.length - 1, or an
        // ArrayIndexOutOfBoundsException is thrown.
        buttons[selectedIndex].setSelected(true);
        this.items = items;
    }

    public ButtonGroupHelper getButtonGroupHelper()
    {
        return helper;
    }

    @Override
    public JComponent getJComponent()
    {
        return this;
    }

    public Object getParameterValue()
    {
        return items[getSelectedIndex()];
    }

    public int getSelectedIndex()
    {
        for (int i = 0, length = buttons.length; i < length; i++)
        {
            if (buttons[i].isSelected())
                return i;
        }

        return -1;
    }


    @Override
    public Class<?> getValueClass()
    {
        return String.class;
    }


    /**
     * The items are fixed at construction, so there is nothing to set up from the context object.
     */
    public void init(Object project)
    {
        
    }



    @Override
    public void setValueFromString(String s)
    {
        // Compares s exactly with each button's text. The first match is selected, and no match
        // leaves the selection unchanged.
        for (int i = 0, length = buttons.length; i < length; i++)
        {
            if (buttons[i].getText().equals(s))
            {
                buttons[i].setSelected(true);
                break;
            }
        }
    }
}
