/*
 * Serves the project currently open in the application as a downloadable file over HTTP GET. It
 * takes the output format from the fileType parameter, narrows the original dataset to the chosen
 * rows and columns, and writes that view to a temp file through ProjectIO. It then streams the
 * file into the response and deletes it afterwards.
 */
package org.tornenex.genee.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class FromGeneeServlet extends HttpServlet {
  @Override protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    String fileType = req.getParameter("fileType");
    // A missing or empty fileType falls back to "gctx". That value is also used as the temp file
    // suffix and as the content subtype.
    if (fileType == null || fileType.equals("")) fileType = "gctx";
    // fileType becomes part of the temp file name, so any path separator is rejected before the
    // file is created.
    if (fileType.indexOf('/') >= 0 || fileType.indexOf('\\') >= 0
        || fileType.indexOf(File.separatorChar) >= 0) {
      throw new IOException("Invalid file type: " + fileType);
    }
    resp.setContentType("application/" + fileType);
    resp.setStatus(HttpServletResponse.SC_OK);

    Project p = Application.getProject();
    if (p == null) throw new IOException("Nothing is opened in GENE-E.");
    Dataset dataset = p.getOriginalDataset();
    resp.addHeader("filename", dataset.getName());

    // Apply row, column selection
    {
      // The first argument of each index call is true only when that axis has a non-empty
      // selection.
      dataset = DatasetUtil.sliceView(dataset,
          p.getModelRowIndices(p.getRowSelectionModel().getSelectionCount() > 0, true),
          p.getModelColumnIndices(p.getColumnSelectionModel().getSelectionCount() > 0, true)
      );
    }

    File file = File.createTempFile("temp", "." + fileType, IOUtil.getTmpFsDir()); // TODO enum
    try {
      ProjectIO.writeProject(new DefaultProject(dataset), fileType, file.getCanonicalPath());
      IOUtil.copy(new FileInputStream(file), resp.getOutputStream());
    } finally {
      // Deletion runs in finally, so the temp file is removed even when writing or copying throws.
      file.delete();
    }
  }
}
