package org.tornenex.genee.matrix;

import chemaxon.struc.Molecule;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Color;
import java.net.URL;
import java.text.DateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.io.util.ParserHelper;

/**
 * Collection of metadata utility routines.
 */
public class MetadataUtil {

    public static final String CHART_COLOR_ENABLED_KEY = "Chart Color Enabled";
    public static final String CHART_COLOR_KEY = "Chart Color";
    public static final String CHART_STYLE_KEY = "Chart Style";
    public static final int STYLE_BARS = 64;
    public static final int STYLE_LINES = 2;
    public static final int STYLE_POINTS = 4;
    public static final int STYLE_RANGE_HORIZONTAL = 8;

    public static final String COLOR_VISIBLE_KEY = "Color Visible";
    public static final String DISCRETE_KEY = "Discrete Key";
    public static final String TEXT_COLOR_VISIBLE_KEY = "Text Color Visible";
    public static final String TEXT_VISIBLE_KEY = "Text Visible";
    public static final String TOOLTIP_VISIBLE_KEY = "Tooltip Visible";

    private MetadataUtil() {
    }

    /**
     * Add a column / metedata vector of the specified type with default
     * entries and properties.
     *
     * @param model      the metadata model to add the column to
     * @param columnName the name of the column
     * @param c          the column's metadata type
     * @return the new vector
     */
    public static Vector addColumnVector(MetadataModel model, String columnName, Class<?> c) {
        // Numeric columns default to bar charts. All other columns become color categories.
        Vector v = model.add(columnName, c);
        v.setProperty(TOOLTIP_VISIBLE_KEY, true);
        if (Number.class.isAssignableFrom(c)) {
            v.setProperty(CHART_STYLE_KEY, STYLE_BARS);
            v.setProperty(CHART_COLOR_ENABLED_KEY, true);
        } else {
            v.setProperty(COLOR_VISIBLE_KEY, true);
        }
        return v;
    }

    /**
     * Add a row metadata vector of the specified type with default
     * entries and properties.
     *
     * @param model      the metadata model to add the row to
     * @param columnName the name of the row metadata
     * @param c          the row metadata's metadata type
     * @return the new vector
     */
    public static Vector addRowVector(MetadataModel model, String columnName, Class<?> c) {
        Vector v = model.add(columnName, c);
        v.setProperty(TOOLTIP_VISIBLE_KEY, true);
        v.setProperty(TEXT_VISIBLE_KEY, true);
        return v;
    }

    public static void addVectors(MetadataModel srcModel, MetadataModel destModel, String[] fields) {

        for(String field : fields) {
            // Every field must exist in srcModel. Only the column class, comparator and properties
            // are copied, not values.
            Vector src = srcModel.get(field);
            Vector copy = destModel.add(field, src.getColumnClass());
            copy.setComparator(src.getComparator());
            VectorUtil.copyProperties(src, copy);
        }
    }

    /**
     * Live and read-only. Size and elements track the model, and AbstractList rejects add and set.
     */
    public static List<Vector> asList(final MetadataModel model) {
        return new AbstractList<Vector>() {

            @Override
            public Vector get(int index) {
                return model.get(index);
            }

            @Override
            public int size() {
                return model.getMetadataCount();
            }
        };
    }

    /**
     * Copy src metadata into destination metadata.
     * This copier should maintain all column properties.
     *
     * @param src  Metadata model to copy.
     * @param dest Metadata model that will get the source copy.
     */
    public static void copy(MetadataModel src, MetadataModel dest) {

        // Both models must annotate the same number of items.
        if (src.getItemCount() != dest.getItemCount()) {
            throw new IllegalArgumentException("Item count not equal in source and destination. " +
                    src.getItemCount() + " != " + dest.getItemCount());
        }
        int itemCount = src.getItemCount(); // Number of rows, or columns

        int metadataColumns = src.getMetadataCount();
        for (int j=0; j<metadataColumns; j++) {

            // Data
            Vector srcColumn = src.get(j);
            dest.add(src.getColumnName(j), src.get(j).getColumnClass());
            // Looked up by name because dest may already hold columns, so the new column's index
            // can differ from j.
            int destColumnIndex = dest.getColumnIndex(src.getColumnName(j));   // Might be different than src.
            Vector destColumn = dest.get(destColumnIndex);

            // Properties
            copyProperties(srcColumn, destColumn);
        }

        // Now copy the values
        for (int j = 0; j < metadataColumns; j++) {
            int destColumnIndex = dest.getColumnIndex(src.getColumnName(j));   // Might be different than src.
            int srcColumnIndex = src.getColumnIndex(src.getColumnName(j));
            for (int i = 0; i < itemCount; i++) {
                dest.setValue(i, destColumnIndex, src.getValue(i, srcColumnIndex));
            }
        }
    }

    /**
     * Copy the properties and comparator from a source vector to a destination vector.
     * Classes and value entries are unchanged.
     *
     * @param srcColumn  source vector 
     * @param destColumn destination vector
     */
    public static void copyProperties(Vector srcColumn, Vector destColumn) {
        // Keys already on destColumn but absent from srcColumn are kept.
        Collection<Object> keys = srcColumn.getPropertyKeys();
        for (Object key : keys) {
            destColumn.setProperty(key, srcColumn.getProperty(key));
        }
        destColumn.setComparator(srcColumn.getComparator());
    }

    /**
     * Create a unique name for this model. Appends an increasing integer to the provided name.
     *
     * @param metadata the metadata model
     * @param name     the nonunique name
     * @return a unique, generated name
     */
    public static String createUniqueName(MetadataModel metadata, String name) {

        int counter = 1;
        String uniqueName = name;
        // Counts upward until a name is free: if "x" and "x-1" are taken, "x-2" is returned.
        while (metadata.getColumnIndex(uniqueName) != -1) {
            uniqueName = name + "-" + counter;
            counter++;
        }
        return uniqueName;
    }

    /**
     * The returned metadata is a "view" of the original model, containing the columns
     * that have the given property set. That is, the new model will reflect changes
     * in the original model.
     *
     * @param metadata the metadata model
     * @param propertyName name of Vector property by which to do the filtering
     *
     * @return a new metadata model which is a view (i.e., reflects changes to) original model
     */
    public static MetadataModel filter(MetadataModel metadata, Object propertyName) {

        TIntArrayList indices = new TIntArrayList();

        int ncols = metadata.getMetadataCount();
        for (int j = 0; j < ncols; j++) {
            // Presence is enough: a property set to false still passes.
            if (metadata.get(j).getProperty(propertyName) != null) {
                indices.add(j);
            }
        }

        // Changes to values show through the view, but the set of columns is fixed when it is
        // created.
        return new MetadataModelColumnView(metadata, indices.toArray());
    }

    /**
     * Return the boolean value with the given key in a Vector's PROPERTIES list.
     * If the key is not found, return false
     *
     * @param column a metadata vector
     * @param key    the key of the property to look for
     * @return the boolean value in the property
     */
    public static boolean getBoolean(Vector column, Object key) {
        // The property must hold a Boolean or nothing. An absent property counts as false.
        Boolean b = (Boolean) column.getProperty(key);
        return b != null && b;
    }

    /**
     * @return a new metadata model whose columns correspond to those of metadata
     *         that are categories. That is, all columns with a COLOR_VISIBLE_KEY property.
     */
    public static MetadataModel getCategoryColumns(MetadataModel metadata) {
        return filter(metadata, COLOR_VISIBLE_KEY);
    }

    /**
     * @return a new metadata model whose columns correspond to those of metadata
     *         that are have a CHART_STYLE_KEY property
     */
    public static MetadataModel getChartColumns(MetadataModel metadata) {
        return filter(metadata, CHART_STYLE_KEY);
    }

    /**
     * Get a list of metadata names which are consistent with a particular class.
     *
     * @param metadata the metadata being searched
     * @param c        a class to match
     */
    public static List<String> getColumnNames(MetadataModel metadata, Class<?> c) {

        List<String> list = new ArrayList<String>();

        int cols = metadata.getMetadataCount();
        for (int j = 0; j < cols; j++) {
            if (c.isAssignableFrom(metadata.get(j).getColumnClass())) {
                list.add(metadata.getColumnName(j));
            }
        }
        return list;
    }

    /**
     * @param metadata model to search for consistent column types
     * @param c        class to match
     * @return new metadata model which matches the class
     */
    public static MetadataModel getColumns(MetadataModel metadata, Class<?> c) {

        TIntArrayList indices = new TIntArrayList();

        int ncols = metadata.getMetadataCount();
        for (int j = 0; j < ncols; j++) {
            if (c.isAssignableFrom(metadata.get(j).getColumnClass())) {
                indices.add(j);
            }
        }
        return new MetadataModelColumnView(metadata, indices.toArray());
    }

    /**
     * Indices come back in the order of names. Unknown names are dropped when removeNotFoundNames
     * is true; otherwise they throw.
     */
    public static int[] getIndices(MetadataModel model, List<String> names, boolean removeNotFoundNames) {
        TIntArrayList indices = new TIntArrayList();
        for(String name : names) {
            int index = model.getColumnIndex(name);
            if(index != -1) {
                indices.add(index);
            } else if(removeNotFoundNames == false) {
                throw new IllegalArgumentException(name + " not found.");
            }
        }
        return indices.toArray();
    }

    /**
     * Get the first metadata name which is consistent with a particular class.
     *
     * @param metadata the metadata being searched
     * @param c        a class to match
     * @return the String value of the mapped metadata
     */
    public static String getMetadataName(MetadataModel metadata, Class<?> c) {

        int size = metadata.getMetadataCount();
        for (int i = 0; i < size; i++) {
            if (c.isAssignableFrom(metadata.get(i).getColumnClass())) {
                return metadata.getColumnName(i);
            }
        }
        return null;
    }

    /**
     * Get a set of integer indexes where annotations begin with a given text
     *
     * @param metadata the metadata being searched
     * @param text     the beginning text to match
     * @return list of matching annotations
     */
    public static List<Integer> getMetadataStartsWith(MetadataModel metadata, String text) {

        // Case-insensitive prefix match. An empty text matches every column.
        text = text.toLowerCase();

        List<Integer> list = new ArrayList<Integer>();

        int ncols = metadata.getMetadataCount();
        for (int i = 0; i < ncols; i++) {
            String name = metadata.getColumnName(i);
            String lc = name.toLowerCase();
            if (lc.startsWith(text)) {
                list.add(i);
            }
        }
        return list;
    }

    public static List<String> getNames(MetadataModel metadata) {
        List<String> names = new ArrayList<String>();
        int size = metadata.getMetadataCount();
        for (int i = 0; i < size; i++) {
            names.add(metadata.getColumnName(i));
        }
        return names;
    }

    public static MetadataModel getTextColumns(MetadataModel metadata) {
        TIntArrayList indices = new TIntArrayList();

        int ncols = metadata.getMetadataCount();
        for (int j = 0; j < ncols; j++) {
            if (isTextVisible(metadata.get(j))) {
                indices.add(j);
            }
        }
        return new MetadataModelColumnView(metadata, indices.toArray());
    }

    /**
     * A name not in the model leaves a null entry at its position.
     */
    public static Vector[] getVectors(MetadataModel metadata, String[] names) {
        Vector[] vectors = new Vector[names.length];
        int ncols = names.length;
        for (int j = 0; j < ncols; j++) {
            vectors[j] = metadata.get(names[j]);
        }
        return vectors;
    }

    public static boolean isColorVisible(Vector column) {
        return getBoolean(column, MetadataUtil.COLOR_VISIBLE_KEY);
    }

    public static boolean isTextColorVisible(Vector column) {
        return getBoolean(column, MetadataUtil.TEXT_COLOR_VISIBLE_KEY);
    }

    public static boolean isTextVisible(Vector column) {
        return getBoolean(column, MetadataUtil.TEXT_VISIBLE_KEY);
    }

    public static boolean isToolTipVisible(Vector column) {
        return getBoolean(column, MetadataUtil.TOOLTIP_VISIBLE_KEY);
    }

    /**
     * Convert metadata vector values into a more appropriate genee class,
     * if possible. For instance, string to float and string to URL
     *
     * @param dataset dataset with (hopefully) metadata that can be improved
     * @param convertStringsToNumbers if true convert strings that parse as numbers to Float
     */
    public static void maybeConvertMetadataClass(Dataset dataset, boolean convertStringsToNumbers) {

        // First, deal with row metadata
        int metadataColumns = dataset.getRowMetadata().getMetadataCount();
        for (int j=0; j<metadataColumns; j++) {
            // A null color model is passed, so no colors are remapped here.
            maybeConvertMetadataClass(dataset.getRowMetadata(), null, convertStringsToNumbers, j, true);
        }

        // And then column metadata
        int metadataColumns2 = dataset.getColumnMetadata().getMetadataCount();
        for (int j=0; j<metadataColumns2; j++) {
            maybeConvertMetadataClass(dataset.getColumnMetadata(), null, convertStringsToNumbers, j, false);
        }
    }

    /**
     * Convert metadata vector values into a more appropriate genee class,
     * if possible. For instance, string to float and string to URL
     *
     * @param metadata the metadata to operate on
     * @param columnIndex the column/metadata to operate on
     * @param convertStringsToNumbers if true then parse Strings to Numbers, otherwise, don't
     * @param isRows specifies whether the metadata is for rows (true) or columns (false). 
     */
    public static boolean maybeConvertMetadataClass(
            MetadataModel metadata, VectorColorModel colorModel,
            boolean convertStringsToNumbers, int columnIndex, boolean isRows) {

        // Conversions are tried in a fixed order and the first success wins. Numbers are tried
        // before URLs and dates, so a numeric column never becomes a date column.
        String metadataName = metadata.getColumnName(columnIndex);
        Vector vector = metadata.get(columnIndex);

        // Smiles to Molecules. Internal- Broad only feature
        if (metadataName.toLowerCase().contains("smile") &&
                UserUtil.isBroadUser()) {
            metadata.get(columnIndex).setColumnClass(Molecule.class);
            convertToMolecule(vector, colorModel);
            return true;
        }

        // Strings to Floats
        if (convertStringsToNumbers) {
            if (maybeConvertStringToNumber(vector, colorModel, false)) {
                // A numeric column-metadata field stops being a color category and is drawn as
                // bars instead.
                if (!isRows) {
                    vector.setProperty(MetadataUtil.COLOR_VISIBLE_KEY, null);
                    vector.setProperty(MetadataUtil.CHART_STYLE_KEY, STYLE_BARS);
                }

                return true;
            }
        }

        // Strings to URLs
        if (maybeConvertStringToURL(vector, colorModel)) {
            return true;
        }

        // Strings to Dates
        if (maybeConvertStringToDate(vector, colorModel)) {
            return true;
        }

        return false;
    }

    public static boolean maybeConvertStringToNumber(Vector vector, VectorColorModel colorModel, boolean updateColors) {

        // All values are parsed into a side array before the vector is touched, so a failure
        // leaves the vector unchanged. A non-String value makes the cast throw, which is caught
        // and returns false.
        Float[] newValues = new Float[vector.size()];
        try {
            boolean nonNaN = false;
            int nrows = newValues.length;
            for (int i = 0; i < nrows; i++) {
                String s = (String) vector.getValue(i);
                // Null and empty strings stay null in the Float column.
                if (s != null && !s.equals("")) {
                    float f = ParserHelper.parseFloatNaN(s);
                    if (!Float.isNaN(f)) {
                        nonNaN = true;
                    }
                    newValues[i] = f;
                }
            }
            // A column that is entirely blank, or whose values all parse to NaN, is not converted.
            if (!nonNaN) {
                return false;
            }

        } catch (Throwable x) {
            return false;
        }

        // New Class, New Colors, and we're done
        vector.setColumnClass(Float.class);
        int nrows = newValues.length;
        for (int i = 0; i < nrows; i++) {
            // updateColor must run before setValue, because it reads the old value to find its
            // color.
            if (updateColors) {
                updateColor(vector, vector.getValue(i), newValues[i], colorModel);
            }
            vector.setValue(i, newValues[i]);
        }
        return true;
    }

    /**
     * Set all the column metadata according to a pre-defined, built in metadata set that applies
     * a default set of visibilities.
     * @param model the metadata model
     */
    public static void setColumnMetadataVisibility(MetadataModel model) {
        setMetadataVisibility(model, false);
    }

    /**
     * Set all the row metadata according to a pre-defined, built in metadata set that applies
     * a default set of visibilities.
     * @param model the metadata model
     */
    public static void setRowMetadataVisibility(MetadataModel model) {
        setMetadataVisibility(model, true);
    }

    public static void setValuesFromFormula(Vector vector, MetadataModel model, AbstractDatasetView datasetView,
                                            ScriptEngine engine, String formula) throws ScriptException {

        int count = model.getItemCount();
        for (int i = 0; i < count; i++) {

            int nmetadata = model.getMetadataCount();
            for (int metadataIndex = 0; metadataIndex < nmetadata; metadataIndex++) {

                // Need to replace spaces with underscores
                String name = model.getColumnName(metadataIndex);
                // Spaces are not allowed in script identifiers: "cell id" is bound as cell_id.
                name = name.replace(' ', '_');

                engine.put(name, model.get(metadataIndex).getValue(i));
            }

            // Expose the dataset view as an engine variable
            datasetView.setIndex(i);
            engine.put("dataset", datasetView);

            // JavaScript Statics
            engine.eval("CV = org.tornenex.genee.math.FloatListStatUtils.cv(dataset);");
            engine.eval("MAD = org.tornenex.genee.math.FloatListStatUtils.mad(dataset);");
            engine.eval("MEAN = org.tornenex.genee.math.FloatListStatUtils.mean(dataset);");
            engine.eval("MEDIAN = org.tornenex.genee.math.FloatListStatUtils.median(dataset);");
            engine.eval("MAX = org.tornenex.genee.math.FloatListStatUtils.max(dataset);");
            engine.eval("MIN = org.tornenex.genee.math.FloatListStatUtils.min(dataset);");
            engine.eval("STDEV = org.tornenex.genee.math.FloatListStatUtils.stdev(dataset);");
            engine.eval("SUM = org.tornenex.genee.math.FloatListStatUtils.sum(dataset);");
            engine.eval("VARIANCE = org.tornenex.genee.math.FloatListStatUtils.variance(dataset);");

            // Execute Formula
            Number result = (Number) engine.eval(formula);
            vector.setValue(i, result.floatValue());
        }
    }

    /**
     * Update formula values for formula dependent vectors
     * @param view the dataset view exposed to the formulas
     * @param model the metadata model whose formula vectors are recomputed
     */
    public static void updateFormulaValues(AbstractDatasetView view, MetadataModel model) {
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("JavaScript");

        int metadataColumns = model.getMetadataCount();
        for (int j=0; j<metadataColumns; j++) {
            Vector v = model.get(j);
            // Only vectors carrying a "formula" property are recomputed. One engine is shared by
            // all of them, so bindings from one formula stay visible to the next.
            String formula = (String) v.getProperty("formula");
            if (formula != null) {
                try {
                    setValuesFromFormula(v, model, view, engine, formula);
                } catch (ScriptException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return a new metadata model composed of all of the columns of the provided
     * model BUT without the provided names.
     *
     * @param model the metadata model to filter
     * @param names disclude these names in the resultant model
     * @return a new metadata model which only contains the non-disclued names
     */
    public static MetadataModel without(MetadataModel model, String... names) {

        TIntArrayList indices = new TIntArrayList();
        // Names are matched exactly. Names that aren't in the model are ignored.
        Set<String> set = new HashSet<String>(Arrays.asList(names));
        int size = model.getMetadataCount();
        for(int i = 0; i < size; i++) {
            if(set.contains(model.getColumnName(i)) == false) {
                indices.add(i);
            }
        }
        return new MetadataModelColumnView(model, indices.toArray());
    }

    /**
     * Copy the properties of vectors having corresponding names in both the src and dest models.
     * @param src the source model
     * @param dest the destination model
     */
    static void copyProperties(MetadataModel src, MetadataModel dest) {
        int count = src.getMetadataCount();
        for(int i = 0; i < count; i++) {
            // Only columns whose names exist in both models are touched.
            int destIndex = dest.getColumnIndex(src.getColumnName(i));
            if(destIndex != -1) {
                copyProperties(src.get(i), dest.get(destIndex));
            }
        }
    }

    private static void convertToMolecule(Vector vector, VectorColorModel colorModel) {
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            Object val = vector.getValue(i);
            try {
                // A value that fails to read is reported and keeps its original value. The
                // remaining items are still converted.
                Molecule value = (Molecule) (val instanceof Molecule ? val : MoleculeUtil.read((String) val));
                updateColor(vector, vector.getValue(i), value, colorModel);
                vector.setValue(i, value);
            } catch (Throwable x) {
                x.printStackTrace();
            }
        }
    }

    private static boolean maybeConvertStringToDate(Vector vector, VectorColorModel colorModel) {

        // A single non-blank string that DateFormat.getInstance() can't parse throws
        // ParseException. The whole column is then left as it was.
        Date[] array = new Date[vector.size()];
        boolean nonNull = false;
        DateFormat format = DateFormat.getInstance();
        try {
            int nrows = array.length;
            for (int i = 0; i < nrows; i++) {
                String s = (String) vector.getValue(i);
                if (s != null && !s.equals("")) {
                    nonNull = true;
                    array[i] = format.parse(s);
                }
            }

            if (!nonNull) {
                return false;
            }

            // Update colors as cleanup
            vector.setColumnClass(Date.class);
            int nrows1 = array.length;
            for (int i = 0; i < nrows1; i++) {
                updateColor(vector, vector.getValue(i), array[i], colorModel);
                vector.setValue(i, array[i]);
            }
            return true;

        } catch (Throwable x) {
            return false;
        }
    }

    private static boolean maybeConvertStringToURL(Vector vector, VectorColorModel colorModel) {

        // Every non-blank string must form a valid URL, or MalformedURLException aborts the
        // conversion.
        URL[] array = new URL[vector.size()];
        boolean nonNull = false;
        try {
            int nrows = array.length;
            for (int i = 0; i < nrows; i++) {
                String s = (String) vector.getValue(i);
                if (s != null && !s.equals("")) {
                    nonNull = true;
                    array[i] = new URL(s);
                }
            }
            if (!nonNull) {
                return false;
            }

            // Update colors as cleanup
            vector.setColumnClass(URL.class);
            int nrows1 = array.length;
            for (int i = 0; i < nrows1; i++) {
                updateColor(vector, vector.getValue(i), array[i], colorModel);
                vector.setValue(i, array[i]);
            }
            return true;

        } catch (Throwable x) {
            return false;
        }
    }

    private static void setMetadataVisibility(MetadataModel metadata, boolean rows) {

        // L1000 data is recognised by a marker field: "pr_gene_symbol" for rows, "pert_id" for
        // columns.
        boolean isL1000 = rows ? metadata.get("pr_gene_symbol") != null : metadata.get("pert_id") != null;

        // Not L1000: apply generic defaults.
        if (isL1000 == false) {
            for (int metadataIndex = 0; metadataIndex < metadata.getMetadataCount(); metadataIndex++) {
                String name = metadata.get(metadataIndex).getName();
                metadata.get(metadataIndex).setProperty(TOOLTIP_VISIBLE_KEY, true);

                if (!DEFAULT_METADATA_HIDE_ALL.contains(name)) {
                    // Row fields, and column fields named in DEFAULT_METADATA_TEXT, show as text.
                    // The first column field also shows as text. Any other column field becomes a
                    // color category.
                    if (rows || DEFAULT_METADATA_TEXT.contains(name)) {
                        metadata.get(metadataIndex).setProperty(TEXT_VISIBLE_KEY, true);
                        metadata.get(metadataIndex).setProperty(COLOR_VISIBLE_KEY, false);
                    } else if (metadataIndex == 0) {
                        metadata.get(metadataIndex).setProperty(TEXT_VISIBLE_KEY, true);
                        metadata.get(metadataIndex).setProperty(COLOR_VISIBLE_KEY, false);
                    } else {
                        metadata.get(metadataIndex).setProperty(TEXT_VISIBLE_KEY, false);
                        metadata.get(metadataIndex).setProperty(COLOR_VISIBLE_KEY, true);
                    }
                }

                // Ignore anything with one value
                if (!rows && metadata.get(metadataIndex).getProperty(COLOR_VISIBLE_KEY) != null &&
                        VectorUtil.getValues(metadata.get(metadataIndex), 2) <= 1) {
                    // Cleared with null, not false. filter() tests only that the property is
                    // present, so only removal drops the column from getCategoryColumns().
                    metadata.get(metadataIndex).setProperty(COLOR_VISIBLE_KEY, null);
                }

            }
        } else {  // L1000

            // Every field is reset first, so only the listed fields below end up visible. Listed
            // fields that are absent from the model are skipped.
            for (int metadataIndex = 0; metadataIndex < metadata.getMetadataCount(); metadataIndex++) {
                metadata.get(metadataIndex).setProperty(TEXT_VISIBLE_KEY, false);
                metadata.get(metadataIndex).setProperty(COLOR_VISIBLE_KEY, false);
                metadata.get(metadataIndex).setProperty(TEXT_COLOR_VISIBLE_KEY, false);
                metadata.get(metadataIndex).setProperty(CHART_STYLE_KEY, null);
            }

            String[] textFields;
            String[] colorFields;

            // By Row
            if (rows) {
                textFields = new String[] {
                        "pr_id", "id", "pr_gene_symbol", "is_lm"};
                colorFields = new String[] {};
            } else {    // By Column
                textFields = new String[] {
                        "pert_id", "pert_iname", "pert_desc"};
                colorFields = new String[] {
                        "cell_id",  "pert_idose", "pert_dose", "pert_itime", "pert_time"};
            }
            for (String field : colorFields) {
                Vector v = metadata.get(field);
                if (v != null) {
                    int distinctValues = VectorUtil.getValues(v, 2);
                    // Coloring is enabled only when VectorUtil.getValues(v, 2) returns exactly 2.
                    if (distinctValues == 2) {
                        v.setProperty(MetadataUtil.COLOR_VISIBLE_KEY, true);
                    }
                }
            }

            for (String field : colorFields) {
                Vector v = metadata.get(field);
                if (v != null) {
                    int distinctValues = VectorUtil.getValues(v, 2);
                    if (distinctValues == 2) {
                        v.setProperty(MetadataUtil.COLOR_VISIBLE_KEY, true);
                    }
                }
            }

            for (String field : textFields) {
                Vector v = metadata.get(field);
                if (v != null) {
                    v.setProperty(MetadataUtil.TEXT_VISIBLE_KEY, true);
                }
            }
        }
    }

    /**
     * Moves a discrete color from the old value to the converted value, so category colors survive
     * a class change. Nothing happens when there is no color model, the old value is null, or the
     * old value has no discrete color.
     */
    private static void updateColor(Vector vector,
                                    Object oldValue,
                                    Object newValue,
                                    VectorColorModel colorModel) {
        if (colorModel != null && oldValue != null) {
            if (colorModel.containsDiscreteColor(vector, oldValue)) {
                Color color = colorModel.getMappedValue(vector, oldValue);
                colorModel.setMappedValue(vector, newValue, color);
            }
        }
    }

    /**
     * Metadata names that by default are shown neither as text nor as color.
     */
    private static final Set<String> DEFAULT_METADATA_HIDE_ALL = new HashSet<String>(Arrays.asList(
            "array id", "gene id"));

    /**
     * Column metadata names that by default are shown as text rather than as color.
     */
    private static final Set<String> DEFAULT_METADATA_TEXT = new HashSet<String>(Arrays.asList(
            "id", "Id", "Name", "ID", "pert_desc", "pert_dose",
            "pert_dose_unit", "pert_time", "pert_time_unit",  "baseline_expr_log2"));
}
