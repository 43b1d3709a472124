// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils: hands image loading and its caches on to
// Universal Image Loader's ImageLoader.
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

    /** The app sets up the shared ImageLoader (ImageLoader.getInstance().init) itself. */
    public BitmapUtils(Context context) {
    }

    /** Loads the image at url into an ImageView; other views are left as they are. */
    public <T extends View> void display(T container, String uri) {
        // xUtils shows the image as the background of views that are not ImageViews; this stub
        // leaves them unchanged.
        if (container instanceof ImageView) {
            ImageLoader.getInstance().displayImage(uri, (ImageView) container);
        }
    }

    /** Clears the memory and the disk cache. */
    public void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public void clearDiskCache() {
        ImageLoader.getInstance().clearDiskCache();
    }
}
