// Stand-in for AndroidPdfViewer, which no registry here serves.
package com.github.barteksc.pdfviewer.listener;

/** Told the page count once a document has loaded. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
