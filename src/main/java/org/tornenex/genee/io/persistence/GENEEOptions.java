/*
 * Captures a project result node's row and column metadata, heat map color scheme, display
 * settings and audit trail in one object, and writes it as XML through XStream. save and toString
 * build an instance from a node and serialize it. The create methods parse XML back into an
 * instance. configureHeatMap and configureMetadata then push the stored parts onto a live panel or
 * project, skipping any part left null.
 */
package org.tornenex.genee.io.persistence;

import com.google.common.io.Files;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.tornenex.genee.application.HistoryAuditTrail;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.MetadataModel;

public class GENEEOptions {

    private HistoryAuditTrail auditTrail;
    private HeatMapColorSchemePersistence colorScheme;
    private VectorPersistence[] columnMetadata;
    private HeatMapDisplayPersistence display;
    private VectorPersistence[] rowMetadata;


    public GENEEOptions() {
    }


    /**
     * Metadata is always read from the project's original dataset. The color scheme and display
     * parts are only filled when the node's display component is a HeatMapPanel. For any other
     * component they stay null, so configureHeatMap later leaves that panel untouched.
     */
    public GENEEOptions(ProjectGENEEResultTreeNode node) {
        final Project project = node.getProject();
        columnMetadata = createMetadataColumnPersistence(project.getOriginalDataset().getColumnMetadata());
        rowMetadata = createMetadataColumnPersistence(project.getOriginalDataset().getRowMetadata());

        if (node.getDisplayInfo().getComponent() instanceof HeatMapPanel) {
            colorScheme = new HeatMapColorSchemePersistence(((HeatMapPanel) node.getDisplayInfo().getComponent()).getElementPanel().getColorScheme());
            display = new HeatMapDisplayPersistence((HeatMapPanel) node.getDisplayInfo().getComponent());
        }
        auditTrail = node.getAuditTrail();
    }


    public HistoryAuditTrail getAuditTrail() {
        return auditTrail;
    }


    /**
     * options must not be null, since its fields are read directly. Each of the two parts is
     * applied on its own, so an instance holding metadata only still works here.
     */
    public static void configureHeatMap(HeatMapPanel panel, GENEEOptions options) {
        if (options.colorScheme != null) {
            HeatMapColorSchemePersistence.configure(panel.getColorScheme(), options.colorScheme);
        }
        if (options.display != null) {
            HeatMapDisplayPersistence.configure(panel, options.display);
        }
    }


    /**
     * Row metadata is applied before column metadata. Either array may be null, for example when
     * the XML lacked it, and is then skipped.
     */
    public static void configureMetadata(Project project, GENEEOptions options) {
        if (options.rowMetadata != null) {
            configure(project.getOriginalDataset().getRowMetadata(), options.rowMetadata);
        }
        if (options.columnMetadata != null) {
            configure(project.getOriginalDataset().getColumnMetadata(), options.columnMetadata);
        }
    }


    /**
     * The file is decoded with the platform default charset. Any read or parse failure prints a
     * stack trace and returns null, so callers must check for null.
     */
    public static GENEEOptions create(File file) {
        try {
            return create(Files.toString(file, Charset.defaultCharset()));
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Unable to open options");
        }
        return null;
    }


    /**
     * A parse failure, a type refused by the XStream security setup, or a root element that is not
     * a GENEEOptions all end in the catch block and return null.
     */
    public static GENEEOptions create(String s) {
        try {
            return (GENEEOptions) getXStream().fromXML(s);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Unable to open options");
        }
        return null;
    }


    /**
     * A write failure is rethrown as a RuntimeException. Failures while building the options from
     * the node propagate as they are.
     */
    public static void save(ProjectGENEEResultTreeNode node, File f) {
        try {
            Files.write(getXStream().toXML(new GENEEOptions(node)), f, Charset.defaultCharset());
        } catch (IOException e) {
            throw new RuntimeException("Unable to save options", e);
        }
    }


    /**
     * Produces the same XML as save, but returns it instead of writing a file.
     */
    public static String toString(ProjectGENEEResultTreeNode node) {
        return getXStream().toXML(new GENEEOptions(node));
    }


    /**
     * Saved vectors are matched to live ones by name, not by position. For example, saved [A, B]
     * against a model holding [B, C] configures only B; A is skipped because getColumnIndex
     * returns -1, and C keeps its current settings.
     */
    private static void configure(MetadataModel metadata, VectorPersistence[] options) {
        for (VectorPersistence persistence : options) {
            int index = metadata.getColumnIndex(persistence.getName());
            if (index != -1) {
                VectorPersistence.configure(metadata.get(index), persistence);
            }
        }
    }


    /**
     * Builds one entry per metadata vector, in model order. An empty model gives a zero-length
     * array, not null, so configure later runs and simply does nothing.
     */
    private static VectorPersistence[] createMetadataColumnPersistence(MetadataModel metadata) {
        VectorPersistence metadataColumns[] = new VectorPersistence[metadata.getMetadataCount()];
        for (int i = 0, size = metadata.getMetadataCount(); i < size ; i++) {
            metadataColumns[i] = new VectorPersistence(metadata.get(i));
        }
        return metadataColumns;
    }


    private static XStream getXStream() {
        // A new instance is built on every call. The security setup limits deserialization to
        // XStream's defaults plus types under org.tornenex.genee and Color. Any other field
        // type would fail to load.
        XStream xstream = new XStream(new DomDriver());
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] { "org.tornenex.genee.**" });
        xstream.allowTypes(new Class[] { Color.class });
        return xstream;
    }
}
