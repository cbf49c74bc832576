/*
 * Wraps one MediaPlayer that plays from a raw resource, an assets file or a Uri, preferring them
 * in that order. The Builder collects the options, and build calls the private constructor. The
 * constructor creates the player and, when the context is a LifecycleOwner, subscribes to that
 * lifecycle so ON_DESTROY calls close. asynPlay and synPlay both stop, reset, load the source
 * through checkRes and then start. Each completion runs the shared completionListener, which
 * notifies the registered listeners, resets the player and, with autoRelease, frees it. close ends
 * the instance by releasing the player and clearing the context and the listener list.
 */
package com.rallevex.portalmobile.immortal.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName MediaPlayerUtils
 */
public class MediaPlayerUtils implements LifecycleEventObserver {

    private Context mContext;
    //raw资源文件
    private int mRawId;
    //assets资源文件
    private String mFileName;
    //uri格式资源
    private Uri mUri;
    //播放器
    private MediaPlayer mediaPlayer;
    //播放结束后是否已自动释放
    private boolean isReleased;
    //是否循环
    private boolean mLoop;

    /**
     * Remaining plays for synPlay, decremented on each completion callback; a value of 0 or less
     * turns counting off.
     */
    private volatile int mPlayCount;

    /**
     * When true, the completion handler releases the player after the first full playback, so
     * asynPlay afterwards returns without playing.
     */
    private boolean mAutoRelease;

    /**
     * Cached at construction so close knows whether an observer must be removed.
     */
    private boolean isLifecycleOwner;

    /**
     * 只有实现了LifecycleOwner接口的才能在ON_DESTROY的时候自动回收
     */
    private MediaPlayerUtils(Context context,
                             int rawId,
                             String fileName,
                             boolean loop,
                             int playCount,
                             Uri uri,
                             boolean autoRelease) {

        // Builder.build passes its context field straight through, so a Builder without setContext
        // fails here before any field is set.
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        mContext = context;
        mRawId = rawId;
        mFileName = fileName;
        // The player is created eagerly, so each instance owns one player from construction until
        // a release or an error callback frees it.
        mediaPlayer = new MediaPlayer();
        mLoop = loop;
        mPlayCount = playCount;
        mUri = uri;
        mAutoRelease = autoRelease;

        isLifecycleOwner = context instanceof LifecycleOwner;
        //观察声明周期
        if (isLifecycleOwner) {
            getLifecycleOwner()
                    .getLifecycle()
                    .addObserver(this);
        }

        // completionListener is declared below the constructor, but Java runs all field
        // initializers before the constructor body, so it is already non-null here.
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * Used only by synPlay. Each completion decrements the count and restarts. With 3, the first
     * completion gives 2; the second gives 1; the third gives 0, clears this listener and runs
     * the shared completion handler.
     */
    private void checkPlayCount() {
        if (mPlayCount <= 0) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayCount--;
                if (mPlayCount <= 0) {
                    mediaPlayer.setOnCompletionListener(null);
                    completionListener.onCompletion(mp);
                } else {
                    mediaPlayer.start();
                }
            }
        });
    }

    /**
     * Loads the source into a player in the reset state. A raw or assets descriptor wins, and the
     * Uri is tried only when there is no descriptor or setting it failed. Example: rawId -1, an
     * assets name that fails to open, and a Uri gives a Uri load. With neither a descriptor nor a
     * Uri it throws IllegalArgumentException, which the play methods do not catch.
     */
    private boolean checkRes() {
        AssetFileDescriptor afd = getFileDescriptor();
        if (afd == null && mUri == null) {
            throw new IllegalArgumentException("no res found!");
        }
        boolean result = false;
        if (afd != null) {
            result = setDataFromLocal(afd);
        }
        if ((!result) && mUri != null) {
            result = setDataFromUri();
        }
        return result;
    }

    /**
     * rawId -1 is the Builder default and means no raw resource; only then is the assets name
     * used. A failure to open the assets file is printed and yields null.
     */
    private AssetFileDescriptor getFileDescriptor() {
        AssetFileDescriptor afd = null;
        if (mRawId != -1) {
            afd = mContext.getResources().openRawResourceFd(mRawId);
        } else if (!TextUtils.isEmpty(mFileName)) {
            try {
                afd = mContext.getResources().getAssets().openFd(mFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return afd;
    }

    private LifecycleOwner getLifecycleOwner() {
        if (!(mContext instanceof LifecycleOwner)) {
            throw new IllegalArgumentException("context must be instance of LifecycleOwner!");
        }
        return (LifecycleOwner) mContext;
    }

    /**
     * Extra completion listeners, called in the order they were added; close clears the list and
     * sets it to null.
     */
    private List<MediaPlayer.OnCompletionListener> completionListeners
            = new ArrayList<>();
    /**
     * Shared end-of-playback handler. It notifies the extra listeners first, then stops the player
     * if needed and resets it to idle so it can take a new data source. With autoRelease it also
     * releases the player, marks it released and drops the reference.
     */
    private MediaPlayer.OnCompletionListener completionListener
            = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            for (MediaPlayer.OnCompletionListener listener : completionListeners) {
                listener.onCompletion(mp);
            }
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            if (mAutoRelease) {
                mp.release();
                isReleased = true;
                mediaPlayer = null;
            }

        }
    };

    /**
     * Returns early when the completion handler has already released the player; otherwise it
     * resets, releases and drops the reference.
     */
    private void release() {
        if (mediaPlayer == null || isReleased) {
            //不需要处理，或已经释放，无需操作
            return;
        }
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * The descriptor is closed whether or not setDataSource succeeds.
     */
    private boolean setDataFromLocal(AssetFileDescriptor afd) {
        boolean result = true;
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only IOException is caught here; other exceptions from setDataSource reach the caller.
     */
    private boolean setDataFromUri() {
        boolean result = true;
        try {
            mediaPlayer.setDataSource(mContext, mUri);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (listener == null) {
            return;
        }
        completionListeners.add(listener);
    }

    /**
     * 异步播放
     */
    public void asynPlay() {
        // Does nothing once the player has been released.
        if (mediaPlayer == null) {
            return;
        }
        stop();
        //先复位回初始状态
        mediaPlayer.reset();

        // A false result means no source could be set, so playback is abandoned with the player
        // left in its reset state.
        if (!checkRes()) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        // 注册一个监听器
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                }
            }
        });
        // prepareAsync returns at once, and the prepared listener above starts playback when
        // preparation finishes. Failures from start or prepareAsync are swallowed, so the caller
        // gets no error signal.
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
        }

        // 设置是否循环播放
        mediaPlayer.setLooping(mLoop);
    }

    /**
     * After this the instance can't be played again. Call newBuilder first if a copy is needed,
     * because build rejects the null context left here.
     */
    public void close() {
        release();
        if (mContext != null) {
            if (isLifecycleOwner) {
                getLifecycleOwner().getLifecycle().removeObserver(this);
            }
            mContext = null;
        }
        if (completionListeners != null) {
            completionListeners.clear();
        }
        completionListeners = null;
    }

    /**
     * 是否循环播放
     */
    public boolean isLooping() {
        return mediaPlayer != null && mediaPlayer.isLooping();
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Copies only the context, raw id, assets name and loop flag; the Uri, play count and
     * autoRelease start from the Builder defaults.
     */
    public MediaPlayerUtils.Builder newBuilder() {
        Builder builder = new Builder();
        builder.setContext(mContext)
                .setRawId(mRawId)
                .setFileName(mFileName)
                .setLoop(mLoop);
        return builder;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Lets a LifecycleOwner context free the player automatically when it is destroyed.
        if (event == Lifecycle.Event.ON_DESTROY) {
            close();
        }
    }

    /**
     * Takes effect only while a player exists. On any error the wrapper stops and releases the
     * player and drops the reference. It returns true when no listener is given, which tells
     * MediaPlayer the error was handled, so no completion callback follows.
     */
    public void setOnErrorListener(final MediaPlayer.OnErrorListener errorListener) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
                mediaPlayer = null;
                return errorListener == null || errorListener.onError(mp, what, extra);
            }
        });
    }

    /**
     * 设置多媒体音量
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Stops only a playing player, so on an idle or released instance it has no effect.
     */
    public void stop() {
        if (isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * 同步播放
     */
    public void synPlay() {

        //停止播放
        stop();

        //先复位回初始状态
        mediaPlayer.reset();

        //检查资源
        if (!checkRes()) {
            return;
        }

        //注册监听
        checkPlayCount();
        // prepare blocks the calling thread until the source is ready; an IOException is printed
        // and playback never starts.
        try {
            mediaPlayer.prepare();
            mediaPlayer.start();

            // 设置是否循环播放
            mediaPlayer.setLooping(mLoop);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutable option holder with public fields; uri, playCount and autoRelease are set by
     * assigning the fields. rawId defaults to -1, meaning no raw resource.
     */
    public static class Builder {
        public Context context;

        /**
         * 播放时是否循环
         */
        public boolean loop;

        /**
         * raw资源文件
         */
        public int rawId = -1;

        /**
         * assets文件夹中的name
         */
        public String fileName;

        /**
         * uri资源
         */
        public Uri uri;

        /**
         * 播放次数
         */
        public int playCount;

        /**
         * 是否播放完毕之后自动回收
         */
        public boolean autoRelease;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder setRawId(int rawId) {
            this.rawId = rawId;
            return this;
        }

        /**
         * Each call makes a new helper with its own MediaPlayer, so one Builder can produce
         * several independent players.
         */
        public MediaPlayerUtils build() {
            return new MediaPlayerUtils(context, rawId, fileName, loop, playCount, uri, autoRelease);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
    }
}
