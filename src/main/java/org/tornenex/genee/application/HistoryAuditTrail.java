/*
 * Keeps an ordered list of History entries describing how a result was produced, with ancestors'
 * steps ahead of the node's own. addAll prepends another trail and last returns the newest entry.
 */
package org.tornenex.genee.application;

import java.util.ArrayList;
import java.util.List;

public class HistoryAuditTrail {

    private List<History> trail = new ArrayList<History>();

    public HistoryAuditTrail() {
    }

    public HistoryAuditTrail(History history) {
        trail.add(history);
    }

    public void addAll(final HistoryAuditTrail auditTrail) {
        // Inserts at index 0, so a trail [C] merged with [A, B] becomes [A, B, C].
        trail.addAll(0, auditTrail.trail);
    }

    public HistoryAuditTrail(HistoryAuditTrail copy) {
        // New list, but the History objects are shared with the source.
        this.trail = new ArrayList(copy.trail);
    }

    public void add(History history) {
        trail.add(history);
    }

    public List<History> getTrail() {
        return trail;
    }

    public void setTrail(List<History> trail) {
        this.trail = trail;
    }

    public History last() {
        // Returns null for an empty trail rather than throwing.
        return trail.size() == 0 ? null : trail.get(trail.size() - 1);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        List<History> trail = getTrail();
        for (int i = 0; i < trail.size(); ++i) {
            History hist = trail.get(i);
            // Joins operation names, e.g. "Load > Filter > Cluster".
            if (sb.length() > 0)
                sb.append(" > ");
            sb.append(hist.getOperationName());
        }
        return sb.toString();
    }
}
