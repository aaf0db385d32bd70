/*
 * Builds a Swing panel of draggable labels, one per filterable attribute, and defines the
 * attribute kinds that pair a filter UI with a supplier of per-row values from a ranked list.
 * createAttributes walks the ranked list's metadata columns in order and picks a kind from each
 * column's class: numbers get a min/max range filter, strings get a sorted checkbox list, and
 * molecules get a Tanimoto structure filter. Columns of any other class are printed and skipped.
 * Dragging a label hands over the attribute object itself with a MOVE action. RankedListIdSupplier
 * wraps a metadata vector so that values can be looked up by row id through the ranked list's
 * index.
 */
package org.tornenex.genee.cmap.rankedlist;

import chemaxon.struc.Molecule;

import com.google.common.base.Function;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.tornenex.genee.filter.AdvancedFilterUI;
import org.tornenex.genee.filter.CheckBoxListFilterUI;
import org.tornenex.genee.filter.FilterUI;
import org.tornenex.genee.filter.GeneSetFilterUI;
import org.tornenex.genee.filter.NumberFilterUI;
import org.tornenex.genee.filter.RankedListFilterableAttribute;
import org.tornenex.genee.gui.TransferableObject;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.dnd.DragHelper;
import org.tornenex.genee.gui.dnd.PatchedTransferHandler;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.AbstractVector;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListMetadataDragComponent {

    /**
     * Built once in the constructor and handed out by getComponent; it holds one label per
     * attribute.
     */
    private JPanel availableAttributes;

    public RankedListMetadataDragComponent(RankedList rankedList, RankedListFilterableAttribute[] attributes) {
        // The layout has a single column at preferred width, and the row spec is sized from the
        // attribute count.
        availableAttributes = new JPanel(new FormLayout("p", UIUtil.createRowStringForFormLayout(attributes.length)));
        CellConstraints cc = new CellConstraints();
        int row = 1;
        // Labels go on odd rows only, because row advances by two for each attribute; three
        // attributes land on rows 1, 3 and 5.
        for (int i = 0; i < attributes.length; ++i, row+=2) {
            availableAttributes.add(createDraggableAttribute(attributes[i]), cc.xy(1, row));
        }
        // A zero minimum size lets an enclosing container shrink the panel below its preferred
        // size.
        availableAttributes.setMinimumSize(new Dimension());
    }

    public JComponent getComponent() {
        return availableAttributes;
    }

    /**
     * The label shows the attribute's toString, and the anonymous handler captures rla, so each
     * drag from this label transfers that same attribute instance.
     */
    private JComponent createDraggableAttribute(final RankedListFilterableAttribute rla) {
        JLabel c = new JLabel(rla.toString());
        new DragHelper(c, new PatchedTransferHandler(){
            @Override
            protected Transferable createTransferable(JComponent c) {
                return new TransferableObject<RankedListFilterableAttribute>(rla);
            }
        }, TransferHandler.MOVE);
        return c;
    }

    /**
     * Produces at most one attribute per metadata column, in column order. Unsupported columns
     * come back null and are dropped, so the list can be shorter than the column count, and empty
     * metadata gives an empty list.
     */
    public static List<RankedListAttribute> createAttributes(RankedList rl) {
        List<RankedListAttribute> results = new ArrayList<RankedListAttribute>();
        int ncols = rl.getMetadata().getMetadataCount();
        for (int j = 0; j < ncols; j++) {
            RankedListAttribute attr = createRankedListAttribute(rl.getMetadata().get(j), rl);
            if (attr != null) {
                results.add(attr);
            }
        }
        return results;
    }

    public static RankedListAttribute createRankedListAttribute(Vector vector, RankedList rl) {
        // The class tests run in order Number, String, Molecule. isAssignableFrom means subclasses
        // such as Integer or Float also take the numeric branch.
        if (Number.class.isAssignableFrom(vector.getColumnClass())) {
            // The filter range is the minimum and maximum over the whole column, as computed by
            // VectorUtil.
            return new NumberAttribute(vector.getName(), new RankedListIdSupplier(vector, rl),
                        VectorUtil.getMin(vector),
                        VectorUtil.getMax(vector));

        } else if (String.class.isAssignableFrom(vector.getColumnClass())) {
            // The distinct values are copied into a list because a set cannot be sorted in place.
            Set<String> set = VectorUtil.getValues(vector);
            List<String> list = new ArrayList<String>(set);
            // Nulls sort before everything else and all other values compare case-insensitively,
            // so "apple", "Banana", "cherry" keep that order regardless of case.
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    if (s1 == null) {
                        return -1;
                    } else if (s2 == null) {
                        return  1;
                    } else {
                        return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
                    }
                }
            });
            // A LinkedHashSet keeps the sorted order for the checkbox list. Passing false selects
            // the converter that returns tokens unchanged.
            return new CheckBoxListAttribute(vector.getName(), new RankedListIdSupplier(vector, rl), new LinkedHashSet<String>(list), false);
        } else if (Molecule.class.isAssignableFrom(vector.getColumnClass())) {
            // The TanimotoAttribute constructor throws IllegalArgumentException when there is no
            // "name" column, and that exception propagates out of createAttributes.
            return new TanimotoAttribute(rl, new RankedListIdSupplier(vector, rl));
        } else {
            // Returning null tells createAttributes to skip this column.
            System.out.println("Unsupported class: "+vector.getColumnClass());
            return null;
        }
    }

    /**
     * A vector that reports a name, column class and row count but holds no values. Every value
     * read or write throws UnsupportedOperationException, so callers can rely only on size and
     * metadata.
     */
    private static class NullIdSupplier extends AbstractVector implements IdSupplier {

        private int size;

        public NullIdSupplier(String columnName, Class<?> c, int size) {
            super(columnName, c);
            this.size = size;
        }

        public Object getValue(int index) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setValue(int index, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size() {
            return this.size;
        }

        @Override
        public Object get(Object id) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Implements only RankedListFilterableAttribute, without isNumber, and createAttributes never
     * builds it. Its filter UI receives the whole ranked list, while its supplier is a
     * NullIdSupplier sized to the list, so reading values from that supplier throws.
     */
    public static class AdvancedQueryAttribute implements RankedListFilterableAttribute{

        private RankedList rankedList;
        private String name;

        public AdvancedQueryAttribute(String name, RankedList rankedList) {
            this.name = name;
            this.rankedList = rankedList;
        }

        @Override
        public FilterUI createFilterUI() {
            return new AdvancedFilterUI(name, rankedList);
        }

        @Override
        public IdSupplier getFilterValuesSupplier() {
            return new NullIdSupplier(name, String.class, rankedList.size());
        }

        public String toString() {
            return name;
        }
        
    }

    /**
     * Filters by membership in the given gene sets. Tokens reach GeneSetFilterUI unconverted
     * through the identity function, and the UI title is the fixed text "Gene Set".
     */
    public static class GeneSetQueryAttribute implements RankedListAttribute{

        private Collection<GeneSet> sets;
        private IdSupplier supplier;
        private Function<String, Object> stringConverter;

        public GeneSetQueryAttribute(IdSupplier supplier, Collection<GeneSet> sets) {
            this.supplier = supplier;
            this.sets = sets;
            stringConverter = new Function<String,Object>() {
                @Override
                public Object apply(String token) {
                    return token;
                }
            };
        }

        @Override
        public FilterUI createFilterUI() {
            return new GeneSetFilterUI("Gene Set", sets, stringConverter);
        }

        @Override
        public IdSupplier getFilterValuesSupplier() {
            return supplier;
        }

        @Override
        public boolean isNumber() {
            return false;
        }

        public String toString() {
            return "Gene Set";
        }
    }

    /**
     * Filters by structural similarity of molecules. It reports isNumber as true, and its filter
     * component receives both the molecule supplier and the compound-name column.
     */
    public static class TanimotoAttribute implements RankedListAttribute {

        private IdSupplier moleculeProvider;
        private Vector compoundNameProvider;

        private TanimotoAttribute(RankedList rankedList, IdSupplier moleculeProvider) {
            this.moleculeProvider = moleculeProvider;
            // -1 means no matching column has been seen yet.
            int pertubagenNameMetadataIndex = -1;

            // Last metadata column named "name" (case-insensitive) supplies compound names
            int cols = rankedList.getMetadata().getMetadataCount();
            for (int j = 0; j < cols; j++) {
                if ("name".equalsIgnoreCase(rankedList.getMetadata().get(j).getName())) {
                    pertubagenNameMetadataIndex = j;
                }
            }

            // Construction fails outright rather than leaving compoundNameProvider null.
            if (pertubagenNameMetadataIndex == -1) {
                throw new IllegalArgumentException("No name metadata column found.");
            } else {
                compoundNameProvider = rankedList.getMetadata().get(pertubagenNameMetadataIndex);
            }
        }

        @Override
        public FilterUI createFilterUI() {
            return new org.tornenex.genee.filter.TanimotoFilterComponent(compoundNameProvider, moleculeProvider);
        }

        @Override
        public IdSupplier getFilterValuesSupplier() {
            return moleculeProvider;
        }

        @Override
        public boolean isNumber() {
            return true;
        }

        public String toString() {
            return "Compound Structure";
        }
    }

    /**
     * Passes the code set straight to ATCRankedListFilterUI. The separate supplier provides the
     * per-row values that are filtered.
     */
    public static class ATCCodeAttribute implements RankedListAttribute{

        private Set<String> atcCodes;
        private IdSupplier supplier;

        public ATCCodeAttribute(Set<String> atcCodes, IdSupplier supplier) {
            this.atcCodes = atcCodes;
            this.supplier = supplier;
        }

        @Override
        public FilterUI createFilterUI() {
            return new ATCRankedListFilterUI(atcCodes);
        }

        @Override
        public IdSupplier getFilterValuesSupplier() {
            return supplier;
        }

        @Override
        public boolean isNumber() {
            return false;
        }

        public String toString() {
            return "ATC Code";
        }

    }

    /**
     * Offers a fixed set of values as checkboxes. The converter that CheckBoxListFilterUI uses for
     * tokens is chosen once, from isNumber, at construction time.
     */
    public static class CheckBoxListAttribute implements RankedListAttribute{
        private boolean isNumber;
        private String name;
        private IdSupplier supplier;
        private Set values;
        private Function<String, Object> stringConverter;

        public CheckBoxListAttribute(String name, IdSupplier supplier, Set values, boolean isNumber) {
            this.values = values;
            this.name = name;
            this.supplier = supplier;
            this.isNumber = isNumber;

            if (!isNumber) {
                stringConverter = new Function<String, Object>(){
                    @Override
                    public Object apply(String token) {
                        return token;
                    }
                };
            } else {
                stringConverter = new Function<String, Object>(){
                    @Override
                    public Object apply(String token) {
                        try {
                            // Any parse failure yields Float.NaN instead of an exception, so a
                            // token such as "abc" becomes NaN and the filter UI keeps working.
                            return ParserHelper.parseFloat(token);
                        } catch(Exception x) {
                            return Float.NaN;
                        }
                    }
                };
            }
        }

        public FilterUI createFilterUI() {
            return new CheckBoxListFilterUI(name, values, stringConverter);
        }

        public IdSupplier getFilterValuesSupplier() {
            return supplier;
        }

        public boolean isNumber() {
            return isNumber;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Range filter whose bounds are fixed at construction. createRankedListAttribute takes them
     * from the column's min and max.
     */
    public static class NumberAttribute implements RankedListAttribute{

        private String name;
        private IdSupplier supplier;
        private float min;
        private float max;

        public NumberAttribute(String name, IdSupplier supplier, float min, float max) {
            this.min = min;
            this.max = max;
            this.name = name;
            this.supplier = supplier;
        }

        public FilterUI createFilterUI() {
            return new NumberFilterUI(name, min, max);
        }

        public IdSupplier getFilterValuesSupplier() {
            return supplier;
        }

        public boolean isNumber() {
            return true;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Adds isNumber so callers can tell numeric attributes from text or set attributes.
     */
    public interface RankedListAttribute extends RankedListFilterableAttribute {
        public boolean isNumber();
        public String toString();
    }

    /**
     * Forwards every Vector method to the wrapped metadata vector; only get(id) adds behaviour.
     */
    private static class RankedListIdSupplier implements IdSupplier {

        private Vector vector;
        private RankedList rankedList;

        private RankedListIdSupplier(Vector vector, RankedList rankedList) {
            this.vector = vector;
            this.rankedList = rankedList;
        }

        @Override
        public Object get(Object id) {
            // Turns the row id into an index through the ranked list, then reads the vector at
            // that index. This relies on the metadata vector's rows following the ranked list's
            // indexing.
            return getValue(rankedList.getIndex(id));
        }

        @Override
        public Class<?> getColumnClass() {
            return vector.getColumnClass();
        }

        @Override
        public Comparator<Object> getComparator() {
            return vector.getComparator();
        }

        @Override
        public String getName() {
            return vector.getName();
        }

        @Override
        public Object getProperty(Object key) {
            return vector.getProperty(key);
        }

        @Override
        public Collection<Object> getPropertyKeys() {
            return vector.getPropertyKeys();
        }

        @Override
        public Object getValue(int index) {
            return vector.getValue(index);
        }

        /**
         * The setters write through to the wrapped vector, so any change here alters the metadata
         * column itself.
         */
        @Override
        public void setColumnClass(Class<?> columnClass) {
            vector.setColumnClass(columnClass);
        }

        @Override
        public void setComparator(Comparator<Object> comparator) {
            vector.setComparator(comparator);
        }

        @Override
        public void setProperty(Object key, Object value) {
            vector.setProperty(key, value);
        }

        @Override
        public void setValue(int index, Object value) {
            vector.setValue(index, value);
        }

        @Override
        public int size() {
            return vector.size();
        }
    }
}
