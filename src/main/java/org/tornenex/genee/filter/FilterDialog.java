/*
 * Dialog that hosts a FilterUI with OK, Cancel and Apply buttons. apply asks the UI for an
 * IndexedFilter, binds it to the value vector, and tests every index of that vector. The accepted
 * indices go to the results collector, and then notifyChanged is called. OK applies and hides the
 * dialog, while Cancel lets the UI restore its state and hides it without applying.
 */
package org.tornenex.genee.filter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Vector;

public class FilterDialog {

  protected FilterResultsCollector filterResultsCollector;

  private GENEEWindow dialog;
  private FilterUI filterUI;
  private Vector filterValueSupplier;

  public FilterDialog(Container parent, final FilterUI filterUI,
                      Vector filterValueSupplier,
                      FilterResultsCollector filterResultsCollector) {
    this.filterValueSupplier = filterValueSupplier;
    this.filterResultsCollector = filterResultsCollector;
    this.filterUI = filterUI;
    dialog = Application.createDialog(parent, filterUI.getFilterName());
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JButton applyBtn = new JButton("Apply");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
        dialog.setVisible(false);
      }
    });
    applyBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        filterUI.cancel();
        dialog.setVisible(false);
      }
    });
    dialog.getContentPane().add(filterUI.getUserInterfaceComponent());
    dialog.getContentPane().add(UIUtil.buildOKCancelApplyBar(okButton, cancelButton, applyBtn), BorderLayout.SOUTH);
    // Pressing Enter in the dialog triggers OK.
    dialog.getRootPane().setDefaultButton(okButton);
    dialog.pack();
  }

  public void apply() {
    IndexedFilter indexedFilter = filterUI.apply();
    // The value provider is set before any accept call, because accept may read values through it.
    indexedFilter.setValueProvider(filterValueSupplier);
    // Clearing first means the collector holds only this run's results; with a vector of size 4
    // where indices 0 and 2 pass, exactly 0 and 2 are added.
    filterResultsCollector.clear();
    int size = filterValueSupplier.size();
    for (int i = 0; i < size; i++) {
      if (indexedFilter.accept(i)) {
        filterResultsCollector.add(i);
      }
    }
    notifyChanged();
  }

  public void dispose() {
    dialog.dispose();
  }

  public FilterUI getFilterUI() {
    return filterUI;
  }

  public void show() {
    dialog.setVisible(true);
  }

  /**
   * Empty hook for subclasses, called after each apply.
   */
  protected void notifyChanged() {
  }

}
