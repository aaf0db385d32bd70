/*
 * Presents a text file as a table of strings. Each line is read on demand through a
 * SeekableLineReader and split on tabs, instead of loading the whole file. Parsed rows are kept in
 * a cache of at most 100 entries, plus a one-row shortcut for repeated reads of the same row.
 */
package org.tornenex.genee.heatmap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.SeekableLineReader;

public class SeekableLineInputStreamTableModel extends AbstractTableModel {

    private Map<Integer, String []> cache;

    private int columns;

    private boolean enableCache = true;

    private String [] lastRow;

    private int lastRowIndex = -1;

    private SeekableLineReader seekableLineInputStream;

    public SeekableLineInputStreamTableModel(String file) {
        try {
            seekableLineInputStream = new SeekableLineReader(file);
            // Evicts once the map holds more than 100 rows; with LinkedHashMap's default insertion
            // order, the row first put in is removed, not the least recently read one.
            cache = new LinkedHashMap<Integer, String []>() {

                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, String[]> entry) {
                    return size() > 100;
                }
            };

            String tmp = seekableLineInputStream.readLine(0);

            columns = IOUtil.split(tmp).length;
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getFile() {
        return seekableLineInputStream.getFile();
    }

    public void close() {
        cache.clear();
        seekableLineInputStream.close();
    }

    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public int getColumnCount() {
        return columns;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return null;
    }

    public int getRowCount() {
        return seekableLineInputStream.getLineCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // lastRow is set only when a row is read from the file, so a cache hit does not move it.
        if (lastRowIndex == rowIndex) {
            return lastRow[columnIndex];
        }

        String[] line = cache.get(rowIndex);
        if (line == null) {
            String lineText = seekableLineInputStream.readLine(rowIndex);
            line = new String[columns];

            IOUtil.split(lineText, line, '\t');

            if (enableCache) {
                cache.put(rowIndex, line);
            }
            lastRowIndex = rowIndex;
            lastRow = line;
        }

        return line[columnIndex];
    }

    public void setEnableCache(boolean enableCache) {
        // Turning the cache off also empties it; the one-row shortcut is kept either way.
        if (!enableCache) {
            cache.clear();
        }
        this.enableCache = enableCache;
    }
}
