// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.object;

/**
 * An object of an open file, known by its full path.
 */
public class HObject {

    protected final FileFormat fileFormat;
    protected final String fullName;

    public HObject(FileFormat fileFormat, String fullName) {
        this.fileFormat = fileFormat;
        this.fullName = fullName;
    }

    public int getFID() {
        return fileFormat.getFID();
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The last part of the path; "/" for the root group.
     */
    public String getName() {
        return fullName.equals("/") ? fullName : fullName.substring(fullName.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return getName();
    }
}
