// Stand-in for the commercial chemaxon API (written from what this program calls); plain stand-in: CDK has no 3-D shape descriptor, so none is generated.
package chemaxon.descriptors;

import chemaxon.struc.Molecule;

/**
 * 3-D shape descriptor. Not available: generate throws UnsupportedOperationException, which
 * callers treat as a failed descriptor.
 */
public class ShapeDescriptor {

    public ShapeDescriptor(ShapeParameters parameters) {
    }

    public void generate(Molecule m) {
        throw new UnsupportedOperationException("Shape descriptors are not available.");
    }

    public float getDissimilarity(ShapeDescriptor other) {
        throw new UnsupportedOperationException("Shape descriptors are not available.");
    }
}
