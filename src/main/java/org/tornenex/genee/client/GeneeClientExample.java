/*
 * Fetches the server's current dataset, prints its row and column counts, then sends it back.
 */
package org.tornenex.genee.client;

import org.tornenex.genee.matrix.Dataset;

public class GeneeClientExample {
	public static void main(String[] args) throws Exception {
		GeneeClient client = new GeneeClient();
		Dataset dataset = client.fromGenee();
		System.out.println(dataset.getRowCount() + ", " + dataset.getColumnCount());
		client.toGenee(dataset);
	}
}
