// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.descriptors;

import chemaxon.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.Fingerprinter;
import org.openscience.cdk.fingerprint.IBitFingerprint;
import org.openscience.cdk.similarity.Tanimoto;

/**
 * Path-based fingerprint: CDK's Fingerprinter (1024 bits, paths up to 7 bonds).
 */
public class ChemicalFingerprint {

    private IBitFingerprint fingerprint;

    public ChemicalFingerprint(CFParameters parameters) {
    }

    public void generate(Molecule m) throws CDKException {
        fingerprint = new Fingerprinter().getBitFingerprint(m.aromaticCopy());
    }

    /**
     * 1 - Tanimoto coefficient: 0 for equal fingerprints, 1 for fingerprints with no bit in common.
     */
    public float getTanimoto(ChemicalFingerprint other) {
        return 1f - (float) Tanimoto.calculate(fingerprint, other.fingerprint);
    }
}
