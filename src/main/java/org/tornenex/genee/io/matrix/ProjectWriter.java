/*
 * Contract for writing a Project to a PrintWriter, with a format name and a filename-extension
 * check.
 */
package org.tornenex.genee.io.matrix;

import java.io.IOException;
import java.io.PrintWriter;

import org.tornenex.genee.heatmap.Project;

public interface ProjectWriter {
    public String checkFileExtension(String filename);

    public String getFormatName();

    public void write(Project project, PrintWriter pw) throws IOException;

}
