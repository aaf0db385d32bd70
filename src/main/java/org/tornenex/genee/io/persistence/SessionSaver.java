/*
 * Saves and reopens trees of project results as directories under the application's "Sessions"
 * folder. Each child of the navigator root is a GENEEFolderNode. Named ones are re-saved under
 * their session name, and unnamed ones are saved under a name gathered by showGui. saveRoot first
 * gives every folder node a directory, then writes each project as a .gctx file. Opening walks the
 * directory tree, builds a folder node per directory and a child node per data file, then links
 * the folders to their parents.
 */
package org.tornenex.genee.io.persistence;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ExternalFileGENEETreeNode;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.GENEETreeNode;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.TreeNavigator;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.BreadthFirstEnumeration;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DisplayInfo;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.gctx.GctxProjectWriter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;

public class SessionSaver {

    /**
     * Options files sit next to their data file as "." + base name + this extension. The leading
     * dot keeps them out of the data-file filter used by open.
     */
    static final String SETTINGS_EXTENSION = ".xml";



    private SessionSaver() {
    }

    /**
     * Get all nodes that have not ever been saved.
     * @return nodes that have not ever been saved.  This means the getSessionName() of the nodes is always NULL.
     */
    public static List<GENEEFolderNode> getNewSessions() {
        TreeNavigator nav = Application.getNavigator();
        // With no navigator yet, the result is an empty, immutable list.
        if (nav == null) return Collections.emptyList();

        TreeNode rootNode = nav.getRoot();
        Enumeration children = rootNode.children();

        List<GENEEFolderNode> list = new ArrayList<GENEEFolderNode>();
        while (children.hasMoreElements()) {
            // The cast assumes every child of the navigator root is a GENEEFolderNode; any other
            // child throws ClassCastException.
            GENEEFolderNode rootOperationNode = (GENEEFolderNode) children.nextElement();
            if (rootOperationNode.getSessionName() == null) {
                list.add(rootOperationNode);
            }
        }

        return list;
    }

    public static File getRootSessionsDir() {
        return new File(Application.getGENEEDir(), "Sessions");
    }


    public static File[] getSessionDirs() {
        File sessionBaseDir = getRootSessionsDir();
        File[] childDirs = sessionBaseDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        // listFiles returns null when the Sessions directory is missing or unreadable, so an empty
        // array is returned instead.
        return childDirs == null ? new File[0] : childDirs;
    }


    /**
     * The directory's parent serves as the base, so a directory outside Sessions can be opened
     * too. Its own name becomes the session name.
     */
    public static GENEEFolderNode open(File dir) throws IOException {
        GENEEFolderNode node = open(dir.getParentFile(), dir.getName());
        node.setSessionName(dir.getName());
        return node;
    }

    /**
     * Only requested names that match an existing session directory are opened; unknown names are
     * ignored. Results follow listFiles order, not the set's order.
     */
    public static GENEEFolderNode[] open(Set<String> sessions) throws IOException {
        File[] sessionDirs = getSessionDirs();
        List<GENEEFolderNode> results = new ArrayList<GENEEFolderNode>();

        File sessionBaseDir = new File(Application.getGENEEDir(), "Sessions");
        for (File sessionFile : sessionDirs) {
            if (sessions.contains(sessionFile.getName())) {
                GENEEFolderNode node = open(sessionBaseDir, sessionFile.getName());
                node.setSessionName(sessionFile.getName());
                results.add(node);
            }
        }

        return results.toArray(new GENEEFolderNode[0]);
    }


    /**
     * Named roots are always re-saved. Unnamed roots are saved only when the map gives them a
     * name, and that name is then recorded on the node. Write permission on the Sessions directory
     * is checked once, before the first root is handled. If it fails, a dialog is shown and an
     * IOException with no message is thrown, so later roots are not saved.
     */
    public static void save(TreeNode rootNode, Map<GENEEFolderNode, String> nodeToSessionName) throws IOException {
        File sessionBaseDir = new File(Application.getGENEEDir(), "Sessions");
        if (!sessionBaseDir.exists()) sessionBaseDir.mkdirs();

        Enumeration children = rootNode.children();
        boolean permissionsChecked = false;
        while (children.hasMoreElements()) {
            GENEEFolderNode rootOperationNode = (GENEEFolderNode) children.nextElement();
            if (rootOperationNode.getSessionName() != null) {
                if (!permissionsChecked) {
                    if (!sessionBaseDir.canWrite()) {
                        UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "You do not have permission to write to " + IOUtil.getPath(sessionBaseDir) + ".");
                        throw new IOException();
                    }
                    permissionsChecked = true;
                }
                saveRoot(rootOperationNode, rootOperationNode.getSessionName());

            } else if (rootOperationNode.getSessionName() == null) {
                String newSessionName = nodeToSessionName.get(rootOperationNode);
                if (!permissionsChecked) {
                    if (!sessionBaseDir.canWrite()) {
                        UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "You do not have permission to write to " + IOUtil.getPath(sessionBaseDir) + ".");
                        throw new IOException();
                    }
                    permissionsChecked = true;
                }
                // A null name, such as a blank text field from showGui, leaves the node unsaved
                // and unnamed, so getNewSessions returns it again next time.
                if (newSessionName != null) {
                    saveRoot(rootOperationNode, newSessionName);
                    rootOperationNode.setSessionName(newSessionName);
                }
            }
        }
    }




    /**
     * Shows one labelled text field per unsaved root, in getNewSessions order. On OK, the map has
     * an entry for every such node, with blank fields mapped to null. On cancel, null is returned.
     * With no unsaved roots, an empty form is still shown, and OK yields an empty map.
     */
    public static Map<GENEEFolderNode, String> showGui() {
        List<GENEEFolderNode> newSessions = SessionSaver.getNewSessions();

        FormBuilder sessionNameForm = new FormBuilder();
        JTextField[] textFields = new JTextField[newSessions.size()];
        for (int i = 0; i < newSessions.size() ; i++) {
            sessionNameForm.nextRow();
            String name = newSessions.get(i).toString();
            sessionNameForm.addLabel(name + ":");

            textFields[i] = new JTextField(14);
            sessionNameForm.add(textFields[i]);
        }

        if (UIUtil.showOkCancelDialog(UIUtil.getCurrentFrame(), sessionNameForm.getPanel(), "Save Session")) {
            // get new name
            Map<GENEEFolderNode, String> nodeToSessionName = new HashMap<GENEEFolderNode, String>();
            for (int i = 0; i < newSessions.size() ; i++) {
                String name = textFields[i].getText();
                if (name.equals("")) name = null;
                nodeToSessionName.put(newSessions.get(i), name);
            }
            return nodeToSessionName;
        } else {
            return null;
        }
    }


    /**
     * If the node's parent is a folder node, the directory is the parent's file plus this node's
     * name, so the parent must already have a file. saveRoot's breadth-first pass ensures that.
     * Otherwise, the path is built under sessionDir from every path entry after index 0. For
     * example, a path [root, S] gives sessionDir/S.
     */
    private static File getDirectoryForFolderNode(GENEEFolderNode node, File sessionDir) {
        TreeNode[] treeNodes = node.getPath();

        // see if we are inside a saved operation
        if (treeNodes.length > 1) {
            TreeNode tmp = treeNodes[treeNodes.length - 2];
            if (tmp instanceof GENEEFolderNode) {
                // we are inside an operation
                return new File(((GENEEFolderNode) tmp).getFile(), node.toString());
            }
        }

        File file = sessionDir;
        int startLevel = 1;
        for (int i = startLevel; i < treeNodes.length; i++) {
            file = new File(file, treeNodes[i].toString());
        }

        return file;
    }




    /**
     * Open the session whose session dir is sessionBaseDir/sessionName.
     */
    private static GENEEFolderNode open(File sessionBaseDir, String sessionName) throws IOException {
        File sessionDir = new File(sessionBaseDir, sessionName);

        // Do a depth first search through all directories.
        LinkedList<File> folders = new LinkedList<File>();
        folders.add(sessionDir);

        GENEEFolderNode rootNode = null;
        Map<File, GENEEFolderNode> fileToFolderNode = new LinkedHashMap<File, GENEEFolderNode>();
        while (!folders.isEmpty()) {
            File folder = folders.removeFirst();
            GENEEFolderNode newFolderNode = new GENEEFolderNode(IOUtil.getBaseFileName(folder.getName()), null);
            newFolderNode.setFile(folder);
            if (rootNode == null) rootNode = newFolderNode;
            fileToFolderNode.put(folder, newFolderNode);

            // populate with its children files
            File[] childFiles = folder.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    String name = pathname.getName().toLowerCase();
                    return !pathname.isDirectory() && !name.endsWith("~") && !name.endsWith(".css") && !name.startsWith(".");
                }
            });
            if (childFiles != null) {
                for (File gctxFile : childFiles) {
                    // For data file "a.gctx", the options are looked up in ".a.xml" in the same
                    // directory, assuming getBaseFileName drops the extension.
                    File optionsFile = new File(gctxFile.getParentFile(), "." + IOUtil.getBaseFileName(gctxFile) + SETTINGS_EXTENSION);
                    GENEEOptions geneeOptions = null;
                    if (optionsFile.exists()) {
                        geneeOptions = GENEEOptions.create(optionsFile);
                    }
                    
                    Project project = null;
                    try {
                        // A read failure is only logged, and the file still appears in the tree as
                        // an ExternalFileGENEETreeNode.
                        project = ProjectIO.readProject(IOUtil.getPath(gctxFile));
                    } catch (Exception x) {
                        System.err.println("Unable to read " + gctxFile);
                    }
                    GENEETreeNode childNode;
                    if (project != null) {
                        if (geneeOptions != null) {
                            // Options are only attached to the dataset under "genee.options" here,
                            // not applied to the panel.
                            project.getOriginalDataset().setProperty("genee.options", geneeOptions);
                        }
                        HeatMapPanel panel = new HeatMapPanel(project);
                        childNode = new ProjectGENEEResultTreeNode(project, new DisplayInfo(panel), null);
                    } else {
                        childNode = new ExternalFileGENEETreeNode();
                    }
                    childNode.setFile(gctxFile);
                    newFolderNode.add(childNode);
                }
            }

            // find all child folders and add them to the front of the queue
            File[] childDirs = folder.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && !pathname.getName().startsWith(".");
                }
            });
            if (childDirs != null) {
                for (File child : childDirs) {
                    // Adding to the front makes the list act as a stack, so the last-listed
                    // subdirectory is processed next.
                    folders.addFirst(child);
                }
            }
        }

        // do a second pass to add every operation to its parent
        // this must be done after the first pass because the parent may not have been visited yet.
        for (File file : fileToFolderNode.keySet()) {
            GENEEFolderNode parentFolder = fileToFolderNode.get(file.getParentFile());
            if (parentFolder != null) {
                parentFolder.add(fileToFolderNode.get(file));
            }
        }

        return rootNode;
    }


    /**
     * Only project nodes that are open in a view or have never had a file are written. The target
     * is the owning folder's directory plus the dataset's base name plus ".gctx", and an existing
     * file of that name is left as it is. Writing goes to a temp file starting with ".sess" in the
     * same directory, then is renamed. A failed write therefore never leaves a partial file under
     * the target name, and leftovers are hidden from open's filter.
     */
    private static void saveNode(DefaultMutableTreeNode node, File sessionDir) throws IOException {
        if (node instanceof ViewableGENEETreeNode) {
            ProjectGENEEResultTreeNode projectNode = (ProjectGENEEResultTreeNode) node;
            if (projectNode.isOpened() || projectNode.getFile() == null) {
                // The folder node's file must already be set, which saveRoot's first pass
                // provides.
                MutableTreeNode folderNode = AbstractInputAction.getFolderNode(node);
                if (folderNode instanceof GENEETreeNode) {
                    String name = IOUtil.getBaseFileName(projectNode.getProject().getOriginalDataset().getName());
                    File savedSesionFile = new File(((GENEETreeNode) folderNode).getFile(),
                            name + ".gctx");
                    if (!savedSesionFile.exists()) {
                        GctxProjectWriter writer = new GctxProjectWriter();
                        File tmpFile = File.createTempFile(".sess", ".gctx", savedSesionFile.getParentFile());
                        writer.write(projectNode.getProject(), tmpFile.getCanonicalPath());
                        if (!tmpFile.renameTo(savedSesionFile)) {
                            tmpFile.delete();
                            throw new IOException("Unable to save " + IOUtil.getPath(savedSesionFile) + ".");
                        }
                    }
                }
            }
        }
    }




    /**
     * Writes one root under Sessions/sessionName in two breadth-first passes. The first pass gives
     * every folder node without a file a fresh directory. The second writes project files, which
     * rely on those directories. Finally, the session directory is removed if it holds no visible
     * entries.
     */
    private static void saveRoot(GENEEFolderNode rootOperationNode, String sessionName) throws IOException {
        System.out.println("Saving root node " + rootOperationNode);

        // create the directory
        File sessionBaseDir = new File(Application.getGENEEDir(), "Sessions");
        File sessionDir = new File(sessionBaseDir, sessionName);
        if (!sessionDir.exists()) sessionDir.mkdirs();
        // This fails when mkdirs could not create the directory or when a plain file already has
        // that name.
        if (!sessionDir.isDirectory()) throw new IOException("Unable to save session.");

        // create all of the folders or assign them as necessary
        BreadthFirstEnumeration bfs = new BreadthFirstEnumeration(rootOperationNode);
        while (bfs.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) bfs.nextElement();
            if (child instanceof GENEEFolderNode) {
                GENEEFolderNode folderNode = (GENEEFolderNode) child;
                if (folderNode.getFile() != null) {
                    folderNode.getFile();
                } else {
                    File dir = getDirectoryForFolderNode(folderNode, sessionDir);
                    int counter = 1;
                    // A name collision retries with the base name plus ".1", then ".2", and so on,
                    // with the counter growing by one per existing directory.
                    while (dir.exists()) {
                        dir = new File(dir.getParentFile(), IOUtil.getBaseFileName(dir.getName()) + "." + counter);
                        counter++;
                    }
                    dir.mkdirs();
                    folderNode.setFile(dir);
                }
            }
        }

        // save all nodes
        bfs = new BreadthFirstEnumeration(rootOperationNode);
        while (bfs.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) bfs.nextElement();
            saveNode(child, sessionDir);
        }

        // if this directory is empty, remove it.
        File[] files = sessionDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return !pathname.getName().startsWith(".");
            }
        });
        if (files == null || files.length == 0) {
            sessionDir.delete();
        }
    }
}
