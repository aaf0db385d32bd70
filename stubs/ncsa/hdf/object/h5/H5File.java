// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.object.h5;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.HandleTable;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.FileFormat;
import ncsa.hdf.object.Group;
import ncsa.hdf.object.HObject;

/**
 * An HDF5 file; open() opens it read-only for READ access, read-write otherwise.
 */
public class H5File extends FileFormat {

    private final int access;
    private int fid = -1;
    private final String path;

    public H5File(String path, int access) {
        this.path = path;
        this.access = access;
    }

    /**
     * The path a soft link points to.
     */
    public static String getLinkTargetName(HObject obj) throws Exception {
        String[] target = new String[2];
        try {
            hdf.hdf5lib.H5.H5Lget_value(HandleTable.id(obj.getFID()), obj.getFullName(), target, hdf.hdf5lib.HDF5Constants.H5P_DEFAULT);
        }
        catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw HandleTable.translate(e);
        }
        return target[0];
    }

    public void close() throws Exception {
        if (fid != -1) {
            H5.H5Fclose(fid);
            fid = -1;
        }
    }

    @Override
    public FileFormat createInstance(String filename, int access) {
        return new H5File(filename, access);
    }

    /**
     * A Group or Dataset for the object at the path (an HObject for other kinds), or null when a
     * link along the path is missing or the link points nowhere.
     */
    @Override
    public HObject get(String path) throws Exception {
        String name = "";
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            name += "/" + part;
            if (!H5.H5Lexists(fid, name, HDF5Constants.H5P_DEFAULT)) {
                return null;
            }
        }
        if (name.isEmpty()) {
            name = "/";
        }
        try {
            long loc = HandleTable.id(fid);
            if (!hdf.hdf5lib.H5.H5Oexists_by_name(loc, name, hdf.hdf5lib.HDF5Constants.H5P_DEFAULT)) {
                return null;
            }
            int type = hdf.hdf5lib.H5.H5Oget_info_by_name(loc, name, hdf.hdf5lib.HDF5Constants.H5P_DEFAULT).type;
            if (type == hdf.hdf5lib.HDF5Constants.H5O_TYPE_GROUP) {
                return new Group(this, name);
            }
            if (type == hdf.hdf5lib.HDF5Constants.H5O_TYPE_DATASET) {
                return new Dataset(this, name);
            }
            return new HObject(this, name);
        }
        catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw HandleTable.translate(e);
        }
    }

    @Override
    public int getFID() {
        return fid;
    }

    public int open() throws Exception {
        if (fid == -1) {
            fid = H5.H5Fopen(path, access == READ ? hdf.hdf5lib.HDF5Constants.H5F_ACC_RDONLY : HDF5Constants.H5F_ACC_RDWR, HDF5Constants.H5P_DEFAULT);
        }
        return fid;
    }
}
