/*
 * Keeps one SoundPool, tagged for assistance sonification, that loads five raw sounds at
 * construction and plays any of them by the sample id that load returned.
 */
package com.torbenor.core

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

class AppSoundPlayer(context: Context) {

    private val attributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
        .build()

    private val soundPool = SoundPool.Builder()
        .setAudioAttributes(attributes).build()

    /**
     * These values are SoundPool sample ids, not resource ids; loading is asynchronous, so a sound
     * played immediately after construction may stay silent.
     */
    val successSound = soundPool.load(context, R.raw.success_fanfare, 1)
    val cameraSound = soundPool.load(context, R.raw.camera_shutter, 1)
    val newNotification = soundPool.load(context, R.raw.new_notification, 1)
    val cameraFocusing = soundPool.load(context, R.raw.camera_focusing, 1)
    val beepSound = soundPool.load(context, R.raw.stop_beep, 1)

    /**
     * The volume is applied to both channels and the rate is fixed at 1f; loop 0 plays once and -1
     * repeats until stopped.
     */
    fun playSound(soundId: Int, volume: Float =1f, priority: Int = 1, loop: Int = 0) {
        soundPool.play(
            soundId,
            volume,
            volume,
            priority,
            loop,
            1f
        )
    }
}
