package com.dalratro.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch (up to 4x) and drags while zoomed. ExtendedViewPager asks
 * canPanHorizontally before it turns the page, so a zoomed image pans first.
 */
public class PannableView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix imageMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX, lastY;

    public PannableView(Context context) {
        this(context, null);
    }

    public PannableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1..MAX_ZOOM, so a pinch never shrinks the image below the fitted
                // size. Example: zoom 3.5 and a scale factor of 1.5 give 5.25, clamped to 4.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // postScale multiplies the current matrix, so it takes the step from the old zoom,
                // not the new zoom: 4 / 3.5 ≈ 1.14 in the example above.
                float factor = newZoom / zoom;
                zoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out near an edge could leave a gap, so the image is pulled back over the
                // view.
                keepInside();
                return true;
            }
        });
    }

    /**
     * Whether the zoomed image still has hidden content that way: direction < 0 to the left,
     * direction > 0 to the right (as View.canScrollHorizontally).
     */
    public boolean canPanHorizontally(int direction) {
        if (zoom <= 1f || getDrawable() == null)
            return false;
        RectF bounds = getImageBounds();
        if (direction < 0)
            return bounds.left < -0.5f;
        else if (direction > 0)
            return bounds.right > getWidth() + 0.5f;
        return false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image, or a new view size, starts again from the fitted view at zoom 1.
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, including the second finger going down that starts
        // a pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag with one finger moves the zoomed image; a pinch is the detector's.
                if (zoom > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                // Updated even when not dragging, so a drag after a pinch starts from the current
                // finger, without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view; super still gets each
        // event for clicks.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Fits the image inside the view and centres it, as fitCenter does.
     */
    private void resetZoom() {
        // ImageView's constructor may set the image before this class's fields exist.
        if (imageMatrix == null)
            return;
        zoom = 1f;
        imageMatrix.reset();
        Drawable drawable = getDrawable();
        // With no size yet, or a drawable without intrinsic size, the matrix stays identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, getWidth(), getHeight());
            imageMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(imageMatrix);
    }

    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
            bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        else
            bounds = new RectF(0, 0, getWidth(), getHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Keeps the image covering the view where it is larger than the view, and centred where it
     * is smaller.
     */
    private void keepInside() {
        RectF bounds = getImageBounds();
        float dx = 0, dy = 0;
        // Example: view 1080 wide, image 800 wide with left 100 gives dx = (1080 - 800) / 2 - 100
        // = 40, so left becomes 140.
        if (bounds.width() <= getWidth())
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        else if (bounds.left > 0)
            dx = -bounds.left;
        else if (bounds.right < getWidth())
            dx = getWidth() - bounds.right;
        if (bounds.height() <= getHeight())
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        else if (bounds.top > 0)
            dy = -bounds.top;
        else if (bounds.bottom < getHeight())
            dy = getHeight() - bounds.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }
}
