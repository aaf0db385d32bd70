// Stand-in for the Java Web Start javax.jnlp API, written from what this program calls.
package javax.jnlp;

/**
 * Thrown when a requested service is not available.
 */
public class UnavailableServiceException extends Exception {

    public UnavailableServiceException(String message) {
        super(message);
    }
}
