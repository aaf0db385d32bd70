package org.tornenex.genee.gui;

import com.jidesoft.hints.ListDataIntelliHints;

import java.util.Collection;
import java.util.Collections;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

/**
 * An abstracted version of ListDataIntelliHints which completes the whitespace-delimited word before the caret.
 * Subclasses only need to implement getMatches(String) to return the set of Strings that should be shown in the
 * hints popup dependent on the current text, or return an empty list if no matches should be shown.
 *
 * Hints containing spaces (like Loss of Heterozygity) are wrapped in double quotes, and the caret stays in the
 * same line after making a match instead of jumping to the end of the text.
 */

public abstract class DelimListDataIntelliHints extends ListDataIntelliHints<String> {
    /**
     * Words are split on spaces only.
     */
    private char separatorChar = ' ';

    public DelimListDataIntelliHints(JTextComponent textComponent) {
        super(textComponent, Collections.EMPTY_LIST);
    }

    public void acceptHint(Object obj) {
        if (obj == null)
            return;

        int caretPosition = getTextComponent().getCaretPosition();
        String hint = obj.toString();
        // A hint containing spaces is quoted so it stays one token.
        if (hint.indexOf(' ') != -1) hint = "\"" + hint + "\"";
        char sep = separatorChar;
        String s1 = getTextComponent().getText();        
        // Replaces the text between the last space or line start before the caret and the caret, keeping what
        // follows. Example: "gene TP" with the caret at 7 and hint "TP53" gives sepToCaret 4 and
        // "gene TP53".
        int sepToCaret = s1.lastIndexOf(sep, caretPosition - 1);
        if (isMultilineTextComponent())
            sepToCaret = Math.max(sepToCaret, s1.lastIndexOf('\n', caretPosition - 1));
        String fromCaret = caretPosition != -1 ? s1.substring(caretPosition) : "";
        s1 = s1.substring(0, sepToCaret + 1);
        s1 += hint;
        s1 += fromCaret;
        getTextComponent().setText(s1);

        String text = getTextComponent().getText();
        // The caret moves to the end of the current line, searching from the old caret position,
        // or to the end of the text.
        int newCaretPos = text.indexOf('\n', caretPosition);
        getTextComponent().setCaretPosition(newCaretPos != -1 ? newCaretPos : text.length());
    }

    public abstract Collection<String> getMatches(String text);


    public boolean updateHints(Object context) {
        if (context == null)
            return false;

        String text = context.toString();
        if (!isCaseSensitive())
            text = text.toLowerCase();

        Collection<String> matches;
        try {
            // An empty word shows no hints without calling getMatches. Any exception from
            // getMatches is printed and treated as no matches.
            matches = text.equals("") ? Collections.EMPTY_LIST : getMatches(text);
        } catch (Exception x) {
            x.printStackTrace();
            matches = Collections.emptyList();
        }

        String[] matchesArray = matches.toArray(new String[0]);

        // set the list data
        setListData(matchesArray);

        // true shows the hints popup.
        return (matches.size() > 0);
    }

    @Override
    protected JList createList() {
        JList list =  super.createList();
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public void setText(String s) {
                // Labels over 60 characters are cut to 59 plus an ellipsis, so at most 60 are
                // shown.
                if (s != null && s.length() > 60)
                    s = s.substring(0, 59) + '\u2026';

                super.setText(s);
            }
        });
        return list;
    }

    /**
     * Returns the word between the last space and the caret, limited to the caret's line in a
     * multiline component. Example: "ab\ncd ef" with the caret at the end gives "ef".
     */
    protected Object getContext() {
        String s = getTextComponent().getText();
        int caretPosition = getTextComponent().getCaretPosition();
        if (isMultilineTextComponent()) {
            if (caretPosition == 0) {
                s = "";
            } else {
                int carriageReturnIndex = s.lastIndexOf('\n', caretPosition - 1);
                s = s.substring(carriageReturnIndex + 1, caretPosition);
                // from here on the caret position is relative to the current line
                caretPosition = s.length();
            }
        }

        int spaceIndex = s.lastIndexOf(separatorChar, caretPosition - 1);
        return spaceIndex != -1 ? s.substring(spaceIndex + 1,caretPosition) : s;
    }
}
