/*
 * Opens a document file in PdfViewerActivity: the File overload adds the file's Uri to the
 * ViewerPreferences recents, then reads back the first recent entry and passes it to the Uri
 * overload. That overload starts an ACTION_VIEW intent aimed at that activity by class.
 */
package com.dralaren.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.vudroid.pdfdroid.PdfViewerActivity;

public class BaseBrowserUtil {

    private static ViewerPreferences viewerPreferences;

    /** Shows the viewer activity.
     * @param pathOfFile - file path on the disk.
     * @param context - parents context. */
    public static void showDocument(File pathOfFile, Context context) {
        viewerPreferences = new ViewerPreferences(context);
        viewerPreferences.addRecent( Uri.fromFile(pathOfFile) );
        // The Uri opened is whatever sits first in the recent list, not the Uri built above.
        final Uri contentUri = viewerPreferences.getRecent().get(0);
        showDocument(contentUri, context);
    }

    protected static void showDocument(Uri contentUri, Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
        intent.setClass(context, PdfViewerActivity.class);
        context.startActivity(intent);
    }
}
