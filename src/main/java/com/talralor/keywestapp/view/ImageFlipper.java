/*
 * Flips through photos given as URLs. setPhotos stores the list and calls mAdapter.refresh(),
 * after which BaseFlipper's adapter asks getFlipperItemCount for the count and getFlipperView for
 * each page. Each page is an ImageView that ImageLoader fills, with memory and disk caching.
 */
package com.talralor.keywestapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Flips through photos given by URL, each loaded through ImageLoader into an ImageView that fills
 * the flipper.
 */
public class ImageFlipper extends BaseFlipper {
    /**
     * Null until setPhotos runs. BaseFlipper's constructor sets the adapter before this class's
     * fields are assigned, so the count treats null as zero pages.
     */
    private List<String> mPhotos;
    private final DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ImageFlipper(Context context) {
        super(context);
    }

    public ImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageFlipper(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
    }

    @Override
    public int getFlipperItemCount() {
        return mPhotos != null ? mPhotos.size() : 0;
    }

    @Override
    public View getFlipperView(int pos, View view, ViewGroup viewGroup) {
        // A view handed back by the flipper is reused as it is, and only a new one gets the
        // centre-crop scale type.
        ImageView image = (ImageView) view;
        if (image == null) {
            image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Called on every bind, so a reused ImageView is pointed at the URL of its new position.
        ImageLoader.getInstance().displayImage(mPhotos.get(pos), image, mDisplayOptions);
        return image;
    }

    public void setPhotos(List<String> urls) {
        mPhotos = urls;
        mAdapter.refresh();
    }
}
