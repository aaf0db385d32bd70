// Stand-in for the commercial chemaxon API (written from what this program calls); licences are never granted.
package chemaxon.license;

/**
 * Licence check of the commercial toolkit. No licence can be validated here, so every licence
 * file is refused.
 */
public class LicenseManager {

    public static void setLicenseFile(String path) throws LicenseProcessingException {
        throw new LicenseProcessingException("License " + path + " can not be validated.");
    }
}
