/*
 * Holds a file's FTP host, directory and name and joins them into an ftp URL; toString gives the
 * bare name for lists.
 */
package org.tornenex.genee.gui;

/**
 * A file in a directory on an FTP server.
 */
public class FTPFile {
    private String host;
    private String dir;
    private String name;

    public FTPFile(String host, String dir, String name) {
        this.host = host;
        this.dir = dir;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The file's URL, e.g. "ftp://host/pub/dir/name".
     */
    public String getPath() {
        StringBuilder sb = new StringBuilder("ftp://").append(host);
        if (!dir.startsWith("/")) {
            sb.append('/');
        }
        sb.append(dir);
        if (!dir.endsWith("/")) {
            sb.append('/');
        }
        return sb.append(name).toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
