/*
 * A custom range bar: two thumbs mark a slice of 0..maxValue, and a thin mark shows the playing
 * position. A touch moves whichever thumb was nearer at touch-down, clamps it, and reports both
 * thumbs to the listener. The left thumb is clamped against the current right one, and the right
 * thumb against maxValue. Callers should therefore set the maximum, then the right thumb, then the
 * left. A left value set while the right is still 0 ends at 0.
 */
package bg.vd.slowvid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar with two thumbs over 0..max. The left thumb never passes the right one less the
 * minimum gap, and both stay within 0..max. A third mark shows the playing position.
 */
public class VideoSliceSeekBarH extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * A playingProgress of -1 means no playing mark is drawn.
     */
    int maxValue, leftProgress, rightProgress, progressMinDiff, playingProgress = -1;
    boolean draggingLeft;
    SeekBarChangeListener listener;
    final Paint paint = new Paint();

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getMax() {
        return maxValue;
    }

    public void setLeftProgress(int progress) {
        // With right at 100 and a gap of 10, asking for 95 gives 90; a negative result is raised
        // to 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setRightProgress(int progress) {
        // With left at 20, a gap of 10 and a max of 200, asking for 25 gives 30; the max wins over
        // the gap.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        invalidate();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playingProgress = -1;
        invalidate();
    }

    float toX(int value) {
        // A zero maximum would divide by zero, so every value then maps to x 0.
        return maxValue == 0 ? 0 : (float) value * getWidth() / maxValue;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until there is a range and a width to map them onto.
        if (maxValue == 0 || getWidth() == 0) {
            return false;
        }
        // With width 1000 and max 60000, a touch at x 250 gives 15000.
        int value = Math.round(event.getX() * maxValue / getWidth());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is taken. Where both sit together, the side of the touch decides.
            draggingLeft = Math.abs(value - leftProgress) < Math.abs(value - rightProgress)
                    || (leftProgress == rightProgress && value < leftProgress);
        }
        // The thumb chosen at touch-down keeps moving through later move events, even if the
        // finger crosses the other thumb.
        if (draggingLeft) {
            setLeftProgress(value);
        } else {
            setRightProgress(value);
        }
        if (listener != null) {
            // Sent on every touch event, with values already clamped.
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = toX(leftProgress), right = toX(rightProgress), thumb = getHeight() / 8f;
        // Half-transparent black darkens the parts outside the chosen slice.
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.YELLOW);
        // Each thumb is an eighth of the view's height wide and is drawn inside the slice.
        canvas.drawRect(left, 0, left + thumb, getHeight(), paint);
        canvas.drawRect(right - thumb, 0, right, getHeight(), paint);
        if (playingProgress >= 0) {
            paint.setColor(Color.WHITE);
            // A 4-pixel-wide mark centred on the playing value.
            canvas.drawRect(toX(playingProgress) - 2, 0, toX(playingProgress) + 2, getHeight(), paint);
        }
    }
}
