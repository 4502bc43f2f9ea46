package bg.vd.slowvid.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same range bar as VideoSliceSeekBarH, under the name the speed screen uses.
 */
public class VideoSliceSeekBarH2 extends VideoSliceSeekBarH {

    public VideoSliceSeekBarH2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
