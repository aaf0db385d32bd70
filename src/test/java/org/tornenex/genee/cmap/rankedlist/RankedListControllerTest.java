package org.tornenex.genee.cmap.rankedlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.rankedlist.DatasetRankedList;
import org.tornenex.genee.matrix.rankedlist.DefaultRankedListCollection;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Ranks one column, highlights the instances a filter keeps and saves the view as an image:
     * the table below the list holds the highlighted instances.
     */
    @Test
    public void filteredInstancesAreHighlightedAndListedInTheSavedImage() throws Exception {
        Dataset dataset = new RowMajorArray2DDataset("d", new float[][]{{3}, {-1}, {5}, {0.5f}, {2}});
        dataset.getColumnMetadata().add("Id", String.class).setValue(0, "S1");
        dataset.getRowMetadata().add("Id", String.class);
        dataset.getRowMetadata().add("Description", String.class);
        String[] descriptions = {"a", "b", "b", "a", "b"};
        for (int i = 0; i < 5; i++) {
            dataset.getRowMetadata().setValue(i, "Id", "G" + i);
            dataset.getRowMetadata().setValue(i, "Description", descriptions[i]);
        }
        DefaultProject project = new DefaultProject(dataset);
        RankedList list = new DatasetRankedList(dataset, 0, "Id");
        RankedListController controller = new RankedListController(new DefaultRankedListCollection(
                dataset.getColumnMetadata(), project.getColumnColorModel(), project.getRowColorModel(),
                new RankedList[]{list}), list, MetadataUtil.getNames(dataset.getColumnMetadata()), "Id");

        // What the Instances filter hands on once values are ticked: the ids of the rows whose
        // Description is "b".
        RankedListFilter filter = new RankedListFilter("Description");
        filter.setRankedListFilterCollection(controller.getRankedListDropComponent().getInstancesPanel().getRankedListFilterCollection());
        filter.setInstanceIds(new HashSet<Object>(Arrays.<Object>asList(1, 2, 4)));
        assertEquals(3, controller.getRankedListDropComponent().getHighlightTrack().getAllInstanceIds().size());

        File file = new File(folder.getRoot(), "ranked.png");
        ImageUtil.saveImage(controller, "png", file, false);
        BufferedImage image = ImageUtil.readImage(file);
        Dimension size = controller.getDrawableSize();
        assertEquals(size.width, image.getWidth());
        // The image ends with the list's table (a 25 px header, then 16 px rows) and a 30 px
        // spacer: the three highlighted rows must be written there.
        int tableTop = size.height - 30 - (3 * 16 + 2);
        int dark = 0;
        for (int y = tableTop + 26; y < tableTop + 25 + 3 * 16; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    dark++;
                }
            }
        }
        assertTrue("no table rows drawn", dark > 50);
    }

    /**
     * A collection that held a list and is then left with none gives an empty view.
     */
    @Test
    public void emptyingTheCollectionClearsTheView() {
        Dataset dataset = new RowMajorArray2DDataset("d", new float[][]{{3}, {-1}, {5}});
        DefaultProject project = new DefaultProject(dataset);
        RankedList list = new DatasetRankedList(dataset, 0, null);
        RankedListController controller = new RankedListController(new DefaultRankedListCollection(
                dataset.getColumnMetadata(), project.getColumnColorModel(), project.getRowColorModel(),
                new RankedList[]{list}), list, MetadataUtil.getNames(dataset.getColumnMetadata()), null);
        controller.getRankedListCollection().notifyListeners();
        controller.getRankedListCollection().setRankedLists(new RankedList[0], dataset.getColumnMetadata());
        assertEquals(0, controller.getRankedListComponents().length);
    }
}
