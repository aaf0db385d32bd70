/*
 * The constructor precomputes, for each of the seven regions of three fixed circles, an Area, a
 * label point and a sorted, named id set. setABC sorts every id into the region given by its
 * membership bits. The mouse handler picks the first region containing the press, and
 * fireSelectionChanged hands that region's set, or null, to the registered listeners.
 * paintComponent draws the translucent circles, the selected region, the names with set sizes and
 * the region counts.
 */
package org.tornenex.genee.gui.venn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Three overlapping circles for the sets A, B and C. Each of the seven regions shows how many ids
 * fall in exactly those sets; clicking a region selects it and reports its ids to the listeners,
 * clicking outside the circles clears the selection.
 */
public class VennPanel extends JComponent {

    private static final String[] NAMES = {"A", "B", "C"};
    private static final float RADIUS = 110;
    /**
     * Fixed geometry in pixels: A and B sit side by side 120 apart and C below between them, so
     * every pair and the triple overlap; the 420x400 preferred size leaves room for the circles
     * and their names.
     */
    private static final Point2D.Float[] CENTERS = {
            new Point2D.Float(150, 150), new Point2D.Float(270, 150), new Point2D.Float(210, 254)};
    /** middle of the three centers, where the three circles overlap */
    private static final Point2D.Float MIDDLE = new Point2D.Float(210, (150 + 150 + 254) / 3f);

    /**
     * Holds the three sets last given to setABC, so the sizes shown beside the names are read from
     * them at each paint; starts as empty sets.
     */
    private Set<String>[] sets = new Set[]{new HashSet<String>(), new HashSet<String>(), new HashSet<String>()};
    /** region i holds the ids whose membership bits (1 = A, 2 = B, 4 = C) equal i + 1 */
    private RegionSet[] regions = new RegionSet[7];
    private Area[] regionShapes = new Area[7];
    private Point2D.Float[] labelPoints = new Point2D.Float[7];
    private Color[] geneSetColors = {Color.RED, Color.BLUE, Color.GREEN};
    private Color selectionColor = Color.YELLOW;
    private int selectedRegion = -1;

    public VennPanel() {
        for (int r = 0; r < 7; r++) {
            // Bit i of mask stands for circle i, so r = 2 gives mask 3, the A and B region.
            int mask = r + 1;
            // Starts as the intersection of the circles in mask; mask is never 0, so area is set
            // once this loop ends.
            Area area = null;
            for (int i = 0; i < 3; i++) {
                if ((mask & (1 << i)) != 0) {
                    if (area == null) {
                        area = new Area(circle(i));
                    } else {
                        area.intersect(new Area(circle(i)));
                    }
                }
            }
            Point2D.Float label;
            int count = Integer.bitCount(mask);
            if (count == 3) {
                label = MIDDLE;
            } else if (count == 1) {
                // A single-set label sits RADIUS/2 out from its circle's center, on the side away
                // from MIDDLE; for A that is about (102, 122).
                Point2D.Float c = CENTERS[Integer.numberOfTrailingZeros(mask)];
                label = away(c, MIDDLE, c, RADIUS / 2);
            } else {
                // A pair label starts at the midpoint of the two centers and moves RADIUS/3 away
                // from the third center, the zero bit of mask; for A and B, (210, 150) moves up to
                // about (210, 113).
                Point2D.Float a = CENTERS[Integer.numberOfTrailingZeros(mask)];
                Point2D.Float b = CENTERS[31 - Integer.numberOfLeadingZeros(mask)];
                Point2D.Float mid = new Point2D.Float((a.x + b.x) / 2, (a.y + b.y) / 2);
                label = away(mid, CENTERS[Integer.numberOfTrailingZeros(~mask & 7)], mid, RADIUS / 3);
            }
            // Subtracting the other circles makes the regions disjoint, so a point lies in at most
            // one of them.
            for (int i = 0; i < 3; i++) {
                if ((mask & (1 << i)) == 0) {
                    area.subtract(new Area(circle(i)));
                }
            }
            regionShapes[r] = area;
            labelPoints[r] = label;
            regions[r] = new RegionSet(label(mask));
        }
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(420, 400));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Stays -1 when the press hits no region, which clears the selection.
                int region = -1;
                for (int r = 0; r < 7; r++) {
                    if (regionShapes[r].contains(e.getX(), e.getY())) {
                        region = r;
                        break;
                    }
                }
                // Clicking the selected region again clears the selection.
                selectedRegion = region == selectedRegion ? -1 : region;
                // Listeners are told on every press, even when the selection stays at none.
                fireSelectionChanged();
                repaint();
            }
        });
    }

    private static Ellipse2D.Float circle(int i) {
        return new Ellipse2D.Float(CENTERS[i].x - RADIUS, CENTERS[i].y - RADIUS, 2 * RADIUS, 2 * RADIUS);
    }

    /**
     * The point at the given distance from start, in the direction from 'from' to 'to'.
     */
    private static Point2D.Float away(Point2D.Float to, Point2D.Float from, Point2D.Float start, float distance) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        // Callers pass distinct points; equal ones would give length 0 and a NaN result.
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        return new Point2D.Float(start.x + dx / length * distance, start.y + dy / length * distance);
    }

    /**
     * For example "A only", "A \u2229 C only" or "A \u2229 B \u2229 C".
     */
    private static String label(int mask) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if ((mask & (1 << i)) != 0) {
                if (sb.length() > 0) {
                    sb.append(" \u2229 ");
                }
                sb.append(NAMES[i]);
            }
        }
        if (mask != 7) {
            sb.append(" only");
        }
        return sb.toString();
    }

    public void setABC(Set<String> a, Set<String> b, Set<String> c) {
        // The given sets are kept as they are, not copied; a null set fails in the loop below.
        sets = new Set[]{a, b, c};
        for (RegionSet region : regions) {
            region.clear();
        }
        for (Set<String> set : sets) {
            for (String id : set) {
                // mask is at least 1 because id comes from one of the sets, so mask - 1 is a valid
                // index; an id met in several sets is added each time, but the TreeSet keeps one
                // copy.
                int mask = 0;
                for (int i = 0; i < 3; i++) {
                    if (sets[i].contains(id)) {
                        mask |= 1 << i;
                    }
                }
                regions[mask - 1].add(id);
            }
        }
        // A selected region stays selected and its listeners get its new ids.
        if (selectedRegion != -1) {
            fireSelectionChanged();
        }
        repaint();
    }

    private void fireSelectionChanged() {
        // The event carries the region's own set, which a later setABC clears and refills.
        SetSelectionEvent e = new SetSelectionEvent(this, selectedRegion == -1 ? null : regions[selectedRegion]);
        for (SetSelectionListener l : listenerList.getListeners(SetSelectionListener.class)) {
            l.selectionChanged(e);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (getBackground() != null) {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        for (int i = 0; i < 3; i++) {
            Color c = geneSetColors[i];
            // Alpha 70 of 255 keeps the fills translucent, so overlaps show as blended colours
            // beneath the opaque selection fill drawn next.
            g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 70));
            g2.fill(circle(i));
        }
        if (selectedRegion != -1) {
            g2.setColor(selectionColor);
            g2.fill(regionShapes[selectedRegion]);
        }
        FontMetrics fm = g2.getFontMetrics();
        for (int i = 0; i < 3; i++) {
            g2.setColor(geneSetColors[i]);
            g2.draw(circle(i));
            String name = NAMES[i] + " (" + sets[i].size() + ")";
            // Each name sits 124 pixels from its center on the side away from MIDDLE, just outside
            // the circle; adding half the ascent to y centers the text vertically on the point.
            Point2D.Float p = away(CENTERS[i], MIDDLE, CENTERS[i], RADIUS + 14);
            g2.drawString(name, p.x - fm.stringWidth(name) / 2f, p.y + fm.getAscent() / 2f);
        }
        g2.setColor(Color.BLACK);
        for (int r = 0; r < 7; r++) {
            String count = String.valueOf(regions[r].size());
            // Counts come from the regions computed in setABC, while the name sizes above read the
            // current sets.
            g2.drawString(count, labelPoints[r].x - fm.stringWidth(count) / 2f, labelPoints[r].y + fm.getAscent() / 2f);
        }
    }

    public void addSetSelectionListener(SetSelectionListener l) {
        listenerList.add(SetSelectionListener.class, l);
    }

    /**
     * @return the number of sets drawn
     */
    public int getCount() {
        return sets.length;
    }

    public void setGeneSetColor(int index, Color c) {
        // Index 0, 1 or 2 picks A, B or C; the new colour shows at the next repaint.
        geneSetColors[index] = c;
    }

    public Color getGeneSetAColor() {
        return geneSetColors[0];
    }

    public Color getGeneSetBColor() {
        return geneSetColors[1];
    }

    public Color getGeneSetCColor() {
        return geneSetColors[2];
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
    }

    /**
     * The sorted ids of one region, named by the region.
     */
    private static class RegionSet extends TreeSet<String> {
        private String name;

        RegionSet(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface SetSelectionListener extends EventListener {
        void selectionChanged(SetSelectionEvent e);
    }

    public static class SetSelectionEvent extends EventObject {
        private Set<String> set;

        public SetSelectionEvent(Object source, Set<String> set) {
            super(source);
            this.set = set;
        }

        /**
         * @return the ids of the selected region, or null when nothing is selected; its toString
         *         names the region
         */
        public Set<String> getSet() {
            return set;
        }
    }
}
