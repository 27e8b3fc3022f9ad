/*
 * Shows a bitmap fetched through an ImageLoader for the URL given to setImageUrl, and fetches
 * again only when that URL changes. setImageUrl stores the URL and loader and tries to load at
 * once. onLayout tries again once the view has a size, flagging that it runs inside a layout pass.
 * The imageContainer field holds the latest request and is compared with the current URL to skip
 * repeat loads. It is cancelled and cleared when the URL becomes empty, when a different URL
 * replaces it, and when the view is detached.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {
    /**
     * Resource shown when a response arrives without a bitmap; 0 means nothing is shown.
     */
    private int defaultImageResId;
    private int errorImageResId;
    /**
     * Latest request handed out by the loader; null before any request and after a cancel.
     */
    private ImageLoader.ImageContainer imageContainer;
    private ImageLoader imageLoader;
    private String imageUrl;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * inLayoutPass is captured by the listener so that a response delivered synchronously during
     * onLayout can be deferred.
     */
    private void loadImageIfNecessary(final boolean inLayoutPass) {
        boolean cancelPrevious = true;
        int width = getWidth();
        int height = getHeight();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; both dimensions must wrap for a zero-size
        // view to still load.
        boolean wrapContent = getLayoutParams() != null
                && getLayoutParams().height == -2 && getLayoutParams().width == -2;
        // A view with no size that is not wrapping has not been measured yet, so loading waits for
        // the call from onLayout.
        if (width == 0 && height == 0 && !wrapContent) {
            return;
        }
        // Null or empty URL: drop any pending request and clear the image.
        if (TextUtils.isEmpty(this.imageUrl)) {
            if (this.imageContainer != null) {
                this.imageContainer.cancelRequest();
                this.imageContainer = null;
            }
            setImageBitmap(null);
            return;
        }
        // With no earlier request there is nothing to cancel; with the same URL the existing
        // request stands, so repeated layout passes do not fetch again.
        if (this.imageContainer == null || this.imageContainer.getRequestUrl() == null) {
            cancelPrevious = false;
        } else if (this.imageContainer.getRequestUrl().equals(this.imageUrl)) {
            return;
        }
        // A new URL replaces the old request, and the old picture is blanked so it is not shown
        // while the new one loads.
        if (cancelPrevious) {
            this.imageContainer.cancelRequest();
            setImageBitmap(null);
        }
        // No size limit: the image is requested at 0 x 0
        this.imageContainer = this.imageLoader.get(this.imageUrl, new ImageLoader.ImageListener(){

            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                if (NetworkImageView.this.errorImageResId != 0) {
                    NetworkImageView.this.setImageResource(NetworkImageView.this.errorImageResId);
                }
            }

            @Override
            public final void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // An immediate (cached) answer inside a layout pass is posted and replayed with
                // isImmediate false after the pass, so setImageBitmap does not run mid-layout.
                if (isImmediate && inLayoutPass) {
                    // Defer to after the layout pass
                    NetworkImageView.this.post(new Runnable(){

                        public final void run() {
                            onResponse(imageContainer, false);
                            return;
                        }
                    });
                    return;
                }
                // A null bitmap means the request is still pending, so the default image acts as
                // the placeholder.
                if (imageContainer.getBitmap() != null) {
                    NetworkImageView.this.setImageBitmap(imageContainer.getBitmap());
                    return;
                }
                if (NetworkImageView.this.defaultImageResId != 0) {
                    NetworkImageView.this.setImageResource(NetworkImageView.this.defaultImageResId);
                    return;
                }
            }
        }, 0, 0);
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraw so the drawable reflects the new state.
        invalidate();
    }

    /**
     * Cancelling stops callbacks into a detached view; nulling the container lets the next layout
     * pass start a fresh load after reattachment.
     */
    protected void onDetachedFromWindow() {
        if (this.imageContainer != null) {
            this.imageContainer.cancelRequest();
            setImageBitmap(null);
            this.imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Runs after super has set the size, which loadImageIfNecessary reads.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    public void setDefaultImageResId(int resId) {
        this.defaultImageResId = resId;
    }

    public void setErrorImageResId(int resId) {
        this.errorImageResId = resId;
    }

    /**
     * Sets both URL and loader together, so a non-empty URL always comes with a loader for the
     * load step.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.imageUrl = url;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

}
