/*
 * Writes matrices, row and column annotations, gene-set membership bitmaps, phenotype assignments
 * and ranked lists into an HDF5 file through the low-level HDF5 Java bindings. The constructor
 * opens or creates the file and stamps a root version attribute, and each writer method then works
 * on that shared file handle, creating intermediate groups as needed and closing the HDF5
 * identifiers it opens before returning. writeDataset stores the matrix transposed, then sends
 * each annotation through writeSinOrGin, which picks string, float or int storage by the value
 * class. Strings are stored as fixed-width, zero-padded byte arrays sized by the longest encoded
 * value. Call close to release the file.
 */
package org.tornenex.genee.io.matrix.gctx;

import static ncsa.hdf.hdf5lib.H5.*;
import static ncsa.hdf.hdf5lib.HDF5Constants.*;

import chemaxon.struc.Molecule;

import gnu.trove.list.array.TLongArrayList;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;

import org.apache.lucene.util.OpenBitSet;
import org.tornenex.genee.compound.MolarConcentration;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.matrix.geneset.GeneSetIO;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

/**
 * One instance holds one open file handle; the settings fields below affect only the write calls
 * made after they are changed.
 */
public class H5Writer {

    /**
     * Stored as a root attribute only when the file lacks one, so reopening an existing file keeps
     * its attribute.
     */
    private static final String VERSION = "GCTX1.0";
    private static final String VERSION_ATTR = "version";

    /**
     * Chunk length along the stored first dimension, which holds columns because matrices are
     * written transposed; writeDataset clamps it to the column count, initDatasetColumns uses it
     * as is.
     */
    private long columnDataChunkSize = 200;
    /**
     * -1 means no open file; close resets it to -1 after a successful close.
     */
    private int file_id = -1;
    /**
     * Read only by writeDataMatrix; the other datasets choose compression from their own chunk
     * settings.
     */
    private boolean gzip = false;
    /**
     * File element type of the writeDataset matrix; values always come from native floats and the
     * library converts them. initDatasetColumns ignores this and uses big-endian 32-bit float.
     */
    private int matrixDataType = H5T_IEEE_F32BE;
    private long rowDataChunkSize = 100;
    /**
     * When true, writeDataMatrix issues one H5Dwrite per cell; when false it builds the whole
     * matrix in one float array first.
     */
    private boolean writeInSlabs = true;

    public H5Writer(String file) throws Exception {
        try {
            // The file access property list asks for the latest on-disk format bounds and is used
            // by both the create and the open branch.
            int fapl = H5Pcreate(H5P_FILE_ACCESS);
            H5Pset_libver_bounds(fapl, H5F_LIBVER_LATEST, H5F_LIBVER_LATEST);
            // A missing file is created with exclusive access; an existing one is opened
            // read-write, so its current content stays and new datasets are added beside it.
            if (!new File(file).exists()) {
                file_id = H5Fcreate(file, H5F_ACC_EXCL, H5P_DEFAULT, fapl);
            }
            else {
                file_id = H5Fopen(file, H5F_ACC_RDWR, fapl);
            }
            H5Pclose(fapl);

            if (!H5Aexists_by_name(file_id, "/", VERSION_ATTR, H5P_DEFAULT)) {
                // The string type is sized to the exact character count, so "GCTX1.0" gives 7
                // bytes with no terminator.
                int SDIM = VERSION.length();
                int filetype = H5Tcopy(H5T_FORTRAN_S1);
                H5Tset_size(filetype, SDIM);
                int memtype = H5Tcopy(H5T_FORTRAN_S1);
                H5Tset_size(memtype, SDIM);
                long[] dims = { 1 };
                int space = H5Screate_simple(1, dims, null);
                int dset = H5Acreate(file_id, VERSION_ATTR, filetype, space, H5P_DEFAULT, H5P_DEFAULT);
                byte[] byteArray = VERSION.getBytes();
                H5Awrite(dset, memtype, byteArray);
                H5Aclose(dset);
                H5Sclose(space);
                H5Tclose(filetype);
                H5Tclose(memtype);
            }
        }
        catch (Exception x) {
            // Releases any handle opened before the failure, then rethrows the original exception.
            close();
            throw x;
        }
    }

    /**
     * Calling close twice does nothing more after a successful close, because the handle is reset
     * to -1; library errors on close are ignored.
     */
    public void close() {
        try {
            if (file_id != -1) {
                H5Fclose(file_id);
                file_id = -1;
            }
        }
        catch (HDF5LibraryException e) {
        }
    }


    public void flush() throws Exception {
        // Pushes buffered data for this file only, not for files mounted under it.
        H5Fflush(file_id, H5F_SCOPE_LOCAL);
    }

    public long getColumnDataChunkSize() {
        return columnDataChunkSize;
    }

    public int getMatrixDataType() {
        return matrixDataType;
    }

    public long getRowDataChunkSize() {
        return rowDataChunkSize;
    }

    /**
     * Create a matrix (dataset) with given number of rows (samples) and columns (genes).
     * The columns can be written later
     * @param path
     * @param rowCount
     * @param columnCount
     */
    public void initDatasetColumns(String path, int rowCount, int columnCount) throws Exception {
        // The link-create property list makes any missing groups above the target along the way;
        // the group is the part of the path before the last slash, so "/a/b/matrix" gives "/a/b".
        int gcpl = H5Pcreate(H5P_LINK_CREATE);
        H5Pset_create_intermediate_group(gcpl, true);
        int slash = path.lastIndexOf('/');
        String groupPath = slash == -1 ? path : path.substring(0, slash);
        int group_id = H5Gcreate(file_id, groupPath, gcpl, H5P_DEFAULT, H5P_DEFAULT);
        H5Pclose(gcpl);
        H5Gclose(group_id);

        // The first dimension holds columns and is unlimited so more columns can be added later,
        // while each stored row spans rowCount values; chunks use the raw settings, 200 by 100 by
        // default.
        long[] maxdims = {H5S_UNLIMITED, rowCount};
        long[] dims = {columnCount, rowCount};
        long[] chunk = {columnDataChunkSize, rowDataChunkSize};

        int matrix_dataspace_id = H5Screate_simple(2, dims, maxdims);
        int matrix_dcpl = H5Pcreate(H5P_DATASET_CREATE);
        H5Pset_chunk(matrix_dcpl, 2, chunk);
        // Only the empty dataset is created here; values come later through writeDatasetColumns.
        int matrix_dset = H5Dcreate(file_id, path, H5T_IEEE_F32BE, matrix_dataspace_id, H5P_DEFAULT, matrix_dcpl, H5P_DEFAULT);
        H5Pclose(matrix_dcpl);
        H5Sclose(matrix_dataspace_id);
        H5Dclose(matrix_dset);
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

    public void writeBytes(String path, byte[] bytes) throws Exception {
        // Opaque one-byte elements store the array as raw bytes, one element per byte, unchunked
        // and uncompressed.
        int datatype_id = H5Tcreate(H5T_OPAQUE, 1);
        int dataspace_id = H5Screate_simple(1, new long[] {bytes.length}, null);
        int dataset_id = H5Dcreate(file_id, path, datatype_id, dataspace_id, H5P_DEFAULT, H5P_DEFAULT, H5P_DEFAULT);
        H5Dwrite(dataset_id, datatype_id, H5S_ALL, H5S_ALL, H5P_DEFAULT, bytes);
        H5Dclose(dataset_id);
        H5Sclose(dataspace_id);
        H5Tclose(datatype_id);
    }

    /**
     * write a 2D dataset
     * @param path file link to create
     * @param dataset
     * @throws Exception
     */
    public void writeDataset(String path, Dataset dataset) throws Exception {
        // A chunk setting that is zero, negative or larger than the count falls back to the count;
        // with 50 columns and the default 200 the column chunk is 50, with 1000 rows and the
        // default 100 the row chunk stays 100.
        long columnChunk = columnDataChunkSize;
        if (columnDataChunkSize <= 0 || columnDataChunkSize > dataset.getColumnCount()) {
            columnChunk = dataset.getColumnCount();
        }
        long rowChunk = rowDataChunkSize;
        if (rowDataChunkSize <= 0 || rowDataChunkSize > dataset.getRowCount()) {
            rowChunk = dataset.getRowCount();
        }

        // rowMajorOrder false makes writeDataMatrix store the transpose, so each stored row is one
        // column of the dataset.
        writeDataMatrix(path, dataset, false, rowChunk, columnChunk);

        // Annotations go to the fixed /0/META/COL and /0/META/ROW groups whatever path the matrix
        // was written to; the true flag selects the column group.
        MetadataModel columnMetadata = dataset.getColumnMetadata();
        if (columnMetadata.getMetadataCount() > 0) {
            int size = columnMetadata.getMetadataCount();
            for (int i = 0; i < size; i++) {
                Vector v = columnMetadata.get(i);
                writeSinOrGin(true, columnMetadata.getColumnName(i), VectorUtil.asList(v), v.getColumnClass());
            }
        }

        MetadataModel rowMetadata = dataset.getRowMetadata();
        if (rowMetadata.getMetadataCount() > 0) {
            int size = rowMetadata.getMetadataCount();
            for (int i = 0; i < size; i++) {
                Vector v = rowMetadata.get(i);
                writeSinOrGin(false, rowMetadata.getColumnName(i), VectorUtil.asList(v), v.getColumnClass());
            }
        }
    }

    /**
     * Write values in the given range of columns
     * @param path
     * @param columnMajorArray
     * @param columnStartIndex
     * @param rowCount
     * @param ncols
     */
    public void writeDatasetColumns(String path, float[] columnMajorArray, int columnStartIndex, int rowCount, int ncols) throws Exception {
        // The dataset must already exist, as made by initDatasetColumns, and nothing here extends
        // it, so the column range must lie within its current first dimension.
        int matrix_dset = H5Dopen(file_id, path, H5P_DEFAULT);
        int matrix_fid = H5Dget_space(matrix_dset);
        // The memory space matches the ncols by rowCount block, so columnMajorArray holds ncols
        // times rowCount values, one column after another.
        int matrix_mid = H5Screate_simple(2, new long[] {ncols, rowCount}, null);

        long[] count = {ncols, rowCount};
        // The hyperslab starts at stored row columnStartIndex; with start 200, ncols 200 and
        // rowCount 50 it fills stored rows 200 to 399, all 50 values each.
        H5Sselect_hyperslab(matrix_fid, H5S_SELECT_SET, new long[] {columnStartIndex, 0}, null, count, null);
        H5Dwrite_float(matrix_dset, H5T_NATIVE_FLOAT, matrix_mid, matrix_fid, H5P_DEFAULT, columnMajorArray);

        H5Sclose(matrix_mid);
        H5Dclose(matrix_dset);
        H5Sclose(matrix_fid);
    }

    public void writeGmt(GeneSetMatrix matrix) throws Exception {
        // Any earlier /GMT group is unlinked so the whole gene-set block is rebuilt.
        deleteIfExists("/GMT");

        // The id set is the union of members across all sets, each id once, and fixes the width of
        // every bitmap row.
        Set<String> ids = new HashSet<String>();
        String[] setNames = new String[matrix.getNumGeneSets()];

        int n = matrix.getNumGeneSets();
        for (int i = 0; i < n; i++) {
            GeneSet set = matrix.get(i);
            setNames[i] = GeneSetIO.getNameNoJunk(set);
            for (String id : set.getMembers()) {
                ids.add(id);
            }
        }
        // idToIndex gives each id the bit position it takes in every set's bitmap.
        Map<String,Integer> idToIndex = IOUtil.buildIndexMap(ids);

        int gcpl = H5Pcreate(H5P_LINK_CREATE);
        H5Pset_create_intermediate_group(gcpl, true);
        String path = "/GMT";
        int group_id = H5Gcreate(file_id, path, gcpl, H5P_DEFAULT, H5P_DEFAULT);
        H5Pclose(gcpl);
        H5Gclose(group_id);

        writeString(path + "/ids", VectorUtil.asVector("", ids.toArray(new String[0])), -1);

        // Set names are chunked 10 at a time only when there are at least 10 sets; with fewer, -1
        // makes both set_names and the matrix contiguous and uncompressed.
        long setChunkSize = 10;
        if (setNames.length < setChunkSize) {
            setChunkSize = -1;
        }
        writeString(path + "/set_names", VectorUtil.asVector("", setNames), setChunkSize);

        // Number of 64-bit words needed for one bit per id; 130 ids need 3 words.
        int words = OpenBitSet.bits2words(ids.size());

        // One row per gene set, each row the packed membership bitmap of that set.
        long[] dims = {matrix.getNumGeneSets(), words};
        int mid = H5Screate_simple(2, dims, null);
        int dcpl = H5Pcreate(H5P_DATASET_CREATE);
        // compress GMT
        if (setChunkSize > 0) {
            long[] chunks = {setChunkSize, words};
            H5Pset_chunk(dcpl, 2, chunks);
            H5Pset_deflate(dcpl, 6);
        }
        int dset = H5Dcreate(file_id, "/GMT/matrix", H5T_STD_I64BE, mid, H5P_DEFAULT, dcpl, H5P_DEFAULT);
        int fid = H5Dget_space(dset);

        // Holds every set's words back to back in set order, matching the row-major layout of
        // dims.
        TLongArrayList list = new TLongArrayList();

        int ncols = matrix.getNumGeneSets();
        for (int setIndex = 0; setIndex < ncols; setIndex++) {
            GeneSet set = matrix.get(setIndex);
            // Each bitmap is sized for all ids, so getBits gives exactly words longs per set and
            // the total length is sets times words.
            OpenBitSet bitSet = new OpenBitSet(ids.size());
            for (String id : set.getMembers()) {
                // fastSet skips the bounds check; each member id was added to ids above, so its
                // index is below ids.size().
                bitSet.fastSet(idToIndex.get(id));
            }
            list.add(bitSet.getBits());
        }
        H5Dwrite_long(dset, H5T_STD_I64BE, mid, fid, H5P_DEFAULT, list.toArray());
        H5Dclose(dset);
        H5Sclose(mid);
        H5Sclose(fid);
        H5Pclose(dcpl);
    }

    /**
     * Write phenotype assignments
     * @param ids the subjects
     * @param assignments values are instances of String or Float corresponding to the subjects
     * @param phenotypeName
     * @throws Exception
     */
    public void writePheno(List<Object> ids, List<? extends Comparable> assignments, String phenotypeName) throws Exception {
        // Each phenotype gets its own group under /PHENODB, replaced when it already exists.
        String path = "/PHENODB/" + phenotypeName;
        deleteIfExists(path);

        int gcpl = H5Pcreate(H5P_LINK_CREATE);
        H5Pset_create_intermediate_group(gcpl, true);
        int group = H5Gcreate(file_id, path, gcpl, H5P_DEFAULT, H5P_DEFAULT);
        H5Pclose(gcpl);
        H5Gclose(group);

        writeString(path + "/ids", VectorUtil.asVector("", ids), -1);

        // The class of the first assignment decides storage for all of them, so the list must not
        // be empty; a String gives fixed-width strings, a Float gives a float array, anything else
        // is rejected.
        Class<?> cl = assignments.get(0).getClass();
        if (String.class.isAssignableFrom(cl)) {
            writeString(path + "/assignments", VectorUtil.asVector("", assignments), -1);
        }
        else if (Float.class.isAssignableFrom(cl)) {
            float[] tmp = new float[assignments.size()];
            int length = tmp.length;
            for (int i = 0; i < length; i++) {
                // Every element must be a non-null Float here; a null fails on unboxing and
                // another type fails the cast.
                tmp[i] = (Float) assignments.get(i);
            }
            write1DArray(path + "/assignments", tmp, tmp.length, H5T_IEEE_F32BE, H5T_NATIVE_FLOAT, -1);
        }
        else {
            throw new IllegalArgumentException();
        }

    }

    public void writeRnk(String rankedListName,
                  String rankedListGroupName, float[] scores, int[] scoreIndices, String datasetPath) throws Exception {
        // Each ranked-list group keeps scores and indices as 2-D datasets with one row per ranked
        // list, a 1-D ranked_list_names dataset, and a soft link named dataset.
        String rankedListGroupPath = "/RNK/" + rankedListGroupName;
        boolean linkExists = false;
        try {
            // Any error from the existence check is taken to mean the group is absent, so it gets
            // created.
            linkExists = H5Lexists(file_id, rankedListGroupPath, H5P_DEFAULT);
        }
        catch (Exception x) {
        }

        // support for multiple ranked lists
        long columnIndex = 0;
        int scores_dataspace_id = -1, indices_dataspace_id = -1, names_dataspace_id = -1;
        int scores_dset, indices_dset, names_dset;
        int scores_fid, indices_fid, names_fid;

        // create variable length string type
        int string_tid = H5Tcopy(H5T_FORTRAN_S1);
        // Names use a variable-length string type, so no maximum length has to be computed.
        H5Tset_size(string_tid, H5T_VARIABLE);

        if (!linkExists) {
            int gcpl = H5Pcreate(H5P_LINK_CREATE);
            H5Pset_create_intermediate_group(gcpl, true);
            int group_id = H5Gcreate(file_id, rankedListGroupPath, gcpl, H5P_DEFAULT, H5P_DEFAULT);
            H5Pclose(gcpl);
            H5Gclose(group_id);

            // The first list creates 1 by n datasets whose first dimension is unlimited, chunked 4
            // rows at a time; the second dimension is fixed, so later lists in this group must
            // have the same length.
            long[] maxdims = {H5S_UNLIMITED, scores.length};
            long[] dims = {1, scores.length};
            long[] chunk = {4, scores.length};

            scores_dataspace_id = H5Screate_simple(2, dims, maxdims);
            int scores_dcpl = H5Pcreate(H5P_DATASET_CREATE);
            H5Pset_chunk(scores_dcpl, 2, chunk);
            H5Pset_deflate(scores_dcpl, 6);
            scores_dset = H5Dcreate(file_id, rankedListGroupPath + "/scores", H5T_IEEE_F32BE, scores_dataspace_id, H5P_DEFAULT, scores_dcpl, H5P_DEFAULT);
            scores_fid = H5Dget_space(scores_dset);
            H5Pclose(scores_dcpl);

            indices_dataspace_id = H5Screate_simple(2, dims, maxdims);
            int indices_dcpl = H5Pcreate(H5P_DATASET_CREATE);
            H5Pset_chunk(indices_dcpl, 2, chunk);
            H5Pset_deflate(indices_dcpl, 6);
            indices_dset = H5Dcreate(file_id, rankedListGroupPath + "/indices", H5T_STD_I32BE, indices_dataspace_id, H5P_DEFAULT, indices_dcpl, H5P_DEFAULT);
            indices_fid = H5Dget_space(indices_dset);
            H5Pclose(indices_dcpl);

            names_dataspace_id = H5Screate_simple(1, new long[] {1}, new long[] {H5S_UNLIMITED});
            int names_dcpl = H5Pcreate(H5P_DATASET_CREATE);
            H5Pset_chunk(names_dcpl, 1, new long[] {10});
            H5Pset_deflate(names_dcpl, 6);
            names_dset = H5Dcreate(file_id, rankedListGroupPath + "/ranked_list_names", string_tid, names_dataspace_id, H5P_DEFAULT, names_dcpl, H5P_DEFAULT);
            names_fid = H5Dget_space(names_dset);
            H5Pclose(names_dcpl);
        }
        else {
            scores_dset = H5Dopen(file_id, rankedListGroupPath + "/scores", H5P_DEFAULT);
            scores_fid = H5Dget_space(scores_dset);

            // extend dataspace to accommodate new ranks
            long[] dims = new long[2];
            // The current row count is the index of the new row; with 3 lists stored, the new list
            // goes to row 3 and the extent grows to 4.
            H5Sget_simple_extent_dims(scores_fid, dims, null);
            dims = dims.clone();

            // column index to write scores
            columnIndex = dims[0];

            dims[0] = dims[0] + 1;
            H5Dset_extent(scores_dset, dims);

            // The dataspace is fetched again after the extent change, since the old one still
            // describes the smaller size.
            H5Sclose(scores_fid);
            scores_fid = H5Dget_space(scores_dset);

            indices_dset = H5Dopen(file_id, rankedListGroupPath + "/indices", H5P_DEFAULT);
            indices_fid = H5Dget_space(indices_dset);
            // Indices get the same new extent as scores so row k of each belongs to the same list.
            H5Dset_extent(indices_dset, dims);
            H5Sclose(indices_fid);
            indices_fid = H5Dget_space(indices_dset);

            names_dset = H5Dopen(file_id, rankedListGroupPath + "/ranked_list_names", H5P_DEFAULT);
            names_fid = H5Dget_space(names_dset);
            // The names dataset grows to columnIndex + 1 entries, keeping one name per stored row.
            H5Dset_extent(names_dset, new long[] {(columnIndex + 1)});
            H5Sclose(names_fid);
            names_fid = H5Dget_space(names_dset);
        }

        // A 1-D memory space of n values feeds the 1 by n row selected at columnIndex; it is
        // reused for indices, so scoreIndices must have as many entries as scores.
        int scores_mid = H5Screate_simple(1, new long[] {scores.length}, null);
        long[] start = new long[] {columnIndex, 0};
        long[] count = new long[] {1, scores.length};
        H5Sselect_hyperslab(scores_fid, H5S_SELECT_SET, start, null, count, null);
        H5Dwrite_float(scores_dset, H5T_NATIVE_FLOAT, scores_mid, scores_fid, H5P_DEFAULT, scores);
        H5Sselect_hyperslab(indices_fid, H5S_SELECT_SET, start, null, count, null);
        H5Dwrite_int(indices_dset, H5T_NATIVE_INT, scores_mid, indices_fid, H5P_DEFAULT, scoreIndices);
        int names_mid = H5Screate_simple(1, new long[] {1}, null);
        H5Sselect_hyperslab(names_fid, H5S_SELECT_SET, new long[] {columnIndex}, null, new long[] {1}, null);
        H5DwriteString(names_dset, string_tid, names_mid, names_fid, H5P_DEFAULT, new String[] {rankedListName});
        H5Sclose(scores_mid);
        H5Sclose(names_mid);

        linkExists = false;
        try {
            linkExists = H5Lexists(file_id, rankedListGroupPath + "/dataset", H5P_DEFAULT);
        }
        catch (Exception e) {

        }
        // The soft link is made only once per group; later calls leave the link as it is and
        // ignore their datasetPath.
        if (!linkExists) {
            H5Lcreate_soft(datasetPath, file_id, rankedListGroupPath + "/dataset", H5P_DEFAULT, H5P_DEFAULT);
        }

        // close dataspace
        if (scores_dataspace_id != -1) {
            H5Sclose(scores_dataspace_id);
            H5Sclose(indices_dataspace_id);
            H5Sclose(names_dataspace_id);
        }

        H5Dclose(scores_dset);
        H5Dclose(indices_dset);
        H5Dclose(names_dset);

        H5Sclose(scores_fid);
        H5Sclose(indices_fid);
        H5Sclose(names_fid);

        H5Tclose(string_tid);
    }


    /**
     * sin true writes a column annotation under /0/META/COL, false a row annotation under
     * /0/META/ROW.
     */
    public void writeSinOrGin(final boolean sin, final String annotationName, List<?> values, Class<?> cl) throws Exception {
        // write metadata objects

        String path = (sin ? "/0/META/COL" : "/0/META/ROW") + "/";
        // Opening the group tests whether it exists; a failure leads to creating it together with
        // any missing parents.
        try {
            int gid = H5Gopen(file_id, path, H5P_DEFAULT);
            H5Gclose(gid);
        }
        catch (Exception x) {
            int gcpl = H5Pcreate(H5P_LINK_CREATE);
            H5Pset_create_intermediate_group(gcpl, true);
            int group = H5Gcreate(file_id, path, gcpl, H5P_DEFAULT, H5P_DEFAULT);
            H5Pclose(gcpl);
            H5Gclose(group);
        }

        // An empty name becomes "annot", and slashes become underscores so the name makes one
        // dataset instead of nested groups; "dose/time" becomes "dose_time".
        String fixedName = "".equals(annotationName) ? "annot" : annotationName;
        fixedName = fixedName.replace('/', '_');

        if (String.class.isAssignableFrom(cl)) {
            // The chunk size equals the value count, so the annotation is one compressed chunk;
            // writeString clamps it to the vector size.
            writeString(path + fixedName, VectorUtil.asVector(fixedName, values), values.size());
        }
        else if (Float.class.isAssignableFrom(cl)) {
            float[] tmp = new float[values.size()];
            int nrows = tmp.length;
            for (int i = 0; i < nrows; i++) {
                Number val = (Number) values.get(i);
                // Null numbers are stored as NaN.
                tmp[i] = val == null ? Float.NaN : val.floatValue();
            }
            write1DArray(path + fixedName, tmp, tmp.length, H5T_IEEE_F32BE, H5T_NATIVE_FLOAT, tmp.length);
        }
        else if (Integer.class.isAssignableFrom(cl)) {
            int[] tmp = new int[values.size()];
            int nrows = tmp.length;
            for (int i = 0; i < nrows; i++) {
                Integer val = (Integer) values.get(i);
                // Null integers are stored as the marker Integer.MIN_VALUE + 1.
                tmp[i] = val == null ? Integer.MIN_VALUE + 1 : val;
            }
            write1DArray(path + fixedName, tmp, tmp.length, H5T_STD_I32BE, H5T_NATIVE_INT, tmp.length);
        }
        else {
            // Any other class is turned into strings with Formatter and stored as string values.
            List<String> tmp = new ArrayList<String>();
            int nrows = values.size();
            for (int i = 0; i < nrows; i++) {
                Object val = values.get(i);
                tmp.add(Formatter.toString(val));
            }
            writeString(path + fixedName, VectorUtil.asVector(fixedName, tmp), values.size());
        }
    }

    /**
     * Returns true when the link was removed and false on any failure, including when the name is
     * absent.
     */
    private boolean deleteIfExists(String name) {
        boolean exists = true;
        try {
            H5Ldelete(file_id, name, H5P_DEFAULT);
        }
        catch (Exception x) {
            exists = false;
        }
        return exists;
    }

    /**
     * One dataspace serves as both memory and file space; chunking and deflate level 6 apply only
     * when chunkSize is positive, so zero or -1 gives a contiguous dataset.
     */
    private void write1DArray(String path, Object array, int length, int fileType, int memType, long chunkSize) throws HDF5Exception {
        int mid = H5Screate_simple(1, new long[]{length}, null);
        int dcpl = H5Pcreate(H5P_DATASET_CREATE);
        if (chunkSize > 0) {
            H5Pset_chunk(dcpl, 1, new long[]{chunkSize});
            H5Pset_deflate(dcpl, 6);
        }
        int dset = H5Dcreate(file_id, path, fileType, mid, H5P_DEFAULT, dcpl, H5P_DEFAULT);
        int fid = H5Dget_space(dset);
        H5Dwrite(dset, memType, mid, fid, H5P_DEFAULT, array);
        H5Dclose(dset);
        H5Sclose(mid);
        H5Sclose(fid);
        H5Pclose(dcpl);
    }

    private void writeDataMatrix(String path, Dataset dataset, boolean rowMajorOrder, long rowDataChunkSize, long columnDataChunkSize) throws Exception {
        // Any earlier dataset at path is unlinked first so it can be created fresh.
        deleteIfExists(path);

        int gcpl = H5Pcreate(H5P_LINK_CREATE);
        H5Pset_create_intermediate_group(gcpl, true);
        int slash = path.lastIndexOf('/');
        String groupPath = slash == -1 ? path : path.substring(0, slash);
        int group = H5Gcreate(file_id, groupPath, gcpl, H5P_DEFAULT, H5P_DEFAULT);
        H5Pclose(gcpl);
        H5Gclose(group);

        // When not row-major, a transposed view is stored, so a 10-row, 3-column dataset becomes 3
        // stored rows of 10 values.
        Dataset datasetForDataVariable = (rowMajorOrder) ? dataset :
                DatasetUtil.transposeView(dataset);
        long[] dims = {datasetForDataVariable.getRowCount(), datasetForDataVariable.getColumnCount()};
        long[] maxDims = {H5S_UNLIMITED, datasetForDataVariable.getColumnCount()};
        // The chunk pair is swapped to match the transposed layout: column chunk first, row chunk
        // second.
        long[] chunks = rowMajorOrder ? new long[]{rowDataChunkSize, columnDataChunkSize} : new long[]{columnDataChunkSize, rowDataChunkSize};
        // The first dimension is unlimited, so the stored first dimension can be extended later.
        int mid = H5Screate_simple(2, dims, maxDims);
        int dcpl = H5Pcreate(H5P_DATASET_CREATE);
        H5Pset_chunk(dcpl, 2, chunks);
        if (gzip) {
            H5Pset_deflate(dcpl, 6);
        }
        int dset = H5Dcreate(file_id, path, matrixDataType, mid, H5P_DEFAULT, dcpl, H5P_DEFAULT);
        int fid = H5Dget_space(dset);

        // In slab mode the memory selection is one element at the origin, and each iteration
        // points the file selection at one cell, writing rows by columns one value at a time.
        if (writeInSlabs) {
            long[] stride = new long[] {1, 1};
            long[] count = new long[] {1, 1};
            long[] block = new long[] {1, 1};

            long[] start = {0, 0};    // hyperslab from file to start at the zero index of a dimension
            float[] array = new float[1];
            H5Sselect_hyperslab(mid, H5S_SELECT_SET, start, stride, count, block);

            int nrows = datasetForDataVariable.getRowCount();
            for (int i = 0; i < nrows; i++) {
                start[0] = i;
                int ncols = datasetForDataVariable.getColumnCount();
                for (int j = 0; j < ncols; j++) {
                    start[1] = j;
                    array[0] = datasetForDataVariable.getValue(i, j);
                    H5Sselect_hyperslab(fid, H5S_SELECT_SET, start, stride, count, block);
                    H5Dwrite_float(dset, H5T_NATIVE_FLOAT, mid, fid, H5P_DEFAULT, array);
                }
            }
        }
        else {
            // The flat buffer is row-major, index i * ncols + j, and its size is an int product,
            // so rows times columns must stay within int range.
            float[] array = new float[datasetForDataVariable.getRowCount() * datasetForDataVariable.getColumnCount()];
            int nrows = datasetForDataVariable.getRowCount();
            for (int i = 0; i < nrows; i++) {
                int ncols = datasetForDataVariable.getColumnCount();
                for (int j = 0; j < ncols; j++) {
                    array[i * ncols + j] = datasetForDataVariable.getValue(i, j);
                }
            }
            H5Dwrite_float(dset, H5T_NATIVE_FLOAT, mid, fid, H5P_DEFAULT, array);
        }

        H5Dclose(dset);
        H5Sclose(mid);
        H5Sclose(fid);
        H5Pclose(dcpl);
    }


    private void writeString(String path, Vector vector, long chunkSize) throws NullPointerException, HDF5Exception {
        // The width is the longest encoded value; when every value is null or empty nothing is
        // written, a message is printed and no dataset appears at path.
        int SDIM = maxStringLength(vector);
        if (SDIM == 0) {
            System.out.println("All empty for " + vector.getName());
            return;
        }
        int filetype = H5Tcopy(H5T_FORTRAN_S1);
        H5Tset_size(filetype, SDIM);
        int memtype = H5Tcopy(H5T_FORTRAN_S1);
        H5Tset_size(memtype, SDIM);
        int dcpl = H5Pcreate(H5P_DATASET_CREATE);
        long[] dims = {vector.size()};
        int space = H5Screate_simple(1, dims, null);
        // Positive chunk sizes are capped at the vector length and turn on deflate level 6; zero
        // or negative keeps the dataset contiguous.
        if (chunkSize > 0) {
            if (chunkSize > vector.size()) {
                chunkSize = vector.size();
            }
            H5Pset_chunk(dcpl, 1, new long[]{chunkSize});
            H5Pset_deflate(dcpl, 6);
        }
        int dset = H5Dcreate(file_id, path, filetype, space, H5P_DEFAULT, dcpl, H5P_DEFAULT);
        byte[][] byteArray = new byte[vector.size()][];
        int nrows = vector.size();
        for (int i = 0; i < nrows; i++) {
            // Each value must be a String or null; each row gets a fresh SDIM-byte buffer.
            byteArray[i] = getBytes((String) vector.getValue(i), new byte[SDIM]);
        }
        H5Dwrite(dset, memtype, H5S_ALL, H5S_ALL, H5P_DEFAULT, byteArray);
        H5Dclose(dset);
        H5Sclose(space);
        H5Tclose(filetype);
        H5Tclose(memtype);
        H5Pclose(dcpl);
    }

    /**
     * Copies the low 8 bits of each char and pads the rest with zero bytes; with SDIM 5, "ab"
     * becomes a, b, 0, 0, 0, and null becomes all zeros. The string must be no longer than the
     * array.
     */
    private static byte[] getBytes(String s, byte[] array) {
        if (s == null) s = "";
        int slength = s.length();
        for (int i = 0; i < slength; i++) {
            array[i] = (byte) s.charAt(i);
        }
        int length = array.length;
        for (int i = slength; i < length; i++) {
            array[i] = (byte) 0;
        }
        return array;
    }



    /**
     * Picks the encoder by column class so the width is measured on the encoded form; unmatched
     * classes pass through unchanged.
     */
    private static ValueEncoder getEncoder(Class<?> c) {
        if (Date.class.isAssignableFrom(c)) {
            return new DateEncoder();
        }
        else if (URL.class.isAssignableFrom(c)) {
            return new URLEncoder();
        }
        else if (Molecule.class.isAssignableFrom(c)) {
            return new MoleculeEncoder();
        }
        else if (MolarConcentration.class.isAssignableFrom(c)) {
            return new MolarConcentrationEncoder();
        }
        else {
            return new NullEncoder();
        }
    }

    /**
     * Cuts the name at the first "_s2n_" and then drops a trailing ".rnk"; "foo_s2n_x.rnk" gives
     * "foo", and "bar.rnk" gives "bar".
     */
    private static String getRankedListName(String name) {
        if (name.indexOf("_s2n_") != -1) {
            name = name.substring(0, name.indexOf("_s2n_"));
        }
        if (name.endsWith(".rnk")) {
            name = name.substring(0, name.length() - ".rnk".length());
        }
        return name;
    }

    /**
     * Null values are skipped; every other value counts with the length of its encoded text, so a
     * Date counts as the digits of its epoch milliseconds.
     */
    private static int maxStringLength(Vector vector) {
        int maxLength = 0;
        ValueEncoder encoder = getEncoder(vector.getColumnClass());
        int nrows = vector.size();
        for (int i = 0; i < nrows; i++) {
            Object val = vector.getValue(i);
            if (val == null) continue;
            val = encoder.encode(val);
            int length = val.toString().length();
            if (length > maxLength) {
                maxLength = length;
            }
        }
        return maxLength;
    }

    /**
     * Encodes a Date as its epoch milliseconds.
     */
    private static class DateEncoder implements ValueEncoder {
        @Override
        public Object encode(Object value) {
            return value != null ? ((Date) value).getTime() : null;
        }
    }

    /**
     * Encodes a concentration as its getText form.
     */
    private static class MolarConcentrationEncoder implements ValueEncoder {
        @Override
        public Object encode(Object value) {
            return value != null ? ((MolarConcentration) value).getText() : null;
        }
    }

    /**
     * Encodes a molecule as a SMILES string produced by MoleculeUtil.
     */
    private static class MoleculeEncoder implements ValueEncoder {
        @Override
        public Object encode(Object value) {
            return value != null ? MoleculeUtil.toSmile((Molecule) value) : null;
        }
    }

    /**
     * Fallback that returns the value unchanged, so its toString gives the length.
     */
    private static class NullEncoder implements ValueEncoder {
        @Override
        public Object encode(Object value) {
            return value;
        }
    }

    /**
     * Encodes a URL as its string form.
     */
    private static class URLEncoder implements ValueEncoder {
        @Override
        public Object encode(Object value) {
            return value != null ? ((URL) value).toString() : null;
        }
    }

    /**
     * Turns a value into the object whose toString length sets the string width; each
     * implementation here maps null to null.
     */
    private interface ValueEncoder {
        Object encode(Object value);
    }
}
