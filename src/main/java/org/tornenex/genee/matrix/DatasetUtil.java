package org.tornenex.genee.matrix;

import chemaxon.struc.Molecule;

import java.awt.Color;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.compound.MolarConcentration;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.gui.actions.MetadataDataType;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ToolTipSupplier;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.multivariate.MultivariateFloatListFunction;

/**
 Utility methods for Dataset classes.
 */
public class DatasetUtil {
	private DatasetUtil() {
	}

	/**
	 * The result has one column and one row per column of datasets[0]. Every view is moved to the
	 * same column j before the function sees them. An empty array fails at datasets[0].
	 */
	public static Dataset applyFunction(final Dataset[] datasets, final MultivariateFloatListFunction function) {
		final DatasetColumnView[] views = new DatasetColumnView[datasets.length];
		// The loop body is empty; the update expression builds each view and advances i.
		for (int i = 0, length = views.length; i < length; views[i] = new DatasetColumnView(datasets[i++]));
		final RowMajorArray2DDataset stats = new RowMajorArray2DDataset(function.toString(), datasets[0].getColumnCount(), 1);
		for (int j = 0, cols = datasets[0].getColumnCount(); j < cols; j++) {
			for (DatasetColumnView view : views) view.setIndex(j);
			stats.setValue(j, 0, function.evaluate(views));
		}
		return stats;
	}

	/**
	 * Rows are the union of all members, each gene once, and columns are the gene sets. Row order
	 * follows HashSet iteration, not input order. For example, sets {g1,g2} and {g2,g3} give 3
	 * rows × 2 columns, and g2's row is 1,1.
	 */
	public static Dataset asDataset(final List<GeneSet> geneSets) {
		Set<String> union = new HashSet<>();
		for (GeneSet set : geneSets) union.addAll(set.getMembers());
		final List<String> genes = new ArrayList<>(union);

		final Dataset dataset = new FixedSizeAbstractDataset("", genes.size(), geneSets.size()) {

			@Override
			public float getValue(int i, int j) {
				// Values are computed on each read from the gene sets, not stored.
				return geneSets.get(j).contains(genes.get(i)) ? 1 : 0;
			}

			// Writes are ignored, so fill or setValue on this dataset has no effect.
			@Override
			public void setValue(int r, int c, float value) {
			}
		};

		final Vector ids = dataset.getColumnMetadata().add("id", String.class);
		final Vector desc = dataset.getColumnMetadata().add("description", String.class);

		for (int i = 0, size = geneSets.size(); i < size; i++) {
			ids.setValue(i, geneSets.get(i).getName());
			desc.setValue(i, geneSets.get(i).getDescription());
		}
		final Vector geneIds = dataset.getRowMetadata().add("id", String.class);
		for (int i = 0, size = genes.size(); i < size; i++) {
			geneIds.setValue(i, genes.get(i));
		}
		return dataset;
	}

	/**
	 * This is a row-major, read-only view. With 3 columns, index 7 maps to row 2, column 1. The
	 * column count is read on every call, so the view follows size changes in the dataset.
	 */
	public static FloatList asFloatList(final Dataset dataset) {
		return new FloatList() {

			@Override
			public float getValue(int index) {
				int rowIndex = index / dataset.getColumnCount();
				int columnIndex = index % dataset.getColumnCount();
				return dataset.getValue(rowIndex, columnIndex);
			}

			@Override
			public void setValue(int index, float value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public int size() {
				return dataset.getRowCount() * dataset.getColumnCount();
			}
		};
	}

	/**
	 Changes the metadata data type.  Keeps the colors and keeps the values.  All values are converted to the new type.
	 @param project the project
	 @param rows true for row, false for column
	 @param columnName the metadata column name
	 @param newDataType the new data type
	 */
	@SuppressWarnings("deprecation")
	public static void changeDataType(final Project project, boolean rows, String columnName, MetadataDataType newDataType) {
		final VectorColorModel colorModel = rows ? project.getRowColorModel() : project.getColumnColorModel();
		final MetadataModel metadata = rows ? project.getOriginalDataset().getRowMetadata() : project.getOriginalDataset().getColumnMetadata();
		final Vector vector = metadata.get(columnName);
		// Each convertible branch parses every value into newValues before calling setColumnClass.
		// A parse failure throws before the column type changes, so a failed conversion leaves the
		// vector untouched.
		if (newDataType.equals(MetadataDataType.MOLAR_CONCENTRATION)) {
			try {
				Object[] newValues = new Object[metadata.getItemCount()];
				for (int i = 0, length = newValues.length; i < length; i++) {
					Object val = vector.getValue(i);
					if (val != null) newValues[i] = MolarConcentration.parse(String.valueOf(val));
				}
				vector.setColumnClass(MolarConcentration.class);
				for (int i = 0, length = newValues.length; i < length; i++) {
					// The color is looked up for the value still in the vector, before setValue
					// replaces it. It is then registered under the converted value, so a category
					// keeps its color across the type change.
					Color c = colorModel.getMappedValue(vector, vector.getValue(i));
					Object newValue = newValues[i];
					vector.setValue(i, newValue);
					if (c != null) colorModel.setMappedValue(vector, newValue, c);
				}
			} catch (Exception x) {
				x.printStackTrace();
				throw new IllegalArgumentException("Unable to convert " + columnName + " to a molar concentration.");
			}
		} else if (newDataType.equals(MetadataDataType.DATE)) {
			final DateFormat df = DateFormat.getDateInstance();
			try {
				Object[] newValues = new Object[metadata.getItemCount()];
				for (int i = 0, length = newValues.length; i < length; i++) {
					Object val = vector.getValue(i);
					// Long values are taken as epoch milliseconds. Anything else is parsed with
					// the default locale's date format.
					if (val != null) newValues[i] = val instanceof Long ? new Date((Long) val) : df.parse(String.valueOf(val));
				}
				vector.setColumnClass(Date.class);
				for (int i = 0, length = newValues.length; i < length; i++) {
					Color c = colorModel.getMappedValue(vector, vector.getValue(i));
					Object newValue = newValues[i];
					vector.setValue(i, newValue);
					if (c != null) colorModel.setMappedValue(vector, newValue, c);
				}
			} catch (Exception x) {
				throw new IllegalArgumentException("Unable to convert " + columnName + " to a date.");
			}
		} else if (newDataType.equals(MetadataDataType.TEXT)) {
			// This branch has no parse pass and no catch. The type is set first and each non-null
			// value is formatted in place. Null entries stay null and get no color remapping.
			vector.setColumnClass(String.class);
			for (int i = 0, nitems = metadata.getItemCount(); i < nitems; i++) {
				Object value = vector.getValue(i);
				if (value != null) {
					Color c = colorModel.getMappedValue(vector, value);
					Object newValue = Formatter.toString(value);
					vector.setValue(i, newValue);
					if (c != null) colorModel.setMappedValue(vector, newValue, c);
				}
			}
		} else if (newDataType.equals(MetadataDataType.URL)) {
			try {
				Object[] newValues = new Object[metadata.getItemCount()];
				for (int i = 0, length = newValues.length; i < length; i++) {
					Object val = vector.getValue(i);
					if (val != null)
						newValues[i] = new URL(String.valueOf(val));
				}
				vector.setColumnClass(URL.class);
				for (int i = 0, length = newValues.length; i < length; i++) {
					Color c = colorModel.getMappedValue(vector, vector.getValue(i));
					Object newValue = newValues[i];
					vector.setValue(i, newValue);
					if (c != null) colorModel.setMappedValue(vector, newValue, c);
				}
			} catch (Exception x) {
				throw new IllegalArgumentException("Unable to convert " + columnName + " to a URL.");
			}
		} else if (newDataType.equals(MetadataDataType.NUMBER)) {
			try {
				// This is read before setColumnClass changes the class. Molar concentrations are
				// unwrapped with getConcentration rather than parsed from their string form.
				boolean oldDataTypeIsMolarConc = MolarConcentration.class.isAssignableFrom(vector.getColumnClass());
				Object[] newValues = new Object[metadata.getItemCount()];
				for (int i = 0, length = newValues.length; i < length; i++) {
					Object val = vector.getValue(i);
					if (val != null) {
						if (oldDataTypeIsMolarConc)
							newValues[i] = ((MolarConcentration) val).getConcentration();
						else
							newValues[i] = ParserHelper.parseFloatNaN(String.valueOf(val));
					}
				}
				vector.setColumnClass(Float.class);
				for (int i = 0, length = newValues.length; i < length; i++) {
					Color c = colorModel.getMappedValue(vector, vector.getValue(i));
					Object newValue = newValues[i];
					vector.setValue(i, newValue);
					if (c != null) colorModel.setMappedValue(vector, newValue, c);
				}
			} catch (Exception x) {
				throw new IllegalArgumentException("Unable to convert " + columnName + " to a number.");
			}
		} else if (newDataType.equals(MetadataDataType.MOLECULE)) {
			try {
				Object[] newValues = new Object[metadata.getItemCount()];
				for (int i = 0, length = newValues.length; i < length; i++) {
					Object val = vector.getValue(i);
					if (val != null)
						newValues[i] = MoleculeUtil.read(String.valueOf(val));
				}
				vector.setColumnClass(Molecule.class);
				for (int i = 0, length = newValues.length; i < length; i++) {
					Color c = colorModel.getMappedValue(vector, vector.getValue(i));
					Object newValue = newValues[i];
					vector.setValue(i, newValue);
					if (c != null) colorModel.setMappedValue(vector, newValue, c);
				}
			} catch (Exception x) {
				x.printStackTrace();
				throw new IllegalArgumentException("Unable to convert " + columnName + " to a molecule.");
			}
		} else
			System.err.println("Unknown data type");
	}

	/**
	 * The column count, the series list and the starting column metadata all come from
	 * datasets[0]. Rows are stacked in array order. For example, datasets of 2 and 3 rows give 5
	 * rows, and the second dataset fills rows 2 to 4.
	 */
	public static RowMajorArray2DDataset combineRows(final Dataset[] datasets, String name) {
		if (datasets.length == 0) throw new IllegalArgumentException("Datasets array is empty.");
		int rows = 0;
		for (int i = 0; i < datasets.length; i++) rows += datasets[i].getRowCount();
		final RowMajorArray2DDataset mergedDataset = new RowMajorArray2DDataset(name, rows, datasets[0].getColumnCount());
		for (int j = 1; j < datasets[0].getSeriesCount(); j++)
			mergedDataset.addSeries(datasets[0].getSeriesName(j), datasets[0].getSeriesClass(j));
		MetadataUtil.copy(datasets[0].getColumnMetadata(), mergedDataset.getColumnMetadata());
		int rowOffset = 0;
		for (int datasetIdx = 0; datasetIdx < datasets.length; datasetIdx++) {
			Dataset d = datasets[datasetIdx];
			int nmetadata = d.getColumnMetadata().getMetadataCount();
			for (int i = 0; i < nmetadata; i++) {
				// Each dataset writes its column metadata over the same column positions, so for a
				// shared field the last dataset's values remain.
				Vector mergedVector = mergedDataset.getColumnMetadata().get(d.getColumnMetadata().getColumnName(i));
				Vector sourceVector = d.getColumnMetadata().get(i);
				for (int j = 0; j < d.getColumnCount(); j++)
					mergedVector.setValue(j, sourceVector.getValue(j));
			}
			nmetadata = d.getRowMetadata().getMetadataCount();
			for (int i = 0; i < nmetadata; i++) {
				Vector srcVector = d.getRowMetadata().get(i);
				// A row metadata field is created only the first time its name appears. Its class
				// and properties come from the first dataset that has it. Rows from datasets
				// lacking the field keep whatever the new vector holds by default.
				if (mergedDataset.getRowMetadata().getColumnIndex(srcVector.getName()) == -1) {
					Vector dest = mergedDataset.getRowMetadata().add(srcVector.getName(), srcVector.getColumnClass());
					VectorUtil.copyProperties(srcVector, dest);
				}
			}
			nmetadata = d.getRowMetadata().getMetadataCount();
			for (int i = 0; i < nmetadata; i++) {
				Vector mergedVector = mergedDataset.getRowMetadata().get(d.getRowMetadata().getColumnName(i));
				Vector sourceVector = d.getRowMetadata().get(i);
				for (int j = 0; j < d.getRowCount(); j++)
					mergedVector.setValue(j + rowOffset, sourceVector.getValue(j));
			}
			// The column count is the merged dataset's, so every dataset must have at least as
			// many columns as datasets[0].
			for (int i = 0; i < d.getRowCount(); i++)
				for (int j = 0, cols = mergedDataset.getColumnCount(); j < cols; j++)
					mergedDataset.setValue(i + rowOffset, j, d.getValue(i, j));
			// Series are matched by position, not by name.
			for (int seriesIdx = 0; seriesIdx < d.getSeriesCount(); seriesIdx++)
				for (int i = 0; i < d.getRowCount(); i++)
					for (int j = 0, cols = mergedDataset.getColumnCount(); j < cols; j++)
						mergedDataset.setObjectValue(i + rowOffset, j, d.getObjectValue(i, j, seriesIdx), seriesIdx);
			rowOffset += datasets[datasetIdx].getRowCount();
		}
		// Column metadata properties are copied once, after all values are written.
		MetadataUtil.copyProperties(datasets[0].getColumnMetadata(), mergedDataset.getColumnMetadata());
		return mergedDataset;
	}

	public static void copy(final Dataset src, float[][] data) {
		// The data array must have at least as many rows and columns as src.
		for (int i = 0, rows = src.getRowCount(); i < rows; i++)
			for (int j = 0, columns = src.getColumnCount(); j < columns; j++)
				data[i][j] = src.getValue(i, j);
	}

	public static FloatList createFloatListFromFloatListFunction(final Project project, final FloatListFunction f) {
		final DatasetRowView rowView = new DatasetRowView(project.getOriginalDataset());
		return new FloatList() {

			@Override
			public float getValue(int index) {
				// One row view is shared. Each call repositions it before evaluating f.
				rowView.setIndex(index);
				return f.evaluate(rowView);
			}

			@Override
			public void setValue(int index, float value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public int size() {
				return project.getOriginalDataset().getRowCount();
			}

			@Override
			public String toString() {
				return f.toString();
			}
		};
	}

	/**
	 Returns a float list view over the specified row metadata.
	 @param metadataColumnName the metadata name
	 @return a float list view over the specified row metadata
	 */
	public static FloatList createFloatListFromRowMetadata(final Project project, final String metadataColumnName) {
		return new FloatList() {

			@Override
			public float getValue(int index) {
				// The dataset is fetched on every call, so the list follows the project's current
				// original dataset. A null entry raises NullPointerException and a non-Number
				// raises ClassCastException.
				return ((Number) project.getOriginalDataset().getRowMetadata().getValue(index, metadataColumnName)).floatValue();
			}

			@Override
			public void setValue(int index, float value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public int size() {
				return project.getOriginalDataset().getRowCount();
			}

			@Override
			public String toString() {
				return metadataColumnName;
			}
		};
	}

	/**
	 Makes a deep copy of the specified dataset.
	 @param dataset a Dataset
	 @return deep copy of the specified dataset
	 */
	public static RowMajorArray2DDataset deepCopy(final Dataset dataset) {
		if (dataset == null)
			throw new NullPointerException("Dataset is null.");

		float[][] data = new float[dataset.getRowCount()][dataset.getColumnCount()];
		copy(dataset, data);
		
		// Values are copied first, then series are declared and filled, then row and column
		// metadata are copied.
		RowMajorArray2DDataset copy = new RowMajorArray2DDataset(dataset.getName(), data);

		for (int seriesIndex = 1, seriesCount = dataset.getSeriesCount(); seriesIndex < seriesCount; seriesIndex++)
			copy.addSeries(dataset.getSeriesName(seriesIndex), dataset.getSeriesClass(seriesIndex));

		for (int seriesIndex = 0, seriesCount = dataset.getSeriesCount(); seriesIndex < seriesCount; seriesIndex++)
			for (int i = 0, rows = dataset.getRowCount(); i < rows; i++)
				for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++)
					copy.setObjectValue(i, j, dataset.getObjectValue(i, j, seriesIndex), seriesIndex);

		MetadataUtil.copy(dataset.getRowMetadata(), copy.getRowMetadata());
		MetadataUtil.copy(dataset.getColumnMetadata(), copy.getColumnMetadata());

		return copy;
	}

	/**
	 Fills the dataset with the value.
	 @param dataset a dataset
	 @param value the value
	 */
	public static void fill(final Dataset dataset, float value) {
		for (int i = 0, rows = dataset.getRowCount(); i < rows; i++)
			for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++)
				dataset.setValue(i, j, value);
	}

	/**
	 * Creates a view of the dataset as a FloatList
	 *
	 * @param dataset the dataset
	 * @return a view of the dataset as a FloatList
	 */
	public static FloatList floatListView(final Dataset dataset) {
		return new FloatList() {
			// The column count and size are captured once here, unlike asFloatList. Later size
			// changes in the dataset are not reflected.
			private final int ncols = dataset.getColumnCount();
			private final int size = ncols * dataset.getRowCount();

			@Override
			public float getValue(int index) {
				int rowIndex = index / ncols;
				int columnIndex = index % ncols;
				return dataset.getValue(rowIndex, columnIndex);
			}

			@Override
			public void setValue(int index, float value) {
				int rowIndex = index / ncols;
				int columnIndex = index % ncols;
				dataset.setValue(rowIndex, columnIndex, value);
			}

			@Override
			public int size() {
				return size;
			}
		};
	}
	/**
	 Returns the values for the specified column.
	 @param dataset a Dataset
	 @param columnIndex a column index
	 @return an array of values
	 */
	public static float[] getColumn(final Dataset dataset, final int columnIndex) {
		float[] data = new float[dataset.getRowCount()];
		for (int i = 0, length = data.length; i < length; i++)
			data[i] = dataset.getValue(i, columnIndex);
		return data;
	}

	/**
	 Returns the metadata values.
	 @param metadata the metadata
	 @param name the metadata name
	 @param values an array to fill with values
	 @return an array of values (same as values)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] getMetadata(final MetadataModel metadata, final String name, final T[] values) {
		// Exactly values.length entries are read, so the caller sizes the array. The cast is
		// unchecked. A value of the wrong type for the array's runtime component type raises
		// ArrayStoreException.
		for (int i = 0, length = values.length; i < length; i++)
			values[i] = (T) metadata.getValue(i, name);
		return values;
	}

	/**
	 Returns the values for the specified row.
	 @param dataset a Dataset
	 @param rowIndex a row index
	 @return an array of values
	 */
	public static float[] getRow(final Dataset dataset, final int rowIndex) {
		final int columns = dataset.getColumnCount();
		final float[] row = new float[columns];
		for (int j = 0; j < columns; j++)
			row[j] = dataset.getValue(rowIndex, j);
		return row;
	}

	/**
	 Returns the series index for the specified series type or -1 if the series does not exist.
	 @param data a dataset
	 @param c the class type for the series
	 @return the series index
	 */
	public static int getSeriesIndex(final Dataset data, final Class<?> c) {
		// This returns the first series whose class is c or a subtype of c.
		for (int i = 0, size = data.getSeriesCount(); i < size; i++)
			if (c.isAssignableFrom(data.getSeriesClass(i)))
				return i;
		return -1;
	}

	/**
	 Returns the series index for the series name in the dataset or -1 if the series does not exist.
	 @param data a dataset
	 @param name the series name
	 @return the index of the series named <code>name</code>
	 */
	public static int getSeriesIndex(final Dataset data, final String name) {
		// A null name matches no series.
		if (name == null)
			return -1;
		for (int i = 0, size = data.getSeriesCount(); i < size; i++)
			if (data.getSeriesName(i).equals(name))
				return i;
		return -1;
	}

	/**
	 Returns the series names in the dataset.
	 @param data a dataset
	 @return an array of strings naming the series
	 */
	public static String[] getSeriesNames(final Dataset data) {
		String[] s = new String[data.getSeriesCount()];
		for (int i = 0, size = data.getSeriesCount(); i < size; i++)
			s[i] = data.getSeriesName(i);
		return s;
	}

	public static List<String> getSeriesNames(final Dataset data, final Class<?> c) {
		List<String> list = new ArrayList<>();
		for (int i = 0, size = data.getSeriesCount(); i < size; i++)
			if (c.isAssignableFrom(data.getSeriesClass(i)))
				list.add(data.getSeriesName(i));
		return list;
	}

	public static String getToolTipText(final Dataset dataset, final int rowIndex, final int columnIndex, final String rowMetadataField, final String columnMetadataField) {
		// A negative index means the pointer is on a header, not a cell. That side's metadata is
		// omitted, and series values appear only when both indices are valid.
		final MetadataModel rowMetadata = rowIndex >= 0 ? dataset.getRowMetadata() : null;
		final MetadataModel columnMetadata = columnIndex >= 0 ? dataset.getColumnMetadata() : null;
		final StringBuilder tip = new StringBuilder();
		tip.append("<html><table>");
		// The selected fields are listed first in bold. The loops below skip them by name so they
		// do not appear twice.
		final Vector selectedRowVector = rowMetadataField != null && rowMetadata != null ? rowMetadata.get(rowMetadataField) : null;
		if (selectedRowVector != null && MetadataUtil.isToolTipVisible(selectedRowVector)) {
			final Object value = selectedRowVector.getValue(rowIndex);
			if (value != null) {
				tip.append("<tr><td><b>");
				tip.append(selectedRowVector.getName());
				tip.append(":<td><b>");
				tip.append(Formatter.toString(value));
			}
		}
		final Vector selectedColumnVector = columnMetadataField != null && columnMetadata != null ? columnMetadata.get(columnMetadataField) : null;
		if (selectedColumnVector != null && MetadataUtil.isToolTipVisible(selectedColumnVector)) {
			final Object value = selectedColumnVector.getValue(columnIndex);
			if (value != null) {
				tip.append("<tr><td><b>");
				tip.append(selectedColumnVector.getName());
				tip.append(":<td><b>");
				tip.append(Formatter.toString(value));
			}
		}
		if (rowMetadata != null && columnMetadata != null) {
			final int count = dataset.getSeriesCount();
			for (int seriesIndex = 0; seriesIndex < count; seriesIndex++) {
				final Object seriesValue = dataset.getObjectValue(rowIndex, columnIndex, seriesIndex);
				if (seriesValue != null) {
					tip.append("<tr><td>");
					// With a single series the label is "Value" instead of the series name.
					tip.append(count == 1 ? "Value" : dataset.getSeriesName(seriesIndex));
					tip.append(":<td>");
					// Series values that supply their own tool tip text are shown as is. Numbers
					// are formatted, and anything else is appended via its string form.
					if (seriesValue instanceof ToolTipSupplier)
						tip.append(((ToolTipSupplier) seriesValue).getToolTipText());
					else
						tip.append(seriesValue instanceof Number ? Formatter.format((Number) seriesValue) : seriesValue);
				}
			}
		}
		if (rowMetadata != null) {
			for (int j = 0, ncols = rowMetadata.getMetadataCount(); j < ncols; j++) {
				final Vector v = rowMetadata.get(j);
				if (!v.getName().equals(rowMetadataField) && MetadataUtil.isToolTipVisible(v)) {
					final Object value = v.getValue(rowIndex);
					if (value != null) {
						tip.append("<tr><td>");
						tip.append(rowMetadata.getColumnName(j));
						tip.append(":<td>");
						tip.append(Formatter.toString(value));
					}
				}
			}
		}
		if (columnMetadata != null) {
			for (int j = 0, ncols = columnMetadata.getMetadataCount(); j < ncols; j++) {
				final Vector v = columnMetadata.get(j);
				if (!v.getName().equals(columnMetadataField) && MetadataUtil.isToolTipVisible(v)) {
					final Object value = v.getValue(columnIndex);
					if (value != null) {
						tip.append("<tr><td>");
						tip.append(v.getName());
						tip.append(":<td>");
						tip.append(Formatter.toString(value));
					}
				}
			}
		}
		tip.append("</table>");
		return tip.toString();
	}

	/**
	 Returns the maximum value.
	 @param dataset a Dataset
	 @return the maximum value
	 */
	public static float max(final Dataset dataset) {
		// This starts at -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float.
		// NaN and infinities are skipped. An empty dataset, or one with no finite values, returns
		// -Float.MAX_VALUE.
		float max = -Float.MAX_VALUE;
		for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
			for (int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
				float d = dataset.getValue(i, j);
				if (!Float.isInfinite(d) && !Float.isNaN(d)) max = Math.max(max, d);
			}
		}
		return max;
	}

	/**
	 Returns the minimum value.
	 @param dataset a Dataset
	 @return the minimum value
	 */
	public static float min(final Dataset dataset) {
		// NaN and infinities are skipped. An empty dataset, or one with no finite values, returns
		// Float.MAX_VALUE.
		float min = Float.MAX_VALUE;
		for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
			for (int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
				float d = dataset.getValue(i, j);
				if (!Float.isInfinite(d) && !Float.isNaN(d)) min = Math.min(min, d);
			}
		}
		return min;
	}

	public static void printValues(final Dataset dataset) {
		for (int i = 0; i < dataset.getRowCount(); i++) {
			for (int j = 0; j < dataset.getColumnCount(); j++) {
				if (j > 0)
					System.out.print(", ");
				System.out.print(Formatter.format(dataset.getValue(i, j)));
			}
			System.out.println();
		}
	}

	/**
	 Creates a shallow copy of a dataset by copying the header info but
	 leaving the datamass untouched (returning a view). The metadata columns
	 are indepedent and the properties are the same object references, while the
	 name of the dataset is different.
	 @param dataset a dataset
	 @return shallow copy of a dataset by copying the header info but
	 leaving the datamass untouched (returning a view)
	 */
	public static Dataset shallowCopy(final Dataset dataset) {
		// The metadata models are new and sized to the source, so adding or removing fields on the
		// copy does not touch the source. Values are still read through from the source dataset.
		MetadataModel copyRowMetadata = new DefaultMetadataModel(dataset.getRowCount());
		MetadataModel copyColumnMetadata = new DefaultMetadataModel(dataset.getColumnCount());
		MetadataUtil.copy(dataset.getRowMetadata(), copyRowMetadata);
		MetadataUtil.copy(dataset.getColumnMetadata(), copyColumnMetadata);

		Dataset shallowCopy = new DatasetAdapterProperties(dataset) {
			// The name starts as the source's name; setName changes only the copy.
			private String name = this.dataset.getName();

			@Override
			public MetadataModel getColumnMetadata() {
				return copyColumnMetadata;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public MetadataModel getRowMetadata() {
				return copyRowMetadata;
			}

			@Override
			public void setName(String name) {
				this.name = name;
			}
		};
		// Formula metadata is recomputed against the copy's own row and column views after the
		// copied models are in place.
		MetadataUtil.updateFormulaValues(new DatasetRowView(shallowCopy), shallowCopy.getRowMetadata());
		MetadataUtil.updateFormulaValues(new DatasetColumnView(shallowCopy), shallowCopy.getColumnMetadata());
		return shallowCopy;
	}

	/**
	 Returns a sliced view of the dataset specied by the row and column index arrays.
	 Slicing returns a subset of the dataset as specified by the row and column indices.
	 @param rowIndices the row indices to include in the view
	 @param columnIndices the column indices to include in the view
	 @return a sliced view of the dataset specied by the row and column index arrays
	 */
	public static Dataset sliceView(final Dataset dataset, final int[] rowIndices, final int[] columnIndices) {
		// With both index arrays null, the same dataset is returned, not a view.
		return rowIndices == null && columnIndices == null ? dataset : new SlicedDatasetView(dataset, rowIndices, columnIndices);
	}
	/**
	 Returns a flattened float array in column major order.  You can recreate the matrix via the following pseudocode:
	 <code>
	 float[] values = DatasetUtil.toColumnMajorArray(dataset);
	 Dataset dataset = ...;
	 for (int j = 0, ncols = dataset.getColumnCount(); j < ncols; j++)
	 for (int i = 0, nrows = dataset.getRowCount(); i < nrows; i++)
	 dataset.setValue(i,j,values[i + j * nrows]);
	 </code>
	 @param dataset a Dataset
	 @return the flatten array
	 */
	public static float[] toColumnMajorArray(final Dataset dataset) {
		// Column-major layout: with 2 rows, element (1,2) lands at 1 + 2×2 = 5.
		float[] array = new float[dataset.getColumnCount() * dataset.getRowCount()];
		for (int j = 0, ncols = dataset.getColumnCount(); j < ncols; j++)
			for (int i = 0, nrows = dataset.getRowCount(); i < nrows; i++)
				array[i + j * nrows] = dataset.getValue(i, j);
		return array;
	}

	/**
	 Returns a view of the Dataset that has switched rows and columns.
	 @param dataset a Dataset
	 @return a view of the Dataset that has switched rows and columns
	 */
	public static Dataset transposeView(final Dataset dataset) {
		return new TransposedDataset(dataset);
	}

	/**
	 Return a comma separated list of values.
	 @param dataset a Dataset
	 @return a string of comma separated list of values.
	 */
	public static String valuesToString(final Dataset dataset) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0, nrows = dataset.getRowCount(); i < nrows; i++) {
			// Rows are separated by newlines and values within a row by commas, with no trailing
			// separator.
			if (i > 0)
				sb.append("\n");
			for (int j = 0, ncols = dataset.getColumnCount(); j < ncols; j++) {
				if (j > 0)
					sb.append(",");
				sb.append(Formatter.format(dataset.getValue(i, j)));
			}
		}
		return sb.toString();
	}
}
