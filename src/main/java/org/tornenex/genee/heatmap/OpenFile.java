/*
 * Opens the dataset named in the application's start-up arguments, as a path or a URL, and applies
 * view options taken from the URL query and unparsed arguments. open runs in a background task: it
 * normalises the URL with decodeUrl, builds the project with createProject, then merges
 * getUrlParams with the unparsed arguments. Those parameters set the colour scheme and can add an
 * up/down signature column sorted with a row median. createProject picks a reader from "_fmt" or
 * the path, defaulting to GCT, then attaches annotation files and .atr/.gtr dendrograms from the
 * arguments. Errors in the option step are swallowed, so the dataset still opens.
 */
package org.tornenex.genee.heatmap;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.clustering.hierarchical.AtrGtrDendrogram;
import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.actions.AnnotateAction;
import org.tornenex.genee.io.excel.AddToMetadataContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.matrix.gct.GctReader;
import org.tornenex.genee.io.matrix.gctx.GctxProjectReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.math.stat.function.Median;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DefaultClassVector;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class OpenFile {

    /**
     * Holds the parsed start-up arguments that open and createProject read from.
     */
    private Application.ApplicationArgs args;

    public OpenFile(Application.ApplicationArgs args) {
        this.args = args;
    }

    /**
     * True when the arguments name a data source to open.
     */
    public boolean containsData() {
        return args.getData() != null;
    }

    private static String decodeUrl(String s) throws IOException {
        URL url = new URL(s);
        String query = url.getQuery();
        if (query == null) {
            return s;
        }
        String[] tokens = query.split("&");
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            String[] pair = tokens[i].split("=");
            if (i > 0) {
                q.append("&");
            }
            q.append(URLEncoder.encode(pair[0], "UTF-8"));
            q.append("=");
            q.append(URLEncoder.encode((pair[1]), "UTF-8"));
        }
        return url.getProtocol() + "://" + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort()) + url.getPath() + "?" + q;
    }

    /**
     * Groups decoded query values by name, keeping repeats in order: "?up=A&up=B" gives up -> [A,
     * B]. Any exception, including a missing query, ends parsing and returns whatever was
     * collected so far, an empty map if there was no query.
     */
    private static Map<String, List<String>> getUrlParams(String s) {

        Map<String, List<String>> nameToValue = new HashMap<String, List<String>>();

        try {
            URL url = new URL(s);
            String[] tokens = url.getQuery().split("&");
            for (int i = 0; i < tokens.length; i++) {
                String[] pair = tokens[i].split("=");
                List<String> list = nameToValue.get(pair[0]);
                if (list == null) {
                    list = new ArrayList<String>();
                    nameToValue.put(pair[0], list);
                }
                list.add(URLDecoder.decode(pair[1], "UTF-8"));

            }
        } catch (Exception e) {
            // drop
        }

        return nameToValue;

    }

    public void open() {

        // The label is taken before the null check; if there is no data, the task returns null and
        // succeeded adds nothing.
        final String filename = IOUtil.getName(args.getData());
        new BackgroundTask<GENEEFolderNode>("Loading " + filename) {
            @Override
            protected GENEEFolderNode doInBackground() throws Exception {

                if (args.getData() == null) {
                    return null;
                }

                History history = new History("Opened " + filename);

                String urlString = args.getData();
                try {
                    // If decoding fails, the raw argument is kept; the same string is used both to
                    // read the data and to parse parameters.
                    urlString = decodeUrl(args.getData());
                } catch (Exception x) {
                    // drop
                }

                // Exceptions from reading the project are not caught here, so they fail the task.
                Project p = createProject(urlString, args);
                ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(p, history);

                try {

                    Map<String, List<String>> nameToValue = getUrlParams(urlString);

                    // add unparsed arguments
                    if (args.getUnparsed() != null) {
                        // Unparsed values are appended after any URL values with the same name;
                        // each entry is cast as a collection of strings.
                        for (String name : args.getUnparsed().keySet()) {
                            List<String> list = nameToValue.get(name);
                            if (list == null) {
                                list = new ArrayList<String>();
                                nameToValue.put(name, list);
                            }
                            list.addAll((Collection<String>) args.getUnparsed().get(name));
                        }
                    }

                    // set color scheme
                    List<String> color = nameToValue.get("color");
                    // A colour scheme is applied only when exactly one "color" value is given.
                    if (color != null && color.size() == 1) {
                        HeatMapColorSchemeOptionsPanel.loadPredefinedColorScheme(((HeatMapPanel) node.getDisplayInfo().getComponent()).getColorScheme(), color.get(0));
                    }

                    // sort by gene set and median

                    List<String> up = nameToValue.get("up");
                    List<String> dn = nameToValue.get("dn");

                    if (up != null || dn != null) {

                        // Ids are matched against the "id" row metadata and unknown ids are
                        // ignored. An id in both lists ends up as "dn" because dn is applied after
                        // up.
                        Vector sig = MetadataUtil.addRowVector(p.getOriginalDataset().getRowMetadata(), "Signature", String.class);
                        Map<String, Integer> idToIndex = VectorUtil.createValueToIndexMap(p.getOriginalDataset().getRowMetadata().get("id"));
                        if (up != null) {
                            for (String id : up) {
                                Integer index = idToIndex.get(id);
                                if (index != null) {
                                    sig.setValue(index, "up");
                                }
                            }
                        }
                        if (dn != null) {
                            for (String id : dn) {
                                Integer index = idToIndex.get(id);
                                if (index != null) {
                                    sig.setValue(index, "dn");
                                }
                            }
                        }

                        // Each row's median over all columns goes into a new "Median" column,
                        // using one row view moved to each index in turn.
                        Vector median = MetadataUtil.addRowVector(p.getOriginalDataset().getRowMetadata(), "Median", Float.class);
                        Median medianFunction = new Median();
                        DatasetRowView view = new DatasetRowView(p.getOriginalDataset());
                        for (int i = 0, nrows = p.getOriginalDataset().getRowCount(); i < nrows; i++) {
                            view.setIndex(i);
                            median.setValue(i, medianFunction.evaluate(view));
                        }

                        // Rows are sorted descending by signature first and then by median.
                        p.setRowSortOrder(
                                Arrays.asList(
                                        new SortKeys.VectorSortKey(sig.getName(), SortOrder.DESCENDING, true),
                                        new SortKeys.VectorSortKey(median.getName(), SortOrder.DESCENDING, true)
                                )
                        );

                    }
                } catch (Throwable t) {
                    // drop
                }

                return new GENEEFolderNode("Open File", history, node);
            }

            @Override
            protected void succeeded(GENEEFolderNode node) {
                if (node != null) {
                    Application.add(node);
                }
            }
        }.execute();
    }

    /**
     * Reads the project with the chosen reader and attaches annotations and dendrograms; reader
     * and file errors are passed to the caller.
     */
    private static Project createProject(String encodedData, Application.ApplicationArgs args) throws Exception {

        // figure out which project reader to use
        List<String> formatList = args.getUnparsed().get("_fmt");
        ProjectReader reader = null;
        if (formatList != null && formatList.size() == 1) {
            String format = formatList.get(0);
            if ("gct".equals(format)) {
                reader = new GctReader();
            } else if ("gctx".equals(format)) {
                reader = new GctxProjectReader();
            }
        } else {
            reader = ProjectIO.getProjectReader(encodedData);
        }
        if (reader == null) {
            reader = new GctReader();
        }

        // read the data
        Project p = reader.read(encodedData);
        Dataset dataset = p.getOriginalDataset();

        // apply the annotations if any

        if (args.getColumnColorBarColumns() != null) {
            // A .cls file is loaded as a class vector into the column metadata. Anything else is
            // read as a sheet whose rows are matched to columns by the first column-metadata
            // vector.
            if (args.getColumnColorBarColumns().toLowerCase().endsWith(".cls")) {
                DefaultClassVector classVector = IOUtil.readCls(args.getColumnColorBarColumns());
                AnnotateAction.loadClassVector(dataset.getColumnMetadata(), classVector);
            } else {
                new org.tornenex.genee.io.excel.ExcelReader(args.getColumnColorBarColumns(), new AddToMetadataContentHandler(dataset.getColumnMetadata(), p.getColumnColorModel(), null, VectorUtil.createStringValueToIndicesMap(dataset.getColumnMetadata().get(0)), false));
            }
        }

        if (args.getRowColorBarColumns() != null) {
            // Row annotation files are matched to rows by the values of the first row-metadata
            // vector.
            new org.tornenex.genee.io.excel.ExcelReader(args.getRowColorBarColumns(), new AddToMetadataContentHandler(dataset.getRowMetadata(), p.getRowColorModel(), null, VectorUtil.createStringValueToIndicesMap(dataset.getRowMetadata().get(0)), true));
        }

        if (args.getRowTextColumns() != null) {
            new org.tornenex.genee.io.excel.ExcelReader(args.getRowTextColumns(), new AddToMetadataContentHandler(dataset.getRowMetadata(), p.getRowColorModel(), null, VectorUtil.createStringValueToIndicesMap(dataset.getRowMetadata().get(0)), true));
        }

        if (args.getColumnTextColumns() != null) {
            new org.tornenex.genee.io.excel.ExcelReader(args.getColumnTextColumns(), new AddToMetadataContentHandler(dataset.getColumnMetadata(), p.getColumnColorModel(), null, VectorUtil.createStringValueToIndicesMap(dataset.getColumnMetadata().get(0)), false));
        }

        if (args.getAtr() != null) {
            // The .atr dendrogram is keyed by the "array id" column metadata and the .gtr by "gene
            // id", both in dataset order.
            String[] arrayIds = new String[dataset.getColumnCount()];
            for (int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
                arrayIds[j] = (String) dataset.getColumnMetadata().getValue(j, "array id");
            }

            p.setColumnDendrogram(new AtrGtrDendrogram(arrayIds, args.getAtr()));
        }

        if (args.getGtr() != null) {
            String[] geneIds = new String[dataset.getRowCount()];
            for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
                geneIds[i] = (String) dataset.getRowMetadata().getValue(i, "gene id");
            }
            p.setRowDendrogram(new AtrGtrDendrogram(geneIds, args.getGtr()));
        }

        return p;
    }

}
