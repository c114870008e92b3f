// Stand-in for pdfium-android, whose native libraries cannot load on this host: PDFBox does the work.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

/** An open document, held as PDFBox's PDDocument. */
public class PdfDocument {

    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
