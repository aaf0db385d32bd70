/*
 * Dispatches gene set files to a reader chosen by extension (grp, gmx or gmt), saves sets through
 * the matching writers, and converts a loaded GeneSetMatrix into a Dataset. The conversion builds
 * a binary membership table: one row per distinct member id across all sets, one column per set,
 * with 1.0 where the id belongs to the set.
 */
package org.tornenex.genee.io.matrix.geneset;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

/**
 * Utilities for reading and writing GeneSetMatrix objects.
 */
public class GeneSetIO {

    /**
     * Keys are the extensions returned by IOUtil.getExtension; each reader instance is shared by
     * all calls.
     */
    private static Map<String,GeneSetMatrixReader> formatNameToReader = new HashMap<>();

    static {
        formatNameToReader.put("grp", new GrpReader());
        formatNameToReader.put("gmx", new GmxReader());
        formatNameToReader.put("gmt", new GmtReader());
    }

    public static Dataset asDataset(final GeneSetMatrix matrix) {
        
        // Collecting into a set merges ids that occur in several sets, so each id gets one row;
        // row order follows HashSet iteration and is not fixed.
        Set<String> uniqueIds = new HashSet<>();
        for (GeneSet set : matrix.getGeneSets()) {
            Set<String> members = set.getMembers();
            uniqueIds.addAll(members);
        }
        List<String> uniqueIdsList = new ArrayList<>(uniqueIds);
        
        Dataset dataset = new RowMajorArray2DDataset(matrix.toString(), uniqueIds.size(), matrix.getNumGeneSets());

        Vector columnIds = dataset.getColumnMetadata().add("id", String.class);
        int numSets = matrix.getNumGeneSets();
        for (int j = 0; j < numSets; j++) {
            columnIds.setValue(j, matrix.get(j).getName());
        }

        Vector rowIds = dataset.getRowMetadata().add("id", String.class);
        int numIds = uniqueIdsList.size();
        for (int i = 0; i < numIds; i++) {
            rowIds.setValue(i, uniqueIdsList.get(i));
        }
        Map<String,Integer> rowIdToIndex = VectorUtil.createValueToIndexMap(rowIds);

        // Example: sets A={x,y} and B={y} give 2 rows and 2 columns, with cells (x,A), (y,A) and
        // (y,B) set to 1.0; the remaining cell keeps whatever value the new dataset started with.
        for (int j = 0; j < numSets; j++) {
            Set<String> ids = matrix.get(j).getMembers();
            for (String id : ids) {
                dataset.setValue(rowIdToIndex.get(id), j, 1.0f);
            }
        }
        
        return dataset;
    }
    
    public static String getNameNoJunk(final GeneSet set) {
        String setName = set.getName();
        // Keeps only the text after the last '#', e.g. "a#b#c" gives "c"; a name without '#' is
        // returned unchanged.
        if (setName.lastIndexOf('#') != -1) {
            setName = setName.substring(setName.lastIndexOf('#') + 1);
        }
        return setName;
    }
    
    public static GeneSetMatrix readGeneSetMatrix(File f) throws IOException {
        return readGeneSetMatrix(IOUtil.getPath(f));
    }
    
    public static GeneSetMatrix readGeneSetMatrix(String file) throws IOException {
        String extension = IOUtil.getExtension(file);
        // An extension with no registered reader is reported as IOException.
        GeneSetMatrixReader reader = formatNameToReader.get(extension);
        if (reader == null) {
            throw new IOException("Unable to determine file type of " + file + ".");
        }
        return reader.read(file);
    }

    public static GeneSetMatrix readMSigDB(File file) {
        return null;
    }

    public static void saveGmt(final GeneSetMatrix matrix, final File file) throws IOException {
        new GmtWriter().save(matrix, file);
    }

    public static void saveGmx(final GeneSetMatrix matrix, final File file) throws IOException {
        new GmxWriter().save(matrix, file);
    }

    public static void saveGrp(final GeneSet set, final File file) throws IOException {
        new GrpWriter().save(set, file);
    }

}
