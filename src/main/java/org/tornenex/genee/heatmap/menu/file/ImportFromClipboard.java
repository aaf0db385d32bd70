/*
 * Menu action that reads text from the system clipboard, parses it as tab-separated rows into a
 * string grid, and opens the Importer dialog on that grid. Reading and parsing happen in a
 * BackgroundTask's doInBackground, off the event thread. Only succeeded creates the dialog,
 * wrapping the grid in a StringTableModel titled "Clipboard". Each failure ends the task by
 * throwing a RuntimeException whose message says why.
 */
package org.tornenex.genee.heatmap.menu.file;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.tools.ant.filters.StringInputStream;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.io.excel.Array2DContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.util.TrackerUtil;

public class ImportFromClipboard extends AbstractAction {

    public ImportFromClipboard() {
        super("Clipboard Data\u2026");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        TrackerUtil.trackPageView("Import Clipboard Data");
        new BackgroundTask<String[][]>("Import Data") {
            @Override
            protected String[][] doInBackground() throws Exception {
                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                final Transferable t = clipboard.getContents(this);
                final DataFlavor[] flavors = t.getTransferDataFlavors();
                // A clipboard that offers no data flavors is rejected before any conversion is
                // tried.
                if (flavors == null || flavors.length == 0) {
                    throw new RuntimeException("No parseable data on the clipboard");
                }

                // Requests the plain-string flavor; per the AWT API, content that cannot be given
                // as a string makes getTransferData throw UnsupportedFlavorException.
                final String contents = (String) t.getTransferData(DataFlavor.stringFlavor);
                if (contents == null || contents.length() == 0) {
                    throw new RuntimeException("No data on the clipboard");
                }
                final StringInputStream is = new StringInputStream(contents);
                final Array2DContentHandler handler = new Array2DContentHandler();
                // Fields are split on tab characters, the separator used by spreadsheet copies.
                ExcelReader.parseAsText(is, '\t', 0, handler);
                final String[][] ret = handler.getData();
                // A null grid from the handler means the parser found no rows.
                if (ret == null) {
                    throw new RuntimeException("No parseable data on the clipboard");
                }
                return ret;
            }

            @Override
            protected void succeeded(final String[][] result) {
                // The Importer constructor builds and shows its dialog, so the new object is not
                // kept.
                new Importer(new StringTableModel(result), "Clipboard");

            }
        }.execute();
    }
}
