/*
 * Holds the image files of one heat map cell as a list of file groups, one group per add call, and
 * lists all their file names, comma separated, as its text.
 */
package org.tornenex.genee.compound.painter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageElement {
    /**
     * Each added collection is stored as given, not copied, so later changes to it show up here
     * and in the painter.
     */
    private List<Collection<File>> files = new ArrayList<Collection<File>>();

    public void add(Collection<File> c) {
        files.add(c);
    }

    public List<Collection<File>> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        if (files != null) {
            StringBuilder buf = new StringBuilder();

            for (Collection<File> c : files) {
                for (File f : c) {
                    if (buf.length() > 0) {
                        buf.append(", ");
                    }
                    buf.append(f.getName());
                }
            }

            return buf.toString();
        }

        return "No Image";
    }
}
