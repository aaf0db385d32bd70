/*
 * Keeps rows whose precomputed Tanimoto value against one reference molecule lies within a min to
 * max range, and can also drop rows whose value is exactly zero. setValueProvider must run before
 * accept, because it fills the per-row array that accept reads.
 */
package org.tornenex.genee.filter;

import chemaxon.struc.Molecule;

import java.util.Arrays;

import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.matrix.Vector;

public class TanimotoIndexedFilter implements IndexedFilter {

    private float[] distMatrix;
    private boolean excludeSame = true;
    private Molecule molecule;
    private float maxDistance = 0.2f;
    private float minDistance = 0.0f;
    private String name;

    public TanimotoIndexedFilter(String name, Molecule m) {
        this.name = name;
        molecule = m;
    }

    /**
     * NaN entries fail both comparisons and are rejected. For example, with the defaults 0 and
     * 0.2, a value of 0.15 passes, 0.3 fails, and 0 passes only when excludeSame is false.
     */
    public boolean accept(int index) {
        float dist = distMatrix[index];
        if (dist <= maxDistance && dist >= minDistance) {
            if (!excludeSame) return true;
            if (dist != 0.0f) return true;
        }
        return false;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setExcludeSame(boolean excludeSame) {
        this.excludeSame = excludeSame;
    }

    public void setValueProvider(Vector moleculeProvider) {
        distMatrix = new float[moleculeProvider.size()];
        // Rows start as NaN, so any row whose molecule is null is rejected by accept. When there
        // is no reference molecule, every row is rejected.
        Arrays.fill(distMatrix, Float.NaN);
        if (molecule != null) {
            int size = moleculeProvider.size();
            for (int i = 0; i < size; i++) {
                Molecule m = (Molecule) moleculeProvider.getValue(i);
                if (m != null) {
                    distMatrix[i] = MoleculeUtil.getTanimoto(molecule, m);
                }
            }
        }
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public String toString() {
        return name;
    }
}
