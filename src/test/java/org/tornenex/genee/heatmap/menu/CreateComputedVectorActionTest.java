/*
 * Tests computed annotations made from a formula over a dataset's rows or columns. It also tests
 * the check that accepts a formula only when the fields it names are listed. createComputedField
 * writes each result into the project's row or column metadata under the given name.
 */
package org.tornenex.genee.heatmap.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class CreateComputedVectorActionTest {

    /**
     * Rows (1, 2, 3) and (10, 20, 30) with scores 0.5 and 1; columns (1, 10), (2, 20), (3, 30).
     */
    @Test
    public void formulasOverFunctionsAndFieldsAnnotateEachRowAndColumn() throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("test", new float[][]{{1, 2, 3}, {10, 20, 30}});
        dataset.getRowMetadata().add("p score", Float.class);
        dataset.getRowMetadata().setValue(0, "p score", 0.5f);
        dataset.getRowMetadata().setValue(1, "p score", 1f);
        Project project = new DefaultProject(dataset);

        // The field "p score" is written p_score in the formula, its space replaced by an
        // underscore. True here targets rows; the next call's false targets columns.
        CreateComputedVectorAction.createComputedField(project, "mean plus", "MEAN + p_score", true, false);
        CreateComputedVectorAction.createComputedField(project, "range", "MAX - MIN", false, false);

        // Row 0: the mean of 1, 2, 3 is 2, plus score 0.5 gives 2.5. Row 1: mean 20 plus score 1
        // gives 21.
        assertEquals(2.5f, dataset.getRowMetadata().getValue(0, "mean plus"));
        assertEquals(21f, dataset.getRowMetadata().getValue(1, "mean plus"));
        // Column 1 holds 2 and 20, so MAX - MIN is 18.
        assertEquals(18f, dataset.getColumnMetadata().getValue(1, "range"));
    }

    /**
     * The dialog keeps OK disabled unless the formula is valid, so a formula naming one of the
     * fields it lists must pass.
     */
    @Test
    public void aFormulaNamingAListedFieldIsValid() throws Exception {
        // isFormulaValid is private, so it is reached by reflection with a formula and the field
        // names the dialog would list.
        Method isFormulaValid = CreateComputedVectorAction.class.getDeclaredMethod("isFormulaValid", String.class, List.class);
        isFormulaValid.setAccessible(true);
        CreateComputedVectorAction action = new CreateComputedVectorAction(true);
        List<String> fields = Arrays.asList("p_score");
        assertTrue((Boolean) isFormulaValid.invoke(action, "MEAN + p_score", fields));
        // q_score is not among the listed fields, so the same formula shape is rejected.
        assertFalse((Boolean) isFormulaValid.invoke(action, "MEAN + q_score", fields));
    }
}
