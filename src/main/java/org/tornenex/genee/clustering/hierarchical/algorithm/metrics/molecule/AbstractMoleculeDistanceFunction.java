/*
 * Computes distances between molecules stored in a named row metadata column, wherever a
 * DistanceFunction over dataset rows is expected. The public evaluate reads the molecule for row i
 * of dataset a and row j of dataset b, returns NaN when either is missing, and otherwise hands the
 * pair to the subclass's molecule-level evaluate. getFunctions builds five anonymous subclasses,
 * each delegating to a different MoleculeUtil comparison and carrying a display name that toString
 * returns.
 */
package org.tornenex.genee.clustering.hierarchical.algorithm.metrics.molecule;

import chemaxon.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.matrix.Dataset;

/**
 * Distance between the molecules that two rows hold in a row metadata column.
 */
public abstract class AbstractMoleculeDistanceFunction implements DistanceFunction {

    /**
     * The one metadata column read for both rows, whether they come from dataset a or dataset b.
     */
    private String moleculeColumnName;
    private String name;

    protected AbstractMoleculeDistanceFunction(String name, String moleculeColumnName) {
        this.name = name;
        this.moleculeColumnName = moleculeColumnName;
    }

    /**
     * One function per molecule comparison in MoleculeUtil, each reading the given column.
     */
    public static List<AbstractMoleculeDistanceFunction> getFunctions(String moleculeColumnName) {
        // Builds a fresh list with new instances on every call; the list order is the order in
        // which the functions are added below.
        List<AbstractMoleculeDistanceFunction> functions = new ArrayList<AbstractMoleculeDistanceFunction>();
        functions.add(new AbstractMoleculeDistanceFunction("Tanimoto (chemical fingerprint)", moleculeColumnName) {
            @Override
            protected float evaluate(Molecule m1, Molecule m2) {
                return MoleculeUtil.getTanimoto(m1, m2);
            }
        });
        functions.add(new AbstractMoleculeDistanceFunction("Tanimoto (extended connectivity fingerprint)", moleculeColumnName) {
            @Override
            protected float evaluate(Molecule m1, Molecule m2) {
                return MoleculeUtil.getExtendedConnectivityFingerprintDistanceTanimoto(m1, m2);
            }
        });
        functions.add(new AbstractMoleculeDistanceFunction("Tanimoto (pharmacophore fingerprint)", moleculeColumnName) {
            @Override
            protected float evaluate(Molecule m1, Molecule m2) {
                return MoleculeUtil.getPharmacophoreFingerprintTanimoto(m1, m2);
            }
        });
        functions.add(new AbstractMoleculeDistanceFunction("BCUT distance", moleculeColumnName) {
            @Override
            protected float evaluate(Molecule m1, Molecule m2) {
                return MoleculeUtil.getBCUTDistance(m1, m2);
            }
        });
        functions.add(new AbstractMoleculeDistanceFunction("Shape distance", moleculeColumnName) {
            @Override
            protected float evaluate(Molecule m1, Molecule m2) {
                return MoleculeUtil.getShapeDistance(m1, m2);
            }
        });
        return functions;
    }

    /**
     * A row without a molecule gives NaN.
     */
    @Override
    public float evaluate(Dataset a, Dataset b, float[] weights, int i, int j) {
        // The cast requires the column to hold Molecule values; any other non-null value here
        // throws ClassCastException.
        Molecule m1 = (Molecule) a.getRowMetadata().getValue(i, moleculeColumnName);
        Molecule m2 = (Molecule) b.getRowMetadata().getValue(j, moleculeColumnName);
        if (m1 == null || m2 == null) {
            return Float.NaN;
        }
        return evaluate(m1, m2);
    }

    public String getMoleculeColumnName() {
        return moleculeColumnName;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Subclass hook, reached only with two non-null molecules; the weights passed to the public
     * evaluate never reach it.
     */
    protected abstract float evaluate(Molecule m1, Molecule m2);
}
