// Stand-in for com.autoscrollview's ImagePagerAdapter: one ImageView page per image
// URL, loaded through Universal Image Loader, with the page's own click listener.
package com.autoscrollview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> imageUrls;
    private final List<View.OnClickListener> onClickListeners;
    private final ImageView.ScaleType scaleType;

    /** Pages fill their whole frame (FIT_XY). onClickListeners.get(i) handles a click on page i. */
    public ImagePagerAdapter(Context context, List<String> imageUrls, List<View.OnClickListener> onClickListeners) {
        this(context, imageUrls, onClickListeners, ImageView.ScaleType.FIT_XY);
    }

    public ImagePagerAdapter(Context context, List<String> imageUrls, List<View.OnClickListener> onClickListeners,
            ImageView.ScaleType scaleType) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.onClickListeners = onClickListeners;
        this.scaleType = scaleType;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        imageView.setOnClickListener(onClickListeners.get(position));
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
