/*
 * Image view that hands a URL to the shared image engine's loader to be shown in itself, logging
 * instead of throwing when loading fails, and attaches a fade animation each time a bitmap is set.
 */
package com.normezo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.normezo.network.image.NormeZoBaseImageView;

/**
 * Image view that loads its image from a URL and fades it in once it is set.
 */
public final class NormeZoNetworkImageView extends NormeZoBaseImageView {

    public NormeZoNetworkImageView(Context context) {
        super(context, null);
    }

    public NormeZoNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NormeZoNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void loadImage(String url, int errorImageResId) {

        try {

            NormeZoImageEngine.getInstance().getImageLoader()
                    .displayImage(url, errorImageResId, this);
        } catch (Throwable e) {
            // If the loader call throws, the error image is set as the default image and the error
            // is logged.
            setDefaultImageResId(errorImageResId);
            NormeZoLogger.error(e);
        }
    }

    @Override
    protected void loadImageIfNecessary(boolean imageLoaded) {
        try {
            super.loadImageIfNecessary(imageLoaded);
        } catch (Throwable e) {
            NormeZoLogger.error(e);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        NormeZoFadeAnimation fadeInAnimation = new NormeZoFadeAnimation(this, this);
        // A new 150 ms animation replaces any earlier one each time a bitmap is set.
        fadeInAnimation.setDuration(150);
        setAnimation(fadeInAnimation);
    }

}
