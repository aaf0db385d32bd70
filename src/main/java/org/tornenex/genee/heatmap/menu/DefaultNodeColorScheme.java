package org.tornenex.genee.heatmap.menu;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.tornenex.genee.filter.AbstractFloatFilter;
import org.tornenex.genee.filter.GT;
import org.tornenex.genee.filter.GTE;
import org.tornenex.genee.filter.LT;
import org.tornenex.genee.filter.LTE;

/**
 * A node gets the set color when its score passes the comparison against the significance
 * threshold, and black otherwise. The defaults are blue and score <= 0.05.
 */
public class DefaultNodeColorScheme implements NodeColorScheme {
    /**
     * The codes are not in declaration order. GREATER_THAN is 0 and LESS_THAN is 1; the OR_EQUAL
     * forms are 2 and 3.
     */
    protected static final int GREATER_THAN = 0;
    protected static final int GREATER_THAN_OR_EQUAL = 2;
    protected static final int LESS_THAN = 1;
    protected static final int LESS_THAN_OR_EQUAL = 3;

    private Color color = Color.BLUE;

    private AbstractFloatFilter filter = new LTE();

    private Map<String, Float> nodeIdToScore = new HashMap<String, Float>();

    private float significance = 0.05f;

    /**
     * Creates a new instance of this class.
     */
    public DefaultNodeColorScheme() {
        // The filter starts without a threshold. The constructor, setComparison and setScore keep
        // it equal to significance.
        filter.setValue(significance);
    }

    /**
     * Returns the color to be applied to the vertex with the specified
     * node id.
     *
     * @param nodeId the node id
     * @return the corresponding color
     */
    public Color getColor(String nodeId) {
        Float nodeScore = nodeIdToScore.get(nodeId);
        // A missing or NaN score is black whatever the comparison.
        if (nodeScore == null || Float.isNaN(nodeScore)) {
            return Color.BLACK;
        } else if (filter.apply(nodeScore)) {
            return color;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Returns the score of a node.
     *
     * @param nodeId the id of the node
     * @return the score
     */
    public Float getValue(String nodeId) {
        return nodeIdToScore.get(nodeId);
    }

    /**
     * Sets the color to be applied to matching nodes.
     *
     * @param color the color
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Sets the comparison a node score must pass to be colored.
     *
     * @param comparison the comparison
     */
    public void setComparison(int comparison) {
        if (comparison == GREATER_THAN) {
            filter = new GT();
        } else if (comparison == LESS_THAN) {
            filter = new LT();
        } else if (comparison == GREATER_THAN_OR_EQUAL) {
            filter = new GTE();
        } else if (comparison == LESS_THAN_OR_EQUAL) {
            filter = new LTE();
        } else {
            // Any other code throws and leaves the previous filter in place.
            throw new IllegalArgumentException();
        }

        // The new filter takes the current threshold, so changing the comparison keeps the
        // significance.
        filter.setValue(significance);
    }

    /**
     * Sets the significance value used for coloring.
     *
     * @param score the significance value
     */
    public void setScore(float score) {
        this.significance = score;
        filter.setValue(score);
    }

    /**
     * This replaces the scores rather than merging them, so nodes missing from map turn black.
     */
    public void update(Map<String, float[]> map, int scoreColumnIndex) {
        nodeIdToScore = createNodeIdToScoreMap(map, scoreColumnIndex);
    }

    public void update(Map<String, Float> map) {
        nodeIdToScore = createNodeIdToScoreMap(map);
    }

    public static Map<String, Float> createNodeIdToScoreMap(Map<String, float[]> nodeIdToScores,
                                                           int scoreColumnIndex) {
        Map<String, Float> nodeToScore = new HashMap<String, Float>();
        for (String id : nodeIdToScores.keySet()) {
            float[] scores = nodeIdToScores.get(id);
            // Each array needs more than scoreColumnIndex entries, otherwise this throws.
            nodeToScore.put(id, scores[scoreColumnIndex]);
        }
        return nodeToScore;
    }

    public static Map<String, Float> createNodeIdToScoreMap(Map<String, Float> nodeIdToScores) {
        // This copies into a new map, so adding or removing keys in the caller's map later does
        // not change the colors.
        Map<String, Float> nodeToScore = new HashMap<String, Float>();
        for (String id : nodeIdToScores.keySet()) {
            nodeToScore.put(id, nodeIdToScores.get(id));
        }
        return nodeToScore;
    }


}
