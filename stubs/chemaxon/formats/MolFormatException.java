// Stand-in for the commercial chemaxon API (written from what this program calls), handing on to CDK.
package chemaxon.formats;

import java.io.IOException;

/**
 * Text that is not a molecule in the expected format.
 */
public class MolFormatException extends IOException {

    public MolFormatException(String message) {
        super(message);
    }
}
