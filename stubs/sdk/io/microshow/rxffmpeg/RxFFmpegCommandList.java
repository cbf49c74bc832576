// Stand-in for the RxFFmpeg wrapper (io.microshow.rxffmpeg: ffmpeg in native libraries, not served by Maven Central):
// only the members the camera module calls. It cannot transcode: RxFFmpegInvoke copies the input (-i) to the output
// (the last argument) and reports progress by the bytes copied.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

/** Collects the arguments of one ffmpeg command ("ffmpeg" first). */
public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList() {
        add("ffmpeg");
    }

    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
