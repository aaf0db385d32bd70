/*
 * The location of a plate file, how many plates it holds, their names, and a grid size shared by
 * all of them.
 */
package org.tornenex.genee.io.matrix.plate;

public interface PlateFileInfo {

	int getColumns();

	String getFile();

	int getNumberOfPlates();

	String getPlateName(int index);

	int getRows();

}
