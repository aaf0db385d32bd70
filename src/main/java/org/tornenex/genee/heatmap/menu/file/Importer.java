/*
 * Shows a dialog that previews a tabular source and lets the user click the cell where the data
 * matrix starts. Each render colors cells as data, row metadata or column metadata according to
 * the current selection. On OK, ok() reads a Project from the model, using the selected row and
 * column as the start, in a background task, and adds the result to the application. Cancel only
 * disposes the window. The constructor builds and shows the dialog itself. A Transpose checkbox is
 * offered only when the model implements Transposable.
 */
package org.tornenex.genee.heatmap.menu.file;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.ProjectIO;

public class Importer {

    /**
     * The model and title are kept for getProject and ok; the title also names the imported
     * dataset and its history entry.
     */
    private TableModel tableModel;
    private String title;
    private JTable table;

    public Importer(final TableModel tableModel, final String title) {
        this.title = title;
        final GENEEWindow window = Application.createDialog("Import - " + title);
        this.tableModel = tableModel;
        // The empty override stops JTable from installing its own header in the scroll pane; the
        // header is placed in topPanel instead, which becomes the column header view.
        table = new JTable(tableModel) {

            @Override
            protected void configureEnclosingScrollPane() {
            }
        };
        table.setGridColor(UIUtil.LIGHT_BLUE);
        // Single selection, because one selected cell marks both the first data row and the first
        // data column.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(String.class, new MyTableCellRenderer());
        // Joins the selected rows with newlines and writes each cell followed by a tab, including
        // the last one; for example, two rows with one column each copy as "a\t\nb\t".
        AbstractAction copyAction = new AbstractAction("Copy") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                final StringBuilder buf = new StringBuilder();
                int[] rows = table.getSelectedRows();
                int[] columns = table.getSelectedColumns();
                for (int i = 0; i < rows.length; i++) {
                    if (i > 0) {
                        buf.append("\n");
                    }
                    for (int j = 0; j < columns.length; j++) {
                        buf.append(tableModel.getValueAt(rows[i], columns[j]));
                        buf.append("\t");
                    }
                }
                final StringSelection stringSelection = new StringSelection(buf.toString());
                clipboard.setContents(stringSelection, stringSelection);
            }
        };
        // Toolkit key-mask lookups throw HeadlessException in a headless environment, so the
        // Ctrl/Cmd+C binding is only made when a display exists.
        if (!GraphicsEnvironment.isHeadless()) {
            final KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            final String cmd = (String) copyAction.getValue(Action.NAME);
            // The input map sends the keystroke to the action name "Copy", and the action map
            // resolves that name to copyAction.
            table.getInputMap(JComponent.WHEN_FOCUSED).put(ks, cmd);
            copyAction.putValue(Action.ACCELERATOR_KEY, ks);
            final ActionMap map = table.getActionMap();
            map.put(cmd, copyAction);
        }
        table.setIntercellSpacing(new Dimension(1, 1));
        table.setShowHorizontalLines(true);
        table.setShowVerticalLines(true);
        table.setShowGrid(true);
        table.setGridColor(UIUtil.LIGHT_BLUE);
        table.setCellSelectionEnabled(false);
        // Auto-resize is off so wide tables keep their column widths and scroll horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        final JButton okBtn = new JButton("OK");
        final JButton cancel = new JButton("Cancel");
        // Shared by both buttons: only OK calls ok(), and both dispose the window. Because ok()
        // only starts a background task, the dialog closes while the import is still running.
        final ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (e.getSource() == okBtn) {
                    ok();
                }
                window.dispose();
            }
        };
        final JPanel buttonPanel = UIUtil.buildOKCancelBar(okBtn, cancel);
        okBtn.addActionListener(listener);
        cancel.addActionListener(listener);

        final CellConstraints cc = new CellConstraints();

        // The listener casts the model to Transposable; the checkbox is only placed in the panel
        // when that cast holds (see the instanceof check below).
        final JCheckBox transposeCheckBox = new JCheckBox("Transpose", false);
        transposeCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ((Transposable) tableModel).setTransposed(transposeCheckBox.isSelected());
            }
        });

        final FormBuilder legendFormBuilder = new FormBuilder();
        legendFormBuilder.getPanel().setBackground(Color.WHITE);
        legendFormBuilder.nextSmallRow();
        legendFormBuilder.addFirstColumn(new JLabel("Row metadata", new MyIcon(MyTableCellRenderer.ROW_META_DATA_COLOR), SwingConstants.LEADING));
        legendFormBuilder.nextSmallRow();
        legendFormBuilder.addFirstColumn(new JLabel("Column metadata", new MyIcon(MyTableCellRenderer.COLUMN_META_DATA_COLOR), SwingConstants.LEADING));
        legendFormBuilder.nextSmallRow();
        legendFormBuilder.addFirstColumn(new JLabel("Data matrix", new MyIcon(MyTableCellRenderer.DATA_COLOR), SwingConstants.LEADING));
        legendFormBuilder.nextSmallRow();

        // Two columns. The rows are an 8px gap, the color legend in column 2, another 8px gap, and
        // the optional checkbox spanning both columns.
        final JPanel hintsPanel = new JPanel(new FormLayout("left:p, right:p", "8px, p, 8px, p"));

        hintsPanel.add(legendFormBuilder.getPanel(), cc.xy(2, 2));
        if (tableModel instanceof Transposable) {
            hintsPanel.add(transposeCheckBox, cc.xyw(1, 4, 2));
        }
        final JPanel topPanel = new JPanel(new FormLayout("p", "p, p"));
        // The header goes into row 2 of topPanel, which is then used as the scroll pane's column
        // header view.
        topPanel.add(table.getTableHeader(), cc.xy(1, 2));
        final int cols = table.getColumnCount();
        // Each column gets a 32px minimum width so that narrow or empty columns stay clickable.
        for (int j = 0; j < cols; j++) {
            table.getTableHeader().getColumnModel().getColumn(j).setMinWidth(32);
        }

        final JLabel instructionsLabel = new JLabel("Click the table cell containing the first data row and column.");
        instructionsLabel.setFont(instructionsLabel.getFont().deriveFont(instructionsLabel.getFont().getSize2D() + 3).deriveFont(Font.BOLD));

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(instructionsLabel, BorderLayout.NORTH);
        northPanel.add(hintsPanel);

        window.getContentPane().add(northPanel, BorderLayout.NORTH);
        final JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.setColumnHeaderView(topPanel);
        window.getContentPane().add(tableScrollPane, BorderLayout.CENTER);
        window.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        window.getRootPane().setDefaultButton(okBtn);

        UIUtil.sizeToScreen(window);
        window.setVisible(true);
    }

    /**
     * The selected column and row become the start of the data matrix; with no selection, JTable
     * reports -1 for both.
     */
    public Project getProject() throws IOException {
        final int columnStart = table.getSelectedColumn();
        final int rowStart = table.getSelectedRow();
        return ProjectIO.readProject(tableModel, columnStart, rowStart, title);
    }

    /**
     * Builds the project off the event thread and names its original dataset after the title. It
     * records an "Import File" history with a "File" entry and wraps the result node in a folder
     * node. That node reaches Application.add only in succeeded.
     */
    protected void ok() {
        new BackgroundTask<GENEEFolderNode>("Importing " + title) {
            @Override
            protected GENEEFolderNode doInBackground() throws Exception {
                final Project p = getProject();
                p.getOriginalDataset().setName(title);
                History map = new History("Import File");
                map.add("File", title);
                ViewableGENEETreeNode node = new ProjectGENEEResultTreeNode(p, map);
                return new GENEEFolderNode("Import File", map, node);
            }

            @Override
            protected void succeeded(GENEEFolderNode node) {
                Application.add(node);
            }
        }.execute();
    }

    /**
     * Legend swatch: a 16×16 fill in the given color with a light gray outline. The outline is
     * drawn at 15×15 because drawRect covers width+1 pixels, which keeps the border inside 16
     * pixels.
     */
    private static class MyIcon implements Icon {
        Color color;

        public MyIcon(Color color) {
            this.color = color;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, 16, 16);
            g.setColor(Color.LIGHT_GRAY);
            g.drawRect(x, y, 15, 15);
        }
    }

    /**
     * Colors each cell relative to the selected cell. With the selection at row 2, column 1: cell
     * (3,4) is data, (0,4) is column metadata, (3,0) is row metadata and (0,0) is white. With no
     * selection both starts are -1, so every cell falls in the data case.
     */
    private static class MyTableCellRenderer extends DefaultTableCellRenderer {
        public static final Color DATA_COLOR = new Color(179, 205, 227);
        public static final Color ROW_META_DATA_COLOR = new Color(204, 235, 197);
        public static final Color COLUMN_META_DATA_COLOR = new Color(251, 180, 174);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call sets the cell's text and default colors; the background is then
            // overridden, and the same component is returned for every cell.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            final int dataRowStart = table.getSelectedRow();
            final int dataColumnStart = table.getSelectedColumn();
            if (column >= dataColumnStart && row >= dataRowStart) {
                //data
                setBackground(DATA_COLOR);
            } else if (row <= dataRowStart - 1 && column >= dataColumnStart) {
                //column meta-data
                setBackground(COLUMN_META_DATA_COLOR);
            } else if (column < dataColumnStart && row >= dataRowStart) {
                //row meta-data
                setBackground(ROW_META_DATA_COLOR);
            } else {
                setBackground(Color.WHITE);
            }
            return this;
        }


    }
}
