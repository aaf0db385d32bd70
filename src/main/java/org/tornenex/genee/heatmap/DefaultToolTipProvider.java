/*
 * Builds tooltip text for a dataset cell: DatasetUtil supplies the base text, then the update hook
 * may append to the same buffer; getToolTipText is final, so subclasses extend only through
 * update.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.MouseEvent;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class DefaultToolTipProvider implements DatasetElementToolTipProvider
{
    @Override
    public final String getToolTipText(Dataset dataset, int row, int column, MouseEvent mouseEvent)
    {
        StringBuilder buf = new StringBuilder();
        buf.append(DatasetUtil.getToolTipText(dataset, row, column, null, null));
        update(dataset, row, column, buf);
        return buf.toString();
    }
    protected void update(Dataset dataset, int row, int column, StringBuilder buf)
    {
    }
}
