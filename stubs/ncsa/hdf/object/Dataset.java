// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.object;

import java.nio.charset.Charset;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.HandleTable;
import ncsa.hdf.object.h5.H5Datatype;

/**
 * A dataset of a file. init() reads its shape and selects all of it; read() reads the selection,
 * which callers move by writing into the arrays of getStartDims() and getSelectedDims().
 */
public class Dataset extends HObject {

    private long[] chunkSize;
    private long[] dims;
    private long[] selectedDims;
    private long[] startDims;

    public Dataset(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /**
     * Splits bytes into strings of the given width, each ending at its first zero byte. Bytes are
     * taken as ISO-8859-1, the inverse of storing each char as one byte.
     */
    public static String[] byteToString(byte[] bytes, int length) {
        String[] strings = new String[bytes.length / length];
        for (int i = 0, offset = 0; i < strings.length; i++, offset += length) {
            int end = offset;
            while (end < offset + length && bytes[end] != 0) {
                end++;
            }
            strings[i] = new String(bytes, offset, end - offset, Charset.forName("ISO-8859-1"));
        }
        return strings;
    }

    /**
     * The chunk dimensions, or null when the dataset is not chunked.
     */
    public long[] getChunkSize() {
        return chunkSize;
    }

    public long[] getDims() {
        return dims;
    }

    public long[] getSelectedDims() {
        return selectedDims;
    }

    public long[] getStartDims() {
        return startDims;
    }

    public void init() throws Exception {
        int did = H5.H5Dopen(getFID(), fullName, HDF5Constants.H5P_DEFAULT);
        try {
            int sid = H5.H5Dget_space(did);
            try {
                dims = new long[H5.H5Sget_simple_extent_ndims(sid)];
                H5.H5Sget_simple_extent_dims(sid, dims, null);
            }
            finally {
                H5.H5Sclose(sid);
            }
            long plist = hdf.hdf5lib.H5.H5Dget_create_plist(HandleTable.id(did));
            try {
                chunkSize = null;
                if (hdf.hdf5lib.H5.H5Pget_layout(plist) == hdf.hdf5lib.HDF5Constants.H5D_CHUNKED) {
                    chunkSize = new long[dims.length];
                    hdf.hdf5lib.H5.H5Pget_chunk(plist, dims.length, chunkSize);
                }
            }
            finally {
                hdf.hdf5lib.H5.H5Pclose(plist);
            }
        }
        catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw HandleTable.translate(e);
        }
        finally {
            H5.H5Dclose(did);
        }
        startDims = new long[dims.length];
        selectedDims = dims.clone();
    }

    /**
     * Reads the selection: String[] for string data, a primitive array of the matching size for
     * integer and floating point data.
     */
    public Object read() throws Exception {
        return read(false);
    }

    /**
     * Reads the selection as the bytes stored, without conversion.
     */
    public byte[] readBytes() throws Exception {
        return (byte[]) read(true);
    }

    private Object read(boolean raw) throws Exception {
        int did = H5.H5Dopen(getFID(), fullName, HDF5Constants.H5P_DEFAULT);
        int tid = -1, nativeTid = -1, fspace = -1, mspace = -1;
        try {
            tid = H5.H5Dget_type(did);
            fspace = H5.H5Dget_space(did);
            H5.H5Sselect_hyperslab(fspace, HDF5Constants.H5S_SELECT_SET, startDims, null, selectedDims, null);
            mspace = H5.H5Screate_simple(selectedDims.length, selectedDims, null);
            int n = 1;
            for (long d : selectedDims) {
                n *= (int) d;
            }
            int size = H5.H5Tget_size(tid);
            boolean string = hdf.hdf5lib.H5.H5Tget_class(HandleTable.id(tid)) == hdf.hdf5lib.HDF5Constants.H5T_STRING;
            if (string && !raw && hdf.hdf5lib.H5.H5Tis_variable_str(HandleTable.id(tid))) {
                String[] strings = new String[n];
                hdf.hdf5lib.H5.H5Dread_VLStrings(HandleTable.id(did), HandleTable.id(tid), HandleTable.id(mspace), HandleTable.id(fspace), HandleTable.id(HDF5Constants.H5P_DEFAULT), strings);
                return strings;
            }
            if (string || raw) {
                byte[] bytes = new byte[n * size];
                H5.H5Dread(did, tid, mspace, fspace, HDF5Constants.H5P_DEFAULT, bytes);
                return raw ? bytes : byteToString(bytes, size);
            }
            nativeTid = H5.H5Tget_native_type(tid);
            Object data = H5Datatype.allocateArray(nativeTid, n);
            if (data == null) {
                throw new UnsupportedOperationException("Cannot read " + fullName + ": unsupported datatype.");
            }
            H5.H5Dread(did, nativeTid, mspace, fspace, HDF5Constants.H5P_DEFAULT, data);
            return data;
        }
        catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw HandleTable.translate(e);
        }
        finally {
            for (int space : new int[] {fspace, mspace}) {
                if (space != -1) {
                    H5.H5Sclose(space);
                }
            }
            for (int type : new int[] {tid, nativeTid}) {
                if (type != -1) {
                    H5.H5Tclose(type);
                }
            }
            H5.H5Dclose(did);
        }
    }
}
