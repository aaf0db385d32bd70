/*
 * Writes the project's sorted and filtered dataset as GCT #1.3 by passing it to GctDatasetWriter13
 * with a DefaultStringConverter. File names get a ".gct" suffix unless they already end with it in
 * any letter case.
 */
package org.tornenex.genee.io.matrix.gct;

import java.io.IOException;
import java.io.PrintWriter;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectWriter;
import org.tornenex.genee.io.util.DefaultStringConverter;
import org.tornenex.genee.matrix.Dataset;

public class GctWriter13 implements ProjectWriter
{
    public static final String FORMAT_NAME = "gct";

    @Override
    public String checkFileExtension(String filename)
    {
        if (!filename.toLowerCase().endsWith(".gct"))
        {
            filename += ".gct";
        }
        return filename;
    }

    @Override
    public String getFormatName()
    {
        return FORMAT_NAME;
    }

    @Override
    public void write(Project project, PrintWriter pw) throws IOException
    {
        Dataset dataset = project.getSortedFilteredDataset();
        new GctDatasetWriter13(new DefaultStringConverter()).write(dataset, pw);
    }
}
