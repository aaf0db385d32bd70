/*
 * Runs an action headless from the command line. The static block turns on AWT headless mode when
 * the class loads. Arguments are the action name, a project file and key=value parameters, which
 * ToolRunner executes to get result projects. main writes each result as a gctx project in a fresh
 * directory under the working directory, named after the action. On failure it prints the stack
 * trace and, if that directory exists, also writes the trace to a stderr text file there.
 */
package org.tornenex.genee.gui.actions;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.io.util.ToStringUtil;

public class CommandLineRunner {
    static {
        // This is set when the class loads, before this class opens any window, so a run needs no
        // display. setHeadless can change the property later.
        System.setProperty("java.awt.headless", "true");
    }
    
    public static void setHeadless(boolean b) {
        System.setProperty("java.awt.headless", String.valueOf(b));
    }
    
    public static Project[] execute (String[] args) throws Exception{
        String actionName = args[0];
        ToolRunner runner = new ToolRunner(actionName, ProjectIO.readProject(args[1]));
        for(int i=2; i<args.length; i++) {
            String arg = args[i];
            // Each argument must contain "="; without one, keyVal[1] does not exist. Text after a
            // second "=" is dropped, so "a=b=c" sets a to b.
            String[] keyVal = arg.split("=");
            runner.setParameterValue(keyVal[0], keyVal[1]);
        }
        return runner.execute();
    }
    
    public static void main(String[] args) {
        File dir = null;
        try {
            if(args.length == 0) {
                System.out.println("className dataFile key=val...");
                System.exit(0);
            }
            Project[] projects = execute(args);
            // The action name's '/' and ' ' characters become '_' so the name is usable as a
            // directory name. The path is then deleted and recreated as a directory.
            dir = IOUtil.getUniqueFile(new File(".").getCanonicalPath(),args[0].replace('/', '_').replace(' ', '_'), "");
            dir.delete();
            dir.mkdirs();
            Set<String> usedNames = new HashSet<String>();
            for(int i=0; i<projects.length; i++) {
                Project p = projects[i];
                // Each project's file is named after its dataset. A name already used gets the
                // project index appended so that every project goes to its own path.
                String name = p.getOriginalDataset().getName();
                while (!usedNames.add(name)) {
                    // For example, two datasets both named expr at indices 0 and 1 are written as
                    // expr and expr_1. The loop repeats if the suffixed name was also taken.
                    name = name + "_" + i;
                }
                File f = new File(dir, name);
                ProjectIO.writeProject(p, "gctx", f.getCanonicalPath(), true);
                System.out.println("Wrote "+f);
            }
        } catch (Exception x) {
            x.printStackTrace();
            try{
                 // the output directory only exists once the action has run
                 if (dir != null) {
                     File f = IOUtil.getUniqueFile(dir.getCanonicalPath(), "stderr", ".txt");
                     Files.write(ToStringUtil.toString(x), f, Charset.defaultCharset());
                 }
            } catch (IOException e) {
               
            }
        }
    }
}
