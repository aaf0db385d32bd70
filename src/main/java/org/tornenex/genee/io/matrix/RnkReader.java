/*
 * Reads a ranked list file of tab-separated name and score lines into a single-column dataset.
 * Each name becomes a row id and each score becomes that row's value. The column's id is the
 * dataset name, which is taken from the file name when reading by path. The path-based read opens
 * the stream, delegates to the stream-based read, and closes the stream afterwards.
 */
package org.tornenex.genee.io.matrix;

import gnu.trove.list.array.TFloatArrayList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class RnkReader implements ProjectReader {

    /**
     * Unmodifiable, so callers of getFileSuffixes cannot change the accepted suffixes.
     */
    private List<String> suffixes = Collections.unmodifiableList(Arrays.asList("rnk"));

    public List<String> getFileSuffixes() {
        return suffixes;
    }

    public String getFormatName() {
        return "rnk";
    }

    public Project read(String file) throws IOException {
        InputStream is = null;
        try {
            is = IOUtil.getInputStream(file);
            return new DefaultProject(read(IOUtil.getName(file), is));
        }
        finally {
            if (is != null) is.close();
        }

    }


    /**
     * Reads through a 1 MB buffer until end of input, collecting names and scores in step so that
     * index i pairs them. Neither list is sorted, so the rows keep file order.
     */
    public Dataset read(String datasetName, InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is), 1048576);
        String s;

        List<String> names = new ArrayList<String>();
        TFloatArrayList values = new TFloatArrayList();
        String[] tokens = new String[2];
        while ((s = br.readLine()) != null) {
            s = s.trim();
            // Lines are trimmed first. Blank lines, lines starting with "#" and the exact header
            // "Name\tScore" are skipped; any other header spelling is parsed as data.
            if (s.length() == 0 || s.startsWith("#") || s.equals("Name\tScore")) {
                continue;
            }
            IOUtil.split(s, tokens, '\t');
            names.add(tokens[0]);
            values.add(ParserHelper.parseFloatNaN(tokens[1]));
        }

        // One column whose "Id" is the dataset name; rows match the number of data lines read.
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(datasetName, values.size(), 1);
        MetadataUtil.addRowVector(dataset.getColumnMetadata(), "Id", String.class).setValue(0, datasetName);
        Vector rowIds = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Id", String.class);
        for (int i = 0, nrows = names.size(); i < nrows; i++) {
            rowIds.setValue(i, names.get(i));
            dataset.setValue(i, 0, values.getQuick(i));
        }
        return dataset;
    }

}
