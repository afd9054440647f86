/*
 * Stand-in for PDFium's PdfiumCore (stubs/): the served pdfium-android needs support-v4, which is
 * not served, and native code that runs on Android alone. This one hands the work on to Apache
 * PDFBox: it reads a page's size in points and renders the page into the given Bitmap.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes()));
        }
    }

    public void openPage(PdfDocument doc, int pageIndex) {
        // Throws IndexOutOfBoundsException for a page that the document lacks.
        doc.document.getPage(pageIndex);
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(pageBox(doc, index).getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(pageBox(doc, index).getHeight());
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) throws IOException {
        PDRectangle box = pageBox(doc, pageIndex);
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, drawSizeX, drawSizeY);
        graphics.scale(drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
        new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics);
        graphics.dispose();
        int[] pixels = image.getRGB(0, 0, drawSizeX, drawSizeY, null, 0, drawSizeX);
        bitmap.setPixels(pixels, 0, drawSizeX, startX, startY, drawSizeX, drawSizeY);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    private PDRectangle pageBox(PdfDocument doc, int index) {
        return doc.document.getPage(index).getCropBox();
    }
}
