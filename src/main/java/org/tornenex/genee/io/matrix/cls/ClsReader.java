/*
 * Reads a class-assignment file into a DefaultClassVector with one class label per item. read runs
 * the steps in a fixed order. processHeader stores the item and class counts in fields, then the
 * next line is taken either as a '#' line of class names or as the data line itself, and
 * processData maps each data token to a name. The open reader and both counts are instance fields,
 * so readClassNamesLine and processData depend on processHeader having run first in the same read.
 */
package org.tornenex.genee.io.matrix.cls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.DefaultClassVector;

/**
 * Parses cls-format files.
 */
public class ClsReader {

    /**
     * Kept as a field so processHeader can read from it; read closes it in its finally block
     * whether parsing succeeds or throws.
     */
    private BufferedReader reader;


	/**
	 * Both counts are set by processHeader, from the second and first header numbers, and are at
	 * least 1 once the header passes its checks.
	 */
	private int numClasses;
	private int numItems;


    /** Reads a cls file into a class vector. */
	public DefaultClassVector read(String file) throws IOException {
        try {
            reader = new BufferedReader(new InputStreamReader(IOUtil.getInputStream(file)));
            processHeader();
            String classifierLine = reader.readLine();
            String[] names = null;
            String dataLine = null;
            String[] assignments = null;
            Map<Integer, String> classNumber2NameMap = new HashMap<Integer, String>();
            // A line counts as class names only if it starts with '#' and is longer than two
            // characters; otherwise it is the data line, and the names default to "0", "1", and so
            // on up to numClasses-1.
            if (hasClassNames(classifierLine)) {
                names = readClassNamesLine(classifierLine);
                for (int i=0, length=names.length; i < length; i++) {
                    classNumber2NameMap.put(i,names[i]);
                }
                dataLine = reader.readLine();
                assignments = processData(dataLine, classNumber2NameMap);
            } else {
                names = new String[this.numClasses];
                for (int i=0; i < this.numClasses; i++) {
                    names[i] = String.valueOf(i);
                    classNumber2NameMap.put(i, String.valueOf(i));
                }
                dataLine = classifierLine;
                assignments = processData(dataLine, classNumber2NameMap);
            }
            DefaultClassVector cv = new DefaultClassVector(assignments, names);
            cv.setDescription(IOUtil.getBaseFileName(file));
            return cv;
		} finally {
            if (reader != null) {
                reader.close();
            }
        }
	}

    private boolean hasClassNames(String classifierLine) {
        return classifierLine != null && classifierLine.length() > 2
                && classifierLine.startsWith("#");
    }

	/**
	 * Tokens are first read as class numbers in 0..numClasses-1. If any token is not an integer,
	 * the catch starts over and gives each distinct token the next class name in first-seen order.
	 * With names "# ctrl treat", the data "A A B" gives ctrl, ctrl, treat, and a third distinct
	 * token raises "More classes than expected."
	 */
	private String[] processData(String dataLine, Map<Integer, String> classNumber2ClassNameMap) throws IOException {
		if (dataLine == null) {
			throw new IOException("Missing data (numbers seperated by spaces) " + "on 3rd line");
        }

		// split based on spaces and tabs
		String[] tokens = dataLine.split("[ \t]");
		String[] assignments = new String[this.numItems];
        try {
            // This is an IOException, not a NumberFormatException, so the handler below does not
            // catch it and the read ends here.
            if (tokens.length != this.numItems) {
                throw new IOException("Header specifies " + this.numItems + " data points, but file contains " + tokens.length
						 			+ " data points.");
            }
            for (int i=0; i < tokens.length; i++) {
                int classNumber = Integer.parseInt( tokens[i].trim());
                if (classNumber >= numClasses || classNumber < 0) {
                    throw new IOException("Header specifies " + numClasses + " classes, but data line contains a " + classNumber + ", a value "
                            + "that is too " + (classNumber < 0 ? "small" : "large") + ". All data for this file must be in the range 0-" + (numClasses-1) + ".");
                }
                String name = classNumber2ClassNameMap.get(classNumber);
                assignments[i] = name;
            }
        } catch (NumberFormatException ex) {
            // The loop rewrites every entry, including any set before the failing token;
            // LinkedHashMap keeps the tokens in first-seen order.
            Map<String, String> tokenToClassName = new LinkedHashMap<String, String>();
            int classNumber = 0;
            for (int i=0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                String className = tokenToClassName.get(token);
                if (className == null) {
                    className = classNumber2ClassNameMap.get(classNumber);
                    if (className == null) {
                        throw new IOException("More classes than expected.");
                    }
                    tokenToClassName.put(token, className);
                    classNumber++;
                }
                assignments[i] = className;
            }
        }
		return assignments;
	}

	/**
	 * The line must hold exactly three space- or tab-separated integers, and the first two must be
	 * positive; the third is parsed but not stored. For example, "6 2 1" gives numItems 6 and
	 * numClasses 2.
	 */
	private void processHeader() throws IOException {
		
		String headerLine = reader.readLine();
		if (headerLine==null){
            throw new IOException("No header line");
        }
		
		int[] hdrInts = new int[3];
		StringTokenizer tok = new StringTokenizer(headerLine,  " \t");
		if (tok.countTokens()!=3){
			throw new IOException("Header line needs three numbers!\n\"" + headerLine + "\"");
		}
		
		try {
			for (int i=0; i<3; i++) {
				hdrInts[i] = Integer.parseInt(tok.nextToken().trim());
			}
		} catch (NumberFormatException e) {
			throw new IOException("Header line element '" + e.getMessage()
						+ "' is not a number");
		}
		
		if (hdrInts[0] <=0){
			throw new IOException(
					"Header line missing first number, number of data points");
		}
		
		if (hdrInts[1] <=0){
			throw new IOException(
					"Header line missing second number, number of classes");
		}
		
		this.numClasses = hdrInts[1];
		this.numItems = hdrInts[0];		
	}

    /**
     * Everything up to and including the first '#' is dropped, and exactly numClasses names must
     * follow; they keep file order, so name i belongs to class number i.
     */
    private String[] readClassNamesLine(String classifierLine) throws IOException {
		// get rid of the # at the begining
		classifierLine = classifierLine.substring(classifierLine.indexOf('#') + 1);

		// be sure the line contains one name for each class
		StringTokenizer st = new StringTokenizer(classifierLine, " \t");
		if (st.countTokens() != this.numClasses) {
			throw new IOException("First line specifies " + this.numClasses
					+ " classes, but found " + st.countTokens() + ".");
		}

        String[] names = new String[this.numClasses];
        int ic = 0;
		while (st.hasMoreTokens()) {
			names[ic] = st.nextToken();
            ic++;
		}
        return names;
	}
}
