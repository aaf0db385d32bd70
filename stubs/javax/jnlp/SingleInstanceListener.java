// Stand-in for the Java Web Start javax.jnlp API, written from what this program calls.
package javax.jnlp;

/**
 * Told of each later launch of the running program, with that launch's arguments.
 */
public interface SingleInstanceListener {

    void newActivation(String[] args);
}
