// Stand-in for the commercial chemaxon API (written from what this program calls); plain stand-in: CDK has no pharmacophore fingerprint of this kind, so none is generated.
package chemaxon.descriptors;

import chemaxon.struc.Molecule;

/**
 * Pharmacophore fingerprint. Not available: generate throws UnsupportedOperationException, which
 * callers treat as a failed descriptor.
 */
public class PharmacophoreFingerprint {

    public PharmacophoreFingerprint(PFParameters parameters) {
    }

    public void generate(Molecule m) {
        throw new UnsupportedOperationException("Pharmacophore fingerprints are not available.");
    }

    public float getTanimoto(PharmacophoreFingerprint other) {
        throw new UnsupportedOperationException("Pharmacophore fingerprints are not available.");
    }
}
