/*
 * Toggles the heat map between cells scaled to fit the visible area and the cell sizes that were
 * in use before the fit. The first call fits and saves the old sizes. The next call restores them,
 * and after that the two alternate.
 */
package org.tornenex.genee.heatmap;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.io.util.TrackerUtil;

public class FitToSizeAction extends AbstractAction {
   private HeatMapPanel heatMapPanel;
   private float lastRowSize;
   private float lastColumnSize;
   /**
    * True when the next call should fit; it is flipped at the end of every call.
    */
   private boolean fit = true;

   public FitToSizeAction(HeatMapPanel heatMapPanel) {
      super("Fit heat map to current window");
      putValue(SHORT_DESCRIPTION, "Fit heat map to current window");
      putValue(Action.SMALL_ICON, IconManager.loadIcon("16x16/13691.e_maximize.gif"));
      this.heatMapPanel = heatMapPanel;
   }

   public void actionPerformed(ActionEvent e) {
      TrackerUtil.trackPageView((String) getValue(Action.NAME));
      SizesAndPositions rowSizes = heatMapPanel.getRowSizesAndPositions();
      SizesAndPositions columnSizes = heatMapPanel.getColumnSizesAndPositions();

      if (!fit) {
         rowSizes.setSize(lastRowSize);
         columnSizes.setSize(lastColumnSize);
      } else {
         // Holding Shift gives both axes the smaller of the two sizes, so cells stay square.
         boolean squareAspect = (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
         Dimension visibleRect = heatMapPanel.getVisibleSize();
         // A 12-pixel margin is taken off each dimension before scaling.
         visibleRect.height -= 12;
         visibleRect.width -= 12;

         // The total extent is the position of the last element plus one element size. For
         // example, 100 rows of size 10 end at position 990, so the total is 1000. With a
         // 512-pixel view, 500 pixels are left after the margin, and rowSize becomes 10 × 500/1000
         // = 5.
         float totalHeight = rowSizes.getSize() + rowSizes.getPosition(rowSizes.getLength() - 1);
         float totalWidth = columnSizes.getSize() + columnSizes.getPosition(columnSizes.getLength() - 1);

         lastRowSize = rowSizes.getSize();
         lastColumnSize = columnSizes.getSize();

         float rowSize = rowSizes.getSize() * (visibleRect.height / totalHeight);
         float columnSize = columnSizes.getSize() * (visibleRect.width / totalWidth);
         if (squareAspect) {
            float size = Math.min(rowSize, columnSize);
            rowSize = size;
            columnSize = size;
         }
         rowSizes.setSize(rowSize);
         columnSizes.setSize(columnSize);
      }
      fit = !fit;
      // The element panel ignores the column size event and reacts only to the row notification
      // that follows it.
      heatMapPanel.getElementPanel().setIgnoreColumnSizesAndPositionsEvent(true);
      columnSizes.notifyListeners(SizesAndPositionsEvent.SIZE_CHANGED);
      heatMapPanel.getElementPanel().setIgnoreColumnSizesAndPositionsEvent(false);
      rowSizes.notifyListeners(SizesAndPositionsEvent.SIZE_CHANGED);
   }

}
