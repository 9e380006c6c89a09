/*
 * Shows an image file in an ImageView, decoding it at most once per path by checking the shared
 * CacheManager first and filling it after a decode.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageLoader {
    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Decodes the file once and keeps it in CacheManager; an unreadable file leaves the view empty.
     */
    public void loadImage(Context context, String path, ImageView imageView) {
        CacheManager cache = CacheManager.getInstance();
        Bitmap bitmap = cache.get(path);
        // A null path, or a file that fails to decode, sets a null bitmap and so clears the view.
        // Failed decodes are not cached, so every call tries again.
        if (bitmap == null && path != null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }
}
