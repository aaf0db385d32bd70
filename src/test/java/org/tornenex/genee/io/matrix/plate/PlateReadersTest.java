package org.tornenex.genee.io.matrix.plate;

import static org.junit.Assert.assertEquals;

import com.jidesoft.swing.JideButton;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.gui.NullProgressNotifier;
import org.tornenex.genee.gui.actions.InputWindowDriver;
import org.tornenex.genee.gui.parameters.FileInputParameter;
import org.tornenex.genee.heatmap.OpenPlateFiles;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.matrix.Dataset;

/**
 * The plate files of File > Import, read plate by plate and laid out one column per plate.
 */
public class PlateReadersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	private String write(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void envisionPlatesKeepTheirBarcodesAndLayOutByPlateColumn() throws Exception {
		String file = write("env.txt", "EnVision export\nPlate\tRepeat\tBarcode\n"
				+ "Plate information\nPlate\tRepeat\tBarcode\n1\t1\tBC001\nResults for Plate 1\n\t01\t02\t03\nA\t1\t2\t3\nB\t4\t5\t6\n\n"
				+ "Plate information\nPlate\tRepeat\tBarcode\n2\t1\tBC002\nResults for Plate 2\n\t01\t02\t03\nA\t7\t8\t9\nB\t10\t11\t12\n\n");
		List<Dataset> plates = new EnVisionTxtReader().read(file);
		assertEquals(2, plates.size());
		assertEquals("BC002", plates.get(1).getProperty("barcode"));

		Dataset d = PlateUtil.toPlateColumn(plates, "env.txt");
		assertEquals(6, d.getRowCount());
		// row 3 is plate column 2, row B
		assertEquals(2, d.getRowMetadata().getValue(3, "plate column"));
		assertEquals("B", d.getRowMetadata().getValue(3, "plate row"));
		assertEquals(11f, d.getValue(3, 1), 0f);
		assertEquals("BC002", d.getColumnMetadata().getValue(1, "barcode"));

		// well contents: each plate finds its mapping through the file it was read from
		String mapping = write("map.txt", "plate\twell\tcompound\tdose\n1\tA01\tX\t1\n2\tB03\tX\t1\n");
		d = PlateUtil.toWellContents(plates, Collections.singletonMap(file, PlateUtil.createPlateAndWellSampleInfoFile(
				new NullProgressNotifier(), mapping, null)), new String[]{"dose"}, new String[]{"compound"}, "env.txt");
		assertEquals(6.5f, d.getValue(0, 0), 0f);
	}

	@Test
	public void analystPlatesFollowEachOtherAfterFiveHeaderLines() throws Exception {
		String file = write("analyst.txt", "Analyst export\nh1\nh2\nh3\nh4\nh5\n1\t2\t3\n4\t5\t6\n\n"
				+ "h1\nh2\nh3\nh4\nh5\n7\t8\t9\n10\t11\t12\n\n");
		List<Dataset> plates = new AnalystReader().read(file);
		assertEquals(2, plates.size());
		assertEquals("2", plates.get(1).getName());
		assertEquals(12f, plates.get(1).getValue(1, 2), 0f);
		assertEquals("B", plates.get(1).getRowMetadata().getValue(1, "Id"));
	}

	/**
	 * File > Import with the well-contents layout: the mapping file, then its pairing with the
	 * plate file, then compound on heat map rows and dose on columns. Compound X sits in row A of
	 * plate 1 and row B of plate 2, so its cells hold the median of those wells.
	 */
	@Test
	public void wellContentsImportLaysOutTheMappingFieldsChosenInTheWizard() throws Exception {
		String plates = write("analyst.txt", "Analyst export\nh1\nh2\nh3\nh4\nh5\n1\t2\n3\t4\n\n"
				+ "h1\nh2\nh3\nh4\nh5\n5\t6\n7\t8\n\n");
		String mapping = write("map.txt", "plate\twell\tcompound\tdose\n1\tA01\tX\t1\n1\tA02\tX\t10\n"
				+ "1\tB01\tY\t1\n1\tB02\tY\t10\n2\tA01\tZ\t1\n2\tA02\tZ\t10\n2\tB01\tX\t1\n2\tB02\tX\t10\n");
		Dataset d = InputWindowDriver.importWith(wizard -> {
			new OpenPlateFiles(new String[]{plates}, "Analyst");
			for (JRadioButton b : find(wizard, JRadioButton.class)) {
				if (b.getText().equals("by well contents")) {
					b.doClick();
				}
			}
			FileInputParameter mappingFiles = find(wizard, FileInputParameter.class).get(0);
			mappingFiles.getTextField().setText(mapping);
			mappingFiles.getTextField().postActionEvent();
			// OK on the layout and mapping step, then on the plate and mapping file pairing
			wizard.getRootPane().getDefaultButton().doClick();
			wizard.getRootPane().getDefaultButton().doClick();
			// the layout step's lists: rows, fields, columns; its move buttons follow the rows
			// list (move, delete) and the fields list (move, delete)
			List<JList> lists = find(wizard, JList.class);
			List<JideButton> buttons = find(wizard, JideButton.class);
			lists.get(1).setSelectedValue("compound", false);
			buttons.get(0).doClick();
			lists.get(1).setSelectedValue("dose", false);
			buttons.get(2).doClick();
			wizard.getRootPane().getDefaultButton().doClick();
		});
		Set<String> cells = new TreeSet<String>();
		for (int i = 0; i < d.getRowCount(); i++) {
			for (int j = 0; j < d.getColumnCount(); j++) {
				cells.add(d.getRowMetadata().getValue(i, "compound") + "@" + d.getColumnMetadata().getValue(j, "dose") + "=" + d.getValue(i, j));
			}
		}
		assertEquals(new TreeSet<String>(Arrays.asList("X@1.0=4.0", "X@10.0=5.0", "Y@1.0=3.0", "Y@10.0=4.0", "Z@1.0=5.0", "Z@10.0=6.0")), cells);
	}
}
