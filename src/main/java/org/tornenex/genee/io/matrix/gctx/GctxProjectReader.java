/*
 * Loads an HDF5-based gctx matrix file into a heatmap project, optionally restricted to chosen row
 * and column indices. A path that does not exist on the local file system is first downloaded to a
 * temporary file, which is read and then deleted. GctxReader supplies the dataset, any stored row
 * and column dendrograms, and an options string that is kept as a dataset property.
 */
package org.tornenex.genee.io.matrix.gctx;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;

public class GctxProjectReader implements ProjectReader {

    private static final List<String> SUFFIXES = Arrays.asList("h5", "gctx");

    @Override
    public List<String> getFileSuffixes() {
        return SUFFIXES;
    }

    @Override
    public String getFormatName() {
        return "gctx";
    }

    @Override
    public Project read(final String path) throws IOException {
        // Null index arrays select every row and column, so both stored dendrograms can be
        // attached.
        return read(path, null, null, true);
    }

    public Project read(String path, final int[] rowIndices, final int[] columnIndices, final boolean indicesAreSorted) throws IOException {
        File tmpFile = null;
        // Any path missing locally is treated as a downloadable location; the temporary file name
        // starts with the path's base file name.
        if (!new File(path).exists()) {
            tmpFile = File.createTempFile(IOUtil.getBaseFileName(path), ".gctx");
            IOUtil.download(path, tmpFile);
            path = tmpFile.getCanonicalPath();
        }
        GctxReader reader = null; 
        try {
            reader = new GctxReader(path);
            Dataset dataset = reader.read(rowIndices, columnIndices, true, true, indicesAreSorted);
            DefaultProject project = new DefaultProject(dataset);
            // A stored tree is attached only when no row subset was requested.
            if (rowIndices == null) {
                Dendrogram dend = reader.getDendrogram(dataset.getRowMetadata(), true);
                if (dend != null) {
                    project.setRowDendrogram(dend);
                }
            }
            if (columnIndices == null) {
                Dendrogram dend = reader.getDendrogram(dataset.getColumnMetadata(), false);
                if (dend != null) {
                    project.setColumnDendrogram(dend);
                }
            }
            project.getOriginalDataset().setProperty("genee.options", reader.getGENEEOptions());
            
            return project;
        } catch (Exception e) {
            // Any exception, checked or runtime, is rewrapped as IOException so callers handle one
            // type.
            throw new IOException(e);
            
        } finally {
            // The reader is closed before the temporary file is deleted, so the download is
            // removed only after its handle is released.
            if (reader != null) {
                reader.close();
            }
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

}
