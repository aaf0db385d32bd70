/*
 * Loads extension JARs from the extensions folder under the GENE-E directory when the singleton is
 * built, compares each one's version with a version published at a web address, replaces it when
 * the published one is newer, then loads its main class. install later calls each loaded class's
 * static install method with the menu bar and toolbar, and listFromWeb reads the list of
 * extensions offered at the same address. All JARs share one class loader built before any class
 * is loaded.
 */
package org.tornenex.genee.application;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.apache.commons.io.IOUtils;
import org.tornenex.genee.io.util.IOUtil;

public class GeneeExtensionManager {
    /**
     * Created when the class is initialised, so the folder scan, update checks and class loading
     * all run then.
     */
    private static final GeneeExtensionManager instance = new GeneeExtensionManager();

    private ClassLoader classLoader;
    private List<ExtensionHolder> installedExtensions = new ArrayList<ExtensionHolder>();
    /**
     * Base address for the extension listing, each extension's version file and each download.
     */
    private String url = "https://downloads.example/extensions/";

    private GeneeExtensionManager() {
        System.setSecurityManager(null);

        // Load any extension JARs
        File pluginRootDir = new File(Application.getGENEEDir(), "extensions");
        if (!pluginRootDir.exists()) {
            pluginRootDir.mkdirs();
        }

        // Picks names ending in .jar in any letter case, which leaves the .download temporaries
        // out; listFiles returns null if the folder cannot be listed, and then nothing loads.
        File[] jars = pluginRootDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().toLowerCase().endsWith(".jar");
            }
        });

        if (jars != null) {
            try {
                // The shared loader must exist before loadPluginJar, which loads main classes
                // through it; if building it fails, no JAR is loaded.
                classLoader = createClassLoader(jars);
                for (File jar : jars) {
                    loadPluginJar(jar, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void install(JMenuBar menuBar, JToolBar toolBar) {
        // Loop through all the extensions and install them
        for (ExtensionHolder holder : installedExtensions) {
            Class<?> c = holder.plugin;
            try {
                // getMethod finds only public methods, and the null receiver requires install to
                // be static; any failure is reported by name and the loop goes on.
                Method m = c.getMethod("install", JMenuBar.class, JToolBar.class);
                m.setAccessible(true);
                m.invoke(null, menuBar, toolBar);
            } catch (Throwable x) {
                System.err.println("Unable to create extension " + holder.name);
            }
        }
    }

    public Map<String, ExtensionHolder> listFromWeb() {
        Map<String, ExtensionHolder> map = new HashMap<String, ExtensionHolder>();
        try {
            String text = IOUtils.toString(new URL(url));
            String[] lines = text.split("\n");
            // A line "viewer=1.2:Shows data" yields name "viewer", version "1.2" and description
            // "Shows data", split at the first '=' and then the first ':' after it. Lines missing
            // either mark are skipped, a repeated name keeps its last line, and a read failure
            // returns whatever was parsed so far.
            for (String line : lines) {
                if (!line.equals("")) {
                    // Each line is name=version:description
                    int index = line.indexOf('=');
                    if (index < 0) {
                        continue;
                    }
                    String name = line.substring(0, index);
                    String desc = line.substring(index + 1);
                    int index2 = desc.indexOf(':');
                    if (index2 < 0) {
                        continue;
                    }
                    String version = desc.substring(0, index2);
                    desc = desc.substring(index2 + 1);
                    map.put(name, new ExtensionHolder(null, version, name, desc));
                }
            }
        } catch (IOException x) {
            x.printStackTrace();
        }
        return map;
    }

    private ClassLoader createClassLoader(File[] files) throws Exception {
        URL[] urls = new URL[files.length];
        for (int i = 0; i < files.length; i++) {
            // Each JAR becomes a jar: URL ending in !/, the root of the archive.
            String path = "jar:file:" + IOUtil.getPath(files[i]) + "!/";
            URL url = new URL(path);
            urls[i] = url;
        }

        // Parent is this class's loader, so extension classes can resolve the application's own
        // classes.
        ClassLoader loader = getClass().getClassLoader();
        return new URLClassLoader(urls, loader);
    }

    // plugin loading/management
    private void loadPluginJar(File jar, boolean checkIfNeedsUpdate) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(jar);
            Manifest manifest = jarFile.getManifest();
            Attributes attrs = manifest.getMainAttributes();
            String version = attrs.getValue("GENE-E-App-Version");
            String name = attrs.getValue("GENE-E-App-Name");
            String main = attrs.getValue("GENE-E-App");

            // Only the first call for a JAR checks for updates; reloading a downloaded JAR passes
            // false, so it is not checked again.
            if (checkIfNeedsUpdate) {
                try {
                    // Check if a newer version is available
                    String webVersionString = IOUtil.getUrl(new URL(url + name + "/version"));
                    String[] webVersion = webVersionString.split("\\.");
                    String[] versionTokens = version.split("\\.");
                    // A one-part local version gets a minor part of 0.
                    if (versionTokens.length == 1) {
                        versionTokens = new String[]{versionTokens[0], "0"};
                    }

                    // Compares major, then minor, as integers: local 2 against published 2.3
                    // becomes 2.0 against 2.3 and is out of date; local 2.10 against 2.9 is not,
                    // since 9 < 10. Any parse or index failure falls into the catch below and the
                    // installed JAR is used.
                    boolean isOutOfDate =
                            Integer.parseInt(webVersion[0]) > Integer.parseInt(versionTokens[0]) ||
                            (Integer.parseInt(webVersion[0]) == Integer.parseInt(versionTokens[0]) &&
                            Integer.parseInt(webVersion[1]) > Integer.parseInt(versionTokens[1]));

                    if (isOutOfDate) {
                        File pluginRootDir = new File(Application.getGENEEDir(), "extensions");
                        File destFile = new File(pluginRootDir, jar.getName());
                        // Downloads to a temporary file first, so a failed download throws before
                        // the existing JAR is touched.
                        File tmpFile = new File(pluginRootDir, jar.getName() + ".download");
                        if (!IOUtil.download(url + jar.getName(), tmpFile)) {
                            throw new IOException("Unable to download " + jar.getName());
                        }
                        jarFile.close();        // close before deleting
                        jar.delete();     // delete existing
                        // destFile has the same name and folder as the old JAR, so the URL already
                        // given to the shared class loader names the new file.
                        tmpFile.renameTo(destFile);

                        // Load that instead
                        loadPluginJar(destFile, false);
                        return;
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }

            // JARs without the main-class attribute are opened but add no extension.
            if (main != null) {
                Class<?> plugin = classLoader.loadClass(main);
                installedExtensions.add(new ExtensionHolder(plugin, version, name, null));
            }
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }

    public static GeneeExtensionManager getInstance() {
        return instance;
    }

    private static class ExtensionHolder {
        String desc;
        String name;
        Class<?> plugin;
        String version;

        public ExtensionHolder(Class<?> plugin, String version, String name, String desc) {
            this.plugin = plugin;
            this.version = version;
            this.name = name;
            this.desc = desc;
        }

        @Override
        public boolean equals(Object obj) {
            // Holders are equal by name alone, matching hashCode, so version and description are
            // ignored.
            return name.equals(((ExtensionHolder) obj).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
