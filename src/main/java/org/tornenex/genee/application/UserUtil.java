package org.tornenex.genee.application;

/**
 * Tells in-house users from everyone else. In-house users get the molecule features (molecule
 * columns and metadata type, the structural filter, molecule distance metrics) and the in-house
 * example dataset.
 */
public class UserUtil {

    /**
     * Read while classes initialise (TableDrawer, MoleculeUtil), so it must stay cheap. There is no
     * in-house environment to recognise, so every user is an outside user.
     */
    public static boolean isBroadUser() {
        return false;
    }
}
