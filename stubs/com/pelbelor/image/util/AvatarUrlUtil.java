// Stand-in for the maker's image library (not served): turns image addresses into Uris for SimpleDraweeView.
package com.pelbelor.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class AvatarUrlUtil {

    /** An http(s) or file address, or a plain file path; null when there is none. */
    public static Uri getUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        return Uri.parse(url);
    }

    public static Uri getResourceUri(int resId) {
        return Uri.parse("res:///" + resId);
    }

    /** Shows the image in the view; a local file is decoded down to about width x height. */
    public static void loadImage(SimpleDraweeView view, String url, int width, int height, boolean progressive) {
        Uri uri = getUri(url);
        if (uri == null || !"file".equals(uri.getScheme()) || width <= 0 || height <= 0) {
            view.setImageURI(uri);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
