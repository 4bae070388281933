/*
 * Turns a uri into a file path: file uris and uris without a scheme give their own path, while
 * content uris are looked up in the media DATA column.
 */
package com.zaldetec.blocks.activity.my.login.portrait;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class uri {

    /** File path of a file:// or content:// (media) uri; null if unknown. */
    public static String getRealFilePath(Context context, Uri u) {
        if (u == null) return null;
        String scheme = u.getScheme();
        // A uri with no scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return u.getPath();
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor c = context.getContentResolver().query(u, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (c != null) {
                int i = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // Only the first row is read; an empty result or missing column leaves path null.
                if (c.moveToFirst() && i > -1) path = c.getString(i);
                c.close();
            }
        }
        return path;
    }
}
