package org.tornenex.genee.io.util;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A reader whose readLine skips comment lines, those starting with '#'.
 */
public class CommentCharReader extends BufferedReader {

    public CommentCharReader(BufferedReader reader) {
        super(reader);
    }

    @Override
    public String readLine() throws IOException {
        String s = super.readLine();
        while (s != null && s.startsWith("#")) {
            s = super.readLine();
        }
        return s;
    }
}
