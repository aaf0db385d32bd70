/*
 * Reads a tab-separated gmt file in which each line is one gene set: name, description, then
 * member ids.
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

public class GmtReader implements GeneSetMatrixReader {
    
    public GeneSetMatrix read(final String file) throws IOException {
        BufferedReader br = null;
        try {
            br = new CommentCharReader(IOUtil.getBufferedReader(file));
            String s;
            List<GeneSet> gsets = new ArrayList<>();
            while ((s = br.readLine()) != null) {
                // Each line needs at least two fields; fields from the third on are trimmed
                // members, and empty ones, such as those from doubled tabs, are skipped.
                String[] tokens = s.split("\t");

                String name = tokens[0].trim();
                String description = tokens[1].trim();
                
                // Insertion order is kept and repeats collapse, e.g. members "A", "", "B", "A"
                // yield [A, B].
                Set<String> ids = new LinkedHashSet<>();
                for (int i = 2; i < tokens.length; i++) {
                    String geneName = tokens[i].trim();
                    if (!geneName.equals("")) {
                        ids.add(geneName);
                    }
                }
                GeneSet gset = new DefaultGeneSet(name, description, ids);
                gsets.add(gset);
                
            }
            
            // The matrix is named after the file and holds the sets in line order.
            return new DefaultGeneSetMatrix(IOUtil.getName(file), gsets);
            
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }
    
}
