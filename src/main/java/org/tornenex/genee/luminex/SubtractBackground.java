/*
 * A plate operation labelled Background that subtracts a plate value from each dataset value,
 * given a metadata field name and one or a set of field values.
 */
package org.tornenex.genee.luminex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.tornenex.genee.matrix.Dataset;

// simply subtracts the background from the values
public class SubtractBackground extends AbstractPlateOperation {

	public SubtractBackground(Dataset dataset, String metadataFieldName, Object fieldValue) {
        super("Background", dataset, metadataFieldName, new HashSet<Object>(Arrays.asList(fieldValue) ));
	}

    public SubtractBackground(Dataset dataset, String metadataFieldName, Set<Object> fieldValues) {
        super("Background", dataset, metadataFieldName, fieldValues);
    }
    
    /**
     * Example: a value of 500 with a plate value of 120 gives 380; results can fall below zero.
     */
    protected float transform(float datasetValue, float plateValue) {
		return datasetValue - plateValue;
	}
}
