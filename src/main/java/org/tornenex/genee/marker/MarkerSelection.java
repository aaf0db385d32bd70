package org.tornenex.genee.marker;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.tornenex.genee.marker.permutation.ContinuousCompletePermuter;
import org.tornenex.genee.marker.permutation.PermutationGenerator;
import org.tornenex.genee.marker.permutation.Permuter;
import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.math.stat.function.bivariate.TTest;
import org.tornenex.genee.matrix.ArrayFloatList;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DefaultClassVector;
import org.tornenex.genee.matrix.FloatList;
import org.tornenex.genee.stats.Sorting;

/**
 * Scores every row of a dataset with a bivariate statistic and tests the scores by permutation.
 * <p/>
 * With a class vector the statistic compares the columns of class 0 with those of class 1 and the
 * class labels are permuted. Without one (null) each row is compared with a reference profile and
 * the reference values are permuted. In asymptotic mode the statistic gives the p-value itself (e.g.
 * AsymptoticTTest) and the score is the t statistic.
 * <p/>
 * Test direction 0 looks for scores higher than chance (class 0 up), 1 for lower scores (class 1
 * up), 2 for both: two-sided p-values are twice the smaller one-sided one, at most 1.
 */
public class MarkerSelection {

    private static final int CLASS_ZERO_GREATER = 0;
    private static final int CLASS_ONE_GREATER = 1;
    private static final int TWO_SIDED = 2;

    private Dataset dataset;
    private DefaultClassVector classVector;
    private int numPermutations;
    private int testDirection;
    private boolean complete;
    private BivariateFloatListFunction function;
    private int seed;
    private boolean asymptotic;
    private FloatList reference;
    private boolean savePermutedScores;

    private float[] scores;
    private float[] pValues;
    private float[] fdr;
    private int[] kArray;
    private float[] lowerBound;
    private float[] upperBound;
    private float[] fwer;
    private float[] maxT;
    private float[][] savedPermutedScores;
    /** number of rows with a p-value, the number of tests for Bonferroni and FDR */
    private int numTests;

    /**
     * @param dataset      rows are scored
     * @param classVector  two classes over the columns, or null to compare each row with reference
     * @param permutations number of random permutations; ignored when complete or asymptotic
     * @param testDirection 0, 1 or 2 (see class comment)
     * @param balanced     not applied: the program asks for no balanced permutations (false)
     * @param complete     run every possible permutation
     * @param function     the statistic
     * @param seed         random number seed
     * @param covariate    not applied: the program gives no covariate (null)
     * @param asymptotic   take p-values from the statistic instead of permutations
     * @param reference    profile each row is compared with when classVector is null
     */
    public MarkerSelection(Dataset dataset, DefaultClassVector classVector, int permutations, int testDirection,
            boolean balanced, boolean complete, BivariateFloatListFunction function, int seed,
            DefaultClassVector covariate, boolean asymptotic, FloatList reference) {
        this.dataset = dataset;
        this.classVector = classVector;
        this.numPermutations = asymptotic ? 0 : Math.max(0, permutations);
        this.testDirection = testDirection;
        this.complete = complete && !asymptotic;
        this.function = function;
        this.seed = seed;
        this.asymptotic = asymptotic;
        this.reference = reference;
    }

    public void setSavePermutedScores(boolean savePermutedScores) {
        this.savePermutedScores = savePermutedScores;
    }

    public void execute() {
        int rows = dataset.getRowCount();
        scores = new float[rows];
        if (asymptotic) {
            executeAsymptotic();
            return;
        }
        int[] identity = classVector != null ? assignments() : range(reference.size());
        score(identity, scores);

        double possible = numberOfPossiblePermutations(identity);
        // Asking for at least as many random permutations as exist means running each once.
        if (!complete && possible <= numPermutations) {
            complete = true;
        }
        if (complete) {
            if (possible > Integer.MAX_VALUE) {
                throw new RuntimeException("Too many permutations (" + possible + ") for complete permutations.");
            }
            numPermutations = (int) possible;
        }

        Permuter permuter = createPermuter(identity);
        Tail up = new Tail(scores, 1);
        Tail down = new Tail(scores, -1);
        savedPermutedScores = savePermutedScores ? new float[numPermutations][] : null;
        float[] permutedScores = new float[rows];
        for (int n = 0; n < numPermutations; n++) {
            if (savedPermutedScores != null) {
                permutedScores = new float[rows];
                savedPermutedScores[n] = permutedScores;
            }
            score(permuter.next(), permutedScores);
            up.add(permutedScores);
            down.add(permutedScores);
        }

        int N = numPermutations;
        pValues = new float[rows];
        fwer = new float[rows];
        maxT = new float[rows];
        kArray = new int[rows];
        lowerBound = new float[rows];
        upperBound = new float[rows];
        float[] upMaxT = up.getStepDownMaxT(N);
        float[] downMaxT = down.getStepDownMaxT(N);
        for (int i = 0; i < rows; i++) {
            int k;
            if (testDirection == CLASS_ZERO_GREATER) {
                k = up.k[i];
                fwer[i] = (float) up.singleStep[i] / N;
                maxT[i] = upMaxT[i];
            } else if (testDirection == CLASS_ONE_GREATER) {
                k = down.k[i];
                fwer[i] = (float) down.singleStep[i] / N;
                maxT[i] = downMaxT[i];
            } else {
                k = Math.min(up.k[i], down.k[i]);
                fwer[i] = twoSided((float) Math.min(up.singleStep[i], down.singleStep[i]) / N);
                maxT[i] = twoSided(Math.min(upMaxT[i], downMaxT[i]));
            }
            kArray[i] = k;
            pValues[i] = testDirection == TWO_SIDED ? twoSided((float) k / N) : (float) k / N;
            if (N > 0 && !complete) {
                // 95% Clopper-Pearson interval of the p-value estimated from N random permutations
                float low = k == 0 ? 0 : (float) new BetaDistribution(null, k, N - k + 1).inverseCumulativeProbability(0.025);
                float high = k == N ? 1 : (float) new BetaDistribution(null, k + 1, N - k).inverseCumulativeProbability(0.975);
                lowerBound[i] = testDirection == TWO_SIDED ? twoSided(low) : low;
                upperBound[i] = testDirection == TWO_SIDED ? twoSided(high) : high;
            } else {
                lowerBound[i] = Float.NaN;
                upperBound[i] = Float.NaN;
            }
            if (Float.isNaN(scores[i])) {
                pValues[i] = fwer[i] = maxT[i] = lowerBound[i] = upperBound[i] = Float.NaN;
            }
        }
        computeFdr();
    }

    private void executeAsymptotic() {
        TTest tTest = new TTest();
        DatasetRowView zero = new DatasetRowView(dataset, classVector.getIndices(0));
        DatasetRowView one = new DatasetRowView(dataset, classVector.getIndices(1));
        pValues = new float[scores.length];
        for (int i = 0; i < scores.length; i++) {
            zero.setIndex(i);
            one.setIndex(i);
            float t = tTest.evaluate(zero, one);
            // the statistic's p-value is two-sided
            float p = function.evaluate(zero, one);
            scores[i] = t;
            if (testDirection == CLASS_ZERO_GREATER) {
                p = t > 0 ? p / 2 : 1 - p / 2;
            } else if (testDirection == CLASS_ONE_GREATER) {
                p = t < 0 ? p / 2 : 1 - p / 2;
            }
            pValues[i] = p;
        }
        computeFdr();
    }

    private static float twoSided(float p) {
        return Math.min(1, 2 * p);
    }

    /**
     * Benjamini-Hochberg: the i-th smallest of m p-values becomes min over j >= i of p(j) * m / j.
     */
    private void computeFdr() {
        numTests = 0;
        for (float p : pValues) {
            if (!Float.isNaN(p)) {
                numTests++;
            }
        }
        // NaN sorts after every number, so the first numTests indices are the p-values.
        int[] index = Sorting.index(pValues, true);
        fdr = new float[pValues.length];
        Arrays.fill(fdr, Float.NaN);
        float min = 1;
        for (int j = numTests - 1; j >= 0; j--) {
            int row = index[j];
            min = Math.min(min, pValues[row] * numTests / (j + 1));
            fdr[row] = min;
        }
    }

    /**
     * Scores every row. For two classes perm holds the class of each column; for a reference
     * profile, position j of the reference takes the value at perm[j].
     */
    private void score(int[] perm, float[] result) {
        if (classVector != null) {
            DatasetRowView zero = new DatasetRowView(dataset, positions(perm, 0));
            DatasetRowView one = new DatasetRowView(dataset, positions(perm, 1));
            for (int i = 0; i < result.length; i++) {
                zero.setIndex(i);
                one.setIndex(i);
                result[i] = function.evaluate(zero, one);
            }
        } else {
            FloatList permutedReference = new ArrayFloatList(perm.length);
            for (int j = 0; j < perm.length; j++) {
                permutedReference.setValue(j, reference.getValue(perm[j]));
            }
            DatasetRowView row = new DatasetRowView(dataset);
            for (int i = 0; i < result.length; i++) {
                row.setIndex(i);
                result[i] = function.evaluate(row, permutedReference);
            }
        }
    }

    /**
     * Class 0 or 1 of each column; other columns get -1 and take no part.
     */
    private int[] assignments() {
        int[] labels = new int[classVector.size()];
        for (int j = 0; j < labels.length; j++) {
            int a = classVector.getAssignment(j);
            labels[j] = a == 0 || a == 1 ? a : -1;
        }
        return labels;
    }

    private static int[] range(int n) {
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = i;
        }
        return r;
    }

    private static int[] positions(int[] labels, int label) {
        int count = 0;
        for (int l : labels) {
            if (l == label) {
                count++;
            }
        }
        int[] p = new int[count];
        count = 0;
        for (int j = 0; j < labels.length; j++) {
            if (labels[j] == label) {
                p[count++] = j;
            }
        }
        return p;
    }

    /**
     * choose(A + B, A) relabelings for two classes, n! orderings of a reference profile.
     */
    private double numberOfPossiblePermutations(int[] identity) {
        double count = 1;
        if (classVector != null) {
            int a = positions(identity, 0).length;
            int n = a + positions(identity, 1).length;
            for (int i = 1; i <= a; i++) {
                count = count * (n - a + i) / i;
            }
            return Math.rint(count);
        }
        for (int i = 2; i <= identity.length; i++) {
            count *= i;
        }
        return count;
    }

    private Permuter createPermuter(final int[] identity) {
        if (classVector == null) {
            if (complete) {
                return new ContinuousCompletePermuter(new PermutationGenerator(identity.length));
            }
            return new RandomPermuter(identity, identity, new Random(seed));
        }
        final int[] zero = positions(identity, 0);
        final int[] one = positions(identity, 1);
        final int[] all = new int[zero.length + one.length];
        System.arraycopy(zero, 0, all, 0, zero.length);
        System.arraycopy(one, 0, all, zero.length, one.length);
        if (complete) {
            return new CompleteTwoClassPermuter(identity, all, zero.length);
        }
        return new RandomPermuter(identity, all, new Random(seed));
    }

    /**
     * Shuffles the values at the given positions.
     */
    private static class RandomPermuter implements Permuter {
        private int[] values;
        private int[] positions;
        private Random random;

        RandomPermuter(int[] values, int[] positions, Random random) {
            this.values = values;
            this.positions = positions;
            this.random = random;
        }

        @Override
        public int[] next() {
            int[] v = new int[positions.length];
            for (int j = 0; j < v.length; j++) {
                v[j] = values[positions[j]];
            }
            for (int i = v.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int tmp = v[i];
                v[i] = v[j];
                v[j] = tmp;
            }
            int[] result = values.clone();
            for (int j = 0; j < v.length; j++) {
                result[positions[j]] = v[j];
            }
            return result;
        }
    }

    /**
     * Every choice of A columns for class 0 among the A + B labelled columns, in lexicographic
     * order starting with the observed labels.
     */
    private static class CompleteTwoClassPermuter implements Permuter {
        private int[] labels;
        private int[] all;
        private int[] chosen;
        private boolean first = true;

        /**
         * @param all the labelled columns, the zeroCount columns of class 0 first
         */
        CompleteTwoClassPermuter(int[] labels, int[] all, int zeroCount) {
            this.labels = labels;
            this.all = all;
            chosen = range(zeroCount);
        }

        @Override
        public int[] next() {
            if (!first) {
                int n = all.length;
                int k = chosen.length;
                int i = k - 1;
                while (chosen[i] == n - k + i) {
                    i--;
                }
                chosen[i]++;
                for (int j = i + 1; j < k; j++) {
                    chosen[j] = chosen[j - 1] + 1;
                }
            }
            first = false;
            int[] result = labels.clone();
            for (int position : all) {
                result[position] = 1;
            }
            for (int c : chosen) {
                result[all[c]] = 0;
            }
            return result;
        }
    }

    /**
     * Counts for one tail; sign -1 turns the lower tail into an upper one.
     */
    private static class Tail {
        private float sign;
        private float[] observed;
        /** rows with a score, most extreme first */
        private int[] order;
        /** permutations where the row's own permuted score is at least as extreme */
        private int[] k;
        /** permutations where the most extreme permuted score of all rows is at least as extreme */
        private int[] singleStep;
        /** as singleStep, over the rows no more extreme than this one (Westfall-Young step-down) */
        private int[] stepDown;

        Tail(float[] scores, float sign) {
            this.sign = sign;
            observed = new float[scores.length];
            int count = 0;
            for (int i = 0; i < scores.length; i++) {
                observed[i] = sign * scores[i];
                if (!Float.isNaN(scores[i])) {
                    count++;
                }
            }
            int[] index = Sorting.index(observed, true);
            order = new int[count];
            for (int j = 0; j < count; j++) {
                order[j] = index[count - 1 - j];
            }
            k = new int[scores.length];
            singleStep = new int[scores.length];
            stepDown = new int[scores.length];
        }

        void add(float[] permuted) {
            float max = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < permuted.length; i++) {
                float v = sign * permuted[i];
                if (v >= observed[i]) {
                    k[i]++;
                }
                if (v > max) {
                    max = v;
                }
            }
            for (int i = 0; i < permuted.length; i++) {
                if (max >= observed[i]) {
                    singleStep[i]++;
                }
            }
            float u = Float.NEGATIVE_INFINITY;
            for (int j = order.length - 1; j >= 0; j--) {
                int row = order[j];
                float v = sign * permuted[row];
                if (v > u) {
                    u = v;
                }
                if (u >= observed[row]) {
                    stepDown[row]++;
                }
            }
        }

        /**
         * Step-down p-values made monotone: never below that of a more extreme row.
         */
        float[] getStepDownMaxT(int N) {
            float[] p = new float[observed.length];
            Arrays.fill(p, Float.NaN);
            float previous = 0;
            for (int row : order) {
                previous = Math.max(previous, (float) stepDown[row] / N);
                p[row] = previous;
            }
            return p;
        }
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isAsymptotic() {
        return asymptotic;
    }

    public float[] getScores() {
        return scores;
    }

    public float[] getRowSpecificPValues() {
        return pValues;
    }

    /**
     * @return Benjamini-Hochberg false discovery rates
     */
    public float[] getFdr() {
        return fdr;
    }

    public float getBonferroni(int row) {
        return Math.min(1, pValues[row] * numTests);
    }

    public int[] getKArray() {
        return kArray;
    }

    public float[] getLowerBound() {
        return lowerBound;
    }

    public float[] getUpperBound() {
        return upperBound;
    }

    public float[] getFwer() {
        return fwer;
    }

    public float[] getMaxT() {
        return maxT;
    }

    public int getNumPermutations() {
        return numPermutations;
    }

    public BivariateFloatListFunction getFunction() {
        return function;
    }

    /**
     * @return permuted scores [permutation][row], or null unless saving was asked for
     */
    public float[][] getSavedPermutedScores() {
        return savedPermutedScores;
    }
}
