// Stand-in for the RxFFmpeg wrapper (io.microshow.rxffmpeg: ffmpeg in native libraries, not served by Maven Central):
// only the members the camera module calls. It cannot transcode: RxFFmpegInvoke copies the input (-i) to the output
// (the last argument) and reports progress by the bytes copied.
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
