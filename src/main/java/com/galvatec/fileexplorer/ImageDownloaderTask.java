/*
 * Builds a thumbnail for one file on a background thread and posts it into an ImageView.
 * doInBackground renders the first page of a PDF with Pdfium, crops a JPEG or PNG, or asks the
 * platform for an MP4 frame. onPostExecute then runs on the main thread and sets the bitmap, or
 * the generic file icon when none was produced. It reads FilesAdapter.mContext, so an adapter must
 * have been constructed first.
 */
package com.galvatec.fileexplorer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageDownloaderTask extends AsyncTask<File, Void, Bitmap> {

    /**
     * Weak so a pending task does not keep a discarded view alive; if the view has been collected,
     * the result is simply dropped.
     */
    private final WeakReference<ImageView> imageViewReference;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(File... args) {
        // Only the first file passed to execute is used.
        return downloadItemThumbnail(args[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled result is discarded and the generic icon is shown instead.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Drawable placeholder = imageView.getContext().getResources().getDrawable(R.drawable.ic_file);
                    imageView.setImageDrawable(placeholder);
                }
            }
        }
    }

    private Bitmap downloadItemThumbnail(File file) {
        Bitmap bitmap = null;

        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();

        // Built for every file although only the PDF branch uses it; the provider with authority
        // "<package>.provider" must cover the file's path.
        Uri pdfUri = FileProvider.getUriForFile(FilesAdapter.mContext, FilesAdapter.mContext.getPackageName() + ".provider", file);
        if (extension.equals("pdf")) {

            int pageNum = 0;
            PdfiumCore pdfiumCore = new PdfiumCore(FilesAdapter.mContext);
            PdfDocument pdfDocument = null;
            try {
                pdfDocument = pdfiumCore.newDocument(FilesAdapter.mContext.getContentResolver().openFileDescriptor(pdfUri, "r"));
                pdfiumCore.openPage(pdfDocument, pageNum);
                int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNum);
                int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNum);

                // 282 / 200 = 1.41 is the placeholder's aspect ratio, so the result always fits a
                // 200x282 box. Example: a 595x842 page gives ratio 1.415, so the height is 282 and
                // the width round(282 / 1.415) = 199; a 612x792 page gives 1.294, so the width is
                // 200 and the height 259.
                float ratio = (float) height / width;
                int pixelHeight;
                int pixelWidth;
                if (ratio > 1.41) {
                    pixelHeight = 282;
                    pixelWidth = Math.round(pixelHeight / ratio);
                } else {
                    pixelWidth = 200;
                    pixelHeight = Math.round(pixelWidth * ratio);
                }

                bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
                try {
                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNum, 0, 0, pixelWidth, pixelHeight);
                } catch (Exception e) {
                    // a page that cannot be rendered shows the placeholder, not a blank bitmap
                    bitmap = null;
                }
            } catch (Exception e) {
                // the document or its first page could not be opened; no thumbnail
            } finally {
                if (pdfDocument != null) {
                    // Frees Pdfium's native resources; in finally so it also runs after a render
                    // or open failure.
                    pdfiumCore.closeDocument(pdfDocument); // important!
                }
            }
        } else if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")) {
            // Decodes at full resolution; extractThumbnail centre-crops to 200x200 and gives null
            // when the decode returned null.
            Bitmap fullBitmap = BitmapFactory.decodeFile(file.getPath());
            bitmap = ThumbnailUtils.extractThumbnail(fullBitmap, 200, 200);
        } else if (extension.equals("mp4")) {
            // MINI_KIND asks for a reduced-size frame; the result is null if none can be produced.
            bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bitmap;
    }
}
