/*
 * Checks reading, writing and comparing molecules. getTanimoto gives 0 for one structure written
 * two ways and more than 0 for a different one, and toSmile output reads back to an equal
 * structure. Unparsable or empty text reads as null.
 */
package org.tornenex.genee.compound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chemaxon.struc.Molecule;

import org.junit.Test;

public class MoleculeUtilTest {

    @Test
    public void tanimotoIsZeroOnlyForTheSameStructure() {
        Molecule phenol = MoleculeUtil.read("c1ccccc1O");
        // A result of zero means the structures are equal, so the value acts as a distance rather
        // than a similarity.
        assertEquals(0f, MoleculeUtil.getTanimoto(phenol, MoleculeUtil.read("OC1=CC=CC=C1")), 1e-6f);
        assertTrue(MoleculeUtil.getTanimoto(phenol, MoleculeUtil.read("OC1CCCCC1")) > 0);
    }

    @Test
    public void toSmileReadsBackToTheSameStructure() {
        Molecule naphthol = MoleculeUtil.read("Oc1ccc2ccccc2c1");
        String smiles = MoleculeUtil.toSmile(naphthol);
        assertEquals(0f, MoleculeUtil.getTanimoto(naphthol, MoleculeUtil.read(smiles)), 1e-6f);
    }

    @Test
    public void unparsableTextGivesNull() {
        assertNull(MoleculeUtil.read("not( a smiles"));
        assertNull(MoleculeUtil.read(""));
    }
}
