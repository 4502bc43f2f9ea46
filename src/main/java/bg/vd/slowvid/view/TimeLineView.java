/*
 * Draws a strip of frames from a video across the view. Frames load on a background task once both
 * a video and a nonzero size are known. setVideo loads at once if the view is already laid out;
 * otherwise onSizeChanged does it. Each load replaces the whole frame list on the main thread and
 * then redraws.
 */
package bg.vd.slowvid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Frames of a video, evenly spread across the view's width.
 */
public class TimeLineView extends View {

    Uri mVideoUri;
    ArrayList<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        mVideoUri = uri;
        // Before layout the width is 0, so loading waits for onSizeChanged.
        if (getWidth() > 0) {
            loadFrames(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mVideoUri != null && w > 0 && h > 0) {
            loadFrames(w, h);
        }
    }

    @SuppressLint("StaticFieldLeak")
    void loadFrames(final int width, final int height) {
        new AsyncTask<Void, Void, ArrayList<Bitmap>>() {
            @Override
            protected ArrayList<Bitmap> doInBackground(Void... voids) {
                ArrayList<Bitmap> list = new ArrayList<>();
                // As many frames as fit at the height of the view, each a square.
                int count = Math.max(1, width / Math.max(1, height));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), mVideoUri);
                    // Duration is in milliseconds and getFrameAtTime wants microseconds; a missing
                    // duration makes parseLong throw, which leaves the list empty.
                    long micros = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    for (int i = 0; i < count; i++) {
                        // Frame i is taken at i/count of the length: a 5000 ms video in a 1000 x
                        // 100 view gives 10 frames, the fourth at 1500000 µs; OPTION_CLOSEST_SYNC
                        // takes the nearest key frame, so neighbours can repeat.
                        Bitmap frame = retriever.getFrameAtTime(micros * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            // Each frame is stretched to width / count by the height, here 100 x
                            // 100; width left over from the division stays blank.
                            list.add(Bitmap.createScaledBitmap(frame, width / count, height, false));
                        }
                    }
                    retriever.release();
                } catch (Exception e) {
                    // An unreadable video leaves the timeline empty.
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
                // Runs on the main thread, so onDraw never sees a half-filled list.
                frames = bitmaps;
                invalidate();
            }
        }.execute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            // Frames sit side by side from the left, each advancing by its own width.
            x += frame.getWidth();
        }
    }
}
