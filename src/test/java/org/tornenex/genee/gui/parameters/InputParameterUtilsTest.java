/*
 * Round-trips a value through each input parameter kind: the value is turned into a string with
 * InputParameterUtils.toStringValue, handed to setValueFromString, and must read back equal, or as
 * the very same object for the combo box.
 */
package org.tornenex.genee.gui.parameters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

public class InputParameterUtilsTest {

    /**
     * The command-line runner and the default input map set parameters through
     * setValueFromString(toStringValue(value)); each kind must get the value back.
     */
    @Test
    public void eachParameterKindReadsBackTheStringOfItsValue() {
        // The first path contains a space and the second is relative, so both must survive the
        // string form intact; assertArrayEquals compares the File objects with equals.
        File[] files = {new File("/data/plate 1.gct"), new File("relative/b.txt")};
        FileInputParameter fileInput = new FileInputParameter(FileInputParameter.OPEN_FILES);
        fileInput.setValueFromString(InputParameterUtils.toStringValue(files));
        assertArrayEquals(files, fileInput.getParameterValue());

        Object[] items = {"alpha", "beta", "gamma", "delta"};
        CheckBoxListParameter checkBoxList = new CheckBoxListParameter(items);
        // Clearing the selection first means the final selection can only have come from the
        // string.
        checkBoxList.setSelection(new Object[0]);
        // Two items that are not next to each other are chosen, and they must come back in the
        // order given.
        checkBoxList.setValueFromString(InputParameterUtils.toStringValue(new Object[]{"beta", "delta"}));
        assertArrayEquals(new Object[]{"beta", "delta"}, checkBoxList.getParameterValue());

        BasicMapEntry[] choices = {new BasicMapEntry<Integer>("Row-wise", 0),
                new BasicMapEntry<Integer>("Column-wise", 1), new BasicMapEntry<Integer>("Both", 2)};
        ComboBoxParameter comboBox = new ComboBoxParameter(choices, 0);
        // The combo box starts at index 0, and assertSame checks that the third entry object
        // itself is selected, not merely an equal one.
        comboBox.setValueFromString(InputParameterUtils.toStringValue(choices[2]));
        assertSame(choices[2], comboBox.getParameterValue());

        // The box starts true so that setting FALSE is a real change; TRUE is then set again to
        // check the other direction.
        CheckBoxParameter checkBox = new CheckBoxParameter("Cluster rows", true);
        checkBox.setValueFromString(InputParameterUtils.toStringValue(Boolean.FALSE));
        assertEquals(Boolean.FALSE, checkBox.getParameterValue());
        checkBox.setValueFromString(InputParameterUtils.toStringValue(Boolean.TRUE));
        assertEquals(Boolean.TRUE, checkBox.getParameterValue());

        FloatInputParameter floatInput = new FloatInputParameter(1);
        // A small value with seven significant digits checks that the string keeps full float
        // precision, since the Float objects are compared with equals.
        floatInput.setValueFromString(InputParameterUtils.toStringValue(0.0123456f));
        assertEquals(Float.valueOf(0.0123456f), floatInput.getParameterValue());

        IntegerInputParameter integerInput = new IntegerInputParameter(1);
        integerInput.setValueFromString(InputParameterUtils.toStringValue(-42));
        assertEquals(Integer.valueOf(-42), integerInput.getParameterValue());

        TextFieldInputParameter textInput = new TextFieldInputParameter();
        // The comma and space must come back unchanged rather than being split or trimmed.
        textInput.setValueFromString(InputParameterUtils.toStringValue("a, b"));
        assertEquals("a, b", textInput.getParameterValue());
    }
}
