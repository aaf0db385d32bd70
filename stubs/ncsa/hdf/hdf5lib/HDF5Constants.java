// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.hdf5lib;

/**
 * Flags keep their hdf.hdf5lib values; type and property list ids are handles of HandleTable.
 */
public class HDF5Constants {

    public static final int H5_INDEX_NAME = hdf.hdf5lib.HDF5Constants.H5_INDEX_NAME;
    public static final int H5F_ACC_EXCL = hdf.hdf5lib.HDF5Constants.H5F_ACC_EXCL;
    public static final int H5F_ACC_RDWR = hdf.hdf5lib.HDF5Constants.H5F_ACC_RDWR;
    public static final int H5F_LIBVER_LATEST = hdf.hdf5lib.HDF5Constants.H5F_LIBVER_LATEST;
    public static final int H5F_SCOPE_LOCAL = hdf.hdf5lib.HDF5Constants.H5F_SCOPE_LOCAL;
    /**
     * Unlike HDF-Java, whose constants are the native library's own ids, the property list and
     * type constants here are HandleTable handles (H5P_DEFAULT stays 0), valid only through this
     * API or after HandleTable.id.
     */
    public static final int H5P_DATASET_CREATE = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5P_DATASET_CREATE);
    public static final int H5P_DEFAULT = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5P_DEFAULT);
    public static final int H5P_FILE_ACCESS = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5P_FILE_ACCESS);
    public static final int H5P_LINK_CREATE = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5P_LINK_CREATE);
    public static final int H5S_ALL = hdf.hdf5lib.HDF5Constants.H5S_ALL;
    public static final int H5S_SELECT_NOTB = hdf.hdf5lib.HDF5Constants.H5S_SELECT_NOTB;
    public static final int H5S_SELECT_OR = hdf.hdf5lib.HDF5Constants.H5S_SELECT_OR;
    public static final int H5S_SELECT_SET = hdf.hdf5lib.HDF5Constants.H5S_SELECT_SET;
    public static final int H5S_SELECT_XOR = hdf.hdf5lib.HDF5Constants.H5S_SELECT_XOR;
    public static final int H5S_UNLIMITED = hdf.hdf5lib.HDF5Constants.H5S_UNLIMITED;
    public static final int H5T_FORTRAN_S1 = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5T_FORTRAN_S1);
    public static final int H5T_IEEE_F32BE = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5T_IEEE_F32BE);
    public static final int H5T_NATIVE_FLOAT = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5T_NATIVE_FLOAT);
    public static final int H5T_NATIVE_INT = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5T_NATIVE_INT);
    public static final int H5T_OPAQUE = hdf.hdf5lib.HDF5Constants.H5T_OPAQUE;
    public static final int H5T_STD_I32BE = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5T_STD_I32BE);
    public static final int H5T_STD_I64BE = HandleTable.handle(hdf.hdf5lib.HDF5Constants.H5T_STD_I64BE);
    public static final int H5T_VARIABLE = (int) hdf.hdf5lib.HDF5Constants.H5T_VARIABLE;
}
