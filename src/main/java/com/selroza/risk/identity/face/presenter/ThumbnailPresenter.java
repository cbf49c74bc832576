/*
 * Runs a periodic task on its own single thread. Each run takes the detector's latest preview
 * frame and reports it as a thumbnail with a rising sequence number. startImagesRecordsTask
 * replaces any running task and restarts the numbering; cancel, stop and destroy end it. The
 * upload runs on the task thread, and the view can veto each one through canUploadThumbnail.
 */
package com.selroza.risk.identity.face.presenter;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.detector.FaceDetector;
import com.selroza.risk.identity.face.protocol.ThumbnailUpReportProtocol;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reports a thumbnail of the newest preview frame every interval while detection runs (when the view
 * allows it), numbered 1, 2, 3 ... per round.
 */
public class ThumbnailPresenter implements MVPPresenter {
    private ThumbnailView mView;
    private final IdentitySdkParams mIdentitySdkParams;
    private FaceDetector mFaceDetector;
    private int mDegrees;
    private ScheduledExecutorService pool;
    /**
     * Counts uploads since the last start. It is incremented just before each upload, so the first
     * upload is 1.
     */
    private final AtomicInteger seq = new AtomicInteger(0);

    public interface ThumbnailView extends MVPView {
        boolean canUploadThumbnail();
    }

    public ThumbnailPresenter(ThumbnailView view, IdentitySdkParams identitySdkParams) {
        mView = view;
        mIdentitySdkParams = identitySdkParams;
    }

    public void init(FaceDetector faceDetector, int degrees) {
        mFaceDetector = faceDetector;
        mDegrees = degrees;
    }

    /**
     * Synchronized with cancel, so two starts can't leave two schedulers running.
     */
    public synchronized void startImagesRecordsTask(int intervalSeconds) {
        cancelImagesRecordsTask();
        pool = Executors.newScheduledThreadPool(1);
        // The first run is immediate, then one follows every interval; an interval of 0 or less
        // becomes 1 second. A fixed-rate task never overlaps itself, so a slow upload delays the
        // next run.
        pool.scheduleAtFixedRate(() -> {
            // Fields are read once into locals, so a destroy that clears mView during a run can't
            // lead to a call on null.
            ThumbnailView view = mView;
            FaceDetector detector = mFaceDetector;
            byte[] frame = detector == null ? null : detector.getLatestFrame();
            // A tick with no frame yet, no view, or a view that vetoes uploads nothing and uses no
            // sequence number.
            if (view != null && frame != null && view.canUploadThumbnail()) {
                ThumbnailUpReportProtocol.uploadVerifyRecord(view.getMVPContext(), frame, detector.getPreviewWidth(),
                        detector.getPreviewHeight(), seq.incrementAndGet(), mDegrees, false, "", mIdentitySdkParams);
            }
        }, 0, Math.max(1, intervalSeconds), TimeUnit.SECONDS);
    }

    /**
     * shutdownNow interrupts an upload in progress. The number is reset, so the next start counts
     * from 1 again.
     */
    public synchronized void cancelImagesRecordsTask() {
        seq.set(0);
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    @Override
    public void onStrart() {
    }

    @Override
    public void onStop() {
        cancelImagesRecordsTask();
    }

    @Override
    public void onDestroy() {
        cancelImagesRecordsTask();
        // Nulled after cancelling, so any tick still starting finds no view and skips the upload.
        mView = null;
    }
}
