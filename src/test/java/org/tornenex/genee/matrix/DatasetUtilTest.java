/*
 * Checks DatasetUtil's slice and transpose views, which read and write through to the source
 * dataset, its deep copy of extra series, and a type change that turns molar concentration text
 * into micromolar numbers.
 */
package org.tornenex.genee.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.tornenex.genee.gui.actions.MetadataDataType;
import org.tornenex.genee.heatmap.DefaultProject;

public class DatasetUtilTest {

	/**
	 * Cell (i, j) holds 10 × i + j, and the row ids are r0 to r2, so any cell's origin can be read
	 * from its value.
	 */
	private static RowMajorArray2DDataset dataset() {
		RowMajorArray2DDataset d = new RowMajorArray2DDataset("d", new float[][]{{0, 1, 2}, {10, 11, 12}, {20, 21, 22}});
		Vector ids = d.getRowMetadata().add("Id", String.class);
		for (int i = 0; i < 3; i++) ids.setValue(i, "r" + i);
		return d;
	}

	@Test
	public void sliceViewReadsAndWritesThroughToTheSelectedCells() {
		RowMajorArray2DDataset d = dataset();
		// addSeries returns the new series' index, which later calls use to reach its object
		// values.
		int calls = d.addSeries("Calls", Character.class);
		d.setObjectValue(2, 1, 'P', calls);
		// The slice takes rows 2 and 0 in that order and column 1, so slice (0, 0) is source (2,
		// 1) = 21 and slice row 1 maps to source row 0.
		Dataset slice = DatasetUtil.sliceView(d, new int[]{2, 0}, new int[]{1});
		assertEquals(2, slice.getRowCount());
		assertEquals(1, slice.getColumnCount());
		assertEquals(21f, slice.getValue(0, 0), 0f);
		assertEquals('P', slice.getObjectValue(0, 0, calls));
		assertEquals("r2", slice.getRowMetadata().getValue(0, "Id"));
		slice.setValue(1, 0, 99);
		slice.getRowMetadata().setValue(1, "Id", "x");
		// The write at slice (1, 0) lands on source (0, 1), and the Id changed through the slice
		// shows in the source's metadata.
		assertEquals(99f, d.getValue(0, 1), 0f);
		assertEquals("x", d.getRowMetadata().getValue(0, "Id"));
	}

	@Test
	public void transposeViewSwitchesRowsAndColumnsAndWritesThrough() {
		RowMajorArray2DDataset d = dataset();
		Dataset t = DatasetUtil.transposeView(d);
		// t(2, 1) reads source (1, 2) = 12, and the source's row metadata becomes the transpose's
		// column metadata.
		assertEquals(12f, t.getValue(2, 1), 0f);
		assertSame(d.getRowMetadata(), t.getColumnMetadata());
		t.setValue(0, 2, -1);
		assertEquals(-1f, d.getValue(2, 0), 0f);
	}

	@Test
	public void deepCopyKeepsAnAddedSeriesBesideSeriesZero() {
		RowMajorArray2DDataset d = dataset();
		assertEquals(1, d.addSeries("Calls", Character.class));
		d.setObjectValue(0, 1, 'A', 1);
		RowMajorArray2DDataset copy = DatasetUtil.deepCopy(d);
		assertEquals(2, copy.getSeriesCount());
		assertEquals(Float.class, copy.getSeriesClass(0));
		assertEquals("Calls", copy.getSeriesName(1));
		assertEquals('A', copy.getObjectValue(0, 1, 1));
		// Series 0 stays Float, so its object value is the boxed float 1 from cell (0, 1).
		assertEquals(1f, copy.getObjectValue(0, 1, 0));
		assertEquals(1f, copy.getValue(0, 1), 0f);
	}

	@Test
	public void molarConcentrationsBecomeMicromolarNumbers() {
		RowMajorArray2DDataset d = dataset();
		Vector dose = d.getRowMetadata().add("Dose", String.class);
		dose.setValue(0, "5nM");
		dose.setValue(1, "2mM");
		DefaultProject project = new DefaultProject(d);
		// The text is first parsed as molar concentrations and then turned into plain numbers, so
		// 5nM becomes 0.005 and 2mM becomes 2000, in micromolar.
		DatasetUtil.changeDataType(project, true, "Dose", MetadataDataType.MOLAR_CONCENTRATION);
		DatasetUtil.changeDataType(project, true, "Dose", MetadataDataType.NUMBER);
		assertEquals(0.005f, (Float) dose.getValue(0), 1e-6f);
		// The wider tolerance allows for float rounding at 2000.
		assertEquals(2000f, (Float) dose.getValue(1), 0.01f);
	}
}
