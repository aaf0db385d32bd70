package org.tornenex.genee.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Calls update() once typing in a text component has paused for the given delay. Every change
 * restarts the wait.
 */
public abstract class TextComponentListener implements DocumentListener {
    private JTextComponent textComponent;
    private Timer timer;
    private boolean updating = true;

    /**
     * @param delay pause in milliseconds
     */
    public TextComponentListener(JTextComponent textComponent, int delay) {
        this.textComponent = textComponent;
        timer = new Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        timer.setRepeats(false);
        textComponent.getDocument().addDocumentListener(this);
    }

    protected abstract void update();

    /**
     * Sets the text without a later call to update(); a pending call is dropped too.
     */
    public void setTextNoUpdate(String text) {
        timer.stop();
        updating = false;
        try {
            textComponent.setText(text);
        } finally {
            updating = true;
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        changed();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        changed();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changed();
    }

    private void changed() {
        if (updating) {
            timer.restart();
        }
    }
}
