package org.tornenex.genee.io.util;

import gnu.trove.list.array.TIntArrayList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.tornenex.genee.gui.NullProgressNotifier;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.io.matrix.cls.ClsReader;
import org.tornenex.genee.io.matrix.cls.ClsWriter;
import org.tornenex.genee.matrix.ClassVector;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DefaultClassVector;

/**
 * @category IO
 */
public class IOUtil {

    /**
     * Size is in chars and is shared by getBufferedReader and getLineNumberReader.
     */
    public static final int DEFAULT_CHAR_BUFFER_SIZE = 1024 * 1024; // 1mb

    public static final char[] PROHIBITED_WINDOWS_FILE_NAME_CHARS = {'/', '\\', ':', '*', '?', '"', '<', '>', '|',};

    public static final String PROHIBITED_WINDOWS_FILE_NAME_PATTERN;

    static {
        // Built once at class load as a bracketed character class from the characters above.
        StringBuilder buf = new StringBuilder("[");
        for (char c : PROHIBITED_WINDOWS_FILE_NAME_CHARS) {
            buf.append(c);
        }
        buf.append("]");
        PROHIBITED_WINDOWS_FILE_NAME_PATTERN = buf.toString();
    }

    /**
     * One shared reader serves every readCls call.
     */
    private static ClsReader clsReader = new ClsReader();

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private static final Pattern TAB_PATTERN = Pattern.compile("\t");

    private IOUtil() {
    }

    /**
     * Indices follow iteration order. A duplicate keeps its first map position but takes the later
     * index, and the counter still advances, so [a, b, a] gives {a=2, b=1}.
     */
    public static <T> Map<T, Integer> buildIndexMap(Collection<T> values) {
        Map<T, Integer> map = new LinkedHashMap<T, Integer>();
        int i = 0;
        for (T val : values)
            map.put(val, i++);
        return map;
    }

    /**
     * Null is allowed, and a failing close is ignored.
     */
    public static void closeStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // Ignore
            }
        }

    }

    /**
     * Any IOException prints a stack trace and yields null. Bytes are decoded with the platform
     * default charset.
     */
    public static String getUrl(URL url) {
        InputStream is = null;
        try {
            is = url.openStream();
            return IOUtils.toString(is, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }


    }

    /**
     * Read all available bytes from {@code is} and copy them into {@code os}. This method will close both streams
     * after copying is finished.
     *
     * @param is
     * @param os
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {

        // Both streams are closed even when a read or write fails. Errors from close are
        // swallowed.
        byte[] buf = new byte[100 * 1024];
        try {
            int bytesRead;
            while ((bytesRead = is.read(buf)) != -1)
                os.write(buf, 0, bytesRead);
            os.flush();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Copies {@code source} to {@code dest}.
     *
     * @param source
     * @param dest
     * @throws IOException
     */
    public static void copyFile(File source, File dest) throws IOException {

        // The file is created first, so an empty destination exists even if opening the source
        // fails. FileOutputStream truncates any existing content. Parent directories are not
        // created here, unlike the stream overload.
        byte[] buf = new byte[100 * 1024];

        InputStream is = null;
        OutputStream os = null;

        // If destination doesn't exist create it
        if (!dest.exists()) {
            dest.createNewFile();
        }

        try {
            is = new BufferedInputStream(new FileInputStream(source));
            os = new BufferedOutputStream(new FileOutputStream(dest));

            int bytesRead;
            while ((bytesRead = is.read(buf)) != -1) {
                os.write(buf, 0, bytesRead);
            }
            os.flush();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Missing parent directories are created. copy closes both streams, including the caller's is.
     */
    public static void copyFile(InputStream is, File dest) throws IOException {
        if (!dest.exists()) {
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            dest.createNewFile();
        }
        copy(is, new BufferedOutputStream(new FileOutputStream(dest)));
    }

    /**
     * Creates only the missing parent directories. The file itself is not created.
     */
    public static void createPath(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Downloads {@code url} to {@code dest}.  Does not create containing directories if required, so this method may
     * fail if dest is a path that does not exist.
     *
     * @param url  url to download
     * @param dest destination file
     * @return true if successful
     */
    public static boolean download(String url, File dest) {
        // On any failure the partly written dest is deleted and false is returned.
        InputStream is = null;
        BufferedOutputStream os = null;
        try {
            URL source = new URL(url);
            is = source.openStream();
            os = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] array = new byte[100 * 1024];
            int bytesRead;
            while ((bytesRead = is.read(array)) != -1) os.write(array, 0, bytesRead);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            return false;

        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (os != null) os.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Ends the JVM with status 1 after printing to stderr.
     */
    public static void exit(String message) {
        System.err.println(message);
        System.exit(1);
    }

    /**
     * Maps known server paths to their Windows network share equivalents when the path does not exist locally.
     *
     * @param path
     * @return
     */
    public static String fixPath(String path) {

        // Only a path that does not exist locally is rewritten. A matching prefix is replaced by
        // its network share root and all remaining '/' become '\', so "/xchip/cogs/a/b.gct" ends
        // in "xchip_cogs\a\b.gct".
        if (path == null) return path;

        File file = new File(path);
        if (!file.exists()) {
            if (path.startsWith("/xchip/cogs")) {
                path = path.replace("/xchip/cogs/", "\\\\share-a.example\\xchip_cogs\\").replace("/", "\\");
            } else if (path.startsWith("/xchip/obelix")) {
                path = path.replace("/xchip/obelix/", "\\\\share-b.example\\xchip_obelix\\").replace("/", "\\");
            }
        }
        return path;
    }

    /**
     * Returns the file name without its extension. Trailing gz, zip and bz2 suffixes are stripped before the
     * extension is removed.
     *
     * @param filepath file path
     * @return base file name
     */
    public static String getBaseFileName(File filepath) {
        return getBaseFileName(filepath.getName());
    }

    /**
     * Archive suffixes are peeled recursively before one extension is removed: "data.gct.gz" gives
     * "data" and "a.b.c" gives "a.b". A leading dot is not an extension, so ".hidden" stays as is.
     * For a URL, getName may query the server.
     */
    public static String getBaseFileName(String filepath) {
        String name = getName(filepath);
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex > 0) {
            String suffix = name.substring(dotIndex + 1, name.length());
            if (suffix.equalsIgnoreCase("gz") || suffix.equalsIgnoreCase("zip")
                    || suffix.equalsIgnoreCase("bz2")) {
                return getBaseFileName(name.substring(0, dotIndex));
            } else {
                return name.substring(0, dotIndex);
            }
        }
        return name; // No extension -- fail safe

    }

    public static BufferedReader getBufferedReader(File file) throws IOException {
        // The canonical path is passed on, so relative names are resolved against the working
        // directory first.
        return getBufferedReader(file.getCanonicalPath());
    }

    public static BufferedReader getBufferedReader(String file) throws IOException {
        return new BufferedReader(new InputStreamReader(getInputStream(file)), DEFAULT_CHAR_BUFFER_SIZE);
    }

    /**
     * Returns the lower-case extension of a filename or path. Archive suffixes such as "gz", "zip" and "bz2" are
     * skipped, compound extensions such as "gct.txt" yield the inner part, and "_matrix.txt" is returned as is.
     *
     * @param file file path
     * @return extension (w/o dot)
     */
    public static String getExtension(File file) {
        return getExtension(file.getName());
    }

    /**
     * "a.gct.txt" gives "gct", "x_matrix.txt" gives "_matrix.txt", "x.res.gz" gives "res" and
     * "x.TXT" gives "txt". A name with no inner extension behind an archive suffix, such as
     * "a.gz", gives null. So does a name whose only dot is the first character.
     */
    public static String getExtension(String name) {

        // Chop off leading path
        name = (new File(name)).getName();

        String suffix = null;

        int dotIndex = name.lastIndexOf(".");
        if (dotIndex > 0) {
            suffix = name.substring(dotIndex + 1, name.length());
        }

        if (suffix == null) {
            return null;
        } else if (suffix.equals("txt") && name.endsWith("_matrix.txt")) {
            return "_matrix.txt";
        } else if (suffix.equals("txt") || suffix.equals("xls")) {
            String newPath = name.substring(0, dotIndex);
            int secondDotIndex = newPath.lastIndexOf('.');
            if (secondDotIndex != -1) {
                String secondSuffix = newPath.substring(secondDotIndex + 1, newPath.length());
                if (secondSuffix.equalsIgnoreCase("res") || secondSuffix.equalsIgnoreCase("gct") ||
                        secondSuffix.equalsIgnoreCase("cn") || secondSuffix.equalsIgnoreCase("sin") ||
                        secondSuffix.equalsIgnoreCase("cls") || secondSuffix.equalsIgnoreCase("gin")) {
                    return secondSuffix.toLowerCase();
                }
            }
        } else if (suffix.equals("zip") || suffix.equals("gz") || suffix.equals("bz2")) {
            String newPath = name.substring(0, dotIndex);
            return getExtension(newPath); // <= recursive call
        }
        return suffix.toLowerCase();
    }

    /**
     * Opens a URL or local file, decompressing zip, gz and bz2 content based on the name.
     *
     * @param pathname
     * @return
     * @throws IOException
     */
    public static InputStream getInputStream(String pathname) throws IOException {
        if (pathname == null) {
            throw new NullPointerException("pathname is null.");
        }

        InputStream is;
        // A plain path is not a valid URL, so it falls through to the file branch. Decompression
        // below is chosen by name only, never by content.
        try {
            // First try to open as URL
            URL url = new URL(pathname);
            URLConnection conn = url.openConnection();
            is = conn.getInputStream();
        } catch (MalformedURLException e) {
            // Open as file
            is = new FileInputStream(pathname);
        }

        // Only the first zip entry is readable. An archive with no entries reads as empty.
        if (pathname.toLowerCase().endsWith(".zip")) {
            ZipInputStream zis = new ZipInputStream(is);
            zis.getNextEntry();

            return zis;
        } else if (pathname.toLowerCase().endsWith(".gz")) {
            return new GZIPInputStream(is);
        } else if (pathname.toLowerCase().endsWith(".bz2")) {
            // Reflection keeps the bzip2 class optional. When it cannot be loaded, the
            // still-compressed stream is returned.
            try {
                Class c = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
                // CBZip2InputStream expects the "BZ" magic to be read already
                is.read();
                is.read();
                return (InputStream) c.getConstructor(InputStream.class).newInstance(is);
            } catch (Exception e) {
                // bz2 not supported, just return input stream, but print an error
                e.printStackTrace();
                return is;
            }
        } else {
            return is;
        }
    }

    public static LineNumberReader getLineNumberReader(String file) throws IOException {
        return new LineNumberReader(new InputStreamReader(getInputStream(file)), DEFAULT_CHAR_BUFFER_SIZE);
    }

    /**
     * Return the file name of a local path or a URL.
     *
     * @param pathname either a path to a local file, or the url to a remote file.
     * @return
     */
    public static String getName(String pathname) {
        // The name is resolved in this order: a "filename=" query parameter, then the
        // Content-Disposition header of a HEAD request, then the last path segment. Any exception,
        // including a string that is not a URL, falls back to the local file name.
        final String filenameKey = "filename=";

        try {
            URL url = new URL(pathname);

            int urlFileNameIndex = pathname.indexOf(filenameKey);
            if (urlFileNameIndex != -1) {
                int endIndex = pathname.indexOf('&', urlFileNameIndex + filenameKey.length());
                // The value runs to the next '&' or the end, e.g. "...?id=3&filename=a.gct&x=1"
                // gives "a.gct".
                return pathname.substring(urlFileNameIndex + filenameKey.length(),
                        endIndex == -1 ? pathname.length() : endIndex);
            }

            // This performs network I/O for every URL that lacks a filename parameter.
            URLConnection conn = url.openConnection();

            if (conn != null && (conn instanceof HttpURLConnection)) {
                ((HttpURLConnection) conn).setRequestMethod("HEAD");

                String contentDisposition = conn.getHeaderField("Content-Disposition");
                if (contentDisposition != null) {
                    int filenameIndex = contentDisposition.indexOf(filenameKey);
                    if (filenameIndex >= 0) {
                        // Everything after "filename=" is taken and trimmed. Surrounding quotes
                        // and later header parameters are not removed.
                        String name = contentDisposition.substring(filenameIndex + filenameKey.length()).trim();
                        if (!name.equals("")) {
                            return name;
                        }
                    }

                }
            }

            String file = url.toString();
            int slashIndex = file.lastIndexOf("/");
            // A URL ending in '/' yields an empty name. The segment includes any query string, so
            // ".../a.gct?x=1" gives "a.gct?x=1".
            if (slashIndex == -1 || slashIndex == file.length() - 1) {
                return "";
            }
            return file.substring(slashIndex + 1);

        } catch (Exception x) {
            // Likely not a url.  Just return the file name
            return (new File(pathname)).getName();
        }

    }

    /**
     * e.g. 10 columns and 500 rows give "_n10x500".
     */
    public static String getOutputFileNameDimensions(Dataset d) {
        StringBuilder sb = new StringBuilder();
        sb.append("_n");
        sb.append(d.getColumnCount());
        sb.append("x");
        sb.append(d.getRowCount());
        return sb.toString();
    }

    public static String getPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getPath();
        }
    }

    /**
     * Frame 0 is this method itself. A maxDepth beyond the trace is clipped, and zero or negative
     * yields an empty string.
     */
    public static String getStackTrace(int maxDepth) {
        RuntimeException t = new RuntimeException();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        StackTraceElement[] trace = t.getStackTrace();
        for (int i = 0; i < Math.min(maxDepth, trace.length); i++) {
            pw.println("\tat " + trace[i]);
        }
        pw.close();

        return sw.toString();
    }

    /**
     * Prefers /tmp/shm when it exists, otherwise the JVM temp directory.
     */
    public static File getTmpFsDir() {
        final File dir = new File("/tmp/shm");
        return dir.exists() ? dir : new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Given the directory, name, and extension. Return the file matching those constraints. If that file exists, make
     * it unique with "-1", "-2", ... etc inserted between name and extension.
     *
     * @return File with a unique name.
     */
    public static File getUniqueFile(String directory, String name, String extension) {
        // The extension must carry its dot: ("out", ".txt") tries out.txt, then out-1.txt,
        // out-2.txt and so on until one does not exist.
        File f = new File(directory, name + extension);
        int counter = 1;
        while (f.exists()) {
            f = new File(directory, name + "-" + counter + extension);
            counter++;
        }
        return f;
    }


    /**
     * Determine if a type is assignable from one of a list of 'match' types
     */
    public static boolean isAssignableFrom(final Class[] array, final Class cls) {
        for (final Class<?> c : array) {
            if (c.isAssignableFrom(cls)) return true;
        }
        return false;
    }

    /**
     * Determine if a type is a number
     */
    public static boolean isNumber(final Class<?> c) {
        // Only boxed Number types and primitive float and int count. Primitive double or long give
        // false.
        return Number.class.isAssignableFrom(c)
                || float.class.isAssignableFrom(c)
                || int.class.isAssignableFrom(c);
    }

    /**
     * Return true if the string is a valid URL
     */
    public static boolean isUrl(String file) {
        try {
            new URL(file);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Returns every directory below rootDir, excluding rootDir itself, in no particular order.
     */
    public static File[] listDirs(final File rootDir) throws InterruptedException {
        Set<File> set = new HashSet<File>();
        _listDirs(rootDir, set);
        return set.toArray(new File[]{});
    }

    /**
     * List all files under rootDir matching given filter, optionally recursing into subdirectories
     */
    public static File[] listFiles(final File rootDir, FileFilter fileFilter,
                                   FileFilter dirFilter,
                                   ProgressNotifier progressNotifier,
                                   final boolean recursive)
            throws InterruptedException {
        // Null filters become accept-all and a null notifier becomes a no-op one. The result comes
        // from a HashSet, so its order is unspecified.
        Set<File> set = new HashSet<File>();
        if (fileFilter == null) {
            fileFilter = new FileFilter() {
                public boolean accept(File pathname) {
                    return true;
                }
            };
        }
        if (dirFilter == null) {
            dirFilter = new FileFilter() {
                public boolean accept(File pathname) {
                    return true;
                }
            };
        }
        if (progressNotifier == null) progressNotifier = new NullProgressNotifier();
        listFiles(rootDir, fileFilter, dirFilter, set, progressNotifier, recursive);
        return set.toArray(new File[]{});
    }


    /**
     * True for a name that Preferences.node takes as a single child node: not null or empty, with
     * no '/' and at most Preferences.MAX_NAME_LENGTH characters.
     */
    public static boolean isPreferencesNodeName(String name) {
        return name != null && !name.isEmpty() && name.indexOf('/') < 0 && name.length() <= Preferences.MAX_NAME_LENGTH;
    }

    /**
     * Layout shared with saveList: baseName holds the count, and baseName0 to baseName(n-1) hold
     * the entries. A missing entry reads as null.
     */
    public static List<String> loadList(Preferences p, String baseName) {
        List<String> list = new ArrayList<String>();

        int size = p.getInt(baseName, 0);
        for (int i = 0; i < size; i++) {
            String value = p.get(baseName + i, null);
            list.add(value);
        }
        return list;
    }

    /**
     * Edits names in place. The first occurrence keeps its name and later ones get "-1", "-2" and
     * so on, checked against every name seen so far. So [a, a, a] becomes [a, a-1, a-2], and [a,
     * a, a-1] becomes [a, a-1, a-1-1].
     */
    public static void makeUnique(String[] names, String s) {

        Set<String> nameSet = new HashSet<String>(names.length);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];

            // Ensure string is unique
            if (nameSet.contains(name)) {
                int j = 1;
                String newName = name + "-" + j;
                while (nameSet.contains(newName)) {
                    newName = name + "-" + j;
                    j++;
                }
                name = newName;
                names[i] = name;
            }
            nameSet.add(name);
        }
    }

    /**
     * Parse a comma delimited list, Excel style
     */
    public static String[] parseCsv(String s) {
        // Null gives an empty array. Every comma splits, with no quote handling. Fields are
        // trimmed, inner empty fields are kept as "" and trailing ones are dropped, so " a, ,b,"
        // gives [a, "", b].
        if(s != null) {
            String[] tokens = s.split(",");
            for(int i=0, length=tokens.length; i< length; i++) {
                tokens[i] = tokens[i].trim();
            }
            return tokens;
        }
        else {
            return new String[0];
        }
    }

    /**
     * Parse a range of indices, return array of corresponding integers.  Comma separated entries are interpreted as:
     *   single integer : assume simple column index
     *   hyphen-separated entry (e.g. 2-5) : interpreted as an ascending or descending range of indices
     */
    public static int[] rangeToIntArray(String rangeString) {

        // Entries are inclusive and kept in input order with duplicates, so "1,3-5,9-7" gives 1,
        // 3, 4, 5, 9, 8, 7. The first dash splits an entry, so a negative number such as "-3" is
        // read as a range with an empty start and fails.
        TIntArrayList indices = new TIntArrayList();
        int dashIndex = -1;

        String[] tokens = rangeString.split(",");
        for (String s : tokens) {

            s = s.trim();
            if (s.equals("")) {
                continue;   // <= presumably trailing ","
            }
            if ((dashIndex = s.indexOf("-")) != -1) {
                int first = 0, last = 0;

                try {
                    first = Integer.parseInt(s.substring(0, dashIndex).trim());
                } catch (NumberFormatException nfe) {
                    throw new NumberFormatException(s.substring(0, dashIndex).trim() + " is not a number.");
                }

                try {
                    last = Integer.parseInt(s.substring(dashIndex + 1, s.length()).trim());
                } catch (NumberFormatException nfe) {
                    throw new NumberFormatException(s.substring(dashIndex + 1, s.length()).trim()
                            + " is not a number.");
                }

                if (first <= last) {
                    for (int i = first; i <= last; i++) {
                        indices.add(i);

                    }
                } else {
                    // Backward range;
                    for (int i = first; i >= last; i--) {
                        indices.add(i);
                    }
                }
            } else {
                // Its just a column index
                try {
                    int index = Integer.parseInt(s.trim());
                    indices.add(index);
                } catch (NumberFormatException nfe) {
                    throw new NumberFormatException(s.trim() + " is not a number.");
                }
            }
        }

        return indices.toArray();
    }

    /**
     * Read a .cls file into a DefaultClassVector. This a convenience method
     * around ClsReader.read(String).
     *
     * @param pathname
     * @return DefaultClassVector
     */
    public static DefaultClassVector readCls(String pathname) throws IOException {
        return clsReader.read(pathname);
    }

    /**
     * Reverses the ordering of elements in an array of integers.
     *
     * @param array Array to reverse; array is altered
     */
    public static void reverse(final int[] array) {
        if (array == null) return;

        int i = 0, j = array.length - 1;
        while (j > i) {
            int tmp = array[j];
            array[j--] = array[i];
            array[i++] = tmp;
        }
    }

    public static void saveList(List<String> list, Preferences p, String baseName) {

        // The count is written first and bounds loadList, so entries left from a longer earlier
        // list are ignored rather than removed.
        p.putInt(baseName, list.size());

        for (int i = 0, length = list.size(); i < length; i++) {
            p.put(baseName + i, list.get(i));
        }
    }

    /**
     * Return an array of indicies.  Comma separated entries are interpreted as:
     * <p/>
     * <p>   single integer : assume it is a column index
     * colon-separated tuple (e.g. 2:10) : interpreted either as a range of column indices.
     *
     * @param rangeString
     * @return
     */
    public static int[] semicolonRangeToIntArray(String rangeString) {
        // Each comma token is either a single index or a colon-separated range handed to
        // addToArray. More than three colon parts is rejected. Order and duplicates are preserved,
        // so "2:4,3" gives 2, 3, 4, 3.
        TIntArrayList indices = new TIntArrayList();

        String[] tokens = rangeString.split(",");
        for (String s : tokens) {
            s = s.trim();

            String[] range = s.split(":");

            if (range.length == 1) {
                int index = ParserHelper.parseInt(s.trim());
                indices.add(index);

            } else if (range.length == 2 || range.length == 3) {
                addToArray(range, indices);

            } else {
                throw new NumberFormatException(s + " does not specify a valid range.");
            }
        }

        return indices.toArray();
    }

    /**
     * Generate a monotonely increasing series 0, 1, ..., length - 1.
     *
     * @param length the desired length of the output array
     * @return monotonely increasing series
     */
    public static int[] seqInt(int length) {
        // e.g. seqInt(4) gives [0, 1, 2, 3].
        return seqInt(0, length, 1);
    }

    /**
     * Generate a monotone series; equivalent to R's seq() function in simplest range.
     *
     * @param startValue    starting value
     * @param length        desired length
     * @param incremenent step value
     * @return int array
     */
    public static int[] seqInt(int startValue, int length, int incremenent) {
        // seqInt(2, 4, 3) gives [2, 5, 8, 11]. Length 0 gives an empty array and a negative length
        // throws. Values wrap silently on int overflow.
        int[] a = new int[length];
        int d = startValue;
        int i = 0;
        while (i < length) {
            a[i++] = d;
            d += incremenent;
        }
        return a;
    }

    /**
     * Tab splitter, equivalent to: {@code s.split("\t");}.
     *
     * @param s input line
     * @return array of tokens corresponding to the tab separate columns in the original string.
     */
    public static String[] split(String s) {
        // Limit 0 drops trailing empty columns, so "a\tb\t\t" gives two tokens. Pass a negative
        // limit to the overload below to keep them.
        return TAB_PATTERN.split(s, 0);
    }

    public static String[] split(String s, int limit) {
        return TAB_PATTERN.split(s, limit);
    }

    /**
     * A variation on the split method that fills a supplied array instead of returning a new one.
     *
     * @param s      string to split
     * @param tokens Instead of creating an array of tokens the delimitted results are loaded into this array.
     * @param delim  character delimitter
     * @return number of tokens filled
     */
    public static int split(String s, String[] tokens, char delim) {

        // Fills at most tokens.length slots, and once the array is full the rest of the line is
        // dropped. With delim ',' and a two-slot array, "a,b,c" yields "a", "b" and returns 2.
        // With a four-slot array, "a,b" yields "a", "b", "", "" and also returns 2. Empty fields
        // between or after delimiters are kept.
        int start = 0;
        int end;
        int ntokens = tokens.length;

        int tokenIndex = 0;

        while ((end = s.indexOf(delim, start)) != -1 && tokenIndex < ntokens) {
            tokens[tokenIndex] = s.substring(start, end);
            start = end + 1;
            tokenIndex++;
        }
        if (tokenIndex < ntokens) {
            tokens[tokenIndex++] = s.substring(start);
        }
        int numRead = tokenIndex;
        // Blank out remaining tokens
        while (tokenIndex < ntokens) {
            tokens[tokenIndex++] = "";
        }

        return numRead;
    }

    /**
     * Split a line on the comma separators.
     *
     * @param s
     * @return
     */
    public static String[] splitComma(String s) {
        return COMMA_PATTERN.split(s, 0);
    }

    /**
     * Indices may repeat and come in any order. The output length equals indices.length.
     */
    public static float[] subset(float[] array, int[] indices) {
        float[] tmp = new float[indices.length];
        for (int i = 0, size = indices.length; i < size; i++) {
            tmp[i] = array[indices[i]];
        }
        return tmp;
    }

    /**
     * Return a subset of an array.
     *
     * @param array   input array
     * @param indices array of desired indices
     * @return output array containing the elements from array corresponding to indices.  The size of the output array
     *         is equal to the size of the 'indices' parameter.
     */
    public static int[] subset(int[] array, int[] indices) {
        int[] tmp = new int[indices.length];
        for (int i = 0, size = indices.length; i < size; i++) {
            tmp[i] = array[indices[i]];
        }
        return tmp;
    }

    public static List<Object>[][] subset(List<Object>[][] existingArray, TIntArrayList rowIndices, TIntArrayList columnIndices) {
        // Cell lists are shared with existingArray, not copied.
        List<Object>[][] tmp = new List[rowIndices.size()][columnIndices.size()];

        for (int i = 0; i < rowIndices.size(); i++)
            for (int j = 0; j < columnIndices.size(); j++)
                tmp[i][j] = existingArray[rowIndices.getQuick(i)][columnIndices.getQuick(j)];
        return tmp;
    }

    public static <T> List<T>[] subset(List<T>[] existingArray, TIntArrayList indices) {
        List<T>[] tmp = new List[indices.size()];
        for (int i = 0, size = indices.size(); i < size; i++) {
            tmp[i] = existingArray[indices.getQuick(i)];
        }
        return tmp;
    }

    /**
     * Narrowing cast: precision is lost and magnitudes beyond float range become infinity.
     */
    public static float[] toFloat(double[] doubleArray) {
        float[] floatArray = new float[doubleArray.length];
        for (int i = 0, rows = floatArray.length; i < rows; i++) {
            floatArray[i] = (float) doubleArray[i];
        }
        return floatArray;
    }

    public static float[][] toFloat(double[][] matrix) {
        // Every output row takes the length of row 0, so at least one row is required. A shorter
        // later row throws and a longer one is cut.
        float[][] array = new float[matrix.length][matrix[0].length];
        for (int i = 0, rows = array.length; i < rows; i++) {
            for (int j = 0, cols = array[0].length; j < cols; j++) {
                array[i][j] = (float) matrix[i][j];

            }
        }
        return array;
    }

    /**
     * A null element throws NullPointerException when unboxed.
     */
    public static float[] toFloatArray(Collection<Float> c) {
        float[] array = new float[c.size()];
        int index = 0;
        for (float value : c) {
            array[index++] = value;
        }
        return array;
    }

    public static int[] toIntArray(Collection<Integer> c) {
        int[] array = new int[c.size()];
        int index = 0;
        for (int value : c) {
            array[index++] = value;
        }
        return array;
    }

    /**
     * Wrap an array and make it look like a list, useful for calling methods that take a list as input. Values are read
     * but not copied.
     *
     * @param array input array
     * @return input array wrapped in a fake list object
     */
    public static List<Integer> toList(final int[] array) {
        // A live read-only view: later changes to array show through, and set or add throw
        // UnsupportedOperationException.
        return new AbstractList<Integer>() {
            @Override
            public Integer get(int index) {
                return array[index];
            }

            @Override
            public int size() {
                return array.length;
            }
        };
    }

    /**
     * Convert a Object[] to a String[]
     */
    public static String[] toStringArray(Object[] array) {
        // Each element must be a String or null, otherwise a ClassCastException is thrown.
        String[] copy = new String[array.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = (String) array[i];
        }
        return copy;
    }

    /**
     * Convert input {@code text} to a substring no longer than {@code length} with ellipsis, i.e. "long text is
     * long...". If the input string is not longer than {@code length} it is returned unmodified.
     *
     * @param text   text
     * @param length max allowable number of characters
     * @return original string, or if longer than {@code length} the appropriately abbreviated substring
     */
    public static String truncate(final String text, final int length) {
        // When cut, the result is exactly length characters, e.g. ("abcdefghij", 6) gives
        // "abc...". Requires length of at least 3 whenever text is longer than length, or
        // substring throws.
        String copy = text;
        if (copy != null && copy.length() > length) {
            copy = new StringBuilder(text.substring(0, length - 3)).append("...").toString();
        }
        return copy;

    }

    /**
     * Write a ClassVector to CLS file.  Write to target "pathname", optionally checking for .cls as the suffix.
     *
     * @param cv
     * @param pathname
     * @param checkFileExtension
     * @return The actual path written to
     * @throws IOException
     */
    public static String writeCls(ClassVector cv, String pathname, boolean checkFileExtension) throws IOException {
        // checkFileExtension may change the path, so the returned value is the file actually
        // written. The stream is closed in all cases and close errors are ignored.
        FileOutputStream fos = null;
        try {
            ClsWriter writer = new ClsWriter();
            if (checkFileExtension) {
                pathname = writer.checkFileExtension(pathname);
            }
            fos = new FileOutputStream(pathname);
            writer.write(cv, fos);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
            }
        }
        return pathname;
    }

    /**
     * Zip all files in the directory hierarchy starting at 'dir'
     */
    public static void zipRecursively(String root, File dir, ZipOutputStream out) throws IOException {
        // Entry names are each file's canonical path minus root and one separator. So root must be
        // the canonical path of the top directory with no trailing separator: root "/data/run" and
        // file "/data/run/a/b.txt" give "a/b.txt". Empty directories produce no entries.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Unable to list files in " + dir);
        }
        byte[] tmpBuf = new byte[4096];
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                zipRecursively(root, files[i], out);
                continue;
            }
            FileInputStream in = new FileInputStream(files[i].getAbsolutePath());
            String path = files[i].getCanonicalPath();
            path = path.substring(root.length() + 1);
            out.putNextEntry(new ZipEntry(path));
            int len;
            while ((len = in.read(tmpBuf)) > 0) {
                out.write(tmpBuf, 0, len);
            }
            out.closeEntry();
            in.close();
        }
    }

    private static void _listDirs(File rootDir, Set<File> set) throws InterruptedException {
        File[] dirs = rootDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (dirs == null) {
            return;
        }
        for (File f : dirs) {
            // A directory already collected is not descended again.
            if (!set.contains(f)) {
                set.add(f);
                _listDirs(f, set);
            }
        }
    }

    /**
     * Bounds are inclusive, and the walk runs downward when first exceeds last, so "2:4" adds 2,
     * 3, 4 and "4:2" adds 4, 3, 2.
     */
    private static void addToArray(String[] range, TIntArrayList indices) {
        int first = ParserHelper.parseInt(range[0].trim());
        int by = 1;
        int lastIndex = 1;
        if (range.length == 3) {
            by = ParserHelper.parseInt(range[1].trim());
            lastIndex = 2;
        }
        int last = ParserHelper.parseInt(range[lastIndex].trim());
        if (first <= last) {
            for (int i = first; i <= last; i += by) {
                indices.add(i);
            }
        } else {
            // Backward range;
            for (int i = first; i >= last; i -= by) {
                indices.add(i);
            }
        }
    }

    /**
     * List all files under rootDir, and if recursive all of its subdirectories, that match supplied fileFilter and
     * dirFilter.
     * The results are added to the supplied Set.
     *
     * @param rootDir          The file/dir to search
     * @param fileFilter
     * @param set
     * @param progressNotifier
     */
    private static void listFiles(File rootDir, FileFilter fileFilter, FileFilter dirFilter, Set<File> set,
                                  ProgressNotifier progressNotifier, boolean recursive) throws InterruptedException {
        // An unreadable directory is logged and treated as empty. Directories are never passed to
        // fileFilter and never added to the result. They are gathered first, so this level's files
        // are added before descending.
        progressNotifier.setMessage("Searching " + rootDir);
        File[] filesAndDirs = rootDir.listFiles();

        if (filesAndDirs == null) {
            System.err.println("Unable to list files in " + rootDir);
            filesAndDirs = new File[0];
        }
        List<File> dirs = new ArrayList();
        for (File file : filesAndDirs) {
            if (file.isDirectory()) {
                dirs.add(file);
            } else if (fileFilter.accept(file)) {
                set.add(file);
            }
        }

        if (recursive) {
            // Interruption is polled once per directory, and Thread.interrupted clears the flag
            // before the exception is thrown.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            for (File dir : dirs) {
                if (dirFilter != null && !dirFilter.accept(dir)) continue;
                listFiles(dir, fileFilter, dirFilter, set, progressNotifier, recursive);
            }
        }


    }
}
