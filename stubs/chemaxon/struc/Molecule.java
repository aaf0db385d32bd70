// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.struc;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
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
     * A copy of the CDK structure with its aromatic rings perceived, so that a structure gives the
     * same descriptors and SMILES whether it was read or written with aromatic or alternating bonds.
     */
    public IAtomContainer aromaticCopy() throws CDKException {
        IAtomContainer copy;
        try {
            copy = container.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new CDKException("Unable to copy molecule", e);
        }
        new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(copy);
        return copy;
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
