package org.tornenex.genee.gui;

import static org.junit.Assert.assertEquals;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.junit.Test;
import org.tornenex.genee.application.GENEEWindow;

public class UIUtilTest {

    private static JPanel box(int width, int height) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(width, height));
        return p;
    }

    private static void layOut(JPanel panel) {
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
    }

    /**
     * Callers place components in the odd columns and rows 1, 3, 5 of these specs, with fixed gaps
     * in between.
     */
    @Test
    public void formLayoutSpecsInterleaveGapsBetweenComponentColumnsAndRows() {
        JPanel panel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout(3),
                UIUtil.createRowStringForFormLayout(2)));
        CellConstraints cc = new CellConstraints();
        Component a = box(40, 10);
        Component b = box(30, 10);
        Component c = box(20, 10);
        Component d = box(10, 15);
        panel.add(a, cc.xy(1, 1));
        panel.add(b, cc.xy(3, 1));
        panel.add(c, cc.xy(5, 1));
        panel.add(d, cc.xy(1, 3));
        layOut(panel);

        int gap = 6;
        assertEquals(0, a.getX());
        assertEquals(40 + gap, b.getX());
        assertEquals(40 + gap + 30 + gap, c.getX());
        assertEquals(10 + gap, d.getY());
        assertEquals(new Dimension(40 + 30 + 20 + 2 * gap, 10 + gap + 15), panel.getPreferredSize());
        assertEquals("", UIUtil.createStringForFormLayout("2px", "p", 0));
    }

    /**
     * FormBuilder puts labels in labelColumn and fields two columns right, and nextColumn moves
     * four columns on to the next label/gap/field group.
     */
    @Test
    public void formBuilderColumnGroupsHoldLabelGapAndField() {
        FormBuilder builder = new FormBuilder(new JPanel(), 2);
        builder.nextRowNoSpace();
        Component label1 = box(50, 10);
        Component field1 = box(70, 10);
        builder.addFirstColumn(label1);
        builder.add(field1);
        builder.nextColumn();
        Component label2 = box(25, 10);
        Component field2 = box(35, 10);
        builder.addFirstColumn(label2);
        builder.add(field2);
        layOut(builder.getPanel());

        int columnGap = 6;
        int groupGap = 8;
        assertEquals(7, ((FormLayout) builder.getPanel().getLayout()).getColumnCount());
        assertEquals(50 + columnGap, field1.getX());
        assertEquals(50 + columnGap + 70 + groupGap, label2.getX());
        assertEquals(label2.getX() + 25 + columnGap, field2.getX());
    }

    /** The exit dialog's question and "Save session" box are spanned rows of a FormBuilder. */
    @Test
    public void formBuilderGivesASpannedComponentItsWidth() {
        FormBuilder builder = new FormBuilder();
        builder.nextRow();
        Component question = box(200, 10);
        builder.addSpanned(question);
        layOut(builder.getPanel());
        assertEquals(200, question.getWidth());
    }

    /** A window whose pack takes its content's preferred size. */
    private static class PackedWindow implements GENEEWindow {
        JPanel content = box(300, 200);
        Dimension size = new Dimension();

        public void dispose() {
        }

        public java.awt.Container getContentPane() {
            return content;
        }

        public int getHeight() {
            return size.height;
        }

        public javax.swing.JRootPane getRootPane() {
            return null;
        }

        public int getWidth() {
            return size.width;
        }

        public boolean isVisible() {
            return false;
        }

        public void pack() {
            size = content.getPreferredSize();
        }

        public boolean activate() {
            return false;
        }

        public void setSize(int width, int height) {
            size = new Dimension(width, height);
        }

        public void setVisible(boolean b) {
        }

        public String getTitle() {
            return null;
        }
    }

    /**
     * Dialogs are packed while still empty when created; sizing one to the screen makes room for
     * what was added since (the import dialog), and keeps a size given beyond the packed one.
     */
    @Test
    public void sizeToScreenFitsContentAddedAfterAnEarlyPack() {
        PackedWindow window = new PackedWindow();
        window.setSize(32, 22);
        UIUtil.sizeToScreen(window);
        assertEquals(new Dimension(300, 200), window.size);

        window.setSize(300, 220);
        UIUtil.sizeToScreen(window);
        assertEquals(new Dimension(300, 220), window.size);
    }
}
