package org.tornenex.genee.matrix;

/**
 * Keys for dataset property maps. FILE_KEY has the same text as
 * DatasetConstants.FILE_METADATA_KEY, so both address one entry in a map.
 */
public class DatasetPropertKeys {


    /**
     * The key into the property map that holds the project node name
     */
    public static final String NODE_KEY = "project.node";

    /**
     * The key into the property map that holds the file name
     */
    public static final String FILE_KEY = "File";

    /**
     * The key for the barcode
     */
    public static final String BARCODE_KEY = "barcode";

    /**
     * Specify whether the data is binary or not
     */
    public static final String BINARY_DATA_KEY = "isBinary";

    /**
     * Holds the genee options
     */
    public static final String GENEE_OPTIONS_KEY = "genee.options";

}
