/*
 * Builds and shows a dialog for defining a new numeric row or column annotation from a JavaScript
 * formula, then computes that annotation in the background. actionPerformed lays out a name field,
 * a syntax-highlighted formula editor that autocompletes function names, a checkbox that limits
 * the computation to the selected entries of the other dimension, and two lists whose
 * double-clicks append a function or numeric field name to the formula. One document listener,
 * shared by the name field and the formula, re-runs isFormulaValid on every edit to decide whether
 * OK is enabled. OK hands the trimmed inputs to createComputedField on a BlockingThread. That
 * method adds a Float vector to the metadata, fills it through MetadataUtil.setValuesFromFormula,
 * and then fires the project's metadata-changed event.
 */
package org.tornenex.genee.heatmap.menu;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.BlockingThread;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.AbstractDatasetView;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetColumnView;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

public class CreateComputedVectorAction extends AbstractAction {
    /**
     * True annotates rows and false annotates columns; the same flag also picks the wording of the
     * title and of the checkbox.
     */
    private boolean rows;

    /**
     * Feeds both the Functions list and the autocompletion provider; isFormulaValid binds each
     * name to 1 so that formulas mentioning them can be evaluated during the check.
     */
    private static final String[] FUNCTIONS = new String[]{"CV", "MAD", "MAX", "MEAN", "MEDIAN", "MIN", "STDEV", "SUM", "VARIANCE"};

    /**
     * Creates a new instance of this action.
     */
    public CreateComputedVectorAction(boolean rows) {
        // For example, rows=true gives "Create Row Annotation"; this NAME value later becomes the
        // window title and the tracked page name.
        super("Create " + (rows ? "Row" : "Column") + " Annotation");
        this.rows = rows;
    }

    public void actionPerformed(ActionEvent e) {
        // The project is read once, when the dialog opens, and that same reference is the one the
        // OK handler later modifies.
        final Project project = Application.getProject();

        final GENEEWindow window = Application.getWindowManager().createInputWindow((String) getValue(NAME), null);

        final JTextField annotationNameTextField = new JTextField(12);

        FormBuilder fb = new FormBuilder();
        fb.nextRow();
        JLabel annotationNameLabel = new JLabel("Annotation name:");
        fb.addFirstColumn(annotationNameLabel);
        fb.add(annotationNameTextField);
        fb.nextRow();
        fb.addLabel("Formula:");

        final JButton okButton = new JButton("OK");
        // Starts disabled because both fields are empty, and stays so until the shared document
        // listener accepts the name and the formula.
        okButton.setEnabled(false);

        final RSyntaxTextArea textArea = new RSyntaxTextArea(10, 50);

        // Shared by the name field and the formula area. OK is enabled only while the trimmed name
        // is non-blank and the trimmed formula passes isFormulaValid. This runs on every edit, and
        // each run builds a new script engine.
        // Filled below with the fields the dialog lists, before any edit can reach the listener.
        final List<String> fieldNames = new ArrayList<String>();
        DocumentListener dl = new DocumentListener() {
            private void setEnabled() {
                okButton.setEnabled(
                        !annotationNameTextField.getText().trim().equals("") &&
                                isFormulaValid(textArea.getText().trim(), fieldNames));
            }

            public void removeUpdate(DocumentEvent e) {
                setEnabled();
            }

            public void insertUpdate(DocumentEvent e) {
                setEnabled();
            }

            public void changedUpdate(DocumentEvent e) {
                setEnabled();
            }
        };
        annotationNameTextField.getDocument().addDocumentListener(dl);
        textArea.getDocument().addDocumentListener(dl);
        textArea.setHighlightCurrentLine(false);
        // JavaScript highlighting matches the JavaScript engine that evaluates the formula.
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVASCRIPT);
        DefaultCompletionProvider provider = new DefaultCompletionProvider();
        for (String key : FUNCTIONS) {
            provider.addCompletion(new BasicCompletion(provider, key));
        }
        // Autocompletion offers only the FUNCTIONS entries; field names are inserted through the
        // Fields list instead.
        AutoCompletion ac = new AutoCompletion(provider);
        ac.install(textArea);

        fb.add(UIUtil.createNoBorderScrollPane(textArea));
        fb.nextRow();

        // Names the opposite dimension: a row annotation can be limited to the selected columns,
        // and a column annotation to the selected rows.
        final JCheckBox spaceCheckBox = new JCheckBox("Compute function in space of selected " +
                (rows ? "columns" : "rows") + " only", false);
        fb.addSpanned(spaceCheckBox);

        JPanel p1 = fb.getPanel();

        fb = new FormBuilder(new JPanel(), 4);

        fb.nextRow();
        JLabel functionLabel = new JLabel("Functions:");
        // Gives the second panel's label the same width as "Annotation name:", so the columns of
        // the two stacked panels line up.
        functionLabel.setPreferredSize(annotationNameLabel.getPreferredSize());
        fb.addFirstColumn(functionLabel);

        final JList functionList = new JList(FUNCTIONS);
        functionList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only double-clicks insert text. A space is added first unless the formula is
                // empty or already ends in one; for example, "x" becomes "x MAX" but "x " becomes
                // "x MAX".
                if (e.getClickCount() == 2) {
                    int index = functionList.locationToIndex(e.getPoint());
                    String s = "";
                    try {
                        if (textArea.getDocument().getLength() > 0) {
                            String last = textArea.getText(textArea.getDocument().getLength() - 1, 1);
                            if (!last.equals(" ")) {
                                s = " ";
                            }
                        }
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                    textArea.append(s + FUNCTIONS[index]);
                }
            }
        });
        functionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fb.add(UIUtil.createNoBorderScrollPane(functionList));
        fb.nextColumn();
        fb.addLabel("Fields:");

        // Fields come from the original dataset's metadata for the annotated dimension, whether or
        // not the selection-only box is ticked.
        MetadataModel model = rows ?
                project.getOriginalDataset().getRowMetadata() :
                project.getOriginalDataset().getColumnMetadata();

        int nmetadata = model.getMetadataCount();
        for (int metadataIndex = 0; metadataIndex < nmetadata; metadataIndex++) {
            Class<?> c = model.get(metadataIndex).getColumnClass();
            // Only metadata with a numeric column class is listed. Spaces become underscores, so
            // "fold change" is listed, inserted and validated as "fold_change".
            if (Number.class.isAssignableFrom(c)) {
                String name = model.getColumnName(metadataIndex);
                name = name.replace(' ', '_');
                fieldNames.add(name);
            }
        }

        final JList fieldsList = new JList(fieldNames.toArray(new String[0]));
        fieldsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int index = fieldsList.locationToIndex(e.getPoint());
                    // locationToIndex gives -1 when the click does not resolve to an item, for
                    // example on an empty list, and this guard keeps fieldNames.get from being
                    // called with it.
                    if (index < 0) {
                        return;
                    }
                    String s = "";
                    try {
                        if (textArea.getDocument().getLength() > 0) {
                            String last = textArea.getText(textArea.getDocument().getLength() - 1, 1);
                            if (!last.equals(" ")) {
                                s = " ";
                            }
                        }
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                    // Indexing fieldNames matches the JList because the list was built from this
                    // same list in the same order.
                    textArea.append(s + fieldNames.get(index));
                }
            }
        });
        fieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fb.add(UIUtil.createNoBorderScrollPane(fieldsList));

        fb.nextRow();

        JPanel p2 = fb.getPanel();

        // A single growing column holding the form panel above the lists panel.
        JPanel p = new JPanel(new FormLayout("p:g", "p:g, p:g"));
        p.add(p1, CC.xy(1, 1));
        p.add(p2, CC.xy(1, 2));

        window.getContentPane().add(p);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                window.dispose();
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The name is checked again when OK is clicked, and an empty name shows an error
                // instead of starting the computation.
                final String name = annotationNameTextField.getText().trim();
                if (name.equals("")) {
                    UIUtil.showErrorDialog(textArea, "Please enter an annotation name.");
                    return;
                }
                // The formula and checkbox state are read here on the event thread, so the
                // background task receives only plain values.
                final String text = textArea.getText().trim();
                final boolean selection = spaceCheckBox.isSelected();

                // The computation starts on a BlockingThread and the dialog is disposed right
                // away, without waiting for the result.
                new BlockingThread("Computing annotation", false) {
                    protected void doInBackground() throws Exception {
                        TrackerUtil.trackPageView((String) CreateComputedVectorAction.this.getValue(NAME));
                        createComputedField(project, name, text, CreateComputedVectorAction.this.rows, selection);
                    }
                };
                window.dispose();
            }
        });
        JPanel buttonBar = UIUtil.buildOKCancelBar(okButton, cancelButton);
        window.getContentPane().add(buttonBar, BorderLayout.SOUTH);
        window.pack();
        window.setVisible(true);
    }


    /**
     * Adds a float annotation whose values are computed from the given formula.
     *
     * @param project       the project
     * @param fieldName     the name of the new annotation
     * @param formula       the formula
     * @param isRows        whether to annotate rows or columns
     * @param selectionOnly whether to compute only over the selected columns (or rows)
     * @throws ScriptException
     */
    public static void createComputedField(Project project, String fieldName, String formula, boolean isRows,
                                           boolean selectionOnly)
            throws ScriptException {
        // Each call creates its own JavaScript engine, which is passed to setValuesFromFormula.
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("JavaScript");

        Dataset dataset = project.getOriginalDataset();
        // When selectionOnly is set, the other dimension is sliced to the selection and the
        // annotated dimension is passed as null; for example, a row annotation keeps every row but
        // only the selected columns.
        if (selectionOnly)
            dataset = isRows ?
                    DatasetUtil.sliceView(dataset, null, project.getModelColumnIndices(true, false)) :
                    DatasetUtil.sliceView(dataset, project.getModelRowIndices(true, false), null);
        // The model and view come from the possibly sliced dataset, so both follow the same
        // selection choice.
        MetadataModel model = isRows ? dataset.getRowMetadata() : dataset.getColumnMetadata();
        AbstractDatasetView view = isRows ? new DatasetRowView(dataset) : new DatasetColumnView(dataset);
        Vector v;
        if (isRows) {
            // The new vector is typed Float in the metadata of the annotated dimension.
            v = MetadataUtil.addRowVector(model, fieldName, Float.class);
        } else {
            v = MetadataUtil.addColumnVector(model, fieldName, Float.class);
        }
        // Marks the vector as non-discrete and stores the formula text on it, beside the computed
        // values.
        v.setProperty("Discrete Key", Boolean.FALSE);
        v.setProperty("formula", formula);
        MetadataUtil.setValuesFromFormula(v, model, view, engine, formula);

        // Fires only the event for the annotated dimension so that listeners of that metadata
        // refresh.
        if (isRows) {
            project.fireRowMetadataChanged();
        } else {
            project.fireColumnMetadataChanged();
        }
    }

    /**
     * Checks whether the formula evaluates to a number, with every function and listed field bound
     * to 1.
     *
     * @param text the formula
     * @param fieldNames the numeric fields listed in the dialog
     * @return true if the formula is valid
     */
    private boolean isFormulaValid(String text, List<String> fieldNames) {
        // Any failure counts as invalid. This covers a syntax error such as "a +", a result that
        // is not a Number (ClassCastException), and a null result (NullPointerException); a result
        // of NaN, as in "0/0", also returns false, while "SUM + 2" evaluates to 3 and passes.
        try {
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine engine = mgr.getEngineByName("JavaScript");
            for (String f : FUNCTIONS) {
                engine.put(f, 1);
            }
            for (String f : fieldNames) {
                engine.put(f, 1);
            }
            Number result = (Number) engine.eval(text);
            return !Float.isNaN(result.floatValue());
        } catch (Exception x) {
            return false;
        }
    }
}
