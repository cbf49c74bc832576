package com.velvafen.mobile.android.module.uploadlibrary.util;

import com.blankj.utilcode.util.EncryptUtils;

public class Md5Utils {

    /**
     * MD5 of the UTF-8 text as 32 upper-case hex digits; null or empty text gives "".
     */
    public static String encryptMD5ToString(String data) {
        return EncryptUtils.encryptMD5ToString(data);
    }
}
