/*
 * Robolectric shadow for the native PDF code under PdfRenderer. It reads the whole file as text,
 * finds each page object with a regular expression, and keeps two parallel lists in file order:
 * the page's MediaBox width and height, and its content stream text. The page count and size
 * queries answer from those lists, and renderPage replays the font-size, move and show-text
 * operators of one page's content stream onto the bitmap in black. create must run before any
 * other call, because every other method reads what it stored.
 */
package com.oblaro.academiarru;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for pdfium, the native library behind PdfRenderer, which Robolectric lacks: it reads
 * an uncompressed PDF's pages (their MediaBox and content stream) and draws each page's text
 * ("Tf", "Td" and "Tj" operators) in black. PdfRenderer and its Page run unchanged above it.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfium {
    /**
     * Matches "/Type /Page" but not "/Pages", then the four MediaBox numbers and the object number
     * after /Contents; the lazy [^>]* requires the MediaBox to come before any '>' in the page
     * dictionary.
     */
    private static final Pattern PAGE = Pattern.compile(
            "/Type\\s*/Page\\b(?!s)[^>]*?/MediaBox\\s*\\[\\s*([\\d.]+) ([\\d.]+) ([\\d.]+) ([\\d.]+)\\s*\\].*?/Contents (\\d+) 0 R");
    private static final Pattern TEXT = Pattern.compile("([\\d.]+) Tf|(-?[\\d.]+) (-?[\\d.]+) Td|\\((.*?)\\) Tj");

    private final List<float[]> sizes = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so binary bytes do not break the pattern
        // matching.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            // Width is x2 minus x1 and height is y2 minus y1, so a MediaBox of [0 0 612 792] gives
            // 612 by 792.
            sizes.add(new float[]{Float.parseFloat(page.group(3)) - Float.parseFloat(page.group(1)),
                    Float.parseFloat(page.group(4)) - Float.parseFloat(page.group(2))});
            // The \b stops object 5 from matching inside "15 0 obj"; DOTALL lets the stream body
            // span lines.
            Matcher stream = Pattern.compile("\\b" + page.group(5) + " 0 obj.*?stream\n(.*?)endstream", Pattern.DOTALL)
                    .matcher(pdf);
            // An empty string for a stream that is not found keeps contents aligned by index with
            // sizes.
            contents.add(stream.find() ? stream.group(1) : "");
        }
    }

    @Implementation
    protected int getNumPages() {
        return sizes.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        // The cast truncates, so a width of 595.28 is reported as 595.
        return (int) sizes.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return (int) sizes.get(index)[1];
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean mode) {
        Matrix toBitmap = transform != null ? new Matrix(transform) : new Matrix();
        // With no transform, the page is scaled to fill the bitmap: a 612-wide page in a 306-pixel
        // bitmap gives a scale of 0.5.
        if (transform == null) toBitmap.setScale(bitmap.getWidth() / sizes.get(index)[0], bitmap.getHeight() / sizes.get(index)[1]);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(toBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        float x = 0;
        float y = 0;
        Matcher op = TEXT.matcher(contents.get(index));
        while (op.find()) {
            if (op.group(1) != null) paint.setTextSize(Float.parseFloat(op.group(1)));
            else if (op.group(2) != null) {
                // Td offsets add to the previous position, as in PDF, rather than replacing it.
                x += Float.parseFloat(op.group(2));
                y += Float.parseFloat(op.group(3));
            } else canvas.drawText(op.group(4), x, sizes.get(index)[1] - y, paint);
        }
    }

    /**
     * Nothing native is held, so retaining, releasing and destroying have nothing to do.
     */
    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
