package org.tornenex.genee.matrix;

/**
 * Constants used by the datasets
 *
 */
public final class DatasetConstants {

    /**
     * The presence-absence call data key
     */
    public static final String ABSENT_PRESENT_CALLS_DATA_KEY = "A-P calls";

    /**
     * The key for the array id column meta data
     */
    public static final String ARRAY_ID_COLUMN_METADATA_KEY = "array id";
    /**
     * The id key
     */
    public static final String ID = "Id";
    /**
     * The key for description meta data
     */
    public static final String DESCRIPTION_METADATA_KEY = "Description";
    /**
     * The key to extract info from the dataset metadata
     */
    public static final String FILE_METADATA_KEY = "File";

    /**
     * The key for gene id row meta data
     */
    public static final String GENE_ID_ROW_METADATA_KEY = "gene id";

    /**
     * The key for plate column meta data
     */
    public static final String PLATE_COLUMN_METADATA_KEY = "plate column";

    /**
     * The key for plate name metadata meta data
     */
    public static final String PLATE_METADATA_KEY = "plate";

    /**
     * The key for plate row metadata meta data
     */
    public static final String PLATE_ROW_METADATA_KEY = "plate row";


    /**
     * Series name constants
     */
    public static final String STD_ERROR_SERIES_KEY = "Standard Error";
    /**
     * Like STD_ERROR_SERIES_KEY, this is a series name. DatasetSeriesAdapter accepts such a name
     * and resolves it to an index through DatasetUtil.getSeriesIndex.
     */
    public static final String PLATE_INFO_SERIES_KEY = "Source";

    /**
     * private constructor to enforce static accessors to Constants values
     */
    private DatasetConstants() {
        // intentionally blank
    }

}
