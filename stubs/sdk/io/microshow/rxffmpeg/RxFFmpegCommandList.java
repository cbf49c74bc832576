// Stand-in for the RxFFmpeg wrapper (io.microshow.rxffmpeg: ffmpeg in native libraries, not served by Maven Central):
// only the members the camera module calls. RxFFmpegInvoke runs the command with the ffmpeg program (Debian's package
// ffmpeg, its first word "ffmpeg" is the program) and reports progress from ffmpeg's output; exit stops it.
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
