/*
 * Base Swing action that builds an input dialog from registered InputParameters, gathers their
 * values into a map and hands that map to a subclass operation. Subclasses register parameters
 * through the add methods; the first actionPerformed builds the window once and records the
 * initial values as the Reset defaults. On OK, createInputMap validates the values and adds
 * context: the active tree node and, for project nodes, the project, its group and a row/column
 * slice of its dataset. The operation then runs in a BackgroundTask or on the calling thread,
 * succeeded receives the result, and cleanup strips the context keys. execute(Map) runs the
 * operation without the dialog, laying a caller map over the panel's current values.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEETreeNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.HistoryParameter;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.actions.CommandLineRunner;
import org.tornenex.genee.gui.parameters.DefaultInputLabel;
import org.tornenex.genee.gui.parameters.ExcludeMaskedCheckBoxParameter;
import org.tornenex.genee.gui.parameters.IncludeSelectedColumnsCheckBox;
import org.tornenex.genee.gui.parameters.IncludeSelectedRowsCheckBox;
import org.tornenex.genee.gui.parameters.InputLabel;
import org.tornenex.genee.gui.parameters.InputPanelBuilder;
import org.tornenex.genee.gui.parameters.InputParameter;
import org.tornenex.genee.gui.parameters.InputParameterUtils;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

/**
 * T is the result type that execute produces and succeeded consumes; the GENEEWindowNotifier
 * callbacks are forwarded to the optional include/exclude check boxes.
 */
public abstract class AbstractGenericInputAction<T> extends AbstractAction implements GENEEWindowNotifier {
    /**
     * Context keys that createInputMap adds next to the parameter values; cleanup removes all five
     * again before the map is turned into history.
     */
    public static final String ACTIVE_NODE_KEY = "active.node";
    public static final String DATASET_KEY = "dataset";
    public static final String OPERATION_KEY = "Operation";
    public static final String PROJECT_INFO_GROUP_KEY = "project.info.group";
    public static final String PROJECT_KEY = "project";

    /**
     * Parameter values recorded on the first showing that beforeWindowShown allows; Reset restores
     * from it, and it stays null until then.
     */
    private Map<String, Object> defaultInputMap;
    private String description;
    private ExcludeMaskedCheckBoxParameter excludeMaskedColumnsCheckBox;
    private ExcludeMaskedCheckBoxParameter excludeMaskedRowsCheckBox;
    private URL helpUrl;
    /**
     * Starting state of the "Selected rows/columns" boxes; setIncludeSelectedCheckBoxSelected
     * writes here only while those boxes do not yet exist.
     */
    private boolean includeSelectedCheckBoxesDefaultValue = true;
    private IncludeSelectedColumnsCheckBox includeSelectedColumnsCheckBox;
    private IncludeSelectedRowsCheckBox includeSelectedRowsCheckBox;
    /**
     * Owns the form panel and every registered parameter; the dialog embeds its panel and all
     * value maps come from it.
     */
    private InputPanelBuilder inputPanel = new InputPanelBuilder();
    private GENEEWindow inputWindow;
    /**
     * The window is packed only on its first showing, so a size the user chose is kept when the
     * dialog is reopened.
     */
    private boolean isPacked = false;
    private String name;
    private JButton okBtn;
    private JButton resetBtn;
    private boolean resetButtonVisible = true;
    private boolean runInBackground = true;
    /**
     * Must be set before the first actionPerformed, because the include/exclude boxes are created
     * only while the window is being built.
     */
    private boolean selectedAndMaskedCheckBoxesVisible = false;

    public AbstractGenericInputAction(String name) {
        // The Swing action name gets an ellipsis, while the plain name titles the dialog and the
        // task; createInputMap strips the ellipsis again, so "Sort" is shown as "Sort…" and stored
        // as operation "Sort".
        super(name + "\u2026");
        this.name = name;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The window and its buttons are built only on the first call; later calls reuse them and
        // skip straight to the showing steps below.
        if (inputWindow == null) {
            inputWindow = Application.createDialog(name, this);

            final JButton cancelBtn = new JButton("Cancel");
            okBtn = new JButton("OK");

            // One listener serves both buttons and tells them apart by event source: Cancel
            // disposes the window, anything else runs ok().
            ActionListener okCancelListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (e.getSource() == cancelBtn) {
                        inputWindow.dispose();
                    } else {
                        ok();
                    }
                }
            };
            resetBtn = new JButton("Reset");

            resetBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    reset();
                }
            });

            okBtn.addActionListener(okCancelListener);
            cancelBtn.addActionListener(okCancelListener);

            JButton commandLineBtn = null;
            boolean showCommandButton = false;
            if (showCommandButton) {
                commandLineBtn = new JButton("Command");
                ActionListener listener =  new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Builds an example command line by running the normal validation,
                            // removing the context keys, and appending each history parameter as
                            // key=value after the runner class name.
                            Map<String, Object> map = createInputMap();
                            cleanup(map);
                            History history = getInputPanelBuilder().createHistory(map);
                            StringBuilder sb = new StringBuilder();
                            sb.append("java -Xmx6g -cp " + Application.getName() + ".jar ");
                            sb.append(CommandLineRunner.class.getName());
                            sb.append(" ");
                            sb.append(getClass());
                            sb.append(" path-to-data");
                            List<HistoryParameter> params = history.getParameters();
                            for (HistoryParameter p : params) {
                                sb.append(" ");
                                sb.append(p.getKey());
                                sb.append("=");
                                sb.append(p.getValue());
                            }
                            UIUtil.showMessageDialog(getInputPanelBuilder().getFormBuilder().getPanel(), sb
                                    .toString());

                        } catch (Exception e1) {
                            UIUtil.showErrorDialog(inputPanel.getFormBuilder().getPanel(), e1.getMessage());
                        }
                    }

                };

                commandLineBtn.addActionListener(listener);
            }

            JPanel btnPanel;
            JButton helpBtn = null;
            if (helpUrl != null) {
                helpBtn = new JButton("Help");
                helpBtn.setIcon(IconManager.loadIcon("16x16/help.gif"));
                ActionListener helpListener = new ActionListener() {
                    // The help window is cached across clicks; if the page fails to load, it is
                    // disposed and reset to null so the next click tries again.
                    GENEEWindow helpWindow;

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (helpWindow == null) {
                            helpWindow = Application.createDialog(inputWindow.getContentPane(), "Help");
                            JEditorPane pane = new JEditorPane();
                            pane.setContentType("text/html");
                            pane.setEditable(false);
                            try {
                                pane.setPage(helpUrl);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                helpWindow.dispose();
                                helpWindow = null;
                                UIUtil.showErrorDialog(inputPanel.getFormBuilder().getPanel(),
                                        "Unable to load help: " + e1.getMessage());
                                return;
                            }
                            helpWindow.getContentPane().add(new JScrollPane(pane));
                            helpWindow.setSize(500, 600);
                        }
                        helpWindow.setVisible(true);
                    }
                };

                helpBtn.addActionListener(helpListener);

                btnPanel = UIUtil.buildHelpOKCancelBar(helpBtn, okBtn, cancelBtn);
            } else {
                btnPanel = UIUtil.buildOKCancelBar(okBtn, cancelBtn);
            }

            // The OK/Cancel (and optional Help) bar fills the centre, and the Reset button sits
            // right-aligned below it.
            JPanel combinedPanel = new JPanel(new BorderLayout());
            combinedPanel.add(btnPanel);
            combinedPanel.add(ButtonBarFactory.buildRightAlignedBar(resetBtn), BorderLayout.SOUTH);
            btnPanel = combinedPanel;

            inputWindow.getContentPane().add(UIUtil.createNoBorderScrollPane(inputPanel.getFormBuilder().getPanel()),
                    BorderLayout.CENTER);
            inputWindow.getContentPane().add(btnPanel, BorderLayout.SOUTH);

            // An optional wrapped description and a separator are placed above the parameter form.
            if (description != null) {
                JPanel descriptionPanel = new JPanel(new BorderLayout());
                StyledLabel descriptionLabel = new StyledLabel(description);
                descriptionLabel.setLineWrap(true);
                descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
                JSeparator sep = new JSeparator();
                descriptionPanel.add(sep, BorderLayout.CENTER);
                inputWindow.getContentPane().add(descriptionPanel, BorderLayout.NORTH);
            }

            // The include/exclude boxes are appended after the subclass parameters, with a leading
            // separator only if the form already holds components.
            if (selectedAndMaskedCheckBoxesVisible) {
                includeSelectedRowsCheckBox = new IncludeSelectedRowsCheckBox("Selected rows",
                        includeSelectedCheckBoxesDefaultValue);
                includeSelectedColumnsCheckBox = new IncludeSelectedColumnsCheckBox("Selected columns",
                        includeSelectedCheckBoxesDefaultValue);

                if (inputPanel.getFormBuilder().getPanel().getComponentCount() > 0) {
                    inputPanel.getFormBuilder().addSpanned(new JSeparator());
                    inputPanel.getFormBuilder().nextRow();
                }

                inputPanel.getFormBuilder().addFirstColumn(new JLabel("Include:"));
                inputPanel.getFormBuilder().add(includeSelectedColumnsCheckBox);
                inputPanel.getFormBuilder().nextSmallRow();
                inputPanel.getFormBuilder().add(includeSelectedRowsCheckBox);
                inputPanel.getFormBuilder().nextSmallRow();

                excludeMaskedRowsCheckBox = new ExcludeMaskedCheckBoxParameter(true);
                excludeMaskedColumnsCheckBox = new ExcludeMaskedCheckBoxParameter(false);

                inputPanel.getFormBuilder().addSpanned(new JSeparator());
                inputPanel.getFormBuilder().nextRow();

                inputPanel.getFormBuilder().addFirstColumn(new JLabel("Exclude:"));
                inputPanel.getFormBuilder().add(excludeMaskedColumnsCheckBox);
                inputPanel.getFormBuilder().nextSmallRow();
                inputPanel.getFormBuilder().add(excludeMaskedRowsCheckBox);
                inputPanel.getFormBuilder().nextSmallRow();
            }

        }

        // A subclass can veto showing; the window stays built but hidden, and defaults are not yet
        // recorded.
        if (!beforeWindowShown()) {
            return;
        }

        if (defaultInputMap == null) {
            // The default snapshot is taken with a throwaway error list, so required parameters
            // that are still empty do not stop it.
            defaultInputMap = inputPanel.getParameterValueMap(new ArrayList<String>());
        }

        // Reset is hidden when it is switched off or when no parameters are registered, for
        // example when the dialog holds only the include/exclude boxes.
        resetBtn.setVisible(resetButtonVisible && inputPanel.getParameterNames().size() > 0);

        if (!isPacked) {
            inputWindow.pack();
            isPacked = true;
        }

        // Makes Enter trigger OK.
        inputWindow.getRootPane().setDefaultButton(okBtn);

        inputWindow.setVisible(true);
        okBtn.requestFocus();
    }

    public void addIndentedParameter(InputLabel inputLabel, InputParameter<?> inputParameter, boolean required, int level) {
        inputPanel.addIndentedParameter(inputLabel, inputParameter, required, level);
    }

    /**
     * Wraps the name in a DefaultInputLabel and returns it so the caller can change the label
     * later.
     */
    public DefaultInputLabel addIndentedParameter(String name, InputParameter<?> inputParameter, boolean required, int level) {
        DefaultInputLabel inputLabel = new DefaultInputLabel(name);
        inputPanel.addIndentedParameter(inputLabel, inputParameter, required, level);
        return inputLabel;
    }

    public void addParameter(InputLabel inputLabel, InputParameter<?> inputParameter, boolean required) {
        inputPanel.add(inputLabel, inputParameter, required);
    }

    public InputParameter<?> addParameter(String name, InputParameter<?> inputParameter, boolean required) {
        return addParameter(name, inputParameter, null, required);
    }

    /**
     * Returns the same parameter it was given, so a subclass can register it and keep a reference
     * in one step.
     */
    public InputParameter<?> addParameter(String name, InputParameter<?> inputParameter, String description, boolean required) {
        DefaultInputLabel inputLabel = new DefaultInputLabel(name);
        inputPanel.add(inputLabel, inputParameter, description, required);
        return inputParameter;
    }

    public void addSpannedParameter(InputLabel inputLabel, InputParameter<?> inputParameter, boolean required) {
        // The trailing true lets the parameter span the form instead of sitting in the value
        // column.
        inputPanel.add(inputLabel, inputParameter, null, required, true);
    }

    /**
     * Hook that runs before values are read; any message a subclass adds to errors makes
     * createInputMap fail.
     */
    protected void beforeGetParameterValues(List<String> errors) {
    }

    public boolean beforeWindowShown() {
        return true;
    }

    /**
     * Hook for project nodes only; it runs after the project, group and dataset entries are in the
     * map, so it can read or replace them.
     */
    protected void customizeMap(Project project, Map<String, Object> map) {
    }

    /**
     * Used to gather the parameter values of inputPanel. Throws exceptions if any of the parameter values are not
     * present.
     *
     */
    public Map<String, Object> createInputMap() throws Exception {
        List<String> errors = new ArrayList<String>();
        beforeGetParameterValues(errors);
        Map<String, Object> map = inputPanel.getParameterValueMap(errors);
        // All errors are joined with newlines into one exception, so errors "a" and "b" give the
        // message "a\nb", which ok() shows in an error dialog.
        if (errors.size() > 0) {
            StringBuilder buf = new StringBuilder();
            int size = errors.size();
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    buf.append("\n");
                }
                buf.append(errors.get(i));
            }
            throw new IllegalArgumentException(buf.toString());
        }

        // Each flag is true only if its box exists, is enabled and is ticked, so without the boxes
        // every flag is false.
        boolean includeSelectedColumns = includeSelectedColumnsCheckBox != null
                && includeSelectedColumnsCheckBox.isEnabled() && includeSelectedColumnsCheckBox.isSelected();
        boolean includeSelectedRows = includeSelectedRowsCheckBox != null && includeSelectedRowsCheckBox.isEnabled()
                && includeSelectedRowsCheckBox.isSelected();
        boolean excludeMaskedRows = excludeMaskedRowsCheckBox != null && excludeMaskedRowsCheckBox.isEnabled()
                && excludeMaskedRowsCheckBox.isSelected();
        boolean excludeMaskedColumns = excludeMaskedColumnsCheckBox != null && excludeMaskedColumnsCheckBox.isEnabled()
                && excludeMaskedColumnsCheckBox.isSelected();

        // The active node is stored even when it is not a project node, because succeeded later
        // reads it from the map.
        GENEETreeNode activeNode = Application.getWindowManager().getNode();
        map.put(ACTIVE_NODE_KEY, activeNode);

        if (activeNode instanceof ProjectGENEEResultTreeNode) {
            ProjectGENEEResultTreeNode node = (ProjectGENEEResultTreeNode) activeNode;

            Dataset dataset = node.getProject().getOriginalDataset();
            if (dataset == null) {
                throw new NullPointerException("Dataset is null.");
            }

            // The dataset handed to the operation is a view limited to the row and column indices
            // the project returns for the chosen include/exclude flags.
            dataset = DatasetUtil.sliceView(dataset, node.getProject().getModelRowIndices(includeSelectedRows,
                    excludeMaskedRows), node.getProject()
                    .getModelColumnIndices(includeSelectedColumns, excludeMaskedColumns));

            map.put(PROJECT_INFO_GROUP_KEY, node.getGroup());
            map.put(PROJECT_KEY, node.getProject());
            map.put(DATASET_KEY, dataset);

            customizeMap(node.getProject(), map);
        }
        
        // getValue("Name") holds the ellipsis-suffixed name set in the constructor.
        String operation = (String) getValue("Name");
        if (operation != null && operation.endsWith("\u2026")) {
            operation = operation.substring(0, operation.length() - "\u2026".length());
        }

        map.put(OPERATION_KEY, operation);
        return map;
    }

    protected abstract T execute(Map<String, Object> map, ProgressNotifier progressNotifier) throws Exception;

    public T execute(Map<String, Object> map) throws Exception {
        // Starts from the panel's current values, ignoring validation errors; the progress
        // notifier passed on below is null.
        Map<String, Object> defaultValuesMap = inputPanel.getParameterValueMap(new ArrayList<String>());
        
        GENEETreeNode activeNode = Application.getWindowManager().getNode();
        if (activeNode instanceof ProjectGENEEResultTreeNode) {
            ProjectGENEEResultTreeNode node = (ProjectGENEEResultTreeNode) activeNode;
            // Unlike createInputMap, this passes the whole original dataset without slicing and
            // puts no active-node or operation entry in the map.
            Dataset dataset = node.getProject().getOriginalDataset();
            
            defaultValuesMap.put(PROJECT_INFO_GROUP_KEY, node.getGroup());
            defaultValuesMap.put(PROJECT_KEY, node.getProject());
            defaultValuesMap.put(DATASET_KEY, dataset);
            
            for (String key : map.keySet()) {
                Object value = map.get(key);
                // For project nodes, caller keys have dots turned into spaces before they override
                // the panel values, e.g. "fill.value" becomes "fill value"; for other nodes the
                // keys are copied unchanged.
                defaultValuesMap.put(key.replace('.', ' '), value);
            }
            customizeMap(node.getProject(), defaultValuesMap);
        } else {
            defaultValuesMap.putAll(map);
        }
        TrackerUtil.trackPageView((String) getValue("Name"));
        return execute(defaultValuesMap, null);
    }

    protected void dispose() {
        inputWindow.dispose();
    }

    public InputPanelBuilder getInputPanelBuilder() {
        return inputPanel;
    }

    protected History getHistory(Map<String, Object> parameterValueMap) {
        return inputPanel.createHistory(parameterValueMap);
    }

    public String getName() {
        return name;
    }

    public boolean isRunInBackground() {
        return runInBackground;
    }

    /**
     * Subclass handling happens first, while the context keys are still present, and they are
     * removed only afterwards.
     */
    private void _succeeded(Map<String, Object> map, T result) {
        MutableTreeNode activeNode = (MutableTreeNode) map.get(ACTIVE_NODE_KEY);
        succeeded(map, activeNode, result);
        cleanup(map);
    }

    private void cleanup(Map<String, Object> map) {
        map.remove(ACTIVE_NODE_KEY);
        map.remove(OPERATION_KEY);
        map.remove(DATASET_KEY);
        map.remove(PROJECT_KEY);
        map.remove(PROJECT_INFO_GROUP_KEY);
    }

    @Override
    public void notifyHidden() {
        // Row and column boxes are always created in pairs, so checking one of each pair for null
        // covers both.
        if (includeSelectedRowsCheckBox != null) {
            includeSelectedRowsCheckBox.notifyHidden();
            includeSelectedColumnsCheckBox.notifyHidden();
        }
        if (excludeMaskedRowsCheckBox != null) {
            excludeMaskedRowsCheckBox.notifyHidden();
            excludeMaskedColumnsCheckBox.notifyHidden();
        }
    }

    @Override
    public void notifyShowing() {
        if (includeSelectedRowsCheckBox != null) {
            includeSelectedRowsCheckBox.notifyShowing();
            includeSelectedColumnsCheckBox.notifyShowing();
        }
        if (excludeMaskedRowsCheckBox != null) {
            excludeMaskedRowsCheckBox.notifyShowing();
            excludeMaskedColumnsCheckBox.notifyShowing();
        }
    }

    private void ok() {
        try {
            // The veto hook is checked again, so a subclass can also block running, not only
            // showing.
            if (!beforeWindowShown()) {
                return;
            }
            final Map<String, Object> map = createInputMap();
            if (map == null) {
                return;
            }

            // The dialog is hidden before the operation starts and stays hidden on failure;
            // reopening the action shows it again with the entered values.
            if (inputWindow != null) {
                inputWindow.setVisible(false);
            }

            if (runInBackground) {
                // The map is final because both the background work and the success callback read
                // the same instance.
                BackgroundTask<T> task = new BackgroundTask<T>(name) {

                    @Override
                    protected T doInBackground() throws Exception {
                        TrackerUtil.trackPageView((String) AbstractGenericInputAction.this.getValue("Name"));
                        return AbstractGenericInputAction.this.execute(map, this);
                    }

                    @Override
                    protected void succeeded(T result) {
                        _succeeded(map, result);
                    }

                };

                task.execute();

            } else {
                // A failure here is printed and also reported in an error dialog, since the
                // surrounding error dialog handles only failures before the dialog was hidden.
                try {
                    TrackerUtil.trackPageView((String) getValue("Name"));
                    T result = execute(map, null);
                    _succeeded(map, result);
                } catch (Exception x) {
                    x.printStackTrace();
                    UIUtil.showErrorDialog(inputPanel.getFormBuilder().getPanel(), x.getMessage());
                }
            }

        } catch (Exception e) {
            UIUtil.showErrorDialog(inputPanel.getFormBuilder().getPanel(), e.getMessage());
        }
    }

    protected void pack() {
        if (inputWindow != null) {
            inputWindow.pack();
        }
    }

    /**
     * All four include/exclude boxes go back to ticked, whatever starting value was configured.
     */
    private void reset() {
        if (excludeMaskedRowsCheckBox != null) {
            excludeMaskedRowsCheckBox.setSelected(true);
        }
        if (excludeMaskedColumnsCheckBox != null) {
            excludeMaskedColumnsCheckBox.setSelected(true);
        }
        if (includeSelectedRowsCheckBox != null) {
            includeSelectedRowsCheckBox.setSelected(true);
        }
        if (includeSelectedColumnsCheckBox != null) {
            includeSelectedColumnsCheckBox.setSelected(true);
        }

        // Defaults are written back through their string form; parameters that no longer exist and
        // null defaults are skipped.
        for (String key : defaultInputMap.keySet()) {
            @SuppressWarnings({"rawtypes"})
            InputParameter p = getInputPanelBuilder().getInputParameter(key);
            Object value = defaultInputMap.get(key);
            if (p != null && value != null) {
                String stringValue = InputParameterUtils.toStringValue(value);
                p.setValueFromString(stringValue);
            }
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    protected void setHelpUrl(URL helpUrl) {
        this.helpUrl = helpUrl;
    }

    /**
     * Before the dialog is built, this only changes the starting value; afterwards it ticks or
     * clears both existing boxes.
     */
    public void setIncludeSelectedCheckBoxSelected(boolean selected) {
        if (includeSelectedColumnsCheckBox != null) {
            includeSelectedColumnsCheckBox.setSelected(selected);
            includeSelectedRowsCheckBox.setSelected(selected);
        } else {
            this.includeSelectedCheckBoxesDefaultValue = selected;
        }
    }

    protected void setResetButtonVisible(boolean visible) {
        this.resetButtonVisible = visible;
    }

    public void setParameterValue(String parameter, Object value) {
        inputPanel.setParameterValue(parameter, value);
    }

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    protected void setShowSelectedAndMasked(boolean show) {
        this.selectedAndMaskedCheckBoxesVisible = show;
    }

    /**
     * Called with the context keys still in the map, and with the node that was active when OK was
     * pressed, which can differ from the current selection.
     */
    protected abstract void succeeded(Map<String, Object> map, MutableTreeNode activeNode, T resultNode);
}
