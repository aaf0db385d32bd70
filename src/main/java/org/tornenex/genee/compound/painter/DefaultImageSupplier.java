package org.tornenex.genee.compound.painter;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ImageUtil;
import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * Serves images for heat map cells from two bounded caches: images as read from disk, and copies
 * scaled to the one size currently in use.
 */
public class DefaultImageSupplier implements ImageSupplier {

    /*
     * We will cache the images as read and the scaled images.
     * 
     * One cache holds the images as they were read (or the thumbnail images
     * when thumbnails are used). Those are stored in the fullSizeCache.
     * 
     * The other cache holds images that are scaled to a particular current size.
     * Those are stored in the currentSizeCache.
     * 
     * If the current size ever changes, like when the cell size is changed,
     * the currentSizeCache is cleared.
     * 
     * Both caches are limited in size to save memory because they can become
     * quite large.
     */
    // All the full size images that have been read.
    private LinkedHashMap<File, BufferedImage> fullSizeCache;
    // All scaled images for the current size.
    private LinkedHashMap<FileAndSizeKey, BufferedImage> currentSizeCache;
    // Whether thumbnail images are used instead of the full size images.
    private boolean useThumb = false;
    // The current size of the scaled images. If we ever change to a new size,
    // we will clear all items out of the current size cache.
    private int currentWidth;
    private int currentHeight;

    private final static int MAX_SIZE = 3000;
    private final static int MAX_SIZE_SMALL = 2304;
    
    public DefaultImageSupplier() {
        fullSizeCache = new LinkedHashMap<File, BufferedImage>() {
            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<File, BufferedImage> eldest) {
                // Runs after every put, so removing once the size reaches 3000 keeps at most 2999
                // entries. The map keeps insertion order, so the earliest-read image is dropped
                // first, however recently it was used.
                return size() >= MAX_SIZE;
            }
        };
        currentSizeCache = new LinkedHashMap<FileAndSizeKey, BufferedImage>() {
            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<FileAndSizeKey, BufferedImage> eldest) {
                // Same bound rule as above: at most 2303 scaled images are kept.
                return size() >= MAX_SIZE_SMALL;
            }
        };
    }

    @Override
    public Image getImage(File imageFile, int width, int height) {
        // Scaled images of another size are no longer needed.
        if (width != currentWidth || height != currentHeight) {
            currentWidth = width;
            currentHeight = height;
            currentSizeCache.clear();
        }

        if (useThumb) {
            return getThumbImage(imageFile, width, height);
        }

        try {
            // The scaled copy is tried first. The full-size image is read or used only when no
            // copy exists for this exact size.
            BufferedImage image = currentSizeCache.get(new FileAndSizeKey(imageFile, width, height));
            if (image == null) {
                image = fullSizeCache.get(imageFile);
            }

            if (image == null) {
                // A missing file leaves image null. The size check below then throws, and the
                // catch returns null.
                if (imageFile.exists()) {
                    image = ImageUtil.readImage(imageFile);
                }
                fullSizeCache.put(imageFile, image);
            }

            // Only resized copies go into the scaled cache. An image already at the target size is
            // served from the full-size cache.
            if (image.getWidth() != width || image.getHeight() != height) {
                image = GraphicsUtilities.createThumbnail(image, width, height);
                currentSizeCache.put(new FileAndSizeKey(imageFile, width, height),
                        image);
            }

            return image;
        }catch (Exception e) {  
            return null;
        }  
    }

    /**
     * Scales images and writes them to a file.
     * @param fullSizeImageFile The original image.
     * @param thumbnailFile The new image. If this file already exists, it will be read and returned and
     * the original will not be scaled.
     * @param thumbSize The size of the new image. If it is not provided, the file will be
     * reduced to about 150 pixels wide.
     * @return The scaled image, or null if the original image could not be read.
     */
    public static BufferedImage createThumbnail(File fullSizeImageFile, File thumbnailFile, Dimension thumbSize) 
            throws Exception {

        // An existing thumbnail file is returned as is, even when its size differs from thumbSize.
        if (thumbnailFile.exists()) {
            return ImageUtil.readImage(thumbnailFile);
        }

        BufferedImage fullSizeImage = ImageUtil.readImage(fullSizeImageFile);

        if (fullSizeImage != null) {
            if (thumbSize == null) {
                thumbSize = getThumbSize(fullSizeImage);
            }

            int w = thumbSize.width;
            int h = thumbSize.height;

            BufferedImage thumb = GraphicsUtilities.createThumbnail(fullSizeImage, w, h);

            if (thumb != null) {
                // Writing the JPEG means later calls read the thumbnail from disk instead of
                // scaling the original again.
                ImageIO.write(thumb,"jpeg",thumbnailFile);
            }
            else {
                System.err.println("Unable to create thumbnail for " + fullSizeImageFile);
            }
            return thumb;
        }

        return null;
    }

    /**
     * The full-size cache is keyed here by the thumbnail file, not the original. Resized copies
     * made in this path are not cached.
     */
    private Image getThumbImage(File f, int width, int height) {

        try {
            // The thumbnail sits in the original's directory, named from its base file name plus
            // "-thumb.jpg".
            File imageFile = new File(f.getParentFile(), getThumbImageName(f));
            BufferedImage image = fullSizeCache.get(imageFile);

            if (image == null) {
                if (imageFile.exists()) {
                    image = ImageIO.read(imageFile);
                }
                else {
                    image = createThumbnail(f, imageFile, null);
                }

                fullSizeCache.put(imageFile, image);
            }

            if (image.getWidth() != width || image.getHeight() != height) {
                image = GraphicsUtilities.createThumbnail(image, width, height);
            }

            return image;
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Shrinks by a whole-number factor to about 150 pixels wide. For 1000x800, the factor is
     * round(6.67)=7, giving 142x114. Widths under 225 keep factor 1. A wide, short image such as
     * 3000x10 gets factor 20 and height 0, which throws.
     */
    public static Dimension getThumbSize(BufferedImage image) {
        Dimension thumbSize = new Dimension();
        int width = image.getWidth();
        int factor = (int) Math.round(width / 150.0);

        if (factor < 1) factor = 1;

        thumbSize.width = width/factor;
        thumbSize.height = image.getHeight()/factor;

        if (thumbSize.width <= 0 || thumbSize.height <= 0) {
            throw new RuntimeException("Illegal thumnail. Original size is " +
                    image.getWidth() + " x " + image.getHeight() +
                    ". Scale factor is " + factor + ".");
        }

        return thumbSize;
    }

    private static String getThumbImageName(File file) {
        return IOUtil.getBaseFileName(file) + "-thumb." + "jpg";
    }

    /**
     * Equality and hash both use file, width and height, so the same file at two sizes gives two
     * cache entries.
     */
    private static class FileAndSizeKey {
        private File file;
        private int width, height;
        public FileAndSizeKey(File file, int width, int height) {
            this.file = file;
            this.width = width;
            this.height = height;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            FileAndSizeKey other = (FileAndSizeKey) obj;
            if (file == null) {
                if (other.file != null)
                    return false;
            } else if (!file.equals(other.file))
                return false;
            if (height != other.height)
                return false;
            if (width != other.width)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((file == null) ? 0 : file.hashCode());
            result = prime * result + height;
            result = prime * result + width;
            return result;
        }
    }
}
