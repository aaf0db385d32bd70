/*
 * Holds a single float value together with the file, plate and well it came from; every field is
 * set once in the constructor and only read afterwards.
 */
package org.tornenex.genee.heatmap;

import java.io.File;

import org.tornenex.genee.io.util.Formatter;

public class FilePlateWellValue {
   private String file;
   private String plate;
   private String well;
   private float value;

   public FilePlateWellValue(String file, String plate, String well, float value) {
      this.file = file;
      this.plate = plate;
      this.well = well;
      this.value = value;
   }

   public String getFile() {
      return file;
   }

   public String getPlate() {
      return plate;
   }

   public float getValue() {
      return value;
   }

   public String getWell() {
      return well;
   }

   @Override
   public String toString() {
      // Only the file name is shown, without its directory, and the value is formatted through
      // Formatter.
      return new File(file).getName() + ", " + plate + ", " + well + ", " + Formatter.format(value);
   }
}
