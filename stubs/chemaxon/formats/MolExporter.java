// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.formats;

import chemaxon.struc.Molecule;

import java.io.IOException;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Writes molecules as text.
 */
public class MolExporter {

    /**
     * format is "smiles" with optional options after a colon: "a" writes aromatic rings with
     * aromatic symbols, "-H" leaves out explicit hydrogens. The molecule itself is not changed.
     */
    public static String exportToFormat(Molecule m, String format) throws IOException {
        int colon = format.indexOf(':');
        String name = colon < 0 ? format : format.substring(0, colon);
        String options = colon < 0 ? "" : format.substring(colon + 1);
        if (!name.equalsIgnoreCase("smiles")) {
            throw new MolFormatException("Unsupported format: " + format);
        }
        try {
            IAtomContainer copy = m.getAtomContainer().clone();
            int flavor = SmiFlavor.Stereo;
            if (options.replace("-H", "").contains("a")) {
                new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(copy);
                flavor |= SmiFlavor.UseAromaticSymbols;
            }
            if (options.contains("-H")) {
                copy = AtomContainerManipulator.suppressHydrogens(copy);
            }
            return new SmilesGenerator(flavor).create(copy);
        }
        catch (CDKException | CloneNotSupportedException e) {
            throw new IOException(e);
        }
    }
}
