// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.object.h5;

import ncsa.hdf.hdf5lib.HandleTable;
import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;

public class H5Datatype {

    /**
     * A Java array for size elements of the type: byte[], short[], int[] or long[] for 1, 2, 4 or
     * 8 byte integers, float[] or double[] for 4 or 8 byte floats, and byte[] of size times the
     * type size for fixed-length strings. Null for other types.
     */
    public static Object allocateArray(int tid, int size) throws HDF5Exception {
        try {
            long id = HandleTable.id(tid);
            int typeClass = hdf.hdf5lib.H5.H5Tget_class(id);
            int typeSize = (int) hdf.hdf5lib.H5.H5Tget_size(id);
            if (typeClass == hdf.hdf5lib.HDF5Constants.H5T_INTEGER) {
                switch (typeSize) {
                    case 1:
                        return new byte[size];
                    case 2:
                        return new short[size];
                    case 4:
                        return new int[size];
                    case 8:
                        return new long[size];
                }
            }
            else if (typeClass == hdf.hdf5lib.HDF5Constants.H5T_FLOAT) {
                switch (typeSize) {
                    case 4:
                        return new float[size];
                    case 8:
                        return new double[size];
                }
            }
            else if (typeClass == hdf.hdf5lib.HDF5Constants.H5T_STRING && !hdf.hdf5lib.H5.H5Tis_variable_str(id)) {
                return new byte[size * typeSize];
            }
            return null;
        }
        catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw HandleTable.translate(e);
        }
    }
}
