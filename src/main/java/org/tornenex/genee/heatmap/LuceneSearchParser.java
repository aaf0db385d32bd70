/*
 * Turns a user's search text into a predicate over row indexes. parse first rewrites spelled-out
 * boolean words with replace, then parses the text with the Lucene QueryParser. handleQuery maps
 * each Lucene query node to an InternalSearchPredicate that tests a single value. A
 * caller-supplied SearchPredicateAdapterCreator wraps each of these in an IndexedSearchPredicate,
 * which fetches that value by row from a table model, list model, dataset or metadata model.
 * Top-level clauses are folded into And, Or and Not wrappers. setData must be called before
 * accept, because the adapters read their data only from the field it sets.
 */
package org.tornenex.genee.heatmap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ListModel;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.Version;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.rankedlist.RankedList;
import org.tornenex.genee.table.FilterableTableModel;

public class LuceneSearchParser {
	static {
		// The clause limit is global to Lucene's BooleanQuery. Raising it lets a query with many
		// terms parse; otherwise parse would catch the failure and return AlwaysFalse.
		BooleanQuery.setMaxClauseCount(100000);
	}
	/**
	 * Match modes for plain terms in handleQuery. Any value other than 0, 1 or 2 falls through to
	 * exact matching, just like EXACT_MATCH.
	 */
	public static final int CONTAINS = 0;
	public static final int STARTS_WITH = 1;
	public static final int ENDS_WITH = 2;
	public static final int EXACT_MATCH = 3;

	/**
	 * Tests one cell value. Adapters pass a String when isNumber is false and a Number when it is
	 * true. A getField of "All" makes the adapters try every column.
	 */
	public interface InternalSearchPredicate {
		boolean accept(Object value);

		String getField();

		boolean isNumber();
	}

	/**
	 * Tests a row index against the data bound by setData, which has to be called first.
	 */
	public interface IndexedSearchPredicate {
		boolean accept(int row);

		void setData(Object data);
	}

	/**
	 * Reads values from the ranked list's metadata through the base class accept.
	 */
	public static class RankedListSearchPredicateAdapter extends MetadataSearchPredicateAdapter {

		private RankedList rankedList;

		public RankedListSearchPredicateAdapter(InternalSearchPredicate internalSearchPredicate) {
			super(internalSearchPredicate);
		}

		public void setData(Object data) {
			rankedList = (RankedList)data;
			// The base accept reads only metadataModel, so this assignment is what binds the
			// predicate to the list.
			metadataModel = rankedList.getMetadata();
		}

	}
	/**
	 * Ignores the predicate's field and number flag and always passes text.
	 */
	public static class ListModelSearchPredicateAdapter implements IndexedSearchPredicate {

		private InternalSearchPredicate filter;
		private ListModel listModel;

		public ListModelSearchPredicateAdapter(InternalSearchPredicate filter) {
			this.filter = filter;
		}

		@Override
		public boolean accept(int row) {
			// String.valueOf turns a null element into the text "null", so a contains search for
			// "nu" matches it.
			return filter.accept(String.valueOf(listModel.getElementAt(row)));
		}

		@Override
		public void setData(Object data) {
			this.listModel = (ListModel)data;
		}

	}

	/**
	 * Matches rows of a table model, either in the one column named by the predicate's field or in
	 * any column when the field is "All".
	 */
	public static class FilterableTableModelSearchPredicateAdapter implements IndexedSearchPredicate {

		private InternalSearchPredicate internalSearchPredicate;
		private boolean all;
		private FilterableTableModel tableModel;
		private int columnIndex;

		public FilterableTableModelSearchPredicateAdapter(InternalSearchPredicate filter) {
			this.internalSearchPredicate = filter;
			String filterColumnName = filter.getField();
			// The comparison is case-sensitive, so "all" is treated as a column name.
			all = filterColumnName.equals("All");
		}

		/**
		 * In the "All" case, text predicates see every non-null cell as a string. Numeric
		 * predicates see only cells in columns whose declared class is a Number subtype, with the
		 * raw value. The first accepting column ends the scan with true.
		 */
		public boolean accept(int row) {
			if (all) {
				int ncols = tableModel.getColumnCount();
				for (int j = 0; j < ncols; j++) {
					Object value = null;
					if (!internalSearchPredicate.isNumber()) {
						value = tableModel.getOriginalValueAt(row, j);
						if (value != null)
							value = value.toString();
					} else if (internalSearchPredicate.isNumber() && Number.class.isAssignableFrom(tableModel.getColumnClass(j))) {
						value = tableModel.getOriginalValueAt(row, j);
					}
					boolean accept = value != null ? internalSearchPredicate.accept(value) : false;
					if (accept)
						return true;
				}

			} else if (columnIndex != -1) {
				// This branch only runs with a column index found by setData. The value conversion
				// follows the same rule as the "All" loop.
				Object value = null;
				if (!internalSearchPredicate.isNumber()) {
					value = tableModel.getOriginalValueAt(row, columnIndex);
					if (value != null)
						value = value.toString();
				} else if (internalSearchPredicate.isNumber() && Number.class.isAssignableFrom(tableModel.getColumnClass(columnIndex))) {
					value = tableModel.getOriginalValueAt(row, columnIndex);
				}
				if (value != null && internalSearchPredicate.accept(value)) {
					return true;

				}
			}
			return false;
		}

		@Override
		public void setData(Object data) {
			// The column index is resolved by name once per setData, not per row. It stays -1, and
			// no row matches, when no column has that name.
			tableModel = (FilterableTableModel)data;
			if (!all) {
				columnIndex = -1;
				int cc = tableModel.getColumnCount();
				for (int j = 0; j < cc; j++) {
					if (internalSearchPredicate.getField().equals(tableModel.getColumnName(j))) {
						columnIndex = j;
						break;
					}
				}
			}
		}
	}

	/**
	 * Matches rows by the row metadata of a dataset, which is fetched anew on every accept call.
	 */
	public static class DatasetSearchPredicateAdapter implements IndexedSearchPredicate {

		private InternalSearchPredicate internalSearchPredicate;
		private boolean all;
		private Dataset dataset;

		public DatasetSearchPredicateAdapter(InternalSearchPredicate internalSearchPredicate) {
			this.internalSearchPredicate = internalSearchPredicate;
			// The field is assigned before this check, but the exception is thrown before getField
			// could fail on a null predicate.
			if (internalSearchPredicate == null)
				throw new NullPointerException("Search predicate is null");
			String filterColumnName = internalSearchPredicate.getField();
			all = "All".equals(filterColumnName);

		}

		public boolean accept(int index) {
			MetadataModel metadata = dataset.getRowMetadata();
			if (all) {
				int nmetadata = metadata.getMetadataCount();
				for (int j = 0; j < nmetadata; j++) {
					Vector vector = metadata.get(j);
					Object value = null;
					if (!internalSearchPredicate.isNumber()) {
						value = vector.getValue(index);
						if (value != null)
							value = value.toString();
					} else if (internalSearchPredicate.isNumber() && Number.class.isAssignableFrom(vector.getColumnClass())) {
						value = vector.getValue(index);
					}
					boolean accept = (value != null) ? internalSearchPredicate.accept(value) : false;
					if (accept)
						return true;
				}
			} else {
				// Looks the column up by name on every call. If no metadata vector has that name,
				// the row has no value to test.
				String filterColumnName = internalSearchPredicate.getField();
				Vector vector = metadata.get(filterColumnName);
				// The special field "#" matches against the 1-based row number. For example, "#:[1
				// TO 3]" accepts indexes 0, 1 and 2, because index 2 is tested as 3.
				if (vector == null)
					if ("#".equals(filterColumnName) && internalSearchPredicate.isNumber())
						return internalSearchPredicate.accept(index + 1);
					else
						return false;
				Object value = null;
				if (!internalSearchPredicate.isNumber()) {
					value = vector.getValue(index);
					if (value != null)
						value = value.toString();
				} else if (internalSearchPredicate.isNumber() && Number.class.isAssignableFrom(vector.getColumnClass())) {
					value = vector.getValue(index);
				}
				if (value != null && internalSearchPredicate.accept(value))
					return true;
			}
			return false;
		}

		@Override
		public void setData(Object data) {
			dataset = (Dataset)data;
		}
	}

	/**
	 * Base class for adapters over a MetadataModel. Subclasses must assign metadataModel in
	 * setData before accept is used.
	 */
	public static abstract class MetadataSearchPredicateAdapter implements IndexedSearchPredicate {

		private InternalSearchPredicate internalSearchPredicate;
		private boolean all;
		protected MetadataModel metadataModel;

		public MetadataSearchPredicateAdapter(InternalSearchPredicate internalSearchPredicate) {
			this.internalSearchPredicate = internalSearchPredicate;
			String filterColumnName = internalSearchPredicate.getField();
			all = filterColumnName.equals("All");
		}

		/**
		 * The "All" branch picks numeric columns by their declared class. The single-column branch
		 * instead uses the static accept, which checks each value's actual type.
		 */
		public boolean accept(int index) {
			if (all) {
				int ncols = metadataModel.getMetadataCount();
				for (int j = 0; j < ncols; j++) {
					Vector vector = metadataModel.get(j);
					Object value = null;
					if (!internalSearchPredicate.isNumber()) {
						value = vector.getValue(index);
						if (value != null)
							value = value.toString();
					} else if (internalSearchPredicate.isNumber() && Number.class.isAssignableFrom(metadataModel.get(j).getColumnClass())) {
						value = vector.getValue(index);
					}
					boolean accept = value != null ? internalSearchPredicate.accept(value) : false;
					if (accept)
						return true;
				}
				return false;
			} else {
				String filterColumnName = internalSearchPredicate.getField();
				int metadataColumnIndex = metadataModel.getColumnIndex(filterColumnName);
				// A field with no column of that name matches no row.
				Object value = metadataColumnIndex == -1 ? null : metadataModel.getValue(index, metadataColumnIndex);
				// A missing column gives a null value, which the static accept rejects.
				return LuceneSearchParser.accept(value, internalSearchPredicate);
			}
		}
	}

	/**
	 * Supplied by the caller of parse. It decides which kind of data the resulting predicates read
	 * rows from.
	 */
	public interface SearchPredicateAdapterCreator {
		IndexedSearchPredicate create(InternalSearchPredicate search);
	}

	/**
	 * Converts the value to the form the predicate expects. Text predicates get toString, and
	 * numeric predicates get the value only if it really is a Number. Anything else, including
	 * null, is rejected without calling the predicate.
	 */
	public static boolean accept(Object v, InternalSearchPredicate internalSearchPredicate) {
		Object value = v;
		if (!internalSearchPredicate.isNumber()) {
			if (value != null) {
				value = value.toString();
			}
		} else {
			if (!(value instanceof Number)) {
				value = null;
			}
		}
		if (value != null) {
			return internalSearchPredicate.accept(value);
		} else
			return false;
	}

	/**
	 * The or flag sets how adjacent terms without an explicit operator combine. matchMode applies
	 * only to plain terms. Unfielded terms search defaultFilterColumnName. Text that cannot be
	 * parsed gives AlwaysFalse, and a top-level group with no clauses gives AlwaysTrue.
	 */
	public static IndexedSearchPredicate parse(SearchPredicateAdapterCreator searchPredicateAdapterCreator, String queryString, boolean caseSensitive, boolean or, int matchMode, String defaultFilterColumnName) {
		Analyzer analyzer = new WhitespaceAnalyzer(Version.LUCENE_36);
		// With an empty default field, unfielded terms carry the field "", which getField replaces
		// with defaultFilterColumnName.
		QueryParser luceneParser = new QueryParser(Version.LUCENE_36, "", analyzer);
		luceneParser.setDefaultOperator(or ? QueryParser.OR_OPERATOR : QueryParser.AND_OPERATOR);
		// Allows terms such as "*ase" to become wildcard queries instead of causing a parse error.
		luceneParser.setAllowLeadingWildcard(true);
		Query query;
		try {
			// replace must run before parsing, since Lucene only recognises the upper-case
			// operators and the symbolic forms.
			queryString = replace(queryString);
			query = luceneParser.parse(queryString);
		} catch (Exception e) {
			return new AlwaysFalse();
		}
		IndexedSearchPredicate predicate = null;
		if (query instanceof BooleanQuery) {
			BooleanQuery q = (BooleanQuery) query;
			BooleanClause[] clauses = q.getClauses();
			// Clauses are folded left to right with no precedence, and each wraps the result so
			// far. Clauses SHOULD a, SHOULD b, MUST_NOT c give And(Or(a, b), Not(c)). Clauses
			// SHOULD a, MUST b give And(a, b), so a must match as well.
			for (BooleanClause clause : clauses) {

				// A nested group in a clause becomes one BooleanInternalSearchPredicate, which is
				// evaluated value by value inside a single adapter.
				IndexedSearchPredicate parsedPredicate = searchPredicateAdapterCreator.create(handleQuery(clause.getQuery(), caseSensitive, matchMode, defaultFilterColumnName));
				if (predicate == null)
					if (clause.getOccur().equals(BooleanClause.Occur.MUST_NOT))
						predicate = new NotSearchPredicate(parsedPredicate);
					else
						predicate = parsedPredicate;

				else if (clause.getOccur().equals(BooleanClause.Occur.SHOULD))
					predicate = new OrSearchPredicate(predicate, parsedPredicate);
				else if (clause.getOccur().equals(BooleanClause.Occur.MUST))
					predicate = new AndSearchPredicate(predicate, parsedPredicate);
				else if (clause.getOccur().equals(BooleanClause.Occur.MUST_NOT))
					predicate = new AndSearchPredicate(predicate, new NotSearchPredicate(parsedPredicate));
				else
					System.out.println("not handled: " + clause.getOccur());
			}
		} else {
			// A lone term, prefix, range or phrase is not wrapped in a boolean query and becomes a
			// single adapter.
			predicate = searchPredicateAdapterCreator.create(handleQuery(query, caseSensitive, matchMode, defaultFilterColumnName));
		}
		if (predicate == null) {
			System.out.println("Search: null predicate");
			return new AlwaysTrue();
		}
		return predicate;
	}

	/**
	 * Only words with a space on each side are rewritten. "a or b" becomes "a || b", while a
	 * leading "not a" is left unchanged. Mixed case such as "Or" is not rewritten.
	 */
	public static String replace(String queryString) {
		queryString = queryString.replace(" OR ", " || ");
		queryString = queryString.replace(" or ", " || ");
		queryString = queryString.replace(" and ", " AND ");
		queryString = queryString.replace(" not ", " - ");
		queryString = queryString.replace(" NOT ", " - ");
		return queryString;

	}

	/**
	 * Both a null field and an empty field fall back to the default column.
	 */
	private static String getField(String field, String defaultFilterColumnName) {
		return field == null || field.equals("") ? defaultFilterColumnName : field;
	}
	/**
	 * Range bounds that are not numbers and query types not listed here, such as a fuzzy term,
	 * give a predicate that matches nothing, as unparseable text does.
	 * Nested boolean groups keep the occur flags of their children.
	 */
	private static InternalSearchPredicate handleQuery(Query query, boolean caseSensitive, int matchMode, String defaultFilterColumnName) {

		// The group takes the default column as its field. The adapter therefore reads values from
		// that column, or from every column for "All", even when a child names a different field.
		if (query instanceof BooleanQuery) {
			BooleanQuery q = (BooleanQuery) query;
			BooleanClause[] clauses = q.getClauses();
			InternalSearchPredicate[] internalPredicates = new InternalSearchPredicate[clauses.length];
			BooleanClause.Occur[] occurs = new BooleanClause.Occur[clauses.length];
			int i = 0;
			for (BooleanClause c : clauses) {
				occurs[i] = c.getOccur();
				internalPredicates[i++] = handleQuery(c.getQuery(), caseSensitive, matchMode, defaultFilterColumnName);
			}
			return new BooleanInternalSearchPredicate(internalPredicates, occurs, defaultFilterColumnName);
		} else if (query instanceof NumericRangeQuery) {
			NumericRangeQuery q = (NumericRangeQuery) query;
			String field = getField(q.getField(), defaultFilterColumnName);
			// The bounds are compared as floats, so very large integers lose precision.
			return new NumberRangeInternalSearchPredicate(field, q.getMin().floatValue(), q.includesMin(), q.getMax().floatValue(), q.includesMax());
		} else if (query instanceof TermRangeQuery) {
			TermRangeQuery q = (TermRangeQuery) query;
			String field = getField(q.getField(), defaultFilterColumnName);
			try {
				// The text bounds are parsed as numbers. For example, "score:[1 TO 5]" includes
				// both ends, and "score:{1 TO 5}" excludes both.
				return new NumberRangeInternalSearchPredicate(field, ParserHelper.parseFloat(q.getLowerTerm()), q.includesLower(), ParserHelper.parseFloat(q.getUpperTerm()), q.includesUpper());
			} catch (Exception x) {
				System.out.println("query not handled.");
				return new NoMatchPredicate(field);
			}

		} else if (query instanceof TermQuery) {
			TermQuery q = (TermQuery) query;
			String text = q.getTerm().text();
			// The match mode applies only here. Explicit prefix, wildcard and phrase syntax ignore
			// it.
			if (matchMode == STARTS_WITH)
				return new StartsWithPredicate(getField(q.getTerm().field(), defaultFilterColumnName), text, caseSensitive);
			else if (matchMode == CONTAINS)
				return new ContainsPredicate(getField(q.getTerm().field(), defaultFilterColumnName), text, caseSensitive);
			else if (matchMode == ENDS_WITH) {
				return new EndsWithPredicate(getField(q.getTerm().field(), defaultFilterColumnName), text, caseSensitive);
			} else
				return new MyExactTermQuery(getField(q.getTerm().field(), defaultFilterColumnName), text, caseSensitive);
		} else if (query instanceof PrefixQuery) {
			// "ab*" always becomes a starts-with test, whatever the match mode.
			PrefixQuery q = (PrefixQuery) query;
			String text = q.getPrefix().text();
			return new StartsWithPredicate(getField(q.getPrefix().field(), defaultFilterColumnName), text, caseSensitive);
		} else if (query instanceof WildcardQuery) {
			// Patterns such as "a?c" or "*x*" are converted to a regular expression by
			// MyWildcardQuery.
			WildcardQuery q = (WildcardQuery) query;
			String text = q.getTerm().text();
			return new MyWildcardQuery(getField(q.getTerm().field(), defaultFilterColumnName), text, caseSensitive);
		} else if (query instanceof PhraseQuery) {
			// The whitespace analyzer has already split the phrase into terms. Joining them with
			// single spaces means "big   cat" in quotes matches only the value "big cat" as a
			// whole. The field is taken from the first term.
			PhraseQuery q = (PhraseQuery) query;
			Term terms[] = q.getTerms();
			StringBuilder buf = new StringBuilder();
			int u = 0;
			for (Term t : terms) {
				if (u++ > 0)
					buf.append(" ");
				buf.append(t.text());
			}
			String text = buf.toString();
			return new MyExactTermQuery(getField(q.getTerms()[0].field(), defaultFilterColumnName), text, caseSensitive);

		} else {
			System.out.println("Not handled: " + query.getClass());
		}

		// Unhandled query kinds give a predicate that rejects every value.
		return new NoMatchPredicate(defaultFilterColumnName);
	}

	/**
	 * Evaluates a parenthesised group against one value using the occur flag of each child.
	 */
	public static class BooleanInternalSearchPredicate implements InternalSearchPredicate {

		private String field;
		private InternalSearchPredicate[] predicates;
		private BooleanClause.Occur[] occurs;
		private boolean isNumber;

		/**
		 * The group is numeric only if every child is numeric. A mixed group receives string
		 * values, which its numeric children read back as numbers.
		 */
		public BooleanInternalSearchPredicate(InternalSearchPredicate[] predicates, BooleanClause.Occur[] occurs, String field) {
			this.predicates = predicates;
			this.occurs = occurs;
			this.field = field;
			// An empty group is not numeric, so adapters hand it text.
			isNumber = predicates.length > 0;
			for (InternalSearchPredicate p : predicates) {
				if (!p.isNumber()) {
					isNumber = false;
					break;
				}
			}
		}

		@Override
		public boolean accept(Object value) {
			// A matching MUST_NOT or a failing MUST rejects at once. Otherwise the group accepts
			// if it has a MUST, if some SHOULD matched, or if it has only MUST_NOT children. For
			// example, SHOULD a, SHOULD b, MUST_NOT c accepts a value matching only b, and an
			// empty group accepts nothing.
			boolean hasMust = false, hasShould = false, shouldMatched = false;
			for (int i = 0; i < predicates.length; i++) {
				boolean a = acceptChild(predicates[i], value);
				if (occurs[i] == BooleanClause.Occur.MUST_NOT) {
					if (a)
						return false;
				} else if (occurs[i] == BooleanClause.Occur.MUST) {
					if (!a)
						return false;
					hasMust = true;
				} else {
					hasShould = true;
					if (a)
						shouldMatched = true;
				}
			}
			return hasMust || shouldMatched || (!hasShould && predicates.length > 0);
		}

		/**
		 * Numeric children inside a text-fed group get the text parsed as a float. Text that does
		 * not parse simply fails that child instead of throwing.
		 */
		private static boolean acceptChild(InternalSearchPredicate p, Object value) {
			if (p.isNumber() && !(value instanceof Number)) {
				try {
					value = ParserHelper.parseFloat(value.toString());
				} catch (Exception x) {
					return false;
				}
			}
			return p.accept(value);
		}

		@Override
		public String getField() {
			return this.field;
		}

		@Override
		public boolean isNumber() {
			return isNumber;
		}

	}

	/**
	 * Inverts its child. setData is forwarded so the child gets bound too.
	 */
	private static class NotSearchPredicate implements IndexedSearchPredicate {

		private IndexedSearchPredicate p1;

		public NotSearchPredicate(IndexedSearchPredicate p1) {
			this.p1 = p1;
		}

		@Override
		public boolean accept(int index) {
			return !p1.accept(index);
		}

		@Override
		public void setData(Object data) {
			p1.setData(data);
		}
	}

	/**
	 * Short-circuits, so p2 is not evaluated for rows that p1 accepts. setData binds both
	 * children.
	 */
	private static class OrSearchPredicate implements IndexedSearchPredicate {

		private IndexedSearchPredicate p1;
		private IndexedSearchPredicate p2;

		public OrSearchPredicate(IndexedSearchPredicate p1, IndexedSearchPredicate p2) {
			this.p1 = p1;
			this.p2 = p2;
		}

		@Override
		public boolean accept(int index) {
			return p1.accept(index) || p2.accept(index);
		}

		@Override
		public void setData(Object data) {
			p1.setData(data);
			p2.setData(data);
		}
	}

	/**
	 * Short-circuits, so p2 is not evaluated for rows that p1 rejects. setData binds both
	 * children.
	 */
	public static class AndSearchPredicate implements IndexedSearchPredicate {

		private IndexedSearchPredicate p1;
		private IndexedSearchPredicate p2;

		public AndSearchPredicate(IndexedSearchPredicate p1, IndexedSearchPredicate p2) {
			this.p1 = p1;
			this.p2 = p2;
		}

		@Override
		public boolean accept(int index) {
			return p1.accept(index) && p2.accept(index);
		}

		@Override
		public void setData(Object data) {
			p1.setData(data);
			p2.setData(data);
		}
	}

	/**
	 * Accepts numbers between two float bounds, each of which may be inclusive or exclusive.
	 */
	private static class NumberRangeInternalSearchPredicate implements InternalSearchPredicate {
		private float min;
		private boolean includesMin;
		private float max;
		private boolean includesMax;
		private String field;

		public NumberRangeInternalSearchPredicate(String field, float min, boolean includesMin, float max, boolean includesMax) {
			super();
			this.field = field;
			this.min = min;
			this.includesMin = includesMin;
			this.max = max;
			this.includesMax = includesMax;
		}

		public boolean accept(Object v) {
			float x = ((Number) v).floatValue();
			// For example, with min 1 exclusive and max 5 inclusive, 1 is rejected and 5 is
			// accepted. The cast requires a Number, which the adapters supply when isNumber is
			// true.
			return (includesMin ? (x >= min) : (x > min)) && (includesMax ? (x <= max) : (x < max));
		}

		@Override
		public String getField() {
			return field;
		}

		@Override
		public boolean isNumber() {
			return true;
		}

		public String toString() {
			return this.min + " " + max;
		}
	}

	/**
	 * The suffix is lower-cased once in the constructor, and each tested value is lower-cased per
	 * call when matching is case-insensitive.
	 */
	private static class EndsWithPredicate implements InternalSearchPredicate {
		private String suffix;
		private boolean caseSensitive;
		private String field;

		public EndsWithPredicate(String field, String suffix, boolean caseSensitive) {
			super();
			this.field = field;
			this.caseSensitive = caseSensitive;
			if (!caseSensitive) {
				suffix = suffix.toLowerCase();
			}
			this.suffix = suffix;
		}

		public boolean accept(Object v) {
			String x = (String) v;
			return caseSensitive ? x.endsWith(suffix) : x.toLowerCase().endsWith(suffix);
		}

		@Override
		public String getField() {
			return field;
		}

		@Override
		public boolean isNumber() {
			return false;
		}

		public String toString() {
			return this.suffix;
		}
	}

	/**
	 * The same approach as EndsWithPredicate, anchored at the start of the value.
	 */
	private static class StartsWithPredicate implements InternalSearchPredicate {
		private String prefix;
		private boolean caseSensitive;
		private String field;

		public StartsWithPredicate(String field, String prefix, boolean caseSensitive) {
			super();
			this.field = field;
			this.caseSensitive = caseSensitive;
			if (!caseSensitive) {
				prefix = prefix.toLowerCase();
			}
			this.prefix = prefix;
		}

		public boolean accept(Object v) {
			String x = (String) v;
			return caseSensitive ? x.startsWith(prefix) : x.toLowerCase().startsWith(prefix);
		}

		@Override
		public String getField() {
			return field;
		}

		@Override
		public boolean isNumber() {
			return false;
		}

		public String toString() {
			return this.prefix;
		}
	}

	/**
	 * Matches Lucene-style wildcard text using a regular expression built once per predicate.
	 */
	private static class MyWildcardQuery implements InternalSearchPredicate {
		private String text;
		private Pattern pattern;
		private String field;

		public MyWildcardQuery(String field, String text, boolean caseSensitive) {
			super();
			this.field = field;
			this.text = text;
			// Each "*" becomes ".*", each "?" becomes ".", other characters are quoted, and a
			// trailing ".*" is added, so with matches() the pattern is anchored at the start but
			// open at the end. Example: "a*b" matches "axbyy".
			StringBuilder buf = new StringBuilder();
			for (char ch : text.toCharArray()) {
				if (ch == '*')
					buf.append(".*");
				else if (ch == '?')
					buf.append('.');
				else
					buf.append(Pattern.quote(String.valueOf(ch)));
			}
			String patternText = buf.toString();
			if (!patternText.endsWith(".*")) {
				patternText += ".*";
			}
			// When case-insensitive, the flag on the pattern replaces the lower-casing used by the
			// other text predicates.
			pattern = !caseSensitive ? Pattern.compile(patternText, Pattern.CASE_INSENSITIVE) : Pattern.compile(patternText);
		}

		public boolean accept(Object v) {
			String x = (String) v;
			Matcher matcher = pattern.matcher(x);
			// matches() must cover the whole value, and the added trailing ".*" makes any text
			// after the pattern acceptable.
			return matcher.matches();
		}

		@Override
		public String getField() {
			return field;
		}

		@Override
		public boolean isNumber() {
			return false;
		}

		public String toString() {
			return this.text;
		}
	}

	/**
	 * Used for phrases and for exact match mode. It requires the whole value to equal the term,
	 * not just a part of it.
	 */
	private static class MyExactTermQuery implements InternalSearchPredicate {
		private String term;
		private boolean caseSensitive;
		private String field;

		public MyExactTermQuery(String field, String term, boolean caseSensitive) {
			super();
			this.field = field;
			if (!caseSensitive) {
				term = term.toLowerCase();
			}
			this.term = term;
			this.caseSensitive = caseSensitive;
		}

		public boolean accept(Object v) {
			String x = (String) v;
			return (caseSensitive ? x.equals(term) : x.toLowerCase().equals(term));
		}

		@Override
		public String getField() {
			return field;
		}

		@Override
		public boolean isNumber() {
			return false;
		}

		public String toString() {
			return this.term;
		}
	}

	/**
	 * Substring test. An empty search text is found in every value.
	 */
	private static class ContainsPredicate implements InternalSearchPredicate {
		private String text;
		private boolean caseSensitive;
		private String field;

		public ContainsPredicate(String field, String text, boolean caseSensitive) {
			super();
			this.field = field;
			this.caseSensitive = caseSensitive;
			if (!caseSensitive) {
				text = text.toLowerCase();
			}
			this.text = text;
		}

		public boolean accept(Object v) {
			String x = (String) v;
			return caseSensitive ? (x.indexOf(text) != -1) : (x.toLowerCase().indexOf(text) != -1);
		}

		@Override
		public String getField() {
			return field;
		}

		@Override
		public boolean isNumber() {
			return false;
		}

		public String toString() {
			return this.text;
		}
	}

	/**
	 * Rejects every value. Because isNumber is false, adapters still convert cells to text before
	 * calling it.
	 */
	private static class NoMatchPredicate implements InternalSearchPredicate {

		private String field;

		public NoMatchPredicate(String field) {
			this.field = field;
		}

		@Override
		public boolean accept(Object value) {
			return false;
		}

		@Override
		public String getField() {
			return field;
		}

		@Override
		public boolean isNumber() {
			return false;
		}
	}

	/**
	 * Returned by parse for query text that cannot be parsed. Because setData does nothing, it
	 * needs no data.
	 */
	public static class AlwaysFalse implements IndexedSearchPredicate {

		@Override
		public boolean accept(int index) {
			return false;
		}

		public void setData(Object data) {
		}
	}

	/**
	 * Returned by parse when no clause produced a predicate, so every row passes.
	 */
	private static class AlwaysTrue implements IndexedSearchPredicate {

		@Override
		public boolean accept(int index) {
			return true;
		}

		public void setData(Object data) {
		}
	}

}
