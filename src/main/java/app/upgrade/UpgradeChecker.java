/*
 * Fetches upgrade information and reports it as a VersionInfo through a VersionInfoCallback.
 * checkUpgrade calls onStart on the calling thread, then hands a Runnable to k_2.c().execute. That
 * Runnable builds the model from the f_2 response and finishes by calling either onSuccess or
 * onError, so the callback may be invoked off the caller's thread.
 */
package app.upgrade;

import android.text.TextUtils;

import com.weltetia.sdk.jdupgrade.VersionInfo;
import com.weltetia.sdk.jdupgrade.VersionInfoCallback;
import com.weltetia.sdk.jdupgrade.a.h.f_2;
import com.weltetia.sdk.jdupgrade.a.j.i_2;
import com.weltetia.sdk.jdupgrade.a.j.j_2;
import com.weltetia.sdk.jdupgrade.a.j.k_2;

import org.json.JSONObject;

public class UpgradeChecker {

  public VersionInfoCallback callback;

  public UpgradeChecker(VersionInfoCallback callback) {
    this.callback = callback;
  }

  /**
   * 检查是否需要更新
   */
  public void checkUpgrade() {
    // With no callback set, nothing runs, and onStart is not called either.
    if (this.callback == null) {
      return;
    }
    this.callback.onStart();
    k_2.c().execute(new Runnable() {
      @Override
      public void run() {
        if (j_2.b()) {
          f_2 response = f_2.a(k_2.e());
          if (response != null) {
            final VersionInfo model = new VersionInfo();
            try {
              // If the state text does not parse as an int, state falls back to 300 and the model
              // is still delivered through onSuccess.
              model.state = Integer.parseInt(response.a.a());
            } catch (Throwable e) {
              e.printStackTrace();
              model.state = 300;
            }
            // The version and dialog fields are copied only when all three response sections are
            // present. Otherwise onSuccess receives a model carrying only its state.
            if (response.d_3 != null && response.f != null && response.e != null) {
              try {
                // A size that fails to parse leaves model.size at its default, and the remaining
                // fields are still copied.
                model.size = Long.parseLong(response.d_3.d);
              } catch (Throwable e) {
                e.printStackTrace();
              }
              try {
                model.version = response.d_3.a;
                model.build = response.d_3.b;
                model.url = response.d_3.c;
                model.urlMd5 = response.d_3.g;
                model.fileMd5 = response.d_3.e;
                model.installTitle = response.f.e;
                model.installText = response.f.g;
                model.installConfirm = response.f.h;
                model.installCancel = response.f.i;
                model.downloadTitle = response.e.e;
                model.downloadText = response.e.g;
                model.downloadConfirm = response.e.h;
                model.downloadCancel = response.e.i;
                // customize is assigned last, so invalid JSON here skips only this field, because
                // every earlier assignment in the block has already run.
                if (!TextUtils.isEmpty(response.i)) {
                  model.customize = new JSONObject(response.i);
                }
              } catch (Throwable e) {
                e.printStackTrace();
              }
            }

            callback.onSuccess(model);
            return;
          }
          i_2.b("NetworkHelper", "upgrade info null");
        } else {
          i_2.b("NetworkHelper", "network not available");
        }
        // Reached both when j_2.b() is false and when f_2.a returns null; each path is logged
        // first with its own message.
        callback.onError();
      }
    });
  }
}
