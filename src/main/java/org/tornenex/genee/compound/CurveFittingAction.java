/*
 * Fits a four-parameter dose-response curve to groups of dataset rows and returns a new dataset
 * holding one fitted curve per group and column. The constructor registers the dialog inputs,
 * beforeWindowShown fills them from the current project's row metadata, and execute reads the same
 * parameter keys back from the map. execute groups rows into curves and reduces replicate
 * measurements to a median per x value. It then minimises the sum of squared residuals with a
 * Nelder-Mead simplex and stores the fitted C (the x at the curve's midpoint) as the cell value,
 * along with a drawable curve element. The nested sum-of-squares classes differ only in which of
 * the four parameters come from the optimiser's point and which are held fixed.
 */
package org.tornenex.genee.compound;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.MutableTreeNode;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optimization.ConvergenceChecker;
import org.apache.commons.math3.optimization.GoalType;
import org.apache.commons.math3.optimization.PointValuePair;
import org.apache.commons.math3.optimization.direct.NelderMeadSimplex;
import org.apache.commons.math3.optimization.direct.SimplexOptimizer;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;
import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.CheckBoxInputLabel;
import org.tornenex.genee.gui.parameters.CheckBoxListParameter;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.gui.parameters.TextFieldInputParameter;
import org.tornenex.genee.heatmap.CurveElementList;
import org.tornenex.genee.heatmap.CurveElementPainter;
import org.tornenex.genee.heatmap.DefaultCurveElement;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.stat.CollapseDataset;
import org.tornenex.genee.math.stat.function.UnivariateFloatFunction;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class CurveFittingAction extends AbstractInputAction
{
    /**
     * Parameter labels double as keys into the map that execute reads, so each label and its
     * lookup in execute must stay identical.
     */
    private static final String CONCENTRATION_OR_TIME = "Curve x variable";
    private static final String CURVE_DEF_PARAMETER = "Each curve has the same";
    private static final String TOP_FIXED_PARAMETER = "Fix top to";
    private static final String BOTTOM_FIXED_PARAMETER = "Fix bottom to";

    /**
     * Combo of row metadata fields; the Number class filter matters because execute casts each
     * row's x value to Number.
     */
    private MetadataComboBoxInputParameter curveXVariableInputParameter;
    /**
     * Its selection becomes the fields whose vectors build the curve grouping in execute; an empty
     * selection makes every row its own curve.
     */
    private CheckBoxListParameter rowMetadataSelectorParameter;

    /**
     * Lets beforeWindowShown preselect "dose" only on the first showing, so a later user choice is
     * kept unless it no longer resolves to an entry.
     */
    private boolean firstTime = true;

    public CurveFittingAction()
    {
        super("IC\u2085\u2080 (Beta)");

        // -----< concentration or time>-----

        curveXVariableInputParameter = new MetadataComboBoxInputParameter(true);
        curveXVariableInputParameter.setClassFilter(Number.class);
        addParameter(CONCENTRATION_OR_TIME, curveXVariableInputParameter, true);

        // -----< same field >-----

        rowMetadataSelectorParameter = new CheckBoxListParameter();
        addParameter(CURVE_DEF_PARAMETER, rowMetadataSelectorParameter, true);


        /* -----< fix top >-----
        *  -----< fix bottom >----- */

        CheckBoxInputLabel fixedTopLabel = new CheckBoxInputLabel(TOP_FIXED_PARAMETER);
        // Each fixed-value text field is tied to its label's checkbox through setDependsOn;
        // execute treats a null or empty string as not fixed.
        addParameter(
            fixedTopLabel,
            new TextFieldInputParameter().setDependsOn((JCheckBox) fixedTopLabel.getComponent()),
            false);

        CheckBoxInputLabel fixedBottomLabel = new CheckBoxInputLabel(BOTTOM_FIXED_PARAMETER);
        addParameter(
            fixedBottomLabel,
            new TextFieldInputParameter().setDependsOn((JCheckBox) fixedBottomLabel.getComponent()),
            false);

    }

    /**
     * Refreshes both metadata selectors from the current project each time the dialog is about to
     * show; with no project nothing is changed, and true is still returned.
     */
    public boolean beforeWindowShown()
    {
        Project project = Application.getProject();
        if (project != null)
        {
            String[] rowFields = MetadataUtil.getNames(project.getOriginalDataset().getRowMetadata()).toArray(new String[]{});
            // Orders fields alphabetically regardless of case for the checkbox list.
            Arrays.sort(rowFields, String.CASE_INSENSITIVE_ORDER);

            rowMetadataSelectorParameter.init(rowFields);
            // Falls back to grouping by "id" when no field is selected.
            if (rowMetadataSelectorParameter.isSelectionEmpty())
            {
                rowMetadataSelectorParameter.setValueFromString("id", false);
            }

            curveXVariableInputParameter.init(project);
            if (firstTime || curveXVariableInputParameter.getSelectedIndex() == -1)
            {
                curveXVariableInputParameter.setValueFromString("dose", false);
                firstTime = false;
            }
        }

        return true;
    }

    /**
     * Reads the dialog's parameter map, plus its "dataset" and "Operation" entries, builds the
     * curve dataset and wraps it in a result tree node. Throws NullPointerException naming the
     * field when a selected metadata field is missing, and IllegalArgumentException when a fixed
     * top or bottom cannot be parsed.
     */
    protected MutableTreeNode execute(Map<String, Object> parameterMap, ProgressNotifier status) throws Exception
    {
        Dataset dataset = (Dataset) parameterMap.get("dataset");
        String concentrationOrTimeField = (String) parameterMap.get(CONCENTRATION_OR_TIME);

        // -----< same field >-----

        Object[] tmp = (Object[]) parameterMap.get(CURVE_DEF_PARAMETER);
        // Copies the Object[] selection into a String[] because the entries are used as metadata
        // field names below.
        String[] curveDefinitionFields = new String[tmp.length];

        for(int i = 0; i < curveDefinitionFields.length; i++)
        {
            curveDefinitionFields[i] = (String) tmp[i];
        }

        Vector[] vectors = new Vector[curveDefinitionFields.length];
        for(int i = 0; i < vectors.length; i++)
        {
            vectors[i] = dataset.getRowMetadata().get(curveDefinitionFields[i]);
            if (vectors[i] == null)
            {
                // The message lists the available field names so the user can pick a valid one.
                throw new NullPointerException(curveDefinitionFields[i] + " not found. Available metadata fields: " + MetadataUtil.getNames(dataset.getRowMetadata()));
            }
        }

        // -----< concentration or time>-----

        Vector concentrationOrTimeVector = dataset.getRowMetadata().get(concentrationOrTimeField);
        if (concentrationOrTimeVector == null)
        {
            throw new NullPointerException(concentrationOrTimeField + " not found. Available metadata fields: " + MetadataUtil.getNames(dataset.getRowMetadata()));
        }

        //-----< identify curves (unique identifier -> dataset indices) >-----

        Map<Identifier, TIntArrayList> curveDefinitionFieldsToDatasetRowIndices;

        // With no grouping fields each row forms its own curve, keyed by its row index; for
        // example, 3 rows give keys {0}, {1} and {2}, each mapping to a one-element index list.
        if (vectors.length == 0)
        {
            curveDefinitionFieldsToDatasetRowIndices = new HashMap<Identifier, TIntArrayList>();
            int nrows = dataset.getRowCount();
            for (int i = 0; i < nrows; i++)
            {
                TIntArrayList list = new TIntArrayList(1);
                list.add(i);
                curveDefinitionFieldsToDatasetRowIndices.put(new Identifier<Integer>(new Integer[]{i}), list);
            }
        }
        else
        {
            // Otherwise VectorUtil builds the key-to-row-indices map from the selected field
            // vectors.
            curveDefinitionFieldsToDatasetRowIndices = VectorUtil.createValuesToIndicesMap(vectors);
        }

        //-----< constrain top or bottom >-----

        String topString = (String) parameterMap.get(TOP_FIXED_PARAMETER);

        // NaN marks the parameter as free; any parsed number pins it and selects one of the
        // fixed-parameter models below.
        double topFixed = Double.NaN;
        if (topString != null && !"".equals(topString))
        {
            try
            {
                topFixed = ParserHelper.parseFloat(topString);
            }
            catch (NumberFormatException nfe)
            {
                throw new IllegalArgumentException("Top is not a number.");
            }
        }

        String bottomString = (String) parameterMap.get(BOTTOM_FIXED_PARAMETER);

        double bottomFixed = Double.NaN;
        if (bottomString != null && !"".equals(bottomString))
        {
            try
            {
                bottomFixed = ParserHelper.parseFloat(bottomString);
            }
            catch (NumberFormatException nfe)
            {
                throw new IllegalArgumentException("Bottom is not a number.");
            }
        }

        //-----< generate output >-----

        RowMajorArray2DDataset newDataset = new RowMajorArray2DDataset(dataset.getName(), curveDefinitionFieldsToDatasetRowIndices.size(), dataset.getColumnCount());
        // One output row per curve, with the input's column count; the "Curve" series, declared
        // with CurveElementList, receives the drawable element for each fitted cell next to its
        // float value.
        int curveSeriesIndex = newDataset.addSeries("Curve", CurveElementList.class);

        // iterate over all curves
        int ncols = newDataset.getColumnCount();
        // Output rows are numbered in the key-set iteration order of the grouping map; the same
        // map is later passed to CollapseDataset.setMetadata for the row metadata.
        int newDatasetRowIndex = 0;
        for (Iterator<Identifier> curveIterator = curveDefinitionFieldsToDatasetRowIndices.keySet().iterator(); curveIterator.hasNext();)
        {
            Identifier id = curveIterator.next();
            TIntArrayList rowIndices = curveDefinitionFieldsToDatasetRowIndices.get(id);

            // Each column of each curve is fitted independently with fresh start values.
            for (int j = 0; j < ncols; j++)
            {
                // get measurements

                Map<Float, TFloatArrayList> concentrationToValues = new TreeMap<Float, TFloatArrayList>();
                int size = rowIndices.size();
                for (int i = 0; i < size; i++)
                {
                    int rowIndex = rowIndices.getQuick(i);
                    // Each row's x value must be a non-null Number, since it is cast and unboxed
                    // here.
                    float conc = ((Number) concentrationOrTimeVector.getValue(rowIndex)).floatValue();
                    float value = dataset.getValue(rowIndex, j);
                    // NaN measurements are dropped; if every value of this curve in this column is
                    // NaN, the map stays empty and the cell becomes NaN. The TreeMap keeps x
                    // values ascending, so the x array below is sorted.
                    if (!Float.isNaN(value))
                    {
                        TFloatArrayList values = concentrationToValues.get(conc);
                        if (values == null)
                        {
                            values = new TFloatArrayList();
                            concentrationToValues.put(conc, values);
                        }

                        values.add(value);
                    }
                }

                // compute median and standard deviation per concentration

                double[] x = new double[concentrationToValues.size()];
                double[] y = new double[x.length];
                float[] yError = new float[x.length];
                int index = 0;
                Iterator<Float> concentrationsIterator = concentrationToValues.keySet().iterator();
                while (concentrationsIterator.hasNext())
                {
                    Float conc = concentrationsIterator.next();
                    x[index] = conc;
                    TroveFloatList l = new TroveFloatList(concentrationToValues.get(conc));
                    // Replicates at one x collapse to their median; for example, values 4, 5 and 9
                    // at x = 10 give y = 5, and their standard deviation becomes that point's
                    // error bar.
                    y[index] = FloatListStatUtils.median(l);
                    yError[index] = FloatListStatUtils.stdev(l);
                    index++;
                }

                //-----------------------------------------------------------
                //-----< Compute curve fit and store result in dataset >-----
                //-----------------------------------------------------------

                if (x.length > 0)
                {
                    // Caps the optimiser through the convergence checker rather than the optimize
                    // call, which is given Integer.MAX_VALUE evaluations.
                    final int maxEval = 8000;

                    SimplexOptimizer opt = new SimplexOptimizer(new ConvergenceChecker<PointValuePair>()
                    {
                        public boolean converged(int iteration, PointValuePair pointValuePair, PointValuePair pointValuePair1)
                        {
                            double ss = pointValuePair1.getValue();
                            // Stops once the newer point's sum of squares drops below 1e-9, or
                            // when the iteration counter reaches 7999 (maxEval - 1), whichever
                            // comes first.
                            return ss < 1.e-9 || iteration == maxEval - 1;
                        }
                    });

                    // Start values: bottom and top come from the smallest and largest median
                    // response, and C from the mean x; for example, x = 1, 10 and 100 start C at
                    // 37.
                    double bottomStart = new Min().evaluate(y);
                    double topStart = new Max().evaluate(y);
                    double ic50Start = new Mean().evaluate(x);

                    // The Hill slope starts at +1 or -1 according to the sign of top minus bottom.
                    double hillSlopeStart = (topStart - bottomStart) >= 0 ? 1 : -1;

                    FourParamDoseResponseSumOfSquares ssFunction;
                    double[] start;

                    // The start array must follow each model's getter order: both fixed gives [B,
                    // C], bottom fixed gives [B, C, D], top fixed gives [A, B, C], and none fixed
                    // gives [A, B, C, D]. A mismatched order would feed, say, the slope into the C
                    // slot.
                    if (!Double.isNaN(bottomFixed) && !Double.isNaN(topFixed))
                    {
                        ssFunction = new FixedMinMaxFourParamDoseResponseSumOfSquares(bottomFixed, topFixed, x, y);
                        start = new double[]{hillSlopeStart, ic50Start}; // hillslope, IC50
                    }
                    else if (!Double.isNaN(bottomFixed))
                    {
                        ssFunction = new FixedMinFourParamDoseResponseSumOfSquares(bottomFixed, x, y);
                        start = new double[]{hillSlopeStart, ic50Start, topStart}; // hillslope, IC50, top
                    }
                    else if (!Double.isNaN(topFixed))
                    {
                        ssFunction = new FixedMaxFourParamDoseResponseSumOfSquares(topFixed, x, y);
                        start = new double[]{bottomStart, hillSlopeStart, ic50Start}; // A, hillslope, IC50
                    }
                    else
                    {
                        start = new double[]{bottomStart, hillSlopeStart, ic50Start, topStart}; // A, hillslope, IC50, top
                        ssFunction = new FourParamDoseResponseSumOfSquares(x, y);
                    }

                    // The simplex dimension must equal start.length, which is 2 to 4 depending on
                    // how many parameters are fixed.
                    NelderMeadSimplex simplex = new NelderMeadSimplex(start.length);
                    opt.setSimplex(simplex);
                    PointValuePair optResult = opt.optimize(Integer.MAX_VALUE, ssFunction, GoalType.MINIMIZE, start);
                    double[] optArray = optResult.getPoint();

                    // The getters recover all four parameters from the optimised point, returning
                    // the fixed values where a parameter was pinned; ss re-evaluates the objective
                    // at that point for display.
                    final double A = ssFunction.getA(optArray);
                    final double B = ssFunction.getB(optArray);
                    final double C = ssFunction.getC(optArray);
                    final double top = ssFunction.getD(optArray);
                    final double ss = ssFunction.value(optArray);

                    // store result

                    newDataset.setValue(newDatasetRowIndex, j, (float) C);
                    // The fitted C becomes the cell value, while this element carries the points,
                    // error bars and fitted function for drawing; its toString appends each
                    // parameter on its own <br> line.
                    DefaultCurveElement element = new DefaultCurveElement()
                    {
                        @Override
                        public String toString()
                        {
                            StringBuilder sb = new StringBuilder(super.toString());
                            sb.append("<br>Bottom: ");
                            sb.append(Formatter.format(A));
                            sb.append("<br>Top: ");
                            sb.append(Formatter.format(top));
                            sb.append("<br>HillSlope: ");
                            sb.append(Formatter.format(B));
                            sb.append("<br>IC50: ");
                            sb.append(Formatter.format(C));
                            sb.append("<br>sum-of-squares: ");
                            sb.append(Formatter.format(ss));
                            return sb.toString();
                        }
                    };
                    element.setX(IOUtil.toFloat(x));
                    element.setY(IOUtil.toFloat(y), yError);
                    // The drawn function uses the same formula and parameters as the fit, and
                    // specialX marks C on the x axis.
                    element.setFunction(new FourParamDoseResponseUnivariateFloatFunction(A, B, C, top));
                    {
                        element.setSpecialX((float) C);
                    }

                    newDataset.setObjectValue(newDatasetRowIndex, j, element, curveSeriesIndex);
                }
                else
                {
                    // A curve with no non-NaN measurement in this column gets a NaN value and no
                    // curve element.
                    newDataset.setValue(newDatasetRowIndex, j, Float.NaN);
                }
            }

            // Advanced once per curve, after all of its columns, keeping output rows aligned with
            // the key order of the grouping map.
            newDatasetRowIndex++;
        }

        //-----< copy metadata >-----

        MetadataUtil.copy(dataset.getColumnMetadata(), newDataset.getColumnMetadata());
        // Rebuilds row metadata for the collapsed rows from the grouping fields and the same
        // row-index map that numbered the output rows.
        CollapseDataset.setMetadata(dataset.getRowMetadata(), newDataset.getRowMetadata(), curveDefinitionFields, curveDefinitionFieldsToDatasetRowIndices);

        //-----< create project >-----

        History history = getHistory(parameterMap);
        // Shows the result as a heat map with 50 by 50 cells drawn by a curve painter.
        ComponentCustomizer c = new ComponentCustomizer()
        {
            @Override
            public void customize(Component c)
            {
                HeatMapPanel heatMapPanel = (HeatMapPanel) c;
                heatMapPanel.setRowSize(50f);
                heatMapPanel.setColumnSize(50f);
                CurveElementPainter painter = new CurveElementPainter();
                heatMapPanel.setElementPainter(painter);
            }

            @Override
            public boolean inherits()
            {
                return false;
            }
        };
        ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(new DefaultProject(newDataset), history, c);

        // The result is wrapped in a folder node titled by the "Operation" parameter.
        return new GENEEFolderNode((String) parameterMap.get("Operation"), history, node);
    }

    // -------------------------------
    // -----< utility functions >-----
    // -------------------------------

    /**
     * Creates a panel with fields that look like [x] id [equals] [value]
     */
    private MetadataComboBoxInputParameter createFields(String checkBoxFieldName, String metadataFieldName, String textFieldFieldName)
    {
        // The three name arguments become parameter-map keys under hidden labels; only the combo
        // is returned to the caller.
        final CheckBoxParameter checkbox = new CheckBoxParameter(checkBoxFieldName);
        checkbox.setBorder(null);
        MetadataComboBoxInputParameter metadataParameter = new MetadataComboBoxInputParameter(true);

        // Seven columns: checkbox, combo, "equals" label and text field, separated by 6px gaps.
        final JPanel substractBackgroundPanel = new JPanel(new FormLayout("left:p, 6px, p, 6px, p, 6px, p", "p"));
        substractBackgroundPanel.add(checkbox, CC.xy(1, 1));
        substractBackgroundPanel.add(metadataParameter.getJComponent(), CC.xy(3, 1));
        substractBackgroundPanel.add(new JLabel("equals"), CC.xy(5, 1));
        TextFieldInputParameter textField = new TextFieldInputParameter(10);
        substractBackgroundPanel.add(textField, CC.xy(7, 1));

        checkbox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Enables or disables every child along with the checkbox, then re-enables the
                // checkbox itself so it can still be switched back on.
                UIUtil.setChildrenEnabledRecursively(substractBackgroundPanel, checkbox.isSelected());
                checkbox.setEnabled(true);
            }
        });
        // Applies the same enabled state once at build time so the initial look matches the
        // checkbox.
        UIUtil.setChildrenEnabledRecursively(substractBackgroundPanel, checkbox.isSelected());
        checkbox.setEnabled(true);

        getInputPanelBuilder().addToParameterMap(new HiddenInputLabel(checkBoxFieldName), checkbox, false);
        getInputPanelBuilder().addToParameterMap(new HiddenInputLabel(metadataFieldName), metadataParameter, false);
        getInputPanelBuilder().addToParameterMap(new HiddenInputLabel(textFieldFieldName), textField, false);
        // The panel spans the whole form row, and nextRow moves on so later parameters start below
        // it.
        getInputPanelBuilder().getFormBuilder().addSpanned(substractBackgroundPanel);
        getInputPanelBuilder().getFormBuilder().nextRow();

        return metadataParameter;
    }

    /**
     * Pins the top (D) to a given value, so the optimiser's point is [A, B, C].
     */
    private static class FixedMaxFourParamDoseResponseSumOfSquares extends FourParamDoseResponseSumOfSquares
    {
        private double D;

        public FixedMaxFourParamDoseResponseSumOfSquares(double D, double[] doseOrTime, double[] response)
        {
            super(doseOrTime, response);
            this.D = D;
        }

        @Override
        protected double getA(double[] point)
        {
            return point[0];
        }

        @Override
        protected double getB(double[] point)
        {
            return point[1];
        }

        @Override
        protected double getC(double[] point)
        {
            return point[2];
        }

        @Override
        protected double getD(double[] point)
        {
            return D;
        }
    }

    /**
     * Pins the bottom (A) to a given value, so the optimiser's point is [B, C, D].
     */
    private static class FixedMinFourParamDoseResponseSumOfSquares extends FourParamDoseResponseSumOfSquares
    {
        private double A;

        public FixedMinFourParamDoseResponseSumOfSquares(double A, double[] doseOrTime, double[] response)
        {
            super(doseOrTime, response);
            this.A = A;
        }

        @Override
        protected double getA(double[] point)
        {
            return A;
        }

        @Override
        protected double getB(double[] point)
        {
            return point[0];
        }

        @Override
        protected double getC(double[] point)
        {
            return point[1];
        }

        @Override
        protected double getD(double[] point)
        {
            return point[2];
        }
    }

    /**
     * Pins both bottom and top, so the point is only [B, C]; constructor order is A then D,
     * matching the call with bottomFixed, topFixed.
     */
    private static class FixedMinMaxFourParamDoseResponseSumOfSquares extends FourParamDoseResponseSumOfSquares
    {
        private double D;
        private double A;

        public FixedMinMaxFourParamDoseResponseSumOfSquares(double A, double D, double[] doseOrTime, double[] response)
        {
            super(doseOrTime, response);
            this.A = A;
            this.D = D;
        }

        @Override
        protected double getA(double[] point)
        {
            return A;
        }

        @Override
        protected double getB(double[] point)
        {
            return point[0];
        }

        @Override
        protected double getC(double[] point)
        {
            return point[1];
        }

        @Override
        protected double getD(double[] point)
        {
            return D;
        }
    }

    /**
     * Objective for the fit: the sum over all points of (response - model)^2, with model (A - D) /
     * (1 + (x / C)^B) + D. Subclasses change only how A to D are read from the point, so value
     * works for any point length.
     */
    private static class FourParamDoseResponseSumOfSquares implements MultivariateFunction
    {
        private double[] doseOrTime;
        private double[] response;

        public FourParamDoseResponseSumOfSquares(double[] doseOrTime, double[] response)
        {
            this.doseOrTime = doseOrTime;
            this.response = response;
        }

        public double value(double[] point)
        {
            double A = getA(point);
            double B = getB(point);
            double C = getC(point);
            double top = getD(point);

            // Only entries of the point are checked, so fixed values may be negative while every
            // optimised parameter must be non-negative; a negative entry returns Double.MAX_VALUE,
            // which no other point can exceed under minimisation.
            int length = point.length;
            for(int i = 0; i < length; i ++)
            {
                if(point[i] < 0) // punish any negative value in the parameters
                {
                    return Double.MAX_VALUE;
                }
            }

            double ss = 0d;

            int length1 = doseOrTime.length;
            for(int i = 0; i < length1; i ++)
            {
                double x = doseOrTime[i];
                // Worked example: A = 0, D = 100, C = 10 and B = 1 at x = 10 give (0 - 100) / (1 +
                // 1) + 100 = 50, the midpoint. At x = 0 with B > 0 the model equals A, and it
                // tends to D as x grows.
                double y = (A - top) /(1+Math.pow(x/C, B)) + top;
                double actual = response[i];
                double square = Math.pow(actual-y, 2);
                ss = ss + square;

            }
            return ss;
        }

        /**
         * Default slots for the unconstrained model: [A, B, C, D].
         */
        protected double getA(double[] point)
        {
            return point[0];
        }

        protected double getB(double[] point)
        {
            return point[1];
        }

        protected double getC(double[] point)
        {
            return point[2];
        }

        protected double getD(double[] point)
        {
            return point[3];
        }
    }

    /**
     * Holds the fitted curve as a float function for drawing; evaluate uses the same formula as
     * the objective, with D as the top.
     */
    private static class FourParamDoseResponseUnivariateFloatFunction implements UnivariateFloatFunction
    {
        private double A;
        private double B;
        private double C;
        private double D;

        public FourParamDoseResponseUnivariateFloatFunction(double a, double b, double c, double d)
        {
            A = a;
            B = b;
            C = c;
            D = d;
        }

        public float evaluate(float x)
        {
            double y = (A - D) / (1 + Math.pow(x / C, B)) + D;
            return (float)y;
        }

        /**
         * Renders the four fitted parameters as a text formula.
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(Formatter.format(A));
            sb.append(" - ");
            sb.append(Formatter.format(D));
            sb.append(") / 1 + x/");
            sb.append(Formatter.format(C));
            sb.append("^");
            sb.append(Formatter.format(B));
            sb.append(" + ");
            sb.append(Formatter.format(D));

            return sb.toString();
        }
    }

}
