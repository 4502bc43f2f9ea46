package bg.vd.slowvid.model;

/**
 * One rate of the speed dialog: its label, its ffmpeg filter graph and its preview rate.
 */
public class FFModel {

    String id, value;
    float playback;

    public FFModel(String id, String value, float playback) {
        this.id = id;
        this.value = value;
        this.playback = playback;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public float getPlayback() {
        return playback;
    }
}
