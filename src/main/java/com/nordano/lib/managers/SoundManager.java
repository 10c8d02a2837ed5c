package com.nordano.lib.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nordano.linkit.lib.Consts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays short sounds through a SoundPool and the background music through one looping
 * MediaPlayer. A failing player is reported to the game handler as
 * Consts.MESSAGE_RESTART_SOUND_MANAGER, with the failure under the Bundle key "error", so the game
 * can make a new manager.
 */
public class SoundManager
{
	private static final int MAX_STREAMS = 8;

	private static SoundManager instance;

	private Context context;
	private Handler handler;

	private SoundPool soundPool;
	/**
	 * raw resource id -> SoundPool sound id
	 */
	private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	/**
	 * raw resource id -> streams playing it
	 */
	private HashMap<Integer, ArrayList<Integer>> streams = new HashMap<Integer, ArrayList<Integer>>();
	/**
	 * SoundPool sound id -> play request waiting for its load: {ref, loop, rate bits}
	 */
	private HashMap<Integer, int[]> pending = new HashMap<Integer, int[]>();

	private MediaPlayer player;
	private int playerRef;

	private SoundManager(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status)
			{
				int[] request;
				synchronized (SoundManager.this)
				{
					request = pending.remove(sampleId);
				}
				if (request != null && status == 0)
				{
					playShortSoundGen(request[0], Float.intBitsToFloat(request[2]), request[1]);
				}
			}
		});
	}

	/**
	 * Makes the instance once; release() lets a later call make a new one.
	 */
	public static synchronized void init(Context context, Handler handler)
	{
		if (instance == null)
		{
			instance = new SoundManager(context, handler);
		}
	}

	public static SoundManager getInstance()
	{
		return instance;
	}

	/**
	 * Frees the pool and the player and drops the instance.
	 */
	public static synchronized void release()
	{
		if (instance != null)
		{
			instance.soundPool.release();
			if (instance.player != null)
			{
				instance.player.release();
				instance.player = null;
			}
			instance = null;
		}
	}

	public void playShortSound(int ref, float rate)
	{
		playShortSoundGen(ref, rate, 0);
	}

	/**
	 * Plays a raw sound at the given rate; loop -1 repeats it until stopShortSound. A sound not
	 * loaded yet plays once its load completes.
	 */
	public synchronized void playShortSoundGen(int ref, float rate, int loop)
	{
		Integer soundId = soundIds.get(ref);
		if (soundId == null)
		{
			soundId = soundPool.load(context, ref, 1);
			soundIds.put(ref, soundId);
		}
		int streamId = soundPool.play(soundId, 1f, 1f, 1, loop, rate);
		if (streamId == 0)
		{
			pending.put(soundId, new int[] {ref, loop, Float.floatToIntBits(rate)});
			return;
		}
		ArrayList<Integer> refStreams = streams.get(ref);
		if (refStreams == null)
		{
			refStreams = new ArrayList<Integer>();
			streams.put(ref, refStreams);
		}
		refStreams.add(streamId);
	}

	/**
	 * Stops every stream of this sound, and a play still waiting for its load.
	 */
	public synchronized void stopShortSound(int ref)
	{
		Integer soundId = soundIds.get(ref);
		if (soundId != null)
		{
			pending.remove(soundId);
		}
		ArrayList<Integer> refStreams = streams.remove(ref);
		if (refStreams != null)
		{
			for (int streamId : refStreams)
			{
				soundPool.stop(streamId);
			}
		}
	}

	public synchronized void stopAllPlayingSounds()
	{
		for (Integer ref : new ArrayList<Integer>(streams.keySet()))
		{
			stopShortSound(ref);
		}
		pending.clear();
		pauseLoopingSounds();
	}

	/**
	 * Starts a background track, looping: resumes it when it is the paused track, switches when
	 * another one plays.
	 */
	public synchronized void playLoopingSound(int ref)
	{
		try
		{
			if (player != null && playerRef == ref)
			{
				if (!player.isPlaying())
				{
					player.start();
				}
				return;
			}
			if (player != null)
			{
				player.release();
				player = null;
			}
			player = MediaPlayer.create(context, ref);
			if (player == null)
			{
				// no decoder for it here: no music
				Log.w("SoundManager", "cannot play music " + ref);
				return;
			}
			playerRef = ref;
			player.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					reportFailure("MediaPlayer error " + what + ", " + extra);
					return true;
				}
			});
			player.setLooping(true);
			player.start();
		}
		catch (Exception e)
		{
			reportFailure(e.toString());
		}
	}

	public synchronized void pauseLoopingSounds()
	{
		try
		{
			if (player != null && player.isPlaying())
			{
				player.pause();
			}
		}
		catch (Exception e)
		{
			reportFailure(e.toString());
		}
	}

	private void reportFailure(String error)
	{
		Log.w("SoundManager", error);
		if (handler != null)
		{
			Message msg = handler.obtainMessage(Consts.MESSAGE_RESTART_SOUND_MANAGER);
			Bundle data = new Bundle();
			data.putString("error", error);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
