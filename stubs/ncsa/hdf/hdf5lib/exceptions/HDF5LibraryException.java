// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.hdf5lib.exceptions;

/**
 * Error reported by the native HDF5 library.
 */
public class HDF5LibraryException extends HDF5Exception {

    public HDF5LibraryException(String message) {
        super(message);
    }
}
