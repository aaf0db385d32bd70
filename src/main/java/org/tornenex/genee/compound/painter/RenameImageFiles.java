/*
 * Copies image files into one folder per plate under a destination directory. Each copy is named
 * from its plate, its well, every mapping-file column value for that plate and well, and an image
 * type label. main checks the argument count and calls rename with plate token index 0 and a
 * console progress monitor. rename parses the mapping file into a sample info file keyed by plate
 * and well and lists the image files. It then splits each image's base name on underscores to find
 * the plate, well and type tokens. An image is skipped when its plate and well have no mapping row
 * or its type token is not in the type map.
 */
package org.tornenex.genee.compound.painter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tornenex.genee.gui.CommandLineProgressMonitor;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.io.matrix.dchip.AbstractSampleInfoFile;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Identifier;

/**
 * Uses a mapping file to rename images. Each image is copied into a directory named after its plate and
 * named after the plate, the well, the values of the mapping file for that well and the image type.
 */
public class RenameImageFiles {

    /**
     * Separator placed between the parts of each new file name; a mapping value containing it
     * aborts the run with an exception.
     */
    private static final char SEP = '_';

    /**
     * Maps the last underscore token of an image base name to the type label that ends the new
     * name, e.g. "c01" gives "GFP". Images whose token is not a key here are not copied.
     */
    private static final Map<String, String> DEFAULT_TYPE_MAP;

    static {
        DEFAULT_TYPE_MAP = new HashMap<String, String>();
        DEFAULT_TYPE_MAP.put("c0", "GFP");
        DEFAULT_TYPE_MAP.put("c01", "GFP");
        DEFAULT_TYPE_MAP.put("c1", "BF");
        DEFAULT_TYPE_MAP.put("c02", "BF");
        DEFAULT_TYPE_MAP.put("p2z2t2c2", "GFP");
        DEFAULT_TYPE_MAP.put("p2z2t2c3", "BF");
    }

    /**
     * Expects the mapping file, image directory and destination directory in that order; with
     * fewer than three arguments it prints usage and exits with status 1, and extra arguments are
     * ignored.
     */
    public static void main(final String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Usage: mappingFile imageDirectory destDirectory");
            System.exit(1);
        }
        rename(args[0], new File(args[1]), new File(args[2]), new CommandLineProgressMonitor(), 0);
    }

    /**
     * Rename image files.
     *
     * @param mappingFile the mapping file.
     * @param imageDirectory the source directory.
     * @param destDirectory the destination directory.
     * @param progressMonitor the progress monitor.
     * @param plateIndexInFileName the plate index in the file name.
     *
     * @throws Exception if an error occurs.
     */
    public static void rename(final String mappingFile, final File imageDirectory, final File destDirectory,
            final ProgressNotifier progressMonitor, final int plateIndexInFileName) throws Exception {
        final Pattern underscorePattern = Pattern.compile("_");

        // The second isDirectory check turns a failed mkdirs, or a path that is an existing plain
        // file, into an IOException before any work starts.
        if (!destDirectory.isDirectory()) {
            destDirectory.mkdirs();
            progressMonitor.setMessage("Created directory " + destDirectory);
        }
        if (!destDirectory.isDirectory()) {
            throw new IOException(destDirectory + " not found.");
        }

        progressMonitor.setPercentComplete(0);

        progressMonitor.setMessage("Parsing mapping file");
        // Rows of this file are looked up below by a plate and well identifier, and its column
        // count decides how many values go into every new name.
        final AbstractSampleInfoFile plateAndWellIndexedSampleInfoFile =
                PlateUtil.createPlateAndWellSampleInfoFile(progressMonitor, mappingFile, null);

        progressMonitor.setMessage("Searching image files");
        progressMonitor.setPercentComplete(1);
        final File[] imageFiles =
                IOUtil.listFiles(imageDirectory, new ImageTypePanel.ImageFileFilter(""), null, progressMonitor,
                        true);
        final int numberOfColumnsInExcelMappingFile = plateAndWellIndexedSampleInfoFile.getColumnNames().size();
        progressMonitor.setMessage("Found " + imageFiles.length + " Images");

        int renameCount = 0;

        // Files are processed from last to first; the progress message is only updated when i is a
        // multiple of 200, which includes the final file at index 0.
        for (int i = imageFiles.length - 1; i >= 0; i--) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            final File file = imageFiles[i];
            String fileName = file.getName();
            // The fixed substring is removed wherever it occurs, before the extension is stripped
            // and the name is split.
            fileName = fileName.replace("p000001t00000001z001", "");
            fileName = IOUtil.getBaseFileName(fileName);

            // Example: "P12-1_B03_x_c01.tif" gives tokens [P12-1, B03, x, c01]. With index 0 the
            // plate is "P12", the text before the first dash, trimmed. The well is
            // tokens[length-3], "B03", and the type token is the last one, "c01". The name needs
            // enough tokens for both indexes.
            final String[] tokens = underscorePattern.split(fileName);

            final String plateInFileName = tokens[plateIndexInFileName];
            final int dashIndex = plateInFileName.indexOf('-');
            final String plateName = dashIndex != -1 ? plateInFileName.substring(0, dashIndex).trim() : plateInFileName;

            String wellName = tokens[tokens.length - 3];
            wellName = PlateUtil.checkWellFormat(wellName);

            final int rowIndex =
                    plateAndWellIndexedSampleInfoFile.idToRowIndex(new Identifier<String>(plateName, wellName));
            // -1 means the mapping has no row for this plate and well, so the image is skipped
            // without being counted.
            if (rowIndex != -1) {
                final StringBuilder newFileNameBuffer = new StringBuilder();
                newFileNameBuffer.append(plateName);
                newFileNameBuffer.append(SEP);
                newFileNameBuffer.append(wellName);

                // Appends each column value in column order, each preceded by SEP; with values
                // "A1" and "10" the name grows to "P12_B03_A1_10". An empty value leaves two
                // adjacent separators. A value containing SEP ends the whole run, and copies
                // already made remain.
                for (int column = 0; column < numberOfColumnsInExcelMappingFile; column++) {
                    newFileNameBuffer.append(SEP);
                    final String value = plateAndWellIndexedSampleInfoFile.getValue(rowIndex, column);
                    if (value.indexOf(SEP) != -1) {
                        throw new RuntimeException(value + " in column "
                                + plateAndWellIndexedSampleInfoFile.getColumnNames().get(column)
                                + " contains '_' character.");
                    }

                    newFileNameBuffer.append(value);
                }

                // Continuing the example, "c01" maps to "GFP", so the new name is
                // "P12_B03_A1_10_GFP" followed by a dot and the source file's extension.
                String type = tokens[tokens.length - 1];
                final String imageType = DEFAULT_TYPE_MAP.get(type);
                if (imageType != null) {
                    newFileNameBuffer.append(SEP);
                    newFileNameBuffer.append(imageType);
                    newFileNameBuffer.append(".");
                    newFileNameBuffer.append(IOUtil.getExtension(file));

                    final File destDir = new File(destDirectory, plateName);
                    if (!destDir.exists() && !destDir.mkdirs()) {
                        throw new RuntimeException("Unable to create directory " + destDir);
                    }
                    final String newFileName = newFileNameBuffer.toString();
                    final File dest = new File(destDir, newFileName);
                    // Copies only when the destination is absent or empty, so a rerun skips
                    // finished copies but retries zero-length ones; renameCount counts only copies
                    // actually made.
                    if (!dest.exists() || dest.length() == 0) {
                        try {
                            if (!dest.getParentFile().exists()) {
                                dest.getParentFile().mkdirs();
                            }
                            IOUtil.copyFile(file, dest);
                            renameCount++;
                            if ((i % 200) == 0) {
                                progressMonitor.setMessage("Renaming " + file.getName());
                            }
                        }
                        catch (IOException e) {
                            // A failed copy ends the run with a RuntimeException. When the new
                            // name matches the prohibited Windows file name pattern, the message
                            // also lists the prohibited characters and the first one found.
                            e.printStackTrace();
                            String message = "Unable to rename " + file + " to " + dest + ".";
                            final Pattern prohibitedPattern = Pattern.compile(IOUtil.PROHIBITED_WINDOWS_FILE_NAME_PATTERN);
                            final Matcher matcher = prohibitedPattern.matcher(dest.getName());
                            if (matcher.find()) {
                                message += " A file name can not contain any of the following characters: " + ToStringUtil.toString(IOUtil.PROHIBITED_WINDOWS_FILE_NAME_CHARS, ", ") + ". The file name contains " + matcher.group();
                            }
                            throw new RuntimeException(message);
                        }
                    }
                }
            }
        }

        progressMonitor.setMessage("Renamed " + renameCount + " files");
    }
}
