// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.formats;

import chemaxon.struc.Molecule;

import java.io.IOException;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Writes molecules as text.
 */
public class MolExporter {

    /**
     * format "smiles:a-H", the one this program writes: SMILES with aromatic rings in aromatic
     * symbols and without explicit hydrogens. The molecule itself is not changed.
     */
    public static String exportToFormat(Molecule m, String format) throws IOException {
        if (!format.equals("smiles:a-H")) {
            throw new MolFormatException("Unsupported format: " + format);
        }
        try {
            return new SmilesGenerator(SmiFlavor.Stereo | SmiFlavor.UseAromaticSymbols)
                    .create(AtomContainerManipulator.suppressHydrogens(m.aromaticCopy()));
        }
        catch (CDKException e) {
            throw new IOException(e);
        }
    }
}
