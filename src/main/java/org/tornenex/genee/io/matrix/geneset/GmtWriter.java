/*
 * Writes each set of a GeneSetMatrix as one gmt line: name, description and members, separated by
 * tabs and ended with a newline.
 */
package org.tornenex.genee.io.matrix.geneset;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

public class GmtWriter {
    
    public void save(final GeneSetMatrix gm, final File file) throws IOException {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            
            for (int i = 0; i < gm.getNumGeneSets(); i++) {
                GeneSet gset = gm.get(i);
                pw.print(gset.getName());
                pw.print("\t");
                
                String description = gset.getDescription();
                // A missing description is written as an empty field so members still start at the
                // third column, where GmtReader expects them.
                if (description == null) {
                    description = "";
                }
                pw.print(description);
                // Member order is the iteration order of getMembers.
                for (String id : gset.getMembers()) {
                    pw.print('\t');
                    pw.print(id);
                }
                pw.print('\n');
            }
            
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    
}
