/*
 * Adapts a Universal Image Loader target so that a loaded image lands inside an xUtils UrlDrawable
 * shown in TextView HTML. The loader takes size and id from the placeholder drawable, then calls a
 * set*Into method. That method routes to dealImage, which installs the image, sizes its bounds and
 * makes the TextView redraw.
 */
package com.belterix.cloudclassroom.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.lidroid.xutils.bitmap.core.UrlDrawable;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.lang.ref.WeakReference;

/**
 * 将加载的图片放入 TextView 中的 html 图片，并按限制高度缩放
 */
public class HtmlDrawableAware extends ViewAware {

    /**
     * The drawable is held weakly. Once it is cleared, size and id fall back to the view and
     * dealImage does nothing.
     */
    protected final WeakReference<UrlDrawable> drawableRef;
    protected static final int LIMIT_SIZE = AppClassClient.getInstance().getResources().getDimensionPixelSize(R.dimen.SIZE_55);
    private boolean isMovement = false;

    public HtmlDrawableAware(UrlDrawable drawable, TextView textview, boolean isMovement) {
        // false tells ViewAware not to use the TextView's measured size; getWidth and getHeight
        // report the drawable's size instead.
        super(textview, false);

        drawableRef = new WeakReference<>(drawable);
        this.isMovement = isMovement;
    }

    @Override
    public int getWidth() {
        return drawableRef.get() != null ? drawableRef.get().getWidth() : super.getWidth();
    }

    @Override
    public int getHeight() {
        return drawableRef.get() != null ? drawableRef.get().getHeight() : super.getHeight();
    }

    @Override
    public int getId() {
        // The drawable's hash gives each image in one TextView its own id, rather than all of them
        // sharing the view's.
        return drawableRef.get() == null ? super.hashCode() : drawableRef.get().hashCode();
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        dealImage(drawable, view);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        dealImage(bitmap, view);
    }

    private void dealImage(Object what, View view)
    {
        UrlDrawable htmlDrawable = drawableRef.get();

        if (htmlDrawable != null)
        {
            Drawable drawable;

            if(what instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)what;
                drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
                htmlDrawable.setBaseDrawable(drawable);
            } else if (what instanceof Drawable) {
                drawable = (Drawable)what;
                htmlDrawable.setBaseDrawable(drawable);
            } else {
                // Any other type falls back to the half_rect_bg resource, so the drawable still
                // gets a base.
                drawable = AppClassClient.getInstance().getResources().getDrawable(R.drawable.half_rect_bg);
                htmlDrawable.setBaseDrawable(drawable);
            }

            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            if(!isMovement && height > LIMIT_SIZE)
            {
                // The aspect ratio is kept and the width is truncated. Example: LIMIT_SIZE 100 and
                // a 300x200 image give a rate of 0.5 and bounds of 150x100.
                float rate = LIMIT_SIZE*1.0f/height;
                width = (int) (width * rate);
                height = LIMIT_SIZE;
            }

            htmlDrawable.setBounds(0, 0, width, height);

            TextView textView = htmlDrawable.getContainerReference();

            if (textView != null)
            {
                // Setting the same text again makes the TextView lay out its spans again with the
                // new bounds.
                textView.setText(textView.getText());
            }
            else
            {
                view.requestLayout();
            }
        }
    }
}
