/*
 * Builds a form for filtering compounds by their Tanimoto value against one named compound, and
 * turns the form into a TanimotoIndexedFilter. The name field suggests names from
 * compoundNameProvider. apply reads the fields, finds the molecule at the matching index in
 * moleculeProvider, and reuses the previous filter while the name is unchanged. cancel writes back
 * the field values saved by the constructor or the last apply, so apply and cancel share those
 * saved fields.
 */
package org.tornenex.genee.filter;

import chemaxon.struc.Molecule;

import java.awt.Component;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.gui.DelimListDataIntelliHints;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.Vector;

public class TanimotoFilterComponent implements FilterUI {

    private JCheckBox excludeSampleCheckBox;
    private JTextField highTextField;
    private JTextField lowTextField;
    /**
     * Name the current tanimotoFilter was built for; apply builds a new filter only when the typed
     * name differs from it.
     */
    private String lastMoleculeName;
    private JTextField moleculeNameTextField;
    private TanimotoIndexedFilter tanimotoFilter;
    private JPanel panel;
    /**
     * exclude, lowText, highText and moleculeName hold the form state as last saved, for cancel to
     * put back.
     */
    private boolean exclude;
    private String lowText;
    private String highText;
    private String moleculeName;
    /**
     * apply treats these as parallel vectors: the name at index i selects the molecule at index i.
     */
    private Vector compoundNameProvider;
    private Vector moleculeProvider;

    public TanimotoFilterComponent(Vector compoundNameProvider, Vector moleculeProvider) {
        this.compoundNameProvider = compoundNameProvider;
        this.moleculeProvider = moleculeProvider;

        FormBuilder formBuilder = new FormBuilder();
        formBuilder.nextRow();
        formBuilder.addLabel("Pertubagen:");
        moleculeNameTextField = new JTextField(20);
        new DelimListDataIntelliHints(moleculeNameTextField) {
            public Collection<String> getMatches(String text) {
                boolean caseSensitive = isCaseSensitive();
                // A case-insensitive TreeSet sorts the suggestions and keeps only one of any names
                // that differ just in case.
                Set<String> matches =
                        new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                int size = compoundNameProvider.size();
                for (int i = 0; i < size; i++) {
                    String id = (String) compoundNameProvider.getValue(i);
                    String _id = id;
                    // When hints are not case sensitive, the name is lowercased before the prefix
                    // test, but the original spelling is what gets suggested.
                    if (!caseSensitive) {
                        _id = _id.toLowerCase();
                    }
                    if (_id.startsWith(text)) {
                        matches.add(id);
                    }
                }
                return matches;
            }

        };
        formBuilder.add(moleculeNameTextField);
        formBuilder.nextRow();
        lowTextField = new JTextField(12);
        lowTextField.setText("0");
        formBuilder.addLabel("Minimum distance:");
        formBuilder.add(lowTextField);
        highTextField = new JTextField(12);
        highTextField.setText("0.2");
        formBuilder.nextRow();
        formBuilder.addLabel("Maximum distance:");
        formBuilder.add(highTextField);
        formBuilder.nextRow();
        excludeSampleCheckBox = new JCheckBox("Exclude identical compounds", true);
        formBuilder.add(excludeSampleCheckBox);
        formBuilder.nextRow();
        panel = formBuilder.getPanel();

        // Saved here so that a cancel before any apply restores the defaults: checked, 0 and 0.2.
        exclude = excludeSampleCheckBox.isSelected();
        lowText = lowTextField.getText().trim();
        highText = highTextField.getText().trim();
    }

    public IndexedFilter apply() {
        try {
            exclude = excludeSampleCheckBox.isSelected();
            lowText = lowTextField.getText().trim();
            highText = highTextField.getText().trim();
            moleculeName = moleculeNameTextField.getText().trim();
            // A bound that ParserHelper cannot parse throws here, before any filter is built, and
            // the catch below turns that into a null result.
            float min = ParserHelper.parseFloat(lowText);
            float max = ParserHelper.parseFloat(highText);

            if (!moleculeName.equals(lastMoleculeName)) {
                Molecule m = null;
                int size = compoundNameProvider.size();
                for (int i = 0; i < size; i++) {
                    // Names match ignoring case and the first match wins. If none matches, m stays
                    // null and the filter has no molecule, so its accept rejects every row.
                    if (moleculeName.equalsIgnoreCase((String)
                            compoundNameProvider.getValue(i))) {
                        m = (Molecule) moleculeProvider.getValue(i);
                        break;
                    }
                }
                lastMoleculeName = moleculeName;
                // Only a changed name builds a new filter; with the same name the existing one is
                // kept and only its range and exclusion flag are refreshed below.
                tanimotoFilter = new TanimotoIndexedFilter(lastMoleculeName, m);
            }
            tanimotoFilter.setMinDistance(min);
            tanimotoFilter.setMaxDistance(max);
            tanimotoFilter.setExcludeSame(exclude);
            return tanimotoFilter;
        } catch (Exception nfe) {
            return null;
        }
    }

    public Component getUserInterfaceComponent() {
        return panel;
    }

    public String getFilterName() {
        return "Compound Structure";
    }

    public void cancel() {
        excludeSampleCheckBox.setSelected(exclude);
        lowTextField.setText(lowText);
        highTextField.setText(highText);
        moleculeNameTextField.setText(moleculeName);
    }
}
