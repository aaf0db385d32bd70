package org.tornenex.genee.compound.painter;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.gui.NullProgressNotifier;

public class RenameImageFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Images named plate-run_well_site_channel are copied into a folder per plate and named by
     * plate, well, the mapping file's values for that well and the channel; wells the mapping file
     * lacks are left out.
     */
    @Test
    public void imagesAreCopiedUnderTheirPlateNamedByTheMappedWellValues() throws Exception {
        File mapping = folder.newFile("map.txt");
        FileWriter writer = new FileWriter(mapping);
        writer.write("plate\twell\tcompound\nP1\tB3\tdrugA\nP1\tC04\tdrugB\n");
        writer.close();
        File images = folder.newFolder("images");
        for (String name : new String[]{"P1-2_B03_s1_c0.png", "P1-2_B03_s1_c1.png", "P1-2_C04_s1_c0.png", "P1-2_D05_s1_c0.png"}) {
            ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(images, name));
        }
        File output = new File(folder.getRoot(), "renamed");

        RenameImageFiles.rename(mapping.getPath(), images, output, new NullProgressNotifier(), 0);

        String[] names = new File(output, "P1").list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("P1_B03_drugA_BF.png", "P1_B03_drugA_GFP.png", "P1_C04_drugB_GFP.png"), Arrays.asList(names));
    }
}
