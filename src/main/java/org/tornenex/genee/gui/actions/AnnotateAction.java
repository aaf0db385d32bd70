/*
 * Adds annotations from a user-chosen file to the current project's row or column metadata.
 * actionPerformed asks for a file and passes its canonical path to load. load reads .gmx/.grp gene
 * sets or a .cls class vector in a background step. In succeeded, gene sets become one flag column
 * per set, matched against a metadata column the user picks, and a class vector becomes one column
 * of class names matched by position. Any other file is read as a spreadsheet into the metadata.
 * Each path that changes metadata fires the row or column change event matching the isRows flag.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.excel.AddToMetadataContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.matrix.cls.ClsReader;
import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.io.matrix.geneset.GeneSetIO;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.ClassVector;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DefaultClassVector;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * This class provides the "Annotate rows" (and "Annotate columns") functionality.
 */
public class AnnotateAction extends AbstractAction {

    /**
     * Chosen once in the constructor, this flag picks rows or columns everywhere: which metadata,
     * color model and change event are used.
     */
    private boolean isRows;

    public AnnotateAction(boolean rows) {
        // The name also serves as the page-view key that actionPerformed reports.
        putValue(NAME, "Annotate " + (rows ? "Rows" : "Columns") + "…");
        this.isRows = rows;
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(NAME));

        String title = "Select File";
        File f = FileChooserUtil.showOpenDialog(UIUtil.getCurrentFrame(), title);
        if (f != null) {
            try {
                // If resolving the canonical path throws IOException, only an error dialog is
                // shown and nothing is loaded.
                load(f.getCanonicalPath());
            } catch (IOException e1) {
                UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "Unable to read " + f.getName() + ".");
            }
        }
    }

    /**
     * A null path does nothing. All project state is captured into finals before the task starts,
     * so both the background step and succeeded use the project that was open at call time.
     */
    public void load(String f) {
        if (f != null) {
            final Project project = Application.getProject();
            // Metadata of the original, unfiltered dataset receives the gene-set and spreadsheet
            // columns.
            final MetadataModel metadata = (isRows) ? project.getOriginalDataset().getRowMetadata() :
                    project.getOriginalDataset().getColumnMetadata();
            final VectorColorModel colorModel = (isRows) ? project.getRowColorModel() :
                    project.getColumnColorModel();
            final Dataset fullDataset = project.getOriginalDataset();
            // Only the class-vector branch writes to this sorted/filtered view.
            final MetadataModel sortedFilteredMetadata = (isRows) ?
                    project.getSortedFilteredDataset().getRowMetadata() :
                    project.getSortedFilteredDataset().getColumnMetadata();

            new BackgroundTask<ReturnValue>("Reading " + new File(f).getName()) {

                protected ReturnValue doInBackground() throws Exception {

                    ReturnValue r = new ReturnValue();

                    // Extensions are compared in lower case, so "SETS.GMX" counts as gene sets.
                    // Any other extension leaves both fields of r null, which sends succeeded to
                    // the spreadsheet branch.
                    if (f.toLowerCase().endsWith(".gmx") || f.toLowerCase().endsWith(".grp")) {
                        List<GeneSet> geneSets =
                                GeneSetIO.readGeneSetMatrix(new File(f)).getGeneSets();
                        r.geneSets = geneSets.toArray(new GeneSet[geneSets.size()]);
                    } else if (f.toLowerCase().endsWith(".cls")) {
                        DefaultClassVector cls = new ClsReader().read(f);
                        r.classVector = cls;
                    }

                    return r;
                }

                protected void succeeded(ReturnValue ret) {

                    if (ret.geneSets != null) {

                        // Members of each gene set are matched against the values of the metadata
                        // column the user picks here. A cancelled choice returns null and the file
                        // is dropped.
                        String datasetMetadataName =
                                AnnotateAction.getDatasetMetadataNameToMatchOn((isRows) ? fullDataset.getRowMetadata() :
                                        fullDataset.getColumnMetadata(), new File(f).getName());

                        if (datasetMetadataName == null) {
                            return;
                        }

                        // Maps each value in the chosen column to every index holding it. A
                        // duplicate name therefore flags all of its rows or columns.
                        Map<Object, TIntArrayList> keyToIndices = (isRows) ?
                                VectorUtil.createValueToIndicesMap(fullDataset.getRowMetadata().get(datasetMetadataName)) :
                                VectorUtil.createValueToIndicesMap(fullDataset.getColumnMetadata().get(datasetMetadataName));

                        AnnotateAction.loadGeneSets(metadata, keyToIndices, ret.geneSets);

                        if (isRows) project.fireRowMetadataChanged();
                        else project.fireColumnMetadataChanged();
                    }
                    // Class vector values are added as a new column to the sorted/filtered
                    //  metadata and do not affect the original dataset.
                    else if (ret.classVector != null) {
                        AnnotateAction.loadClassVector(sortedFilteredMetadata, ret.classVector);
                        if (isRows) project.fireRowMetadataChanged();
                        else project.fireColumnMetadataChanged();
                    } else {
                        // The spreadsheet's first column is matched against the column picked
                        // here, as the prompt tells the user.
                        String datasetMetadataName =
                                AnnotateAction.getDatasetMetadataNameToMatchOn((isRows) ? fullDataset.getRowMetadata() :
                                        fullDataset.getColumnMetadata(), new File(f).getName());


                        if (datasetMetadataName == null) {
                            System.out.println("No metadata name selected.");
                            return;
                        }

                        Map<String, TIntArrayList> keyToIndices = (isRows) ?
                                VectorUtil.createStringValueToIndicesMap(fullDataset.getRowMetadata().get(datasetMetadataName)) :
                                VectorUtil.createStringValueToIndicesMap(fullDataset.getColumnMetadata().get(datasetMetadataName));

                        try {
                            // The reader does its work in the constructor, passing content to a
                            // handler that adds columns to metadata and uses colorModel.
                            new ExcelReader(f,
                                    new AddToMetadataContentHandler(metadata, colorModel, null, keyToIndices, isRows));

                            if (isRows) project.fireRowMetadataChanged();
                            else project.fireColumnMetadataChanged();
                        } catch (IOException e1) {
                            // After a read failure no change event is fired.
                            e1.printStackTrace();
                            UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "An error occurred " +
                                    "while reading the file " + new File(f).getName() + ".");
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Gets the metadata column name (e.g. "Name" or "Description") to match the given
     * dataset metadata on.
     *
     * @param model the model
     * @param file  the name of the file being loaded, or null
     * @return the metadata name to match on
     */
    public static String getDatasetMetadataNameToMatchOn(MetadataModel model, String file) {

        List<String> datasetMetadataNames = MetadataUtil.getNames(model);

        String metadataName = datasetMetadataNames.get(0);

        if (datasetMetadataNames.size() > 1) {
            String prompt;
            if (file != null)
                prompt = "Select the annotation in the dataset to match with the 1st column in " + file;
            else
                prompt = "Select the annotation to match on";

            metadataName = (String) JOptionPane.showInputDialog(UIUtil.getCurrentFrame(), prompt, "Select Annotation",
                    JOptionPane.PLAIN_MESSAGE, IconManager.loadIcon("heatmap-64.gif"),
                    datasetMetadataNames.toArray(), datasetMetadataNames.get(0));
        }

        return metadataName;
    }

    /**
     * Adds a String column named after the class vector's description and shows it as color, not
     * text. It then writes the class name of each assignment by position. For example, assignments
     * [0,1,0] with classes "A" and "B" write A, B, A into positions 0, 1 and 2.
     */
    public static void loadClassVector(MetadataModel metadata, ClassVector classVector) {
        MetadataUtil.addColumnVector(metadata, classVector.getDescription(), String.class);
        int metadataIndex = metadata.getColumnIndex(classVector.getDescription());
        metadata.get(metadataIndex).setProperty("Color Visible", true);
        metadata.get(metadataIndex).setProperty("Text Visible", false);

        int length = classVector.size();
        for (int j = 0; j < length; j++) {
            metadata.setValue(j, classVector.getDescription(),
                    classVector.getClassName(classVector.getAssignment(j)));
        }
    }

    /**
     * Adds one String column per gene set. For each member found in keyToIndices, "1" is set at
     * all of its indices, and members not in the dataset are skipped. The column title keeps only
     * the last path component of the set's name, so "dir/up.grp" becomes "up.grp".
     */
    public static void loadGeneSets(MetadataModel metadata, Map<Object, TIntArrayList> keyToIndices, GeneSet[] geneSets) {

        // For each gene set in the loaded file...
        for (GeneSet geneSet : geneSets) {
            // Create a new column with title the name of the gene set.
            String geneSetName = new File(geneSet.getName()).getName();
            Vector v = MetadataUtil.addColumnVector(metadata, geneSetName, String.class);
            // Find each row name in the gene set that exists in the dataset.
            for (String key : geneSet.getMembers()) {
                TIntArrayList indices = keyToIndices.get(key);
                // If it is found, "flag" it in the new gene set column.
                if (indices != null) {
                    int nIndices = indices.size();
                    for (int j = 0; j < nIndices; j++) {
                        int index = indices.getQuick(j);
                        v.setValue(index, "1");
                    }
                }
            }
        }
    }

    /**
     * Carries the background result to succeeded: gene sets or a class vector, or neither for a
     * spreadsheet file.
     */
    private static class ReturnValue {
        protected DefaultClassVector classVector;
        protected GeneSet[] geneSets;
    }
}
