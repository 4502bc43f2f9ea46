// Stand-in for the ffmpeg4android library's CommandExecutor, which can't be had here: it runs the
// given command with the machine's own ffmpeg program, off the UI thread.
package com.netcompss.ffmpeg4android;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;

public class CommandExecutor {

    private final Activity activity;
    private final String[] command;
    private final FfResponse response;

    public CommandExecutor(Activity activity, String[] command, FfResponse response) {
        this.activity = activity;
        this.command = command;
        this.response = response;
    }

    /**
     * Calls onStart at once, then runs ffmpeg on a thread of its own and reports onSuccess (exit
     * code 0) or onError (the last lines ffmpeg printed) on the UI thread, followed by onStop.
     */
    public void execute() {
        response.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayDeque<String> tail = new ArrayDeque<>();
                int code;
                try {
                    Process process = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        tail.add(line);
                        if (tail.size() > 10) tail.poll();
                    }
                    code = process.waitFor();
                } catch (Exception e) {
                    tail.add(e.toString());
                    code = -1;
                }
                final boolean success = code == 0;
                final String message = String.join("\n", tail);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            response.onSuccess();
                        } else {
                            response.onError(message);
                        }
                        response.onStop();
                    }
                });
            }
        }).start();
    }
}
