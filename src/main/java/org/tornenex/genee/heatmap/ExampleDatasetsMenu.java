/*
 * Builds the "Open Example Data" menu, whose entries fetch sample datasets over HTTP or FTP and
 * open them as projects in the application tree. Each entry calls openFromHttpSite for a single
 * dataset file, or openFromFtpSite for a zip archive. Both run the download and parse in a
 * BackgroundTask, and on success add a folder node labelled "Example Dataset". Archives go through
 * createNodeFromArchive, which extracts them to a temporary directory, reads the dataset and then
 * applies any annotation files beside it. All temporary files and directories are deleted in
 * finally blocks, whether or not the load succeeds.
 */
package org.tornenex.genee.heatmap;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

import org.apache.commons.io.FileUtils;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.actions.AnnotateAction;
import org.tornenex.genee.io.excel.AddToMetadataContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.matrix.cls.ClsReader;
import org.tornenex.genee.io.util.ArchiveUtil;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DefaultClassVector;
import org.tornenex.genee.matrix.VectorUtil;

public class ExampleDatasetsMenu extends JMenu {
    public ExampleDatasetsMenu() {
        super("Open Example Data");

        AbstractAction golub1999 = new AbstractAction("Golub, Slonim et al. [Science 1999]") {
            @Override
            public void actionPerformed(ActionEvent e) {
                openFromFtpSite("Golub, Slonim et al. Science 1999.zip");
            }
        };

        AbstractAction luo2008 = new AbstractAction("Luo, Cheung, Subramanian et al. [PNAS 2008]") {
            @Override
            public void actionPerformed(ActionEvent e) {
                openFromFtpSite("Luo, Cheung, Subramanian et al. PNAS 2008.zip");
            }
        };

        // This entry is added only when UserUtil.isBroadUser() is true; the remaining entries are
        // always added, in the order shown.
        if (UserUtil.isBroadUser()) {
            add(new AbstractAction("Project Achilles ATARiS Scores") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    openFromHttpSite("Achilles ATARiS Scores", "http://datasets.example/cancer/software/GENE-E/datasets/Achilles_QC_v2.4.rnai.Gs.gctx");
                }
            });
        }

        add(new AbstractAction("ASG001 PC3 24H (LINCS)") {
            @Override
            public void actionPerformed(ActionEvent e) {
                openFromHttpSite("ASG001 PC3 24H (LINCS)", "http://datasets.example/cancer/software/GENE-E/datasets/ASG001_PC3_24H_X2_B7_DUO52HI53LO_INF_mlr12k_n378x22268.gctx");
            }
        });
        add(new AbstractAction("CCLE") {
            @Override
            public void actionPerformed(ActionEvent e) {
                openFromHttpSite("CCLE", "http://datasets.example/cancer/software/GENE-E/datasets/ccle.gctx");
            }
        });
        add(golub1999);
        add(luo2008);
    }

    /**
     * Logs the page view, then downloads the file into a temporary ".gctx" file and reads it with
     * ProjectIO. The dataset is renamed to the menu label, so the label, not the temporary file
     * name, is what the user sees.
     */
    public void openFromHttpSite(final String name, final String gctx) {
        TrackerUtil.trackPageView(name);
        new BackgroundTask<ProjectGENEEResultTreeNode>(name) {

            @Override
            protected void succeeded(ProjectGENEEResultTreeNode node) {
                // The folder node is labelled with the last audit-trail entry, which is the
                // "Opened <name>" history created in doInBackground.
                Application.add(new GENEEFolderNode("Example Dataset", node.getAuditTrail().last(), node));
            }

            @Override
            protected ProjectGENEEResultTreeNode doInBackground() throws Exception {
                File tmpFile = null;
                try {
                    tmpFile = File.createTempFile("tmpFile", ".gctx");
                    IOUtil.download(gctx, tmpFile);

                    Project project = ProjectIO.readProject(tmpFile.getCanonicalPath());
                    project.getOriginalDataset().setName(name);

                    return new ProjectGENEEResultTreeNode(project, new History("Opened " + name));
                } finally {
                    if (tmpFile != null) {
                        tmpFile.delete();
                    }
                }
            }
        }.execute();
    }

    /**
     * Accepts either a local archive path or a remote location. A remote location is downloaded
     * first, and the temporary copy is deleted afterwards. Returns a node holding the dataset
     * found in the archive. Throws RuntimeException when the archive has no ".gct" or ".gctx" file
     * that reads to a non-null project.
     */
    public static ProjectGENEEResultTreeNode createNodeFromArchive(String nodeName, String archiveFile) throws IOException {
        File extractToDir = null;
        File tmpArchiveFile = null;

        try {
            // A path that doesn't exist locally is treated as a remote location. The temporary
            // file keeps the archive's extension, for example "data.tar.gz" becomes ".tgz", and
            // anything unrecognised falls back to ".zip".
            if (!new File(archiveFile).exists()) {
                String archiveName = archiveFile.toLowerCase();
                String extension = ".zip";
                if (archiveName.endsWith(".tar.gz") || archiveName.endsWith(".tgz")) {
                    extension = ".tgz";
                } else if (archiveName.endsWith(".tar.bz2")) {
                    extension = ".tar.bz2";
                }

                tmpArchiveFile = File.createTempFile("archive", extension);
                IOUtil.download(archiveFile, tmpArchiveFile);

                archiveFile = IOUtil.getPath(tmpArchiveFile);
            }

            // A temp file is created and then replaced by a directory of the same name, which
            // gives a unique, empty extraction folder.
            extractToDir = File.createTempFile("dir", ".tmp");
            extractToDir.delete();
            extractToDir.mkdir();

            ArchiveUtil.extract(new File(archiveFile), extractToDir);

            Project project = null;

            File[] files = new File[0];
            try {
                // If listing is interrupted, files stays empty, and the method ends with "No
                // dataset found".
                files = IOUtil.listFiles(extractToDir, null, null, null, true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // When several dataset files read successfully, the one listed last wins. Each dataset
            // file is deleted once read, so the second loop only finds it already gone.
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (name.endsWith(".gct") || name.endsWith(".gctx")) {
                    Project tmp = ProjectIO.readProject(f.getCanonicalPath());
                    if (tmp != null) {
                        project = tmp;
                    }
                    f.delete();
                }
            }
            if (project == null) {
                throw new RuntimeException("No dataset found");
            }
            Dataset dataset = project.getOriginalDataset();

            // Annotation files are applied after the dataset is loaded. ".cls" adds class labels
            // to the columns. ".chip" adds row metadata matched on the first row-metadata vector.
            // ".xls" and ".xlsx" add column metadata matched on the first column-metadata vector.
            for (File f : files) {
                String filename = f.getName().toLowerCase();
                if (filename.endsWith(".cls")) {
                    DefaultClassVector cls = new ClsReader().read(IOUtil.getPath(f));
                    AnnotateAction.loadClassVector(dataset.getColumnMetadata(), cls);
                } else if (filename.endsWith(".chip")) {
                    new ExcelReader(f.getCanonicalPath(), new AddToMetadataContentHandler(dataset.getRowMetadata(), project.getRowColorModel(), null, VectorUtil.createStringValueToIndicesMap(dataset.getRowMetadata().get(0)), true));
                } else if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
                    new ExcelReader(f.getCanonicalPath(), new AddToMetadataContentHandler(dataset.getColumnMetadata(), project.getColumnColorModel(), null, VectorUtil.createStringValueToIndicesMap(dataset.getColumnMetadata().get(0)), false));
                }
                f.delete();
            }
            return new ProjectGENEEResultTreeNode(project, new History("Opened " + nodeName));
        } finally {
            if (extractToDir != null) {
                // deleteQuietly removes the whole extraction tree without throwing, so cleanup
                // can't hide an exception from the try block.
                FileUtils.deleteQuietly(extractToDir);
            }
            if (tmpArchiveFile != null) {
                tmpArchiveFile.delete();
            }
        }
    }

    /**
     * The node label is the archive's base name. The downloaded zip is passed on as a local path,
     * so createNodeFromArchive does not download it a second time.
     */
    public void openFromFtpSite(final String zipFileName) {
        final String name = IOUtil.getBaseFileName(zipFileName);
        TrackerUtil.trackPageView(name);
        new BackgroundTask<ProjectGENEEResultTreeNode>(name) {
            @Override
            protected void succeeded(ProjectGENEEResultTreeNode node) {
                Application.add(new GENEEFolderNode("Example Dataset", node.getAuditTrail().last(), node));
            }

            @Override
            protected ProjectGENEEResultTreeNode doInBackground() throws Exception {
                File tmpFile = null;
                try {
                    tmpFile = downloadZipFromFtpSite(zipFileName);
                    return createNodeFromArchive(zipFileName, IOUtil.getPath(tmpFile));
                } finally {
                    if (tmpFile != null) {
                        tmpFile.delete();
                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches the named file from the FTP directory into a temporary ".zip" file and returns that
     * file. Any failure deletes the partial file and becomes a RuntimeException.
     */
    private static File downloadZipFromFtpSite(String filename) {
        FTPClient ftp = null;
        File file = null;
        try {
            try {
                ftp = new FTPClient();

                ftp.setRemoteHost("ftp.datasets.example");
                ftp.connect();

                ftp.login("FTP_USERNAME", "FTP_PASSWORD");
                // Binary mode keeps the zip bytes unchanged; ASCII mode could rewrite line
                // endings.
                ftp.setType(FTPTransferType.BINARY);

                ftp.chdir("/pub/GENE-E/");

                file = File.createTempFile("tmp", ".zip");
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    ftp.get(bos, filename);
                } finally {
                    if (bos != null) {
                        bos.close();
                    }
                }

            } catch (Exception x) {
                x.printStackTrace();
                if (file != null) {
                    file.delete();
                }
                throw new RuntimeException("Unable to connect to FTP server.");
            }
        } finally {
            try {
                // Failures on quit are swallowed, including when ftp is still null because the
                // client constructor failed.
                ftp.quit();
            } catch (Exception ignored) {
            }
        }
        return file;
    }
}
