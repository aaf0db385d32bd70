package org.tornenex.genee.io.util;

import gnu.trove.list.array.TLongArrayList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Utility class to read lines of a file by index.  Only the file offset of each line start is kept in memory,
 * in a primitive long list.
 */
public class SeekableLineReader {

    private TLongArrayList lineStarts = new TLongArrayList();
    private String file;
    private RandomAccessFile raf;

    /**
     * Scans the whole file once on open, recording the byte offset at which each line starts.
     */
    public SeekableLineReader(String file) throws IOException {
        this.file = file;
        raf = new RandomAccessFile(new File(file), "r");
        lineStarts.add(0L);
        String s;
        while((s = raf.readLine()) != null) {
            lineStarts.add(raf.getFilePointer());
        }
        // The last offset recorded is end-of-file, not a line start, so it is dropped. For an
        // empty file this leaves zero lines.
        lineStarts.removeAt(lineStarts.size() - 1);
    }

    public void close() {
        try {
            raf.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public String getFile() {
        return file;
    }

    public int getLineCount() {
        return lineStarts.size();
    }

    /**
     * Prints the exception and returns "" on failure, including for an out-of-range index.
     */
    public String readLine(int rowIndex) {
        try {
            raf.seek(lineStarts.getQuick(rowIndex));
            String line = raf.readLine();
            return line == null ? null : new String(line.getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset());
        } catch (Exception x) {
            x.printStackTrace();
        }
        return "";
    }
}
