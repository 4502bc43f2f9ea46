package bg.vd.slowvid.model;

/**
 * One .mp4 video found in MediaStore, with its texts already formatted for the lists.
 */
public class VideoData {

    String name, playUrl, duration, mimeType, resolution, size;

    public VideoData(String name, String playUrl, String duration, String mimeType, String resolution, String size) {
        this.name = name;
        this.playUrl = playUrl;
        this.duration = duration;
        this.mimeType = mimeType;
        this.resolution = resolution;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    /**
     * The video's file path.
     */
    public String getPlayUrl() {
        return playUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }
}
