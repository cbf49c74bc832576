package com.jd.idcard.entity;

import com.jd.idcard.recognize.OcrConfig;

import java.io.Serializable;

/**
 * Settings of one ID card scan, handed from screen to screen as the "init_params" extra.
 * The defaults scan front then back, check each side on the server and recognize it (check type 2),
 * then show the confirm page.
 */
public class IDCardParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean showGuidePage = false;
    private String idcard_privacy_statement = "";
    /** 0: no server check, 1: verify only, 2: verify and recognize, 3: as 2, then a face check. */
    private int ocrCheckType = 2;
    private boolean needPlaintext = true;
    private int retryCount = 3;
    private boolean showResultPage = false;
    private boolean needHack = false;
    private String verifyToken = "";
    /** Seconds between two thumbnails. */
    private int thumbnailInterval = 3;
    /** Milliseconds with no card before the detector downgrades. */
    private long downgradeTime = 5000;
    /** Milliseconds before a side times out. */
    private long ocrCheckTime = 20000;
    private final OcrConfig ocrConfig = new OcrConfig();
    private final OcrConfig ocrDowngradeConfig = new OcrConfig();
    private final OcrConfig ocrHackConfig = new OcrConfig();
    private final OcrConfig ocrDowngradeHackConfig = new OcrConfig();

    public boolean isShowGuidePage() {
        return showGuidePage;
    }

    public String getIdcard_privacy_statement() {
        return idcard_privacy_statement;
    }

    public int getOcrCheckType() {
        return ocrCheckType;
    }

    public boolean isNeedPlaintext() {
        return needPlaintext;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isShowResultPage() {
        return showResultPage;
    }

    public boolean isNeedHack() {
        return needHack;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public int getThumbnailInterval() {
        return thumbnailInterval;
    }

    public long getDowngradeTime() {
        return downgradeTime;
    }

    public long getOcrCheckTime() {
        return ocrCheckTime;
    }

    public OcrConfig getOcrConfig() {
        return ocrConfig;
    }

    public OcrConfig getOcrDowngradeConfig() {
        return ocrDowngradeConfig;
    }

    public OcrConfig getOcrHackConfig() {
        return ocrHackConfig;
    }

    public OcrConfig getOcrDowngradeHackConfig() {
        return ocrDowngradeHackConfig;
    }
}
