/*
 * Parses one gene set file, named by path, into a GeneSetMatrix.
 */
package org.tornenex.genee.io.matrix.geneset;

import java.io.IOException;

import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

public interface GeneSetMatrixReader {
    
    GeneSetMatrix read(String file) throws IOException;

}
