// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.hdf5lib;

import static ncsa.hdf.hdf5lib.HandleTable.handle;
import static ncsa.hdf.hdf5lib.HandleTable.id;

import java.util.function.Supplier;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;

/**
 * The low-level HDF5 calls with int ids. Each hands on to the call of the same name in
 * hdf.hdf5lib.H5, mapping ids through HandleTable; ids made by a call get a new handle and a close
 * drops the handle.
 */
public class H5 {

    static {
        // The API the program was written against stays quiet when a call fails; the library
        // prints its error stack unless told not to.
        hdf.hdf5lib.H5.H5error_off();
    }

    public static int H5Aclose(int attr_id) throws HDF5LibraryException {
        return close(attr_id, lib(() -> hdf.hdf5lib.H5.H5Aclose(id(attr_id))));
    }

    public static int H5Acreate(int loc_id, String attr_name, int type_id, int space_id, int acpl_id, int aapl_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Acreate(id(loc_id), attr_name, id(type_id), id(space_id), id(acpl_id), id(aapl_id))));
    }

    public static boolean H5Aexists_by_name(int loc_id, String obj_name, String attr_name, int lapl_id) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Aexists_by_name(id(loc_id), obj_name, attr_name, id(lapl_id)));
    }

    public static int H5Aopen_by_name(int loc_id, String obj_name, String attr_name, int aapl_id, int lapl_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Aopen_by_name(id(loc_id), obj_name, attr_name, id(aapl_id), id(lapl_id))));
    }

    public static int H5Aread(int attr_id, int mem_type_id, Object obj) throws HDF5Exception {
        return any(() -> hdf.hdf5lib.H5.H5Aread(id(attr_id), id(mem_type_id), obj));
    }

    public static int H5Awrite(int attr_id, int mem_type_id, byte[] buf) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Awrite(id(attr_id), id(mem_type_id), buf));
    }

    public static int H5Dclose(int dataset_id) throws HDF5LibraryException {
        return close(dataset_id, lib(() -> hdf.hdf5lib.H5.H5Dclose(id(dataset_id))));
    }

    public static int H5Dcreate(int loc_id, String name, int type_id, int space_id, int lcpl_id, int dcpl_id, int dapl_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dcreate(id(loc_id), name, id(type_id), id(space_id), id(lcpl_id), id(dcpl_id), id(dapl_id))));
    }

    public static int H5Dget_space(int dataset_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dget_space(id(dataset_id))));
    }

    public static int H5Dget_type(int dataset_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dget_type(id(dataset_id))));
    }

    public static int H5Dopen(int loc_id, String name, int dapl_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dopen(id(loc_id), name, id(dapl_id))));
    }

    public static int H5Dread(int dataset_id, int mem_type_id, int mem_space_id, int file_space_id, int xfer_plist_id, Object obj) throws HDF5Exception {
        return any(() -> hdf.hdf5lib.H5.H5Dread(id(dataset_id), id(mem_type_id), id(mem_space_id), id(file_space_id), id(xfer_plist_id), obj));
    }

    public static int H5Dread_long(int dataset_id, int mem_type_id, int mem_space_id, int file_space_id, int xfer_plist_id, long[] buf) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Dread_long(id(dataset_id), id(mem_type_id), id(mem_space_id), id(file_space_id), id(xfer_plist_id), buf));
    }

    public static void H5Dset_extent(int dset_id, long[] size) throws HDF5LibraryException {
        lib(() -> {
            hdf.hdf5lib.H5.H5Dset_extent(id(dset_id), size);
            return null;
        });
    }

    public static int H5Dwrite(int dataset_id, int mem_type_id, int mem_space_id, int file_space_id, int xfer_plist_id, Object obj) throws HDF5Exception {
        return any(() -> hdf.hdf5lib.H5.H5Dwrite(id(dataset_id), id(mem_type_id), id(mem_space_id), id(file_space_id), id(xfer_plist_id), obj));
    }

    /**
     * Writes variable-length strings (hdf.hdf5lib.H5Dwrite_VLStrings).
     */
    public static int H5DwriteString(int dataset_id, int mem_type_id, int mem_space_id, int file_space_id, int xfer_plist_id, String[] buf) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Dwrite_VLStrings(id(dataset_id), id(mem_type_id), id(mem_space_id), id(file_space_id), id(xfer_plist_id), buf));
    }

    public static int H5Dwrite_float(int dataset_id, int mem_type_id, int mem_space_id, int file_space_id, int xfer_plist_id, float[] buf) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Dwrite_float(id(dataset_id), id(mem_type_id), id(mem_space_id), id(file_space_id), id(xfer_plist_id), buf));
    }

    public static int H5Dwrite_int(int dataset_id, int mem_type_id, int mem_space_id, int file_space_id, int xfer_plist_id, int[] buf) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Dwrite_int(id(dataset_id), id(mem_type_id), id(mem_space_id), id(file_space_id), id(xfer_plist_id), buf));
    }

    public static int H5Dwrite_long(int dataset_id, int mem_type_id, int mem_space_id, int file_space_id, int xfer_plist_id, long[] buf) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Dwrite_long(id(dataset_id), id(mem_type_id), id(mem_space_id), id(file_space_id), id(xfer_plist_id), buf));
    }

    public static int H5Fclose(int file_id) throws HDF5LibraryException {
        return close(file_id, lib(() -> hdf.hdf5lib.H5.H5Fclose(id(file_id))));
    }

    public static int H5Fcreate(String name, int flags, int create_id, int access_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Fcreate(name, flags, id(create_id), id(access_id))));
    }

    public static int H5Fflush(int object_id, int scope) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Fflush(id(object_id), scope));
    }

    public static int H5Fopen(String name, int flags, int access_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Fopen(name, flags, id(access_id))));
    }

    public static int H5Gclose(int group_id) throws HDF5LibraryException {
        return close(group_id, lib(() -> hdf.hdf5lib.H5.H5Gclose(id(group_id))));
    }

    public static int H5Gcreate(int loc_id, String name, int lcpl_id, int gcpl_id, int gapl_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Gcreate(id(loc_id), name, id(lcpl_id), id(gcpl_id), id(gapl_id))));
    }

    public static int H5Gget_obj_info_all(int loc_id, String group_name, String[] objNames, int[] objTypes, int[] ltype, long[] objRef, int indx_type) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Gget_obj_info_all(id(loc_id), group_name, objNames, objTypes, ltype, objRef, indx_type));
    }

    public static int H5Gn_members(int loc_id, String name) throws HDF5LibraryException {
        // Debian's hdf.hdf5lib returns this count as a long, so it is unboxed and narrowed to the
        // int that this older API returns.
        return (int) (long) lib(() -> hdf.hdf5lib.H5.H5Gn_members(id(loc_id), name));
    }

    public static int H5Gopen(int loc_id, String name, int gapl_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Gopen(id(loc_id), name, id(gapl_id))));
    }

    public static void H5Lcreate_soft(String link_target, int link_loc_id, String link_name, int lcpl_id, int lapl_id) throws HDF5LibraryException {
        lib(() -> {
            hdf.hdf5lib.H5.H5Lcreate_soft(link_target, id(link_loc_id), link_name, id(lcpl_id), id(lapl_id));
            return null;
        });
    }

    public static void H5Ldelete(int loc_id, String name, int lapl_id) throws HDF5LibraryException {
        lib(() -> {
            hdf.hdf5lib.H5.H5Ldelete(id(loc_id), name, id(lapl_id));
            return null;
        });
    }

    public static boolean H5Lexists(int loc_id, String name, int lapl_id) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Lexists(id(loc_id), name, id(lapl_id)));
    }

    public static int H5Pclose(int plist) throws HDF5LibraryException {
        return close(plist, lib(() -> hdf.hdf5lib.H5.H5Pclose(id(plist))));
    }

    public static int H5Pcreate(int type) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Pcreate(id(type))));
    }

    public static int H5Pset_chunk(int plist, int ndims, long[] dim) throws HDF5Exception {
        return any(() -> hdf.hdf5lib.H5.H5Pset_chunk(id(plist), ndims, dim));
    }

    public static int H5Pset_create_intermediate_group(int lcpl_id, boolean crt_intermed_group) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Pset_create_intermediate_group(id(lcpl_id), crt_intermed_group));
    }

    public static int H5Pset_deflate(int plist, int level) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Pset_deflate(id(plist), level));
    }

    public static int H5Pset_libver_bounds(int fapl_id, int low, int high) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Pset_libver_bounds(id(fapl_id), low, high));
    }

    public static int H5Sclose(int space_id) throws HDF5LibraryException {
        return close(space_id, lib(() -> hdf.hdf5lib.H5.H5Sclose(id(space_id))));
    }

    public static int H5Screate_simple(int rank, long[] dims, long[] maxdims) throws HDF5Exception {
        return handle(any(() -> hdf.hdf5lib.H5.H5Screate_simple(rank, dims, maxdims)));
    }

    public static int H5Sget_simple_extent_dims(int space_id, long[] dims, long[] maxdims) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Sget_simple_extent_dims(id(space_id), dims, maxdims));
    }

    public static int H5Sget_simple_extent_ndims(int space_id) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Sget_simple_extent_ndims(id(space_id)));
    }

    public static int H5Sselect_hyperslab(int space_id, int op, long[] start, long[] stride, long[] count, long[] block) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Sselect_hyperslab(id(space_id), op, start, stride, count, block));
    }

    public static int H5Tclose(int type_id) throws HDF5LibraryException {
        return close(type_id, lib(() -> hdf.hdf5lib.H5.H5Tclose(id(type_id))));
    }

    public static int H5Tcopy(int type_id) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Tcopy(id(type_id))));
    }

    public static int H5Tcreate(int dclass, int size) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Tcreate(dclass, size)));
    }

    public static boolean H5Tequal(int type_id1, int type_id2) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Tequal(id(type_id1), id(type_id2)));
    }

    public static int H5Tget_native_type(int tid) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Tget_native_type(id(tid))));
    }

    public static int H5Tget_size(int type_id) throws HDF5LibraryException {
        // Debian's hdf.hdf5lib gives the size as a long, so it is unboxed and narrowed to the int
        // that this older API returns.
        return (int) (long) lib(() -> hdf.hdf5lib.H5.H5Tget_size(id(type_id)));
    }

    /**
     * size H5T_VARIABLE (-1) makes a variable-length string type.
     */
    public static int H5Tset_size(int type_id, int size) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Tset_size(id(type_id), size));
    }

    /**
     * This runs only after the library close has returned, because lib throws before close is
     * reached. A handle whose close fails therefore stays in HandleTable.
     */
    private static int close(int handle, int status) {
        HandleTable.release(handle);
        return status;
    }

    private static <T> T lib(Supplier<T> call) throws HDF5LibraryException {
        try {
            return call.get();
        }
        catch (hdf.hdf5lib.exceptions.HDF5LibraryException e) {
            throw (HDF5LibraryException) HandleTable.translate(e);
        }
    }

    private static <T> T any(Supplier<T> call) throws HDF5Exception {
        try {
            return call.get();
        }
        catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw HandleTable.translate(e);
        }
    }
}
