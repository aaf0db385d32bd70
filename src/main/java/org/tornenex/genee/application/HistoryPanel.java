/*
 * Shows a node's audit trail as a form: each History is a numbered operation row followed by
 * indented parameter rows. When build info is requested, a blank row and the application name,
 * version and build date follow. The static toString gives a plain-text version with the version
 * header first and the trail numbered from its last entry back to its first.
 */
package org.tornenex.genee.application;

import com.google.common.base.Function;

import java.awt.Font;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;

@SuppressWarnings({"serial"})
public class HistoryPanel extends JPanel {

    public HistoryPanel(ViewableGENEETreeNode node, boolean includeBuildInfo, Function<ProjectGENEEResultTreeNode, Boolean> goToOperationAction) {
        // Fixed to true, so parameter rows are always added below each operation.
        boolean showParameters = true;

        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));
        FormBuilder builder = new FormBuilder(this);
        builder.setIndentedBorder();

        // A null node, as when only the version is saved with an image, shows no trail.
        List<History> trail = node != null ? node.getAuditTrail().getTrail() : Collections.<History>emptyList();
        // Numbers entries from 1 in trail order, so the oldest entry is "1.".
        for (int i = 0; i < trail.size(); i++) {
            History t = trail.get(i);

            final JLabel operationComponent = new JLabel(i + 1 + ". " + t.getOperationName());

            List<HistoryParameter> params = t.getParameters();

            builder.nextRow();
            builder.addSpanned(operationComponent);

            if (showParameters) {
                for (HistoryParameter entry : params) {
                    builder.nextRow();
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // A parameter with a value gets a "name:" label and a value label in the same
                    // row; a null value shows the name alone.
                    if (value != null) {
                        builder.addLabel("    " + name + ":");
                        builder.add(new JLabel(value));
                    } else {
                        builder.addLabel("    " + name);
                    }
                }
            }
        }

        // Version lines appear only when includeBuildInfo is true and a version is available.
        Application.Version version = includeBuildInfo ? Application.getVersion() : null;

        // Two row advances leave an empty row between the trail and the version lines.
        builder.nextRow();
        builder.nextRow();
        if (version != null) {
            builder.addSpanned(new JLabel(Application.getName() + " " + version.versionString));
            builder.nextRow();
            builder.addSpanned(new JLabel("Built " + version.date));
        }
    }

    // Unlike the constructor, this requires a non-null node because its audit trail is read
    // directly.
    public static String toString(ViewableGENEETreeNode node, Application.Version version) {

        final StringBuilder buf = new StringBuilder();
        if (version != null) {
            buf.append(Application.getName());
            buf.append(" ");
            buf.append(version.versionString);
            buf.append("\nBuilt ");
            buf.append(version.date);
            buf.append("\n");
        }
        HistoryAuditTrail auditTrail = node.getAuditTrail();
        List<History> trail = auditTrail.getTrail();
        // Walks from the last entry to the first while n counts up, so with three entries the
        // newest is "1." and the oldest "3.", the reverse of the panel.
        for (int i = trail.size() - 1, n = 1; i >= 0; --i, ++n) {
            History t = trail.get(i);

            // Null entries are skipped but n still advances, leaving a gap in the numbering.
            if (t != null) {
                buf.append(n + ". " + t.getOperationName());
                buf.append("\n");

                List<HistoryParameter> params = t.getParameters();

                for (HistoryParameter entry : params) {
                    String name = entry.getKey();
                    String value = entry.getValue();

                    // Each parameter prints as "name: value", or just "name" when the value is
                    // null.
                    buf.append(name);
                    if (value != null) {
                        buf.append(": " + value);
                    }
                    buf.append("\n");
                }
            }
        }

        return buf.toString();
    }

}
