/*
 * Reads a column-oriented gmx file. Line one holds set names and line two their descriptions; each
 * later line holds one member per set column, tab separated.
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

public class GmxReader implements GeneSetMatrixReader {
    
    public GeneSetMatrix read(String file) throws IOException {
        
        BufferedReader br = null;
        try {
            br = new CommentCharReader(IOUtil.getBufferedReader(file));

            // The count of names on the first line fixes the number of sets and the width of the
            // token buffer used for every later line.
            String[] gsetNames = br.readLine().split("\t");
            
            // Set of tokens for one line
            String[] tokens = new String[gsetNames.length];
            
            IOUtil.split(br.readLine(), tokens, '\t');
            // The buffer is cloned because the loop below overwrites tokens for each line.
            String[] namesEnglish = tokens.clone();
            
            @SuppressWarnings("unchecked")
            Set<String>[] members = new Set[gsetNames.length];
            for (int i = 0; i < gsetNames.length; i++) {
                members[i] = new LinkedHashSet<>();
            }
            
            // Process remaining lines
            String s;
            while ((s = br.readLine()) != null) {
                IOUtil.split(s, tokens, '\t');
                for (int i = 0; i < gsetNames.length; i++) {
                    // Empty cells are skipped, which lets shorter sets end early; unlike
                    // GmtReader, cells are not trimmed, and repeats collapse in first-seen order.
                    if (!tokens[i].equals("")) {
                        members[i].add(tokens[i]);
                    }
                }
            }
            
            List<GeneSet> gsets = new ArrayList<>();
            for (int i = 0; i < members.length; i++) {
                String gsetName = gsetNames[i];
                gsets.add(new DefaultGeneSet(gsetName, namesEnglish[i], members[i]));
            }
            
            return new DefaultGeneSetMatrix(IOUtil.getName(file), gsets);
            
        } finally {
            if (br != null) {
                // A failed close is swallowed so it cannot replace the result or an exception
                // already in flight.
                try {
                    br.close();
                } catch (IOException e) {
                    // Ignore close failures
                }
            }
        }
    }
    
}
