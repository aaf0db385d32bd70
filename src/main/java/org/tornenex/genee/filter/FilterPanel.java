/*
 * Builds the row-filter editing panel for a project. Radio buttons choose AND or OR combination, a
 * stacked column shows one closeable panel per filter, and a combo box at the bottom adds new
 * filters from the given creators. Every edit goes to a single CombinedFilter, which is taken from
 * the project when it already has one, or else created and installed as the project's row filter.
 * Existing children are only shown as panels; they are not added to the filter again.
 */
package org.tornenex.genee.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.gui.ButtonGroupHelper;
import org.tornenex.genee.gui.CloseablePanel;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;

public class FilterPanel {
  private CellConstraints cc = new CellConstraints();
  private CombinedFilter combinedFilter;
  private JPanel filtersPanel;
  private JScrollPane filtersScrollPane;
  private FormLayout formLayout;
  private AddFilterControl addFilterControl;

  public FilterPanel(Project project, List<? extends FilterComponentCreator> filterComponents) {
    FormBuilder topPanel = new FormBuilder();
    ButtonGroupHelper buttonGroupHelper = new ButtonGroupHelper();
    final JRadioButton andButton = buttonGroupHelper.createRadioButton("Require rows to pass all filters");
    // OR is selected initially, matching CombinedFilter's default mode.
    final JRadioButton orButton = buttonGroupHelper.createRadioButton("Require rows to pass at least one filter", true);
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // One listener serves both buttons: an event from the AND button sets AND mode, and any
        // other event sets OR mode.
        combinedFilter.setAndFilter(e.getSource() == andButton);
      }
    };
    andButton.addActionListener(l);
    orButton.addActionListener(l);
    topPanel.nextRow();
    topPanel.addFirstColumn(orButton);
    topPanel.add(andButton);

    // A single column with no rows; addFilter appends one row per filter panel.
    formLayout = new FormLayout("p", "");
    filtersPanel = new JPanel(formLayout);
    filtersPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    JPanel filtersPanelPlusAddButton = new JPanel(new BorderLayout());
    filtersPanelPlusAddButton.add(topPanel.getPanel(), BorderLayout.NORTH);
    filtersPanelPlusAddButton.add(filtersPanel, BorderLayout.CENTER);
    addFilterControl = new AddFilterControl(filterComponents);
    filtersPanelPlusAddButton.add(addFilterControl.getComponent(), BorderLayout.SOUTH);
    filtersScrollPane = new JScrollPane(filtersPanelPlusAddButton, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    filtersScrollPane.setBorder(null);
    // The add control must already exist here, because existing children are shown through its
    // addFilter.
    Filter filter = project.getRowFilter();
    if (filter instanceof CombinedFilter) {
      combinedFilter = (CombinedFilter) filter;
      for (Filter f : combinedFilter.getFilters()) {
        // A child with no matching component (null) stays in the combined filter but gets no
        // panel.
        FilterComponent c = Filters.createFilterComponent(f);
        if (c != null) {
          // Passing false avoids adding the child to the combined filter a second time and firing
          // a change.
          addFilterControl.addFilter(c, false);
        }
      }
      andButton.setSelected(combinedFilter.isAndFilter());
    } else {
      // A project row filter that is not a CombinedFilter is replaced by an empty OR filter.
      combinedFilter = new CombinedFilter();
      project.setRowFilter(combinedFilter);
    }
  }

  public Component getComponent() {
    return filtersScrollPane;
  }

  public Filter getFilter() {
    return combinedFilter;
  }

  /**
   * Default choices, in order: the top filter, the number metadata filters, the text filter, and
   * then a structural filter on the first molecule column, added only when the UserUtil check
   * passes and such a column exists.
   */
  public static List<FilterComponentCreator> getDefaultFilterComponentCreators(MetadataModel model) {
    List<FilterComponentCreator> list = new ArrayList<FilterComponentCreator>();
    list.add(Filters.createTopFilterComponent());
    list.addAll(Filters.createNumberMetadataFilters());
    list.add(Filters.createTextFilterComponent());
    if (UserUtil.isBroadUser()) {
      List<String> moleculeColumns = MetadataUtil.getColumnNames(model, MoleculeUtil.getMoleculeClass());
      if (moleculeColumns.size() > 0) {
        list.add(Filters.createStructuralFilterComponent(moleculeColumns.get(0)));
      }
    }
    return list;
  }

  private class AddFilterControl {
    private JComboBox filterSelect;
    private JPanel mainPanel;
    private JComponent panel;
    private JLabel selectLabel;

    public AddFilterControl(List<? extends FilterComponentCreator> filterComponents) {
      // The combo box starts with no selection, so choosing any item, even the first, produces a
      // SELECTED event.
      filterSelect = UIUtil.createComboBox(filterComponents.toArray());
      filterSelect.setSelectedIndex(-1);
      filterSelect.setOpaque(false);
      selectLabel = new JLabel("Add a filter: ");
      panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      panel.setLayout(new GridBagLayout());
      panel.add(selectLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      panel.add(filterSelect, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      panel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

      filterSelect.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Deselection events are ignored, so resetting the selection to null after adding does
          // not add another filter.
          if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
          }
          FilterComponentCreator selectedFilterComponent = (FilterComponentCreator) filterSelect.getSelectedItem();
          addFilter(selectedFilterComponent.createFilterComponent(), true);
        }
      });

      mainPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
      mainPanel.add(panel);
    }

    public void addFilter(final FilterComponent fc, boolean add) {
      // The row is appended first so that getRowCount gives the new row for placement; with two
      // panels already shown, the third goes into row 3.
      formLayout.appendRow(UIUtil.decodeRowSpec("p"));
      // The panel title is the component's toString; for ComparisonFilterComponent that is the
      // filter's own toString.
      final CloseablePanel closeablePanel = new CloseablePanel(fc.getComponent(), fc.toString(), true);
      // The checkbox starts from the filter's enabled state, and toggling it calls setEnabled,
      // which fires a change.
      closeablePanel.getEnabledCheckBox().setSelected(fc.getFilter().isEnabled());
      ActionListener deleteActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          filtersPanel.remove(closeablePanel.getComponent());
          // Removing the filter from the combined filter also detaches its forwarding listener and
          // fires a change.
          combinedFilter.remove(fc.getFilter());
          filtersPanel.revalidate();
          filtersPanel.repaint();
        }
      };
      closeablePanel.addEnabledActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JCheckBox source = (JCheckBox) e.getSource();
          fc.getFilter().setEnabled(source.isSelected());
        }
      });
      closeablePanel.addCloseActionListener(deleteActionListener);
      filtersPanel.add(closeablePanel.getComponent(), cc.xy(1, formLayout.getRowCount()));
      // add is false when restoring children that the combined filter already holds.
      if (add) {
        combinedFilter.add(fc.getFilter());
      }
      filtersPanel.revalidate();
      filtersPanel.repaint();
      // Clearing the selection lets the same creator be chosen again.
      filterSelect.setSelectedItem(null);
    }

    public JComponent getComponent() {
      return mainPanel;
    }
  }
}
