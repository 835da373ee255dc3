/*
 * A player button whose image follows a State: Pause and Stop have their own drawables, while Play
 * and Loading share the play drawable. Around the image, onDraw strokes a ring through
 * ProgressCircle, inset by half the stroke width so it fits inside the padding. In Loading the
 * ring shows a 90-degree arc that advances every frame by scheduling its own redraw. In other
 * states the arc starts at the top and sweeps in proportion to progress, which is held to 0 to
 * 100. setState and setProgress only store values and invalidate, and drawing reads them.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * The play button of the audio players: it shows the play, pause or stop image of its state,
 * with the progress of the current track as a ring around it (0 to 100), or a turning arc while
 * the track loads.
 */
public class AudioPlayerButton extends ImageView {

    public enum State {
        Play, Pause, Stop, Loading
    }

    /**
     * The ring drawn around the button: the whole circle in the background color, the elapsed
     * part in the progress color.
     */
    public static class ProgressCircle {

        private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ProgressCircle(float strokeWidth) {
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        public void setBackgroundPaintColor(int color) {
            backgroundPaint.setColor(color);
        }

        public void setProgressPaintColor(int color) {
            progressPaint.setColor(color);
        }

        void draw(Canvas canvas, RectF oval, float startAngle, float sweepAngle) {
            canvas.drawOval(oval, backgroundPaint);
            // With a zero sweep only the background circle is drawn, because drawArc is skipped.
            if (sweepAngle > 0) {
                canvas.drawArc(oval, startAngle, sweepAngle, false, progressPaint);
            }
        }
    }

    /**
     * A quarter-circle arc that moves 6 degrees per frame, so one full turn takes 60 frames.
     */
    private static final float LOADING_SWEEP = 90f;
    private static final float LOADING_STEP = 6f;

    private final ProgressCircle progressCircle;
    private final RectF oval = new RectF();
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable stopDrawable;
    private State state = State.Play;
    private int progress;
    private float loadingAngle;

    public AudioPlayerButton(Context context) {
        this(context, null);
    }

    public AudioPlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both ring paints use a 2 dp stroke, converted to pixels for the display's density.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        progressCircle = new ProgressCircle(strokeWidth);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public ProgressCircle getProgressCircle() {
        return progressCircle;
    }

    public void setPlayDrawable(Drawable drawable) {
        playDrawable = drawable;
        updateImage();
    }

    public void setPauseDrawable(Drawable drawable) {
        pauseDrawable = drawable;
        updateImage();
    }

    public void setStopDrawable(Drawable drawable) {
        stopDrawable = drawable;
        updateImage();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        if (state == State.Play) {
            // Going back to Play also resets the ring to empty. Other states keep the current
            // progress.
            progress = 0;
        }
        updateImage();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped, so 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    private void updateImage() {
        // Loading falls into the default branch and shows the play drawable.
        switch (state) {
            case Pause:
                setImageDrawable(pauseDrawable);
                break;
            case Stop:
                setImageDrawable(stopDrawable);
                break;
            default:
                setImageDrawable(playDrawable);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width is inset on each side so the stroke, which is centered on the
        // oval's edge, is not cut off at the padding edge.
        float inset = progressCircle.progressPaint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (state == State.Loading) {
            progressCircle.draw(canvas, oval, loadingAngle, LOADING_SWEEP);
            // The angle wraps at 360. postInvalidateOnAnimation asks for the next frame, so the
            // arc keeps turning only while the state stays Loading.
            loadingAngle = (loadingAngle + LOADING_STEP) % 360f;
            postInvalidateOnAnimation();
        } else {
            // -90 degrees is the top of the circle. Progress 25 sweeps 90 degrees, clockwise to
            // the right-hand side.
            progressCircle.draw(canvas, oval, -90f, progress * 360f / 100f);
        }
    }
}
