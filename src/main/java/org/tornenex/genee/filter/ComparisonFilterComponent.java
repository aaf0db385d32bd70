/*
 * Panel with an operator combo box and a number field that together edit a FloatFilterAdapter.
 * Choosing an operator installs the matching float comparison, and text in the field becomes the
 * threshold, with null or unparseable text becoming NaN.
 */
package org.tornenex.genee.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.ParserHelper;

public class ComparisonFilterComponent extends JPanel implements FilterComponent {

  /**
   * The constants are the combo box indices of the operators: ">" is 0, "<" is 1, ">=" is 2 and
   * "<=" is 3, which is why less-than precedes greater-than-or-equal.
   */
  protected static final int GREATER_THAN = 0;
  protected static final int GREATER_THAN_OR_EQUAL = 2;
  protected static final int LESS_THAN = 1;
  protected static final int LESS_THAN_OR_EQUAL = 3;
  private Filters.FloatFilterAdapter filter;

  @Override
  public String toString() {
    return filter.toString();
  }

  public ComparisonFilterComponent(Filters.FloatFilterAdapter filter) {
    this.filter = filter;
    final JComboBox comparisonComboBox = UIUtil.createComboBox(new Object[] {">", "<", ">=", "<="});
    comparisonComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setComparison(comparisonComboBox.getSelectedIndex());
      }
    });
    CellConstraints cc = new CellConstraints();
    final TimerTextField valueTextField = new TimerTextField("") {
      public void update() {
        try {
          String text = this.getText();
          if (text != null) {
            // The text is trimmed before parsing, so " 2.5 " sets 2.5, while "abc" throws and sets
            // NaN.
            ComparisonFilterComponent.this.setValue(ParserHelper.parseFloat(text.trim()));
          } else {
            ComparisonFilterComponent.this.setValue(Float.NaN);
          }
        } catch (NumberFormatException nfe) {
          ComparisonFilterComponent.this.setValue(Float.NaN);
        }
      }
    };
    setLayout(new FormLayout(UIUtil.createColumnStringForFormLayout(3), "p"));
    add(comparisonComboBox, cc.xy(1, 1));
    add(valueTextField, cc.xy(3, 1));
  }

  public Filter getFilter() {
    return filter;
  }

  public Component getComponent() {
    return this;
  }

  /**
   * An index outside 0 to 3, such as -1 when nothing is selected, leaves the current float filter
   * in place.
   */
  protected void setComparison(int comparison) {
    if (comparison == GREATER_THAN) {
      filter.setFloatFilter(new GT());
    } else if (comparison == LESS_THAN) {
      filter.setFloatFilter(new LT());
    } else if (comparison == GREATER_THAN_OR_EQUAL) {
      filter.setFloatFilter(new GTE());
    } else if (comparison == LESS_THAN_OR_EQUAL) {
      filter.setFloatFilter(new LTE());
    }
  }

  protected void setValue(float d) {
    this.filter.setValue(d);
  }

}
