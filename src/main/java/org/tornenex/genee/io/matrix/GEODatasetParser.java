/*
 * Reads a GEO dataset file in two parts. The header lines before "!dataset_table_begin" provide
 * the row count and the sample subsets, and the tab-separated table after that marker provides the
 * matrix. Subsets are folded into a map from subset type to sample id to subset description. The
 * table header supplies the sample column names, and unless headerOnly is set, the table rows fill
 * a rows-by-samples dataset. createProject wraps that dataset and turns each subset type into a
 * column metadata vector whose values are looked up by column name.
 */
package org.tornenex.genee.io.matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class GEODatasetParser {

    private BufferedReader br;
    /**
     * Subset type to sample id to that subset's description; ids are stored trimmed.
     */
    private Map<String, Map<String, String>> categoryToSampleToValue = new HashMap<String, Map<String, String>>();
    private RowMajorArray2DDataset dataset;
    private String[] columnNames;

    public GEODatasetParser(String file, boolean headerOnly) throws IOException {
        try {
            int rows = 0;
            Subset subset = null;
            List<Subset> subsets = new ArrayList<Subset>();
            br = new BufferedReader(new InputStreamReader(IOUtil.getInputStream(file)));

            String s;
            while ((s = br.readLine()) != null) {
                if (s.startsWith("!dataset_table_begin")) {
                    break;
                }
                // The declared feature count sets how many table rows are read later and the
                // dataset's row count.
                if (s.startsWith("!dataset_feature_count")) {
                    rows = Integer.parseInt(s.substring(s.indexOf('=') + 1).trim());
                }
                else if (s.startsWith("^SUBSET")) {
                    subset = new Subset();
                    subsets.add(subset);
                }
                else if (s.startsWith("!subset_sample_id")) {
                    // Ids are split on commas without trimming here; they are trimmed when put
                    // into the map.
                    subset.ids = s.substring(s.indexOf('=') + 1).split(",");
                }
                else if (s.startsWith("!subset_description")) {
                    subset.value = s.substring(s.indexOf('=') + 1).trim();
                }
                else if (s.startsWith("!subset_type")) {
                    subset.category = s.substring(s.indexOf('=') + 1).trim();
                }
            }
            // Subsets missing ids or a type are dropped. If a sample appears in two subsets of the
            // same type, the later subset's description wins.
            for (Subset ss : subsets) {
                if (ss.ids == null || ss.category == null) {
                    continue;
                }
                Map<String, String> sampleToValue = categoryToSampleToValue.get(ss.category);
                if (sampleToValue == null) {
                    sampleToValue = new HashMap<String, String>();
                    categoryToSampleToValue.put(ss.category, sampleToValue);
                }
                for (String id : ss.ids) {
                    sampleToValue.put(id.trim(), ss.value);
                }

            }
            // This is the line right after the table-begin marker. Its first two tokens label the
            // row id and a second per-row field, and the rest are sample names, so a header of 12
            // tokens gives 10 columns.
            String header = br.readLine();
            String[] headerTokens = IOUtil.split(header);
            int cols = headerTokens.length - 2;
            columnNames = new String[cols];
            for (int j = 0; j < cols; j++) {
                String id = headerTokens[j + 2];
                columnNames[j] = id;
            }

            // With headerOnly the table rows are never read and dataset stays null; only the
            // column names and the subset map are filled.
            if (!headerOnly) {
                dataset = new RowMajorArray2DDataset(file, rows, cols);
                Vector ids = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "Id", String.class);
                for (int j = 0; j < cols; j++) {
                    ids.setValue(j, columnNames[j]);
                }

                Vector rowIds = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Id", String.class);
                // The second header token becomes the name of a row metadata vector holding each
                // row's second field.
                MetadataUtil.addRowVector(dataset.getRowMetadata(), headerTokens[1], String.class);
                String[] tokens = new String[headerTokens.length];
                // Reads exactly the declared feature count of lines, and each row's tokens land in
                // a buffer sized to the header.
                for (int i = 0; i < rows; i++) {
                    s = br.readLine();
                    IOUtil.split(s, tokens, '\t');
                    rowIds.setValue(i, tokens[0]);
                    dataset.getRowMetadata().setValue(i, headerTokens[1], tokens[1]);

                    for (int j = 0; j < cols; j++) {
                            dataset.setValue(i, j, ParserHelper.parseFloatNaN(tokens[j + 2]));
                    }
                }
            }
        }
        finally {
            if (br != null) {
                br.close();
            }
        }


    }


    /**
     * Needs the dataset, so it applies only to a parser built with headerOnly false. It adds one
     * String column vector per subset type; samples with no subset of that type get null.
     */
    public Project createProject() {
        Project p = new DefaultProject(dataset);

        for (String category : categoryToSampleToValue.keySet()) {
            Vector v = MetadataUtil.addColumnVector(p.getOriginalDataset().getColumnMetadata(), category, String.class);
            Map<String, String> sampleToValue = categoryToSampleToValue.get(category);
            int cols = dataset.getColumnCount();
            for (int j = 0; j < cols; j++) {
                String value = sampleToValue.get(columnNames[j]);
                v.setValue(j, value);
            }
        }

        return p;
    }

    private static class Subset {
        String category;
        String[] ids;
        String value;
    }


    public Map<String, Map<String, String>> getCategoryToSampleToValue() {
        return categoryToSampleToValue;
    }

    public String[] getColumnNames() {
        return columnNames;
    }
}
