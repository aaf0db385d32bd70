// Stand-in for the commercial chemaxon API (written from what this program calls); plain stand-in: CDK has no XML-configured standardizer, so molecules are left as read.
package chemaxon.reaction;

import chemaxon.struc.Molecule;

import java.io.InputStream;

/**
 * Standardizer configured by an XML action list. The action list is not read and standardize
 * leaves the molecule unchanged.
 */
public class Standardizer {

    public Standardizer(InputStream config) {
    }

    public void standardize(Molecule m) {
    }
}
