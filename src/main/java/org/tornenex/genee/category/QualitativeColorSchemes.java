/*
 * Holds qualitative color schemes for categorical data: two fixed palettes and a table of smaller
 * schemes grouped by color count. A static initializer fills the table once through createArray.
 * Each instance keeps its own count per scheme size, so getColors hands out a different scheme on
 * each call for the same size. When one size runs out, it borrows from larger sizes and then falls
 * back to the fixed palettes. The static getters index the two palettes with wrap-around.
 */
package org.tornenex.genee.category;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Qualitative color schemes for categorical data: a ten and a twenty color palette,
 * plus smaller schemes grouped by their number of classes.
 */

public class QualitativeColorSchemes {
    /**
     * Returned by getColors for exactly ten classes and indexed by getTenColor.
     */
    public static final Color[] TEN_COLORS = {
            new Color(31, 119, 180),
            new Color(255, 127, 14),
            new Color(44, 160, 44),
            new Color(214, 39, 40),
            new Color(148, 103, 189),
            new Color(140, 86, 75),
            new Color(227, 119, 194),
            new Color(127, 127, 127),
            new Color(188, 189, 34),
            new Color(23, 190, 207)};

    /**
     * DefaultVectorColorModel cycles through this palette for discrete values; getColors returns
     * it for more than ten classes.
     */
    public static final Color[] TWENTY_COLORS = {
            new Color(31, 119, 180),
            new Color(174, 199, 232),
            new Color(255, 127, 14),
            new Color(255, 187, 120),
            new Color(44, 160, 44),
            new Color(152, 223, 138),
            new Color(214, 39, 40),
            new Color(255, 152, 150),
            new Color(148, 103, 189),
            new Color(197, 176, 213),
            new Color(140, 86, 75),
            new Color(196, 156, 148),
            new Color(227, 119, 194),
            new Color(247, 182, 210),
            new Color(127, 127, 127),
            new Color(199, 199, 199),
            new Color(188, 189, 34),
            new Color(219, 219, 141),
            new Color(23, 190, 207),
            new Color(158, 218, 229)};

    /**
     * Shared by all instances and filled only during class initialization; the keys are the scheme
     * lengths, three through nine.
     */
    private static Map<Integer, List<Color[]>> numberOfClassesToSchemes = new HashMap<Integer, List<Color[]>>();
    /**
     * Per instance, so a new instance starts again from the first scheme of each size; a count
     * also advances when its list is already used up.
     */
    private Map<Integer, Integer> numberOfClassesToListOffset = new HashMap<Integer, Integer>();

    static {
        // The order of these calls sets the order getColors hands out schemes. Six have three
        // colors, six have four, five have five, four have six, four have seven, three have eight
        // and one has nine.
        createArray("0x7FC97F", "0xBEAED4", "0xFDC086");
        createArray("0x1B9E77", "0xD95F02", "0x7570B3");
        createArray("0xA6CEE3", "0x1F78B4", "0xB2DF8A");
        createArray("0xE41A1C", "0x377EB8", "0x4DAF4A");
        createArray("0x66C2A5", "0xFC8D62", "0x8DA0CB");
        createArray("0x8DD3C7", "0xFFFFB3", "0xBEBADA");

        createArray("0x7FC97F", "0xBEAED4", "0xFDC086", "0xFFFF99");
        createArray("0x1B9E77", "0xD95F02", "0x7570B3", "0xE7298A");
        createArray("0xA6CEE3", "0x1F78B4", "0xB2DF8A", "0x33A02C");
        createArray("0xE41A1C", "0x377EB8", "0x4DAF4A", "0x984EA3");
        createArray("0x66C2A5", "0xFC8D62", "0x8DA0CB", "0xE78AC3");
        createArray("0x8DD3C7", "0xFFFFB3", "0xBEBADA", "0xFB8072");

        createArray("0x1B9E77", "0xD95F02", "0x7570B3", "0xE7298A", "0x66A61E");
        createArray("0xA6CEE3", "0x1F78B4", "0xB2DF8A", "0x33A02C", "0xFB9A99");
        createArray("0xE41A1C", "0x377EB8", "0x4DAF4A", "0x984EA3", "0xFF7F00");
        createArray("0x66C2A5", "0xFC8D62", "0x8DA0CB", "0xE78AC3", "0xA6D854");
        createArray("0x8DD3C7", "0xFFFFB3", "0xBEBADA", "0xFB8072", "0x80B1D3");

        createArray("0x1B9E77", "0xD95F02", "0x7570B3", "0xE7298A", "0x66A61E", "0xE6AB02");
        createArray("0xA6CEE3", "0x1F78B4", "0xB2DF8A", "0x33A02C", "0xFB9A99", "0xE31A1C");
        createArray("0xE41A1C", "0x377EB8", "0x4DAF4A", "0x984EA3", "0xFF7F00", "0xFFFF33");
        createArray("0x8DD3C7", "0xFFFFB3", "0xBEBADA", "0xFB8072", "0x80B1D3", "0xFDB462");

        createArray("0x1B9E77", "0xD95F02", "0x7570B3", "0xE7298A", "0x66A61E", "0xE6AB02", "0xA6761D");
        createArray("0xA6CEE3", "0x1F78B4", "0xB2DF8A", "0x33A02C", "0xFB9A99", "0xE31A1C", "0xFDBF6F");
        createArray("0xE41A1C", "0x377EB8", "0x4DAF4A", "0x984EA3", "0xFF7F00", "0xFFFF33", "0xA65628");
        createArray("0x8DD3C7", "0xFFFFB3", "0xBEBADA", "0xFB8072", "0x80B1D3", "0xFDB462", "0xB3DE69");

        createArray("0x1B9E77", "0xD95F02", "0x7570B3", "0xE7298A", "0x66A61E", "0xE6AB02", "0xA6761D", "0x666666");
        createArray("0xE41A1C", "0x377EB8", "0x4DAF4A", "0x984EA3", "0xFF7F00", "0xFFFF33", "0xA65628", "0xF781BF");
        createArray("0x8DD3C7", "0xFFFFB3", "0xBEBADA", "0xFB8072", "0x80B1D3", "0xFDB462", "0xB3DE69", "0xFCCDE5");

        createArray("0xE41A1C", "0x377EB8", "0x4DAF4A", "0x984EA3", "0xFF7F00", "0xFFFF33", "0xA65628", "0xF781BF", "0x999999");
    }

    /**
     * Returns the next unused scheme with at least the given number of classes, falling back to
     * the ten or twenty color palette when no smaller scheme is left.
     */
    public Color[] getColors(int numberOfClasses) {
        // Requests below three are raised to three, the smallest size in the table.
        if (numberOfClasses < 3) numberOfClasses = 3;
        // 10 classes get TEN_COLORS and 11 or more get TWENTY_COLORS, with no rotation. The
        // shared array itself is returned.
        if (numberOfClasses >= TEN_COLORS.length) {
            return numberOfClasses > TEN_COLORS.length ? TWENTY_COLORS : TEN_COLORS;
        }
        Integer offset = numberOfClassesToListOffset.get(numberOfClasses);
        if (offset == null) {
            offset = 0;
        }
        List<Color[]> list = numberOfClassesToSchemes.get(numberOfClasses);
        // The count is advanced before it is used, so the next call for the same size gets the
        // next scheme.
        numberOfClassesToListOffset.put(numberOfClasses, offset +1);
        // Example: the seventh getColors(3) reads offset 6 against six three-color schemes. It
        // moves on to size four and, if that count is still 0, returns the first four-color
        // scheme, which gives the caller more colors than it asked for.
        if (list == null || offset >= list.size()) {
            list = null;
            // Each larger size it checks has its count advanced, even when that list is already
            // used up.
            for (int i = numberOfClasses +1; i < 10; i++) {
                offset = numberOfClassesToListOffset.get(i);
                if (offset == null) {
                    offset = 0;
                }
                numberOfClassesToListOffset.put(i, offset +1);
                List<Color[]> testList = numberOfClassesToSchemes.get(i);
                // testList is not null here because the table has every size from four to nine.
                if (offset  < testList.size()) {
                    list = testList;
                    break;
                }
            }
        }
        if (list == null) {
            // numberOfClasses is below ten at this point, so the ten color palette is returned.
            return numberOfClasses >= TWENTY_COLORS.length ? TWENTY_COLORS : TEN_COLORS;
        }
        // The array held in the shared table is returned, not a copy.
        return list.get(offset);
    }


    /**
     * The index must be non-negative, because a negative remainder is not a valid array index; for
     * example, 23 maps to entry 3.
     */
    public static Color getTenColor(int index) {
        return TEN_COLORS [index % TEN_COLORS.length ];
    }

    /**
     * Wraps like getTenColor; for example, 45 maps to entry 5.
     */
    public static Color getTwentyColor(int index) {
        return TWENTY_COLORS [index % TWENTY_COLORS .length ];
    }


    /**
     * Color.decode parses each string and throws NumberFormatException on a malformed one. Because
     * this runs in the static initializer, such a failure stops the class from loading.
     */
    private static void createArray(String ... strings) {
        Color colors [] = new Color[strings.length ];
        for (int i = 0; i < strings.length; i++) {
            colors[i] = Color.decode(strings[i]);
        }
        // The scheme is filed under its own length, so adding a longer scheme creates a new size
        // group.
        List<Color[]> list = numberOfClassesToSchemes.get(colors.length);
        if (list == null) {
            list = new ArrayList<Color[]>();
            numberOfClassesToSchemes.put(colors.length, list);
        }
        list.add(colors);
    }

}
