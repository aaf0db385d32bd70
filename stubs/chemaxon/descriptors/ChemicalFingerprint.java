// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.descriptors;

import chemaxon.struc.Molecule;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.Fingerprinter;
import org.openscience.cdk.fingerprint.IBitFingerprint;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.similarity.Tanimoto;

/**
 * Path-based fingerprint: CDK's Fingerprinter (1024 bits, paths up to 7 bonds).
 */
public class ChemicalFingerprint {

    private IBitFingerprint fingerprint;

    public ChemicalFingerprint(CFParameters parameters) {
    }

    public void generate(Molecule m) throws CDKException {
        fingerprint = new Fingerprinter().getBitFingerprint(withAromaticity(m));
    }

    /**
     * 1 - Tanimoto coefficient: 0 for equal fingerprints, 1 for fingerprints with no bit in common.
     */
    public float getTanimoto(ChemicalFingerprint other) {
        return 1f - (float) Tanimoto.calculate(fingerprint, other.fingerprint);
    }

    /**
     * A copy of the molecule with its aromatic rings perceived, so that a structure gives the same
     * descriptor whether it was read or written with aromatic or alternating bonds.
     */
    static IAtomContainer withAromaticity(Molecule m) throws CDKException {
        IAtomContainer copy;
        try {
            copy = m.getAtomContainer().clone();
        }
        catch (CloneNotSupportedException e) {
            throw new CDKException("Unable to copy molecule", e);
        }
        new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(copy);
        return copy;
    }
}
