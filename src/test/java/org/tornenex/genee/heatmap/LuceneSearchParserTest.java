package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class LuceneSearchParserTest {

    @Test
    public void aTermExcludedInsideParenthesesDoesNotMatch() {
        DefaultListModel<String> list = new DefaultListModel<String>();
        list.addElement("red apple");
        list.addElement("green apple");
        list.addElement("red pear");
        LuceneSearchParser.IndexedSearchPredicate predicate = LuceneSearchParser.parse(
                new LuceneSearchParser.SearchPredicateAdapterCreator() {
                    public LuceneSearchParser.IndexedSearchPredicate create(LuceneSearchParser.InternalSearchPredicate search) {
                        return new LuceneSearchParser.ListModelSearchPredicateAdapter(search);
                    }
                }, "pear (apple -green)", false, true, LuceneSearchParser.CONTAINS, "All");
        predicate.setData(list);
        assertTrue(predicate.accept(0));
        assertFalse(predicate.accept(1));
        assertTrue(predicate.accept(2));
    }
}
