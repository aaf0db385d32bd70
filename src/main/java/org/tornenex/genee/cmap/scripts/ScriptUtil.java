/*
 * Creates a fresh output directory for one run: a month-and-day folder relative to the working
 * directory, holding a uniquely named subfolder built from the object's string form and the
 * current clock time.
 */
package org.tornenex.genee.cmap.scripts;

import com.ibm.icu.util.Calendar;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ScriptUtil {

	private ScriptUtil() {
	}
	
	public static File getOutputDir(Object object) throws IOException {
		
		Calendar cal = Calendar.getInstance();
		// Months are zero-based, so this value indexes the name array directly.
		int month = cal.get(Calendar.MONTH);
		String[] months = 
			{"jan", "feb", "mar", "apr", "may", "jun", 
				"jul", "aug", "sep", "oct", "nov", "dec"};
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Days below 10 get a leading zero, so March 5 gives mar05.
		File monthAndDayDir = 
				new File(months[month] + (day < 10 ? "0" + day : day));
		monthAndDayDir.mkdirs();

		DateFormat df = new SimpleDateFormat("h.ma");
		String time = df.format(cal.getTime());
		String application = object.toString();

		// reserve a unique name, then turn it into a directory
		File dir = File.createTempFile(application + "." + time, "", 
				monthAndDayDir);
		dir.delete();
		dir.mkdirs();
		return dir;
	}
	
	public static void createReport(File outputDir, Object object) {
	}

}
