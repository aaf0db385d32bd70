// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.object;

import ncsa.hdf.object.h5.H5File;

/**
 * A file format: getFileFormat gives a prototype from which createInstance makes file objects.
 * Only HDF5 is known.
 */
public abstract class FileFormat {

    public static final String FILE_TYPE_HDF5 = "HDF5";
    public static final int READ = 0;

    public static FileFormat getFileFormat(String key) {
        return FILE_TYPE_HDF5.equals(key) ? new H5File(null, READ) : null;
    }

    public abstract FileFormat createInstance(String filename, int access) throws Exception;

    /**
     * The object at the given path, or null when there is no link of that path.
     */
    public abstract HObject get(String path) throws Exception;

    /**
     * Handle of the open file, -1 when it is not open.
     */
    public abstract int getFID();
}
