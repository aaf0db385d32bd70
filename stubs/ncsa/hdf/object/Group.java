// Stands in for the HDF-Java 2.x ncsa.hdf API, handing calls on to Debian's hdf.hdf5lib.
package ncsa.hdf.object;

import java.util.ArrayList;
import java.util.List;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;

public class Group extends HObject {

    public Group(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /**
     * The objects linked from this group, in name order; dangling links are left out.
     */
    public List<HObject> getMemberList() throws Exception {
        int count = H5.H5Gn_members(getFID(), fullName);
        String[] names = new String[count];
        H5.H5Gget_obj_info_all(getFID(), fullName, names, new int[count], new int[count], new long[count], HDF5Constants.H5_INDEX_NAME);
        List<HObject> members = new ArrayList<HObject>();
        for (String name : names) {
            HObject member = fileFormat.get(fullName.endsWith("/") ? fullName + name : fullName + "/" + name);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }
}
