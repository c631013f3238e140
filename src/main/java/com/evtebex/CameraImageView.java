/*
 * Keeps the latest frame passed to drawBitmap and paints it stretched over the whole view in
 * onDraw, clipped to a centred circle and rotated about the centre when those flags are set. The
 * three setters change state without invalidating, so their effect shows at the next redraw, for
 * example the next drawBitmap.
 */
package com.evtebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last camera frame scaled to the view, optionally clipped to a circle and rotated by
 * the frame's angle.
 */
public class CameraImageView extends View {
    private final Path mClipPath = new Path();
    private final Rect mDst = new Rect();
    private Bitmap mBitmap;
    private boolean mRotate;
    private boolean mCircle;
    private float mRotateAngle;

    public CameraImageView(Context context) {
        super(context);
    }

    public CameraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotate(boolean rotate) {
        mRotate = rotate;
    }

    public void setCircleAngle(boolean circle) {
        mCircle = circle;
    }

    public void setRotateAngle(float angle) {
        mRotateAngle = angle;
    }

    public void drawBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a recycled bitmap throws, so a frame recycled after being handed in is skipped.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // save and restore keep the clip and rotation from reaching anything drawn after this
        // view's content.
        canvas.save();
        if (mCircle) {
            mClipPath.reset();
            // For a 400 by 300 view, the circle is centred at 200, 150 with radius 150.
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        if (mRotate) {
            canvas.rotate(mRotateAngle, w / 2f, h / 2f);
        }
        mDst.set(0, 0, w, h);
        // A null source rectangle takes the whole bitmap, so it is stretched to w by h without
        // keeping its aspect ratio.
        canvas.drawBitmap(mBitmap, null, mDst, null);
        canvas.restore();
    }
}
