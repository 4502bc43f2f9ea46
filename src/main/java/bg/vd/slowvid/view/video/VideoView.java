/*
 * Extends Android's video view with a changeable playing rate. The listener setters wrap Android's
 * player in the app's MediaPlayer type. The prepared listener also keeps that wrapper, and it is
 * the only path by which the rate can reach the player. The rate is stored in mSpeed and applied
 * on start, or at once when already playing.
 */
package bg.vd.slowvid.view.video;

import android.content.Context;
import android.media.PlaybackParams;
import android.util.AttributeSet;

/**
 * Android's own video view whose playing rate can be changed.
 */
public class VideoView extends android.widget.VideoView {

    MediaPlayer mPlayer;
    float mSpeed = 1f;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An overload taking the app's listener type; only this setter stores mPlayer.
     */
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                // If this has not run, applySpeed finds no player and the stored rate is never
                // applied.
                mPlayer = new MediaPlayer(mp);
                listener.onPrepared(mPlayer);
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                // A fresh wrapper on each call, separate from the one kept in mPlayer.
                return listener.onError(new MediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(new MediaPlayer(mp));
            }
        });
    }

    /**
     * Takes effect at once while playing, else at the next start: a rate set on a paused player
     * would start it.
     */
    public void setPlaybackSpeed(float speed) {
        mSpeed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    @Override
    public void start() {
        super.start();
        // Applied after every start, so a rate stored while paused takes effect now.
        applySpeed();
    }

    void applySpeed() {
        if (mPlayer != null) {
            mPlayer.player.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }
}
