/*
 * Runs two-class marker selection from a Swing dialog and turns each comparison into result
 * projects in the application tree. The constructor builds the input form: a basic set of options
 * is always shown, a "More options" button reveals the rest, and listeners keep controls enabled
 * in line with the chosen p-value mode and statistic. While the dialog is shown, a project
 * listener refreshes the comparison chooser whenever columns change. beforeWindowShown attaches
 * that listener and notifyHidden detaches it. execute calls runOne once per comparison. runOne
 * slices the dataset, runs MarkerSelection, and adds statistics (through addResults), fold change
 * and A/B column labels to a copy before wrapping it in tree nodes.
 */
package org.tornenex.genee.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.filter.CombinedFilter;
import org.tornenex.genee.filter.Filters;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.gui.parameters.InputPanelBuilder;
import org.tornenex.genee.gui.parameters.InputParameter;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.gui.parameters.RadioButtonParameter;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.gui.parameters.TwoClassComparisonInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.marker.MarkerSelection;
import org.tornenex.genee.math.adjust.InverseLog2;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.bivariate.AbstractTwoClassStatistic;
import org.tornenex.genee.math.stat.function.bivariate.AsymptoticTTest;
import org.tornenex.genee.math.stat.function.bivariate.BivariateFloatListFunction;
import org.tornenex.genee.math.stat.function.bivariate.RatioOfMedians;
import org.tornenex.genee.math.stat.function.bivariate.SignalToNoise;
import org.tornenex.genee.math.stat.function.bivariate.TTest;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.DefaultClassVector;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.stats.Sorting;

/**
 * The parameters map passed to customizeMap, execute and runOne is keyed by the same label strings
 * used in addParameter. The code uses string literals rather than these constants, so a changed
 * label must be changed at every literal that repeats it.
 */
public class MarkerSelectionAction extends AbstractInputAction {
   public static final String TEST_STATISTIC = "Test statistic";
   public static final String COMPARISON = "Comparison(s)";
   public static final String NUMBER_OF_MARKERS = "Markers";
   public static final String INCLUDE_ALL_COLUMNS_IN_HEATMAP = "Include all columns in result dataset";
   public static final String COMPUTE = "Compute";
   public static final String PERMUTATION_P_VALUES = "Permutation p-values";
   public static final String ASYMPTOTIC_P_VALUES = "Asymptotic p-values";
   public static final String IS_LOG_SCALE = "Data is in log scale (used for fold change calculation)";
   public static final String USE_MEDIAN = "Use median instead of mean";
   public static final String THRESHOLD_STDEV = "Adjust test statistic for low variance";
   public static final String PERMUTATIONS = "Permutations";
   public static final String RANDOM_NUMBER_GENERATOR_SEED = "Random number seed";
   public static final String SAVE_PERMUTED_SCORES = "Save permuted scores";
   public static final String TEST_DIRECTION = "Test direction";
   /**
    * Each label maps to the integer that runOne reads from the "Test direction" entry and passes
    * to MarkerSelection as its test direction: 0 for class A, 1 for class B, 2 for two sided. The
    * constructor selects index 2 by default.
    */
   private static final BasicMapEntry[] TEST_DIR_OPTS = {
     new BasicMapEntry<>("Class A", 0),
     new BasicMapEntry<>("Class B", 1),
     new BasicMapEntry<>("Two sided", 2)};
   /**
    * Re-initialised from the current project in beforeWindowShown and whenever the project reports
    * a column change, so the classes offered match the project's current columns.
    */
   private InputParameter<TwoClassComparison[]> categoryChooserParameter;
   /**
    * Holds the visibility that the next toggleMoreOptions call will apply; that call then flips
    * it. The constructor's call hides the advanced options and leaves it true, so the first button
    * click shows them.
    */
   private boolean moreOptionsVisible;
   /**
    * The project whose listener is attached. It is null while the dialog is hidden, which makes
    * the next beforeWindowShown re-initialise the chooser even if the project is the same.
    */
   private Project project;
   private ProjectListener projectListener;

   public MarkerSelectionAction() {
      super("Marker Selection");
      this.putValue("SmallIcon", IconManager.loadIcon("16x16/marker-selection.png"));
      this.putValue("ShortDescription", "Marker selection");
      this.projectListener = new ProjectListener() {
         public void projectChanged(ProjectEvent e) {
            if(e.isColumnChanged()) {
               MarkerSelectionAction.this.categoryChooserParameter.init(MarkerSelectionAction.this.project);
            }

         }
      };
      this.categoryChooserParameter = new TwoClassComparisonInputParameter();
      this.addParameter("Comparison(s)", this.categoryChooserParameter, true);
      // Defaults to 1000. A negative value, such as -1, makes runOne request complete enumeration
      // instead of random permutations.
      IntegerInputParameter permutations = new IntegerInputParameter(1000);
      this.addParameter("Permutations", permutations, "Enter -1 to perform all possible permutations. Number of possible exhaustive permutations is choose(A + B, A).", false);
      this.addParameter("Markers", new IntegerInputParameter(50), "The number of markers to show initially. Enter zero to show all markers. Select Tools>Filter Rows to change.", true);
      this.addParameter(new HiddenInputLabel("Include all columns in result dataset"), new CheckBoxParameter("Include all columns in result dataset", false), false);
      this.addParameter(new HiddenInputLabel("Data is in log scale (used for fold change calculation)"), new CheckBoxParameter("Data is in log scale (used for fold change calculation)", false), false);
      final RadioButtonParameter computeParameter = new RadioButtonParameter(new String[]{"Permutation p-values", "Asymptotic p-values"}, 0);
      // Choosing asymptotic p-values (index 1) disables every parameter, and choosing permutations
      // (index 0) enables them all. The four names below are then always re-enabled, so the mode
      // can be switched back and the basic inputs stay editable.
      computeParameter.getButtonGroupHelper().addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean enabled = computeParameter.getSelectedIndex() == 0;
            InputPanelBuilder inputPanelBuilder = MarkerSelectionAction.this.getInputPanelBuilder();

            for(String parameterName : inputPanelBuilder.getParameterNames()) {
               inputPanelBuilder.setEnabled(parameterName, enabled);
            }

            inputPanelBuilder.setEnabled("Compute", true);
            inputPanelBuilder.setEnabled("Comparison(s)", true);
            inputPanelBuilder.setEnabled("Data is in log scale (used for fold change calculation)", true);
            inputPanelBuilder.setEnabled("Markers", true);
         }
      });
      // The button sits in its own row above "Compute". It acts only on visibility and is not a
      // parameter itself.
      final JButton moreOptionsButton = new JButton("More options", (Icon)UIManager.get("Tree.collapsedIcon"));
      UIUtil.setLabelProperties(moreOptionsButton);
      moreOptionsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // This runs before toggleMoreOptions flips the flag. With moreOptionsVisible true,
            // meaning the next toggle will show the options, the button switches to the expanded
            // icon and the text "Hide more options".
            moreOptionsButton.setIcon(MarkerSelectionAction.this.moreOptionsVisible?(Icon)UIManager.get("Tree.expandedIcon"):(Icon)UIManager.get("Tree.collapsedIcon"));
            moreOptionsButton.setText(MarkerSelectionAction.this.moreOptionsVisible?"Hide more options":"More options");
            UIUtil.setLabelProperties(moreOptionsButton);
            MarkerSelectionAction.this.toggleMoreOptions();
         }
      });
      this.getInputPanelBuilder().getFormBuilder().addFirstColumn(moreOptionsButton);
      this.getInputPanelBuilder().getFormBuilder().nextRow();
      this.addParameter("Compute", computeParameter, true);
      // RatioOfMedians is at index 0. SignalToNoise, at index 1, is selected by default.
      final ComboBoxParameter testStatComboBox = new ComboBoxParameter(new BivariateFloatListFunction[]{new RatioOfMedians(), new SignalToNoise(), new TTest()}, 1);
      this.addParameter("Test statistic", testStatComboBox, false);
      final CheckBoxParameter useMedian = new CheckBoxParameter("Use median instead of mean", false);
      final CheckBoxParameter thresholdStandardDeviation = new CheckBoxParameter("Adjust test statistic for low variance", false);
      this.addParameter(new HiddenInputLabel("Use median instead of mean"), useMedian, false);
      this.addParameter(new HiddenInputLabel("Adjust test statistic for low variance"), thresholdStandardDeviation, false);
      // The median and low-variance options are enabled only for indices above 0. runOne applies
      // them through AbstractTwoClassStatistic and never through RatioOfMedians.
      testStatComboBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            int selectedIndex = testStatComboBox.getSelectedIndex();
            useMedian.setEnabled(selectedIndex > 0);
            thresholdStandardDeviation.setEnabled(selectedIndex > 0);
         }
      });
      // The seed is read only in random-permutation mode. runOne passes 0 for complete enumeration
      // and for asymptotic runs.
      this.addParameter("Random number seed", new IntegerInputParameter(779948241), false);
      this.addParameter(new HiddenInputLabel("Save permuted scores"), new CheckBoxParameter("Save permuted scores", false), false);
      this.addParameter("Test direction", new RadioButtonParameter(TEST_DIR_OPTS, 2), true);
      // This must come after every addParameter call so that all advanced parameters are hidden.
      // Parameters added later would stay visible.
      this.toggleMoreOptions();
   }

   /**
    * When the application's current project differs from the stored one, the listener moves to the
    * new project and the chooser is rebuilt for it. The method always returns true.
    */
   public boolean beforeWindowShown() {
      Project currentProject = Application.getProject();
      if(currentProject != this.project) {
         if(this.project != null) {
            this.project.removeProjectListener(this.projectListener);
         }

         this.project = currentProject;
         this.project.addProjectListener(this.projectListener);
         this.categoryChooserParameter.init(this.project);
      }

      return true;
   }

   /**
    * Clearing the project lets a later showing treat any project as new and refresh the comparison
    * chooser.
    */
   public void notifyHidden() {
      super.notifyHidden();
      if(this.project != null) {
         this.project.removeProjectListener(this.projectListener);
         this.project = null;
      }

   }

   /**
    * Runs before execute. An empty comparison array stops the operation with a message the user
    * can act on.
    */
   protected void customizeMap(Project project, Map<String, Object> map) {
      TwoClassComparison[] categoryGroup = (TwoClassComparison[]) map.get("Comparison(s)");
      if(categoryGroup.length == 0) {
         throw new RuntimeException("Please assign columns to class A and class B.");
      }
   }

   /**
    * Builds one folder node named by the "Operation" entry. For each comparison it adds the node
    * or nodes from runOne: the signature project, and, when permuted scores were saved, a second
    * project holding them.
    */
   protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception {
      TwoClassComparison[] comparisons = (TwoClassComparison[]) map.get("Comparison(s)");
      History history = getHistory(map);
      GENEEFolderNode operationNode = new GENEEFolderNode((String)map.get("Operation"), history);

      for(int i = 0; i < comparisons.length; ++i) {
         // Checks for cancellation only between comparisons. A comparison that is already running
         // in runOne is not stopped here.
         if(Thread.interrupted()) {
            throw new InterruptedException();
         }

         TwoClassComparison c = comparisons[i];
         ProjectGENEEResultTreeNode[] nodes = this.runOne(c, map, history);
         if(nodes.length == 0) {
            throw new RuntimeException("Wrong array length.");
         }

         String comparisonName = c.getComparisonName();
         // With a single comparison, nodes are renamed only if the comparison has a name. With
         // several comparisons, every node is renamed, and an unnamed one gets its position. For
         // example, an unnamed second comparison of three becomes "Comparison 2".
         if(comparisons.length == 1 && !"".equals(comparisonName) || comparisons.length > 1) {
            if("".equals(comparisonName)) {
               comparisonName = "Comparison " + (i + 1);
            }

            nodes[0].setNodeName(comparisonName);
            if(nodes.length == 2) {
               nodes[1].setNodeName(comparisonName + " Permuted Scores");
            }
         }

         ProjectGENEEResultTreeNode[] resultNodes = nodes;
         int nodeCount = nodes.length;

         for(int n = 0; n < nodeCount; ++n) {
            ViewableGENEETreeNode node = resultNodes[n];
            operationNode.add(node);
         }
      }

      return operationNode;
   }

   /**
    * Runs one comparison and returns either one node, for the signature, or two, for the signature
    * and the permuted scores. The marker statistics and the fold change are computed only on the
    * comparison's columns. includeAllColumns only changes which dataset receives the result
    * vectors.
    */
   protected ProjectGENEEResultTreeNode[] runOne(TwoClassComparison comparison, Map<String, Object> map, History history) {
      boolean dataIsInLogScale = ((Boolean)map.get("Data is in log scale (used for fold change calculation)")).booleanValue();
      int numMarkers = ((Integer)map.get("Markers")).intValue();
      Dataset markerSelectionDataset = (Dataset)map.get("dataset");
      DefaultClassVector covariate = null;
      // The null row argument keeps every row, so row i of the slice and row i of the full dataset
      // are the same feature. addResults and the fold-change loop rely on this when
      // includeAllColumns is set.
      markerSelectionDataset = DatasetUtil.sliceView(markerSelectionDataset, (int[])null, comparison.getAllIndices());
      String[] x = new String[markerSelectionDataset.getColumnCount()];
      // For example, with 3 class A columns and 2 class B columns, the labels become A, A, A, B,
      // B.
      Arrays.fill(x, "B");
      int length = comparison.getClassOneIndices().size();

      // the sliced view places the class A columns first
      for(int i = 0; i < length; ++i) {
         x[i] = "A";
      }

      DefaultClassVector classVector = new DefaultClassVector(x, new String[]{"A", "B"});
      boolean includeAllColumns = ((Boolean)map.get("Include all columns in result dataset")).booleanValue();
      // The "Compute" entry holds the selected radio label, not its index.
      boolean asymptotic = map.get("Compute").equals("Asymptotic p-values");
      Integer permutations = asymptotic?Integer.valueOf(0):((Integer)map.get("Permutations")).intValue();
      if(permutations == null) {
         permutations = Integer.valueOf(0);
      }

      // Complete enumeration is chosen only by a negative permutation count. Asymptotic mode
      // forces the count to 0, so it never selects complete enumeration.
      boolean complete = permutations.intValue() < 0;
      boolean permutation = !asymptotic && !complete;
      int seed = permutation?((Integer)map.get("Random number seed")).intValue():0;
      // In asymptotic mode the median and low-variance options are forced off, whatever the
      // disabled checkboxes hold.
      boolean useMedian = asymptotic?false:((Boolean)map.get("Use median instead of mean")).booleanValue();
      boolean thresholdStdev = asymptotic?false:((Boolean)map.get("Adjust test statistic for low variance")).booleanValue();
      BivariateFloatListFunction testStatisticFunction = (BivariateFloatListFunction)map.get("Test statistic");
      // In asymptotic mode the combo-box choice is ignored, and the AsymptoticTTest assigned below
      // is the function that MarkerSelection receives.
      if(asymptotic) {
         testStatisticFunction = new TTest();
      }

      // Sets the log-scale flag on the RatioOfMedians instance taken from the map.
      if(testStatisticFunction instanceof RatioOfMedians) {
         ((RatioOfMedians)testStatisticFunction).setLogScale(dataIsInLogScale);
      }

      if(testStatisticFunction instanceof AbstractTwoClassStatistic) {
         AbstractTwoClassStatistic f = (AbstractTwoClassStatistic)testStatisticFunction;
         f.setEnableMinStandardDeviationPercent(thresholdStdev);
         f.setUseMedian(useMedian);
      }

      if(asymptotic) {
         testStatisticFunction = new AsymptoticTTest();
      }

      // The entry is one of TEST_DIR_OPTS, so the value is 0, 1 or 2.
      int testDir = ((Integer)((BasicMapEntry)map.get("Test direction")).getValue()).intValue();
      MarkerSelection ms = new MarkerSelection(markerSelectionDataset, classVector, permutations.intValue(), testDir, false, complete, testStatisticFunction, seed, covariate, asymptotic, null);
      ms.setSavePermutedScores(asymptotic?false:((Boolean)map.get("Save permuted scores")).booleanValue());
      ms.execute();
      // The completeness flag is taken back from MarkerSelection after execution, in place of the
      // requested value.
      complete = ms.isComplete();
      Dataset dataset = markerSelectionDataset;
      if(includeAllColumns) {
         dataset = (Dataset)map.get("dataset");
      }

      // The statistics, fold change and column labels below are attached to this copy.
      dataset = DatasetUtil.shallowCopy(dataset);
      addResults(dataset, ms);
      Vector foldChangeVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Fold Change", Float.class);
      Mean mean = new Mean();
      DatasetRowView rowView = new DatasetRowView(markerSelectionDataset);
      int rows = markerSelectionDataset.getRowCount();

      // Fold change for each row is the mean of class 0, the first class name ("A"), divided by
      // the mean of class 1 ("B"). With log-scale data, both means go through InverseLog2 first.
      // For example, means 8 and 2 give 4.
      for(int i = 0; i < rows; ++i) {
         rowView.setIndex(i);
         int[] classZeroIndices = classVector.getIndices(0);
         rowView.setIndices(classZeroIndices);
         float classZeroMean = mean.evaluate(rowView);
         int[] classOneIndices = classVector.getIndices(1);
         rowView.setIndices(classOneIndices);
         float classOneMean = mean.evaluate(rowView);
         if(dataIsInLogScale) {
            classZeroMean = InverseLog2.inverselog2(classZeroMean);
            classOneMean = InverseLog2.inverselog2(classOneMean);
         }

         float ratio = classZeroMean / classOneMean;
         // ratios below one are reported as negative inverse fold changes
         if(ratio < 1.0F) {
            ratio = -classOneMean / classZeroMean;
         }

         foldChangeVector.setValue(i, Float.valueOf(ratio));
      }

      float[][] permutedScores = ms.getSavedPermutedScores();
      DefaultProject newProject = new DefaultProject(dataset, (Project)map.get("project"));
      // Rows are sorted in descending order of the score vector. That vector is named by the
      // function's toString in addResults, so this key finds it.
      SortKeys.VectorSortKey rowSortKey = new SortKeys.VectorSortKey(testStatisticFunction.toString(), SortOrder.DESCENDING, true);
      List<ProjectSortKey> rowSortKeys = Arrays.asList(new ProjectSortKey[]{rowSortKey});
      newProject.setRowSortOrder(rowSortKeys);
      Vector comparisonVector = MetadataUtil.addColumnVector(dataset.getColumnMetadata(), comparison.getComparisonName(), String.class);
      Set<Integer> classOneIndices = comparison.getClassOneIndices();
      Set<Integer> classTwoIndices = comparison.getClassTwoIndices();
      int cols;
      int j;
      // With all columns kept, labels go by original column index, and a column in neither class
      // keeps no label. The sliced layout has class A columns first, so the first size-of-A
      // columns are "A" and the rest are "B".
      if(includeAllColumns) {
         cols = dataset.getColumnCount();

         for(j = 0; j < cols; ++j) {
            if(classOneIndices.contains(Integer.valueOf(j))) {
               comparisonVector.setValue(j, "A");
            } else if(classTwoIndices.contains(Integer.valueOf(j))) {
               comparisonVector.setValue(j, "B");
            }
         }
      } else {
         cols = dataset.getColumnCount();

         for(j = 0; j < cols; ++j) {
            comparisonVector.setValue(j, j < classOneIndices.size()?"A":"B");
         }
      }

      // Sorting columns by label in ascending order groups the A columns before the B columns.
      SortKeys.VectorSortKey columnSortKey = new SortKeys.VectorSortKey(comparisonVector.getName(), SortOrder.ASCENDING, false);
      newProject.setColumnSortOrder(Arrays.asList(new ProjectSortKey[]{columnSortKey}));
      // Two rank filters, one from the top and one from the bottom, each keep numMarkers rows.
      // With the default of 50, each filter selects 50 rows. Zero or a negative count adds no
      // filter, so every row is shown.
      if(numMarkers > 0) {
         CombinedFilter combinedFilter = new CombinedFilter();
         Filters.TopFilter topFilter = new Filters.TopFilter();
         topFilter.setTop(true);
         topFilter.setFilterBy("Rank");
         topFilter.setN(numMarkers);
         combinedFilter.add(topFilter);
         Filters.TopFilter bottomFilter = new Filters.TopFilter();
         bottomFilter.setTop(false);
         bottomFilter.setFilterBy("Rank");
         bottomFilter.setN(numMarkers);
         combinedFilter.add(bottomFilter);
         newProject.setRowFilter(combinedFilter);
         combinedFilter.fireFilterChanged();
      }

      ProjectGENEEResultTreeNode signatureNode = new ProjectGENEEResultTreeNode(newProject, history);
      ProjectGENEEResultTreeNode permutedScoresNode = null;
      // Built only when MarkerSelection saved permuted scores. The transposed view receives the
      // result's row metadata, so its rows must line up with the result's rows.
      if(permutedScores != null) {
         RowMajorArray2DDataset tmp = new RowMajorArray2DDataset("Permuted Scores", permutedScores);
         Dataset permutedDataset = DatasetUtil.transposeView(tmp);
         MetadataUtil.copy(dataset.getRowMetadata(), permutedDataset.getRowMetadata());
         Project permutedProject = new DefaultProject(permutedDataset, (Project)null);
         permutedScoresNode = new ProjectGENEEResultTreeNode(permutedProject, history);
      }

      // execute depends on this order: the signature node first, then the permuted-scores node
      // when present.
      return permutedScoresNode != null?new ProjectGENEEResultTreeNode[]{signatureNode, permutedScoresNode}:new ProjectGENEEResultTreeNode[]{signatureNode};
   }

   /**
    * Applies the current flag to every parameter, then forces the five basic parameters visible,
    * so only the advanced ones are actually toggled. Flipping the flag last makes each call undo
    * the previous one.
    */
   private void toggleMoreOptions() {
      for(String name : this.getInputPanelBuilder().getParameterNames()) {
         this.getInputPanelBuilder().setVisible(name, this.moreOptionsVisible);
      }

      this.getInputPanelBuilder().setVisible("Include all columns in result dataset", true);
      this.getInputPanelBuilder().setVisible("Comparison(s)", true);
      this.getInputPanelBuilder().setVisible("Data is in log scale (used for fold change calculation)", true);
      this.getInputPanelBuilder().setVisible("Markers", true);
      this.getInputPanelBuilder().setVisible("Permutations", true);
      this.moreOptionsVisible = !this.moreOptionsVisible;
   }

   /**
    * Adds row vectors to dataset according to the mode. Score and Rank are always added.
    * Asymptotic runs get no k, FWER, maxT or p-value bounds. Complete runs get no bounds. Random
    * permutations with a count of 0 get only score, Rank and k. The arrays from ms are indexed by
    * row, so dataset must have ms's row count.
    */
   public static void addResults(Dataset dataset, MarkerSelection ms) {
      float[] pLow = null;
      float[] pHigh = null;
      float[] fwer = null;
      float[] maxT = null;
      if(!ms.isAsymptotic() && !ms.isComplete()) {
         pLow = ms.getLowerBound();
         pHigh = ms.getUpperBound();
      }

      int[] k = ms.getKArray();
      Vector kVector = null;
      if(!ms.isAsymptotic()) {
         fwer = ms.getFwer();
         maxT = ms.getMaxT();
      }

      float[] fdr = ms.getFdr();
      float[] p = ms.getRowSpecificPValues();
      int permutations = ms.getNumPermutations();
      // Random permutations with a count of 0 produce no usable p-values. Nulling these arrays
      // drops their columns, including maxT, which is added only alongside FWER.
      if(!ms.isAsymptotic() && !ms.isComplete() && permutations == 0) {
         fdr = null;
         p = null;
         fwer = null;
         pLow = null;
         pHigh = null;
      }

      float[] scores = ms.getScores();
      // Ranks come from the sort index of the scores. The "Rank" vector written here is the column
      // the top and bottom filters in runOne select on.
      int[] index = Sorting.index(scores, false);
      int[] ranks = Sorting.rank(index);
      Vector scoreVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), ms.getFunction().toString(), Float.class);
      Vector rankVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Rank", Integer.class);
      Vector pValueVector = null;
      Vector fdrVector = null;
      Vector bonferroniVector = null;
      // The p-value, BH FDR and Bonferroni columns are added together. Bonferroni is read per row
      // from ms rather than from an array.
      if(p != null) {
         pValueVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "p-value", Float.class);
         fdrVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "FDR(BH)", Float.class);
         bonferroniVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Bonferroni", Float.class);
      }

      if(!ms.isAsymptotic()) {
         kVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "k", Integer.class);
      }

      Vector pValueLowVector = null;
      Vector pValueHighVector = null;
      if(pLow != null) {
         pValueLowVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "p-value low", Float.class);
         pValueHighVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "p-value high", Float.class);
      }

      Vector fwerVector = null;
      Vector maxTVector = null;
      if(fwer != null) {
         fwerVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "FWER", Float.class);
         maxTVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "maxT", Float.class);
      }

      int rows = dataset.getRowCount();

      // Each vector was added only when its source array exists, so the null checks here repeat
      // those conditions and leave out the missing columns.
      for(int row = 0; row < rows; ++row) {
         scoreVector.setValue(row, Float.valueOf(scores[row]));
         rankVector.setValue(row, Integer.valueOf(ranks[row]));
         if(p != null) {
            pValueVector.setValue(row, Float.valueOf(p[row]));
            fdrVector.setValue(row, Float.valueOf(fdr[row]));
            bonferroniVector.setValue(row, ms.getBonferroni(row));
         }

         if(kVector != null) {
            kVector.setValue(row, Integer.valueOf(k[row]));
         }

         if(pLow != null) {
            pValueLowVector.setValue(row, Float.valueOf(pLow[row]));
            pValueHighVector.setValue(row, Float.valueOf(pHigh[row]));
         }

         if(fwer != null) {
            fwerVector.setValue(row, Float.valueOf(fwer[row]));
            maxTVector.setValue(row, Float.valueOf(maxT[row]));
         }
      }

   }

   /**
    * Checks class sizes and reports the first missing class, or both if both are empty. For
    * example, sizes 3 and 0 give the message for class B.
    */
   public static void validateComparison(int classOne, int classTwo) {
      if(classOne == 0 && classTwo == 0) {
         throw new RuntimeException("Please assign columns to class A and class B.");
      } else if(classOne == 0) {
         throw new RuntimeException("Please assign columns to class A.");
      } else if(classTwo == 0) {
         throw new RuntimeException("Please assign columns to class B.");
      }
   }
}
