package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class LuceneSearchParserTest {

    private static LuceneSearchParser.IndexedSearchPredicate parse(String query) {
        DefaultListModel<String> list = new DefaultListModel<String>();
        list.addElement("red apple");
        list.addElement("green apple");
        list.addElement("red pear");
        LuceneSearchParser.IndexedSearchPredicate predicate = LuceneSearchParser.parse(
                new LuceneSearchParser.SearchPredicateAdapterCreator() {
                    public LuceneSearchParser.IndexedSearchPredicate create(LuceneSearchParser.InternalSearchPredicate search) {
                        return new LuceneSearchParser.ListModelSearchPredicateAdapter(search);
                    }
                }, query, false, true, LuceneSearchParser.CONTAINS, "All");
        predicate.setData(list);
        return predicate;
    }

    @Test
    public void aTermExcludedInsideParenthesesDoesNotMatch() {
        LuceneSearchParser.IndexedSearchPredicate predicate = parse("pear (apple -green)");
        assertTrue(predicate.accept(0));
        assertFalse(predicate.accept(1));
        assertTrue(predicate.accept(2));
    }

    /**
     * Fuzzy terms are not searched: alone they match nothing, and beside other terms they leave
     * the other terms' matches.
     */
    @Test
    public void aFuzzyTermMatchesNothingAndLeavesTheOtherTerms() {
        assertFalse(parse("pear~").accept(2));
        LuceneSearchParser.IndexedSearchPredicate predicate = parse("green (pear apel~)");
        assertTrue(predicate.accept(1));
        assertTrue(predicate.accept(2));
        assertFalse(predicate.accept(0));
    }
}
