package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.TitledSeparator;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

/**
 * A helper class for building forms that should be similar to each other.
 */
public class FormBuilder {
    private CellConstraints cc = new CellConstraints();
    private FormLayout formLayout;
    private JPanel panel;
    private int labelColumn = 1;
    public static final String SMALL_ROW_SPACER = "6px";
    public static final String ROW_SPACER = "8px";
    public static final String COLUMN_SPACER = "6px";

    public FormBuilder() {
        this(new JPanel());
    }

    public FormBuilder(JPanel panel) {
        this(panel, 1);
    }

    /**
     * Builds one column group per requested column and joins the groups with a ROW_SPACER gap
     * column. nextColumn and previousColumn move labelColumn by 4, so that step has to match the
     * width of one group plus its gap.
     */
    public FormBuilder(JPanel panel, int columns) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            if (i > 0) sb.append(", ").append(ROW_SPACER).append(", ");
            sb.append(UIUtil.createColumnStringForTwoColumnFormLayout(false));
        }

        // The layout starts with no rows, so a row must be appended (nextRow, nextSmallRow,
        // nextRowNoSpace or addSeparator) before anything is added; the add methods place
        // components in row getRowCount(), which is 0 until then.
        this.formLayout = new FormLayout(sb.toString(), "");
        panel.setLayout(this.formLayout);

        // Components placed through cc.xy default to right alignment; addFirstColumn passes LEFT
        // explicitly instead.
        this.cc.hAlign = CellConstraints.RIGHT;
        this.panel = panel;
    }

    /**
     * Adds a component starting at column labelColumn+2 in the current last row.
     * @param c component
     * @return form builder
     */
    public FormBuilder add(Component c) {
        // The field goes two columns right of its label, past the gap column between them;
        // labelColumn 1 puts it in column 3.
        this.panel.add(c, this.cc.xy(this.labelColumn + 2, this.formLayout.getRowCount()));
        return this;
    }

    /**
     *  Adds the component starting at column labelColumn.
     * @param c component
     * @return form builder
     */
    public FormBuilder addFirstColumn(Component c) {
        this.panel.add(c, new CellConstraints(this.labelColumn, this.formLayout.getRowCount(),
                CellConstraints.LEFT, CellConstraints.DEFAULT));
        return this;
    }

    public void addFullSpanned(Component c, int column) {
        // The width runs from the given column to the last one: with 7 columns and column 3, the
        // width is 5.
        this.panel.add(c, this.cc.xyw(column, this.formLayout.getRowCount(), this.formLayout.getColumnCount() - column + 1));
    }

    /**
     * Adds a label starting at column labelColumn.
     * @param label label
     */
    public JLabel addLabel(String label) {
        JLabel l = new JLabel(label);
        this.panel.add(l, this.cc.xy(this.labelColumn, this.formLayout.getRowCount()));
        return l;
    }

    /**
     * Adds a label starting at column labelColumn.
     * @param label label
     */
    public FormBuilder addLabel2(String label) {
        JLabel l = new JLabel(label);
        this.panel.add(l, this.cc.xy(this.labelColumn, this.formLayout.getRowCount()));
        return this;
    }

    public Component addSeparator() {
        // Only put a gap above the separator when rows already exist, so a separator at the top of
        // the form has no leading space.
        if (this.formLayout.getRowCount() > 0) {
            this.formLayout.appendRow(UIUtil.decodeRowSpec(ROW_SPACER));
        }

        this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        JSeparator sep = new JSeparator();
        // Spans 3 columns: the label, the gap and the field of the current column group.
        this.panel.add(sep, cc.xyw(this.labelColumn, this.formLayout.getRowCount(), 3));
        // Appends a spacer and a content row, so the next add lands below the separator.
        this.formLayout.appendRow(UIUtil.decodeRowSpec(ROW_SPACER));
        this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        return sep;
    }

    public Component addSeparator(String title) {
        if (this.formLayout.getRowCount() > 0) {
            this.formLayout.appendRow(UIUtil.decodeRowSpec(ROW_SPACER));
        }

        this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        JLabel label = new JLabel(title);
        // The title is drawn 2 points larger than the default label font.
        label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() + 2.0f));
        TitledSeparator sep = new TitledSeparator(label, 2);

        this.panel.add(sep, cc.xyw(this.labelColumn, this.formLayout.getRowCount(), 3));
        this.formLayout.appendRow(UIUtil.decodeRowSpec(ROW_SPACER));
        this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        return sep;
    }

    public void addSpanned(Component c) {
        // Spans getColumnCount() columns from labelColumn, which ends exactly at the last column
        // only when labelColumn is 1.
        this.panel.add(c, cc.xyw(this.labelColumn, this.formLayout.getRowCount(), this.formLayout.getColumnCount()));
    }

    public CellConstraints getCellConstraints() {
        // Returns a copy, so callers can change alignment without altering the constraints this
        // builder reuses.
        return (CellConstraints)this.cc.clone();
    }

    public int getLabelColumn() {
        return this.labelColumn;
    }

    public JPanel getPanel() {
        return this.panel;
    }

	public void nextColumn() {
        this.labelColumn += 4;
    }

    /**
     * Adds a spacer row and a new row. The current row count can be obtained using this.formLayout.getRowCount().
     * @return form builder
     */
    public FormBuilder nextRow() {
        // After this call, getRowCount() is the new content row.
        this.formLayout.appendRow(UIUtil.decodeRowSpec(ROW_SPACER));
        this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        return this;
    }

    public FormBuilder nextRowNoSpace() {
        this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        return this;
    }

    public FormBuilder nextSmallRow() {
        // The spacer is skipped on an empty form, so the first row has no gap above it.
        if (this.formLayout.getRowCount() > 0) {
            this.formLayout.appendRow(UIUtil.decodeRowSpec(SMALL_ROW_SPACER));
        }

        this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));
        return this;
    }

    public void previousColumn() {
		this.labelColumn -= 4;
	}

    public FormBuilder setIndentedBorder() {
        setIndentedBorder(1);
        return this;
    }

    public FormBuilder setIndentedBorder(int level) {
        getPanel().setBorder(createIndentedBorder(level));
        return this;
    }
    
    /**
     * Finds the widest single-column component in the first column across all these FormBuilders,
     * then sets the preferred width of all those components to that width. This makes everything
     * line up nicely in the different panels.
     */
    public static void setToMaxWidth(FormBuilder...formBuilders) {
        // Two passes: the first finds the widest preferred width among components at grid column 1
        // with width 1, and the second widens the others to match. Widths are only raised, never
        // lowered; an empty argument list does nothing.
        int maxWidth = 0;
        
        for(FormBuilder builder : formBuilders) {
            int count = builder.panel.getComponentCount();
            
            for(int i=0; i<count; i++) {  
                Component c = builder.panel.getComponent(i);
                CellConstraints con = builder.formLayout.getConstraints(c);
                
                if(con!=null && con.gridX==1 && con.gridWidth==1) {
                    Dimension size = c.getPreferredSize();
                    
                    if(size.width>maxWidth) {
                        maxWidth = size.width;
                    }
                }
            }
        } 

        for(FormBuilder builder : formBuilders) {
            int count = builder.panel.getComponentCount();
            
            for(int i=0; i<count; i++) {  
                Component c = builder.panel.getComponent(i);
                CellConstraints con = builder.formLayout.getConstraints(c);
                
                if(con!=null && con.gridX==1 && con.gridWidth==1) {
                    Dimension size = c.getPreferredSize();
                    
                    if(size.width<maxWidth) {
                        size.width = maxWidth;
                        c.setPreferredSize(size);
                    }
                }
            }
        }                 
    }

    /**
     * Creates an empty border indented on the left by 24 pixels per level.
     * @param level the indentation level
     * @return the Border to set
     */
    public static Border createIndentedBorder(int level) {
        // Level 2 gives a 48-pixel left inset.
        return BorderFactory.createEmptyBorder(0, level * 24, 0, 0);
    }
}
