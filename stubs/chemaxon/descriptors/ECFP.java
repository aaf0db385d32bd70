// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.descriptors;

import chemaxon.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.CircularFingerprinter;
import org.openscience.cdk.fingerprint.IBitFingerprint;
import org.openscience.cdk.similarity.Tanimoto;

/**
 * Extended connectivity fingerprint: CDK's CircularFingerprinter, ECFP4 folded to 1024 bits.
 */
public class ECFP {

    private IBitFingerprint fingerprint;

    public ECFP(ECFPParameters parameters) {
    }

    public void generate(Molecule m) throws CDKException {
        fingerprint = new CircularFingerprinter(CircularFingerprinter.CLASS_ECFP4).getBitFingerprint(m.aromaticCopy());
    }

    /**
     * 1 - Tanimoto coefficient: 0 for equal fingerprints, 1 for fingerprints with no bit in common.
     */
    public float getTanimoto(ECFP other) {
        return 1f - (float) Tanimoto.calculate(fingerprint, other.fingerprint);
    }
}
