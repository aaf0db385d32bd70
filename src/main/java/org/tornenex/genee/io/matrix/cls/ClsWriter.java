package org.tornenex.genee.io.matrix.cls;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.tornenex.genee.matrix.ClassVector;

/**
 * Writes cls-format files as ClsReader reads them: a header line with the number of items, the
 * number of classes and 1, a line with "#" and the class names, and a line with each item's class
 * number.
 */
public class ClsWriter {

    /**
     * The check ignores case; any other name gets ".cls" appended.
     */
    public String checkFileExtension(String filename) {
        if (!filename.toLowerCase().endsWith(".cls")) {
            filename += ".cls";
        }
        return filename;
    }

    /**
     * The stream is flushed but not closed.
     */
    public void write(ClassVector cv, OutputStream os) throws IOException {
        PrintWriter pw = new PrintWriter(os);
        int size = cv.size();
        int classCount = cv.getClassCount();
        pw.print(size + " " + classCount + " 1");
        pw.println();

        pw.print("#");
        for (int i = 0; i < classCount; i++) {
            pw.print(" ");
            pw.print(cv.getClassName(i));
        }
        pw.println();

        for (int i = 0; i < size; i++) {
            if (i > 0) {
                pw.print(" ");
            }
            pw.print(cv.getAssignment(i));
        }
        pw.println();
        pw.flush();
        if (pw.checkError()) {
            throw new IOException("Unable to write the cls file.");
        }
    }
}
