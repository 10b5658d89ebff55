/*
 * Plays one of four prepared sound clips, optionally with a short vibration, to signal a status.
 * The constructor loads the clips into players at indexes 0 to 3 and reads the vibrate preference
 * once. play() records the index in a static field and starts playback on a new thread. run()
 * plays the last recorded index, so an instance can also be handed to anything that runs a
 * Runnable.
 */
package com.pelrero.websales.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class StatusPlayer implements Runnable {
    private static final long VIBRATE_DURATION = 200L;
    private static final float VOLUME = 1.0f;
    public static final String TAG = StatusPlayer.class.getSimpleName();
    /**
     * Static, so run() plays the index last chosen by any instance, not only this one.
     */
    private static int _sound_type = 0;
    private MediaPlayer _players[] = new MediaPlayer[4];
    private boolean _vibrate;
    private Context _context;

    public StatusPlayer(Context context) {
        // The order of this array fixes the meaning of sound_type: 0 success, 1 need attention, 2
        // siren, 3 error.
        int[] res = { R.raw.success, R.raw.need_attention, R.raw.siren, R.raw.error };

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Read only here, so a change to the preference takes effect only in new instances.
        _vibrate = sharedPref.getBoolean("preferences_vibrate", false);
        _context = context;

        for (int i = 0; i < _players.length; i++) {
            _players[i] = new MediaPlayer();
            _players[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor file = context.getResources().openRawResourceFd(res[i]);
            try {
                _players[i].setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                _players[i].setVolume(StatusPlayer.VOLUME, StatusPlayer.VOLUME);
                _players[i].prepare();
            } catch (Exception e) {
            }
        }
    }

    public void play(int sound_type) {

        // Out-of-range sound types fall back to the siren
        final int index;
        if (sound_type < 0 || sound_type >= _players.length) {
            StatusPlayer._sound_type = index = 2;
        } else {
            StatusPlayer._sound_type = index = sound_type;
        }

        // Started on a new thread so the caller does not wait. Each thread keeps its own chosen
        // index.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                playSound(index);
            }
        });
        t.start();
    }

    @Override
    public void run() {
        playSound(_sound_type);
    }

    private void playSound(int index) {
        // A player that has finished playing restarts from the beginning on start.
        _players[index].start();

        if (_vibrate) {
            ((Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(StatusPlayer.VIBRATE_DURATION);
        }
    }
}
