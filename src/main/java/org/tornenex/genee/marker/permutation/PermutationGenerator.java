package org.tornenex.genee.marker.permutation;

/**
 * Walks through all n! orderings of 0..n-1 in lexicographic order, starting with the identity.
 */
public class PermutationGenerator {

    private int[] a;
    private long numLeft;
    private long total;

    /**
     * @param n number of elements; n! must fit in a long (n <= 20)
     */
    public PermutationGenerator(int n) {
        if (n > 20) {
            throw new IllegalArgumentException("Max 20");
        }
        a = new int[n];
        total = 1;
        for (int i = 2; i <= n; i++) {
            total *= i;
        }
        for (int i = 0; i < n; i++) {
            a[i] = i;
        }
        numLeft = total;
    }

    public boolean hasMore() {
        return numLeft > 0;
    }

    /**
     * @return a new array holding the next permutation
     */
    public int[] getNext() {
        if (numLeft == total) {
            numLeft--;
            return a.clone();
        }

        // Find the rightmost j with a[j] < a[j+1], swap it with the smallest larger element to its
        // right, then reverse the tail so it is in ascending order again.
        int j = a.length - 2;
        while (a[j] > a[j + 1]) {
            j--;
        }
        int k = a.length - 1;
        while (a[j] > a[k]) {
            k--;
        }
        int temp = a[k];
        a[k] = a[j];
        a[j] = temp;

        for (int r = a.length - 1, s = j + 1; r > s; r--, s++) {
            temp = a[s];
            a[s] = a[r];
            a[r] = temp;
        }

        numLeft--;
        return a.clone();
    }
}
