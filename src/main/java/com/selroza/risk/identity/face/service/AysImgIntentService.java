package com.selroza.risk.identity.face.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.protocol.ThumbnailUpReportProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the liveness action images of a passed detection to the verify server in the background, one
 * record each ("action"), so the verify request itself is not held up.
 * Extra "AysImgIntentService": Bundle{pre_width, pre_height, IdentitySdkParams}.
 */
public class AysImgIntentService extends IntentService {

    public AysImgIntentService() {
        super("AysImgIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra("AysImgIntentService");
        if (bundle == null) {
            return;
        }
        IdentitySdkParams params = (IdentitySdkParams) bundle.getSerializable("IdentitySdkParams");
        if (params == null) {
            return;
        }
        int width = bundle.getInt("pre_width"), height = bundle.getInt("pre_height");
        List<byte[]> images;
        synchronized (IntentMemoryData.faceActivityListBytes) {
            images = new ArrayList<>(IntentMemoryData.faceActivityListBytes);
        }
        for (int i = 0; i < images.size(); i++) {
            ThumbnailUpReportProtocol.uploadVerifyRecord(this, images.get(i), width, height, i + 1, 0, true, "action", params);
        }
    }
}
