/*
 * Swing action that shows a tree node's file in the platform file browser. The label, built once
 * at construction, names the file's parent folder. The node is held weakly so the action does not
 * keep it alive; once it is collected the action does nothing. isEnabled limits use to macOS or
 * Windows with an existing file, and reveal runs AppleScript on macOS and otherwise launches
 * Explorer.
 */
package org.tornenex.genee.application;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.AbstractAction;
import javax.swing.tree.TreeNode;

import org.tornenex.genee.io.util.IOUtil;
import org.jdesktop.swingx.util.OS;

/**
 * Action to reveal a file in the Finder on the MAC, or the Explorer in Windows.
 */
public class RevealInFinder extends AbstractAction {

    private WeakReference<GENEETreeNode> node;

    public RevealInFinder(GENEETreeNode node) {
        // The node must have a file when the action is built, since its parent folder is read for
        // the label.
        super((OS.isMacOSX() ? "Reveal In Finder" : "Reveal In Explorer") + " (" + IOUtil.getPath(node.getFile().getParentFile()) + ")");
        this.node = new WeakReference<GENEETreeNode>(node);
    }

    public void actionPerformed(ActionEvent e) {
        // A cleared weak reference makes the action a no-op.
        final GENEETreeNode r = node.get();
        if (r != null) {
            reveal(r);
        }

    }

    public static boolean isEnabled(TreeNode node) {

        if (node instanceof GENEETreeNode) {
            File file = ((GENEETreeNode) node).getFile();
            return (OS.isMacOSX() || OS.isWindows()) && file != null && file.exists();
        } else
            return false;
    }

    public static void reveal(GENEETreeNode node) {
        File file = node.getFile();
        // A missing or deleted file is ignored without feedback.
        if (file != null && file.exists()) {

            String path = IOUtil.getPath(file);

            if (OS.isMacOSX()) {
                ScriptEngineManager engineManager = new ScriptEngineManager();
                ScriptEngine applescript = engineManager.getEngineByName("AppleScript");

                // escape the path so it stays a single AppleScript string literal
                String quotedPath = path.replace("\\", "\\\\").replace("\"", "\\\"");
                // The script turns the POSIX path into a Finder file reference, reveals it and
                // brings Finder to the front.
                String script = "tell application \"Finder\"\n\t" +
                        "set fullpath to \"" + quotedPath + "\"\n" +
                        "\tset fullpath to POSIX file fullpath as text\n" +
                        "\treveal fullpath\n" +
                        "\tactivate\n" +
                        "end tell";

                try {
                    applescript.eval(script, applescript.getContext());
                } catch (ScriptException e) {
                    e.printStackTrace();
                }
            } else {
                // Explorer's "/select,path" argument opens the containing folder with the file
                // highlighted; no space follows the comma.
                String[] cmd = {"Explorer", "/select," + path};
                ProcessBuilder pb = new ProcessBuilder(cmd);
                // Merging stderr into stdout lets the single loop below drain all output, so the
                // child cannot stall on a full pipe.
                pb.redirectErrorStream(true);
                try {
                    Process p = pb.start();
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                        // Output is read and discarded until end of stream.
                        while (true) {
                            String line = br.readLine();
                            if (line == null) break;
                        }
                    }
                    // Waits for Explorer to exit; any failure is only printed.
                    p.waitFor();
                } catch (Exception x) {
                    x.printStackTrace();
                }

            }
        }
    }
}
