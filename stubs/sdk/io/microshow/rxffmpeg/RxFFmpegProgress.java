// Stand-in for the RxFFmpeg wrapper (io.microshow.rxffmpeg: ffmpeg in native libraries, not served by Maven Central):
// only the members the camera module calls. RxFFmpegInvoke runs the command with the ffmpeg program (Debian's package
// ffmpeg, its first word "ffmpeg" is the program) and reports progress from ffmpeg's output; exit stops it.
package io.microshow.rxffmpeg;

/** One progress report: percent done and the time of the output reached, in microseconds. */
public class RxFFmpegProgress {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_CANCEL = 1;

    public final int state;
    public final int progress;
    public final long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
