// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.struc;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * A molecule read by MolImporter: a CDK atom container with implicit hydrogens. Its name is the
 * container's title (the text after a SMILES, the first line of a molfile) and its properties are
 * the container's (SDF data fields).
 */
public class Molecule {

    private final IAtomContainer container;

    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    /**
     * The CDK structure behind this molecule, shared, not copied.
     */
    public IAtomContainer getAtomContainer() {
        return container;
    }

    public String getName() {
        return container.getTitle();
    }

    public Object getPropertyObject(String key) {
        return container.getProperty(key);
    }

    /**
     * Hill formula, implicit hydrogens included, e.g. C6H6O.
     */
    public String getFormula() {
        return MolecularFormulaManipulator.getString(MolecularFormulaManipulator.getMolecularFormula(container));
    }

    /**
     * Gives aromatic rings alternating single and double bonds and clears the aromatic flags.
     * Returns false, leaving the molecule as it was, when no such bond assignment exists.
     */
    public boolean dearomatize() {
        try {
            Kekulization.kekulize(container);
        }
        catch (CDKException e) {
            return false;
        }
        for (IAtom atom : container.atoms()) {
            atom.setIsAromatic(false);
        }
        for (IBond bond : container.bonds()) {
            bond.setIsAromatic(false);
        }
        return true;
    }
}
