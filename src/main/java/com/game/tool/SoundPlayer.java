package com.game.tool;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays one sound at a time. Each new sound id gets a fresh MediaPlayer, prepared on a background
 * thread, and onPrepared starts playback.
 */
public final class SoundPlayer implements MediaPlayer.OnCompletionListener , MediaPlayer.OnPreparedListener , Runnable
{
	private MediaPlayer player;
	private boolean prepared;
	private MediaPlayer.OnCompletionListener completionListener;

	private Context context;
	private StreamProvider loader;
	private int soundId = Integer.MIN_VALUE;
	private boolean looping;
	
	AssetFileDescriptor descriptor; 

 
	public SoundPlayer(Context context, StreamProvider loader)
	{
		this.context = context;
		this.loader = loader;
		
		initPlayer();
	}
	
	private void initPlayer()
	{
		prepared = false;
		
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
	}
	
	public final void clearCompletionListener()
	{
		completionListener = null;
	}
	
	public final void play(int soundId, boolean looping)
	{
		synchronized(this)
		{
			// Requesting the current id again resumes the existing player without reloading and
			// ignores looping. soundId starts at an id that no caller passes, so the first call
			// always loads.
			if (this.soundId == soundId) {
				
				prepared = true;
				startIfPrepared();
				return;
			} 
			
			if (player.isPlaying()) {
				player.stop();
				player.reset();
			}
			player.release();
			player = null;
			initPlayer();
			
			this.soundId = soundId;
			this.looping = looping;
			
			
			// Need to reset the player if it's already been prepared.
			player.reset();
			
			player.setLooping(looping);
			
			prepared = false;
			Thread t = new Thread(this);
			t.start();
		}
	}
	
	public final void pause()
	{   
			if (player.isPlaying()) {
							  
				player.pause();
				
			}
	}
	
	public final void startIfPrepared()
	{
		if (prepared && player.isPlaying() == false) {
			
			player.start();
		}
	}
		
	
		@Override
		public final void onCompletion(MediaPlayer mp)
		{
			prepared = false;
			
	
			if (completionListener != null) {
				completionListener.onCompletion(mp);
			}
		}
	
	
		@Override
		public final void onPrepared(MediaPlayer mp)
		{
			prepared = true;
			player.start();
		}
		
		/**
		 * Runs on the thread started by play, where prepare blocks. Remote sounds come from
		 * e<id>.ogg in cacheDir, local ones from data/ in the assets. Failures are only printed,
		 * and the sound stays silent. It holds this object's lock, so a new play waits for it
		 * before it releases the player.
		 */
		@Override
		public final void run(){
			Thread.yield();
			synchronized(this) {
			try {
				if(this.loader instanceof RemoteAssetLoader) {
					File cacheDir = ((RemoteAssetLoader)loader).cacheDir;
					// Makes sure the file is cached locally.
					((RemoteAssetLoader)loader).getFile("e" + soundId + ".ogg");
				
					File file = new File(cacheDir, "e" + soundId + ".ogg");
				
					this.player.setDataSource(file.toString());
					this.player.prepare();
				}
				else {
					descriptor = context.getAssets().openFd("data/e" + soundId + ".ogg");
					
					this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength()) ; 
					descriptor.close();
					
					this.player.prepare();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			}
		}
	
	
}
