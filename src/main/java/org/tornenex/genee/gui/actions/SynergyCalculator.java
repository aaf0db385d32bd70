/*
 * Scores how two compounds interact in each column of a dataset whose rows are treatment
 * conditions, with doses and compound names held in row metadata. execute first sorts row indices
 * into baseline rows (both doses zero), solo rows (one dose zero, the other positive) and groups
 * of all rows by compound pair plus additional fields. For each group it then appends output rows
 * for every combination row with matching solo doses, followed by the baseline and all solo rows
 * of both compounds. Each output cell holds, in synergy, the transformed combination value minus
 * the Bliss or additive expectation and, in viability, the raw combination value, with a
 * SynergyRaw in series 1 of both. createSynergyScoreMatrix reads synergy, so it needs execute to
 * have run first.
 */
package org.tornenex.genee.gui.actions;

import gnu.trove.list.array.TIntArrayList;

import java.util.HashMap;
import java.util.Map;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.UnivariateFloatFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.ResizableRowsDataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class SynergyCalculator {
    /**
     * One row per emitted point; a column's value is combination minus expectation. Stays null
     * until execute assigns a new dataset.
     */
    private ResizableRowsDataset synergy;
    /**
     * Row-aligned with synergy but holds the untransformed combination value instead of a score.
     */
    private ResizableRowsDataset viability;

    /**
     * All row indices kept in the lookup maps of execute refer to rows of this dataset.
     */
    private Dataset filteredSortedDataset;
    private String concentrationOneField;
    private String concentrationTwoField;
    private String compoundOneField;
    private String compoundTwoField;
    /**
     * Extra row metadata fields that, together with a compound field, identify a compound; on
     * their own they key the baseline rows. May be empty.
     */
    private String[] additionalFields;
    /**
     * True picks the Bliss expectation a + b - a*b; false picks the additive a + b.
     */
    private boolean bliss;

    /**
     * Applied to the combination and solo values before scoring; viability keeps the value from
     * before this step.
     */
    private UnivariateFloatFunction transformation;

    public SynergyCalculator(final Dataset filteredSortedDataset, final String concentrationOneField,
                             final String concentrationTwoField, final String compoundOneField,
                             final String compoundTwoField, final boolean bliss,
                             final String[] additionalFields, final UnivariateFloatFunction transformation) {
        this.filteredSortedDataset = filteredSortedDataset;
        this.concentrationOneField = concentrationOneField;
        this.concentrationTwoField = concentrationTwoField;
        this.compoundOneField = compoundOneField;
        this.compoundTwoField = compoundTwoField;
        this.bliss = bliss;
        this.additionalFields = additionalFields;
        this.transformation = transformation;
    }

    /**
     * Concentration vectors must hold Number values, since they are cast below. A null
     * concentration is neither treated nor untreated, so that row is never used as baseline or
     * solo.
     */
    public void execute() {
        final Vector concentrationOneVector = filteredSortedDataset.getRowMetadata().get(concentrationOneField);
        final Vector concentrationTwoVector = filteredSortedDataset.getRowMetadata().get(concentrationTwoField);
        // Slot 0 is the compound field and the rest mirror additionalFields, so a compound's
        // identity includes those extra values.
        final Vector[] compoundOneFields = new Vector[1+additionalFields.length];
        compoundOneFields[0] = filteredSortedDataset.getRowMetadata().get(compoundOneField);
        final Vector[] compoundTwoFields = new Vector[1+additionalFields.length];
        compoundTwoFields[0] = filteredSortedDataset.getRowMetadata().get(compoundTwoField);
        for (int i = 0; i < additionalFields.length; i++) {
            compoundOneFields[i+1] = filteredSortedDataset.getRowMetadata().get(additionalFields[i]);
            compoundTwoFields[i+1] = filteredSortedDataset.getRowMetadata().get(additionalFields[i]);
        }

        // Keyed by compound identity, then by dose object. A repeated compound and dose overwrites
        // the entry, so the last such row in dataset order wins.
        final Map<Identifier, Map<Object, Integer>> compoundToDoseToTreatedSoloIndex = new HashMap<Identifier, Map<Object, Integer>>();
        // One baseline row per combination of additional-field values; duplicates keep the last
        // row.
        final Map<Identifier, Integer> additionalFieldsToBothUntreatedIndex = new HashMap<Identifier, Integer>();

        int nrows = filteredSortedDataset.getRowCount();
        for (int i = 0; i < nrows; i++) {
            final Number conc1 = (Number) concentrationOneVector.getValue(i);
            final Number conc2 = (Number) concentrationTwoVector.getValue(i);

            // Rows with both doses positive match none of these branches; they are reached only
            // through pairToRows below.
            if (isUntreated(conc1) && isUntreated(conc2)) {
                Identifier id = VectorUtil.createIdentifier(filteredSortedDataset.getRowMetadata(), additionalFields, i);
                additionalFieldsToBothUntreatedIndex.put(id, i);
            }
            else if (isUntreated(conc1) && isTreated(conc2)) {
                Identifier compoundId = VectorUtil.createIdentifier(filteredSortedDataset.getRowMetadata(), compoundTwoFields, i);
                Map<Object, Integer> doseToIndex = compoundToDoseToTreatedSoloIndex.get(compoundId);
                if (doseToIndex == null) {
                    doseToIndex = new HashMap<Object, Integer>();
                    compoundToDoseToTreatedSoloIndex.put(compoundId, doseToIndex);
                }
                doseToIndex.put(conc2, i);
            }
            else if (isUntreated(conc2) && isTreated(conc1)) {
                Identifier compoundId = VectorUtil.createIdentifier(filteredSortedDataset.getRowMetadata(), compoundOneFields, i);
                Map<Object, Integer> doseToIndex = compoundToDoseToTreatedSoloIndex.get(compoundId);
                if (doseToIndex == null) {
                    doseToIndex = new HashMap<Object, Integer>();
                    compoundToDoseToTreatedSoloIndex.put(compoundId, doseToIndex);
                }
                doseToIndex.put(conc1, i);
            }
        }

        final String[] pairFieldNames = new String[2 + additionalFields.length];
        pairFieldNames[0] = compoundOneField;
        pairFieldNames[1] = compoundTwoField;
        final int length = additionalFields.length;
        for (int i = 0; i < length; i++) {
            pairFieldNames[i+2] = additionalFields[i];
        }
        // Every row is grouped here, including baseline and solo rows of the pair.
        final Map<Identifier, TIntArrayList> pairToRows = VectorUtil.createValuesToIndicesMap(MetadataUtil.getVectors(filteredSortedDataset.getRowMetadata(), pairFieldNames));

        // Both outputs start with no rows and the input's column count; each output row is
        // appended with nextRow before it is written.
        synergy = new ResizableRowsDataset(filteredSortedDataset.getName(), filteredSortedDataset.getColumnCount());
        viability = new ResizableRowsDataset(filteredSortedDataset.getName(), filteredSortedDataset.getColumnCount());

        // copy the row metadata from the filtered & sorted dataset
        int count = filteredSortedDataset.getRowMetadata().getMetadataCount();
        // Only synergy receives the metadata vectors; viability takes synergy's metadata after the
        // loop.
        for (int i = 0; i < count; i++) {
            Vector src = filteredSortedDataset.getRowMetadata().get(i);
            Vector dest = synergy.getRowMetadata().add(src.getName(), filteredSortedDataset.getRowMetadata().get(i).getColumnClass());
            VectorUtil.copyProperties(src, dest);
        }
        // Series 1 carries the SynergyRaw object for each cell; series 0 keeps the float.
        synergy.addSeries("Synergy", SynergyRaw.class);
        viability.addSeries("Synergy", SynergyRaw.class);

        int resultRowIndex = 0;
        for (final Identifier id : pairToRows.keySet()) {
            final TIntArrayList rows = pairToRows.get(id);
            // All rows in a group share the compound and additional-field values, so the first row
            // yields the same identities as any other.
            final Identifier compoundOneId = VectorUtil.createIdentifier(filteredSortedDataset.getRowMetadata(), compoundOneFields, rows.getQuick(0));
            final Identifier compoundTwoId = VectorUtil.createIdentifier(filteredSortedDataset.getRowMetadata(), compoundTwoFields, rows.getQuick(0));
            // The baseline and solo rows are appended only for pairs that produced at least one
            // combination row.
            boolean added = false;
            final int nrows1 = rows.size();
            // Rows are visited in the dataset's order. A row whose doses have no solo match is
            // skipped. The loop stops if either compound has no solo rows at all.
            for (int i = 0; i < nrows1; i++) {
                final int comboRowIndex = rows.getQuick(i);
                final Object conc1 = concentrationOneVector.getValue(comboRowIndex);
                final Map<Object, Integer> dose1ToIndex = compoundToDoseToTreatedSoloIndex.get(compoundOneId);
                final Object conc2 = concentrationTwoVector.getValue(comboRowIndex);
                final Map<Object, Integer> dose2ToIndex = compoundToDoseToTreatedSoloIndex.get(compoundTwoId);
                // Solo-map keys all have floatValue above zero, so a zero dose from a baseline or
                // solo row in this group finds no entry and is skipped at the continue below.
                if (dose1ToIndex != null && dose2ToIndex != null) {
                    final Integer treatedAloneRowIndex1 = dose1ToIndex.get(conc1);
                    final Integer treatedAloneRowIndex2 = dose2ToIndex.get(conc2);
                    if (treatedAloneRowIndex1 != null && treatedAloneRowIndex2 != null) {
                        added = true;
                        // resultRowIndex equals the number of rows written so far, so after
                        // nextRow it addresses the new last row.
                        synergy.nextRow();
                        viability.nextRow();
                        computeSynergy(comboRowIndex, treatedAloneRowIndex1, treatedAloneRowIndex2, resultRowIndex);
                        // Copies every metadata value of the combination row, both concentrations
                        // included.
                        for (int k = 0; k < filteredSortedDataset.getRowMetadata().getMetadataCount(); k++) {
                            synergy.getRowMetadata().get(k).setValue(resultRowIndex, filteredSortedDataset.getRowMetadata().get(k).getValue(comboRowIndex));
                        }
                        resultRowIndex++;
                    }
                    else {
                        continue;
                    }
                }
                else {
                    break;
                }
            }
            final boolean addUntreated = true;
            if (addUntreated && added) {
                final Identifier additionalFielsdId = VectorUtil.createIdentifier(filteredSortedDataset.getRowMetadata(), additionalFields, rows.getQuick(0));
                // Precondition: a pair that got a combination row needs a baseline row with the
                // same additional fields, or unboxing the null from get throws
                // NullPointerException.
                final int bothUntreatedIndex = additionalFieldsToBothUntreatedIndex.get(additionalFielsdId);

                // add the point where both compounds are untreated
                synergy.nextRow();
                viability.nextRow();
                // The baseline row takes pair and additional-field values from the group's first
                // row; both concentrations are then forced to 0 and other metadata stays unset.
                for (final String field : pairFieldNames) {
                    synergy.getRowMetadata().get(field).setValue(resultRowIndex, filteredSortedDataset.getRowMetadata().get(field).getValue(rows.getQuick(0)));
                }
                synergy.getRowMetadata().get(concentrationTwoField).setValue(resultRowIndex, 0f);
                synergy.getRowMetadata().get(concentrationOneField).setValue(resultRowIndex, 0f);
                // Passing the baseline as combination and both solos scores it against an
                // expectation built from itself.
                computeSynergy(bothUntreatedIndex, bothUntreatedIndex, bothUntreatedIndex, resultRowIndex++);

                // add all the data points where the first compound is untreated and the second treated
                final Map<Object, Integer> dose2ToIndex = compoundToDoseToTreatedSoloIndex.get(compoundTwoId);
                if (dose2ToIndex != null) {
                    // HashMap iteration order is unspecified, so solo rows are appended in no
                    // fixed dose order.
                    for (final Object dose : dose2ToIndex.keySet()) {
                        synergy.nextRow();
                        viability.nextRow();
                        final int comboRowIndex = dose2ToIndex.get(dose);
                        for (Vector field : compoundTwoFields) {
                            synergy.getRowMetadata().get(field.getName()).setValue(resultRowIndex, filteredSortedDataset.getRowMetadata().get(field.getName()).getValue(comboRowIndex));
                        }
                        synergy.getRowMetadata().get(concentrationTwoField).setValue(resultRowIndex, dose);
                        synergy.getRowMetadata().get(concentrationOneField).setValue(resultRowIndex, 0f);
                        synergy.getRowMetadata().get(compoundOneField).setValue(resultRowIndex, filteredSortedDataset.getRowMetadata().get(compoundOneField).getValue(rows.getQuick(0)));
                        // The solo row serves as combination and as compound two's value while the
                        // baseline stands in for compound one, so the expectation uses the
                        // untreated value as a.
                        computeSynergy(comboRowIndex, bothUntreatedIndex, comboRowIndex, resultRowIndex++);
                    }
                }
                // add all the data points where the second compound is untreated and the first is treated
                final Map<Object, Integer> dose1ToIndex = compoundToDoseToTreatedSoloIndex.get(compoundOneId);
                if (dose1ToIndex != null) {
                    for (final Object dose : dose1ToIndex.keySet()) {
                        synergy.nextRow();
                        viability.nextRow();
                        final int comboRowIndex = dose1ToIndex.get(dose);
                        for (Vector field : compoundOneFields) {
                            synergy.getRowMetadata().get(field.getName()).setValue(resultRowIndex, filteredSortedDataset.getRowMetadata().get(field.getName()).getValue(comboRowIndex));
                        }
                        synergy.getRowMetadata().get(concentrationOneField).setValue(resultRowIndex, dose);
                        synergy.getRowMetadata().get(concentrationTwoField).setValue(resultRowIndex, 0f);
                        synergy.getRowMetadata().get(compoundTwoField).setValue(resultRowIndex, filteredSortedDataset.getRowMetadata().get(compoundTwoField).getValue(rows.getQuick(0)));
                        // Mirror of the loop above: compound one's solo row is combination and a,
                        // and the baseline supplies b.
                        computeSynergy(comboRowIndex, comboRowIndex, bothUntreatedIndex, resultRowIndex++);
                    }
                }
            }
        }

        // Giving viability synergy's metadata makes both outputs label their rows identically.
        viability.setRowMetadata(synergy.getRowMetadata());
        viability.setColumnMetadata(synergy.getColumnMetadata());

        // copy the column metadata from the filtered & sorted dataset
        MetadataUtil.copy(filteredSortedDataset.getColumnMetadata(), synergy.getColumnMetadata());
    }

    public ResizableRowsDataset getSynergy() {
        return synergy;
    }

    public ResizableRowsDataset getViability() {
        return viability;
    }

    public void setSynergy(ResizableRowsDataset synergy) {
        this.synergy = synergy;
    }
    public void setViability(ResizableRowsDataset viability) {
        this.viability = viability;
    }

    /**
     * Example with identity transformation, a=0.2, b=0.3, combo=0.6: Bliss gives 0.6 - (0.5 -
     * 0.06) = 0.16, additive gives 0.6 - 0.5 = 0.1. Positive means the combination exceeds the
     * expectation.
     */
    private void computeSynergy(int comboRowIndex, int treatedAloneRowIndex1, int treatedAloneRowIndex2, int resultRowIndex) {
        final int ncols = filteredSortedDataset.getColumnCount();
        for (int j = 0; j < ncols; j++) {
            final float _combo = filteredSortedDataset.getValue(comboRowIndex, j);
            final float _a = filteredSortedDataset.getValue(treatedAloneRowIndex1, j);
            final float _b = filteredSortedDataset.getValue(treatedAloneRowIndex2, j);

            final float combo = transformation.evaluate(_combo);
            final float a = transformation.evaluate(_a);
            final float b = transformation.evaluate(_b);

            float c;
            if (bliss) {
                c = combo - (a + b - (a * b));
            }
            else {
                c = combo - (a + b);
            }

            synergy.setValue(resultRowIndex, j, c);
            // The raw value from the input, before transformation.
            viability.setValue(resultRowIndex, j, filteredSortedDataset.getValue(comboRowIndex, j));

            // Holds the untransformed values; the same instance goes into both outputs.
            SynergyRaw raw = new SynergyRaw(_a, _b, _combo);

            synergy.setObjectValue(resultRowIndex, j, raw, 1);
            viability.setObjectValue(resultRowIndex, j, raw, 1);
        }
    }

    /**
     * Collapses synergy to one row per pair plus additional fields. Only rows with both
     * concentrations nonzero count, so baseline and solo rows added by execute are left out, and
     * negative scores are clamped to 0: scores -0.2, 0.1, 0.3 reach summaryFunction as 0, 0.1,
     * 0.3. A group with no such rows passes an empty list.
     */
    public Dataset createSynergyScoreMatrix(final FloatListFunction summaryFunction) {
        final String[] vectorNames = new String[2+additionalFields.length];
        vectorNames[0] = compoundOneField;
        vectorNames[1] = compoundTwoField;
        final int length = additionalFields.length;
        for (int i = 0; i < length; i++) {
            vectorNames[i+2] = additionalFields[i];
        }

        final Dataset synergy = this.synergy;
        final Map<Identifier, TIntArrayList> pairToRowIndices = VectorUtil.createValuesToIndicesMap(MetadataUtil.getVectors(synergy.getRowMetadata(), vectorNames));
        // Row count is the number of distinct groups.
        final RowMajorArray2DDataset scores = new RowMajorArray2DDataset("Synergy-score", pairToRowIndices.size(), synergy.getColumnCount());
        scores.setColumnMetadata(synergy.getColumnMetadata());
        for (final String name : vectorNames) {
            final Vector v = synergy.getRowMetadata().get(name);
            final Vector scoreVector = scores.getRowMetadata().add(name, v.getColumnClass());
            // The comparator is carried over so the score rows sort like the source metadata.
            scoreVector.setComparator(v.getComparator());
            VectorUtil.copyProperties(v, scoreVector);
        }

        int resultRowIndex = 0;
        for (final Identifier id : pairToRowIndices.keySet()) {
            final int[] rows = pairToRowIndices.get(id).toArray();
            final Dataset synergySubset = DatasetUtil.sliceView(synergy, rows, null);
            for (final String name : vectorNames) {
                final Vector v = synergySubset.getRowMetadata().get(name);
                // Every row of the subset shares these field values, so row 0 speaks for the
                // group.
                scores.getRowMetadata().get(name).setValue(resultRowIndex, v.getValue(0));
            }

            final int ncols = synergy.getColumnCount();
            for (int j = 0; j < ncols; j++) {
                TroveFloatList values = new TroveFloatList();
                final int nrows = synergySubset.getRowCount();
                for (int i = 0; i < nrows; i++) {
                    final float conc1 = ((Number) synergySubset.getRowMetadata().get(concentrationOneField).getValue(i)).floatValue();
                    final float conc2 = ((Number) synergySubset.getRowMetadata().get(concentrationTwoField).getValue(i)).floatValue();
                    if (conc1 != 0f && conc2 != 0f) {
                        float val = synergySubset.getValue(i, j);
                        if (val < 0f) {
                            val = 0f;
                        }
                        values.add(val);
                    }
                }
                scores.setValue(resultRowIndex, j, summaryFunction.evaluate(values));
            }

            resultRowIndex++;
        }
        return scores;
    }

    /**
     * Strictly positive only: null, zero and negative doses are not treated; -1 is neither treated
     * nor untreated.
     */
    public static boolean isTreated(Number n) {
        return n != null && n.floatValue() > 0f;
    }

    public static boolean isUntreated(Number n) {
        return n != null && n.floatValue() == 0f;
    }

    /**
     * Keeps the untransformed solo and combination values for one cell; toString renders them as
     * "a:…, b:…, combined:…" via Formatter.
     */
    private static class SynergyRaw {
        private float val1;
        private float val2;
        private float joint;
        public SynergyRaw(float val1, float val2, float joint) {
            this.val1 = val1;
            this.val2 = val2;
            this.joint = joint;
        }
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("a:");
            sb.append(Formatter.format(val1));
            sb.append(", b:");
            sb.append(Formatter.format(val2));
            sb.append(", combined:");
            sb.append(Formatter.format(joint));
            return sb.toString();
        }
    }
}
