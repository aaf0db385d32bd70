package org.tornenex.genee.application;

/**
 * Receives paths to open together with a batch type name.
 */
public interface OpenFileListener {
    /**
     * Batch type names for the batchType argument of open.
     */
    public static final String EnVision = "EnVision";
    public static final String SPECTRA_MAX = "SpectraMax";
    public static final String LUMINEX = "LMNX";
    public static final String ANALYST = "Analyst";

    public void open(String[] paths, String batchType);
}
