// Stand-in for the Java Web Start javax.jnlp API, written from what this program calls.
package javax.jnlp;

/**
 * Looks up the services of a Web Start host. There is no such host here, so every lookup fails,
 * as it does for any program not started by Web Start.
 */
public final class ServiceManager {

    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("No Web Start host: " + name + " is unavailable");
    }
}
