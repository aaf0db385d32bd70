/*
 * A named, described set of gene identifiers that answers membership and size from the identifier
 * set it wraps, and orders itself against other gene sets by name.
 */
package org.tornenex.genee.matrix.geneset;

import java.util.Set;

import org.tornenex.genee.io.matrix.geneset.GeneSet;

public class DefaultGeneSet implements GeneSet {

    private Set<String> ids;
    private String name;
    private String description;

    public DefaultGeneSet(String name, Set<String> ids) {
        // With this constructor the description is null.
        this(name, null, ids);
    }

    public DefaultGeneSet(String name, String description, Set<String> ids) {
        // The set is stored as given, not copied, so later changes by the caller show through
        // contains, size and getMembers.
        this.ids = ids;
        this.name = name;
        this.description = description;
    }

    @Override
    public boolean contains(String name) {
        return ids.contains(name);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Set<String> getMembers() {
        return ids;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int size() {
        return ids.size();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(GeneSet o) {
        // Ordering ignores case, so "abc" and "ABC" compare as equal; both names must be non-null.
        return name.compareToIgnoreCase(o.getName());
    }
}
