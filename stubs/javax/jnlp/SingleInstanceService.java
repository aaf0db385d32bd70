// Stand-in for the Java Web Start javax.jnlp API, written from what this program calls.
package javax.jnlp;

/**
 * Passes the arguments of later launches of the same program to the running instance.
 */
public interface SingleInstanceService {

    void addSingleInstanceListener(SingleInstanceListener listener);

    void removeSingleInstanceListener(SingleInstanceListener listener);
}
