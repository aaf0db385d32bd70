/*
 * Opens files as heat-map datasets in background tasks and adds each result to the application as
 * a folder node. The public load decides between a map file, a merged ranked-list dataset and
 * opening each file separately. A single file is read through a project reader when one recognises
 * it, picking up sibling .gtr/.atr dendrogram files; otherwise it goes to doImport. doImport reads
 * the file into a table model and hands it to Importer. Reading happens in each task's
 * doInBackground, and succeeded does the adding or import step.
 */
package org.tornenex.genee.heatmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.clustering.hierarchical.AtrGtrDendrogram;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.menu.file.Importer;
import org.tornenex.genee.heatmap.menu.file.StringTableModel;
import org.tornenex.genee.io.excel.Array2DContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class OpenDatasetFile {

    /**
     * Only static entry points are used, so no instance is ever created.
     */
    private OpenDatasetFile() {
    }

    /**
     * Extensions are checked across all files. Any ".map" file opens only the last map file given.
     * Otherwise any ".rnk" file merges every file as a ranked list. Otherwise each file opens on its
     * own. An empty array opens nothing.
     */
    public static void load(String[] files) throws IOException {

        // The flags are set over the whole array before any opening starts, so one .map or .rnk
        // anywhere changes how every file is handled.
        boolean isRnk = false;
        boolean isMap = false;
        String mapFile = null;

        for (String file : files) {
            if ("rnk".equalsIgnoreCase(IOUtil.getExtension(file))) {
                isRnk = true;
            } else if ("map".equalsIgnoreCase(IOUtil.getExtension(file))) {
                isMap = true;
                mapFile = file;
            }
        }

        if (isMap) {
            OpenMapFile.open(mapFile);
        } else if (isRnk) {
            new BackgroundTask<ProjectGENEEResultTreeNode>("Open File") {

                protected ProjectGENEEResultTreeNode doInBackground() throws Exception {

                    // read first dataset and use it for the row metadata
                    Dataset rankedList = ProjectIO.readProject(files[0]).getOriginalDataset();
                    // Rows come from the first ranked list and there is one column per file, in
                    // the order given; row ids are copied from the first list's first row-metadata
                    // column.
                    RowMajorArray2DDataset combinedDataset =
                            new RowMajorArray2DDataset("Ranked Lists", rankedList.getRowCount(), files.length);
                    Vector rowIds = MetadataUtil.addColumnVector(combinedDataset.getRowMetadata(), "Id", String.class);
                    // Later lists are aligned to rows through this map of the first list's row
                    // names, so a name absent from the first file is dropped.
                    Map<String, Integer> rowNameToIndex = VectorUtil.createValueToIndexMap(rankedList.getRowMetadata().get(0));
                    // Column 0 takes the first list's values and every other cell starts as NaN,
                    // so a row missing from a later list stays NaN. Example: first list A,B,C and
                    // second list B,D gives column 1 = NaN, B's value, NaN, and D is ignored.
                    for (int i = 0, nrows = combinedDataset.getRowCount(); i < nrows; i++) {
                        rowIds.setValue(i, rankedList.getRowMetadata().getValue(i, 0));
                        combinedDataset.setValue(i, 0, rankedList.getValue(i, 0));
                        for (int j = 1, ncols = combinedDataset.getColumnCount(); j < ncols; j++) {
                            combinedDataset.setValue(i, j, Float.NaN);
                        }
                    }
                    // Each column's "Ranked List" value is the base name of the file that filled
                    // it, at the same index.
                    Vector fileNameVector = MetadataUtil.addRowVector(combinedDataset.getColumnMetadata(), "Ranked List", String.class);
                    fileNameVector.setValue(0, IOUtil.getBaseFileName(rankedList.getName()));
                    // The column index equals the file's index in the array, starting at 1 because
                    // column 0 was filled above.
                    for (int rankedListIndex = 1; rankedListIndex < files.length; rankedListIndex++) {
                        rankedList = ProjectIO.readProject(files[rankedListIndex]).getOriginalDataset();
                        fileNameVector.setValue(rankedListIndex, IOUtil.getBaseFileName(rankedList.getName()));
                        for (int i = 0, nrows = rankedList.getRowCount(); i < nrows; i++) {
                            Integer rowIndex = rowNameToIndex.get(rankedList.getRowMetadata().getValue(i, 0));
                            if (rowIndex != null) {
                                combinedDataset.setValue(rowIndex, rankedListIndex, rankedList.getValue(i, 0));
                            }
                        }
                    }

                    History history = new History("Open file");
                    // Unlike the single-file path, this history has no "File" entry.
                    return new ProjectGENEEResultTreeNode(new DefaultProject(combinedDataset), history);
                }

                @Override
                protected void succeeded(ProjectGENEEResultTreeNode node) {

                    if (node != null) {
                        // If there is only one file read, then we can set that file path on the node
                        if (files.length == 1) {
                            File f = new File(files[0]);
                            if (f.exists()) {
                                node.setFile(f);
                            }
                        }

                        // The folder node is labelled with the last audit-trail entry of the new
                        // node.
                        Application.add(new GENEEFolderNode("Open File", node.getAuditTrail().last(), node));
                    }
                }
            }.execute();
        } else {
            for (String file : files) {
                load(file);
            }
        }
    }

    /**
     * A null path is skipped; a missing file throws before any task starts, so later files in the
     * caller's loop are not opened.
     */
    private static void load(String file) throws FileNotFoundException {

        if (file == null) {
            return;
        }

        if (!new File(file).exists()) {
            throw new FileNotFoundException("File " + file + " not found.");
        }

        // The reader is only checked here to choose between import and project reading; createNode
        // looks it up again in the background.
        final ProjectReader reader = ProjectIO.getProjectReader(file);
        if (reader == null) {
            doImport(file);
            return;
        }

        String atrFile = null;
        String gtrFile = null;
        // Companion dendrogram files are looked for in the same directory with the same base name,
        // e.g. base name "data" gives data.gtr and data.atr.
        String baseName = IOUtil.getBaseFileName(file);
        File f = new File(file);
        if (f.exists()) {
            File gtr = new File(f.getParentFile(), baseName + ".gtr");
            if (gtr.exists()) {
                // If the canonical path can't be resolved, that dendrogram is left unset and the
                // file still opens.
                try {
                    gtrFile = gtr.getCanonicalPath();
                } catch (IOException e) {
                    // drop
                }
            }
            File atr = new File(f.getParentFile(), baseName + ".atr");
            if (atr.exists()) {
                try {
                    atrFile = atr.getCanonicalPath();
                } catch (IOException e) {
                    // drop
                }
            }
        }
        // Final copies are needed because the anonymous task captures them.
        final String finalGtrFile = gtrFile;
        final String finalAtrFile = atrFile;
        new BackgroundTask<ProjectGENEEResultTreeNode>("Open File") {

            protected ProjectGENEEResultTreeNode doInBackground() throws Exception {
                return createNode(file, finalAtrFile, finalGtrFile);
            }

            @Override
            protected void succeeded(ProjectGENEEResultTreeNode node) {
                if (node != null) {
                    // The node gets a file only if the path still exists when the task finishes.
                    File f = new File(file);
                    if (f.exists()) {
                        node.setFile(f);
                    }
                    Application.add(new GENEEFolderNode("Open File", node.getAuditTrail().last(), node));
                }
            }
        }.execute();
    }

    /**
     * Returns a node for the file, or null after reporting a read error or after handing the file
     * to doImport. Dendrograms are attached only when the name ends in .cdt, in any letter case,
     * and the matching path is given. The history records the input path.
     */
    public static ProjectGENEEResultTreeNode createNode(String inputFile, String atrFile, String gtrFile) {

        boolean cdt = inputFile.toLowerCase().endsWith(".cdt");
        ProjectReader reader = ProjectIO.getProjectReader(inputFile);
        Project p = null;
        if (reader != null) {

            try {

                p = ProjectIO.readProject(inputFile);

            } catch (IOException x) {
                // On a read error the trace, a dialog and a stderr line are shown, and null tells
                // the caller to add nothing.
                x.printStackTrace();
                UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), x.getMessage());
                System.err.println("Error reading " + inputFile);
                return null;
            }
        }
        // A null project, whether from no reader or from the reader, sends the file to the table
        // import instead.
        if (p == null) {
            doImport(inputFile);
            return null;
        }
        final Dataset dataset = p.getOriginalDataset();

        AtrGtrDendrogram gtrReader = null;
        // Gene ids are taken from the "gene id" row metadata in row order and passed with the .gtr
        // path. A read failure shows a dialog and then rethrows unchecked, which fails the task.
        if (cdt && gtrFile != null) {
            try {
                String[] geneIds = new String[dataset.getRowCount()];
                for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
                    geneIds[i] = (String) dataset.getRowMetadata().getValue(i, "gene id");
                }
                gtrReader = new AtrGtrDendrogram(geneIds, gtrFile);
            } catch (IOException e) {
                UIUtil.showErrorDialog(null, "An error occurred while reading the file " + gtrFile);
                throw new RuntimeException(e);
            }
        }

        AtrGtrDendrogram atrReader = null;
        // Array ids come from the "array id" column metadata in column order, handled the same way
        // as the rows.
        if (cdt && atrFile != null) {
            try {
                String[] arrayIds = new String[dataset.getColumnCount()];
                for (int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
                    arrayIds[j] = (String) dataset.getColumnMetadata().getValue(j, "array id");
                }
                atrReader = new AtrGtrDendrogram(arrayIds, atrFile);
            } catch (IOException e) {
                UIUtil.showErrorDialog(null, "An error occurred while reading the file " + atrFile);
                throw new RuntimeException(e);
            }
        }

        if (dataset != null) {

            if (gtrReader != null) {
                p.setRowDendrogram(gtrReader);
            }
            if (atrReader != null) {
                p.setColumnDendrogram(atrReader);
            }
            History history = new History("Open file");
            history.add("File", inputFile);
            return new ProjectGENEEResultTreeNode(p, history);
        }

        return null;
    }

    private static void doImport(final String file) {

        final boolean isExcelFile = ExcelReader.isExcelFile(file);
        File f = new File(file);
        // Excel files always take the in-memory path; other files do so only if they exist and are
        // under 512 * 1024 * 1024 = 536,870,912 bytes. Larger or missing files go straight to the
        // line-seeking table model.
        if (isExcelFile || (f.exists() && (f.length() < 512 * 1024 * 1024))) {

            String sheet = null;
            if (isExcelFile) {
                // The first sheet is the default; the user is asked to choose only when there is
                // more than one. This happens before the task starts.
                String[] sheets = ExcelReader.getSheetNames(file);
                sheet = sheets[0];
                if (sheets.length > 1) {
                    sheet = (String) JOptionPane.showInputDialog(
                            UIUtil.getCurrentFrame(),
                            "Select Excel Sheet",
                            "Select Excel Sheet",
                            JOptionPane.PLAIN_MESSAGE, IconManager.loadIcon("heatmap-64.gif"), sheets, sheets[0]);
                }
            }
            final String finalSheet = sheet;

            new BackgroundTask<TableModel>("Reading " + new File(file).getName()) {

                protected TableModel doInBackground() throws Exception {
                    try {
                        // The same reader and Array2DContentHandler produce the whole String[][]
                        // for both Excel and non-Excel files in this branch.
                        String[][] array2d =
                                ((Array2DContentHandler) new org.tornenex.genee.io.excel.ExcelReader(file, finalSheet, new Array2DContentHandler()).getContentHandler()).getData();
                        return new StringTableModel(array2d);
                    } catch (OutOfMemoryError x) {
                        System.err.println("Not enough memory");
                        if (isExcelFile) {
                            throw x;
                        } else {
                            return new SeekableLineInputStreamTableModel(file);
                        }
                    }
                }

                @Override
                protected void succeeded(TableModel tableModel) {
                    // Building the Importer is the whole hand-off of the table to the import step.
                    new Importer(tableModel, new File(file).getName());
                }
            }.execute();
        } else {
            new BackgroundTask<TableModel>("Reading " + new File(file).getName()) {
                protected TableModel doInBackground() throws Exception {
                    return new SeekableLineInputStreamTableModel(file);
                }

                @Override
                protected void succeeded(TableModel tableModel) {
                    new Importer(tableModel, new File(file).getName());
                }
            }.execute();
        }
    }
}
