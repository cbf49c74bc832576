// Stand-in: detection settings of the ID card SDK's native OCR engine (see IDCardRecognizer).
package com.jd.idcard.recognize;

import java.io.Serializable;

public class OcrConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Side looked for: 1 front, 2 back. */
    public int cardType = 1;
}
