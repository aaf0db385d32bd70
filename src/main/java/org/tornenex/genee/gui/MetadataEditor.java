/*
 * Builds a Swing panel for editing the row or column annotations (metadata vectors) of the
 * project's original dataset, one table row per vector. MetadataEditorTableModel reads and writes
 * display properties on each vector, and MultiFilterableTableModel wraps it so the filter field
 * can narrow the rows. TableScrollPane creates the JTable, and configureTable installs the button,
 * combo and delete-icon cells on it. Each edit sets a vector property and fires the project's row
 * or column metadata event, and the listener registered in init answers that event by rebuilding
 * the table. createAction shows the editor in a dialog that is built on first use and reused after
 * that.
 */
package org.tornenex.genee.gui;

import com.google.common.base.Objects;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.comparator.FastComparableComparator;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.AbstractMultiTableModel;
import com.jidesoft.grid.AbstractTableCellEditorRenderer;
import com.jidesoft.grid.CellRolloverSupport;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Comparator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.category.DefaultVectorColorModel;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.gui.actions.MetadataDataType;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.LinearGradientChooserPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.Comparators;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.table.FilterableTableModel;
import org.tornenex.genee.table.TableFilterField;
import org.tornenex.genee.table.TableUtil;
import org.jdesktop.swingx.multislider.ThumbDataEvent;
import org.jdesktop.swingx.multislider.ThumbDataListener;

public class MetadataEditor {
  /**
   * Index-aligned with COLUMN_NAMES and the *_COL constants. The class of each column decides its
   * default editor and renderer: Boolean gives a checkbox, the two dummy classes map to the Edit
   * buttons and JLabel maps to the delete icon. Reordering entries means updating every constant
   * below.
   */
  private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] {
    String.class,
    Boolean.class,
    Boolean.class,
    EditColorDummyObject.class,
    Boolean.class,
    Boolean.class,
    ChartStyle.class,
    MetadataDataType.class,
    Boolean.class,
    EditSortOrderDummyObject.class,
    JLabel.class
  };
  /**
   * The last entry is the delete column. The click handler, the cursor handler and isCellEditable
   * find it as COLUMN_NAMES.length - 1, not through DELETE_COL.
   */
  private static final String[] COLUMN_NAMES = new String[] {
    "Name",
    "Color Bar",
    "Text Color",
    "Edit Color",
    "Text",
    "Tooltip",
    "Chart",
    "Data Type",
    "Custom Sort Order",
    "Edit Sort Order",
    "Delete"
  };
  /**
   * Model column indices; each must match the position of its entry in COLUMN_CLASSES and
   * COLUMN_NAMES.
   */
  private static final int CHART_COL = 6;
  private static final int COLOR_COL = 1;
  private static final int DATA_TYPE_COL = 7;
  private static final int DELETE_COL = 10;
  private static final int EDIT_COLOR_COL = 3;
  private static final int META_DATA_NAME_COL = 0;
  private static final int SORT_ORDER_COL = 8;
  private static final int SORT_ORDER_EDIT_COL = 9;
  private static final int TEXT_COL = 4;
  private static final int TEXT_COLOR_COL = 2;
  private static final int TOOL_TIP_COL = 5;

  /**
   * Translates a visible (possibly filtered) table row into the metadata index through
   * getModelIndex; every row-based callback has to go through it before touching metadataModel.
   */
  private MultiFilterableTableModel filterableModel;
  /**
   * Table row i of the underlying model is metadataModel.get(i); deleting an entry here shifts the
   * later indices.
   */
  private MetadataModel metadataModel;
  private JPanel panel;
  private Project project;
  /**
   * True edits row annotations, false edits column annotations. It selects the color model, the
   * sort keys and which metadata-changed event is fired.
   */
  private boolean rows;
  private TableScrollPane tableScrollPane;

  public MetadataEditor(Project project, boolean rows) {
    this.project = project;
    this.rows = rows;
    // Must be assigned before init(), because init builds the table model from this field.
    metadataModel = (rows ? project.getOriginalDataset().getRowMetadata() : project.getOriginalDataset().getColumnMetadata());
    init();
  }

  public JComponent getComponent() {
    return panel;
  }

  /**
   * Called through the TableScrollPane.customizeTable hook on the table that the scroll pane
   * creates.
   */
  private void configureTable(final JTable table) {
    // The row passed to buttonClicked is a view row, so it is mapped to a metadata index before
    // the dialog opens.
    final ButtonsCellEditorRenderer editColorRenderer = new ButtonsCellEditorRenderer("Edit…") {
      @Override
      protected void buttonClicked(int row) {
        showColorEditorDialog(filterableModel.getModelIndex(row));
      }
    };
    table.setDefaultEditor(EditColorDummyObject.class, editColorRenderer);
    table.setDefaultRenderer(EditColorDummyObject.class, editColorRenderer);
    final ButtonsCellEditorRenderer customSortOrder = new ButtonsCellEditorRenderer("Edit…") {
      @Override
      protected void buttonClicked(int row) {
        showCustomSortOrderDialog(filterableModel.getModelIndex(row));
      }
    };
    table.setDefaultEditor(EditSortOrderDummyObject.class, customSortOrder);
    table.setDefaultRenderer(EditSortOrderDummyObject.class, customSortOrder);
    // ChartStyle compares by its style number, so the fresh instance returned by getValueAt still
    // matches an entry in this combo box.
    table.setDefaultEditor(MetadataDataType.class, new DefaultCellEditor(UIUtil.createComboBox(MetadataDataType.getAllowedValues())));
    table.setDefaultEditor(ChartStyle.class, new DefaultCellEditor(UIUtil.createComboBox(ChartStyle.values())));
    // No grid, no spacing and no selection give a flat look; the row height of 40 fits the
    // panel-wrapped Edit buttons.
    table.setShowGrid(false);
    table.setShowHorizontalLines(false);
    table.setShowVerticalLines(false);
    table.setIntercellSpacing(new Dimension());
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(false);
    table.setRowHeight(40);
    table.setDefaultRenderer(JLabel.class, new DeleteIconRenderer());
    table.setMinimumSize(new Dimension(0, 0));
    table.setFont(new Font(UIUtil.getFontName(), Font.PLAIN, 12));
    // Deletion happens here rather than through an editor, because isCellEditable refuses the
    // delete column.
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        int rowIndex = table.rowAtPoint(event.getPoint());
        int columnIndex = table.convertColumnIndexToModel(table.columnAtPoint(event.getPoint()));
        // rowAtPoint returns -1 outside any row, so the range check stops a click below the last
        // row from deleting anything. Column 0 of the filtered model gives the entry name for the
        // confirmation text.
        if (columnIndex == COLUMN_NAMES.length - 1 && rowIndex >= 0 && rowIndex < table.getRowCount() &&
            UIUtil.showOkCancelDialog(table, "Are you sure you want to delete " + table.getModel().getValueAt(rowIndex, 0) + "?", "")) {
          metadataModel.remove(filterableModel.getModelIndex(rowIndex));
          // Firing the project event makes the listener from init rebuild the table, so the
          // removed row disappears.
          if (rows) {
            project.fireRowMetadataChanged();
          }
          else {
            project.fireColumnMetadataChanged();
          }
        }
      }
    });
    // Only mouseMoved matters: it shows a hand cursor over the delete column as a hint that
    // clicking there acts.
    table.addMouseMotionListener(new MouseMotionListener() {
      @Override
      public void mouseDragged(MouseEvent e) {
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        int columnIndex = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
        if (columnIndex == COLUMN_NAMES.length - 1) {
          table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else {
          table.setCursor(Cursor.getDefaultCursor());
        }
      }
    });
    table.getTableHeader().setFont(new Font(UIUtil.getFontName(), Font.PLAIN, 13));
    // With auto-resize off, TableUtil.sizeColumns decides the widths; createAction widens the
    // dialog to leave room for them.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableUtil.sizeColumns(table);
  }

  private void init() {
    project.addProjectListener(new ProjectListener() {
      @Override
      public void projectChanged(ProjectEvent e) {
        // Events of any other type leave the table unchanged.
        boolean changed = false;
        // Only row metadata changes matter when editing rows and only column metadata changes
        // when editing columns. The whole structure is refreshed, which also picks up added or
        // removed entries.
        if (rows && e.getType() == ProjectEvent.ROW_META_DATA_CHANGED) {
          changed = true;
        }
        else if (!rows && e.getType() == ProjectEvent.COLUMN_META_DATA_CHANGED) {
          changed = true;
        }
        // A structure change, not a data change, is fired so that the table's columns and
        // renderers are rebuilt along with the rows.
        if (changed) {
          ((AbstractTableModel) tableScrollPane.getMainTable().getModel()).fireTableStructureChanged();
        }
      }
    });
    // Chain of models: the metadata vectors feed MetadataEditorTableModel, which
    // MultiFilterableTableModel wraps for filtering; the scroll pane and filter field both use the
    // outer one.
    filterableModel = new MultiFilterableTableModel(new MetadataEditorTableModel(metadataModel, project, rows));
    final TableFilterField filterField = new TableFilterField(filterableModel, null) {
      @Override
      protected String getSavedSearchKey() {
        return null;
      }
    };
    tableScrollPane = new TableScrollPane(filterableModel) {
      protected JTable createTable(TableModel model, boolean sortable) {
        // Replaces the scroll pane's own table with a plain JTable. Its renderer setup always
        // passes hasFocus false, and because configureTable turns off both row and column
        // selection, isCellSelected reports false too, so cells never draw a focus or selection
        // look.
        return new JTable(model) {
          @Override
          public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Object value = getValueAt(row, column);
            boolean hasFocus = false;
            boolean isSelected = isCellSelected(row, column);
            return renderer.getTableCellRendererComponent(this, value, isSelected, hasFocus, row, column);
          }

        };
      }

      protected void customizeTable(JTable table) {
        configureTable(table);
      }
    };
    // Connects the filter field above the table to the scroll pane's model.
    new TableAutoComplete(filterField, tableScrollPane.getModel());
    tableScrollPane.setBorder(null);
    panel = new JPanel(new BorderLayout());
    panel.add(tableScrollPane);
    final JPanel tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
    tmp.add(filterField);
    panel.add(tmp, BorderLayout.NORTH);
  }

  /**
   * rowIndex is a metadata index, already mapped from the view row. The "Discrete Key" property
   * chooses between the per-value color editor and the gradient editor, and both write into the
   * row or column color model.
   */
  private void showColorEditorDialog(final int rowIndex) {
    JComponent colorComponent = null;
    boolean discrete = MetadataUtil.getBoolean(metadataModel.get(rowIndex), "Discrete Key");
    if (discrete) {
      colorComponent = new DiscreteColorEditorPanel(metadataModel.get(rowIndex), rows ? project.getRowColorModel() : project.getColumnColorModel());
    }
    else {
      colorComponent = new ContinuousColorEditorPanel(metadataModel.get(rowIndex), rows ? project.getRowColorModel() : project.getColumnColorModel());
    }
    final GENEEWindow window = Application.getWindowManager().createInputWindow(metadataModel.getColumnName(rowIndex) + " color", null);
    ((Dialog) window).setModal(true);
    window.getContentPane().add(UIUtil.createNoBorderScrollPane(colorComponent), BorderLayout.CENTER);
    FormBuilder fb = new FormBuilder();
    fb.nextRow();
    final JCheckBox cb = new JCheckBox("Discrete", discrete);
    // Only numeric vectors may switch modes; for other vectors the box just shows the current
    // state.
    cb.setEnabled(Number.class.isAssignableFrom(metadataModel.get(rowIndex).getColumnClass()));
    cb.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JComponent c = null;
        if (cb.isSelected()) {
          // Switching to continuous sets the key to null rather than false, so the next getBoolean
          // on the key reads it as not discrete.
          metadataModel.get(rowIndex).setProperty("Discrete Key", true);
          c = new DiscreteColorEditorPanel(metadataModel.get(rowIndex), rows ? project.getRowColorModel() : project.getColumnColorModel());
        }
        else {
          metadataModel.get(rowIndex).setProperty("Discrete Key", null);
          c = new ContinuousColorEditorPanel(metadataModel.get(rowIndex), rows ? project.getRowColorModel() : project.getColumnColorModel());
        }
        // Removes every scroll pane in the content pane, however many were added. After a removal,
        // i and cc are both decremented so the component that slid into the freed slot is still
        // checked: with [scroll, form], index 0 is removed, i returns to 0 and the form is checked
        // next.
        int cc = window.getContentPane().getComponentCount();
        for (int i = 0; i < cc; i++) {
          Component tmp = window.getContentPane().getComponent(i);
          if (tmp instanceof JScrollPane) {
            window.getContentPane().remove(i);
            i--;
            cc--;
          }
        }
        // The new panel goes in, then validate and pack resize the dialog, because the two editors
        // differ in size.
        window.getContentPane().add(UIUtil.createNoBorderScrollPane(c), BorderLayout.CENTER);
        window.getContentPane().invalidate();
        window.getContentPane().validate();
        c.revalidate();
        c.repaint();
        window.pack();
      }
    });
    fb.addSpanned(cb);
    window.getContentPane().add(UIUtil.createNoBorderScrollPane(colorComponent));
    window.getContentPane().add(fb.getPanel(), BorderLayout.SOUTH);
    window.pack();
    window.setVisible(true);
  }

  /**
   * The panel edits the comparator of one metadata vector. notifyChanged re-applies the project's
   * current sort keys so the new custom order takes effect right away.
   */
  private void showCustomSortOrderDialog(int rowIndex) {
    CustomSortOrderChooserPanel sortOrderPanel = new CustomSortOrderChooserPanel() {
      @Override
      protected void notifyChanged() {
        if (rows) {
          project.setRowSortOrder(project.getRowSortKeys());
        }
        else {
          project.setColumnSortOrder(project.getColumnSortKeys());
        }
      }
    };
    // The vector must be set before the panel's component is added to the window.
    sortOrderPanel.setVector(metadataModel.get(rowIndex));
    final GENEEWindow window = Application.getWindowManager().createInputWindow(metadataModel.getColumnName(rowIndex) + " custom sort order", null);
    ((Dialog) window).setModal(true);
    window.getContentPane().add(sortOrderPanel.getComponent());
    window.pack();
    window.setVisible(true);
  }

  /**
   * The dialog is cached in the action. The first invocation builds an editor for whatever
   * Application.getProject() returns at that moment, and later invocations show that same dialog
   * again.
   */
  public static Action createAction(boolean rows) {
    final boolean _rows = rows;
    return new AbstractAction("Edit " + (_rows ? "Row" : "Column") + " Annotations") {
      private GENEEWindow dialog;

      @Override
      public void actionPerformed(ActionEvent e) {
        // Reports a page view under the action's display name.
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        if (dialog == null) {
          dialog = Application.createDialog("Edit " + (_rows ? "Row" : "Column") + " Annotations");
          dialog.getContentPane().add(new MetadataEditor(Application.getProject(), _rows).getComponent());
          dialog.pack();
          // Adds 270 pixels to the packed width, since the packed size does not fit the table's
          // columns set by sizeColumns.
          dialog.setSize(dialog.getWidth() + 270, dialog.getHeight());
        }
        dialog.setVisible(true);
      }
    };
  }

  /**
   * One instance serves as both renderer and editor for a column, and each cell is a white panel
   * holding one button with the given text. Subclasses decide what a click on a given view row
   * does.
   */
  private abstract static class ButtonsCellEditorRenderer extends AbstractTableCellEditorRenderer implements CellRolloverSupport {
    private String text;

    public ButtonsCellEditorRenderer(String text) {
      this.text = text;
    }

    public void configureTableCellEditorRendererComponent(JTable table,
                                                          Component editorRendererComponent,
                                                          boolean forRenderer,
                                                          Object value,
                                                          boolean isSelected,
                                                          boolean hasFocus,
                                                          final int row,
                                                          int column) {
      // Only the editor component gets a listener. The editor component is reused across rows, so
      // the listener bound to the previous row, kept in a client property, is removed before the
      // new one is added. Otherwise one click would fire for every row edited before. On the first
      // call the property is null and nothing is removed.
      if (!forRenderer) {
        final JButton removeButton = (JButton) ((JPanel) editorRendererComponent).getComponent(0);
        removeButton.removeActionListener((ActionListener) removeButton.getClientProperty(ActionListener.class));
        ActionListener listener = new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            buttonClicked(row);
          }
        };
        removeButton.putClientProperty(ActionListener.class, listener);
        removeButton.addActionListener(listener);
      }
    }

    public Component createTableCellEditorRendererComponent(JTable table, int row, int column) {
      JPanel panel = new JPanel();
      panel.setBackground(Color.WHITE);
      panel.setOpaque(true);
      JButton button = new JButton(text);
      button.setOpaque(false);
      panel.add(button);
      return panel;
    }

    abstract protected void buttonClicked(int row);

    @Override
    public Object getCellEditorValue() {
      return null;
    }

    /**
     * Reports every cell as rollover-enabled.
     */
    public boolean isRollover(JTable table, MouseEvent e, int row, int column) {
      return true;
    }
  }

  /**
   * Wraps a chart style number for display in the combo box, with -1 meaning no chart. An unknown
   * number is logged and turned into -1, so the value shown is always one of the four choices from
   * values().
   */
  private static class ChartStyle {
    private int style;
    private String text;

    public ChartStyle(int style) {
      this.style = style;
      if (style == -1) {
        text = "(None)";
      }
      else if (MetadataUtil.STYLE_LINES == style) {
        text = "Line";
      }
      else if (MetadataUtil.STYLE_POINTS == style) {
        text = "Point";
      }
      else if (MetadataUtil.STYLE_BARS == style) {
        text = "Bar";
      }
      else {
        System.err.println("Unknown style: " + style);
        this.style = -1;
        this.text = "(None)";
      }
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof ChartStyle) {
        ChartStyle other = (ChartStyle) obj;
        return style == other.style;
      }
      return false;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + style;
      return result;
    }

    @Override
    public String toString() {
      return text;
    }

    /**
     * Builds new instances on each call; the order here is the order of the combo box entries.
     */
    public static ChartStyle[] values() {
      return new ChartStyle[] {
        new ChartStyle(-1),
        new ChartStyle(MetadataUtil.STYLE_LINES),
        new ChartStyle(MetadataUtil.STYLE_POINTS),
        new ChartStyle(MetadataUtil.STYLE_BARS)
      };
    }
  }

  /**
   * Loads the vector's continuous color scheme into a gradient chooser and writes every thumb
   * change straight back into the scheme, so edits take effect as they are made, with no apply
   * step.
   */
  private static class ContinuousColorEditorPanel extends JPanel {
    private HeatMapColorScheme colorScheme;
    private LinearGradientChooserPanel linearGradientChooserPanel;

    public ContinuousColorEditorPanel(final Vector vector, final VectorColorModel colorModel) {
      colorScheme = colorModel.getContinuousColorScheme(vector);
      linearGradientChooserPanel = new LinearGradientChooserPanel();
      linearGradientChooserPanel.setMinMax(colorScheme.getMin(), colorScheme.getMax());
      linearGradientChooserPanel.setColors(colorScheme.isDiscrete(), colorScheme.getColors(), colorScheme.getFractions());
      ThumbDataListener tdl = new ThumbDataListener() {
        @Override
        public void positionChanged(ThumbDataEvent e) {
          updateColorScheme();
        }

        @Override
        public void thumbAdded(ThumbDataEvent e) {
          updateColorScheme();
        }

        @Override
        public void thumbRemoved(ThumbDataEvent e) {
          updateColorScheme();
        }

        @Override
        public void valueChanged(ThumbDataEvent e) {
          updateColorScheme();
        }

        private void updateColorScheme() {
          // Skipped while the chooser is disabled. Otherwise the chooser's fraction and color
          // pairs are copied index by index into parallel arrays that replace the scheme's stops.
          if (colorScheme != null && linearGradientChooserPanel.isEnabled()) {
            LinearGradientChooserPanel.FractionColorPair[] pairs = linearGradientChooserPanel.getFractionColorPairs();
            float[] fractions = new float[pairs.length];
            Color[] colors = new Color[pairs.length];
            for (int i = 0; i < fractions.length; i++) {
              fractions[i] = pairs[i].getFraction();
              colors[i] = pairs[i].getColor();
            }
            colorScheme.setColors(colors, fractions);
          }
        }
      };
      linearGradientChooserPanel.addThumbDataListener(tdl);
      JButton resetBtn = new JButton("Reset");
      resetBtn.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Reset bases the range on the vector's actual minimum and maximum and restores the
          // default colors.
          float min = VectorUtil.getMin(vector);
          float max = VectorUtil.getMax(vector);
          colorScheme.setGlobalMinMode(2, min);
          colorScheme.setGlobalMaxMode(2, max);
          // When the range spans zero, the middle stop is placed at zero. For min -2 and max 6 the
          // span is 8 and the zero fraction is (0 - (-2)) / 8 = 0.25, giving stops 0, 0.25 and 1.
          // If max - min overflows to infinity, the fraction is forced to 0.00001.
          if (min < 0 && max > 0) {
            float span = max - min;
            float zeroFraction = (0 - min) / span;
            if (Float.isInfinite(span)) {
              zeroFraction = 0.00001f;
            }
            colorScheme.setColors(DefaultVectorColorModel.DEFAULT_CONTINUOUS_COLORS, new float[] { 0, zeroFraction, 1 });
          }
          else {
            colorScheme.setColors(DefaultVectorColorModel.DEFAULT_CONTINUOUS_COLORS);
          }
          // The chooser is refreshed from the updated scheme so it shows the reset state.
          linearGradientChooserPanel.setMinMax(min, max);
          linearGradientChooserPanel.setColors(colorScheme.isDiscrete(), colorScheme.getColors(), colorScheme.getFractions());
        }
      });
      setLayout(new BorderLayout());
      add(linearGradientChooserPanel, BorderLayout.CENTER);
      add(ButtonBarFactory.buildLeftAlignedBar(new JButton[] { resetBtn }), BorderLayout.SOUTH);
      revalidate();
    }
  }

  /**
   * Ignores the cell value and renders only the delete icon, passing an empty string so no text
   * appears next to it.
   */
  private static class DeleteIconRenderer extends DefaultTableCellRenderer {
    public DeleteIconRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      setIcon(IconManager.loadIcon("16x16/14763.delete.gif"));
      return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
    }
  }

  /**
   * Lists each distinct value of the vector with a color button. Entries sit on form rows 1, 3, 5
   * and so on, with labels in column 1 and buttons in column 3. The layout gets one row entry per
   * value, so an empty value set gives an empty panel.
   */
  private static class DiscreteColorEditorPanel extends JPanel {
    public DiscreteColorEditorPanel(Vector vector, VectorColorModel colorModel) {
      Set<Object> values = VectorUtil.getValues(vector);
      setLayout(new FormLayout(UIUtil.createColumnStringForFormLayout(2), UIUtil.createRowStringForFormLayout(values.size())));
      CellConstraints cc = new CellConstraints();
      int rowIndex = 1;
      for (final Object val : values) {
        final EditColorButton editColorBtn = new EditColorButton(colorModel.getMappedValue(vector, val));
        add(new JLabel(Formatter.toString(val)), cc.xy(1, rowIndex));
        add(editColorBtn, cc.xy(3, rowIndex));
        editColorBtn.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Saves the button's current color as the mapping for this one value in the color
            // model.
            colorModel.setMappedValue(vector, val, editColorBtn.getColor());
          }
        });
        rowIndex += 2;
      }
      revalidate();
      repaint();
    }
  }

  /**
   * Holds no data. Its class only routes the Edit Color column to the button editor and renderer
   * in configureTable.
   */
  private static class EditColorDummyObject {
    @Override
    public String toString() {
      return "Edit…";
    }
  }

  /**
   * Class marker for the Edit Sort Order column, used like EditColorDummyObject.
   */
  private static class EditSortOrderDummyObject {
    @Override
    public String toString() {
      return "Edit…";
    }
  }

  /**
   * Each row is one metadata vector, and each column shows or sets one display setting stored as a
   * vector property, its data type or its comparator. Changes are announced as project row or
   * column metadata events.
   */
  private static class MetadataEditorTableModel extends AbstractMultiTableModel {
    private MetadataModel metadataModel;
    private Project project;
    private boolean rows;

    public MetadataEditorTableModel(MetadataModel metadataModel, Project project, boolean rows) {
      this.metadataModel = metadataModel;
      this.project = project;
      this.rows = rows;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return COLUMN_CLASSES[columnIndex];
    }

    @Override
    public int getColumnCount() {
      return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
      return COLUMN_NAMES[columnIndex];
    }

    @Override
    public int getColumnType(int column) {
      // Only the name column reports type 1; all other columns report 0.
      if (column == META_DATA_NAME_COL) {
        return 1;
      }
      return 0;
    }

    @Override
    public int getRowCount() {
      return metadataModel.getMetadataCount();
    }

    @Override
    public int getTableIndex(int index) {
      return 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == META_DATA_NAME_COL) {
        return metadataModel.getColumnName(rowIndex);
      }
      else if (columnIndex == COLOR_COL) {
        return MetadataUtil.getBoolean(metadataModel.get(rowIndex), "Color Visible");
      }
      else if (columnIndex == TEXT_COLOR_COL) {
        return MetadataUtil.getBoolean(metadataModel.get(rowIndex), "Text Color Visible");
      }
      else if (columnIndex == TEXT_COL) {
        return MetadataUtil.isTextVisible(metadataModel.get(rowIndex));
      }
      else if (columnIndex == TOOL_TIP_COL) {
        return MetadataUtil.isToolTipVisible(metadataModel.get(rowIndex));
      }
      else if (columnIndex == CHART_COL) {
        // A missing "Chart Style" property shows as "(None)".
        Integer style = (Integer) metadataModel.get(rowIndex).getProperty("Chart Style");
        if (style == null) {
          return new ChartStyle(-1);
        }
        return new ChartStyle(style);
      }
      else if (columnIndex == DATA_TYPE_COL) {
        return MetadataDataType.getType(metadataModel.get(rowIndex).getColumnClass());
      }
      else if (columnIndex == SORT_ORDER_COL) {
        // The box is checked when the comparator is neither the case-insensitive string comparator
        // nor FastComparableComparator; only a comparator of some other class counts as a custom
        // order.
        Comparator c = metadataModel.get(rowIndex).getComparator();
        return !(c instanceof Comparators.StringCaseInsensitiveComparator) && !(c instanceof FastComparableComparator);
      }
      else if (columnIndex == EDIT_COLOR_COL) {
        return new EditColorDummyObject();
      }
      return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // The name and delete columns are never editable. The button columns stay editable so their
      // buttons receive clicks.
      if (columnIndex <= META_DATA_NAME_COL || columnIndex >= COLUMN_NAMES.length - 1) {
        return false;
      }
      if (columnIndex == CHART_COL) {
        // A chart style can be chosen only for numeric vectors.
        return Number.class.isAssignableFrom(metadataModel.get(rowIndex).getColumnClass());
      }
      return true;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // Starts true, so branches that set no property (data type, custom sort order, or a column
      // with no branch) fire the change event unless they clear the flag.
      boolean fireMetadataChanged = true;
      Object property = null;
      if (columnIndex == COLOR_COL) {
        property = "Color Visible";
      }
      else if (columnIndex == TEXT_COL) {
        property = "Text Visible";
      }
      else if (columnIndex == TOOL_TIP_COL) {
        property = "Tooltip Visible";
      }
      else if (columnIndex == CHART_COL) {
        property = "Chart Style";
        ChartStyle style = (ChartStyle) aValue;
        // The combo value becomes the stored property: "(None)", style -1, is stored as null, and
        // any other style as its Integer.
        aValue = (style.style == -1 ? null : Integer.valueOf(style.style));
      }
      else if (columnIndex == DATA_TYPE_COL) {
        if (aValue != null) {
          Object oldValue = getValueAt(rowIndex, columnIndex);
          try {
            String metadataName = metadataModel.getColumnName(rowIndex);
            // The dataset conversion runs only when the chosen type differs from the current one.
            // An IllegalArgumentException from it is shown to the user and suppresses the change
            // event.
            if (!aValue.equals(oldValue)) {
              DatasetUtil.changeDataType(project, rows, metadataName, (MetadataDataType) aValue);
              fireMetadataChanged = true;
            }
          }
          catch (IllegalArgumentException x) {
            fireMetadataChanged = false;
            UIUtil.showErrorDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), x.getMessage());
          }
        }
      }
      else if (columnIndex == TEXT_COLOR_COL) {
        property = "Text Color Visible";
        // Turning text color on also turns on plain text visibility; turning it off leaves text
        // visibility alone.
        if ((Boolean) aValue) { // Ensure text is visible as well
          metadataModel.get(rowIndex).setProperty("Text Visible", (Boolean) aValue);
        }
      }
      else if (columnIndex == SORT_ORDER_COL) {
        boolean custom = (Boolean) aValue;
        // Checking the box installs an ascending comparator, which getValueAt then reads as
        // custom; unchecking sets the comparator to null.
        metadataModel.get(rowIndex).setComparator(custom ? new Comparators.AscendingComparator() : null);
      }
      if (property != null) {
        Object oldProperty = metadataModel.get(rowIndex).getProperty(property);
        metadataModel.get(rowIndex).setProperty(property, aValue);
        // The event fires only if the property really changed. Setting an already true box to true
        // fires nothing.
        fireMetadataChanged = !Objects.equal(aValue, oldProperty);
      }
      // The project event reaches the listener from init, which rebuilds the table; that refresh
      // also covers linked cells changed here, such as the Text column.
      if (fireMetadataChanged) {
        if (rows) {
          project.fireRowMetadataChanged();
        }
        else {
          project.fireColumnMetadataChanged();
        }
        fireTableCellUpdated(rowIndex, columnIndex);
      }
    }
  }

  /**
   * Adapts the filtering model to the MultiTableModel interface by passing column type and table
   * index to the wrapped model. That model must be a MultiTableModel, which
   * MetadataEditorTableModel is, or the casts fail.
   */
  private static class MultiFilterableTableModel extends FilterableTableModel implements MultiTableModel {
    public MultiFilterableTableModel(TableModel tableModel) {
      super(tableModel);
    }

    @Override
    public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
      // Every cell takes its column's class, so editor and renderer lookup is per column, not per
      // cell.
      return getColumnClass(columnIndex);
    }

    @Override
    public int getColumnType(int index) {
      return ((MultiTableModel) tableModel).getColumnType(index);
    }

    @Override
    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
      return null;
    }

    @Override
    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
      return null;
    }

    @Override
    public int getTableIndex(int index) {
      return ((MultiTableModel) tableModel).getTableIndex(index);

    }
  }
}
