/*
 * Writes a GeneSetMatrix in the column-oriented gmx layout that GmxReader reads: a row of names, a
 * row of descriptions, then member rows with one column per set.
 */
package org.tornenex.genee.io.matrix.geneset;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

public class GmxWriter {
    
    public void save(final GeneSetMatrix matrix, final File file) throws IOException {
        PrintWriter pw = null;
        
        try {
            int nsets = matrix.getNumGeneSets();

            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));

            for (int i = 0; i < nsets; i++) {
                GeneSet gset = matrix.get(i);
                if (i > 0) {
                    pw.print("\t");
                }
                pw.print(gset.getName());
            }
            pw.println();
            
            for (int i = 0; i < nsets; i++) {
                GeneSet gset = matrix.get(i);
                String desc = gset.getDescription();
                // Null descriptions become empty cells so every column keeps its place.
                if (desc == null) desc = "";
                if (i > 0) {
                    pw.print("\t");
                }
                pw.print(desc);
            }
            pw.println();

            int maxSize = 0;
            @SuppressWarnings("unchecked")
            List<String>[] lists = new List[nsets];
            for (int i = 0; i < nsets; i++) {
                GeneSet gset = matrix.get(i);
                maxSize = Math.max(maxSize, gset.size());
                // Members are copied to lists for index access; the largest set decides the number
                // of member rows.
                lists[i] = new ArrayList<>(gset.getMembers());
            }

            for (int index = 0; index < maxSize; index++) {
                for (int i = 0; i < nsets; i++) {
                    List<String> gset = lists[i];
                    if (i > 0) {
                        pw.print("\t");
                    }
                    // Columns of shorter sets are left empty but keep their tab. E.g. sets of
                    // sizes 3 and 1 give member rows "a1\tb1", "a2\t" and "a3\t", and the reader
                    // drops such empty cells.
                    if (index < gset.size()) {
                        pw.print(gset.get(index));
                    }
                }
                pw.println();
            }
            
            
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    
}
