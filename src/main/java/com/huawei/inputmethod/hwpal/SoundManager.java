package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.media.AudioManager;

/**
 * Key click: the system's standard key press sound effect, silent unless the ringer is on.
 */
public class SoundManager {
    private static SoundManager mInstance;

    private AudioManager mAudioManager;

    private SoundManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new SoundManager(context);
        }
        return mInstance;
    }

    public void playKeyDown() {
        if (null != mAudioManager
                && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // -1: the volume the system sets for sound effects.
            mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, -1);
        }
    }
}
