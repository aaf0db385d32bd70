/*
 * Helpers for command-line tools that load a matrix dataset, optionally restricted to chosen row
 * and column ids. A single id that names an existing file is replaced by the members of the first
 * gene set read from that file. Ids are then mapped to positions through each axis's "id" vector
 * before reading, and any unknown id ends the process. Also formats two id lists as consecutive
 * index groups.
 */
package org.tornenex.genee.cmdline;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.io.matrix.gctx.GctxReader;
import org.tornenex.genee.io.matrix.geneset.GeneSetIO;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class CmdLineUtil {

	private CmdLineUtil() {
	}
	
	public static List<String> getIds(List<String> ids) throws IOException {
		if (ids.size() == 1 && new File(ids.get(0)).exists()) {
			ids = new ArrayList<String>(GeneSetIO.readGeneSetMatrix(ids.get(0)).get(0).getMembers());
		}
		return ids;
	}
	
	public static final int[] getIndicesForValues(Vector vector, List<?> values) {
		// Null or empty lists yield null, not an empty array.
		if (values == null || values.size() == 0) return null;
		Map<Object, Integer> valueToIndex = 
				VectorUtil.createValueToIndexMap(vector);
		int[] indices = new int[values.size()];
		for (int i = 0, size = values.size(); i < size; i++) {
			Object value = values.get(i);
			Integer index = valueToIndex.get(value);
			// An id missing from the vector prints a message and exits with status 1 rather than
			// throwing, so callers never receive a partial index array.
			if (index == null) {
				System.err.println(value + " not found.");
				System.exit(1);
			}
			indices[i] = index;
		}
		return indices;
	}

	public static Dataset read(String file, 
		List<String> rowIds, List<String> columnIds
	) throws Exception {
		// .gct files are read whole through the project reader, so ids are rejected because this
		// path does no subsetting.
		if (file.toLowerCase().endsWith(".gct")) {
			if ((rowIds != null && rowIds.size() > 0) || 
				(columnIds != null && columnIds.size() > 0)) {
				throw new RuntimeException(
					"Ids not supported for gct files");
			}
			return ProjectIO.readProject(file).getOriginalDataset();
		} else {
			int[] rowIndices = null;
			GctxReader reader = new GctxReader(file);
			try {
			if (rowIds != null) {
				if (rowIds.size() == 1 && new File(rowIds.get(0)).exists()) {
					rowIds = new ArrayList<String>(
						GeneSetIO.readGeneSetMatrix(rowIds.get(0)).get(0).
						getMembers());
				}
				Vector ids = reader.getRowsOrColumns(true).get("id");
				rowIndices = CmdLineUtil.getIndicesForValues(ids, rowIds);
			}
			int[] columnIndices = null;
			if (columnIds != null) {
				if (columnIds.size() == 1 && new File(columnIds.get(0)).exists()) {
					columnIds = new ArrayList<String>(
						GeneSetIO.readGeneSetMatrix(columnIds.get(0)).get(0).
						getMembers());
				}
				Vector ids = reader.getRowsOrColumns(false).get("id");
				columnIndices = CmdLineUtil.getIndicesForValues(ids, columnIds);
			}
			
			return reader.read(rowIndices, columnIndices, true, true, false);
			} finally {
				reader.close();
			}
		}
	}
	
	public static String toComparisonString(List<String> aIds, 
			List<String> bIds) {
		StringBuilder comparison = new StringBuilder();
		comparison.append("[");
		for (int i = 0; i < aIds.size(); i++) {
			if (i > 0) {
				comparison.append(",");
			}
			comparison.append(i);
		}
		comparison.append("] ");
		comparison.append("[");
		for (int i = 0; i < bIds.size(); i++) {
			if (i > 0) {
				comparison.append(",");
			}
			// Indices for b continue after those for a, so two a ids and three b ids give "[0,1]
			// [2,3,4]".
			comparison.append(i + aIds.size());
		}
		comparison.append("]");
		return comparison.toString();
	}
	
}
