// Stand-in for JIDE's commercial QuickFilterField, written from what this program calls.
package com.jidesoft.grid;

import com.jidesoft.swing.LabeledTextField;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A search field: typing calls applyFilter(text) once the searching delay has passed without
 * another change.
 */
public abstract class QuickFilterField extends LabeledTextField {
    private boolean caseSensitive;
    private final Timer timer;

    public QuickFilterField() {
        super(new SearchIcon());
        timer = new Timer(0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter();
            }
        });
        timer.setRepeats(false);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void changedUpdate(DocumentEvent e) {
                timer.restart();
            }
        });
    }

    /**
     * Filters with the current text.
     */
    public void applyFilter() {
        applyFilter(getText());
    }

    /**
     * Filters with the given text.
     */
    public abstract void applyFilter(String text);

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Sets the time, in milliseconds, between the last change of the text and the filtering.
     */
    public void setSearchingDelay(int delay) {
        timer.setInitialDelay(delay);
    }

    /** A magnifying glass. */
    private static class SearchIcon implements Icon {
        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(UIManager.getColor("Label.foreground"));
            g2.setStroke(new BasicStroke(1.5f));
            g2.drawOval(x + 2, y + 2, 8, 8);
            g2.setStroke(new BasicStroke(2.5f));
            g2.drawLine(x + 9, y + 9, x + 13, y + 13);
            g2.dispose();
        }
    }
}
