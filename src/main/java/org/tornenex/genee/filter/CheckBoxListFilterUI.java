/*
 * Filter UI backed by a FilterSelectionComponent that lists the given values. apply saves the
 * component's state and builds a SetIndexedFilter from the checked items, while cancel restores
 * the last saved state. Lines typed into the component's text area are turned into values by the
 * supplied converter.
 */
package org.tornenex.genee.filter;

import com.google.common.base.Function;

import java.awt.Component;
import java.util.Collection;
import java.util.Set;

public class CheckBoxListFilterUI<T> implements FilterUI {

  protected String filterName;
  protected Set selectedValuesSet;
  protected FilterSelectionComponent filterSelectionComponent;

  /**
   * Used when the component parses text-area lines, so it must be set before init builds the
   * component.
   */
  private Function<String,Object> stringToValueConverter;

  public CheckBoxListFilterUI(String filterName, Collection values,
                              Function<String, Object> stringToValueConverter) {
    this.filterName = filterName;
    this.stringToValueConverter = stringToValueConverter;
    init(values);
  }

  public IndexedFilter apply() {
    // Saving before reading the selection makes the applied selection the state that a later
    // cancel returns to.
    filterSelectionComponent.saveState();
    selectedValuesSet = filterSelectionComponent.getSelectedItems();
    return new SetIndexedFilter(selectedValuesSet);
  }

  public void cancel() {
    filterSelectionComponent.restoreState();
  }

  public String getFilterName() {
    return filterName;
  }

  public FilterSelectionComponent getFilterSelectionComponent() {
    return filterSelectionComponent;
  }

  public Component getUserInterfaceComponent() {
    return filterSelectionComponent.getComponent();
  }

  private void init(Collection values) {
    filterSelectionComponent = new FilterSelectionComponent(values) {
      @Override
      protected Object parseTextAreaLine(String token) {
        return stringToValueConverter.apply(token);
      }
    };
    // The initial selection is the component's default selection, before any apply.
    selectedValuesSet = filterSelectionComponent.getSelectedItems();
  }
}
