// Stand-in for AndroidPdfViewer, which no registry here serves: a plain viewer, no scrolling or zoom.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Opens the document behind a Uri through the content resolver and PdfiumCore, shows its current
 * page as an image and tells onLoad the page count. Options that only steer scrolling, zoom and
 * drawing are taken and have no effect.
 */
public class PDFView extends ImageView {

    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /**
         * The password is ignored, so an encrypted document cannot open with this stub, unlike the
         * library, which passes it to Pdfium.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /**
         * Everything here runs at once on the calling thread and an open failure is only logged,
         * while the library decodes in the background and calls onLoad later.
         */
        public void load() {
            PdfiumCore pdfiumCore = new PdfiumCore(getContext());
            try {
                PdfDocument document = pdfiumCore.newDocument(
                        getContext().getContentResolver().openFileDescriptor(uri, "r"));
                int pageCount = pdfiumCore.getPageCount(document);
                currentPage = defaultPage;
                Bitmap page = Bitmap.createBitmap(pdfiumCore.getPageWidthPoint(document, currentPage),
                        pdfiumCore.getPageHeightPoint(document, currentPage), Bitmap.Config.RGB_565);
                pdfiumCore.renderPageBitmap(document, page, currentPage, 0, 0, page.getWidth(), page.getHeight());
                pdfiumCore.closeDocument(document);
                setImageBitmap(page);
                if (onLoadCompleteListener != null) {
                    onLoadCompleteListener.loadComplete(pageCount);
                }
            } catch (IOException e) {
                Log.e("PDFView", "can not open " + uri, e);
            }
        }
    }
}
