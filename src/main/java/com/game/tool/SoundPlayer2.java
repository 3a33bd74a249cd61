/*
 * Loads and plays short sound effects through one SoundPool of up to 8 streams on the music
 * stream. loadSound maps each game id to the pool's sample id, reading e<id>.ogg from the remote
 * loader's cache directory or from the app's data assets. playSound looks the id up, plays at the
 * current music volume and retries while the pool starts no stream.
 */
package com.game.tool;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class SoundPlayer2
{
    private SoundPool soundPool;
    private AudioManager audioManager;
    private Context context;
    private int currentSoundId;
    private int currentVolume;
    /**
     * Game sound id to SoundPool sample id; filled only by loadSound.
     */
    private HashMap soundIds;
    private StreamProvider loader;

    public SoundPlayer2(Context context, StreamProvider loader)
    {
        this.context = context;
        this.loader = loader;
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void loadSound(int id)
    {
        synchronized (this)
        {
            // Recorded before the lookup and used as the map key below.
            currentSoundId = id;
            // Ids already loaded are skipped, so repeated calls do no work.
            if (!soundIds.containsKey(Integer.valueOf(id)))
            {
                try
                {
                    if (loader instanceof RemoteAssetLoader)
                    {
                        // The cache directory is taken before the file is fetched
                        File cacheDir = ((RemoteAssetLoader) loader).cacheDir;
                        ((RemoteAssetLoader) loader).getFile("e" + id + ".ogg");

                        File file = new File(cacheDir, "e" + id + ".ogg");
                        // The pool loads from the cached file's path once getFile has fetched it.
                        soundIds.put(Integer.valueOf(currentSoundId), Integer.valueOf(soundPool.load(file.toString(), 1)));
                    }
                    else
                    {
                        AssetFileDescriptor fd = context.getAssets().openFd("data/e" + id + ".ogg");
                        // The descriptor is closed after load has taken it; an IOException leaves
                        // the id unmapped, so playSound ignores it.
                        soundIds.put(Integer.valueOf(currentSoundId), Integer.valueOf(soundPool.load(fd, 1)));
                        fd.close();
                    }
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final void playSound(int idx)
    {
        // Ids that were never loaded are ignored.
        if (soundIds.containsKey(Integer.valueOf(idx)))
        {
            int sId = ((Integer) soundIds.get(idx)).intValue();
            // The current music stream volume is used for both channels.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            int streams;
            int tries = 0;

            // Retry for up to a second while the sound pool may still be loading the sample
            do
            {
                streams = soundPool.play(sId, currentVolume, currentVolume, 1, 0, 1.0f);

                if (streams == 0)
                    try
                    {
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
            }
            while (streams == 0 && ++tries < 20);
        }
    }
}
