package org.tornenex.genee.gui;

import javax.swing.JTextField;

/**
 * A JTextField whose text changes are reported through a delayed listener; update() is only
 * called when the trimmed text differs from the last reported value.
 */
public abstract class TimerTextField extends JTextField {

   public static final int DELAY_LONG = 500;
   public static final int DELAY_SHORT = 200;
   public static final int DELAY_VERY_LONG = 1000;

   private String last;
   private TextComponentListener textFieldListener;

   /**
    * Create a new instance using DELAY_SHORT as the update delay
    */
   public TimerTextField() {
      this("");
   }

   /**
    * Create a new instance with the given update delay
    *
    * @param delay update delay in milliseconds
    */
   public TimerTextField(int delay) {
      this("", delay);
   }

   /**
    * Create a new instance using DELAY_SHORT as the update delay
    *
    * @param text initial text
    */
   public TimerTextField(String text) {
      this(text, DELAY_SHORT);
   }

   /**
    * Create a new instance with the given update delay
    *
    * @param text  initial text
    * @param delay update delay in milliseconds
    */
   public TimerTextField(String text, int delay) {
      // The 20 columns set the preferred width. The delay goes to the listener in milliseconds.
      super(text, 20);
      textFieldListener = new TextComponentListener(this, delay) {
         protected void update() {
            _update();
         }
      };
   }

   /**
    * Set the text of the text field, supressing any update notification
    *
    * @param text text to assign to the text field
    */
   public void setTextNoUpdate(String text) {
      textFieldListener.setTextNoUpdate(text);
   }

   /**
    * Called whenever the trimmed text of this field has changed. Clients implement this method
    * in order to perform the necessary operations.
    */
   public abstract void update();


   /**
    * Runs when the listener's timer fires. Because last starts null, the first call always reaches
    * update(), even for empty text. After that, edits that change only leading or trailing
    * whitespace do not.
    */
   private void _update() {
      String text = getText();
      if (text != null) {
         text = text.trim();
      }
      if (last == null || !last.equals(text)) {
         last = text;
         update();
      }
   }
}    // End class TimerTextField
