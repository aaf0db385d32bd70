/*
 * Declares the plateview command-line options through Jewel annotations; the parser returns an
 * instance whose getters give the parsed or default values, and run and main read it.
 */
package org.tornenex.genee.cmap.gui;

import java.io.File;

import uk.co.flamingpenguin.jewel.cli.CommandLineInterface;
import uk.co.flamingpenguin.jewel.cli.Option;

/**
 * Interface using Jewel to handle the command-line arguments for the
 * plateview script.
 *
 */
@CommandLineInterface(application = "plateview")
public interface PlateViewerArgs {
    /**
     * Color and shape both default to the same field name.
     */
    @Option(shortName = "c", longName = "color", defaultValue = "pert_type", description = "Field name to display using color. Default is pert_type.")
    String getColor();

    @Option(longName = "column-size", defaultValue = "50", description = "Column size in pixels. Default is 50.")
    int getColumnSize();

    @Option(shortName = "g", longName = "grid-color", description = "Field name to display using grid color.")
    String getGridColor();

    /**
     * run checks that this path exists and exits with status 1 if it does not.
     */
    @Option(shortName = "i", longName = "map", description = "Input map file.")
    String getMapFile();

    /**
     * run accepts only 96 or 384 here; any other count ends the process with status 1.
     */
    @Option(longName = "num-wells", defaultValue = "384", description = "Number of wells in plate. Default is 384.")
    int getNumWells();

    /**
     * When this option is absent, main derives the file name from the map file and the script
     * output directory.
     */
    @Option(shortName = "o", longName = "output", description = "Output file.")
    File getOutputFile();

    /**
     * Passed unchanged to ImageUtil.saveImage as the format name.
     */
    @Option(shortName = "f", longName = "format", defaultValue = "pdf", description = "Output file format (jpeg, png, tiff, bmp, pdf). Default is pdf.")
    String getOutputFileFormat();

    /**
     * Applied to the heat map panel only after the controller has set up the plate.
     */
    @Option(longName = "row-size", defaultValue = "50", description = "Row size in pixels. Default is 50.")
    int getRowSize();

    @Option(shortName = "s", longName = "shape", defaultValue = "pert_type", description = "Field name to display using shape. Default is pert_type.")
    String getShape();

    @Option(shortName = "t", longName = "text", description = "Field name to display using text.")
    String getText();

    @Option(shortName = "w", longName = "well", defaultValue = "det_well", description = "Field name for well. Default is det_well.")
    String getWell();

    /**
     * run reads color, grid color, shape and text only when the matching is-method reports true,
     * and main uses isOutputFile to choose the output path.
     */
    boolean isColor();
    boolean isColumnSize();
    boolean isGridColor();
    boolean isNumWells();
    boolean isOutputFile();
    boolean isOutputFileFormat();
    boolean isRowSize();
    boolean isShape();
    boolean isText();
    boolean isWell();

    /**
     * Marked as the help request, so Jewel treats this flag as a request to display help.
     */
    @Option(helpRequest = true, description = "Display help and exit.", shortName = "h", longName = "help")
    boolean getHelp();
}
