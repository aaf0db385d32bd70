// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.formats;

import chemaxon.struc.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.io.iterator.IteratingSDFReader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads molecules from SMILES (one per line, an optional name after white space) or from molfile /
 * SDF text (SDF data fields become molecule properties).
 */
public class MolImporter {

    private final BufferedReader in;
    /**
     * Null when the file holds SMILES.
     */
    private final IteratingSDFReader sdfReader;

    /**
     * The start of the file tells SMILES from molfile / SDF: this program gives no format (null).
     */
    public MolImporter(File file, String format) throws IOException {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        char[] head = new char[65536];
        in.mark(head.length);
        int n = in.read(head, 0, head.length);
        in.reset();
        sdfReader = n > 0 && isMolfile(new String(head, 0, n))
                ? new IteratingSDFReader(in, SilentChemObjectBuilder.getInstance()) : null;
    }

    /**
     * The next molecule, or null at the end of the file. Blank SMILES lines are skipped; a line
     * that is not SMILES throws MolFormatException.
     */
    public Molecule read() throws MolFormatException, IOException {
        if (sdfReader != null) {
            return sdfReader.hasNext() ? new Molecule(sdfReader.next()) : null;
        }
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0) {
                return parseSmiles(line);
            }
        }
        return null;
    }

    public void close() throws IOException {
        if (sdfReader != null) {
            sdfReader.close();
        }
        in.close();
    }

    /**
     * A molfile (text with a counts line or "M  END") or else a SMILES string.
     */
    public static Molecule importMol(String s) throws MolFormatException {
        if (isMolfile(s)) {
            IteratingSDFReader reader = new IteratingSDFReader(new StringReader(s), SilentChemObjectBuilder.getInstance());
            if (!reader.hasNext()) {
                throw new MolFormatException("Not a molfile.");
            }
            return new Molecule(reader.next());
        }
        return parseSmiles(s.trim());
    }

    private static boolean isMolfile(String text) {
        return text.contains("M  END") || text.contains("V2000") || text.contains("V3000");
    }

    private static Molecule parseSmiles(String smiles) throws MolFormatException {
        try {
            return new Molecule(new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles));
        }
        catch (InvalidSmilesException e) {
            throw new MolFormatException(e.getMessage());
        }
    }
}
