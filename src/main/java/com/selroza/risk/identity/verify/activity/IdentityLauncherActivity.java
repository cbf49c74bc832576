/*
 * Fetches a policy configuration from the server through a loader, then either hands it to the
 * verification engine for routing or ends verification with a result code. On a fresh launch the
 * request is started with restartLoader. After the activity is recreated, initLoader reattaches to
 * the same loader ID, so a running or finished load is reused rather than repeated. The callbacks
 * act on the returned code: 0 routes, 1183 shows a warning dialog that ends with code 6, and other
 * outcomes end with code 2. Each path also sends a tracker event.
 */
package com.selroza.risk.identity.verify.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selroza.risk.identity.face.view.VerityFaceDialog;
import com.selroza.risk.identity.verify.IdentityVerityEngine;
import com.selroza.risk.identity.verify.R;
import com.selroza.risk.identity.verify.bean.PolicyConfigForServer;
import com.selroza.risk.identity.verify.protocol.ReqPolicyConfigLoader;
import com.selroza.risk.identity.verify.tracker.IdentityTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityLauncherActivity extends FragmentActivity {
	public static final String TAG = "IdentityLauncherAct";
	/**
	 * Used by both restartLoader and initLoader, so a recreated activity reconnects to the same
	 * load.
	 */
	private static final int POLICY_CONFIG_LOADER_ID = 1;
	/**
	 * The launching intent's extras, passed unchanged as the loader's arguments.
	 */
	private Bundle mBundleIdentityParams;
	private Camera mCamera;
	private VerityFaceDialog warnDialog;
	public RelativeLayout lay_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vf_activity_launcher_identity);
		lay_loading = findViewById(R.id.lay_loading);
		mBundleIdentityParams = getIntent().getExtras();
		// Only a fresh launch issues a request. On recreation, initLoader delivers the existing
		// loader's result, and the spinner stays visible until onLoadFinished hides it.
		if (savedInstanceState == null) {
			requestPolicyConfig();
		} else {
			getSupportLoaderManager().initLoader(POLICY_CONFIG_LOADER_ID,
					mBundleIdentityParams, initPolicyConfigCallbacks);
			lay_loading.setVisibility(View.VISIBLE);
		}
	}

	/*************************************
	 * 向服务器请求策略配置
	 *************************************/
	public LoaderManager.LoaderCallbacks<Bundle> initPolicyConfigCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {
		@Override
		public Loader<Bundle> onCreateLoader(int id, Bundle args) {
			ReqPolicyConfigLoader loader = new ReqPolicyConfigLoader(
					IdentityLauncherActivity.this, args);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
			// A null bundle, a missing code (read as -2), a null config on code 0, and any code
			// other than 0 or 1183 all reach the outer catch, which ends the SDK with code 2 and
			// finishes. Example: code 5 sends a "reject" event with Code 5, throws, then ends with
			// code 2.
			lay_loading.setVisibility(View.INVISIBLE);
			try {
				if (data == null) {
					throw new Exception();
				}
				int resultCode = data.getInt("code", -2);
				if (resultCode == 0) {
					PolicyConfigForServer policyConfigForServer = (PolicyConfigForServer) data
							.get("policy_config");
					if (policyConfigForServer == null) {
						throw new Exception();
					}
					IdentityVerityEngine.getInstance().routerByPolicyConfig(
							IdentityLauncherActivity.this,
							policyConfigForServer);
					// The engine receives this activity as context before it is finished.
					IdentityLauncherActivity.this.finish();

				} else if (resultCode != 1183) {
					try {
						JSONObject o = new JSONObject();
						o.put("Code", resultCode);
						o.put("p_Code", "applicate");
						IdentityTracker.tracker(IdentityLauncherActivity.this,
								"reject", o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					throw new Exception();
				} else {
					PolicyConfigForServer policyConfig = (PolicyConfigForServer) data
							.get("policy_config");
					String promptMsg = (policyConfig == null ? "server promptMsg null"
							: policyConfig.promptMsg);
					showDialogIsTryAgain(promptMsg);
					// Tracking errors are caught here, so the dialog shown above stays up and this
					// path does not end with code 2.
					try {
						JSONObject o = new JSONObject();
						o.put("pin", policyConfig.extra.userId);
						o.put("sdkVerifyid", IdentityVerityEngine.getInstance()
								.getIdentitySdkParams().getSessionId());
						o.put("verifyToken", IdentityVerityEngine.getInstance()
								.getPolicyConfigReqParams().getVerifyToken());
						o.put("businessId", IdentityVerityEngine.getInstance()
								.getPolicyConfigReqParams().getBusinessId());
						IdentityTracker.tracker(IdentityLauncherActivity.this,
								"risk", o);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The failure callback passes an empty token, unlike environmentWarn, which passes
				// the verify token.
				IdentityVerityEngine.getInstance().callbackFinishSDK(2,
						"获取业务配置失败",
						"",
						new Bundle());
				try {
					JSONObject o = new JSONObject();
					o.put("sdkCode", 2);
					o.put("p_Code", "verify");
					o.put("times", "1");
					IdentityTracker.tracker(IdentityLauncherActivity.this,
							"allreject", o);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				IdentityLauncherActivity.this.finish();

			}

		}

		@Override
		public void onLoaderReset(Loader<Bundle> loader) {
		}
	};

	/**
	 * An existing dialog is reused, but its message and listeners are set again on each call. It
	 * is shown only while the activity is not finishing and the dialog is not already visible.
	 */
	private void showDialogIsTryAgain(String msg) {
		if (warnDialog == null)
			warnDialog = new VerityFaceDialog(this);
		warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWarnDialog();
					environmentWarn();
					// Returning true consumes the back key, so only closeWarnDialog and
					// environmentWarn run for it.
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
		warnDialog.setMessage(msg).setSureKnow("我知道了").setSingle(true)
				.setOnClickBottomListener(new VerityFaceDialog.OnClickBottomListener() {
					@Override
					public void onPositiveClick() {
					}

					@Override
					public void onNegtiveClick() {
					}

					@Override
					public void onSureKnowClick() {
						closeWarnDialog();
						environmentWarn();
					}
				});
		if (!this.isFinishing() && !warnDialog.isShowing()) {
			warnDialog.show();
		}
	}

	private void closeWarnDialog() {
		Dialog dialog = warnDialog;
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes the next showDialogIsTryAgain build a new dialog.
			warnDialog = null;
		}
	}

	public void requestPolicy(Bundle bundleIdentityParams) {
		try {
			JSONObject o = new JSONObject();
			o.put("p_Code", "applicate");
			IdentityTracker.tracker(this, "request", o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// restartLoader discards any earlier loader with this ID, so each call sends a new
		// request.
		getSupportLoaderManager().restartLoader(
				POLICY_CONFIG_LOADER_ID, bundleIdentityParams,
				initPolicyConfigCallbacks);

	}

	/**
	 * 环境存在风险时结束核验
	 */
	private void environmentWarn() {
		IdentityVerityEngine.getInstance().callbackFinishSDK(6,
				"环境存在风险",
				IdentityVerityEngine.getInstance().getPolicyConfigReqParams()
						.getVerifyToken(), new Bundle());

		try {
			JSONObject o = new JSONObject();
			o.put("sdkCode", 6);
			o.put("p_Code", "verify");
			o.put("times", "1");
			IdentityTracker.tracker(this, "allreject", o);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The SDK callback and tracker event are sent before the activity finishes.
		finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports code 3 after the default back handling has run.
		IdentityVerityEngine.getInstance().callbackFinishSDK(3,
				"用户取消核验", "", new Bundle());
	}

	public void releaseCamera() {
		try {
			if (mCamera != null) {
				// 释放相机资源
				mCamera.release();
				// Clearing the field makes a second call do nothing.
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行获取预览尺寸
	 */
	private int performGetSupportPreviewSize() {
		try {
			// Opens the camera whose id equals CAMERA_FACING_FRONT and keeps it in mCamera for
			// releaseCamera. The method returns the number of supported preview sizes, or 0 if
			// opening fails, the parameters are null, or the list is empty.
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			if (mCamera != null && mCamera.getParameters() != null) {

				List<Camera.Size> allSupportedSize = mCamera.getParameters()
						.getSupportedPreviewSizes();

				if (allSupportedSize != null && allSupportedSize.size() > 0) {
					return allSupportedSize.size();
				} else {
					return 0;
				}
			} else {
				return 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void requestPolicyConfig() {
		requestPolicy(mBundleIdentityParams);
		// Looks up the same view held in lay_loading and shows it after the request has started.
		findViewById(R.id.lay_loading).setVisibility(View.VISIBLE);
	}

}
