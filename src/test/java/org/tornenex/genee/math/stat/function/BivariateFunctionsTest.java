/*
 * Checks PearsonCorrelation on lists that have a missing value and on an exactly reversed pair.
 */
package org.tornenex.genee.math.stat.function;

import static org.junit.Assert.assertEquals;

import gnu.trove.list.array.TFloatArrayList;

import org.junit.Test;
import org.tornenex.genee.math.stat.function.bivariate.PearsonCorrelation;
import org.tornenex.genee.matrix.FloatList;
import org.tornenex.genee.matrix.TroveFloatList;

public class BivariateFunctionsTest {

	private static FloatList list(float... values) {
		return new TroveFloatList(new TFloatArrayList(values));
	}

	@Test
	public void pearsonDropsPairsWithMissingValues() {
		// The pair (NaN, 100) is dropped, leaving 1, 2, 3 against 2, 4, 6, which are exactly
		// linear and give 1; keeping 100 would break that.
		FloatList x = list(1, 2, Float.NaN, 3);
		FloatList y = list(2, 4, 100, 6);
		assertEquals(1f, new PearsonCorrelation().evaluate(x, y), 1e-5f);
		// Exactly reversed lists give a correlation of -1.
		assertEquals(-1f, new PearsonCorrelation().evaluate(list(1, 2, 3), list(3, 2, 1)), 1e-5f);
	}
}
