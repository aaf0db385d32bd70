/*
 * Contract for loading a file into a Project, with the file suffixes and format name used to
 * identify the format.
 */
package org.tornenex.genee.io.matrix;

import java.io.IOException;
import java.util.List;

import org.tornenex.genee.heatmap.Project;

public interface ProjectReader {
    public List<String> getFileSuffixes();

    public String getFormatName();

    public Project read(String fileName) throws IOException;

}
