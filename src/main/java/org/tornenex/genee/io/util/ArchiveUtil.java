package org.tornenex.genee.io.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

/**
 * Extracts .zip, .tar.gz (.tgz) and .tar.bz2 archives.
 */
public class ArchiveUtil {

    private ArchiveUtil() {
    }

    /**
     * Extracts every entry of the archive under dir, keeping the entries' folders. The kind of
     * archive is taken from the file name: ".tar.gz" or ".tgz", ".tar.bz2", anything else is read
     * as zip.
     */
    public static void extract(File archive, File dir) throws IOException {
        String name = archive.getName().toLowerCase();
        InputStream is = new BufferedInputStream(new FileInputStream(archive));
        try {
            if (name.endsWith(".tar.gz") || name.endsWith(".tgz")) {
                extractTar(new TarInputStream(new GZIPInputStream(is)), dir);
            } else if (name.endsWith(".tar.bz2")) {
                // CBZip2InputStream expects the stream to start after the "BZ" magic.
                if (is.read() != 'B' || is.read() != 'Z') {
                    throw new IOException(archive.getName() + " is not a bzip2 file.");
                }
                extractTar(new TarInputStream(new CBZip2InputStream(is)), dir);
            } else {
                extractZip(new ZipInputStream(is), dir);
            }
        } finally {
            is.close();
        }
    }

    private static void extractTar(TarInputStream tis, File dir) throws IOException {
        for (TarEntry entry = tis.getNextEntry(); entry != null; entry = tis.getNextEntry()) {
            extractEntry(tis, entry.getName(), entry.isDirectory(), dir);
        }
    }

    private static void extractZip(ZipInputStream zis, File dir) throws IOException {
        for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
            extractEntry(zis, entry.getName(), entry.isDirectory(), dir);
        }
    }

    /**
     * Writes the archive's current entry, which the archive stream reads up to the entry's end.
     */
    private static void extractEntry(InputStream archive, String entryName, boolean directory, File dir) throws IOException {
        File f = getFile(dir, entryName);
        if (directory) {
            f.mkdirs();
        } else {
            // Unlike IOUtil.copy, this leaves the archive stream open for the next entry.
            FileUtils.copyToFile(archive, f);
        }
    }

    /**
     * An entry whose name would land outside dir ("../x") is refused.
     */
    private static File getFile(File dir, String entryName) throws IOException {
        File f = new File(dir, entryName);
        String dirPath = dir.getCanonicalPath();
        String path = f.getCanonicalPath();
        if (!path.equals(dirPath) && !path.startsWith(dirPath + File.separator)) {
            throw new IOException("Archive entry " + entryName + " is outside the target directory.");
        }
        return f;
    }
}
