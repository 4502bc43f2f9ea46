package bg.vd.slowvid.model;

/**
 * One rate of the speed dialog: its label, its ffmpeg filter graph and its preview rate.
 */
public class FFModel {

    String id, value;
    float plyback;

    public FFModel(String id, String value, float plyback) {
        this.id = id;
        this.value = value;
        this.plyback = plyback;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public float getPlyback() {
        return plyback;
    }
}
