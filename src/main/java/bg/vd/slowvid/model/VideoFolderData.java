package bg.vd.slowvid.model;

import java.util.ArrayList;

/**
 * A folder and the videos in it, in the order they were found.
 */
public class VideoFolderData {

    String folder;
    ArrayList<VideoData> path;

    public VideoFolderData(String folder, ArrayList<VideoData> path) {
        this.folder = folder;
        this.path = path;
    }

    public String getfolder() {
        return folder;
    }

    public ArrayList<VideoData> getPath() {
        return path;
    }
}
