// Stand-in for the commercial chemaxon API (written from what this program calls); licences are never granted.
package chemaxon.license;

/**
 * A licence file that could not be accepted.
 */
public class LicenseProcessingException extends Exception {

    public LicenseProcessingException(String message) {
        super(message);
    }
}
