/*
 * Posts a download-finished notification that opens the downloaded file when tapped.
 * showDownloadComplete first makes sure the default channel exists. It then builds a view Intent
 * for the file's FileProvider uri with read permission and wraps it in an immutable PendingIntent.
 * Finally it notifies under the caller's id, so a repeated id replaces the earlier notification.
 * The builders pass a channel id only on API 26 and later, where channels exist.
 */
package app.dialog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class NotificationHelper {
  /**
   * A process-wide flag. It is set only on API 26 and later, after the creation attempt even if
   * that attempt threw, so a failed creation is not retried.
   */
  public static boolean channelCreated;

  public static NotificationCompat.Builder createNotificationBuilder(Context context) {
    return createNotificationBuilderWithChannel(context, "default")
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setAutoCancel(false);
  }

  public static NotificationCompat.Builder createNotificationBuilderWithChannel(
      Context context, @NonNull String channel) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return new NotificationCompat.Builder(context, channel);
    }

    return new NotificationCompat.Builder(context);
  }

  public static void createChannel(Context context) {
    if (channelCreated) {
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel defaultChannel =
          new NotificationChannel("default", "洪流通知",
              NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      try {
        if (manager != null) {
          manager.createNotificationChannel(defaultChannel);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      channelCreated = true;
    }
  }

  public static void showDownloadComplete(Context context, int id, File file, String title,
      String fileFormat) {
    if (context == null) return;

    createChannel(context);

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // getUriForFile throws IllegalArgumentException when the file lies outside the paths
    // configured for this authority.
    Uri uri = FileProvider.getUriForFile(
        context, "com.rallevex.portalmobile.fileProvider", file);
    intent.setDataAndType(
        uri, fileFormat
    );
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

    Notification notification = createNotificationBuilder(context)
        .setContentTitle(title)
        .setContentText("文件已经下载完成")
        .setContentIntent(pendingIntent)
        .build();

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager != null) {
      notificationManager.notify(id, notification);
    }
  }
}
