/*
 * Runs an embedded Jetty HTTP server that maps ToGeneeServlet to /api/to and FromGeneeServlet to
 * /api/from behind a gzip filter. getInstance creates one shared instance lazily. The static
 * initializer starts it when the class loads, if the "listen.incoming" preference is true (its
 * default) or the genee.port system property is set. The port comes from the stored "listen.port"
 * preference, defaulting to 9998, and genee.port overrides it.
 */
package org.tornenex.genee.server;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.tornenex.genee.application.Application;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlets.GzipFilter;

public class GeneeServer {
  private static GeneeServer instance;
  private static final String LISTEN_PORT = "listen.port";
  /**
   * This initializer runs before the constructor body, so a genee.port value set there replaces
   * the stored preference.
   */
  private int port = Preferences.userNodeForPackage(Application.class).getInt(LISTEN_PORT, 9998);
  private Server server;

  static {
    Preferences p = Preferences.userNodeForPackage(Application.class);
    // Start failures are only printed, so loading this class never fails because of the server.
    if (p.getBoolean("listen.incoming", true) || System.getProperty("genee.port") != null) {
      try {
        GeneeServer.getInstance().start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private GeneeServer() {
    if (System.getProperty("genee.port") != null) {
      port = Integer.parseInt(System.getProperty("genee.port").trim());
    }
  }

  public int getPort() {
    return port;
  }

  public boolean isRunning() {
    return server != null && server.isRunning();
  }

  /**
   * Persists and syncs the new port but does not restart anything; a running server keeps its old
   * port until start is called again.
   */
  public void setPort(int port) {
    this.port = port;
    Preferences p = Preferences.userNodeForPackage(Application.class);
    p.putInt(LISTEN_PORT, port);
    try {
      p.sync();
    } catch (BackingStoreException e) {
      e.printStackTrace();
    }
  }
  
  public boolean start() {
    // In command-line mode no server is created and false is returned.
    if ("true".equals(System.getProperty("org.tornenex.genee.commandLine"))) return false;
    try {
      server = new Server();
      
      SelectChannelConnector http = new SelectChannelConnector();
      // Binding to localhost means only connections from the same machine reach the servlets.
      http.setHost("localhost");
      http.setPort(port);
      server.addConnector(http);

      ServletHandler handler = new ServletHandler();
      handler.addFilter(new FilterHolder(new GzipFilter()));
      server.setHandler(handler);
      handler.addServletWithMapping(ToGeneeServlet.class, "/api/to");
      handler.addServletWithMapping(FromGeneeServlet.class, "/api/from");
      server.start();
      System.out.println("Listening on port " + port);
    } catch (Exception x) {
      x.printStackTrace();
      return false;
    }

    return true;
  }
  
  /**
   * Returns false when Jetty's stop throws, true otherwise.
   */
  public boolean stop() {
    try {
      server.stop();
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  
  /**
   * Synchronized so concurrent first calls cannot create two instances.
   */
  public static synchronized GeneeServer getInstance() {
    if (instance == null) {
      instance = new GeneeServer();
    }
    
    return instance;
  }
}
