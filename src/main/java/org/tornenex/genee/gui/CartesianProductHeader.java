/*
 * Lays out one axis's header of a grid as labels in a FormLayout: along the axis, a left border,
 * one cell per grid index with gaps between, and a right border; across it, one row or column per
 * grouping level. Setters only store sizes, so layoutLabels must be called after them to take
 * effect. Labels start vertical on the row axis, and tooltips are registered only while the panel
 * is attached.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CartesianProductHeader extends JPanel {
	private CartesianProduct product;
	private boolean xAxis;
	private int gridSize = 0;
	private boolean rotated;
	private int leftBorder;
	private int rightBorder;
	private int minorSpacing;
	
	public CartesianProductHeader(CartesianProduct product, boolean xAxis) {
		this.product = product;
		this.xAxis = xAxis;
		this.rotated = !xAxis;
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		
		UIUtil.registerToolTip(this);
	}
	
	@Override
	public void print(Graphics g) {
		Component parent = getParent();
		// Printing borrows the parent's background and restores its own afterwards.
		Color savedBackground = getBackground();
		
		if (parent != null) {
			setBackground(parent.getBackground());
		}
		
		super.print(g);
		setBackground(savedBackground);
	}
	
	public void layoutLabels() {
		removeAll();
		
		List<TextSpanPair>[] names = xAxis ? 
			product.getColumnNames() : product.getRowNames(); 
		
		if (names == null) {
			// A null name array is treated as empty, which yields a single preferred-size cell
			// between the borders.
			names = new List[0];
		}
		
		int groupBy = xAxis ? product.getGroupColumnsByCount() : product.getGroupRowsByCount();
		StringBuilder xyString = new StringBuilder();
		
		xyString.append(leftBorder).append("px").append(", ");
		
		if (names.length == 0) {
			xyString.append("p");
		} else {
			xyString.append(UIUtil.createStringForFormLayout(minorSpacing + "px", gridSize == 0 ? "p" : gridSize + "px", names.length));
		}
		
		xyString.append(", ").append(rightBorder).append("px");
		
		if (xAxis) {
			setLayout(new FormLayout(
				xyString.toString(), 
				UIUtil.rep("bottom:p", groupBy == 0 ? 1 : groupBy, ",")));
		} else {
			setLayout(new FormLayout(
				groupBy == 0 ? "p" : UIUtil.rep("p", groupBy, ","), 
				xyString.toString()));
		}
		
		CellConstraints cc = new CellConstraints();
		
		if (names != null) {
			// Grid index i sits at position 2+2i, leaving the odd positions between for gaps, and
			// pairIndex picks the grouping level; a pair spanning n cells also covers the n-1 gaps
			// between them, so span 3 becomes 5 positions. Pairs with span below 1 get no label.
			for (int gridIndex=0, xy=2; gridIndex<names.length; gridIndex++, xy+=2) {
				List<TextSpanPair> pairs = names[gridIndex];
				
				for (int pairIndex=0; pairIndex<pairs.size(); pairIndex++) {
					TextSpanPair pair = pairs.get(pairIndex);
					
					if (pair.getSpan() < 1) {
						continue;
					}
					
					JideLabel label = new JideLabel(pair.getText());
					label.setHorizontalAlignment(SwingConstants.CENTER);
					label.setToolTipText(pair.getText());
					
					if (rotated) {
						label.setOrientation(JideLabel.VERTICAL);
						label.setClockwise(false);
					}
						
					int span = pair.getSpan();

					if (span > 1) {
						span = span + span - 1;
					}
						
					if (xAxis) {
						add(label, cc.xywh(xy, pairIndex + 1, span, 1));
					} else {
						add(label, cc.xywh(pairIndex + 1, xy, 1, span));
					}
				}
			}
		}
	}
	
	@Override
	public void removeNotify() {
		super.removeNotify();
		
		UIUtil.unregisterToolTip(this);
	}
	
	public void setGridSize(int gridSize) {
		this.gridSize = gridSize;
	}
	
	public void setLeftBorder(int leftBorder) {
		this.leftBorder = leftBorder;
	}
	
	public void setMinorSpacing(int minorSpacing) {
		this.minorSpacing = minorSpacing;
	}
	
	public void setRightBorder(int rightBorder) {
		this.rightBorder = rightBorder;
	}
	
	public void setRotated(boolean rotated) {
		this.rotated = rotated;        
	}
}
