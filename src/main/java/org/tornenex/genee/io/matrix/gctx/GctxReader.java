/*
 * Reads an HDF5 file through the HDF object library and direct H5 calls, and turns its contents
 * into the program's matrix datasets, row and column metadata models, dendrograms, gene sets,
 * phenotypes and ranked lists. The constructor opens the file and keeps the H5File handle, and
 * every instance method reads through it, so close must come after all other calls. Many readers
 * try several group paths in turn and fall back when one is absent. The static read method is the
 * shared low-level path: it opens a dataset, can narrow the selection to listed indices, allocates
 * an array of the native or requested type and fills it. The matrix read builds a dataset from
 * that array, attaches metadata, and can reorder the result to the caller's index order.
 */
package org.tornenex.genee.io.matrix.gctx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.FileFormat;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;
import ncsa.hdf.object.h5.H5Datatype;
import ncsa.hdf.object.h5.H5File;

import org.apache.lucene.util.OpenBitSet;
import org.tornenex.genee.clustering.hierarchical.AtrGtrDendrogram;
import org.tornenex.genee.clustering.hierarchical.Dendrogram;
import org.tornenex.genee.cmdline.CmdLineUtil;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.persistence.GENEEOptions;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.BigColumnMajorArray1DDataset;
import org.tornenex.genee.matrix.ColumnMajorArray1DDataset;
import org.tornenex.genee.matrix.ColumnMajorArray1DDoubleDataset;
import org.tornenex.genee.matrix.ColumnMajorArray2DDataset;
import org.tornenex.genee.matrix.DatasetAdapter;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.DefaultMetadataModel;
import org.tornenex.genee.matrix.DoubleArrayFloatList;
import org.tornenex.genee.matrix.FixedSizeAbstractDataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray1DDataset;
import org.tornenex.genee.matrix.ShortDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.matrix.geneset.DefaultGeneSet;
import org.tornenex.genee.matrix.rankedlist.DefaultRankedList;
import org.tornenex.genee.matrix.rankedlist.RankedList;
import org.tornenex.genee.stats.Sorting;

/**
 * Wraps one open HDF5 file; instances hold the file handle, so each reader must be closed once and
 * not used afterwards.
 */
public class GctxReader {

    /**
     * Shape of the main matrix as reported by getDatasetInfo, with rows and columns already
     * swapped back from the file's dimension order.
     */
    public static class DatasetInfo {
        public int nrows;
        public int ncols;
        public int rowChunkSize;
        public int columnChunkSize;

        @Override
        public String toString() {
            return "[" +
                    "nrows=" + nrows +
                    ", ncols=" + ncols +
                    ", rowChunkSize=" + rowChunkSize +
                    ", columnChunkSize=" + columnChunkSize +
                    "]";
        }
    }



    /**
     * Named score array with a parallel index array; the constructor stores the given arrays as
     * they are, without copying.
     */
    public static class H5RankedList {
        public String name;
        public float[] scores;
        public int[] indices;

        public H5RankedList(String name, float[] scores, int[] indices) {
            this.name = name;
            this.scores = scores;
            this.indices = indices;
        }
    }

    /**
     * Phenotype read from one /PHENODB group: ids and assignments are parallel arrays, so
     * assignments[i] belongs to ids[i].
     */
    public static class Phenotype {
        public String name;
        public String[] ids;
        public Comparable<?>[] assignments;

        public Phenotype(String name, String[] ids, Comparable<?>[] assignments) {
            this.name = name;
            this.ids = ids;
            this.assignments = assignments;
        }
    }

    public static class EnrichmentTest {
        public String name;
        public EnrichmentResult[] results;
    }
    
    public static class EnrichmentResult {
        public float es;
        public float p;
        public float fdr;
        public float fwer;

        public float nes;

        public float[] esProfile;
        public int[] hitIndices;

        public String rankedListName;
        public String setName;
    }

    /**
     * Handle opened in the constructor and shared by all instance methods until close.
     */
    private H5File h5File;
    /**
     * Path as given to the constructor; read methods use its file-name part as the dataset name.
     */
    private String path;

    public GctxReader(String file) {
        // Every failure, including a missing file or a missing HDF5 format, reaches the caller as
        // a RuntimeException, so no half-opened reader is returned.
        try {
            if (!new File(file).exists()) {
                throw new RuntimeException("File " + file + " not found.");
            }

            this.path = file;

            FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
            if (fileFormat == null) {
                throw new RuntimeException("Cannot find HDF5 FileFormat.");
            }

            h5File = (H5File) fileFormat.createInstance(this.path, FileFormat.READ);
            if (h5File == null) {
                throw new RuntimeException("Failed to open " + file + " for reading.");
            }

            h5File.open();

            if (H5.H5Aexists_by_name(h5File.getFID(), "/", "cmap", HDF5Constants.H5P_DEFAULT)) {
                int attribute_id = H5.H5Aopen_by_name(h5File.getFID(), "/","cmap", HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);

                int[] tmp = new int[1];
                H5.H5Aread(attribute_id, HDF5Constants.H5T_NATIVE_INT, tmp);

                H5.H5Aclose(attribute_id);
            }
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Closes the handle only while it still has a valid file id, which is not -1; exceptions
     * raised while closing are swallowed.
     */
    public void close() {
        try {
            if (this.h5File.getFID() != -1) {
                if (this.h5File != null) {
                    this.h5File.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The file stores the matrix with columns as the first dimension, so dims {20, 1000} gives
     * 1000 rows and 20 columns; the chunk sizes are -1 when the dataset is not chunked.
     */
    public DatasetInfo getDatasetInfo() {
        String matrixPath = "/0/DATA/0/matrix";
        try {
            Dataset tmpDataset = ((Dataset) this.h5File.get(matrixPath));
            tmpDataset.init();
            long[] dims = tmpDataset.getDims();
            long[] chunk = tmpDataset.getChunkSize();
            DatasetInfo info = new DatasetInfo();
            info.nrows = (int) dims[1];
            info.ncols = (int) dims[0];
            info.rowChunkSize = chunk == null ? -1 : (int) chunk[1];
            info.columnChunkSize = chunk == null ? -1 : (int) chunk[0];
            return info;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }
    
    /**
     * Collects the names of the groups directly under /DATA and skips plain datasets; returns an
     * empty set when /DATA is absent.
     */
    public Set<String> getDatasets() {
        try {
            Set<String> names = new HashSet<String>();
            Group group = (Group) this.h5File.get("/DATA");
            if (group != null) {
                for (Object obj : group.getMemberList()) {
                    if (obj instanceof Group) {
                        Group datasetGroup = (Group) obj;

                        names.add(datasetGroup.getName());
                    }
                }
            }
            return names;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Looks under /DATA/GCT first and then under /0/DATA; returns null when neither holds the
     * dendrogram, when the id metadata column is missing, or when any step throws.
     */
    public Dendrogram getDendrogram(MetadataModel model, boolean rows) {
        try {
            String path = rows ? "/DATA/GCT/row_dendrogram" : "/DATA/GCT/column_dendrogram";
            if (!pathExists(path)) {
                path = rows ? "/0/DATA/row_dendrogram" : "/0/DATA/column_dendrogram";
            }
            
            if (!pathExists(path)) {
                return null;
            }

            // Leaves come from the "gene id" column for rows and the "array id" column for
            // columns; that vector is hidden for text, colour and tooltip before the tree is
            // built, and the change stays on the model even if a later step fails.
            int metadataIdx = model.getColumnIndex(rows ? "gene id" : "array id");
            if (metadataIdx == -1) {
                System.err.println("No meta data column found");
                return null;
            }
            Vector v = model.get(metadataIdx);
            v.setProperty("Text Visible", false);
            v.setProperty("Color Visible", false);
            v.setProperty("Tooltip Visible", false);

            // Two layouts are read: a group holding parallel id, left, right and distance
            // datasets, with distance stored as either float or double, or a single dataset whose
            // bytes are parsed as text lines.
            if (h5File.get(path) instanceof Group) {
                Dataset dataset = (Dataset) this.h5File.get(path + "/id");
                dataset.init();
                String[] ids = (String[]) dataset.read();
                dataset = (Dataset) this.h5File.get(path + "/left");
                dataset.init();
                String[] left = (String[]) dataset.read();
                dataset = (Dataset) this.h5File.get(path + "/right");
                dataset.init();
                String[] right = (String[]) dataset.read();
                dataset = (Dataset) this.h5File.get(path + "/distance");
                dataset.init();
                Object distance = dataset.read();

                return new AtrGtrDendrogram(VectorUtil.asList(v).toArray(new String[0]), new AtrGtrDendrogram.ArrayDendrogramReader(ids, left, right, distance instanceof float[] ? new ArrayFloatList((float[]) distance) : new DoubleArrayFloatList((double[]) distance)), null, null);
            } else {
                byte[] bytes = readBytes(path); 
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                return new AtrGtrDendrogram(VectorUtil.asList(v).toArray(new String[0]), new AtrGtrDendrogram.BufferedReaderDendrogramReader(new BufferedReader(new InputStreamReader(is))), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns one ranked list per name, in the given order; each name is taken relative to /EDB,
     * and a missing entry throws instead of being skipped.
     */
    public List<RankedList> getEnrichmentResults(List<String> names) throws Exception {
        List<RankedList> rankedLists = new ArrayList<RankedList>();

        for (String name : names) {
            String rankedListName = name;
            rankedListName = "/EDB/" + rankedListName;
            rankedLists.add(getEdbAsRankedList(rankedListName));
        }
        return rankedLists;
    }
    
    public String getFile() {
        return this.path;
    }

    /**
     * Options are stored as a UTF-8 byte dataset; returns null both when it is absent and when
     * decoding or parsing fails.
     */
    public GENEEOptions getGENEEOptions() {
        String path = "/0/DATA/GENE_E";
        if (pathExists(path)) {
            try {
                byte[] bytes = readBytes(path);
                String text = Charset.forName("UTF-8").decode(ByteBuffer.wrap(bytes)).toString();
                return GENEEOptions.create(text);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the full gene-set bit matrix; an empty list is returned only when /GMT/ids is absent,
     * and the other two datasets are then expected to exist.
     */
    public List<GeneSet> getGeneSets() throws Exception {
        Dataset dataset = (Dataset) this.h5File.get("/GMT/ids");
        if (dataset == null) {
            return Collections.emptyList();
        }
        dataset.init();
        String[] ids = (String[]) dataset.read();
        dataset = (Dataset) this.h5File.get("/GMT/set_names");
        dataset.init();
        String[] setNames = (String[]) dataset.read();

        int dataset_id = H5.H5Dopen(this.h5File.getFID(), "/GMT/matrix", HDF5Constants.H5P_DEFAULT);
        int dataspace_id = H5.H5Dget_space(dataset_id);

        // dims[0] is the number of sets and dims[1] the number of 64-bit words per set, so the
        // flat array holds set j at offsets j*dims[1] onward.
        long[] dims = new long[2];
        H5.H5Sget_simple_extent_dims(dataspace_id, dims, null);

        long[] matrix = new long[(int) (dims[0] * dims[1])];

        H5.H5Dread_long(dataset_id, HDF5Constants.H5T_STD_I64BE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, matrix);

        H5.H5Dclose(dataset_id);
        H5.H5Sclose(dataspace_id);
        return getGeneSets(ids, setNames, matrix);
    }

    /**
     * Reads only the matrix rows and set names at the given set indices, selected along the first
     * dimension; gene ids are always read in full because the bit positions index into them.
     */
    public List<GeneSet> getGeneSets(int[] indices) throws Exception {
        long[] matrix = (long[]) read(h5File.getFID(), "/GMT/matrix", new Hyperslab[] {new Hyperslab(indices, 1)}, HDF5Constants.H5T_STD_I64BE);
        String[] ids = (String[]) read(h5File.getFID(), "/GMT/ids", null, HDF5Constants.H5T_FORTRAN_S1);
        String[] setNames = (String[]) read(h5File.getFID(), "/GMT/set_names", new Hyperslab[] {new Hyperslab(indices, 1)}, HDF5Constants.H5T_FORTRAN_S1);
        return getGeneSets(ids, setNames, matrix);
    }

    /**
     * The count is the length of the ranked_list_names dataset in /RNK/<group>; the dataset is not
     * read, only its extent.
     */
    public int getNumberOfRankedLists(String rankedListGroupName) throws Exception {
        String rankedListGroupPath = "/RNK/" + rankedListGroupName;
        int dataset_id = H5.H5Dopen(this.h5File.getFID(), rankedListGroupPath + "/ranked_list_names", HDF5Constants.H5P_DEFAULT);
        int dataspace_id = H5.H5Dget_space(dataset_id);
        long[] dims = new long[1];
        H5.H5Sget_simple_extent_dims(dataspace_id, dims, null);
        H5.H5Sclose(dataspace_id);
        H5.H5Dclose(dataset_id);
        return (int) dims[0];
    }

    /**
     * Reads the /ds0 layout: row and column ids give the shape, and a "row_major" attribute equal
     * to 1 chooses row-major storage, otherwise the flat array is taken as column-major.
     */
    @Deprecated
    public org.tornenex.genee.matrix.Dataset getOldDataset() throws Exception {
        String[] rowIdsArray = getStringArray(this.h5File, "/ds0/rows/row_ids", null);
        String[] columnIdsArray = getStringArray(this.h5File, "/ds0/columns/column_ids", null);

        float[] matrix = (float[]) read(h5File.getFID(), "/ds0/data", null, -1);

        boolean rowMajorOrder = false;
        if (H5.H5Aexists_by_name(h5File.getFID(), "/ds0/data", "row_major",  HDF5Constants.H5P_DEFAULT)) {
            int attribute_id = H5.H5Aopen_by_name(h5File.getFID(), "/ds0/data", "row_major",  HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);

            int[] tmp = new int[1];
            H5.H5Aread(attribute_id, HDF5Constants.H5T_NATIVE_INT, tmp);
            rowMajorOrder = tmp[0] == 1;

            H5.H5Aclose(attribute_id);
        }

        int rowCount = rowIdsArray.length;
        int columnCount = columnIdsArray.length;
        FixedSizeAbstractDataset d = (!rowMajorOrder) ? new ColumnMajorArray1DDataset(new File(this.path).getName(), rowCount, columnCount, matrix) : new RowMajorArray1DDataset(new File(this.path).getName(), rowCount, columnCount, matrix);

        d.setColumnMetadata(getRowsOrColumns("/ds0/columns", null, null, false));
        d.setRowMetadata(getRowsOrColumns("/ds0/rows", null, null, true));
        return d;
    }

    /**
     * Returns null when /PHENODB has no group of that name; otherwise the group must contain both
     * ids and assignments.
     */
    public Phenotype getPhenotype(String name) throws Exception {
        Group pheno = (Group) this.h5File.get("/PHENODB/"+name);
        if (pheno == null) {
            return null;
        } else {
            Dataset dataset = (Dataset) this.h5File.get(pheno.getFullName() + "/ids");
            dataset.init();
            String[] ids = (String[]) dataset.read();
            dataset = (Dataset) this.h5File.get(pheno.getFullName() + "/assignments");
            dataset.init();
            Comparable[] assignments = (Comparable[]) dataset.read();
            return new Phenotype(pheno.getName(), ids, assignments);
        }
    }

    /**
     * Only group members are read; each is looked up again by name through getPhenotype.
     */
    public List<Phenotype> getPhenotypes() throws Exception {
        Group group = (Group) this.h5File.get("/PHENODB");
        if (group == null) {
            return Collections.emptyList();
        } else {
            List<Phenotype> phenotypes = new ArrayList<Phenotype>();
            for (Object obj : group.getMemberList()) {
                if (!(obj instanceof Group)) {
                    continue;
                }
                phenotypes.add(getPhenotype(((Group) obj).getName()));
            }
            return phenotypes;
        }
    }

    /**
     * A name with no group produces a null entry in the list, so positions stay aligned with the
     * input names.
     */
    public List<Phenotype> getPhenotypes(List<String> names) throws Exception {
        List<Phenotype> phenotypes = new ArrayList<Phenotype>();
        for (String name : names) {
            phenotypes.add(getPhenotype(name));
        }
        return phenotypes;
    }

    public MetadataModel getRowsOrColumns(boolean isRows) {
        return getRowsOrColumns(isRows, null, null);
    }

    /**
     * Prefers /0/META/ROW or /0/META/COL and falls back to /GIN for rows or /SIN for columns;
     * fields null means every dataset in the group.
     */
    public MetadataModel getRowsOrColumns(boolean isRows, int[] indices, String[] fields) {
        String path = !isRows ? "/0/META/COL" : "/0/META/ROW";
        if (!pathExists(path)) {
            path = isRows ? "/GIN" : "/SIN";
        }
        return getRowsOrColumns(path, indices, fields, isRows);
    }

    public boolean pathExists(String path) {
        try {
            return this.h5File.get(path) != null;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Returns a view of the selected cells with metadata attached; when indicesAreAscending is
     * false the result is reordered to match the order of the given index arrays.
     */
    public org.tornenex.genee.matrix.Dataset read(int[] rowIndices, int[] columnIndices, boolean readRowMetadata, boolean readColumnMetadata, boolean indicesAreAscending) {
        try {
            String matrixPath = "/0/DATA/0/matrix";
            int[] rowIndexTableIndex = null;
            // A hyperslab selection is read back in file order, so unsorted indices need a table
            // that maps each requested position to its place in that ascending read.
            if (!indicesAreAscending && rowIndices != null) {
                rowIndexTableIndex = index(rowIndices);
            }
            int[] columnIndexTableIndex = null;
            if (!indicesAreAscending && columnIndices != null) {
                columnIndexTableIndex = index(columnIndices);
            }


            // Three matrix locations are tried in turn; the exception message names only the
            // first.
            if (!pathExists(matrixPath)) {
                matrixPath = "/DATA/GCT/matrix";
            }
            if (!pathExists(matrixPath)) {
                matrixPath = "/0/DATA/matrix0";
            }
            if (!pathExists(matrixPath)) {
                throw new IOException("Path /0/DATA/0/matrix not found.");
            }
            Dataset tmpDataset = ((Dataset) this.h5File.get(matrixPath));
            tmpDataset.init();

            // As in getDatasetInfo, dims[1] is the row count and dims[0] the column count; null
            // index arrays mean the whole dimension.
            int rowCount = rowIndices != null ? rowIndices.length : (int) tmpDataset.getDims()[1];
            int columnCount = columnIndices != null ? columnIndices.length : (int) tmpDataset.getDims()[0];

            if (columnCount == 0) {
                throw new IllegalArgumentException("Zero columns specified.");
            }

            org.tornenex.genee.matrix.Dataset dataset = null;
            Object matrix = null;
            // Columns are selected on dimension 1 and rows on dimension 2; the column slab is
            // added first because the static read treats the first and second slabs differently.
            List<Hyperslab> slabs = new ArrayList<Hyperslab>();
            if (columnIndices != null) {
                slabs.add(new Hyperslab(columnIndices, 1));
            }
            if (rowIndices != null) {
                slabs.add(new Hyperslab(rowIndices, 2));
            }
            try {
                matrix = read(this.h5File.getFID(), matrixPath, slabs.toArray(new Hyperslab[0]), -1);
            }  catch (ArrayTooBigException x) {
                if (columnIndices != null) {
                    throw new IllegalArgumentException("User chunking is only supported when columnIndices is null.");
                }
                // Splits the read into column blocks that each fit in one array; with 100000 rows,
                // ncolsPerChunk is 2147483647 / 100000 = 21474, so 50000 columns need ceil(50000 /
                // 21474) = 3 chunks.
                int ncolsPerChunk = Integer.MAX_VALUE / rowCount;
                int nchunks = (int) Math.ceil(columnCount / (float) ncolsPerChunk);

                System.out.println("Array is too big-chunking into " + nchunks + " arrays.");
                float[][] array2d = new float[nchunks][];
                Hyperslab[] chunkSlabs = null;
                // Here columnIndices is null, so the only entry in slabs is the row slab; it goes
                // second so each column block is slab 0, as in the unchunked read.
                if (rowIndices != null) {
                    chunkSlabs = new Hyperslab[2];
                    chunkSlabs[1] = slabs.get(0);
                } else {
                    chunkSlabs = new Hyperslab[1];
                }
                for (int j = 0, columnIndex = 0; j < nchunks; j++, columnIndex += ncolsPerChunk) {
                    // Every block but the last has ncolsPerChunk columns; in the example above the
                    // last gets 50000 - 42948 = 7052 columns.
                    int arraySize = (j == nchunks - 1) ? (columnCount -  columnIndex) : ncolsPerChunk;
                    int[] tmp = new int[arraySize];
                    for (int i = 0, k = columnIndex; i < arraySize; i++, k++) {
                        tmp[i] = k;
                    }
                    chunkSlabs[0] = new Hyperslab(tmp, 1);
                    // Each block is cast to float[], so chunked reads yield a float dataset
                    // whatever the stored element type.
                    array2d[j] = (float[]) read(this.h5File.getFID(), matrixPath, chunkSlabs, -1);
                }

                dataset = new BigColumnMajorArray1DDataset(new File(this.path).getName(), rowCount, columnCount, array2d, ncolsPerChunk);
            }

            // Picks the dataset class from the Java array type the static read allocated for the
            // stored element type.
            if (dataset == null) {
                if (matrix instanceof float[]) {
                    dataset = new ColumnMajorArray1DDataset(new File(this.path).getName(), rowCount, columnCount, (float[]) matrix);
                } else if (matrix instanceof short[]){
                    dataset = new ShortDataset(new File(this.path).getName(), rowCount, columnCount, (short[]) matrix);
                } else if (matrix instanceof float[][]) {
                    dataset = new ColumnMajorArray2DDataset(new File(this.path).getName(), rowCount, columnCount, (float[][]) matrix);
                } else if (matrix instanceof double[]) {
                    dataset = new ColumnMajorArray1DDoubleDataset(new File(this.path).getName(), rowCount, columnCount, (double[]) matrix);
                } else {
                    throw new IllegalArgumentException(matrix != null ? "Unknown matrix data type " + matrix.getClass() + "." : "Matrix is null.");
                }
            }

            // When metadata is not requested or its group is absent, a placeholder model sized to
            // the row or column count is used, so the wrapped dataset always returns a model.
            MetadataModel columnMetadata = !readColumnMetadata ? null : getRowsOrColumns(false, columnIndices, null);
            if (columnMetadata == null) {
                columnMetadata = new DefaultMetadataModel(columnCount);
            }
            MetadataModel rowMetadata = !readRowMetadata ? null : getRowsOrColumns(true, rowIndices, null);
            if (rowMetadata == null) {
                rowMetadata = new DefaultMetadataModel(rowCount);
            }

            final MetadataModel fixedColumnMetadata = columnMetadata;
            final MetadataModel fixedRowMetadata = rowMetadata;
            // The adapter keeps the data of the inner dataset but replaces its metadata with the
            // models read here.
            dataset = new DatasetAdapter(dataset) {
                @Override
                public MetadataModel getColumnMetadata() {
                    return fixedColumnMetadata;
                }

                @Override
                public MetadataModel getRowMetadata() {
                    return fixedRowMetadata;
                }
            };

            // The slice view uses the rank tables, so requested row {9, 2, 5} returns the file's
            // row 9 first even though it was read last.
            if (rowIndexTableIndex != null || columnIndexTableIndex != null) {
                dataset = DatasetUtil.sliceView(dataset, rowIndexTableIndex, columnIndexTableIndex);
            }

            return dataset;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Returns the raw stored bytes of a dataset; the path must exist, and readers of text decode
     * the bytes themselves.
     */
    public byte[] readBytes(String path) throws Exception {
        Dataset dataset = (Dataset) this.h5File.get(path);
        dataset.init();
        return dataset.readBytes();
    }

    /**
     * Adds one metadata vector named after the last path segment, reading the whole dataset or
     * only the given indices along dimension 1; a null model is created sized to the first array
     * read.
     */
    private MetadataModel addToMetadata(MetadataModel metadata, String path, int[] indices, boolean rows) throws Exception {
        Object obj = read(this.h5File.getFID(), path, indices == null ? null : new Hyperslab[]{new Hyperslab(indices, 1)}, -1);
        Vector vector = null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (obj instanceof String[]) {
            String[] array = (String[]) obj;
            if (metadata == null) {
                metadata = new DefaultMetadataModel(array.length);
            }
            vector = rows ? MetadataUtil.addRowVector(metadata, name, String.class) : MetadataUtil.addColumnVector(metadata, name, String.class);

            // Fills as many items as the model holds, so each array read must be at least that
            // long.
            int length = metadata.getItemCount();
            for (int i = 0; i < length; i++) {
                String val = array[i];
                // Empty strings are stored as null, so blank cells read as missing values.
                if (val != null && val.equals("")) {
                    val = null;
                }
                vector.setValue(i, val);
            }
        } else if (obj instanceof float[]) {
            float[] array = (float[]) obj;
            if (metadata == null) {
                metadata = new DefaultMetadataModel(array.length);
            }
            vector = rows ? MetadataUtil.addRowVector(metadata, name, Float.class) : MetadataUtil.addColumnVector(metadata, name, Float.class);
            int length = metadata.getItemCount();
            for (int i = 0; i < length; i++) {
                vector.setValue(i, array[i]);
            }
        } else if (obj instanceof double[]) {
            double[] array = (double[]) obj;
            if (metadata == null) {
                metadata = new DefaultMetadataModel(array.length);
            }
            vector = rows ? MetadataUtil.addRowVector(metadata, name, Double.class) : MetadataUtil.addColumnVector(metadata, name, Double.class);
            int length = metadata.getItemCount();
            for (int i = 0; i < length; i++) {
                vector.setValue(i, array[i]);
            }
        } else if (obj instanceof int[]) {
            int[] array = (int[]) obj;
            if (metadata == null) {
                metadata = new DefaultMetadataModel(array.length);
            }
            vector = rows ? MetadataUtil.addRowVector(metadata, name, Integer.class) : MetadataUtil.addColumnVector(metadata, name, Integer.class);
            int length = metadata.getItemCount();
            for (int i = 0; i < length; i++) {
                vector.setValue(i, array[i]);
            }
        }
        return metadata;
    }

    /**
     * Builds a ranked list whose scores are the nes values and whose Id column names each gene set
     * through set_index into /GMT/set_names.
     */
    private RankedList getEdbAsRankedList(String name) throws Exception {
        Group group = (Group) this.h5File.get(name);
        // The exception message lists the members of /EDB so a wrong name can be compared with the
        // stored ones.
        if (group == null) {
            group = (Group) this.h5File.get("/EDB");
            throw new IllegalArgumentException(name + " not found. Members: " + group.getMemberList());
        }
        float[] nes = (float[]) read(this.h5File.getFID(), name + "/nes", null, -1);
        Dataset dataset = (Dataset) this.h5File.get(name + "/set_index");
        dataset.init();
        int[] setIndices = (int[]) dataset.read();
        dataset = (Dataset) this.h5File.get("/GMT/set_names");
        dataset.init();
        String[] geneSetNames = (String[]) dataset.read();
        DefaultMetadataModel model = new DefaultMetadataModel(setIndices.length);
        model.add("Id", String.class);
        int length = setIndices.length;
        for (int i = 0; i < length; i++) {
            model.setValue(i, 0, geneSetNames[setIndices[i]]);
        }
        RankedList rl = new DefaultRankedList(group.getName(), nes, model);

        // The phenotype entry is a link; the property records the name of the object it points to,
        // not the link's own name.
        HObject phenotype = this.h5File.get(name + "/phenotype");
        if (phenotype != null) {
            String linkTargetName = H5File.getLinkTargetName(phenotype);
            rl.setProperty("phenotype", this.h5File.get(linkTargetName).getName());
        }
        return rl;
    }

    /**
     * Like getEdbAsRankedList, but Ids come from dataset/row_ids reordered by dataset_indices, so
     * item i gets row_ids[dataset_indices[i]]; the model has one item per row id.
     */
    private RankedList getRankedList(String name) throws Exception {
        Group list = (Group) this.h5File.get(name);
        if (list == null) {
            throw new IllegalArgumentException(name + " not found.");
        }
        float[] scores = (float[]) read(this.h5File.getFID(), name + "/scores", null, -1);
        Dataset dataset = (Dataset) this.h5File.get(name + "/dataset_indices");
        dataset.init();
        int[] datasetIndices = (int[]) dataset.read();

        dataset = (Dataset) this.h5File.get(name + "/dataset/row_ids");
        dataset.init();
        String[] datasetRowIds = (String[]) dataset.read();

        DefaultMetadataModel model = new DefaultMetadataModel(datasetRowIds.length);
        model.add("Id", String.class);
        int length = datasetRowIds.length;
        for (int i = 0; i < length; i++) {
            model.setValue(i, 0, datasetRowIds[datasetIndices[i]]);
        }
        RankedList rl = new DefaultRankedList(list.getName(), scores, model);

        HObject phenotype = this.h5File.get(name + "/phenotype");
        if (phenotype != null) {
            String linkTargetName = H5File.getLinkTargetName(phenotype);
            rl.setProperty("phenotype", this.h5File.get(linkTargetName).getName());
        }
        return rl;
    }

    /**
     * Returns null, after printing a message, when the group does not exist; otherwise builds the
     * model one dataset at a time through addToMetadata.
     */
    private MetadataModel getRowsOrColumns(String path, int[] indices, String[] fields, boolean rows) {
        try {
            if (H5.H5Lexists(h5File.getFID(), path, HDF5Constants.H5P_DEFAULT)) {
                MetadataModel model = null;
                if (fields == null) {
                    // Without a field list every member of the group is read, in name order since
                    // members are listed by the name index.
                    int count = H5.H5Gn_members(h5File.getFID(), path);
                    if (count > 0) {
                        String[] oname = new String[count];
                        int[] otype = new int[count];
                        int[] ltype = new int[count];
                        long[] orefs = new long[count];

                        H5.H5Gget_obj_info_all(h5File.getFID(), path, oname, otype, ltype, orefs, HDF5Constants.H5_INDEX_NAME);

                        for (int indx = 0; indx < otype.length; indx++) {
                            String name = oname[indx];
                            model = addToMetadata(model, path + "/" + name, indices, rows);
                        }
                    }
                } else {
                    // Listed fields that are missing are tried again in lower case and skipped
                    // silently if still absent, so the model can have fewer vectors than fields.
                    for (String name : fields) {
                        String metadataPath = path + "/" + name;
                        if (H5.H5Lexists(h5File.getFID(), metadataPath, HDF5Constants.H5P_DEFAULT)) {
                            model = addToMetadata(model, metadataPath, indices, rows);
                        } else {
                            metadataPath = path + "/" + name.toLowerCase();
                            if (H5.H5Lexists(h5File.getFID(), metadataPath, HDF5Constants.H5P_DEFAULT)) {
                                model = addToMetadata(model, metadataPath, indices, rows);
                            }
                        }
                    }
                }
                if (rows) {
                    MetadataUtil.setRowMetadataVisibility(model);
                } else {
                    MetadataUtil.setColumnMetadataVisibility(model);
                }
                return model;
            } else {
                System.out.println("empty metadata");
                return null;
            }
        } catch (Exception x) {
            x.printStackTrace();
            throw new RuntimeException(x);
        }
    }

    /**
     * Returns a newly allocated Java array holding the whole dataset or the selected slabs;
     * memTypeId -1 means read in the native form of the stored type, and H5T_FORTRAN_S1 means read
     * fixed-size strings.
     */
    public static Object read(int file_id, String path, Hyperslab[] slabs, int memTypeId) throws Exception {
        boolean isString = false;
        int dataset_id = -1;
        int dataspace_id = -1;
        int tid = -1;
        int mspace = -1;

        try {
            dataset_id = H5.H5Dopen(file_id, path, HDF5Constants.H5P_DEFAULT);
            dataspace_id = H5.H5Dget_space(dataset_id);

            // A scalar dataspace reports rank 0 and is handled as one dimension.
            int rank = H5.H5Sget_simple_extent_ndims(dataspace_id);
            if (rank == 0) {
                rank = 1;
            }

            long[] dims = new long[rank];
            H5.H5Sget_simple_extent_dims(dataspace_id, dims, null);
            long[] memSpaceDimensions = dims.clone();

            mspace = HDF5Constants.H5P_DEFAULT;

            // Each slab dimension in the memory space shrinks to the number of listed indices;
            // other dimensions keep their full extent.
            if (slabs != null && slabs.length > 0) {
                for (GctxReader.Hyperslab slab : slabs) {
                    memSpaceDimensions[slab.rank - 1] = slab.indices.length;
                }
                mspace = H5.H5Screate_simple(rank, memSpaceDimensions, null);

                if (slabs.length == 1) {
                    GctxReader.Hyperslab slab = slabs[0];

                    long[] count = dims.clone();
                    long[] start = new long[rank];
                    count[slab.rank - 1] = 1;

                    for (int j = 0, length = slab.indices.length; j < length; j++) {
                        start[slab.rank - 1] = slab.indices[j];
                        H5.H5Sselect_hyperslab(dataspace_id, j == 0 ? HDF5Constants.H5S_SELECT_SET : HDF5Constants.H5S_SELECT_OR, start, null, count, null);
                    }
                } else {
                    //this whole bit is for irregular hyperslabs where both columns and rows are requested
                    Hyperslab slab0 = slabs[0];

                    long[] count = dims.clone();
                    long[] start = new long[rank];
                    count[slab0.rank - 1] = 1;

                    for (int j = 0, length = slab0.indices.length; j < length; j++) {
                        start[slab0.rank - 1] = slab0.indices[j];
                        H5.H5Sselect_hyperslab(dataspace_id, j == 0 ? HDF5Constants.H5S_SELECT_SET : HDF5Constants.H5S_SELECT_OR, start, null, count, null);
                    }

                    Hyperslab slab1 = slabs[1];
                    count = dims.clone();
                    start = new long[rank];
                    count[slab1.rank - 1] = 1;
                    for (int j = 0, length = slab1.indices.length; j < length; j++) {
                        start[slab1.rank - 1] = slab1.indices[j];
                        H5.H5Sselect_hyperslab(dataspace_id, HDF5Constants.H5S_SELECT_NOTB, start, null, count, null);
                    }

                    count = dims.clone();
                    start = new long[rank];
                    count[slab0.rank - 1] = 1;
                    for (int j = 0, length = slab0.indices.length; j < length; j++) {
                        start[slab0.rank - 1] = slab0.indices[j];
                        H5.H5Sselect_hyperslab(dataspace_id, HDF5Constants.H5S_SELECT_XOR, start, null, count, null);
                    }
                }
            }

            // Element count of the memory buffer, e.g. 2 * 1000 = 2000 for the two-column example.
            long lsize = 1;
            for (int dim = 0; dim < rank; dim++) {
                lsize *= memSpaceDimensions[dim];
            }

            tid = H5.H5Dget_type(dataset_id);
            int sdim = H5.H5Tget_size(tid);
            // For strings a fixed-size copy of the Fortran string type is made with the dataset's
            // element size, so each value keeps its stored width before being split.
            isString = memTypeId == HDF5Constants.H5T_FORTRAN_S1;
            if (isString) {
                memTypeId = H5.H5Tcopy(HDF5Constants.H5T_FORTRAN_S1);
                H5.H5Tset_size(memTypeId, sdim);
            }

            // When the stored type differs from its native form, the native type replaces it so
            // allocation and reading use the machine's layout; the replaced type handle is closed
            // at once.
            if (memTypeId == -1) {
                int nativeTypeId = H5.H5Tget_native_type(tid);
                boolean isNativeDatatype = H5.H5Tequal(tid, nativeTypeId);
                H5.H5Tclose(nativeTypeId);

                if (!isNativeDatatype) {
                    int tmptid = tid;
                    try {
                        tid = H5.H5Tget_native_type(tmptid);
                    } finally {
                        try {
                            H5.H5Tclose(tmptid);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            Object data = null;
            if (isString) {
                byte[] bytes = new byte[(int) (lsize * sdim)];

                H5.H5Dread(dataset_id, memTypeId != -1 ? memTypeId : tid, mspace, dataspace_id, HDF5Constants.H5P_DEFAULT, bytes);

                data = Dataset.byteToString(bytes, sdim);

            } else {
                // Only the non-string path enforces the array-size limit; the matrix read catches
                // this exception to switch to chunked reads.
                if (lsize > Integer.MAX_VALUE) {
                    throw new ArrayTooBigException();
                }
                if (data == null) {
                    data = H5Datatype.allocateArray(memTypeId != -1 ? memTypeId : tid, (int) lsize);
                }

                if (data != null) {
                    H5.H5Dread(dataset_id, memTypeId != -1 ? memTypeId : tid, mspace, dataspace_id, HDF5Constants.H5P_DEFAULT, data);

                    // Byte arrays are treated as stored text and split into strings of sdim bytes
                    // each.
                    if (data instanceof byte[]) {
                        data = Dataset.byteToString((byte[]) data, sdim);
                    }
                } else {
                    throw new IllegalArgumentException("Unable to allocate array.");
                }
            }

            return data;
        } finally {
            if (dataset_id != -1) {
                H5.H5Dclose(dataset_id);
            }
            if (dataspace_id != -1) {
                H5.H5Sclose(dataspace_id);
            }
            if (tid != -1) {
                H5.H5Tclose(tid);
            }
            if (slabs != null && mspace != -1 && mspace != HDF5Constants.H5P_DEFAULT) {
                H5.H5Sclose(mspace);
            }
            if (isString) {
                H5.H5Tclose(memTypeId);
            }
        }
    }

    /**
     * Opens the file, maps the given ids to positions through the "id" vectors of the row and
     * column metadata, reads those cells in the given order, and closes the file afterwards even
     * on failure.
     */
    public static org.tornenex.genee.matrix.Dataset read(String file, List<String> rowIds, List<String> columnIds) {
        GctxReader reader = new GctxReader(file);
        try {
            int[] columnIndices = CmdLineUtil.getIndicesForValues(reader.getRowsOrColumns(false).get("id"), columnIds);
            int[] rowIndices = CmdLineUtil.getIndicesForValues(reader.getRowsOrColumns(true).get("id"), rowIds);

            return reader.read(rowIndices, columnIndices, true, true, false);
        } finally {
            reader.close();
        }
    }

    /**
     * Thrown when the buffer would need more than Integer.MAX_VALUE elements.
     */
    private static class ArrayTooBigException extends Exception {

    }

    /**
     * One selection for the static read: full-extent lines along one dimension at each listed
     * position.
     */
    private static class Hyperslab {
        int[] indices;   //0 based
        int rank;       //1 based dimension number

        public Hyperslab(int[] indices, int rank) {
            this.indices = indices;
            this.rank = rank;
        }
    }

    /**
     * Each set is a bitmask over the gene ids stored in numWords longs; with 130 ids numWords is
     * 3, so set j occupies matrix[3j] to matrix[3j + 2].
     */
    private static List<GeneSet> getGeneSets(String[] ids, String[] setNames, long[] matrix) {
        int numWords = OpenBitSet.bits2words(ids.length);
        List<GeneSet> sets = new ArrayList<GeneSet>();
        for (int j = 0, nsets = setNames.length; j < nsets; j++) {
            long[] array = new long[numWords];
            for (int i = 0; i < numWords; i++) {
                array[i] = matrix[i + j * numWords];
            }
            final String name = setNames[j];
            sets.add(new DefaultGeneSet(setNames[j], getMembers(array, numWords, ids)) {
                @Override
                public String toString() {
                    return name + " (" + size() + " members)";
                }
            });
        }
        return sets;
    }

    /**
     * Maps each set bit to the id at that position; bits at or past ids.length are ignored, and
     * duplicate ids collapse to one member.
     */
    private static Set<String> getMembers(long[] array, int numWords, String[] ids) {
        OpenBitSet bs = new OpenBitSet(array, numWords);
        Set<String> members = new HashSet<String>();
        int bit = bs.nextSetBit(0);
        while (bit >= 0 && bit < ids.length) {
            members.add(ids[bit]);
            bit = bs.nextSetBit(bit + 1);
        }
        return members;
    }

    /**
     * Returns an empty array when the dataset is absent; with indices it reads one element per
     * index by moving the start position and setting the selected size to 1 in the arrays the
     * Dataset returned.
     */
    private static String[] getStringArray(H5File h5File, String h5Path, int[] indices) throws Exception {
        Dataset d = (Dataset) h5File.get(h5Path);
        if (d == null) {
            return new String[0];
        }

        d.init();
        long start[] = d.getStartDims();
        long sizes[] = d.getSelectedDims();

        if (indices == null) {
            return (String[]) d.read();
        }

        sizes[0] = 1;
        String[] array = new String[indices.length];

        for (int i = 0, nIds = indices.length; i < nIds; i++) {
            start[0] = indices[i];
            String[] tmp = (String[]) d.read();
            array[i] = tmp[0];
        }
        return array;
    }

    /**
     * Turns unsorted indices into the rank of each one among them; if Sorting.index returns
     * positions ordered by ascending value, {9, 2, 5} gives the table {1, 2, 0} and then the ranks
     * {2, 0, 1}.
     */
    private static int[] index(int[] indices) {
        Sorting.IntIntPair[] pairs = new Sorting.IntIntPair[indices.length];
        for (int i = 0, length = indices.length; i < length; i++) {
            pairs[i] = new Sorting.IntIntPair(indices[i], i);
        }
        int[] indexTable = Sorting.index(pairs, true);

        for (int i = 0, length = indices.length; i < length; i++) {
            pairs[i] = new Sorting.IntIntPair(indexTable[i], i);
        }
        int[] indexTableIndex = Sorting.index(pairs, true);

        return indexTableIndex;
    }
}
