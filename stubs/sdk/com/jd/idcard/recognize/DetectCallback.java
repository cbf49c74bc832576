// Stand-in: callback type of the ID card SDK's native OCR engine (see IDCardRecognizer).
package com.jd.idcard.recognize;

public interface DetectCallback {
    void onResult(int state, int[] frameBuffer, int width, int height, IDCardResult result);
}
