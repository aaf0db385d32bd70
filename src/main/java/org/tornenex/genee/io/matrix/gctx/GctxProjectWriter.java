/*
 * Saves a heatmap project as an HDF5 gctx file. The original dataset's matrix goes to a fixed
 * group path. Optional extras are stored as byte blocks beside it: an options tree serialized to
 * UTF-8, and row and column dendrograms in gtr and atr text form. Chunking, gzip, slab writing and
 * the matrix element type are held in fields and copied onto an H5Writer at each write. Only
 * path-based writing is supported; the PrintWriter variant throws.
 */
package org.tornenex.genee.io.matrix.gctx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import ncsa.hdf.hdf5lib.HDF5Constants;

import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectWriter;
import org.tornenex.genee.io.persistence.GENEEOptions;

public class GctxProjectWriter implements ProjectWriter {

    public static final String COL_METADATA_PATH = "/0/META/COL";
    public static final String DATA_MATRIX_PATH = "/0/DATA/0/matrix";
    public static final String FORMAT_NAME = "gctx";
    public static final String ROW_METADATA_PATH = "/0/META/ROW";
    
    private static List<String> EXTENSIONS = Arrays.asList(".h5", ".gctx");
    
    @Override
    public String checkFileExtension(String pathname) {
        // Extension matching ignores case, so "Data.H5" is returned as is, while "data.txt"
        // becomes "data.txt.gctx"; the caller's casing is kept in the result.
        String name = pathname.toLowerCase();
        boolean found = false;
        for (String ext : EXTENSIONS) {
            if (name.endsWith(ext)) {
                found = true;
                break;
            }
        }
        if (!found) {
            pathname += ".gctx";
        }
        return pathname;
    }
    
    private long columnDataChunkSize = 4;
    private boolean gzip = true;
    /**
     * Defaults to big-endian 32-bit IEEE floats for matrix cells; changed only through
     * setMatrixDataType.
     */
    private int matrixDataType = HDF5Constants.H5T_IEEE_F32BE;
    private long rowDataChunkSize = -1;
    
    private boolean writeInSlabs = true;

    public long getColumnDataChunkSize() {
        return columnDataChunkSize;
    }

    @Override
    public String getFormatName() {
        return FORMAT_NAME;
    }

    public long getRowDataChunkSize() {
        return rowDataChunkSize;
    }

    public boolean isGzip() {
        return gzip;
    }

    public boolean isWriteInSlabs() {
        return writeInSlabs;
    }

    public void setColumnDataChunkSize(long columnDataChunkSize) {
        this.columnDataChunkSize = columnDataChunkSize;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setMatrixDataType(int matrixDataType) {
        this.matrixDataType = matrixDataType;
    }

    public void setRowDataChunkSize(long rowDataChunkSize) {
        this.rowDataChunkSize = rowDataChunkSize;
    }

    public void setWriteInSlabs(boolean writeInSlabs) {
        this.writeInSlabs = writeInSlabs;
    }

    @Override
    public void write(final Project project, final PrintWriter pw) throws IOException {
        // Streams cannot be targeted; callers must use write(Project, String).
        throw new UnsupportedOperationException();
    }

    public void write(final Project project, final String path) throws IOException {
        H5Writer writer = null;
        try {
            // Any existing file at path is deleted before a new writer is created on it.
            new File(path).delete();
            writer = new H5Writer(path);
            // Settings are copied from this object on every call, so changing them affects only
            // later writes.
            writer.setGzip(gzip);
            writer.setWriteInSlabs(writeInSlabs);
            writer.setColumnDataChunkSize(columnDataChunkSize);
            writer.setMatrixDataType(matrixDataType);
            writer.setRowDataChunkSize(rowDataChunkSize);
            
            writer.writeDataset(DATA_MATRIX_PATH, project.getOriginalDataset());
            
            // The options blob is written only when the dataset carries a "project.node" property;
            // a value of another type fails the cast and reaches the caller as IOException.
            ProjectGENEEResultTreeNode node = (ProjectGENEEResultTreeNode) project.getOriginalDataset().getProperty("project.node");
            if (node != null) {
                writer.writeBytes("/0/DATA/GENE_E", GENEEOptions.toString(node).getBytes(Charset.forName("UTF-8")));
            }

            // Each dendrogram is saved into an in-memory buffer in its text format (gtr for rows,
            // atr for columns) and stored as raw bytes at its own path.
            if (project.getRowDendrogram() != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                project.getRowDendrogram().save(os, "gtr");
                writer.writeBytes("/0/DATA/row_dendrogram", os.toByteArray());
            }
            
            if (project.getColumnDendrogram() != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                project.getColumnDendrogram().save(os, "atr");
                writer.writeBytes("/0/DATA/column_dendrogram", os.toByteArray());
            }
            
        } catch (Exception e) {
            // The trace is printed and the cause is wrapped, so runtime failures also reach
            // callers as IOException.
            e.printStackTrace();
            throw new IOException(e);
            
        } finally {
            // The writer is closed even on failure so the file handle is released.
            if (writer != null) {
                writer.close();
            }
        }
    }

}
