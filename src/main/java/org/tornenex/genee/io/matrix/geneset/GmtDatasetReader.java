/*
 * Opens a gmt file as a heatmap project whose dataset is the set-membership table from
 * GeneSetIO.asDataset.
 */
package org.tornenex.genee.io.matrix.geneset;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectReader;

public class GmtDatasetReader implements ProjectReader {

    private List<String> suffixes = Collections.unmodifiableList(Arrays.asList("gmt"));
    
    @Override
    public List<String> getFileSuffixes() {
        return suffixes;
    }

    @Override
    public String getFormatName() {
        return "gmt";
    }

    @Override
    public Project read(final String file) throws IOException {
        // GeneSetIO picks the parser from the file's extension rather than fixing it to gmt, so
        // the path's suffix decides how the file is read.
        return new DefaultProject(GeneSetIO.asDataset(GeneSetIO.readGeneSetMatrix(file)));
    }

}
