/*
 * Accepts a multipart POST carrying a dataset file, loads it as a project, adds it to the
 * application's tree and replies with JSON holding the project id. The fields fileData (required),
 * fileName and fileType (default "gctx") are read from the upload parts, which are stored on disk
 * in the tmp directory. The data is copied into a temp file whose suffix is the type, then parsed
 * by ProjectIO. Every temp file and upload item is deleted in finally. The change to the tree is
 * handed to the Swing event thread.
 */
package org.tornenex.genee.server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.SwingUtilities;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;

public class ToGeneeServlet extends HttpServlet {
  /**
   * Shared by all requests; each response gets its own generator from it.
   */
  static JsonFactory jsonFactory = new JsonFactory();

  @SuppressWarnings("unchecked")
  @Override protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    resp.setContentType("application/json");
    resp.setStatus(HttpServletResponse.SC_OK);

    // "API" is used when no fileName field is sent. An empty fileName field is later replaced by
    // the base name of the temp file.
    String fileName = "API";
    FileItem fileDataItem = null;
    List items = null;
    File tmpDir = IOUtil.getTmpFsDir();
    String fileType = "gctx";

    try {
      if (ServletFileUpload.isMultipartContent(req)) {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // A zero threshold writes every part to the repository directory instead of holding it in
        // memory.
        factory.setSizeThreshold(0);  // don't keep in memory
        factory.setRepository(tmpDir);
        
        ServletFileUpload upload = new ServletFileUpload(factory);
        // Parse the request
        items = upload.parseRequest(req);

        // A later field with the same name overwrites an earlier one; unknown fields are logged
        // and ignored.
        for (int i=0, size = items.size(); i<size; i++) {
          FileItem item = (FileItem)items.get(i);
          String name = item.getFieldName();
          if ("fileData".equals(name)) {
            fileDataItem = item;
          } else if ("fileName".equals(name)) {
            fileName = item.getString();
          } else if ("fileType".equals(name)) {
            fileType = item.getString();
          } else {
            System.out.println("Unknown param " + name);
          }
        }

      } else {
        // A non-multipart request leaves fileDataItem null, so it is answered with 400 below.
        System.out.println("Not multipart");
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException(e);
    }

    File file = null;

    try {
      // Returns before any temp file is created; the finally block still deletes the parsed items.
      if (fileDataItem == null) {
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing fileData");
        return;
      }

      // Same separator check as the download servlet, because fileType becomes the temp file
      // suffix.
      if (fileType.indexOf('/') >= 0 || fileType.indexOf('\\') >= 0
          || fileType.indexOf(File.separatorChar) >= 0) {
        throw new IOException("Invalid file type: " + fileType);
      }
      String suffix = "." + fileType;
      file = File.createTempFile("import", suffix, tmpDir);
      fileDataItem.write(file);

      _uploadFile(file.getCanonicalPath(), fileName, resp.getOutputStream());
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException(e);
    } finally {
      // Deleting here is only reached after _uploadFile has returned, so the file has already been
      // read into the project.
      if (file != null) file.delete();
      if (items != null) {
        for (Object item : items) ((FileItem)item).delete();
      }
    }
  }

  /**
   * Reads the project from path and names its original dataset, using the file's base name when
   * name is null or empty. It wraps the project in a history, a tree node and an "Import" folder,
   * schedules the folder to be added, and writes {"id": ...} to os.
   */
  private void _uploadFile(String path, String name, OutputStream os) throws IOException {
    Project project = ProjectIO.readProject(path);

    if (name == null || name.equals("")) {
      name = IOUtil.getBaseFileName(path);
    }
    project.getOriginalDataset().setName(name);

    History history = new History("Import " + name);
    ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(project, history);
    final GENEEFolderNode folder = new GENEEFolderNode("Import", history, node);

    // Swing components must be changed on the event thread, and this code runs on a Jetty request
    // thread. The response can therefore be sent before the folder appears.
    SwingUtilities.invokeLater(new Runnable() {
      @Override public void run() {
        Application.add(folder);
      }
    });

    // Under Jackson's default auto-close settings, close() ends the open object and closes the
    // response stream.
    JsonGenerator gen = jsonFactory.createJsonGenerator(os);
    gen.writeStartObject();
    gen.writeFieldName("id");
    gen.writeObject(project.getId());
    gen.close();
  }
}
