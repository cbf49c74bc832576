// Stand-in: crop settings of the ID card SDK's native OCR engine (see IDCardRecognizer).
package com.jd.idcard.recognize;

public class SdkConfig {
    /** Card bounds as parts of the preview's width and height. */
    public float boundW;
    public float boundH;
}
