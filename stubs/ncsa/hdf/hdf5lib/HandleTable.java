// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.hdf5lib;

import java.util.HashMap;
import java.util.Map;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;

/**
 * Maps the 64-bit ids of HDF5 1.10 to the int handles of the old API. 0 and -1 stand for
 * themselves (H5P_DEFAULT, H5S_ALL, invalid id); every other id gets the next free handle, which
 * is dropped again when the id is closed. An unknown handle maps to -1, which the library rejects.
 */
public final class HandleTable {

    private static final Map<Long, Integer> handles = new HashMap<Long, Integer>();
    private static final Map<Integer, Long> ids = new HashMap<Integer, Long>();
    private static int next = 1;

    private HandleTable() {
    }

    public static synchronized int handle(long id) {
        if (id == 0 || id == -1) {
            return (int) id;
        }
        Integer handle = handles.get(id);
        if (handle == null) {
            handle = next++;
            handles.put(id, handle);
            ids.put(handle, id);
        }
        return handle;
    }

    public static synchronized long id(int handle) {
        if (handle == 0 || handle == -1) {
            return handle;
        }
        Long id = ids.get(handle);
        return id == null ? -1 : id;
    }

    public static synchronized void release(int handle) {
        Long id = ids.remove(handle);
        if (id != null) {
            handles.remove(id);
        }
    }

    /**
     * Turns an exception of hdf.hdf5lib into the matching one of this API, keeping its message.
     */
    public static HDF5Exception translate(hdf.hdf5lib.exceptions.HDF5Exception e) {
        HDF5Exception x = e instanceof hdf.hdf5lib.exceptions.HDF5LibraryException
                ? new HDF5LibraryException(e.getMessage()) : new HDF5Exception(e.getMessage());
        x.initCause(e);
        return x;
    }
}
