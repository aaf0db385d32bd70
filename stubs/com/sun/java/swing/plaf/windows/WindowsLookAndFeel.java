// Stand-in for the JDK's Windows look-and-feel class, which JDKs on other systems lack.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Never installed. jide-oss's painting code tests {@code instanceof WindowsLookAndFeel} and calls
 * isMnemonicHidden (JideSplitButton text), and fails to paint without the class.
 */
public abstract class WindowsLookAndFeel extends BasicLookAndFeel {

    public static boolean isMnemonicHidden() {
        return false;
    }
}
