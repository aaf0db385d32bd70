/*
 * Holds the color, line width and highlight state for each id shown from a
 * RankedListFilterCollection, and can split those ids into a grid of row and column groups.
 * Setters rebuild derived state: setColorBy, setSizeBy fills valueToSize, and setGroupBy fills
 * instanceMatrix and the row and column label arrays together. Highlight changes reorder ids
 * through placeActiveInstancesLast before listeners get a HighlightTrackEvent. A filter change on
 * the collection reruns the color, size and grouping setters with notification off, then reorders,
 * then fires one event.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.google.common.collect.Sets;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.tornenex.genee.application.UniqueEventListenerList;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.gui.CartesianProduct;
import org.tornenex.genee.gui.Combination;
import org.tornenex.genee.gui.TextSpanPair;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.matrix.rankedlist.RankedList;

/**
 * Data model for coordinating the colors and highlighting of lines in a viewer.  Only lines that are represented
 * by the ids returned from the call to {@link #getAllInstanceIds()} are shown.  Lines can be colored and sized
 * according to a feature of their respective Ids.  Three different highlight regimes are available; adding to one
 * of them clears the others.
 * <ol>
 *     <li>Highlighted Ids:  An explicitly set collection of Ids</li>
 *     <li>Highlighted Colors:  A collection of values of the color by supplier</li>
 *     <li>Highlighted Sizes:  A collection of values of the size by supplier</li>
 * </ol>
 */
public class HighlightTrack implements CartesianProduct
{
    /**
     * Null means every line gets defaultColor and color highlighting has no effect on getColor.
     */
    private IdSupplier colorBy = null;
    private float defaultLineWidth = 30.0f;
    private IdSupplier[] groupColumnsBy;
    private IdSupplier[] groupRowsBy;
    private Set<Object> highlightedIds = new HashSet<Object>();
    private Set<Object> highlightedColors = new HashSet<Object>();
    private Set<Object> highlightedSizes = new HashSet<Object>();
    /**
     * Indexed [row group][column group], each cell listing the ids in that group pair; null when
     * no grouping is active, and then the collection's own ids form the single cell.
     */
    private List<Object>[][] instanceMatrix;
    private UniqueEventListenerList listenerList = new UniqueEventListenerList();
    private float maxSize = 70.0f;
    private float minSize = 16.0f;
    private RankedListFilterCollection rankedListFilterCollection;
    private IdSupplier sizeBy;
    /**
     * Stores the mode actually used, which setSizeBy turns to false when the size supplier's
     * column class is not a Number.
     */
    private boolean sizeByContinuous;
    private Color inactiveColor = new Color(205,207,205);
    /**
     * TreeMap keeps the values sorted, which sets the order of the discrete width steps; its keys
     * must be mutually comparable.
     */
    private Map<Object, Float> valueToSize = new TreeMap<Object, Float>();
    /**
     * When non-null, getInstanceIds narrows every cell to these ids.
     */
    private Set<Object> animationFrameInstanceIds;
    /**
     * One entry per visible row group, each holding one label per grouping level; null when rows
     * are not grouped.
     */
    private List<TextSpanPair>[] rowTextSpanPairs;
    private List<TextSpanPair>[] columnTextSpanPairs;
    private Color defaultColor = Color.BLACK;
    private VectorColorModel colorModel;
    private RankedList referenceRankedList;

    public HighlightTrack(final RankedListFilterCollection rankedListFilterCollection,
                          final VectorColorModel colorModel)
    {
        this.rankedListFilterCollection = rankedListFilterCollection;
        this.colorModel = colorModel;
        // Each setter is called with notify false so that the filter change fires a single event.
        // setGroupBy runs before placeActiveInstancesLast so that the sort applies to the rebuilt
        // grid. setColorBy also empties highlightedColors.
        rankedListFilterCollection.addRankedListFilterListener(
        new RankedListFilterCollectionListener()
        {
            public void filterChanged(final RankedListFilterCollectionEvent e)
            {
                setColorBy(colorBy, false);
                setSizeBy(sizeBy, sizeByContinuous, false);
                setGroupBy(groupRowsBy, groupColumnsBy, false);
                placeActiveInstancesLast();
                notifyListeners();
            }
        });
    }

    /**
     * Switches to the color highlight regime, with clear choosing between replacing the set and
     * adding to it.
     */
    public void addHighlightedColor(final Object value, final boolean clear)
    {
        if (clear)
        {
            highlightedColors.clear();
        }
        highlightedColors.add(value);
        highlightedSizes.clear();
        highlightedIds.clear();
        placeActiveInstancesLast();
        notifyListeners();
    }

    public void addHighlightedIds(final Collection<Object> ids, final boolean clear)
    {
        if (clear)
        {
            highlightedIds.clear();
        }
        highlightedIds.addAll(ids);
        highlightedColors.clear();
        highlightedSizes.clear();
        placeActiveInstancesLast();
        notifyListeners();
    }

    public void addHighlightedSize(final Object value, final boolean clear)
    {
        if (clear)
        {
            highlightedSizes.clear();
        }
        highlightedSizes.add(value);
        highlightedColors.clear();
        highlightedIds.clear();
        placeActiveInstancesLast();
        notifyListeners();
    }

    public void addHighlightTrackListener(final HighlightTrackListener l)
    {
        listenerList.add(HighlightTrackListener.class, l);
    }

    /**
     * Unlike the remove methods, this leaves the current id order as it is.
     */
    public void clearHighlightedColors()
    {
        highlightedColors.clear();
        notifyListeners();
    }

    public void clearHighlightedSizes()
    {
        highlightedSizes.clear();
        notifyListeners();
    }

    public boolean contains(final int rowIndex, final int columnIndex, final Object id)
    {
        return getInstanceIds(rowIndex, columnIndex).contains(id);
    }

    public boolean contains(final Object id)
    {
        return getAllInstanceIds().contains(id);
    }

    public Collection<Object> getAllInstanceIds()
    {
        return rankedListFilterCollection.getInstanceIds();
    }

    /**
     * A size highlight is checked first, even when colorBy is set. For example, with
     * highlightedColors holding "A", an id whose colorBy value is "B" gets inactiveColor.
     * Highlighted ids do not change the color.
     */
    public Color getColor(final Object id)
    {
        if (highlightedSizes.size() > 0 && !highlightedSizes.contains(sizeBy.get(id)))
        {
            return inactiveColor;
        }
        Color c = defaultColor;
        if (colorBy != null)
        {
            Object colorByValue = colorBy.get(id);
            if (highlightedColors.size() > 0 && !highlightedColors.contains(colorByValue))
            {
                return inactiveColor;
            }
            c = colorModel.getMappedValue(colorBy, colorByValue);
        }
        return c;
    }

    /**
     * @return A non-null IdSupplier/Vector <b>if and only if</b> the color by mechanism is used.
     */
    public IdSupplier getColorBy()
    {
        return colorBy;
    }

    public VectorColorModel getColorModel()
    {
        return colorModel;
    }

    public int getColumnCount()
    {
        // An ungrouped axis counts as one column, so callers can always loop over at least one
        // cell.
        return columnTextSpanPairs == null ? 1 : columnTextSpanPairs.length;
    }

    public List<TextSpanPair>[] getColumnNames()
    {
        return columnTextSpanPairs;
    }

    public Color getDefaultColor()
    {
        return defaultColor;
    }

    public float getDefaultLineWidth()
    {
        return defaultLineWidth;
    }

    public IdSupplier[] getGroupColumnsBy()
    {
        return groupColumnsBy;
    }

    public int getGroupColumnsByCount()
    {
        return groupColumnsBy == null ? 0 : groupColumnsBy.length;
    }

    public IdSupplier[] getGroupRowsBy()
    {
        return groupRowsBy;
    }

    public int getGroupRowsByCount()
    {
        return groupRowsBy == null ? 0 : groupRowsBy.length;
    }

    public Collection<Object> getInstanceIds(final int rowIndex, final int columnIndex)
    {
        // Without grouping the indices are ignored and every id in the collection is returned.
        Collection<Object> ids =
            instanceMatrix == null ?
            rankedListFilterCollection.getInstanceIds() :
            instanceMatrix[rowIndex][columnIndex];
        // Sets.intersection returns a view; a non-Set collection is first copied into a HashSet,
        // which loses its order.
        return animationFrameInstanceIds != null ? Sets.intersection(ids instanceof Set ? (Set<Object>) ids : new HashSet<Object>(ids), animationFrameInstanceIds) : ids;
    }

    public float getLineWidth(final Object id)
    {
        Float width = null;
        if (sizeBy != null)
        {
            Object key = sizeBy.get(id);
            // An id whose size value is null gets width 0. A value missing from valueToSize falls
            // through to defaultLineWidth, as does every id when sizeBy is null.
            width = key != null ? valueToSize.get(key) : Float.valueOf(0.0f);
        }
        return width != null ? width : defaultLineWidth;
    }

    public float getMaxSize()
    {
        return maxSize;
    }

    public float getMinSize()
    {
        return minSize;
    }

    public RankedList getReferenceRankedList()
    {
        return referenceRankedList;
    }

    public int getRowCount()
    {
        return rowTextSpanPairs == null ? 1 : rowTextSpanPairs.length;
    }

    public List<TextSpanPair>[] getRowNames()
    {
        return rowTextSpanPairs;
    }

    /**
     * @return Non-null iff the HighlightTrack uses size by.
     */
    public IdSupplier getSizeBy()
    {
        return sizeBy;
    }

    public Map<Object, Float> getValueToSizeMap()
    {
        return valueToSize;
    }

    public boolean isColorHighlighted(final Object value)
    {
        return highlightedColors.contains(value);
    }

    public boolean isEmpty()
    {
        // Counts as empty when the collection has no filters or no instance ids.
        return rankedListFilterCollection.getFilterCount() == 0 || getAllInstanceIds().size() == 0;
    }

    public boolean isHighlighted(final Object id)
    {
        // The id regime takes precedence, then sizes, then colors, which matches
        // placeActiveInstancesLast. Because each add method clears the other two sets, at most one
        // of them is normally non-empty.
        if (highlightedIds.size() > 0)
        {
            return highlightedIds.contains(id);
        }
        else if (
            sizeBy != null &&
            highlightedSizes.size() > 0 &&
            highlightedSizes.contains(sizeBy.get(id)))
        {
            return true;
        }
        else if (
            colorBy != null &&
            highlightedColors.size() > 0 &&
            highlightedColors.contains(colorBy.get(id)))
        {
            return true;
        }
        return false;
    }

    public boolean isHighlightedColorsEmpty()
    {
        return  highlightedColors.size() == 0;
    }

    public boolean isHighlightedIdsEmpty()
    {
        return highlightedIds.size() == 0;
    }

    public boolean isHighlightedSizesEmpty()
    {
        return  highlightedSizes.size() == 0;
    }

    public boolean isSizeByContinuous()
    {
        return sizeByContinuous;
    }

    public boolean isSizeHighlighted(final Object value)
    {
        return highlightedSizes.contains(value);
    }

    public void removeHighlightedColor(final Object value)
    {
        // If the set becomes empty, placeActiveInstancesLast finds no comparator and leaves the
        // order unchanged.
        highlightedColors.remove(value);
        placeActiveInstancesLast();
        notifyListeners();
    }

    public void removeHighlightedSize(final Object value)
    {
        highlightedSizes.remove(value);
        placeActiveInstancesLast();
        notifyListeners();
    }

    public void removeHighlightTrackListener(final HighlightTrackListener l)
    {
        listenerList.remove(HighlightTrackListener.class, l);
    }

    public void setAnimationFrameInstanceIds(final Set<Object> animationFrameInstanceIds)
    {
        this.animationFrameInstanceIds = animationFrameInstanceIds;
        notifyListeners();
    }

    public void setColorBy(final IdSupplier colorBy,
                           final boolean notify)
    {
        // A new color supplier invalidates highlighted color values, even when the same supplier
        // is passed again.
        highlightedColors.clear();
        this.colorBy = colorBy;
        if (notify)
        {
            notifyListeners();
        }
    }

    public void setDefaultLineWidth(final float defaultLineWidth)
    {
        this.defaultLineWidth = defaultLineWidth;
    }

    public void setGroupBy(IdSupplier[] groupRowsBy,
                           IdSupplier[] groupColumnsBy,
                           final boolean notify)
    {
        // Empty arrays are stored as null so that the count getters return 0 and the ungrouped
        // path is taken.
        if (groupRowsBy != null && groupRowsBy.length == 0)
        {
            groupRowsBy = null;
        }
        if (groupColumnsBy != null && groupColumnsBy.length == 0)
        {
            groupColumnsBy = null;
        }
        this.groupRowsBy = groupRowsBy;
        this.groupColumnsBy = groupColumnsBy;
        rowTextSpanPairs = null;
        columnTextSpanPairs = null;
        if (groupColumnsBy == null && groupRowsBy == null)
        {
            instanceMatrix = null;
            rowTextSpanPairs = null;
            columnTextSpanPairs = null;
        }
        else
        {
            // One row or column per Combination from VectorUtil.getCombinations; an ungrouped axis
            // gets a single index 0 in the matrix below.
            List<Combination> columnProduct = groupColumnsBy == null ? null : VectorUtil.getCombinations(groupColumnsBy);
            List<Combination> rowProduct = groupRowsBy == null ? null : VectorUtil.getCombinations(groupRowsBy);
            instanceMatrix = new List[rowProduct != null ? rowProduct.size() : 1][columnProduct != null ? columnProduct.size() : 1];
            int rows = instanceMatrix.length;
            int cols = 0;
            if (instanceMatrix.length > 0)
            {
                cols = instanceMatrix[0].length;
            }
            Map<Collection<Object>, Integer> columnGroupToIndex = null;
            Collection<Object>[] columnGroups = null;
            if (columnProduct != null)
            {
                columnGroups = new List[cols];
                // Maps each combination's value list to its index, so an id is placed by looking
                // up the list of its per-level values.
                columnGroupToIndex = new HashMap<Collection<Object>, Integer>();
                int index = 0;
                for (Combination item : columnProduct)
                {
                    columnGroups[index] = item.getValues();
                    columnGroupToIndex.put(item.getValues(), index);
                    index++;
                }
            }
            Map<Collection<Object>, Integer> rowGroupToIndex = null;
            Collection<Object>[] rowGroups = null;
            if (rowProduct != null)
            {
                rowGroups = new List[rows];
                int index = 0;
                rowGroupToIndex = new HashMap<Collection<Object>, Integer>();
                for (Combination item : rowProduct)
                {
                    rowGroups[index] = item.getValues();
                    rowGroupToIndex.put(item.getValues(), index);
                    index++;
                }
            }
            if (rowGroups != null)
            {
                rowTextSpanPairs = new List[rows];
                for (int i=0;i<rows;i++)
                {
                    rowTextSpanPairs[i] = new ArrayList<TextSpanPair>();
                }
                // Labels are built before empty rows are removed, then trimmed together with the
                // matrix.
                createNames(rowTextSpanPairs, rowProduct, groupRowsBy.length);
            }
            if (columnGroups != null)
            {
                columnTextSpanPairs = new List[cols];
                for (int i=0;i<cols;i++)
                {
                    columnTextSpanPairs[i] = new ArrayList<TextSpanPair>();
                }
                createNames(columnTextSpanPairs, columnProduct, groupColumnsBy.length);
            }
            for (int i=0;i<rows;i++)
            {
                for (int j=0;j<cols;j++)
                {
                    instanceMatrix[i][j] = new ArrayList<Object>();
                }
            }
            Collection<Object> ids = getAllInstanceIds();
            List<Object> rowList = new ArrayList<Object>();
            List<Object> columnList = new ArrayList<Object>();
            for (Object id : ids)
            {
                int rowIndex = 0;
                int columnIndex = 0;
                if (groupRowsBy != null)
                {
                    // rowList is reused for every id; it serves only as a lookup key and is never
                    // stored.
                    rowList.clear();
                    for (IdSupplier groupBy : groupRowsBy)
                    {
                        rowList.add(groupBy.get(id));
                    }
                    // The id's values must equal one of the combinations, because a missing key
                    // would unbox null.
                    rowIndex = rowGroupToIndex.get(rowList);
                }
                if (groupColumnsBy != null)
                {
                    columnList.clear();
                    for (IdSupplier groupBy : groupColumnsBy)
                    {
                        columnList.add(groupBy.get(id));
                    }
                    columnIndex = columnGroupToIndex.get(columnList);
                }
                instanceMatrix[rowIndex][columnIndex].add(id);
            }
            // Drops rows and columns whose cells are all empty, taking the matching labels with
            // the same index lists so that labels and cells stay aligned.
            boolean removeEmpty = true;
            if (removeEmpty &&
                instanceMatrix.length != 0 &&
                !(instanceMatrix.length == 1 && instanceMatrix[0].length == 0))
            {
                TIntArrayList rowIndices = getNonEmptyRowIndices();
                TIntArrayList columnIndices = getNonEmptyColumnIndices();
                if (columnTextSpanPairs != null && columnIndices.size() != columnTextSpanPairs.length)
                {
                    columnTextSpanPairs = IOUtil.subset(columnTextSpanPairs, columnIndices);
                }
                if (rowTextSpanPairs != null && rowIndices.size() != rowTextSpanPairs.length)
                {
                    rowTextSpanPairs = IOUtil.subset(rowTextSpanPairs, rowIndices);
                }
                instanceMatrix = IOUtil.subset(instanceMatrix, rowIndices, columnIndices);
            }
            // If nothing remains after trimming, the track falls back to the ungrouped state.
            if (
                instanceMatrix.length == 0 ||
                    (instanceMatrix.length == 1 && instanceMatrix[0].length == 0))
            {
                instanceMatrix = null;
                rowTextSpanPairs = null;
                columnTextSpanPairs = null;
            }
        }
        if (notify)
        {
            notifyListeners();
        }
    }

    public void setGroupColumnsBy(final IdSupplier[] groupBy,
                                  final boolean notify)
    {
        setGroupBy(groupRowsBy, groupBy, notify);
    }

    public void setGroupRowsBy(final IdSupplier[] groupBy,
                               final boolean notify)
    {
        setGroupBy(groupBy, groupColumnsBy, notify);
    }

    public void setMaxSize(final float maxSize)
    {
        // Recomputes the widths without notifying listeners.
        this.maxSize = maxSize;
        setSizeBy(sizeBy, sizeByContinuous, false);
    }

    public void setMinSize(final float minSize)
    {
        this.minSize = minSize;
        setSizeBy(sizeBy, sizeByContinuous, false);
    }

    public void setReferenceRankedList(final RankedList rankedList)
    {
        referenceRankedList = rankedList;
        notifyListeners();
    }

    public void setSizeBy(final IdSupplier sizeBy,
                          final boolean notify)
    {
        setSizeBy(sizeBy, sizeByContinuous, notify);
    }

    public void setSizeBy(final IdSupplier sizeBy,
                          boolean sizeByContinuous,
                          final boolean notify)
    {
        // Continuous sizing drops size highlights.
        if (sizeByContinuous)
        {
            highlightedSizes.clear();
        }
        // Compares by reference, so the old mapping is kept and extended only when the same
        // supplier object is passed again.
        if (this.sizeBy != sizeBy)
        {
            highlightedSizes.clear();
            valueToSize.clear();
        }
        if (sizeBy != null)
        {
            if (sizeByContinuous)
            {
                // A continuous request falls back to discrete when the supplier's column class is
                // not a Number.
                sizeByContinuous = isNumber(sizeBy);
            }
            Collection<Object> ids = getAllInstanceIds();
            if (!sizeByContinuous)
            {
                // Discrete mode: each distinct non-null value gets an evenly spaced width up to
                // defaultLineWidth, in sorted key order. For example, with defaultLineWidth 30 and
                // three values, step is 10 and the widths are 10, 20 and 30. When no id has a
                // value, the map is empty and nothing is assigned.
                for (final Object id : ids)
                {
                    Object value = sizeBy.get(id);
                    if (value != null && !valueToSize.containsKey(value))
                    {
                        valueToSize.put(value, 0.0f);
                    }
                }
                float step = defaultLineWidth / valueToSize.size();
                float pixels = step;
                for (final Object value : valueToSize.keySet())
                {
                    valueToSize.put(value, pixels);
                    pixels += step;
                }
            }
            else
            {
                // Continuous mode: each id's value is scaled by WorldCoordinateMapper.linearScale
                // from the finite data range into minSize..maxSize. Null or NaN values get width
                // 0, and null values are not put in the map.
                float[] minMax = getMinMax(ids, sizeBy);
                for (final Object id : ids)
                {
                    final Object value = sizeBy.get(id);
                    final Number n = (Number) value;
                    float pix = 0;
                    if (n != null)
                    {
                        final float f = n.floatValue();
                        if (!Float.isNaN(f))
                        {
                            pix = WorldCoordinateMapper.linearScale(f, minMax[0], minMax[1], minSize, maxSize);
                        }
                    }
                    if (value != null)
                    {
                        valueToSize.put(value, pix);
                    }
                }
            }
        }
        this.sizeBy = sizeBy;
        this.sizeByContinuous = sizeByContinuous;
        if (notify)
        {
            notifyListeners();
        }
    }

    public void setSizeByContinuous(final boolean sizeByContinuous)
    {
        setSizeBy(sizeBy, sizeByContinuous, true);
    }

    void notifyListeners()
    {
        final Object[] listeners = listenerList.getListenerList();
        HighlightTrackEvent e = new HighlightTrackEvent(this);
        // The listener array is read as class and listener pairs, with the last-added listener
        // called first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == HighlightTrackListener.class)
            {
                ((HighlightTrackListener) listeners[i+1]).trackChanged(e);
            }
        }
    }

    /**
     * A column is kept if any row has a non-empty cell in it; the inner loop stops at the first
     * one found.
     */
    private TIntArrayList getNonEmptyColumnIndices()
    {
        TIntArrayList columnIndices = new TIntArrayList();
        for (int j=0;j<instanceMatrix[0].length;j++)
        {
            boolean empty = true;
            for (int i=0;i<instanceMatrix.length && empty;i++)
            {
                if (instanceMatrix[i][j].size() > 0)
                {
                    empty = false;
                }
            }
            if (!empty)
            {
                columnIndices.add(j);
            }
        }
        return columnIndices;
    }

    private TIntArrayList getNonEmptyRowIndices()
    {
        TIntArrayList rowIndices = new TIntArrayList();
        for (int i=0;i<instanceMatrix.length;i++)
        {
            boolean empty = true;
            for (int j=0;j<instanceMatrix[0].length && empty;j++)
            {
                if (instanceMatrix[i][j].size() > 0)
                {
                    empty = false;
                }
            }
            if (!empty)
            {
                rowIndices.add(i);
            }
        }
        return rowIndices;
    }

    /**
     * Decides continuous sizing from the supplier's declared column class, not from its values.
     */
    private boolean isNumber(final IdSupplier supplier)
    {
        if (supplier == null)
        {
            return false;
        }
        return Number.class.isAssignableFrom(supplier.getColumnClass());
    }

    /**
     * Uses a stable sort, so ids matching the active highlight move to the end while each part
     * keeps its relative order. Colors take precedence over sizes, and sizes over ids.
     */
    private void placeActiveInstancesLast()
    {
        Comparator<Object> c = null;
        if (colorBy != null && highlightedColors.size() > 0)
        {
            c = new Comparator<Object>()
            {
                public int compare(final Object o1,
                                   final Object o2)
                {
                    boolean one = highlightedColors.contains(colorBy.get(o1));
                    boolean two = highlightedColors.contains(colorBy.get(o2));
                    if (one == two)
                    {
                        return 0;
                    }
                    if (one)
                    {
                        return 1;
                    }
                    return -1;
                }
            };
        }
        else if (sizeBy != null && highlightedSizes.size() > 0)
        {
            c = new Comparator<Object>()
            {
                public int compare(final Object o1,
                                   final Object o2)
                {
                    boolean one = highlightedSizes.contains(sizeBy.get(o1));
                    boolean two = highlightedSizes.contains(sizeBy.get(o2));
                    if (one == two)
                    {
                        return 0;
                    }
                    if (one)
                    {
                        return 1;
                    }
                    return -1;
                }
            };
        }
        else if (highlightedIds.size() > 0)
        {
            c = new Comparator<Object>()
            {
                public int compare(final Object o1,
                                   final Object o2)
                {
                    boolean one = highlightedIds.contains(o1);
                    boolean two = highlightedIds.contains(o2);
                    if (one == two)
                    {
                        return 0;
                    }
                    if (one)
                    {
                        return 1;
                    }
                    return -1;
                }
            };
        }
        if (c == null)
        {
            return;
        }
        if (instanceMatrix != null)
        {
            int rows = instanceMatrix.length;
            for (int i=0;i<rows;i++)
            {
                int cols = instanceMatrix[0].length;
                for (int j=0;j<cols;j++)
                {
                    if (instanceMatrix[i][j] != null)
                    {
                        Collections.sort(instanceMatrix[i][j], c);
                    }
                }
            }
        }
        else
        {
            // Without grouping, the new order is written back into the collection as a
            // LinkedHashSet so that it persists.
            List<Object> tmp = new ArrayList<Object>(rankedListFilterCollection.getInstanceIds());
            Collections.sort(tmp, c);
            rankedListFilterCollection.setInstanceIds(new LinkedHashSet<Object>(tmp));
        }
    }

    /**
     * The first pass gives each row or column one label per level, with span -1. The second pass
     * finds runs of equal consecutive text at each level and sets the first label of each run to
     * the run's length. For example, level texts A, A, B give spans 2, -1, 1.
     */
    public static void createNames(
        final List<TextSpanPair>[] namesPerLevel,
        final List<Combination> valuesForCartesianProduct,
        final int nlevels)
    {
        int numberOfRowsOrColumns = namesPerLevel.length;
        for (int i=0;i<numberOfRowsOrColumns;i++)
        {
            Collection<Object> values = valuesForCartesianProduct.get(i).getValues();
            for (Object group : values)
            {
                String text = Formatter.toString(group);
                TextSpanPair pair = new TextSpanPair(text, -1);
                namesPerLevel[i].add(pair);
            }
        }
        for (int level=0;level<nlevels;level++)
        {
            for (int i=0;i<numberOfRowsOrColumns;)
            {
                List<TextSpanPair> pairs = namesPerLevel[i];
                String text = pairs.get(level).getText();
                int before = i;
                i = getLastIndexOf(text, namesPerLevel, level, i+1, numberOfRowsOrColumns);
                int after = i;
                int span = after-before;
                namesPerLevel[before].get(level).setSpan(span);
            }
        }
    }

    /**
     * Returns the first index from i whose label at this level differs from text, or length if
     * none does.
     */
    private static int getLastIndexOf(
        final String text,
        final List<TextSpanPair>[] namesPerLevel,
        final int level,
        int i,
        final int length)
    {
        for (;i<length;i++)
        {
            if (!text.equals(namesPerLevel[i].get(level).getText()))
            {
                break;
            }
        }
        return i;
    }

    /**
     * Skips null, NaN and infinite values. If no finite value exists, the result stays
     * Float.MAX_VALUE and -Float.MAX_VALUE.
     */
    private static float[] getMinMax(final Collection<Object> ids,
                                     final IdSupplier supplier)
    {
        float min = Float.MAX_VALUE;
        float max = -1 * Float.MAX_VALUE;
        for (final Object id : ids)
        {
            Number n = (Number) supplier.get(id);
            if (n != null)
            {
                float f = n.floatValue();
                if (!Float.isNaN(f) && !Float.isInfinite(f))
                {
                    min = Math.min(min, f);
                    max = Math.max(max, f);
                }
            }
        }
        return new float[] {min, max};
    }
}
