package org.tornenex.genee.io.matrix.stanford;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

/**
 * Reader for CDT (clustered data table) files, as written by CdtWriter and by Cluster.
 * <p/>
 * The header line holds an optional GID column, the row id column, NAME, optional GWEIGHT and
 * GORDER columns, then one column per sample. Optional AID, EWEIGHT and EORDER lines follow it,
 * then one line per row. The row ids become the "Id" row field, NAME the "Description" field and
 * GID the "gene id" field; the sample names become the "Id" column field and the AID line the
 * "array id" column field. The gene and array ids are what .gtr and .atr trees name their leaves
 * by. Empty cells are missing values.
 */
public class CdtReader implements ProjectReader {

    private List<String> fileSuffixes = Collections.unmodifiableList(Arrays.asList("cdt"));

    public List<String> getFileSuffixes() {
        return fileSuffixes;
    }

    public String getFormatName() {
        return "cdt";
    }

    public Project read(String file) throws IOException {
        BufferedReader reader = null;
        List<String[]> lines = new ArrayList<String[]>();
        try {
            reader = new BufferedReader(new InputStreamReader(IOUtil.getInputStream(file)), IOUtil.DEFAULT_CHAR_BUFFER_SIZE);
            for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                // Blank lines (a trailing one, say) are skipped.
                if (!s.trim().equals("")) {
                    lines.add(IOUtil.split(s, -1));
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        if (lines.isEmpty()) {
            throw new IOException("Missing header line.");
        }
        String[] header = lines.get(0);
        boolean hasGeneIds = header[0].trim().equalsIgnoreCase("GID");
        int idColumn = hasGeneIds ? 1 : 0;
        int dataColumnStart = idColumn + 2;
        while (dataColumnStart < header.length && (header[dataColumnStart].trim().equalsIgnoreCase("GWEIGHT")
                || header[dataColumnStart].trim().equalsIgnoreCase("GORDER"))) {
            dataColumnStart++;
        }
        int columns = header.length - dataColumnStart;
        if (columns <= 0) {
            throw new IOException("Number of columns must be greater than 0.");
        }

        int lineIndex = 1;
        String[] arrayIds = null;
        for (; lineIndex < lines.size(); lineIndex++) {
            String first = lines.get(lineIndex)[0].trim();
            if (first.equalsIgnoreCase("AID")) {
                arrayIds = lines.get(lineIndex);
            } else if (!first.equalsIgnoreCase("EWEIGHT") && !first.equalsIgnoreCase("EORDER")) {
                break;
            }
        }
        int dataLineStart = lineIndex;
        int rows = lines.size() - dataLineStart;
        if (rows <= 0) {
            throw new IOException("Number of rows must be greater than 0.");
        }

        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(IOUtil.getName(file), rows, columns);

        Vector columnIds = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "Id", String.class);
        for (int j = 0; j < columns; j++) {
            columnIds.setValue(j, header[j + dataColumnStart]);
        }
        // The AID line is kept only when it names at least one array; CdtWriter writes an empty one
        // for data without array ids.
        if (arrayIds != null && !isEmpty(arrayIds, dataColumnStart, columns)) {
            Vector v = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "array id", String.class);
            for (int j = 0; j < columns; j++) {
                v.setValue(j, get(arrayIds, j + dataColumnStart));
            }
        }

        Vector rowIds = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Id", String.class);
        Vector descriptions = null;
        boolean hasDescriptions = false;
        for (int i = 0; i < rows && !hasDescriptions; i++) {
            hasDescriptions = get(lines.get(i + dataLineStart), idColumn + 1) != null;
        }
        if (hasDescriptions) {
            descriptions = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Description", String.class);
        }
        Vector geneIds = hasGeneIds ? MetadataUtil.addRowVector(dataset.getRowMetadata(), "gene id", String.class) : null;

        for (int i = 0; i < rows; i++) {
            String[] tokens = lines.get(i + dataLineStart);
            rowIds.setValue(i, get(tokens, idColumn));
            if (descriptions != null) {
                descriptions.setValue(i, get(tokens, idColumn + 1));
            }
            if (geneIds != null) {
                geneIds.setValue(i, get(tokens, 0));
            }
            for (int j = 0; j < columns; j++) {
                String token = j + dataColumnStart < tokens.length ? tokens[j + dataColumnStart].trim() : "";
                try {
                    dataset.setValue(i, j, ParserHelper.parseFloatNaN(token));
                } catch (NumberFormatException nfe) {
                    throw new IOException(token + " at line number " + (i + dataLineStart + 1) + " and column " + j + " is not a number.");
                }
            }
        }
        return new DefaultProject(dataset);
    }

    /**
     * The cell's text, or null when it is empty or past the end of the line.
     */
    private static String get(String[] tokens, int index) {
        if (index >= tokens.length || tokens[index].equals("")) {
            return null;
        }
        return tokens[index];
    }

    private static boolean isEmpty(String[] tokens, int start, int length) {
        for (int j = start; j < start + length; j++) {
            if (get(tokens, j) != null) {
                return false;
            }
        }
        return true;
    }
}
