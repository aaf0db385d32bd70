/*
 * Wraps JChem descriptor, import and export calls for molecules: pairwise similarity or
 * dissimilarity scores, bulk Tanimoto matrices and vectors, distance-matrix filling through a
 * distance function, name lookup, and reading with standardization. A static initializer runs init
 * once when the class loads, which may register the license and record the molecule class, and
 * loads the standardizer that read and standardize then use. The pairwise methods reject null
 * molecules with a NullPointerException and build fresh descriptors for both molecules on every
 * call. On any exception during generation or comparison they print the trace and return 1.0f
 * instead of throwing, while the list and array Tanimoto methods let exceptions propagate.
 */
package org.tornenex.genee.compound;

import chemaxon.descriptors.BCUT;
import chemaxon.descriptors.BCUTParameters;
import chemaxon.descriptors.CFParameters;
import chemaxon.descriptors.ChemicalFingerprint;
import chemaxon.descriptors.ECFP;
import chemaxon.descriptors.ECFPParameters;
import chemaxon.descriptors.PFParameters;
import chemaxon.descriptors.PharmacophoreFingerprint;
import chemaxon.descriptors.ShapeDescriptor;
import chemaxon.descriptors.ShapeParameters;
import chemaxon.formats.MolExporter;
import chemaxon.formats.MolFormatException;
import chemaxon.formats.MolImporter;
import chemaxon.license.LicenseManager;
import chemaxon.license.LicenseProcessingException;
import chemaxon.reaction.Standardizer;
import chemaxon.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.molecule.AbstractMoleculeDistanceFunction;
import org.tornenex.genee.matrix.Dataset;

/**
 * Class for consolidating code for molecules
 *
 */

public class MoleculeUtil {

    /**
     * Built from the bundled XML in init and stays null if that fails, in which case the first
     * step of standardize throws and that exception is swallowed.
     */
    private static Standardizer standardizer;
    /**
     * Assigned only when UserUtil.isBroadUser() is true at class load and the class lookup
     * succeeds, so getMoleculeClass can return null.
     */
    private static Class<?> MOL_CLASS;

    static {
        // Runs once when the class is first loaded, so license setup and standardizer loading are
        // attempted before any static method body runs.
        init();
    }

    public static float getBCUTDistance (Molecule m1, Molecule m2) {
        if (m1 == null) {
            throw new NullPointerException("m1 can not be null.");
        }
        if (m2 == null) {
            throw new NullPointerException("m2 can not be null.");
        }
        BCUT cfp1 = new BCUT(new BCUTParameters());
        BCUT cfp2 = new BCUT(new BCUTParameters());
        try {
            cfp1.generate(m1);
            cfp2.generate(m2);
            // BCUT comparison returns a dissimilarity, unlike the fingerprint methods below, which
            // return the Tanimoto coefficient of the two fingerprints.
            return cfp1.getDissimilarity(cfp2);
        }
        catch (Exception e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    public static float getExtendedConnectivityFingerprintDistanceTanimoto (Molecule m1, Molecule m2) {
        if (m1 == null) {
            throw new NullPointerException("m1 can not be null.");
        }
        if (m2 == null) {
            throw new NullPointerException("m2 can not be null.");
        }
        ECFP cfp1 = new ECFP(new ECFPParameters());
        ECFP cfp2 = new ECFP(new ECFPParameters());
        try {
            cfp1.generate(m1);
            cfp2.generate(m2);
            return cfp1.getTanimoto(cfp2);
        }
        catch (Exception e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    public static float getExtendedTanimoto (Molecule m1, Molecule m2) {
        if (m1 == null) {
            throw new NullPointerException("m1 can not be null.");
        }
        if (m2 == null) {
            throw new NullPointerException("m2 can not be null.");
        }
        ECFP cfp1 = new ECFP(new ECFPParameters());
        ECFP cfp2 = new ECFP(new ECFPParameters());
        try {
            cfp1.generate(m1);
            cfp2.generate(m2);
            return cfp1.getTanimoto(cfp2);
        }
        catch (Exception e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    public static Class<?> getMoleculeClass () {
        return MOL_CLASS;
    }

    /**
     * Falls back in order: the molecule's own name, the name property, the chemical_name property,
     * then the formula. The first two steps also skip empty strings, but the last skips only null,
     * so an empty chemical_name is returned as is. A property value that is not a String fails the
     * cast with a ClassCastException.
     */
    public static String getName (Molecule m) {
        String name = m.getName();
        if (name == null || name.equals("")) {
            name = (String) m.getPropertyObject("name");
        }
        if (name == null || name.equals("")) {
            name = (String) m.getPropertyObject("chemical_name");
        }
        if (name == null) {
            name = m.getFormula();
        }
        return name;
    }

    public static float getPharmacophoreFingerprintTanimoto (Molecule m1, Molecule m2) {
        if (m1 == null) {
            throw new NullPointerException("m1 can not be null.");
        }
        if (m2 == null) {
            throw new NullPointerException("m2 can not be null.");
        }
        PharmacophoreFingerprint cfp1 = new PharmacophoreFingerprint(new PFParameters());
        PharmacophoreFingerprint cfp2 = new PharmacophoreFingerprint(new PFParameters());
        try {
            cfp1.generate(m1);
            cfp2.generate(m2);
            return cfp1.getTanimoto(cfp2);
        }
        catch (Exception e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    public static float getShapeDistance (Molecule m1, Molecule m2) {
        if (m1 == null) {
            throw new NullPointerException("m1 can not be null.");
        }
        if (m2 == null) {
            throw new NullPointerException("m2 can not be null.");
        }
        ShapeDescriptor cfp1 = new ShapeDescriptor(new ShapeParameters());
        ShapeDescriptor cfp2 = new ShapeDescriptor(new ShapeParameters());
        try {
            cfp1.generate(m1);
            cfp2.generate(m2);
            return cfp1.getDissimilarity(cfp2);
        }
        catch (Exception e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    public static InputStream getStandardizerXml () throws IOException {
        // The caller owns the returned stream and must close it, as init does in its finally
        // block. If the resource is absent, getResource yields null and openStream throws a
        // NullPointerException, which init's catch absorbs.
        return MoleculeUtil.class.getResource("/org/tornenex/genee/resources/cbip-standardizer.xml").openStream();
    }

    /**
     * Rows of dataset go along dest's rows and rows of columns along its columns. For one dataset
     * on both, (i, j) and (j, i) are both filled, so dest ends symmetric. Rows whose molecule is
     * null are skipped entirely, and their cells in dest keep whatever they held.
     */
    public static void fillDistanceMatrix (Dataset dataset, Dataset columns, Dataset dest, AbstractMoleculeDistanceFunction function) throws Exception {
        // The same column name is used to look up molecules in both datasets.
        String moleculeColumnName = function.getMoleculeColumnName();
        int rows = dataset.getRowCount();
        // This compares references, not content: two distinct but equal datasets still take the
        // full loop and nothing is mirrored.
        boolean symmetric = dataset == columns;
        for (int i = 0; i < rows; i++) {
            Molecule m1 = (Molecule) dataset.getRowMetadata().getValue(i, moleculeColumnName);
            if (m1 == null) {
                System.out.println("Skipping row " + i);
                continue;
            }
            // For one dataset, starting at i evaluates each unordered pair once, with the diagonal
            // included; 4 rows take 10 evaluations instead of 16.
            for (int j = symmetric ? i : 0; j < columns.getRowCount(); j++) {
                Molecule m2 = (Molecule) columns.getRowMetadata().getValue(j, moleculeColumnName);
                if (m2 == null) {
                    continue;
                }
                // The function receives the datasets and indices rather than m1 and m2, which here
                // only decide whether a pair is skipped.
                float dist = function.evaluate(dataset, columns, null, i, j);
                dest.setValue(i, j, dist);
                if (symmetric) {
                    dest.setValue(j, i, dist);
                }
            }

        }
    }

    /**
     * Method to get a lower triangle of tanimoto coefficients for a list of Molecules.
     *
     * @param molecules  list of molecules to process
     * @return 2D matrix containing tanimoto coefficients
     * @throws Exception  if a fingerprint can not be generated
     */
    public static float[][] getTanimoto (List<Molecule> molecules) throws Exception {
        int n = molecules.size();
        float[][] matrix = new float[n][];
        // Row 0 is left null and row i gets i cells, one per earlier molecule. For 3 molecules the
        // rows are null, length 1 and length 2, and an empty list gives an empty array.
        for (int i = 1; i < n; i++) {
            matrix[i] = new float[i];
        }
        for (int i = 1; i < n; i++) {
            Molecule m1 = molecules.get(i);
            ChemicalFingerprint cfp1 = new ChemicalFingerprint(new CFParameters());
            cfp1.generate(m1);
            for (int j = 0; j < i; j++) {
                Molecule m2 = molecules.get(j);
                ChemicalFingerprint cfp2 = new ChemicalFingerprint(new CFParameters());
                cfp2.generate(m2);
                // Only cells with j < i hold a value; the diagonal and upper triangle are not
                // stored, so callers index with the larger position first.
                matrix[i][j] = cfp1.getTanimoto(cfp2);
            }
        }
        return matrix;
    }

    public static float getTanimoto (Molecule m1, Molecule m2) {

        if (m1 == null) {
            throw new NullPointerException("m1 can not be null.");
        }
        if (m2 == null) {
            throw new NullPointerException("m2 can not be null.");
        }
        ChemicalFingerprint cfp1 = new ChemicalFingerprint(new CFParameters());
        ChemicalFingerprint cfp2 = new ChemicalFingerprint(new CFParameters());
        try {
            cfp1.generate(m1);
            cfp2.generate(m2);
            return cfp1.getTanimoto(cfp2);
        }
        catch (Exception e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    /**
     * The query fingerprint is generated once and compared against each SMILES in turn, so dist[i]
     * belongs to smiles[i] and an empty array gives an empty result. Parsing goes through read, so
     * every molecule is standardized before its fingerprint is made.
     */
    public static float[] getTanimoto (String smile, String[] smiles) throws Exception {
        ChemicalFingerprint cfp1 = new ChemicalFingerprint(new CFParameters());
        Molecule m1 = read(smile);
        cfp1.generate(m1);
        float[] dist = new float[smiles.length];
        int rows = smiles.length;
        for (int i = 0; i < rows; i++) {
            ChemicalFingerprint cfp2 = new ChemicalFingerprint(new CFParameters());
            Molecule m2 = read(smiles[i]);
            cfp2.generate(m2);
            dist[i] = cfp1.getTanimoto(cfp2);
        }
        return dist;
    }

    /**
     * Called by the static initializer; because it is public, a later call loads the standardizer
     * again and, when isBroadUser holds, sets the license again. A failure in one step is reported
     * on standard output and does not stop the steps after it.
     */
    public static void init () {

        /*
         * Broad user
         */
        if (UserUtil.isBroadUser()) {
           try {
                LicenseManager.setLicenseFile("/org/tornenex/genee/resources/license.cxl");
            } catch (LicenseProcessingException e) {
                System.out.println("Unable to validate JChem license.");
            }
            try {
                MOL_CLASS = Class.forName("chemaxon.struc.Molecule");
            } catch (ClassNotFoundException e) {
                System.out.println("Molecule class not found.");
            }
        }

        /*
         * Standardizer
         */
        InputStream is = null;
        try {
            is = getStandardizerXml();
            // The stream is closed by the finally block whether or not construction succeeds.
            standardizer = new Standardizer(is);
        }

        catch (Exception e) {
            System.out.println("Unable to create Standardizer");
        }
        finally {
            if (is != null) {
                try { is.close(); }
                catch (IOException e) {}
            }
        }

    }

    public static List<Molecule> read (File file) throws MolFormatException, IOException {
        MolImporter importer = null;
        try {
            importer = new MolImporter(file, null);
            Molecule m = null;
            List<Molecule> molecules = new ArrayList<Molecule>();
            // Reads until the importer returns null. Each molecule is standardized in place before
            // it is added, and an empty file gives an empty list.
            while((m = importer.read()) != null) {
                standardize(m);
                molecules.add(m);
            }
            return molecules;
        }
        finally {
            // Close runs even when reading or standardizing throws, and the exception still
            // reaches the caller.
            if (importer != null) {
                importer.close();
            }
        }
    }

    public static Molecule read (String s) {
        try {
            // Null or empty input, and input that fails with MolFormatException, both yield null
            // rather than an exception.
            if (s == null || s.equals("")) {
                return null;
            }
            Molecule m = MolImporter.importMol(s);
            standardize(m);
            return m;
        } catch (MolFormatException e) {
            return null;
        }
    }

    public static void standardize (Molecule m)
    {
        // Each step has its own catch, so dearomatize still runs when standardization fails,
        // including when the standardizer never loaded. The molecule is changed in place, and no
        // failure reaches the caller.
        try {
            standardizer.standardize(m);
        }
        catch (Exception e) {
        }
        try {
            m.dearomatize();
        }
        catch (Exception e) {
        }
    }

    public static String toSmile (Molecule m)
    {
        try {
            // On IOException the trace is printed and an empty string returned, so callers cannot
            // tell a failure from an empty export.
            return MolExporter.exportToFormat(m, "smiles:a-H");
        }
        catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
