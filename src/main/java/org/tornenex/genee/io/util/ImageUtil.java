package org.tornenex.genee.io.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.tornenex.genee.gui.Drawable;

/**
 * Colors to and from text, reading images, and saving a Drawable as an image file: bmp, jpeg,
 * png and tiff through ImageIO, pdf as pages holding the drawn image.
 */
public class ImageUtil {

    /**
     * Size of one tile of a tiled PDF, a US Letter page in points. One pixel of the drawable is one
     * point.
     */
    private static final int PAGE_WIDTH = 612;
    private static final int PAGE_HEIGHT = 792;

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private ImageUtil() {
    }

    /**
     * Reads what toString writes: "#rrggbb", or "#aarrggbb" for a color that is not opaque. Also
     * takes whatever Color.decode takes ("0xrrggbb", a decimal number). Throws
     * NumberFormatException for anything else, including "".
     */
    public static Color decodeColor(String s) {
        if (s.startsWith("#") && s.length() == 9) {
            return new Color((int) Long.parseLong(s.substring(1), 16), true);
        }
        return Color.decode(s);
    }

    /**
     * "#rrggbb" for an opaque color, "#aarrggbb" otherwise.
     */
    public static String toString(Color c) {
        if (c.getAlpha() == 255) {
            return String.format("#%06x", c.getRGB() & 0xffffff);
        }
        return String.format("#%08x", c.getRGB());
    }

    /**
     * Returns null when the file can't be read or holds no image in a format ImageIO knows.
     */
    public static BufferedImage readImage(File file) {
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            System.err.println("Unable to read image " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The file extensions of an image format, the usual one first, e.g. ".jpeg", ".jpg" for
     * "jpeg".
     */
    public static String[] getExtensions(String format) {
        format = format.toLowerCase();
        if (format.equals("jpeg") || format.equals("jpg")) {
            return new String[]{".jpeg", ".jpg"};
        } else if (format.equals("tiff") || format.equals("tif")) {
            return new String[]{".tiff", ".tif"};
        }
        return new String[]{"." + format};
    }

    /**
     * Saves the whole drawable, on a white background, in the given format (bmp, jpeg, pdf, png,
     * tiff). With checkFileExtension the format's extension is appended to a file name that has
     * none of them.
     */
    public static void saveImage(Drawable d, String format, File file, boolean checkFileExtension) throws IOException {
        format = format.toLowerCase();
        if (checkFileExtension) {
            file = checkFileExtension(file, format);
        }
        Dimension size = d.getDrawableSize();
        if (format.equals("pdf")) {
            List<Rectangle> pages = new ArrayList<Rectangle>();
            pages.add(new Rectangle(size));
            writePdf(d, pages, file);
        } else {
            BufferedImage image = draw(d, new Rectangle(size));
            if (!ImageIO.write(image, format, file)) {
                throw new IOException("Saving " + format + " images is not supported.");
            }
        }
    }

    /**
     * Saves the drawable as a PDF cut into page-sized tiles: across the width when tileColumns,
     * down the height when tileRows. A direction that is not tiled keeps its full size on every
     * page. Pages run left to right, then top to bottom.
     */
    public static void saveTiledPdf(Drawable d, File file, boolean tileColumns, boolean tileRows) throws IOException {
        Dimension size = d.getDrawableSize();
        int tileWidth = tileColumns ? PAGE_WIDTH : size.width;
        int tileHeight = tileRows ? PAGE_HEIGHT : size.height;
        List<Rectangle> pages = new ArrayList<Rectangle>();
        for (int y = 0; y < size.height; y += tileHeight) {
            for (int x = 0; x < size.width; x += tileWidth) {
                pages.add(new Rectangle(x, y, Math.min(tileWidth, size.width - x), Math.min(tileHeight, size.height - y)));
            }
        }
        writePdf(d, pages, file);
    }

    private static File checkFileExtension(File file, String format) {
        String[] extensions = getExtensions(format);
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return file;
            }
        }
        return new File(file.getPath() + extensions[0]);
    }

    /**
     * Draws the part of the drawable inside region into a new image. The drawable draws itself
     * whole, at its own origin; the translation selects the region. No clip is set: drawables
     * such as the chart axes read the clip as their own bounds.
     */
    private static BufferedImage draw(Drawable d, Rectangle region) {
        BufferedImage image = new BufferedImage(region.width, region.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, region.width, region.height);
        g.translate(-region.x, -region.y);
        d.draw(g, new Rectangle(d.getDrawableSize()));
        g.dispose();
        return image;
    }

    /**
     * Writes a PDF with one page per region, each holding the region's image (RGB, Flate
     * compressed) at one point per pixel. Objects: 1 catalog, 2 page tree, then for page i the
     * page (3 + 3i), its content stream (4 + 3i) and its image (5 + 3i).
     */
    private static void writePdf(Drawable d, List<Rectangle> pages, File file) throws IOException {
        int objectCount = 3 + 3 * pages.size();
        long[] offsets = new long[objectCount];
        PdfOutput out = new PdfOutput(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.print("%PDF-1.4\n");
            out.write(new byte[]{'%', (byte) 0xe2, (byte) 0xe3, (byte) 0xcf, (byte) 0xd3, '\n'});

            offsets[1] = out.position;
            out.print("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");

            offsets[2] = out.position;
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            out.print("2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>\nendobj\n");

            for (int i = 0; i < pages.size(); i++) {
                Rectangle page = pages.get(i);
                int pageObject = 3 + 3 * i;
                int w = page.width;
                int h = page.height;

                offsets[pageObject] = out.position;
                out.print(pageObject + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                        + " /Resources << /XObject << /Im0 " + (pageObject + 2) + " 0 R >> >>"
                        + " /Contents " + (pageObject + 1) + " 0 R >>\nendobj\n");

                byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q\n").getBytes(ASCII);
                offsets[pageObject + 1] = out.position;
                out.print((pageObject + 1) + " 0 obj\n<< /Length " + content.length + " >>\nstream\n");
                out.write(content);
                out.print("endstream\nendobj\n");

                byte[] pixels = compressRgb(draw(d, page));
                offsets[pageObject + 2] = out.position;
                out.print((pageObject + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + pixels.length
                        + " >>\nstream\n");
                out.write(pixels);
                out.print("\nendstream\nendobj\n");
            }

            long xref = out.position;
            out.print("xref\n0 " + objectCount + "\n0000000000 65535 f \n");
            // Object 0 is the free-list head; every other object has an offset.
            for (int i = 1; i < objectCount; i++) {
                out.print(String.format("%010d 00000 n \n", offsets[i]));
            }
            out.print("trailer\n<< /Size " + objectCount + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        } finally {
            out.os.close();
        }
    }

    /**
     * The image's pixels as rows of R, G, B bytes, top row first, Flate (zlib) compressed.
     */
    private static byte[] compressRgb(BufferedImage image) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(bos);
        int[] rgb = new int[w];
        byte[] row = new byte[3 * w];
        for (int y = 0; y < h; y++) {
            image.getRGB(0, y, w, 1, rgb, 0, w);
            for (int x = 0; x < w; x++) {
                row[3 * x] = (byte) (rgb[x] >> 16);
                row[3 * x + 1] = (byte) (rgb[x] >> 8);
                row[3 * x + 2] = (byte) rgb[x];
            }
            dos.write(row);
        }
        dos.close();
        return bos.toByteArray();
    }

    /**
     * Keeps the byte position, which the PDF cross-reference table needs for each object.
     */
    private static class PdfOutput {
        private OutputStream os;
        private long position;

        PdfOutput(OutputStream os) {
            this.os = os;
        }

        void print(String s) throws IOException {
            write(s.getBytes(ASCII));
        }

        void write(byte[] bytes) throws IOException {
            os.write(bytes);
            position += bytes.length;
        }
    }
}
