package com.selroza.risk.identity.face.utils;

import java.util.UUID;

/**
 * Random part of a local session id.
 */
public class LocalRandomSessionIdUtil {
    public static String buildUUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
