package org.tornenex.genee.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.tornenex.genee.io.util.IOUtil;
import org.jdesktop.swingx.util.OS;

/**
 * Utility static methods for invoking JFileChooser.
 *
 */
public final class FileChooserUtil {

    private static final String DIR = "dir";

    //use only one instance of JFileChooser.
    private static JFileChooser fileChooser;
    private static boolean awtEnabled = false;

    private FileChooserUtil() {
    }

    /**
     * Returns true when the file does not exist or the user chooses Replace. Returns false on
     * Cancel or when the dialog is closed.
     */
    public static boolean overwriteFile(Component parent, File f) {
        if (!f.exists()) {
            return true;
        }
        String message = "An item named " + f.getName() + " already exists in this location.\nDo you want to replace it with the one that you are saving?";
        if (UIUtil.showOkCancelDialog(parent, "", message, "Replace", "Cancel")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Brings up a JFileChooser which allows multiple file selection.
     *
     * @param title String
     * @return File[]. All the files selected.  Null if the chooser is cancelled.
     */
    public static File[] showMultiSelectOpenDialog(Component parent, String title) {
        return showMultiSelectOpenDialog(parent, title, null);
    }

    /**
     * Brings up a JFileChooser which allows multiple file selection.
     *
     * @param title      String
     * @param extensions allowed extensions.
     *                   Pass in null for no extension filtering.
     * @return File[]. All the files selected.  Null if the chooser is cancelled.
     */
    public static File[] showMultiSelectOpenDialog(Component parent, String title, final Set<String> extensions) {
        // getParent never returns a null owner for the dialog.
        parent = getParent(parent);

        init();
        // Directories always pass the filter so the user can still navigate. A file with no
        // extension is rejected whenever extensions is given.
        if (extensions != null) {
            fileChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    String extension = IOUtil.getExtension(f);
                    return (extension != null && extensions.contains(extension));
                }

                public String getDescription() {
                    return title;
                }
            });
        } else {
            fileChooser.setFileFilter(null);
        }

        fileChooser.setDialogTitle(title);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        File[] files = null;
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            files = fileChooser.getSelectedFiles();
            // The last directory is remembered only when the user approves here. The single-select
            // dialogs below save it even on cancel.
            saveDirectory(fileChooser.getCurrentDirectory());
        }

        // The filter is cleared so the next dialog from the shared chooser does not inherit it.
        fileChooser.setFileFilter(null);

        return files;
    }

    /**
     * Brings up a JFileChooser which allows single file selection.
     *
     * @return File: the file selected.  Null if the chooser is cancelled.
     */
    public static File showOpenDialog(Component parent) {
        return showOpenDialog(parent, null);
    }

    /**
     * Brings up a JFileChooser which allows single file selection.
     *
     * @param title String
     * @return File: the file selected.  Null if the chooser is cancelled.
     */
    public static File showOpenDialog(Component parent, String title) {
        parent = getParent(parent);
        // The native AWT dialog needs a Frame or Dialog owner, which is why it checks the parent
        // type.
        if (awtEnabled && OS.isMacOSX() && (parent instanceof Frame || parent instanceof Dialog)) {
            return showAwtFileDialog(parent, FileDialog.LOAD, null, title, false);
        }
        init();
        fileChooser.setDialogTitle(title);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        File file = null;
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
        }

        saveDirectory(fileChooser.getCurrentDirectory());
        return file;
    }

    /**
     * Prompt the user to select a single file.
     *
     * @param parent
     * @return null if user cancels or declines to overwrite an existing file
     */
    public static File showSaveDialog(Component parent) {
        return showSaveDialog(parent, null, "");
    }

    /**
     * Prompt the user to select a single file.
     *
     * @param extensions  Accepted extensions; the first one is appended if the file name ends with none of them.
     *                    May be null to leave the file name unchanged.
     * @param dialogTitle
     * @return null if user cancels or declines to overwrite an existing file
     */
    public static File showSaveDialog(Component parent, String[] extensions, String dialogTitle) {
        parent = getParent(parent);
        if (awtEnabled && OS.isMacOSX() && (parent instanceof Frame || parent instanceof Dialog)) {
            // The AWT dialog has no overwrite check of its own, so the extension fix asks about
            // overwriting itself. The Swing path instead asks once, after the extension is added.
            return ensureCorrectExtension(parent, showAwtFileDialog(parent, FileDialog.SAVE, null, dialogTitle, false), extensions, true);
        }
        init();
        fileChooser.setDialogTitle(dialogTitle);

        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        File outputFile = null;
        if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            outputFile = fileChooser.getSelectedFile();
            outputFile = ensureCorrectExtension(parent, outputFile, extensions, false);
            if (!overwriteFile(parent, outputFile)) {
                outputFile = null;
            }
        }
        saveDirectory(fileChooser.getCurrentDirectory());
        return outputFile;
    }

    /**
     * Prompts the user to select a single directory.
     *
     * @param dialogTitle
     * @return  null if the user selects 'Cancel' or closes the dialog.
     */
    public static File showSelectDirectoryDialog(Component parent, String dialogTitle) {
        return showSelectDirectoryDialog(parent, dialogTitle, null);
    }


    /**
     * Prompts the user to select a single directory.
     *
     * @param dialogTitle
     * @param selectedDirectory directory to select/highlight.
     *                          May be null to use the default directory.
     * @return  null if the user selects 'Cancel' or closes the dialog.
     */
    public static File showSelectDirectoryDialog(Component parent, String dialogTitle, File selectedDirectory) {
        parent = getParent(parent);
        if (awtEnabled && OS.isMacOSX() && (parent instanceof Frame || parent instanceof Dialog)) {
            return showAwtFileDialog(parent, FileDialog.LOAD, selectedDirectory, dialogTitle, true);
        }
        init();
        // A directory that no longer exists is ignored, and the chooser keeps the restored last
        // directory.
        if(selectedDirectory != null && selectedDirectory.exists()){
            fileChooser.setSelectedFile(selectedDirectory);
        }
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (dialogTitle != null) {
            fileChooser.setDialogTitle(dialogTitle);
        }

        File file = null;
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
        }

        saveDirectory(fileChooser.getCurrentDirectory());
        return file;
    }

    /**
     * Only a Frame or Dialog may own the dialog; any other parent throws IllegalArgumentException.
     */
    private static FileDialog createAwtDialog(Component parent, int mode, String title) {
        FileDialog fc = null;
        if (parent instanceof Frame) {
            fc = new FileDialog((Frame) parent, title, mode);
        } else if (parent instanceof Dialog) {
            fc = new FileDialog((Dialog) parent, title, mode);
        }
        else{
            throw new IllegalArgumentException();
        }
        return fc;
    }

    /**
     * Matching is case-insensitive, so "PLOT.PNG" is kept for the extension ".png". "plot" with
     * {".png", ".jpg"} becomes "plot.png" in the same folder. A null file, a null array or an
     * empty array returns the file unchanged. With prompt set, declining to overwrite the renamed
     * file gives null.
     */
    private static File ensureCorrectExtension(Component parent, File file, String[] extensions, boolean prompt) {
        if (file != null && extensions != null) {
            String name = file.getName();

            for (int i = 0, length = extensions.length; i < length; i++) {
                if (name.toLowerCase().endsWith(extensions[i].toLowerCase())) {
                    return file;
                }
            }

            if (extensions.length > 0) {
                name += extensions[0];
                file = new File(file.getParent(), name);
                if (prompt && !FileChooserUtil.overwriteFile(parent, file)) {
                    return null;
                } else {
                    return file;
                }
            }
        }

        return file;
    }

    /**
     * A null parent falls back to the shared root frame. The top-level window is used so the
     * dialog is owned by a window and not by a nested component.
     */
    private static Component getParent(Component parent) {
        //much code can pass a null parent
        //default parent to the shared root frame
        if (parent == null) {
            parent = JOptionPane.getRootFrame();
        }
        parent = UIUtil.getTopLevelAncestor(parent);
        return parent;
    }

    /**
     * The last directory is restored on every call, not only when the chooser is first created.
     */
    private static JFileChooser init() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
        }
        restoreLastDirectory();
        return fileChooser;
    }

    private static void restoreLastDirectory() {
        Preferences prefs = Preferences.userNodeForPackage(FileChooserUtil.class);
        String dir = prefs.get(DIR, null);
        if (dir != null) {
            File directory = new File(dir);
            // A stored path is skipped if it was deleted or is no longer a directory.
            if (directory.exists() && directory.isDirectory()) {
                fileChooser.setCurrentDirectory(directory);
            }
        }
    }

    /**
     * The canonical path is stored. If it cannot be resolved, the stack trace is printed and the
     * previous preference stays.
     */
    private static void saveDirectory(File directory) {
        if (directory == null) {
            return;
        }

        Preferences prefs = Preferences.userNodeForPackage(FileChooserUtil.class);
        try {
            prefs.put(DIR, directory.getCanonicalPath());
        } catch (IOException x) {
            x.printStackTrace();
        }
    }

    private static File showAwtFileDialog(Component parent, int mode, File selectedDirectory, String title, boolean directoriesOnly) {
        File file = null;
        // The property is global to the JVM, so it is set on every call to keep a directory-only
        // request from leaking into the next file dialog.
        if(directoriesOnly){
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
        }
        else{
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
        }
        FileDialog fc = createAwtDialog(parent, mode, title);
        if(selectedDirectory != null && selectedDirectory.exists()){
            fc.setDirectory(selectedDirectory.getPath());
        }
        else{
            //Get the last directory that was selected
            Preferences prefs = Preferences.userNodeForPackage(FileChooserUtil.class);
            String dir = prefs.get(DIR, null);
            if (dir != null) {
                fc.setDirectory(dir);
            }
        }


        // A modal dialog blocks here until it is closed, so the selection can be read right after.
        fc.setModal(true);
        fc.setVisible(true);

        String f = fc.getFile();
        String directory = fc.getDirectory();
        // The directory is remembered even when no file was chosen. A file is returned only when
        // both parts are present.
        if (directory != null) {
            saveDirectory(new File(directory));
        }
        if (f != null && directory != null) {
            file = new File(directory, f);
        }

        return file;
    }
}
