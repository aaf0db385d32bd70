// Stand-in for the JDK's Windows look and feel class, which JDKs on other systems lack: jide-oss's
// StyledLabel painting tests `instanceof WindowsLookAndFeel` and fails to paint without the class.
// It is never installed.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public abstract class WindowsLookAndFeel extends BasicLookAndFeel {
	private static final long serialVersionUID = 1L;

	public static boolean isMnemonicHidden() {
		return false;
	}
}
