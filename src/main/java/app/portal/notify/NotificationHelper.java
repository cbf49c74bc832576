/*
 * Builds notifications and registers the default channel. createDefaultChannel creates the channel
 * with id "default" on Android 8.0 and later, and createDefaultBuilder aims its builders at that
 * same id. On those versions the channel must exist for a notification from the builder to be
 * shown, so the channel call has to come first.
 */
package app.portal.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.rallevex.portalmobile.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
  /**
   * Gains one entry per createDefaultChannel call on Android 8.0 and later, even when the channel
   * already exists or its creation failed.
   */
  public static List<NotificationChannel> channels=new ArrayList<>();

  /**
   * 创建默认Builder
   */
  public static NotificationCompat.Builder createDefaultBuilder(Context context) {
    NotificationCompat.Builder builder = createBuilder(context, "default");
    // The second argument is the icon level; setAutoCancel(false) keeps the notification after the
    // user taps it.
    builder.setSmallIcon(R.mipmap.icon_portal, 0);
    builder.setAutoCancel(false);
    return builder;
  }

  /**
   * 创建基础builder
   */
  public static NotificationCompat.Builder createBuilder(Context mContext, @NonNull String channelId) {
    // Below Android 8.0 the one-argument builder is used, so the channel id is dropped there.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(mContext, channelId) : new NotificationCompat.Builder(mContext);
  }


  /**
   * 创建默认通知渠道
   */
  public static void createDefaultChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      NotificationChannel defaultChannel = new NotificationChannel("default", "洪流通知", NotificationManager.IMPORTANCE_DEFAULT);
      channels.add(defaultChannel);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        try {
          notificationManager.createNotificationChannel(defaultChannel);
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    }
  }
}
