/*
 * Builds a binary cluster tree from a sequence of merge records and writes it back in the same
 * tab-separated layout. Each record names a new node, its two children, a height and an optional
 * color. Records come from parallel arrays or from lines of a text stream through the nested
 * reader types, and both are pulled by calling next() and then the accessors. parse links children
 * to parents and gives each leaf its position in the id list plus an offset. It gives each
 * internal node the min and max index of its leaves, takes the last record as the root, and
 * rewrites the heights as distances when they fall after the first record.
 */
package org.tornenex.genee.clustering.hierarchical;

import com.google.common.base.Function;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.FloatList;

public class AtrGtrDendrogram implements Dendrogram {

    /**
     * Cursor over merge records: next() advances and reports whether a record is available, and
     * only then do the other methods describe that record.
     */
    public static interface DendrogramReader {
        Color color();
        float distance();
        String id();
        String left();
        boolean next() throws IOException;
        String right();
    }

    public static class ArrayDendrogramReader implements DendrogramReader {
        private FloatList distances;
        private String[] ids;
        private String[] left;
        private String[] right;
        /**
         * Starts before the first record, so next() must be called before any accessor; the number
         * of records is the length of left.
         */
        private int index = -1;

        public ArrayDendrogramReader(String[] ids, String[] left, String[] right, FloatList distances) {
            this.ids = ids;
            this.left = left;
            this.right = right;
            this.distances = distances;
        }

        @Override
        public Color color() {
            // Arrays carry no colors, so nodes read this way are never colored by parse.
            return null;
        }

        @Override
        public float distance() {
            return distances.getValue(index);
        }

        @Override
        public String id() {
            return ids[index];
        }

        @Override
        public String left() {
            return left[index];
        }

        @Override
        public boolean next() throws IOException {
            index++;
            return index<left.length;
        }

        @Override
        public String right() {
            return right[index];
        }
    }

    public static class BufferedReaderDendrogramReader implements DendrogramReader {
        private BufferedReader br;
        private Color color;
        private float distance;
        private String id;
        private String left;
        private String line;
        private String right;

        public BufferedReaderDendrogramReader(BufferedReader br) {
            this.br = br;
        }

        @Override
        public Color color() {
            return color;
        }

        @Override
        public float distance() {
            return distance;
        }

        @Override
        public String id() {
            return id;
        }

        @Override
        public String left() {
            return left;
        }

        /**
         * Reads one record per line as tab-separated fields: id, left child, right child, height
         * and an optional color; a line with fewer than four fields makes StringTokenizer throw
         * NoSuchElementException.
         */
        @Override
        public boolean next() throws IOException {
            line = br.readLine();
            if ( line != null ) {
                StringTokenizer tokens = new StringTokenizer(line, "\t");
                id = tokens.nextToken();
                left = tokens.nextToken();
                right = tokens.nextToken();
                String t = tokens.nextToken();
                distance = 0f;
                try {
                    distance = ParserHelper.parseFloat(t);
                } catch (NumberFormatException x) {
                    // A height that does not parse turns into an IOException naming the bad text.
                    throw new IOException(t + " is not a number.");
                }
                color = null;
                if ( tokens.hasMoreTokens() ) {
                    String c = tokens.nextToken();
                    try {
                        color = ImageUtil.decodeColor(c);
                    } catch (Throwable x) {
                        // A bad color is only reported on standard error, and the record keeps no
                        // color because color was reset to null above.
                        System.err.println("Error parsing color " + c + ".");
                    }
                }
                return true;
            }
            // At end of input the stream is closed here, and parse closes it again in its finally
            // block.
            br.close();
            return false;
        }

        @Override
        public String right() {
            return right;
        }
    }

    private DistanceFunction distanceFunction;
    private Map<String, Integer> id2Index;
    private String[] ids;
    private Map<String, Node> leafNodes;
    private LinkageMethod linkageMethod;
    /**
     * Both are replaced by parse: minDistance always ends at 0 and maxDistance at the root height,
     * converted when the heights were similarities.
     */
    private float maxDistance = -Float.MAX_VALUE;
    private float minDistance = Float.MAX_VALUE;
    private Node rootArrayNode;

    public AtrGtrDendrogram(String[] ids, DendrogramReader br, DistanceFunction distanceFunction, LinkageMethod linkageMethod) throws IOException {
        this(ids, br, 0, distanceFunction, linkageMethod);
    }

    //indexOffset is added to each leaf's position in ids to form its index
    public AtrGtrDendrogram(String[] ids, DendrogramReader br, int indexOffset, DistanceFunction distanceFunction, LinkageMethod linkageMethod) throws IOException {
        // An empty id list is rejected because every leaf child in the records must resolve
        // against it.
        if ( ids == null || ids.length == 0 )
            throw new IllegalArgumentException();
        this.distanceFunction = distanceFunction;
        this.linkageMethod = linkageMethod;
        this.ids = ids;
        parse(br, ids, indexOffset);
    }

    /**
     * Reads the path through IOUtil with a 1048576-character buffer and keeps no distance function
     * or linkage method, so both getters return null.
     */
    public AtrGtrDendrogram(String[] ids, String pathname) throws IOException {
        this(ids,
                new BufferedReaderDendrogramReader(
                        new BufferedReader(new InputStreamReader(IOUtil.getInputStream(pathname)), 1048576)),
                0, null, null);
    }

    @Override
    public DistanceFunction getDistanceFunction() {
        return distanceFunction;
    }

    @Override
    public String[] getLeafNodeIds() {
        return ids;
    }

    @Override
    public Map<String, Node> getLeafNodes() {
        return leafNodes;
    }

    @Override
    public LinkageMethod getLinkageMethod() {
        return linkageMethod;
    }

    @Override
    public float getMaxDistance() {
        return maxDistance;
    }

    @Override
    public float getMinDistance() {
        return minDistance;
    }

    @Override
    public Node[] getRootNodes() {
        // Always exactly one root, the node from the last record parsed.
        return new Node[] { rootArrayNode };
    }

    @Override
    public void save(OutputStream os, String format) {
        // The format argument is ignored; output is always the tab-separated layout of
        // writeAtrGtr.
        PrintWriter pw = new PrintWriter(os);
        writeAtrGtr(pw);
        pw.flush();
    }

    /**
     * Writes one line per internal node: id, left child id, right child id and the formatted
     * height, with no color column. The heights are those held after parse, so similarity input is
     * written back as converted distances.
     */
    public void writeAtrGtr(PrintWriter pw) {
        Node[] rootNodesArray = getRootNodes();
        if ( rootNodesArray.length > 1 )
            throw new UnsupportedOperationException();
        Node root = rootNodesArray[0];

        //write the nodes in order of creation of NODE# naming convention
        final List<Node> nodes = new ArrayList<Node>();
        // traverse visits internal nodes only, so leaves never get lines of their own.
        traverse(root, new Function<Node, Void>() {
            @Override
            public Void apply(Node n) {
                nodes.add(n);
                return null;
            }
        } );
        // getNumber drops the first four characters and the last one and parses the rest, so an id
        // such as "NODE12X" sorts as 12; ids of another shape make the sort throw.
        Collections.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node o1, Node o2) {
                int num1 = getNumber(o1);
                int num2 = getNumber(o2);
                if ( num1 < num2 )
                    return -1;
                if ( num1 > num2 )
                    return 1;
                return 0;
            }
        });
        int length = nodes.size();
        for (int i = 0; i < length; i++) {
            Node node = nodes.get(i);
            pw.print(node.getId());
            pw.print("\t");
            pw.print(node.getLeft().getId());
            pw.print("\t");
            pw.print(node.getRight().getId());
            pw.print("\t");
            pw.println(Formatter.format(node.getDistance()));
        }
        pw.flush();
    }

    /**
     * Records must list children before their parents: an unseen id is taken as a leaf and must
     * appear in ids, or getIndex throws IOException.
     */
    void parse(DendrogramReader reader, String[] ids, int indexOffset) throws IOException {

        //set the ids to indices map
        Node node = null;
        // A leaf's index is its position in ids plus indexOffset, e.g. ids {a, b, c} with offset
        // 10 give b the index 11; a repeated id keeps its last position.
        id2Index = new LinkedHashMap<String,Integer>();
        for (int i = 0; i < ids.length; i++) {
            id2Index.put(ids[i], i+indexOffset);
        }

        //parse the leafs and non-leaf nodes
        Map<String, Node> nodes = new HashMap<String, Node>();
        // The first record's height is the reference, and the first later height that differs
        // decides the direction: larger means distances, smaller means similarities. Equal heights
        // keep the check open, and if all heights are equal no conversion happens.
        boolean isFirst = true;
        boolean isSecond = false;
        boolean convertToDistances = false;
        try {
        while ( reader.next() ) {
            String left = reader.left();
            String right = reader.right();
            String id = reader.id();
            float distance = reader.distance();

            if ( isFirst ) {
                isFirst = false;
                isSecond = true;
                minDistance = distance;
            } else if ( isSecond ) {
                if ( distance > minDistance ) {
                    convertToDistances = false;
                    isSecond = false;
                } else if ( distance < minDistance ) {
                    convertToDistances = true;
                    isSecond = false;
                }
            }

            Color color = reader.color();
            Node lnode;
            // An id already in the map is an earlier leaf or merged node and is reused, so its
            // index range is already set.
            if ( nodes.containsKey(left) ) {
                lnode = nodes.get(left);
            } else {
                lnode = new Node(left);
                int index = getIndex(left);
                lnode.setIndex(index);
                lnode.setMinIndex(index);
                lnode.setMaxIndex(index);
                nodes.put(left, lnode);
            }
            Node rnode;
            if ( nodes.containsKey(right) ) {
                rnode = nodes.get(right);
            } else {
                rnode = new Node(right);
                int index = getIndex(right);
                rnode.setIndex(index);
                rnode.setMinIndex(index);
                rnode.setMaxIndex(index);
                nodes.put(right, rnode);
            }
            node = new Node(id, lnode, rnode, distance);
            if ( color != null ) {
                node.setColor(color);
                node.setRootColor(color);
            }
            // The new node spans both children's index ranges, e.g. children covering 2..3 and
            // 5..5 give 2..5.
            node.setMinIndex(Math.min(rnode.getMinIndex(), lnode.getMinIndex()));
            node.setMaxIndex(Math.max(rnode.getMaxIndex(), lnode.getMaxIndex()));
            lnode.setParent(node);
            rnode.setParent(node);
            // Registering the new id lets later records use it as a child; the node from the last
            // record is left in node and becomes the root.
            nodes.put(id, node);
        }
        } finally {
            if ( reader instanceof BufferedReaderDendrogramReader )
                ((BufferedReaderDendrogramReader) reader).br.close();
        }

        // Input with no records leaves no root to build on.
        if  (node == null )
            throw new IOException("No dendrogram root found.");

        maxDistance = node.getDistance();

        //decreasing values indicate similarities; convert them to distances
        if (convertToDistances) {
            // Each internal node's height becomes the first record's value minus its own, e.g.
            // with a first value of 0.9 a node at 0.5 becomes 0.4 and the first node becomes 0;
            // leaf heights stay as they are because traverse skips leaves.
            final float maxSimilarity = minDistance;
            traverse(node, new Function<Node, Void>() {
                @Override
                public Void apply(Node n) {
                    n.setDistance(maxSimilarity - n.getDistance());
                    return null;
                }
            });
            // After these steps both fields hold the first value minus the root value, e.g. 0.9 -
            // 0.1 = 0.8, and the next step then sets the minimum to 0.
            maxDistance = minDistance - maxDistance;
            float tmp = maxDistance;
            maxDistance = tmp;
            minDistance = tmp;
        }
        // The minimum is 0 in both cases, and the maximum is the root height, converted or not.
        minDistance = 0f;

        //store leaf nodes by id
        leafNodes = new HashMap<String, Node>();
        // An id that no record names maps to null here.
        for (String leaf : ids) {
            leafNodes.put(leaf, nodes.get(leaf));
        }

        rootArrayNode = node;

    }

    /**
     * Pre-order walk that applies nodeFunction to a node before its subtrees; it expects both
     * children to be present and does not recurse into leaves, so the function sees internal nodes
     * only.
     */
    private static void traverse(Node node, Function<Node, Void> nodeFunction) {
        Node left = node.getLeft();
        Node right = node.getRight();
        nodeFunction.apply(node);
        if ( !left.isLeaf() )
            traverse(left, nodeFunction);
        if ( !right.isLeaf() )
            traverse(right, nodeFunction);
    }

    /**
     * Turns a leaf id into its index; an unknown id fails the parse with IOException instead of
     * producing a leaf without a position.
     */
    private int getIndex(String id) throws IOException {
        Integer index = id2Index.get(id);
        if ( index == null )
            throw new IOException("id " + id + " not found");
        return index;
    }

    private static int getNumber(Node node) {
        String id = node.getId();
        return Integer.parseInt(id.substring("NODE".length(), id.length()-1));
    }
}
