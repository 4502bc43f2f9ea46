package bg.vd.slowvid.model;

import java.util.ArrayList;

/**
 * A folder and the videos in it, in the order they were found.
 */
public class VideoFolderData {

    String folder;
    ArrayList<VideoData> videos;

    public VideoFolderData(String folder, ArrayList<VideoData> videos) {
        this.folder = folder;
        this.videos = videos;
    }

    public String getFolder() {
        return folder;
    }

    public ArrayList<VideoData> getVideos() {
        return videos;
    }
}
