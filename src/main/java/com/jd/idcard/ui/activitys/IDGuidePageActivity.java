/*
 * Shows the guide built in code from the IDCardParams carried in the "init_params" extra. start
 * packs the params into the intent, and onCreate reads them back and lays out the guide, the
 * optional statement and the start button. The button hands the same params on to
 * IDCardScannerActivity. The back key reports through AppConfig.dispatchResult instead, so the
 * caller hears either from the scanner or from this screen.
 */
package com.jd.idcard.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.idcard.AppConfig;
import com.jd.idcard.IDUtil;
import com.jd.idcard.entity.IDCardParams;

import org.json.JSONObject;

/**
 * Guide before the scan: what to do and the privacy statement; its button opens the scanner. Leaving
 * it by back ends the scan as cancelled (code 3).
 */
public class IDGuidePageActivity extends Activity {
    private IDCardParams params;

    public static void start(Context context, IDCardParams params) {
        Intent intent = new Intent(context, IDGuidePageActivity.class);
        intent.putExtra("init_params", params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing the screen closes at once and no result is dispatched from
        // here.
        params = (IDCardParams) getIntent().getSerializableExtra("init_params");
        if (params == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView guide = new TextView(this);
        guide.setText("请先拍摄身份证人像面，再拍摄国徽面，保持证件完整、清晰、无反光");
        root.addView(guide);
        // The statement line is added only for a non-empty text; null and "" both leave it out.
        if (!TextUtils.isEmpty(params.getIdcard_privacy_statement())) {
            TextView statement = new TextView(this);
            statement.setText(params.getIdcard_privacy_statement());
            root.addView(statement);
        }
        Button start = new Button(this);
        start.setText("开始识别");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after starting the scanner takes this guide off the back stack,
                // so its cancel-reporting back handler cannot run later in the scan.
                IDCardScannerActivity.start(IDGuidePageActivity.this, params);
                finish();
            }
        });
        root.addView(start);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // The result is dispatched before super.onBackPressed closes the screen: state 0, an empty
        // JSON object and the params' retry count. dispatchResult also clears the listener, so
        // only the first dispatch of a scan reaches the caller.
        Bundle bundle = IDUtil.getCallbackJson(getApplicationContext(), new JSONObject(), 0, params.isNeedPlaintext());
        AppConfig.putResultInfo(3, "用户取消", "", params.getRetryCount(), bundle);
        AppConfig.dispatchResult(bundle, this, params);
        super.onBackPressed();
    }
}
