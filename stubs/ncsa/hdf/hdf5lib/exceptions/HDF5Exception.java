// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.hdf5lib.exceptions;

/**
 * Failure of an HDF5 call; the message is the one the library gave.
 */
public class HDF5Exception extends Exception {

    public HDF5Exception(String message) {
        super(message);
    }
}
