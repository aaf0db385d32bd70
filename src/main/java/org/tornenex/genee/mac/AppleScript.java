package org.tornenex.genee.mac;

import java.io.File;
import java.io.IOException;

/**
 * Runs AppleScript through osascript (Mac OS X only).
 */
public class AppleScript {

	private AppleScript() {
	}

	/** Sets the Finder (Spotlight) comment of the file. */
	public static void setSpotlightComment(String comment, File file) throws IOException, InterruptedException {
		String script = "tell application \"Finder\" to set comment of (POSIX file \""
				+ quote(file.getAbsolutePath()) + "\" as alias) to \"" + quote(comment) + "\"";
		new ProcessBuilder("osascript", "-e", script).start().waitFor();
	}

	private static String quote(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
