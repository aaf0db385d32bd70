/*
 * Base Swing panel that draws a hierarchical clustering tree next to the rows or columns of a
 * heatmap, with subclasses supplying orientation, hit testing, node positions and per-node
 * drawing. The painted tree is cached in an image that is rebuilt only when the visible rectangle
 * or the visible index range changes; the hover node is painted over it on every paint. Dragging
 * the cut slider moves cutTreePosition and restarts a 100 ms timer whose firing calls split(),
 * which marks nodes cut, colors clusters, finds leaf gaps and animates the gap sizes held in the
 * shared SizesAndPositions. Two score sets, static and dynamic, can each feed optional pie charts
 * drawn at nodes, and at most one of them is active at a time.
 */
package org.tornenex.genee.clustering.hierarchical;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Correlation;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.Interpolation;
import org.tornenex.genee.gui.SplitEvent;
import org.tornenex.genee.gui.SplitListener;
import org.tornenex.genee.gui.Splittable;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.heatmap.SizesAndPositionsEvent;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.heatmap.menu.DefaultNodeColorScheme;
import org.tornenex.genee.heatmap.menu.NodeColorScheme;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.math.adjust.LogScaleUnivariateFunction;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.Sum;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;

public abstract class AbstractDendrogramPanel extends JPanel implements Drawable, Splittable {

    /**
     * Selects which score set drives tooltips and pie charts; NONE leaves activeNodeScores null.
     */
    public static enum NodeScoreSource {
        NODE_SCORE_SOURCE_DYNAMIC,
        NODE_SCORE_SOURCE_NONE,
        NODE_SCORE_SOURCE_STATIC
    }

    /**
     * One instance is registered as both mouse and motion listener, so press, drag and release
     * share the overSlider flag and the pending split timer.
     */
    private class MyMouseListener extends MouseAdapter implements MouseMotionListener {
        /**
         * Set on press and cleared on release, so only a drag that starts on the cut slider moves
         * it.
         */
        private boolean overSlider;

        private Timer timer;

        MyMouseListener() {
            // Single-shot and coalescing: each restart pushes the split back by 100 ms, so a
            // continuous drag runs split() only once motion pauses or the button is released.
            timer = new Timer(100, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    split();
                    repaintImage();
                }
            });
            timer.setRepeats(false);
            timer.setCoalesce(true);
        }

        public void mouseClicked(MouseEvent e) {
            // Right-button clicks and popup triggers never change the selection, and neither does
            // a click while a split is still pending on the timer.
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK && !e.isPopupTrigger()) {
                if (!timer.isRunning()) {
                    setSelectedNode(e);
                }
            }
            requestFocusInWindow();
        }
        
        public void mouseDragged(MouseEvent e) {
            if (overSlider) {
                mouseDraggedCutTreeSlider(e);
                // Dragging back onto the default position resets the cuts at once instead of
                // scheduling a split, because split() does nothing at the default position.
                if (isCutTreeSliderDefault()) {
                    resetCut();
                    repaint();
                } else {
                    timer.restart();
                }
            }
        }
        
        public void mouseExited(MouseEvent e) {
            // Clearing the hover node makes the next paint skip drawHoverNode.
            hoverNode = null;
        }
        
        public void mouseMoved(MouseEvent e) {
            // The hand cursor shows over the slider, or while a hover node is set; otherwise the
            // default cursor is used.
            int cursor = -1;
            if (containsCutTreeSlider(e)) {
                cursor = Cursor.HAND_CURSOR;
            } else {
                cursor = hoverNode != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR;
            }
            hoverNode = getNode(e);
            setCursor(Cursor.getPredefinedCursor(cursor));
            repaint();
        }
        
        public void mousePressed(MouseEvent e) {
            // Whether the slider is under the press decides how the following drag and release are
            // handled.
            overSlider = containsCutTreeSlider(e);
        }
        
        public void mouseReleased(MouseEvent e) {
            if (overSlider) {
                // The release applies the final slider position before the timer is restarted, so
                // the split uses where the button was let go.
                mouseDraggedCutTreeSlider(e);
                timer.restart();
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            overSlider = false;
        }
    }

    /**
     * One set of per-node scores together with its pie chart settings; the panel keeps a static
     * and a dynamic instance and selects between them with a boolean.
     */
    private static class NodeScores {
        /**
         * Slice color per score name; setNodeScoreNames only adds colors for names that do not
         * have one yet, so colors set earlier are kept.
         */
        protected Map<String, Color> pieChartPartColors = new HashMap<String, Color>();

        protected String[] nodeScoreNames;
        /**
         * Pixels of pie diameter per unit of summed score, computed in updatePieChartScale from
         * the diameter range and the score range.
         */
        private float nodePixPerUnit;
        /**
         * Node id to score array; each array is indexed by score column, the same index used for
         * nodeScoreNames.
         */
        private Map<String, float[]> nodeToScores;
        /**
         * Score columns that become pie slices; null means no pie charts can be drawn or scaled
         * for this set.
         */
        private int[] pieChartColumnIndices;
        /**
         * Lower end of the per-node summed scores; getPixelSize maps this value to minDiameter.
         */
        private float pieChartMax;
        private float pieChartMin;
    }

    /**
     * Half-transparent source-over blend used while filling pie slices.
     */
    private static final Composite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    /**
     * Reused pie shape: drawPieChart rewrites its bounds, start and extent for every slice instead
     * of allocating one.
     */
    protected Arc2D.Float arc = new Arc2D.Float(Arc2D.PIE);

    protected boolean colorDendrogram = false;

    /**
     * {@link CoordinateMapper} used to map symbolic coordinates to screen
     * coordinates and back again.
     */
    protected CoordinateMapper coordinateMapper;

    /**
     * Current cut distance; mouseDraggedCutTreeSlider clamps it to the coordinate mapper's range
     * on the slider axis.
     */
    protected float cutTreePosition;

    /**
     * Position at which the slider counts as untouched; isCutTreeSliderDefault compares against it
     * with exact float equality.
     */
    protected float defaultCutTreePosition;

    protected Color defaultNodeColor = Color.BLACK;

    /**
     * Specifies thickness of dendrogram lines.
     */
    protected float dendrogramLineThickness = 1;

    protected boolean drawLeafNodes = true;

    protected boolean drawPieChart = false;

    /**
     * Reused bounds holder for the pie chart; its values are copied into arc.
     */
    protected Ellipse2D.Float ellipse = new Ellipse2D.Float();

    protected GeneralPath generalPath = new GeneralPath();

    /**
     * Node under the mouse; painted by drawHoverNode after the cached image on every paint.
     */
    protected Node hoverNode;

    /**
     * Array of node id's, for this dendrogram panel.
     */
    protected String[] leafNodeIds;

    /**
     * Leaf nodes of the dendrogram, keyed by node id.
     */
    protected Map<String, Node> leafNodes;

    /**
     * Upper end of the distance range, set through setMinMaxDistance and used as the X maximum
     * when converting split distances to pixels.
     */
    protected float maxDistance;

    /**
     * Min/max distance values in tree cutting.
     */
    protected float minDistance;

    protected NodeColorScheme nodeColorScheme = new DefaultNodeColorScheme();

    /**
     * Array of root nodes, for this dendrogram panel.
     */
    protected Node[] rootNodes;

    /**
     * Color of node when selected.
     */
    protected Color selectedColor = UIUtil.SELECTION_COLOR;

    /**
     * Currently selected node.
     */
    protected Node selectedNode = null;

    /**
     * {@link SizesAndPositions} object used to specify the size of rows/columns.
     */
    protected SizesAndPositions sizesAndPositions;

    /**
     * Either null, staticNodeScores or dynamicNodeScores; getNodeScoreSource tells which by
     * identity comparison.
     */
    private NodeScores activeNodeScores;

    /**
     * Applied in place to the split distances before they are normalized.
     */
    private FloatListFunction adjustDataFunction;

    private Animator animator;

    /**
     * Index of the next cluster color; split() resets it to 0 so repeating a cut yields the same
     * colors.
     */
    private int clusterNumber = 0;

    private DistanceFunction distanceFunction;

    private NodeScores dynamicNodeScores = new NodeScores();

    /**
     * Cached rendering of the visible area, rebuilt in paintComponent.
     */
    private BufferedImage image;

    /**
     * Together with lastMin, the index range last drawn into the image; repaintImage overwrites
     * both so the cache is treated as stale.
     */
    private int lastMax = -1;

    private int lastMin = -1;

    private LinkageMethod linkageMethod;

    /**
     * Largest pie diameter in pixels, reached by the highest summed score.
     */
    private float maxDiameter = 20;

    /**
     * Smallest pie diameter in pixels, used for the lowest summed score and added as an offset in
     * getPixelSize.
     */
    private float minDiameter = 6;

    /**
     * When true, scores are transformed with -log2 before being summed and scaled.
     */
    private boolean negativeLog2 = true;

    /**
     * Visible rectangle of the last cached image; a different rectangle forces a redraw.
     */
    private Rectangle savedRect;

    /**
     * When true, split() sizes gaps by cluster distance instead of a fixed 10 pixels.
     */
    private boolean scaleSplitsToDistance = false;

    /**
     * Maps normalized cluster distances onto splitPixelSize pixels; independent of the tree's own
     * coordinateMapper.
     */
    private CoordinateMapper splitCoordinateMapper;

    /**
     * One normalized distance per gap, in the same order as the gap indices.
     */
    private float[] splitDistances;

    /**
     * Pixel span handed to splitCoordinateMapper as its X scale.
     */
    private int splitPixelSize = 50;

    /**
     * Kept separately from dynamicNodeScores so either can be filled and switched to without
     * losing the other.
     */
    private NodeScores staticNodeScores = new NodeScores();

    /**
     * Initializes common parts of a dendrogram panel.
     *
     * @param leafNodes Map of leaf node id's to leaf nodes.
     * @param rootNodes Array of root nodes.
     * @param leafNodeIds Array of node id's, for this dendrogram panel.
     * @param sizesAndPositions Sizes and positions of the rows/columns.
     * @param distanceFunction The distance function used to generate the dendrogram.
     * @param linkageMethod The linkage method used to generate the dendrogram.
     */
    protected AbstractDendrogramPanel(Map<String, Node> leafNodes, Node[] rootNodes, String[] leafNodeIds, SizesAndPositions sizesAndPositions, DistanceFunction distanceFunction, LinkageMethod linkageMethod) {
        coordinateMapper = new WorldCoordinateMapper();

        // The gutters go on the axis that runs along the leaves: top and bottom for columns, left
        // and right for rows.
        if (!isShowingRows()) {
            coordinateMapper.setTopGutter(1);
            coordinateMapper.setBottomGutter(1);
        } else {
            coordinateMapper.setLeftGutter(1);
            coordinateMapper.setRightGutter(1);
        }

        this.sizesAndPositions = sizesAndPositions;
        
        MyMouseListener l = new MyMouseListener();
        addMouseListener(l);
        addMouseMotionListener(l);

        this.leafNodes = leafNodes;
        this.rootNodes = rootNodes;
        this.leafNodeIds = leafNodeIds;

        // Without an explicit distance function or linkage, correlation with average linkage is
        // used for split distances.
        if (distanceFunction == null) {
            distanceFunction = new Correlation();
        }

        if (linkageMethod == null) {
            linkageMethod = LinkageMethod.AVERAGE_LINKAGE;
        }

        setBackground(Color.WHITE);

        this.linkageMethod = linkageMethod;
        this.distanceFunction = distanceFunction;

        splitCoordinateMapper = new WorldCoordinateMapper();

        setFocusable(true);
        // Double buffering is off because paintComponent already paints from its own image.
        setDoubleBuffered(false);
    }

    public void addListSelectionListener(ListSelectionListener l) {
        // Both listener types share the component's listenerList and are told apart by their class
        // key during notification.
        listenerList.add(ListSelectionListener.class, l);
    }
    
    public void addNotify() {
        super.addNotify();
        // Tooltips are registered while the panel is in a hierarchy and unregistered again in
        // removeNotify.
        UIUtil.registerToolTip(this);
    }

    public void addSplitListener(SplitListener l) {
        listenerList.add(SplitListener.class, l);
    }

    /**
     * Add cuts to the tree by updating the data structure and transitioning
     * the split visually.
     */
    public void cutSelectedNode() {
        // Leaves cannot be cut since they have no children to separate.
        if (selectedNode == null || selectedNode.isLeaf()) {
            // We don't do anything if this isn't a valid node.
            return;
        }

        // One space per row or column, all zero except at the gaps found below.
        float[] spaces = new float[sizesAndPositions.getLength()];

        // Update the node data model.
        selectedNode.setCut(true, false);
        // The two children become separate clusters, each with a fresh color from the running
        // counter, which this method does not reset.
        selectedNode.getRight().setCut(false, true);
        selectedNode.getLeft().setCut(false, true);

        selectedNode.getLeft().setClusterColor(createClusterColor());
        selectedNode.getRight().setClusterColor(createClusterColor());

        // Add transition effect with extra spaces between the new clusters.
        TIntArrayList gapIndices = getGapIndices();

        // Every gap gets a fixed 10 pixels; all other positions animate back to zero space.
        int length = gapIndices.size();
        for (int i = 0; i < length; i++) {
            int splitIndex = gapIndices.getQuick(i);
            spaces[splitIndex] = 10f;
        }

        transitionTo(spaces, cutTreePosition);
    }
    
    public void deselectSelectedNode() {
        // Only the node's flag is cleared; selectedNode keeps its reference and selection
        // listeners are not notified.
        if (selectedNode != null) {
            selectedNode.setSelected(false);
            repaintImage();
        }
    }

    public void draw(Graphics g, Rectangle rect) {
        _internalDraw((Graphics2D) g, rect);
    }
    
    /**
     * Both children are pushed at the front, so the list works as a stack: the right child is
     * taken next and its whole subtree is drawn before the left; unlike drawDFS, leaves are drawn
     * too and only the starting node is checked against the index range.
     */
    public void drawBFS(Graphics2D g2, Node node, int minIndex, int maxIndex) {
        // If the node extents don't cover the rectangle, bail out.
        if ((node.getMaxIndex() < minIndex) || (node.getMinIndex() > maxIndex)) {
            return;
        }

        LinkedList<Node> q = new LinkedList<Node>();
        q.add(node);

        while (!q.isEmpty()) {
            Node n = q.removeFirst();

            drawSingleNode(g2, n, minIndex, maxIndex);

            if (n.left != null) {
                q.addFirst(n.left);
            }

            if (n.right != null) {
                q.addFirst(n.right);
            }
        }
    }
    
    /**
     * Pre-order walk that skips any subtree whose leaf index range lies outside
     * minIndex..maxIndex; children are dereferenced without null checks, so the starting node must
     * be internal, and leaves are never handed to drawSingleNode.
     */
    public void drawDFS(Graphics2D g2, Node node, int minIndex, int maxIndex) {
        // If the node extents don't cover the rectangle, bail out.
        if ((node.getMaxIndex() < minIndex) || (node.getMinIndex() > maxIndex)) {
            return;
        }

        Node left = node.getLeft();
        Node right = node.getRight();

        drawSingleNode(g2, node, minIndex, maxIndex);

        if (!left.isLeaf()) {
            drawDFS(g2, left,  minIndex, maxIndex);
        }
        
        if (!right.isLeaf()) {
            drawDFS(g2, right, minIndex, maxIndex);
        }
    }

    /**
     * Flip the children of the selected tree.
     *
     * @return Array containing the min and max indices of the selected node.
     */
    public int[] flip() {
        // Returns null for a missing or leaf selection so callers can tell that nothing moved.
        if (selectedNode == null || selectedNode.isLeaf()) {
            // We don't do anything if this isn't a valid node.
            return null;
        }

        Node left = selectedNode.getLeft();
        Node right = selectedNode.getRight();

        // Flip the nodes at the root of this tree.
        selectedNode.setRight(left);
        selectedNode.setLeft(right);

        // Flipping requires that the children be reassigned to a new index.
        int min = selectedNode.getMinIndex();
        int max = selectedNode.getMaxIndex();

        // The copy is filled while the original is still read, so each lookup sees the old order.
        String[] tempIds = leafNodeIds.clone();

        // Reverses the leaves in min..max: with min 3 and max 6, the leaf at 3 gets index 6, 4
        // gets 5, 5 gets 4, 6 gets 3, and tempIds[3] takes the id that was at 6.
        for (int i = min, index = max; i <= max; i++, index--) {
            Node n = leafNodes.get(leafNodeIds[i]);

            n.setIndex(index);
            n.setMaxIndex(index);
            n.setMinIndex(index);

            tempIds[i] = leafNodeIds[index];
        }

        this.leafNodeIds = tempIds;

        // Internal node indices and positions are rebuilt from the new leaf indices; the returned
        // range tells callers which rows or columns to reorder.
        recomputeIndicesAndPosition();

        return new int[] {min, max};
    }

    public Color getColor() {
        return defaultNodeColor;
    }

    public float getCutTreePosition() {
        return cutTreePosition;
    }

    public float getDendrogramLineThickness() {
        return dendrogramLineThickness;
    }

    public DistanceFunction getDistanceFunction() {
        return distanceFunction;
    }

    public LinkageMethod getLinkageMethod() {
        return linkageMethod;
    }

    public NodeColorScheme getNodeColorScheme() {
        return nodeColorScheme;
    }

    /**
     * Returns the map held by the chosen set, so edits through it change what tooltips and pie
     * charts read.
     */
    public Map<String, float[]> getNodeIdToScore(boolean dynamic) {
        return getNodeScores(dynamic).nodeToScores;
    }

    /**
     * Returns the position of the {@link Node} in the dendrogram.
     *
     * @param node {@link Node} to get position for.
     * @param position Position to be filled in.
     */
    public abstract void getNodePosition(Node node, Point2D.Float position);

    public String[] getNodeScoreNames(boolean dynamic) {
        return getNodeScores(dynamic).nodeScoreNames;
    }

    public NodeScoreSource getNodeScoreSource() {
        if (activeNodeScores == null) {
            return NodeScoreSource.NODE_SCORE_SOURCE_NONE;
        }

        // Identity comparison: the active set is one of the two owned instances.
        return activeNodeScores == dynamicNodeScores ? NodeScoreSource.NODE_SCORE_SOURCE_DYNAMIC : NodeScoreSource.NODE_SCORE_SOURCE_STATIC;
    }

    public Color getPieChartColor(boolean dynamic, String name) {
        return getNodeScores(dynamic).pieChartPartColors.get(name);
    }

    public Node getSelectedNode() {
        return selectedNode;
    }

    public float[] getSplitDistances() {
        return splitDistances;
    }

    public int getSplitPixelSize() {
        return splitPixelSize;
    }

    public float getSplitPixPerUnit() {
        return splitCoordinateMapper.getXPixPerUnit();
    }

    public String getToolTipText(MouseEvent e) {
        // The slider tooltip wins over any node that lies under the mouse.
        if (containsCutTreeSlider(e)) {
            return "Cut position: " + Formatter.format(cutTreePosition);
        }

        Node node = getNode(e);
        if (node == null) {
            return null;
        }

        StringBuilder buf = new StringBuilder();

        buf.append(node.getId());
        buf.append(": ");
        buf.append(Formatter.format(node.distance));

        // Significance is shown only when the color scheme holds a value for this node id.
        Float pValue = nodeColorScheme.getValue(node.getId());
        if (pValue != null) {
            buf.append(", Significance: ");
            buf.append(Formatter.format(pValue));
        }

        // Scores come from the active set only, so nothing is listed while the source is NONE.
        if (activeNodeScores != null && activeNodeScores.nodeToScores != null && activeNodeScores.nodeToScores.containsKey(node.getId())){
            buf.append(", Node data: ");

            float[] scores = activeNodeScores.nodeToScores.get(node.getId());

            for (int i = 0, length = scores.length; i < length; i++) {
                if (i > 0) {
                    buf.append(", ");
                }

                buf.append(Formatter.format(scores[i]));
            }
        }

        return buf.toString();
    }

    public boolean isColorNodes() {
        return colorDendrogram;
    }

    public boolean isCutTreeSliderDefault() {
        // Exact float comparison; any drag that moves the slider at all counts as non-default.
        return cutTreePosition == defaultCutTreePosition;
    }

    public boolean isDrawPieChart() {
        return drawPieChart;
    }

    public boolean isNegativeLog2() {
        return negativeLog2;
    }

    public boolean isScaleSplitsToDistance() {
        return scaleSplitsToDistance;
    }

    /**
     * Recomputes the indices and positions of all nodes below the root nodes.
     * Should be called when new nodes are loaded into the viewer and the root
     * nodes change.
     */
    public void recomputeIndicesAndPosition() {
        // No roots means nothing to lay out, for example before any tree is loaded.
        if (rootNodes == null) {
            return;
        }

        for (Node root : rootNodes) {
            root.recomputeIndicesAndPosition(sizesAndPositions);
        }
    }
    
    public void removeListSelectionListener(ListSelectionListener l) {
        listenerList.remove(ListSelectionListener.class, l);
    }
    
    public void removeNotify() {
        super.removeNotify();
        UIUtil.unregisterToolTip(this);
    }

    public void removeSplitListener(SplitListener l) {
        listenerList.remove(SplitListener.class, l);
    }

    /**
     * Invalidates the cached image so that the next paint calls
     * {@link #_internalDraw(Graphics2D, Rectangle)} with a new buffered image
     * as the painting device.
     */
    public void repaintImage() {
        // Writing these values makes the range comparison in paintComponent mismatch, so the next
        // paint rebuilds the image instead of reusing it.
        lastMin = Integer.MIN_VALUE + 1;
        lastMax = Integer.MIN_VALUE + 1;

        repaint();
    }

    public void resetCut() {
        // Clears the cuts on every tree, then animates all spaces back to zero.
        for (Node root : rootNodes) {
            root.resetCut();
        }

        transitionTo(new float[sizesAndPositions.getLength()], 0);
    }

    public void revalidate() {
        // Node positions are brought up to date with the current sizes before Swing lays out the
        // panel.
        recomputeIndicesAndPosition();
        super.revalidate();
    }

    public void setAdjustDistancesFunction(FloatListFunction f) {
        adjustDataFunction = f;
    }

    public void setColor(Color c) {
        // Stored for uncolored nodes in getNodeColor and also pushed to every root tree.
        defaultNodeColor = c;

        for (Node root : rootNodes) {
            root.setColor(c);
        }
    }
    
    public void setColorNodes(boolean colorNodes) {
        colorDendrogram = colorNodes;
    }

    public void setDendrogramLineThickness(float dendrogramLineThickness) {
        this.dendrogramLineThickness = dendrogramLineThickness;
    }

    /**
     * This method does not recompute the dendrogram. It is expected that the
     * function will affect the rendering of the dendrogram only.
     *
     * @param distanceFunction {@link DistanceFunction} to set.
     */
    public void setDistanceFunction(DistanceFunction distanceFunction) {
        this.distanceFunction = distanceFunction;
    }

    public void setDrawLeafNodes(boolean drawLeafNodes) {
        this.drawLeafNodes = drawLeafNodes;
    }

    public void setDrawPieChart(boolean drawPieChart) {
        this.drawPieChart = drawPieChart;
        // Rescaled so pie sizes match the active set when drawing is switched on.
        updatePieChartScale(activeNodeScores);
    }

    /**
     * This method does not recompute the dendrogram. It is expected that the
     * function will affect the rendering of the dendrogram only.
     *
     * @param linkageMethod {@link LinkageMethod} to set.
     */
    public void setLinkageMethod(LinkageMethod linkageMethod) {
        this.linkageMethod = linkageMethod;
    }

    public abstract void setMax(float max);

    public void setMaxDiameter(float maxRadius) {
        this.maxDiameter = maxRadius;
        updatePieChartScale(activeNodeScores);
    }

    public abstract void setMin(float min);

    public void setMinDiameter(float minRadius) {
        this.minDiameter = minRadius;
        updatePieChartScale(activeNodeScores);
    }

    public void setNegativeLog2(boolean negativeLog2) {
        this.negativeLog2 = negativeLog2;
        updatePieChartScale(activeNodeScores);
    }

    public void setNodeIdToScores(boolean dynamic, Map<String, float[]> nodeIdToScores) {
        // A null map is stored as an empty one, so later lookups and getBin's iteration keep
        // working; the pie scale is not recomputed here.
        if (nodeIdToScores == null) {
            nodeIdToScores = new HashMap<String, float[]>();
        }

        getNodeScores(dynamic).nodeToScores = nodeIdToScores;
    }

    /**
     * Replaces the map of leaf nodes, {@link #leafNodes}.
     *
     * @param map Map of leaf node ids to leaf {@link Node}'s.
     */
    public void setNodes(Map<String, Node> map) {
        leafNodes = map;
    }

    public void setNodeScoreNames(boolean dynamic, String[] names) {
        // Besides the names, this rewrites slice colors, column indices and the drawPieChart flag.
        setNodeScoreNames(getNodeScores(dynamic), names);
    }

    public void setNodeScoreSource(NodeScoreSource nodeScoreSource) {
        // NONE or any other value clears the active set, and updatePieChartScale then returns at
        // once.
        if (nodeScoreSource.equals(NodeScoreSource.NODE_SCORE_SOURCE_STATIC)) {
            this.activeNodeScores = staticNodeScores;
        } else if (nodeScoreSource.equals(NodeScoreSource.NODE_SCORE_SOURCE_DYNAMIC)) {
            this.activeNodeScores = dynamicNodeScores;
        } else {
            this.activeNodeScores = null;
        }

        updatePieChartScale(activeNodeScores);
    }

    public void setPieChartColor(boolean dynamic, String name, Color color) {
        getNodeScores(dynamic).pieChartPartColors.put(name, color);
    }

    public void setPieChartColumnIndices(boolean dynamic, int[] indices) {
        NodeScores nodeScores = getNodeScores(dynamic);

        nodeScores.pieChartColumnIndices = indices;
        // Rescales the set given, even when it is not the active one.
        updatePieChartScale(nodeScores);
    }

    public void setScaleSplitsToDistance(boolean scaleSplitsToDistance) {
        this.scaleSplitsToDistance = scaleSplitsToDistance;
    }

    public void setSelectedNode(MouseEvent e) {
        if (selectedNode != null) {
            // The old node's flag is cleared first; the new selection can be null when nothing is
            // under the mouse.
            selectedNode.setSelected(false);
        }

        selectedNode = getNode(e);

        if (selectedNode != null) {
            selectedNode.setSelected(true);
        }

        repaintImage();

        // Listeners receive the node's leaf index range, or -1 to -1 when the selection is empty.
        notifyListSelectionListeners();
    }

    /**
     * Use with caution!
     *
     * Does not repaint image or notify list selection listeners.
     *
     * @param n {@link Node} to set.
     */
     public void setSelectedNode(Node n) {
        // Only the field changes; the node's own selected flag is not touched.
        selectedNode = n;
    }

    public void setSelectedNodeColor(Color color) {
        if (selectedNode != null) {
            // Sets the root color of the selected node's tree; nothing happens without a
            // selection.
            selectedNode.setRootColor(color);
        }
    }

    public void setSplitPixelSize(int size) {
        this.splitPixelSize = size;
    }

    /**
     * Cuts the tree at the current cut tree position and transitions to the
     * spacing between the resulting clusters.
     */
    public void split() {
        // At the default slider position there is no cut to apply.
        if (isCutTreeSliderDefault()) {
            return;
        }

        // Restarting the counter makes colors follow cluster order, so the same cut reproduces the
        // same colors.
        this.clusterNumber = 0;

        // Copied so the whole pass uses one position even if the field changes meanwhile.
        float currentCutTreePosition = cutTreePosition;

        // Every root tree is cut at the same distance.
        for (Node root : rootNodes) {
            cutDendrogramDFS(root, currentCutTreePosition);
        }

        // Get the positions of the cuts.
        TIntArrayList gapIndices = getGapIndices();

        float[] sizes = new float[sizesAndPositions.getLength()];

        if (scaleSplitsToDistance) {
            // The dataset to use depending on whether we're showing rows cuts / columns cuts.
            Dataset dataset;

            // Leaves correspond to dataset rows; when columns are shown a transposed view turns
            // columns into rows so the same row indices apply.
            if (!isShowingRows()) {
                dataset = DatasetUtil.transposeView(Application.getProject().getSortedFilteredDataset());
            } else {
                dataset = Application.getProject().getSortedFilteredDataset();
            }

            // Get distances between each cluster.
            splitDistances = new float[gapIndices.size()];

            // Each gap separates the cluster ending at it from the cluster after it, and their
            // distance uses the panel's distance function and linkage.
            for (int i = 0, length = gapIndices.size(); i < length; i++) {
                int[][] indices = getIndicesForSplit(gapIndices, i, dataset.getRowCount());
                splitDistances[i] = getClusterDistance(dataset, indices[0], indices[1]);
            }

            // Adjust the clusters' distances with a function (e.g, ln())
            if (adjustDataFunction != null) {
                ArrayFloatList list = new ArrayFloatList(splitDistances);
                adjustDataFunction.evaluate(list);
            }

            // Normalize the cluster distances.
            float sum = new Sum().evaluate(new ArrayFloatList(splitDistances));

            for (int i = 0, length = splitDistances.length; i < length; i++) {
                splitDistances[i] = splitDistances[i] / sum;
            }

            // Populate the sizes array, and transition to the new sizes.
             splitCoordinateMapper.setXMax(maxDistance);
             splitCoordinateMapper.setXMin(minDistance);
             splitCoordinateMapper.setXPixelScale(splitPixelSize);

            for (int i = 0, length = gapIndices.size(); i < length; i++) {
                int splitIndex = gapIndices.getQuick(i);
                float distance = splitDistances[i];

                float splitSize = splitCoordinateMapper.xToPix(distance);
                sizes[splitIndex] = splitSize;
            }
        } else {
            // Without distance scaling every gap is the same 10 pixels.
            for (int i = 0, length = gapIndices.size(); i < length; i++) {
                int splitIndex = gapIndices.getQuick(i);
                sizes[splitIndex] = 10f;
            }
        }

        // Animates from the current spaces to the new ones and notifies split listeners when the
        // animation ends.
        transitionTo(sizes, currentCutTreePosition);
    }

    protected abstract boolean containsCutTreeSlider(MouseEvent e);

    protected abstract void drawHoverNode(Graphics2D g2, Node hoverNode);

    protected void drawPieChart(Graphics2D g2, Node node, float x, float y) {
        // Checks run from cheapest out: drawing disabled, no slice columns for the active set, no
        // scores for this node; activeNodeScores itself is dereferenced, so it must be set while
        // pie drawing is on.
        if (!drawPieChart) {
            return;
        }

        if (activeNodeScores.pieChartColumnIndices == null) {
            return;
        }

        float[] scores = activeNodeScores.nodeToScores.get(node.getId());
        if (scores == null) {
            return;
        }

        // The color and composite are restored afterwards so later node drawing is unaffected.
        Color oldColor = g2.getColor();
        Composite oldComposite = g2.getComposite();

        g2.setComposite(composite);

        // Calculate total to scale the slices so they add up to 360 (deg.)
        float sum = 0;
        for (int i = 0, length = activeNodeScores.pieChartColumnIndices.length; i < length; i++) {
            int index = activeNodeScores.pieChartColumnIndices[i];

            float d = scores[index];
            if (!Float.isNaN(d)) {
                sum += d;
            }
        }

        // The circle is centered on (x, y) with a diameter derived from the summed score.
        float size = getPixelSize(sum);
        ellipse.x = x - size / 2;
        ellipse.y = y - size / 2;
        ellipse.width = size;
        ellipse.height = size;

        arc.x = ellipse.x;
        arc.y = ellipse.y;
        arc.width = ellipse.width;
        arc.height = ellipse.height;

        // Angles are whole degrees; rounding leftovers go to the last slice.
        int start = 0; // Start at 0 deg. on the unit circle.
        for (int i = 0, length = activeNodeScores.pieChartColumnIndices.length; i < length; i++) {
            int index = activeNodeScores.pieChartColumnIndices[i];
            String name = activeNodeScores.nodeScoreNames[index];

            // Set the color to the color for this data column.
            g2.setColor(activeNodeScores.pieChartPartColors.get(name));

            // Draw the pie chart slice for this node and data column.
            float value = scores[index];
            // Seven equal scores give 51 degrees each by rounding, 357 in total, so the last slice
            // becomes 54 to close the circle; a NaN score rounds to a 0-degree slice.
            int extent = Math.round(value / sum * 360f);
            int total = extent + start;
            if ((i == (length - 1)) && (total != 360) ) {
                // Last piece - adjust to match 360.
                extent += (360 - total);
            }

            arc.start = start;
            arc.extent = extent;

            g2.fill(arc);

            start += extent;
        }

        g2.setColor(oldColor);
        g2.setComposite(oldComposite);
    }

    protected abstract void drawSingleNode(Graphics2D g2, Node node, int minIndex, int maxIndex);

    protected abstract int getMaxIndex(Rectangle rect);

    protected abstract int getMinIndex(Rectangle rect);

    protected abstract Node getNode(MouseEvent e);

    protected Color getNodeColor(Node node) {
        // Precedence: the node's own color, then highlight, then selection, then light gray for
        // cut nodes, then the cluster color, and finally the scheme color or default color.
        Color color = node.getColor();

        if (color == null) {
            if (node.isHighlighted()) {
                color = UIUtil.HIGHLIGHT_COLOR;
            } else if (node.isSelected()) {
                color = selectedColor;
            }
        }
        // Cut nodes are grayed so only the colored clusters below the cut stand out.
        if (color == null) {
            if (node.isCut()) {
                color = Color.LIGHT_GRAY;
            } else if (node.getClusterColor() != null) {
                color = node.getClusterColor();
            }
        }
        if (color == null) {
            if (colorDendrogram) {
                color = nodeColorScheme.getColor(node.getId());
            } else {
                color = defaultNodeColor;
            }
        }

        return color;
    }
    
    protected float getPixelSize(float score) {
        // Resize the node according to the value.
        if (negativeLog2) {
            score = -LogScaleUnivariateFunction.log2(score);
        }
        return activeNodeScores.nodePixPerUnit * score - activeNodeScores.pieChartMin * activeNodeScores.nodePixPerUnit + minDiameter;
    }

    protected abstract boolean isShowingRows();

    protected void notifyListSelectionListeners() {
        ListSelectionEvent e = null;

        Object[] listeners = listenerList.getListenerList();

        // The listener list stores class and listener pairs, so it is walked backwards two entries
        // at a time; one event is built lazily and shared by all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListSelectionListener.class) {
                if (e == null) {
                    int min = selectedNode != null ? selectedNode.getMinIndex() : -1;
                    int max = selectedNode != null ? selectedNode.getMaxIndex() : -1;
                    e = new ListSelectionEvent(this, min, max, false);
                }

                ((ListSelectionListener) listeners[i + 1]).valueChanged(e);
            }
        }
    }

    protected void notifySplitListeners() {
        SplitEvent e = null;

        Object[] listeners = listenerList.getListenerList();

        // Same pairwise walk as for selection listeners, with a single event built only if a split
        // listener exists.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SplitListener.class) {
                if (e == null) {
                    e = new SplitEvent(this);
                }

                ((SplitListener) listeners[i + 1]).splitChanged(e);
            }
        }
    }

    /**
     * Paints the dendrogram from a cached image, which is redrawn with
     * {@link #_internalDraw(Graphics2D, Rectangle)} when the visible area or
     * index range changes.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Invisible panels skip the cached rendering and the hover overlay.
        if (!isVisible()) {
            return;
        }

        Rectangle rect = getVisibleRect();
        int min = getMinIndex(rect);
        int max = getMaxIndex(rect);

        // A cache hit needs both the same visible rectangle and the same index range as the last
        // draw.
        if ((!rect.equals(savedRect)) || (min != lastMin) || (max != lastMax)) {
            savedRect = rect;
            lastMin = min;
            lastMax = max;

            // The image covers only the visible rectangle and is filled white first, since the
            // drawing itself only strokes nodes.
            image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D imageGraphics = (Graphics2D) image.getGraphics();
            imageGraphics.setColor(Color.WHITE);
            imageGraphics.fillRect(0, 0, rect.width, rect.height);

            // Shifting along the scroll axis lets subclasses draw in component coordinates while
            // the output lands at the image origin; drawImage below applies the same offset back.
            if (!isShowingRows()) {
                imageGraphics.translate(-rect.x, 0);
            } else {
                imageGraphics.translate(0, -rect.y);
            }

            _internalDraw(imageGraphics, rect);
            imageGraphics.dispose();
        }

        if (!isShowingRows()) {
            g.drawImage(image, rect.x, 0, null);
        } else {
            g.drawImage(image, 0, rect.y, null);
        }

        // Draw the hover node afterwards because it isn't opaque.
        if (hoverNode != null) {
            drawHoverNode((Graphics2D) g, hoverNode);
        }
    }

    protected void setMinMaxDistance(float minDistance, float maxDistance) {
        // Keeps the pair ordered: (5, 2) is stored as min 2 and max 5.
        if (minDistance > maxDistance) {
            float tmp = maxDistance;
            maxDistance = minDistance;
            minDistance = tmp;
        }

        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
    }

    private void _internalDraw(Graphics2D g, Rectangle rect) {
        int min = getMinIndex(rect);
        int max = getMaxIndex(rect);

        g.setColor(Color.BLACK);
        // A new stroke each draw picks up any change to dendrogramLineThickness.
        g.setStroke(new BasicStroke(dendrogramLineThickness));

        // The mapper is scaled to the area being drawn, whether the cached image or an outside
        // Graphics passed to draw.
        coordinateMapper.setXPixelScale(rect.width);
        coordinateMapper.setYPixelScale(rect.height);

        // Draw the root linkage nodes.
        for (Node rootNode : rootNodes) {
            drawDFS(g, rootNode, min, max);
        }
    }

    /**
     * Colors come from a twenty-color qualitative scheme indexed by the running cluster counter.
     */
    private Color createClusterColor() {
        // These are classification colors, and so should always be the same for the same cluster number.
        Color c = QualitativeColorSchemes.getTwentyColor(clusterNumber);
        clusterNumber++;

        return c;
    }

    /**
     * Recursively marks nodes not less than {@link #cutTreePosition} as cut
     * and gives each cluster below a cut node a unique color.
     *
     * This method currently DOES NOT account for the size of the node; that
     * is, whether the node should actually be drawn given the selected cut
     * tree position and the current size of the rows/columns.
     * 
     * @param node Current node to look at.
     * @param cutTreePosition Position to cut at.
     */
    private void cutDendrogramDFS(Node node, float cutTreePosition) {
        Node left = node.getLeft();
        Node right = node.getRight();

        // A node below the cut is kept; if its parent is cut it is a cluster root and takes a new
        // color. At cut 0.5, a 0.3 child of a 0.9 root gets a color, while its 0.1 child does not,
        // as its parent is not cut. Nodes at or above the cut become cut and lose their cluster
        // color unless already cut.
        if (node.getDistance() < cutTreePosition) {
            node.setCut(false, true);

            if (node.getParent() != null && node.getParent().isCut()) {
                Color c = createClusterColor();
                node.setClusterColor(c);
            }
        } else if (!node.isCut()) {
            node.setCut(true, true);
            node.setClusterColor(null);
        }

        // Leaves are not visited, so their flags stay as they were.
        if (!left.isLeaf()) {
            cutDendrogramDFS(left, cutTreePosition);
        }

        if (!right.isLeaf()) {
            cutDendrogramDFS(right, cutTreePosition);
        }
    }

    private float getClusterDistance(Dataset dataset, int[] clusterOneIndices, int[] clusterTwoIndices) {
        float sum = 0;

        // Every column has weight 1 in the distance function.
        float[] weight = new float[dataset.getColumnCount()];
        Arrays.fill(weight, 1);

        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;

        // Every pair between the two clusters is measured, and NaN distances are left out of the
        // sum, minimum and maximum.
        for (int i = 0, size = clusterOneIndices.length; i < size; i++) {
            for (int j = 0, size2 = clusterTwoIndices.length; j < size2; j++) {
                float dist = distanceFunction.evaluate(dataset, dataset, weight, clusterOneIndices[i], clusterTwoIndices[j]);

                if (!Float.isNaN(dist)) {
                    sum += dist;
                    min = Math.min(min, dist);
                    max = Math.max(max, dist);
                }
            }
        }

        // Single linkage takes the closest pair and complete the farthest: with pair distances 1
        // and 3 these give 1 and 3, and average gives 2. If every pair is NaN, single returns
        // Float.MAX_VALUE and complete returns -Float.MAX_VALUE.
        if (linkageMethod.equals(LinkageMethod.SINGLE_LINKAGE)) {
            return min;
        } else if (linkageMethod.equals(LinkageMethod.COMPLETE_LINKAGE)) {
            return max;
        } else if (linkageMethod.equals(LinkageMethod.AVERAGE_LINKAGE)) {
            // The divisor counts all pairs, including any whose distance was NaN.
            sum /= (clusterOneIndices.length * clusterTwoIndices.length);
            return sum;
        } else {
            // Linkage methods other than these three are rejected.
            throw new RuntimeException();
        }
    }

    /**
     * Returns the indices of the leaves after which a gap between clusters
     * begins.
     *
     * @return The indices of the leaves that end a cluster.
     */
    private TIntArrayList getGapIndices() {
        TIntArrayList splits = new TIntArrayList();

        // A gap follows leaf i-1 when leaf i is cut or when its non-null cluster color differs
        // from the previous leaf; colors A, A, B, B give one gap at index 1.
        for (int i = 1; i < leafNodeIds.length; i++) {
            Node leaf = leafNodes.get(leafNodeIds[i]);

            if (leaf.isCut() || (leaf.getClusterColor() != null && (!leaf.getClusterColor().equals(leafNodes.get(leafNodeIds[i - 1]).getClusterColor())))) {
                splits.add(i - 1);
            }
        }

        return splits;
    }

    /**
     * Returns an array of the indices in cluster one and cluster two.
     *
     * @return an array of the indices in cluster one and cluster two.
     */
    private int[][] getIndicesForSplit(TIntArrayList splits, int index, int size) {
        // With gaps [1, 4] and size 7, gap 0 splits 0..1 from 2..4 and gap 1 splits 2..4 from
        // 5..6; the first cluster starts at 0 and the last ends at size - 1.
        int prior = index == 0 ? -1 : splits.getQuick(index - 1);
        int splitIndex = splits.getQuick(index);
        int next = index == splits.size() - 1 ? size - 1 : splits.getQuick(index + 1);

        int[] lowerIndices = new int[splitIndex - prior];

        for (int i = 0, j = prior + 1; j <= splitIndex; i++, j++) {
            lowerIndices[i] = j;
        }

        int[] upperIndices = new int[next - splitIndex];

        for (int i = 0, j = splitIndex + 1; j <= next; i++, j++) {
            upperIndices[i] = j;
        }

        return new int[][] {lowerIndices, upperIndices};
    }

    private NodeScores getNodeScores(boolean dynamic) {
        // True selects the dynamic set and false the static one throughout the public score
        // methods.
        return dynamic ? dynamicNodeScores : staticNodeScores;
    }

    private void mouseDraggedCutTreeSlider(MouseEvent e) {
        boolean isRows = isShowingRows();

        // Rows place the slider along x and columns along y, matching the gutter choice in the
        // constructor.
        cutTreePosition = isRows ? coordinateMapper.pixToX(e.getX()) : coordinateMapper.pixToY(e.getY());

        float min = isRows ? coordinateMapper.getXMin() : coordinateMapper.getYMin();
        float max = isRows ? coordinateMapper.getXMax() : coordinateMapper.getYMax();

        // The mapper's axis may run from high to low, so the bounds are ordered before clamping.
        if (min > max) {
            float tmp = max;
            max = min;
            min = tmp;
        }

        if (cutTreePosition < min) {
            cutTreePosition = min;
        }

        if (cutTreePosition > max) {
            cutTreePosition = max;
        }
    }

    private void setNodeScoreNames(NodeScores nodeScores, String[] names) {
        if (names == null) {
            // Pie drawing is switched on exactly when at least one name is given.
            drawPieChart = false;
        } else if (names.length >= 1) {
            drawPieChart = true;
        } else {
            drawPieChart = false;
        }

        // Set the color of each bin.
        if (names != null) {
            // Rainbow colors are indexed by name position and used only for names without a color
            // yet.
            Color[] colors = UIUtil.rainbow(names.length);

            for (int i = 0, length = names.length; i < length; i++) {
                String name = names[i];

                // Don't replace any colors already set.
                if (!nodeScores.pieChartPartColors.containsKey(name)) {
                    nodeScores.pieChartPartColors.put(name, colors[i]);
                }
            }
        }

        // Set the pie chart column indices to all columns.
        nodeScores.pieChartColumnIndices = new int[names != null ? names.length : 0];

        for (int i = 0, length = nodeScores.pieChartColumnIndices.length; i < length; i++) {
            nodeScores.pieChartColumnIndices[i] = i;
        }

        nodeScores.nodeScoreNames = names;

        // Rescales the active set, which may be the other one than the set just updated.
        updatePieChartScale(activeNodeScores);
    }

    /**
     * This should be called whenever the visual state of the sizes and
     * positions of the rows/columns change from one state to the other.
     *
     * @param sizes The new sizes to transition to.
     * @param cutTreePosition The position of the cut tree slider that generated the new sizes.
     */
    private void transitionTo(final float[] sizes, float cutTreePosition) {
        if (animator != null) {
            // A running animation is cancelled so two animations never write spaces at once.
            animator.cancel();
        }

        animator = new Animator(200, new TimingTarget() {
            // The starting spaces are captured when the target is created, so a new transition
            // continues from wherever the previous one stopped.
            float[] current = sizesAndPositions.getSpaceSizes();
            float[] state = new float[sizes.length];

            public void begin() {
            }

            public void end() {
                // The final state is pushed once more and split listeners are told only after the
                // gaps have settled.
                sizesAndPositions.setSpaceSizes(state);
                sizesAndPositions.notifyListeners(SizesAndPositionsEvent.SPACES_CHANGED);

                notifySplitListeners();
            }

            public void repeat() {
            }

            public void timingEvent(float f) {
                // Each frame blends from the start spaces to the target by fraction f and
                // announces the change so the heatmap relayouts.
                Interpolation.interpolate(f, current, sizes, state);
                sizesAndPositions.setSpaceSizes(state);
                sizesAndPositions.notifyListeners(SizesAndPositionsEvent.SPACES_CHANGED);
            }
        });
        // Eases over 200 ms, accelerating during the first 20% of the time and decelerating over
        // the last 80%.
        animator.setInterpolator(new SplineInterpolator(0.0f, 1.0f, 1.0f, 0.0f));
        animator.setAcceleration(0.2f);
        animator.setDeceleration(0.8f);
        animator.start();
    }

    private void updatePieChartScale(NodeScores nodeScores) {
        if ((nodeScores == null) || (nodeScores.pieChartColumnIndices == null)) {
            return;
        }

        // Scale is taken from per-node sums over the slice columns, after the same -log2 transform
        // the drawing uses.
        TFloatArrayList bin = getBin(nodeScores.nodeToScores, nodeScores.pieChartColumnIndices, negativeLog2);

        // With no usable scores both ends are 0.
        float min = (bin.size() == 0) ? 0 : bin.min();
        float max = (bin.size() == 0) ? 0 : bin.max();

        nodeScores.pieChartMin = min;
        nodeScores.pieChartMax = max;
        // Diameters 6..20 over sums 1..8 give 14 / 7 = 2 pixels per unit.
        nodeScores.nodePixPerUnit = (maxDiameter - minDiameter) / (max - min);
    }

    public static TFloatArrayList getBin(Map<String, float[]> nodeToScores, int[] indices, boolean negativeLog2) {
        TFloatArrayList bin = new TFloatArrayList();

        // Each node sums its selected columns, skipping NaN; a node whose selected scores are all
        // NaN adds nothing to the bin.
        for (String id : nodeToScores.keySet()) {
            float sumValue = 0;
            boolean found = false;

            float[] scores = nodeToScores.get(id);
            for (int i = 0, length = indices.length; i < length; i++) {
                int index = indices[i];

                float score = scores[index];

                if (!Float.isNaN(score)) {
                    if (negativeLog2) {
                        // With the transform, scores 0.5 and 0.25 become 1 and 2 and sum to 3.
                        score = -LogScaleUnivariateFunction.log2(score);
                    }

                    sumValue += score;
                    found = true;
                }
            }

            if (found) {
                bin.add(sumValue);
            }
        }

        return bin;
    }
}
