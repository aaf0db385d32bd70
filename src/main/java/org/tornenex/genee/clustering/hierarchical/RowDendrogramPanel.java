/*
 * Draws a dendrogram whose leaves run down the panel beside heat-map rows, with merge distance
 * mapped to x and leaf order to y. The superclass supplies leaves, roots, the coordinate mapper
 * and the cut-tree state. This class supplies the row-specific geometry: how a merge is drawn as a
 * bracket, where a node sits, which rows a rectangle covers, and which node a mouse event hits.
 * The cut position starts at the largest distance and is drawn as a dashed vertical line, which
 * the mouse grabs within 4 pixels. Width is fixed at 150 pixels and height follows the heat map.
 */
package org.tornenex.genee.clustering.hierarchical;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.JComponent;

import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.heatmap.HeatMapElementPanel;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.SizesAndPositions;

/**
 * Displays row dendrogram, but also allows user to
 * manipulate the dendrogram by changing the distance value
 * at which the dendrogram should be 'cut'.
 * The distance at which the dendrogram is cut is depicted
 * using a slider in the dendrogram display area.
 * Moving the slider redefines the clusters in the dendrogram.
 * Note that the dendrogram in this panel is 'rotated' 90 degrees
 * when compared to the column dendrogram.
 */
public class RowDendrogramPanel extends AbstractDendrogramPanel {
    /**
     * When set, supplies the preferred height so the tree lines up with that component; otherwise
     * the height comes from the sizes and positions.
     */
    private JComponent heightComponent;

    public RowDendrogramPanel(Dendrogram dendrogram, SizesAndPositions sizeSequence, JComponent heightComponent) {
        this(dendrogram.getLeafNodes(), dendrogram.getRootNodes(), dendrogram.getLeafNodeIds(), dendrogram.getMinDistance(), dendrogram.getMaxDistance(), sizeSequence, heightComponent, dendrogram.getDistanceFunction(), dendrogram.getLinkageMethod());
    }

    public RowDendrogramPanel(Map<String, Node> leafNodes, Node[] rootNodes, String[] leafNodeIds, float minDistance, float maxDistance, SizesAndPositions sizesAndPositions, JComponent heightComponent, DistanceFunction distanceFunction, LinkageMethod linkageMethod) {
        super(leafNodes,rootNodes,leafNodeIds, sizesAndPositions, distanceFunction, linkageMethod);
        setMinMaxDistance(minDistance, maxDistance);
        // The x bounds are set in reverse, with the smallest distance as XMax and the largest as
        // XMin; setMin and setMax keep the same pairing.
        coordinateMapper.setXMax(this.minDistance);
        coordinateMapper.setXMin(this.maxDistance);
        // The cut starts at the largest distance.
        defaultCutTreePosition = this.maxDistance;
        cutTreePosition = defaultCutTreePosition;
        this.heightComponent = heightComponent;
    }

    @Override
    public void drawSingleNode(Graphics2D g2, Node node, int top, int bottom) {
        Node left = node.getLeft();
        Node right = node.getRight();
        float ry = right.position;
        float rx = coordinateMapper.xToPix(right.distance);
        float ly = left.position;
        float lx = coordinateMapper.xToPix(left.distance);
        float nx = coordinateMapper.xToPix(node.distance);
        drawPieChart(g2, node, nx, node.position);
        g2.setColor(getNodeColor(node));
        generalPath.reset();
        float x[], y[];
        // When leaf nodes are not drawn, a leaf child's horizontal arm stops 4 pixels past the
        // parent's x instead of reaching the leaf's own distance.
        if (!drawLeafNodes) {
            boolean leftIsLeaf = left.isLeaf();
            boolean rightIsLeaf = right.isLeaf();
            if (leftIsLeaf) {
                lx = nx+4;
            }
            if (rightIsLeaf) {
                rx = nx+4;
            }
            // Bracket path: from the right child across to the parent's x, down that x to the left
            // child's y, then across to the left child.
            x = new float[]{rx, nx, nx, lx};
            y = new float[]{ry, ry, ly, ly};
        } else {
            x = new float[]{rx, nx, nx, lx};
            y = new float[]{ry, ry, ly, ly};
        }
        generalPath.moveTo(x[0], y[0]);
        for(int i=0; i<x.length; i++) {
            generalPath.lineTo(x[i], y[i]);
        }
        g2.draw(generalPath);
    }

    @Override
    public Dimension getDrawableSize() {
        Dimension d = getPreferredSize();
        // Before the panel is on screen there is no meaningful visible rectangle, so the fixed
        // width of 150 is used.
        d.width = isShowing() ? getVisibleRect().width : 150;
        return d;
    }

    public void getNodePosition(Node node, Point2D.Float p) {
        float x = coordinateMapper.xToPix(node.distance);
        float y = node.position;
        p.x = x;
        p.y = y;
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.width = 150;
        d.height = heightComponent != null ? heightComponent.getPreferredSize().height : HeatMapPanel.getSize(sizesAndPositions);
        return d;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.isVisible()) {
            // Draw the cut-tree slider as a dashed vertical line at the cut distance
            float xpix = coordinateMapper.xToPix(cutTreePosition);
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.BLACK);
            Line2D.Float cutTreeSlider = new Line2D.Float();
            Stroke stroke = g2.getStroke();
            g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{2.0f}, 0.0f));
            // The line spans the full preferred height, top to bottom.
            cutTreeSlider.setLine(xpix, 0.0f, xpix, getPreferredSize().height);
            g2.draw(cutTreeSlider);
            g2.setStroke(stroke);
        }
    }

    public void setMax(float max) {
        // NaN restores the dendrogram's own largest distance as the bound; setMin does the same
        // with the smallest.
        coordinateMapper.setXMin(Float.isNaN(max) ? maxDistance : max);
    }

    public void setMin(float min) {
        coordinateMapper.setXMax(Float.isNaN(min) ? minDistance : min);
    }

    protected boolean containsCutTreeSlider(MouseEvent e) {
        // The slider is grabbed when the mouse x is less than 4 pixels from the cut line's x.
        return Math.abs(e.getX() - coordinateMapper.xToPix(cutTreePosition)) < 4;
    }

    @Override
    protected void drawHoverNode(Graphics2D g2, Node node) {
        Node left = node.getLeft();
        Node right = node.getRight();
        float ry = 0, ly = 0;
        if (right != null) {
            ry = right.position;
        }
        if (left != null) {
            ly = left.position;
        }
        float tx = coordinateMapper.xToPix(node.distance);
        g2.setColor(getNodeColor(node));
        // The marker is a 4-pixel circle at the node's x, centred between its children's y
        // positions.
        g2.draw(new Ellipse2D.Float(tx - 2, (ry + ly) / 2 - 2, 4, 4));
    }

    protected int getMaxIndex(Rectangle rect) {
        // Delegates to the heat map's row lookup, so rectangle selection uses the same row
        // boundaries as the heat map.
        return HeatMapElementPanel.getBottom(leafNodeIds.length, rect, sizesAndPositions);
    }

    protected int getMinIndex(Rectangle rect) {
        return HeatMapElementPanel.getTop(leafNodeIds.length, rect, sizesAndPositions);
    }

    /**
     * Hit-test: finds the leaf row under the mouse y, then climbs that leaf's ancestors and
     * returns the first whose drawn point is within 4 pixels in both x and y. It returns null for
     * an out-of-range row, an unknown leaf id, or when no ancestor is close enough.
     */
    protected Node getNode(MouseEvent mouseEvent) {
        float x = mouseEvent.getX();
        float y = mouseEvent.getY();
        int leafIndex = sizesAndPositions.getIndex((int) y, true);
        if (leafIndex >= 0 && leafIndex < leafNodeIds.length) {
            String leafid = leafNodeIds[leafIndex];
            Point2D.Float p = new Point2D.Float();
            Node n = leafNodes.get(leafid);
            if (n != null) {
                while (!n.isRoot()) {
                    Node parent = n.getParent();
                    getNodePosition(parent, p);
                    if (Math.abs(p.x - x) <= 4 && Math.abs(p.y - y) <= 4) {
                        return parent;
                    }
                    else {
                        n = parent;
                    }
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Tells the superclass that this panel lays leaves out along rows.
     */
    protected boolean isShowingRows() {
        return true;
    }
}
