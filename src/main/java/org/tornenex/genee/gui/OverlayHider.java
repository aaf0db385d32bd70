/*
 * Shows a placeholder overlay on a text component only while the component has no visible text and
 * no focus. Gaining focus hides the overlay; losing focus, and each insert or remove in the
 * document, recompute it from the text.
 */
package org.tornenex.genee.gui;

import com.jidesoft.swing.DefaultOverlayable;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class OverlayHider {
   public OverlayHider(final DefaultOverlayable overlay, final JTextComponent textComponent) {
      textComponent.getDocument().addDocumentListener(new DocumentListener() {

         @Override
         public void insertUpdate(DocumentEvent e) {
            overlay.setOverlayVisible(isEmpty(textComponent));
         }

         @Override
         public void removeUpdate(DocumentEvent e) {
            overlay.setOverlayVisible(isEmpty(textComponent));
         }

         // Attribute-only changes leave the text as it is, so there is nothing to recompute.
         @Override
         public void changedUpdate(DocumentEvent e) {
         }

      });
      textComponent.addFocusListener(new FocusListener() {

         @Override
         public void focusGained(FocusEvent e) {
            overlay.setOverlayVisible(false);
         }

         @Override
         public void focusLost(FocusEvent e) {
            overlay.setOverlayVisible(isEmpty(textComponent));
         }

      });
   }

   private boolean isEmpty(JTextComponent textComponent) {
      // Text of only whitespace counts as empty; the length test comes first, so getText is
      // skipped for an empty document.
      return textComponent.getDocument().getLength() == 0 || textComponent.getText().trim().length() == 0;
   }
}
