/*
 * Plays short sound effects through one shared SoundPool, gated by an "enable_sound" flag kept in
 * private shared preferences. getInstance builds the singleton on first use, and its constructor
 * loads all five clips; play looks up the loaded id by the Sound's ordinal and returns early when
 * sound is off. release frees the pool and clears the singleton, so the next getInstance builds a
 * new pool and reloads every clip. The pool and id table are static and shared by whatever
 * instance currently exists.
 */
package com.dalvirio.surya.android.scouter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dalvirio.surya.android.scouter.R;

public class SoundManager {

    private static String PREF_NAME = "sound_manager";
    private static SoundManager sSoundManager;
    private static SoundPool sSoundPool;
    private static int[] sSoundIds;

    private static SharedPreferences getPreference(Context context) {
        // The application context is used, so callers in any activity reach the same preference
        // file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabledSound(Context context) {
        // Sound counts as enabled until it has been switched off once.
        return getPreference(context).getBoolean("enable_sound", true);
    }

    public synchronized static void setEnabledSound(Context context, boolean enableSound) {
        // commit writes the change before returning, so a following isEnabledSound call sees it.
        getPreference(context).edit().putBoolean("enable_sound", enableSound).commit();
    }

    /**
     * @return the mSoundManager
     */
    public static SoundManager getInstance(Context context) {
        if (sSoundManager == null) {
            // Built from the application context, so the singleton holds no activity.
            sSoundManager = new SoundManager(context.getApplicationContext());
        }
        return sSoundManager;
    }

    /**
     * サウンドID
     *
     */
    public enum Sound {
        Rotate,
        Found,
        Lost,
        Beep,
        Score,
    }

    /**
     * コンストラクタ。
     *
     * @param context
     */
    private SoundManager(Context context) {
        // Up to three streams play at once; sSoundIds is indexed by Sound.ordinal(), so each enum
        // constant needs a matching load below.
        sSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        sSoundIds = new int[Sound.values().length];
        sSoundIds[Sound.Rotate.ordinal()] = sSoundPool.load(context,
                R.raw.se_maoudamashii_se_syber04, 1);
        sSoundIds[Sound.Found.ordinal()] = sSoundPool.load(context,
                R.raw.se_maoudamashii_se_sound20, 1);
        sSoundIds[Sound.Lost.ordinal()] = sSoundPool.load(context,
                R.raw.se_maoudamashii_se_sound22, 1);
        sSoundIds[Sound.Beep.ordinal()] = sSoundPool.load(context,
                R.raw.se_maoudamashii_retro02, 1);
        sSoundIds[Sound.Score.ordinal()] = sSoundPool.load(context,
                R.raw.se_maoudamashii_system44, 1);
    }

    /**
     * サウンドを鳴らす。
     *
     * @param sound
     */
    public void play(Context context, Sound sound) {
        // Plays at normal rate, 1.0.
        play(context, sound, 1f);
    }

    /**
     * サウンドを鳴らす。.<br>
     *
     * @param sound
     * @param playbackSpeed 再生スピード(0.5~2)
     */
    public void play(Context context, Sound sound, float playbackSpeed) {
        if (!isEnabledSound(context)) { // サウンド無効
            return;
        }

        // Full left and right volume, priority 1, no loop; SoundPool accepts a rate from 0.5 to
        // 2.0.
        sSoundPool.play(sSoundIds[sound.ordinal()],
                1F, 1F, 1, 0, playbackSpeed);
    }

    /**
     * 音声データを解放する
     */
    public void release() {
        // Only acts while a pool exists, so a second call does nothing.
        if (sSoundPool != null) {
            sSoundPool.release();
            sSoundPool = null;
            // 次回のgetInstanceで作り直す
            sSoundManager = null;
        }
    }
}
