/*
 * Exercises the quick-search query parser against three kinds of data: a list model, a filterable
 * table model and a ranked list. Each predicate is built by parse from an adapter factory and a
 * query. It is then bound to its data with setData before accept is asked about item indices.
 */
package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.DefaultListModel;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.rankedlist.DefaultRankedList;
import org.tornenex.genee.table.FilterableTableModel;

public class LuceneSearchParserTest {

    /**
     * Parses as a quick search does it: case-insensitive, OR, contains, over all fields.
     */
    private static LuceneSearchParser.IndexedSearchPredicate parse(LuceneSearchParser.SearchPredicateAdapterCreator creator, String query, Object data) {
        LuceneSearchParser.IndexedSearchPredicate predicate = LuceneSearchParser.parse(creator, query, false, true, LuceneSearchParser.CONTAINS, "All");
        predicate.setData(data);
        return predicate;
    }

    private static LuceneSearchParser.IndexedSearchPredicate parse(String query) {
        DefaultListModel<String> list = new DefaultListModel<String>();
        list.addElement("red apple");
        list.addElement("green apple");
        list.addElement("red pear");
        // The constructor reference serves as the creator. Both list tests search the same items:
        // 0 "red apple", 1 "green apple", 2 "red pear".
        return parse(LuceneSearchParser.ListModelSearchPredicateAdapter::new, query, list);
    }

    @Test
    public void aTermExcludedInsideParenthesesDoesNotMatch() {
        // Item 0 matches apple and lacks green. Item 1 has apple, but the excluded green drops it.
        // Item 2 matches pear at top level, so the exclusion governs only its own group.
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
        // Read as plain pear, this query would match item 2, so false shows the fuzzy term is
        // dropped.
        assertFalse(parse("pear~").accept(2));
        // Only green and pear count here: item 1 matches green and item 2 matches pear. Item 0
        // would match only through the ignored apel~.
        LuceneSearchParser.IndexedSearchPredicate predicate = parse("green (pear apel~)");
        assertTrue(predicate.accept(1));
        assertTrue(predicate.accept(2));
        assertFalse(predicate.accept(0));
    }

    /**
     * The annotation table and ranked list searches, over a column "id" only: "gene:TP53" names a
     * field no column has.
     */
    @Test
    public void aFieldNoColumnHasMatchesNoRow() {
        // The single row holds TP53 under column id, so only ignoring the gene: prefix could match
        // it. False shows that a field no column has yields no match instead of a search over all
        // fields.
        assertFalse(parse(LuceneSearchParser.FilterableTableModelSearchPredicateAdapter::new, "gene:TP53",
                new FilterableTableModel(new DefaultTableModel(new Object[][]{{"TP53"}}, new Object[]{"id"}))).accept(0));

        // This one-cell dataset supplies the ranked list's row annotations, giving the same single
        // id field as the table case.
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{{1}});
        dataset.getRowMetadata().add("id", String.class);
        dataset.getRowMetadata().setValue(0, "id", "TP53");
        assertFalse(parse(LuceneSearchParser.RankedListSearchPredicateAdapter::new, "gene:TP53",
                new DefaultRankedList("r", new float[]{1}, dataset.getRowMetadata())).accept(0));
    }
}
