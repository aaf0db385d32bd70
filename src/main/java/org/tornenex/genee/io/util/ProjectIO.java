/*
 * Maps file suffixes to readers and format names to writers, with both maps filled once in the
 * static block, and routes all project reading and writing through them. Reading a path picks a
 * reader by extension, or sniffs the first line when no reader matches, then adjusts metadata
 * visibility and classes on the loaded dataset. A second read path builds a dataset from a string
 * table, where the leading rows hold column metadata and the leading columns hold row metadata.
 * Writing uses a writer chosen by format name or passed in, may fix the file extension, and sends
 * GCTX straight to the path while the other formats go through a PrintWriter.
 */
package org.tornenex.genee.io.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.tornenex.genee.clustering.hierarchical.algorithm.CdtWriter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.menu.file.StringTableModel;
import org.tornenex.genee.io.matrix.ListFileWriter;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.matrix.ProjectWriter;
import org.tornenex.genee.io.matrix.RnkReader;
import org.tornenex.genee.io.matrix.TxtProjectWriter;
import org.tornenex.genee.io.matrix.gct.GctReader;
import org.tornenex.genee.io.matrix.gct.GctWriter12;
import org.tornenex.genee.io.matrix.gct.GctWriter13;
import org.tornenex.genee.io.matrix.gctx.GctxProjectReader;
import org.tornenex.genee.io.matrix.gctx.GctxProjectWriter;
import org.tornenex.genee.io.matrix.geneset.GmtDatasetReader;
import org.tornenex.genee.io.matrix.geneset.GmxDatasetReader;
import org.tornenex.genee.io.matrix.gpr.GprReader;
import org.tornenex.genee.io.matrix.res.ResReader;
import org.tornenex.genee.io.matrix.stanford.CdtReader;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

/**
 * Factory class to provide access to various implementations of ProjectReader and ProjectWriter.
 */
public class ProjectIO {

    /**
     * Keyed by each writer's format name; a later writer with the same name replaces an earlier
     * one, and an unknown name makes the writeProject overloads throw IOException.
     */
    private static Map<String, ProjectWriter> formatNameToWriterMap = new HashMap<String, ProjectWriter>();
    /**
     * Keys are stored lowercased, so a lookup finds a reader only when the extension passed in is
     * lowercase; a suffix claimed by two readers maps to the one later in the list.
     */
    private static Map<String, ProjectReader> suffixToReader;

    static {
        List<ProjectWriter> writers = Arrays.asList(
                new GctWriter12(),
                new GctWriter13(),
                new TxtProjectWriter(),
                new CdtWriter(),
                new GctxProjectWriter(),
                new ListFileWriter());
        ProjectIO.addWriters(writers.iterator());


        // Must be assigned before addReaders runs, because addReaders puts into this map and would
        // throw NullPointerException while it is still null.
        suffixToReader = new HashMap<String, ProjectReader>();
        List<ProjectReader> readers = Arrays.asList(
                new GctReader(),
                new ResReader(),
                new CdtReader(),
                new GprReader(),
                new RnkReader(),
                new GctxProjectReader(),
                new GmxDatasetReader(),
                new GmtDatasetReader()
        );
        ProjectIO.addReaders(readers.iterator());
    }

    private ProjectIO() {
        // hide constructor
    }

    /**
     * Returns null when no reader claims the extension, which readProject(String) takes as the cue
     * to inspect the file's contents.
     */
    public static ProjectReader getProjectReader(String pathname) {
        String ext = IOUtil.getExtension(pathname);
        return suffixToReader.get(ext);
    }

    /**
     * Wraps the raw array in a table model so it gets the same header and data splitting as
     * readProject(TableModel, ...).
     */
    public static Project read(String[][] matrix, int dataColumnStart, int dataRowStart, String datasetName) {
        return readProject(new StringTableModel(matrix), dataColumnStart, dataRowStart, datasetName);
    }

    public static Project readProject(String pathname) throws IOException {

        // First try reading extension
        ProjectReader reader = getProjectReader(pathname);

        if(reader == null) {
            // Slow test: look at the first line of the file
            BufferedReader br = IOUtil.getBufferedReader(pathname);
            String line = br.readLine();
            br.close();

            // Only a first line starting with "#1.3" is recognized; any other first line, or an
            // empty file, makes the method return null without reading the rest of the file.
            if(line != null && line.startsWith("#1.3")) {
                reader = new GctReader();
            } else {
                return null;
            }
        }

        // If the reader returns null, the metadata post-processing below is skipped and null is
        // returned.
        Project p = reader.read(pathname);
        if(p != null) {

            boolean isGctx = reader instanceof GctxProjectReader;

            // Skip the visibility heuristics if the dataset was created by the genee app
            if(p.getOriginalDataset().getProperty("genee.options") == null) {
                MetadataUtil.setColumnMetadataVisibility(p.getOriginalDataset().getColumnMetadata());
                MetadataUtil.setRowMetadataVisibility(p.getOriginalDataset().getRowMetadata());
            }

            // GCTX is already doing this.
            MetadataUtil.maybeConvertMetadataClass(p.getOriginalDataset(), !isGctx);

            // Datasets loaded by the GMT and GMX gene set readers get the property "isBinary" set
            // to true.
            if (reader instanceof GmtDatasetReader || reader instanceof GmxDatasetReader) {
                p.getOriginalDataset().setProperty("isBinary", true);
            }

        }
        return p;

    }

    /**
     * The top dataRowStart rows hold column metadata, with names in column 0; the left
     * dataColumnStart columns hold row metadata, with names in row 0; and the remaining block is
     * parsed as float values.
     */
    public static Project readProject(TableModel tableModel, int dataColumnStart, int dataRowStart, String datasetName) {

        // Example: a 5-row by 4-column table with dataRowStart 1 and dataColumnStart 2 gives a
        // dataset of 4 rows and 2 columns.
        int columns = tableModel.getColumnCount() - dataColumnStart;
        int rows = tableModel.getRowCount() - dataRowStart;
        Dataset dataset = new RowMajorArray2DDataset(datasetName, rows, columns);


        // column metadata
        if (dataColumnStart > 0) {
            // Header rows are read only when dataColumnStart is above 0, since each row's metadata
            // name comes from its cell in column 0.
            for (int i = 0; i < dataRowStart; i++) {
                String name = (String) tableModel.getValueAt(i, 0);
                // Null, empty or "na" names all become "Annotation".
                if (name == null || name.equals("") || name.equals("na")) {
                    name = "Annotation";
                }

                int unique = 1;
                // The suffix is appended to the current name, so suffixes pile up: if "Annotation"
                // and "Annotation-1" already exist, the loop yields "Annotation-1-2".
                while (dataset.getColumnMetadata().get(name) != null) {
                    name = name + "-" + unique;
                    unique++;
                }
                Vector v;
                if (dataset.getColumnMetadata().getMetadataCount() == 0) {
                    v = MetadataUtil.addRowVector(dataset.getColumnMetadata(), new String(name), String.class);
                } else {
                    v = MetadataUtil.addColumnVector(dataset.getColumnMetadata(), new String(name), String.class);
                }
                boolean nonEmpty = false;
                for (int j = 0; j < columns; j++) {
                    String s = (String) tableModel.getValueAt(i, j + dataColumnStart);
                    if (s != null && !s.equals("")) {
                        nonEmpty = true;
                        v.setValue(j, new String(s));
                    }
                }
                // A header row whose data cells are all null or empty is removed again right after
                // it is added, so it never shows up as metadata.
                if (!nonEmpty) {
                    dataset.getColumnMetadata().remove(dataset.getColumnMetadata().getColumnIndex(v.getName()));
                }
            }
        }

        // Row metadata.  Column header names
        if (dataColumnStart > 0) {
            // Row metadata names come from header row 0 when there is one. Only null or empty names
            // are replaced here.
            for (int j = 0; j < dataColumnStart; j++) {
                // With no header rows, every name starts as "Annotation", so three columns become
                // "Annotation", "Annotation-1" and "Annotation-1-2".
                String name = dataRowStart > 0 ? (String) tableModel.getValueAt(0, j) : null;
                if (name == null || name.equals("")) {
                    name = "Annotation";
                }
                int unique = 1;
                while (dataset.getRowMetadata().get(name) != null) {
                    name = name + "-" + unique;
                    unique++;
                }
                MetadataUtil.addRowVector(dataset.getRowMetadata(), new String(name), String.class);
            }
        }

        // row metadata values
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < dataColumnStart; j++) {
                String metaDataValue = (String) tableModel.getValueAt(i + dataRowStart, j);
                // Vectors are addressed by position j, in the order the loop above added them.
                dataset.getRowMetadata().get(j).setValue(i, metaDataValue != null ? new String(metaDataValue) : null);
            }
        }

        // Data values
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                String s = (String) tableModel.getValueAt(i + dataRowStart, j + dataColumnStart);
                try {
                    dataset.setValue(i, j, ParserHelper.parseFloatNaN(s));
                } catch (NumberFormatException e) {
                    // Row and column are zero-based within the data block, not table coordinates;
                    // with dataRowStart 1 and dataColumnStart 2, table cell (3, 2) is reported as
                    // row 2 and column 0.
                    throw new NumberFormatException("Unable to parse value value " + s + " at row " + i +
                            " and column " + j + ".");
                }
            }
        }


        // Unlike readProject(String), the visibility heuristics always run here, and metadata
        // class conversion is always requested.
        MetadataUtil.setColumnMetadataVisibility(dataset.getColumnMetadata());
        MetadataUtil.setRowMetadataVisibility(dataset.getRowMetadata());
        MetadataUtil.maybeConvertMetadataClass(dataset, true);

        return new DefaultProject(dataset);
    }

    /**
     * Returns the path actually written, which can differ from the argument when
     * checkFileExtension is true.
     */
    public static String writeProject(Project project, ProjectWriter writer, String pathname,
                                      boolean checkFileExtension) throws IOException {

        if (checkFileExtension) {
            // change the file extension to match the writer's format
            pathname = writer.checkFileExtension(pathname);
        }

        // GCTX is written to the path directly, not through a PrintWriter
        if(writer instanceof GctxProjectWriter) {
            ((GctxProjectWriter) writer).write(project, pathname);
        } else {
            PrintWriter pw = null;
            try {
                // The file is created or truncated here; closing it in finally releases it even
                // when the writer throws.
                pw = new PrintWriter(pathname);
                writer.write(project, pw);
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }

        return pathname;
    }


    /**
     * The PrintWriter is neither flushed nor closed here, so the caller keeps ownership; an
     * unknown format name or the GCTX writer is rejected with IOException before anything is
     * written.
     */
    public static void writeProject(Project project, String formatName, PrintWriter pw) throws IOException {

        ProjectWriter writer = formatNameToWriterMap.get(formatName);
        if (writer == null) {
            throw new IOException("No writer to save the data in " + formatName + " format.");
        }

        if (writer instanceof GctxProjectWriter) {
            throw new IOException("Can not write to a gctx file using a print writer. Please supply a file instead.");
        }

        writer.write(project, pw);
    }

    public static String writeProject(Project project, String formatName, String pathname) throws IOException {
        // This overload always lets the writer adjust the file extension.
        return writeProject(project, formatName, pathname, true);
    }

    public static String writeProject(Project project, String formatName, String pathname,
                                      boolean checkFileExtension) throws IOException {
        ProjectWriter writer = formatNameToWriterMap.get(formatName);
        if (writer == null) {
            throw new IOException("No writer to save the data in " + formatName + " format.");
        }

        return writeProject(project, writer, pathname, checkFileExtension);

    }


    /**
     * Every suffix of every reader is registered in lowercase.
     */
    private static void addReaders(Iterator<ProjectReader> readers) {
        while(readers.hasNext()) {
            ProjectReader reader = readers.next();
            List<String> suffixes = reader.getFileSuffixes();
            int cnt = suffixes.size();
            for(int j = 0; j < cnt; j++) {
                String suffix = suffixes.get(j);
                suffixToReader.put(suffix.toLowerCase(), reader);
            }
        }
    }

    private static void addWriters(Iterator<ProjectWriter> writers) {
        while (writers.hasNext()) {
            ProjectWriter writer = writers.next();
            formatNameToWriterMap.put(writer.getFormatName(), writer);
        }
    }
}
