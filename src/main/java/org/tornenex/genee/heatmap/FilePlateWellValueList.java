/*
 * Collects FilePlateWellValue entries in insertion order and exposes their values as a read-only
 * FloatList. getToolTipText renders every entry as one HTML table.
 */
package org.tornenex.genee.heatmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.FloatList;

public class FilePlateWellValueList implements ToolTipSupplier, FloatList {
   private List<FilePlateWellValue> list = new ArrayList<FilePlateWellValue>();

   public void add(FilePlateWellValue filePlateWellValue) {
      list.add(filePlateWellValue);
   }

   public float getValue(int index) {
      return list.get(index).getValue();
   }

   public String getToolTipText() {
      // Builds one table row per entry under a File/Plate/Well/Value header. An empty list yields
      // only the header row.
      StringBuilder buf = new StringBuilder();
      buf.append("<table border=1><tr><th>File<th>Plate<th>Well<th>Value");
      for (int i = 0, size = size(); i < size; i++) {
         buf.append("<tr>");
         FilePlateWellValue val = list.get(i);

         buf.append("<td>");
         buf.append(new File(val.getFile()).getName());
         buf.append("<td>");
         buf.append(val.getPlate());
         buf.append("<td>");
         buf.append(val.getWell());
         buf.append("<td>");
         buf.append(Formatter.format(val.getValue()));
      }
      buf.append("</table>");
      return buf.toString();
   }

   public void setValue(int index, float value) {
      // The list can't be written through the FloatList interface; entries are added only with
      // add.
      throw new UnsupportedOperationException();
   }

   public int size() {
      return list.size();
   }
}
