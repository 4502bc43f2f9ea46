// Stand-in for the ffmpeg4android library's FfResponse, which can't be had here: the callbacks
// of one CommandExecutor run.
package com.netcompss.ffmpeg4android;

public interface FfResponse {
    void onStart();

    void onSuccess();

    void onError(String message);

    void onStop();
}
