/*
 * Parses a PDF's classic cross-reference structure with regular expressions to learn its page
 * count and each page's size in points. The constructor reads the whole descriptor and calls read,
 * which collects the objects and fills pageSizes through addPages. getPageCount and each Page's
 * constructor then read that list. Any checked or runtime parse failure reaches the caller as an
 * IOException.
 */
package com.evvolor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host model (@Config of the tests that open a PDF): Android's PdfRenderer, whose PDF engine (native pdfium)
 * Robolectric lacks. It reads the file's structure: the header, the cross-reference table that startxref points at
 * (each object where its offset says), the trailer's catalog and its page tree, each page's MediaBox (or its
 * parent's). A file it can't read is refused with the renderer's IOException. Pages render as blank paper.
 */
@Implements(PdfRenderer.class)
public class PdfRendererEngine {
    /**
     * Matches an indirect reference such as "12 0 R" inside a Kids array; group 1 is the object
     * number, and the generation is ignored.
     */
    private static final Pattern REF = Pattern.compile("(\\d+) (\\d+) R");

    @RealObject private PdfRenderer real;
    private ParcelFileDescriptor input;
    /**
     * One {width, height} pair per page, in depth-first page-tree order; a page index selects into
     * it.
     */
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Kept so that close() can close it.
        this.input = input;
        // the descriptor stays open: the renderer closes it on close()
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // Runtime failures of the parser, such as a bad number, a missing key or a substring past
        // the end, become the same IOException that read's checked failures raise.
        try {
            read(pdf);
        } catch (RuntimeException e) {
            throw new IOException("Unable to load the document!", e);
        }
    }

    private void read(String pdf) throws IOException {
        if (!pdf.startsWith("%PDF-")) throw new IOException("not a PDF file");
        // The pattern is anchored at the end, so only the startxref directly before the final
        // %%EOF counts. Trailing whitespace is allowed; any other byte after %%EOF makes the file
        // unreadable.
        Matcher start = Pattern.compile("startxref\\s+(\\d+)\\s+%%EOF\\s*$").matcher(pdf);
        if (!start.find()) throw new IOException("no startxref");
        int at = Integer.parseInt(start.group(1));
        // The offset must land exactly on the keyword "xref"; a file whose startxref points at a
        // cross-reference stream object is refused.
        if (!pdf.startsWith("xref", at)) throw new IOException("startxref does not point at the xref table");
        Map<Integer, Integer> offsets = new HashMap<>();
        // A subsection header "first count" is anchored by \G to the current position, so the loop
        // stops at the first line that is not a header, such as "trailer".
        Matcher section = Pattern.compile("\\G\\s*(\\d+) (\\d+)\\r?\\n").matcher(pdf);
        int position = at + 4;
        while (section.find(position)) {
            int first = Integer.parseInt(section.group(1));
            int count = Integer.parseInt(section.group(2));
            position = section.end();
            // Each entry is a fixed 20 bytes: a 10-digit offset, a space, a 5-digit generation, a
            // space, 'n' or 'f', and a 2-byte end of line. Character 17 is the type. For example,
            // "0000000017 00000 n\r\n" maps object first+i to offset 17. Free entries are skipped.
            for (int i = 0; i < count; i++, position += 20) {
                String entry = pdf.substring(position, position + 20);
                if (entry.charAt(17) == 'n') offsets.put(first + i, Integer.parseInt(entry.substring(0, 10)));
            }
        }
        Map<Integer, String> objects = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : offsets.entrySet()) {
            // Every in-use object must start exactly at its offset with generation 0. Its body is
            // the text between "obj" and the next "endobj".
            String head = entry.getKey() + " 0 obj";
            if (!pdf.startsWith(head, entry.getValue())) throw new IOException("object " + entry.getKey() + " is not at its offset");
            objects.put(entry.getKey(), pdf.substring(entry.getValue() + head.length(), pdf.indexOf("endobj", entry.getValue())));
        }
        // The trailer is searched for from where the last xref entry ended.
        String trailer = pdf.substring(pdf.indexOf("trailer", position));
        // The trailer's /Root gives the catalog; the catalog's /Pages object is the root of the
        // page tree, which starts with no inherited box.
        String catalog = objects.get(ref(trailer, "/Root"));
        addPages(objects, objects.get(ref(catalog, "/Pages")), null);
        // A document whose tree has no Page leaves is refused.
        if (pageSizes.isEmpty()) throw new IOException("no pages");
    }

    /** The object number that the dictionary's key refers to ("/Root 1 0 R"). */
    private static int ref(String dictionary, String key) {
        // Pattern.quote makes the key literal, and the first occurrence in the dictionary wins.
        Matcher matcher = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+(\\d+)\\s+R").matcher(dictionary);
        if (!matcher.find()) throw new IllegalStateException("no " + key);
        return Integer.parseInt(matcher.group(1));
    }

    /**
     * Walks the page tree depth first. A node's own MediaBox wins; otherwise it uses the box
     * passed down from its parent. Size is (urx-llx, ury-lly) rounded, so [0 0 612 792] gives
     * 612×792, and [10 10 605.5 852] gives 596×842.
     */
    private void addPages(Map<Integer, String> objects, String node, int[] inherited) {
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+) (\\S+) (\\S+) (\\S+)\\s*]").matcher(node);
        int[] size = box.find() ? new int[] {
                Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))} : inherited;
        // The \b keeps "/Page" from matching inside "/Pages". Nodes of any other type add nothing.
        if (node.matches("(?s).*/Type\\s*/Pages\\b.*")) {
            // The Kids array is the text from the first '[' after /Kids to the next ']'.
            String kids = node.substring(node.indexOf('[', node.indexOf("/Kids")), node.indexOf(']', node.indexOf("/Kids")));
            Matcher kid = REF.matcher(kids);
            while (kid.find()) addPages(objects, objects.get(Integer.parseInt(kid.group(1))), size);
        } else if (node.matches("(?s).*/Type\\s*/Page\\b.*")) {
            // A leaf with neither its own box nor an inherited one is refused.
            if (size == null) throw new IllegalStateException("a page without a MediaBox");
            pageSizes.add(size);
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Builds a Page through its constructor so that the Page shadow's __constructor__ reads
        // its size; an index out of range throws IndexOutOfBoundsException there.
        return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {real, index});
    }

    @Implementation
    protected void close() throws IOException {
        // Closes the descriptor that the constructor received.
        input.close();
    }

    @Implementation
    protected void finalize() {
    }

    /** A page of the document: its size in points, rendered as blank paper. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private int width;
        private int height;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // The size comes from the renderer's shadow at this page's index.
            int[] size = ((PdfRendererEngine) Shadow.extract(renderer)).pageSizes.get(index);
            this.index = index;
            width = size[0];
            height = size[1];
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Only fills the bitmap white. The clip, transform and mode are ignored, so the whole
            // bitmap turns white.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
