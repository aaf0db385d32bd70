package org.tornenex.genee.gui.actions;

import javax.swing.JInternalFrame;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.WindowManager;
import org.tornenex.genee.matrix.Dataset;

/**
 * Runs an import whose form opens in an input window, headless: the window is a frame that needs
 * no display, which the steps fill in and press the buttons of.
 */
public final class InputWindowDriver {

    public interface Steps {
        void run(JInternalFrame form) throws Exception;
    }

    private static class InputFrame extends JInternalFrame implements GENEEWindow {
        public boolean activate() {
            return true;
        }
    }

    private InputWindowDriver() {
    }

    /**
     * @return the dataset of the result that the steps open
     */
    public static Dataset importWith(Steps steps) throws Exception {
        Class.forName(ToolRunner.class.getName());
        WindowManager headless = Application.getWindowManager();
        final InputFrame form = new InputFrame();
        Application.setWindowManager(new NullWindowManager() {
            @Override
            public GENEEWindow createInputWindow(String title, GENEEWindowNotifier n) {
                return form;
            }
        });
        try {
            steps.run(form);
            for (int i = 0; i < 200 && Application.getWindowManager().getNode() == null; i++) {
                Thread.sleep(50);
            }
            return ((ProjectGENEEResultTreeNode) Application.getWindowManager().getNode()).getProject().getOriginalDataset();
        } finally {
            Application.setWindowManager(headless);
        }
    }
}
