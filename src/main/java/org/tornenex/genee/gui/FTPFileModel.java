package org.tornenex.genee.gui;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

import org.tornenex.genee.io.matrix.geneset.GeneSetIO;
import org.tornenex.genee.matrix.geneset.GeneSetMatrix;

/**
 * FileModel containing a convenience methods.
 *
 */
public class FTPFileModel {
    public static final String MSIGDB_XML = "msigdb_v3.0.xml";
    public static final String GSEA_CHIP_DIR = "/pub/gsea/annotations";
    public static final String GSEA_FTP_URL = "gseaftp.tornenex.org";

    private FTPClient ftp;

    private String[] filenames;

    /**
     * Creates an anonymous FTPFileModel instance for the given host set to the requested directory.
     *
     * @param host    String
     * @param dirname String
     * @throws FTPException
     * @throws IOException
     */
    public FTPFileModel(String host, String dirname) throws FTPException, IOException {
        // The anonymous login uses an empty password.
        this(host, dirname, "anonymous", "");
    }

    /**
     * Connects, logs in, switches to binary transfer and lists the directory, all before
     * returning. Any failure throws and leaves no usable instance.
     */
    public FTPFileModel(String host, String dirname, String username, String password) throws FTPException, IOException {
        ftp = new FTPClient();
        ftp.setRemoteHost(host);
        ftp.connect();
        boolean ready = false;
        try {
            ftp.login(username, password);
            ftp.setType(FTPTransferType.BINARY);
            setDir(dirname);
            ready = true;
        } finally {
            if (!ready) {
                try {
                    ftp.quit();
                } catch (Exception e) {
                    // the original failure is the one reported
                }
            }
        }
    }

    /**
     * The local stream is always closed, even if the transfer fails. After the download, the local
     * file's modification time is set to the server's time for that file.
     */
    public void downloadFile(File dest, String selectedFilename) throws Exception {
        if (selectedFilename == null) {
            throw new IllegalArgumentException("No file selected");
        }
        OutputStream os = null;
        boolean done = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(dest));
            ftp.get(os, selectedFilename);
            os.close();
            done = true;
            Date time = ftp.modtime(selectedFilename);
            dest.setLastModified(time.getTime());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                if (!done) {
                    dest.delete();
                }
            }
        }
    }

    /**
     * The caller owns the stream; it is neither flushed nor closed here.
     */
    public void downloadFile(OutputStream os, String selectedFilename) throws FTPException, IOException {
        if (selectedFilename == null) {
            throw new IllegalArgumentException("No file selected");
        }
        ftp.get(os, selectedFilename);
    }

    public String getDir() throws IOException, FTPException {
        return ftp.pwd();
    }

    /**
     * Returns the listing taken by the last setDir, sorted case-insensitively. It is null if the
     * server returned no listing.
     */
    public String[] getFileNames() {
        return filenames;
    }

    public String getHost() {
        return ftp.getRemoteHost();
    }

    public void quit() throws IOException, FTPException {
        ftp.quit();
    }

    public void setDir(String dirname) throws IOException, FTPException {
        ftp.chdir(dirname);
        this.filenames = ftp.dir();
        if (filenames != null) {
            Arrays.sort(filenames, String.CASE_INSENSITIVE_ORDER);
        }
    }

    public static FTPFileModel createChipInstance() throws FTPException, IOException {
        return new FTPFileModel(GSEA_FTP_URL, GSEA_CHIP_DIR, "anonymous", "anonymous");
    }

    /**
     * Each static helper opens its own connection and quits once the download ends.
     */
    public static void mSigDBDownload(File dest, String file) throws Exception {
        FTPFileModel model = createMSigDBInstance();
        try {
            model.downloadFile(dest, file);
        } finally {
            model.quit();
        }
    }

    public static void chipFileDownload(File dest, String file) throws Exception {
        FTPFileModel model = createChipInstance();
        try {
            model.downloadFile(dest, file);
        } finally {
            model.quit();
        }
    }

    public static void mSigDBXMLDownload(File dest) throws Exception {
        FTPFileModel model = new FTPFileModel(GSEA_FTP_URL, "/pub/gsea/", "FTP_USERNAME_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
        try {
            model.downloadFile(dest, MSIGDB_XML);
        } finally {
            model.quit();
        }
    }

    public static FTPFileModel createMSigDBInstance() throws FTPException, IOException {
        FTPFileModel model = new FTPFileModel(GSEA_FTP_URL, "/pub/gsea/gene_sets", "FTP_USERNAME_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
        return model;
    }

    /**
     * Reads the MSigDB XML file from the given directory, downloading it first if it is not there.
     *
     * @param destDirectory File
     * @return the gene sets read from the file.
     * @throws Exception
     */
    public static GeneSetMatrix getMSigDB(File destDirectory) throws Exception {
        File dest = new File(destDirectory, MSIGDB_XML);
        // An existing local copy is read as is, whatever its age; it is downloaded only when
        // absent.
        if (dest.exists()) {
            return GeneSetIO.readMSigDB(dest);
        }

        //download the file.
        mSigDBXMLDownload(dest);
        return GeneSetIO.readMSigDB(dest);
    }


    /**
     * Gets all files on the FTP server in the indicated folder.
     *
     * @param host     host name
     * @param dirname  directory
     * @param username user name
     * @param password password
     * @return String[].  Each element is a file name
     * @throws FTPException
     * @throws IOException
     */
    public static String[] dir(String host, String dirname, String username, String password) throws FTPException, IOException {
        // The listing is taken inside the constructor, so the file names are still available after
        // the connection is closed in finally. If the constructor throws, the exception propagates
        // and nothing is returned.
        FTPFileModel model = null;
        try {
            model = new FTPFileModel(host, dirname, username, password);
        } finally {
            if (model != null) {
                model.quit();
            }
        }
        return model.getFileNames();
    }

}
