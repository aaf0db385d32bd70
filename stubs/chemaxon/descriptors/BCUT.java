// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.descriptors;

import chemaxon.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.descriptors.molecular.BCUTDescriptor;
import org.openscience.cdk.qsar.result.DoubleArrayResult;

/**
 * BCUT descriptor: CDK's BCUTDescriptor, the lowest and highest eigenvalue of the atomic weight,
 * partial charge and polarizability Burden matrices.
 */
public class BCUT {

    private double[] values;

    public BCUT(BCUTParameters parameters) {
    }

    public void generate(Molecule m) throws CDKException {
        DescriptorValue value = new BCUTDescriptor().calculate(m.aromaticCopy());
        if (value.getException() != null) {
            throw new CDKException("Unable to calculate BCUT descriptor", value.getException());
        }
        DoubleArrayResult result = (DoubleArrayResult) value.getValue();
        values = new double[result.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = result.get(i);
        }
    }

    /**
     * Euclidean distance between the two descriptor vectors.
     */
    public float getDissimilarity(BCUT other) {
        double sum = 0;
        for (int i = 0; i < values.length; i++) {
            double d = values[i] - other.values[i];
            sum += d * d;
        }
        return (float) Math.sqrt(sum);
    }
}
