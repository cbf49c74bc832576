/*
 * Runs a service that loops a silent raw audio clip through MediaPlayerUtils. onCreate builds the
 * player. onStartCommand starts playback and, on Android O and later, first moves the service to
 * the foreground with a notification. onDestroy releases the player and asks ServiceStarter to
 * start the service again.
 */
package com.rallevex.portalmobile.immortal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.rallevex.portalmobile.R;
import com.rallevex.portalmobile.immortal.utils.MediaPlayerUtils;

import app.bootstrap.LogUtil2;
import app.portal.core.service.util.ServiceStarter;
import app.service.ServiceUtil;

/**
 * @ClassName PlayerMusicService
 * @Description 播放无声音乐服务
 */
public class PlayerMusicService extends Service {
    public MediaPlayerUtils mediaPlayerUtils;

    public static Intent createIntent(Context context) {
        return new Intent(context, PlayerMusicService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil2.logError("--PlayerMusicService","PlayerMusicService onCreate service="+this.getClass().getCanonicalName());

        MediaPlayerUtils.Builder builder = new MediaPlayerUtils.Builder();

        // The clip is set to loop, so playback keeps running until it is stopped instead of
        // finishing.
        builder.setContext(getApplicationContext())
                .setRawId(R.raw.silent)     //静默的声音文件,实现无声音乐播放
                .setLoop(true);
        mediaPlayerUtils = builder.build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil2.logError("--PlayerMusicService","PlayerMusicService onStartCommand service="+this.getClass().getCanonicalName());

        // A repeated start while audio is already playing returns the base class result without
        // touching the foreground state or the player.
        if (mediaPlayerUtils.isPlaying()) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceUtil.startForegroundDefault(getApplicationContext(), PlayerMusicService.this,
                    "com.rallevex.portalmobile.playMusicService.notification",
                    getString(R.string.app_name),
                    0);
        }
        ServiceUtil.playAsync(mediaPlayerUtils);
        // START_STICKY asks the system to recreate the service after its process is killed,
        // calling onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // The player is closed before the restart request; the next instance builds its own player
        // in onCreate.
        Intent intent = new Intent(getApplicationContext(), PlayerMusicService.class);
        ServiceStarter.start(getApplicationContext(), intent);
    }

    public final void releasePlayer() {
        mediaPlayerUtils.close();
    }


}
