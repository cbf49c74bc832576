/*
 * Shows the face-check outcome and reports it when the screen goes away. start packs the params,
 * the pass flag and the server data as text. onCreate parses that data and shows success, the
 * server's promptMsg or a fixed failure line. onDestroy turns the same data into the result bundle
 * and dispatches it. Because the report sits in onDestroy, it goes out however the screen closes:
 * the done button, the back key or the system finishing it.
 */
package com.jd.idcard.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.idcard.AppConfig;
import com.jd.idcard.IDUtil;
import com.jd.idcard.entity.IDCardParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of the face check after the confirm page; it hands the result back when it closes.
 */
public class IDResultPageActivity extends Activity {
    private IDCardParams params;
    private boolean passed;
    private JSONObject data;

    public static void start(Context context, boolean passed, String data, IDCardParams params) {
        Intent intent = new Intent(context, IDResultPageActivity.class);
        intent.putExtra("init_params", params);
        intent.putExtra("passed", passed);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = (IDCardParams) getIntent().getSerializableExtra("init_params");
        passed = getIntent().getBooleanExtra("passed", false);
        try {
            // String.valueOf turns a missing extra into the text "null", which fails to parse, so
            // data is never null. For example, no extra gives a JSONException and an empty object,
            // and promptMsg then reads "".
            data = new JSONObject(String.valueOf(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
            data = new JSONObject();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        String prompt = data.optString("promptMsg");
        // On failure an empty or absent promptMsg falls back to the fixed failure text; on success
        // promptMsg is not shown.
        text.setText(passed ? "认证成功" : (prompt.isEmpty() ? "认证失败" : prompt));
        root.addView(text);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        // A null params means the extra was missing; then nothing is dispatched.
        if (params != null) {
            // A pass gives state 1 with code 0, and a fail gives state 0 with code 1. The whole
            // data object becomes idcardResult, and promptMsg becomes the message in both cases.
            Bundle bundle = IDUtil.getCallbackJson(getApplicationContext(), data, passed ? 1 : 0, params.isNeedPlaintext());
            AppConfig.putResultInfo(passed ? 0 : 1, data.optString("promptMsg"), "", params.getRetryCount(), bundle);
            AppConfig.dispatchResult(bundle, this, params);
        }
        super.onDestroy();
    }
}
