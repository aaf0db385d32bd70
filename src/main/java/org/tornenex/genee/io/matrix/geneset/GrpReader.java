/*
 * Reads a grp file, one member id per line, into a matrix holding a single gene set named after
 * the file.
 */
package org.tornenex.genee.io.matrix.geneset;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.tornenex.genee.io.util.CommentCharReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.geneset.DefaultGeneSet;
import org.tornenex.genee.matrix.geneset.DefaultGeneSetMatrix;
import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

public class GrpReader implements GeneSetMatrixReader {
    
    public GeneSetMatrix read(final String file) throws IOException {
        BufferedReader br = null;
        try {
            br = new CommentCharReader(IOUtil.getBufferedReader(file));
            String s = null;
            Set<String> ids = new LinkedHashSet<>();
            while ((s = br.readLine()) != null) {
                // Lines are trimmed and blank ones skipped; the LinkedHashSet keeps first-seen
                // order and drops repeats.
                s = s.trim();
                if (!s.equals("")) {
                    ids.add(s);
                }
            }
            String name = IOUtil.getName(file);
            // Set and matrix share the name from IOUtil.getName; the two-argument constructor is
            // given no description.
            DefaultGeneSet set = new DefaultGeneSet(name, ids);
            List<GeneSet> sets = new ArrayList<>();
            sets.add(set);
            return new DefaultGeneSetMatrix(name, sets);

        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

}
