/*
 * Writes each member of one gene set on its own line; the set's name and description are not
 * written.
 */
package org.tornenex.genee.io.matrix.geneset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class GrpWriter {
    
    public void save(final GeneSet set, final File file) throws FileNotFoundException {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(file);
            for (String s : set.getMembers()) {
                pw.println(s);
            }
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

}
