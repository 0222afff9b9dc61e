/*
 * Plays short sounds through a SoundPool of up to five streams. loadSound maps a key to a pool
 * sound id; each play records the returned stream id under that key, so stopSound and stopAll can
 * stop every stream started for it.
 */
package audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SoundPoolPlayer extends SoundPlayer {

	public SoundPoolPlayer(Context context) {
		super(context);
		// SoundPool.Builder exists only from Lollipop on; older devices use the deprecated
		// constructor.
		soundPool = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? createLegacyPool() :  createPool();

		soundIds=new HashMap<String, Integer>();
		streamIds=new HashMap<String, ArrayList<Integer>>();
	}

	@SuppressWarnings("deprecation")
	private final SoundPool createLegacyPool() {
		final int maxEffects = 5;
		return new SoundPool(maxEffects, AudioManager.STREAM_MUSIC, 0);
	}

	@SuppressLint("NewApi")
	private final SoundPool createPool() {
		final int maxEffects = 5;
		AudioAttributes attr = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
		return new SoundPool.Builder()
				.setAudioAttributes(attr)
				.setMaxStreams(maxEffects)
				.build();
	}

	@Override
	public void play(String key, boolean loop, PlayMode playMode){
		if (isActive() && soundIds.containsKey(key)) {
			int soundId=soundIds.get(key);
			ArrayList<Integer> streams=streamIds.get(key);
			if (streams==null){
				streams=new ArrayList<Integer>();
				streamIds.put(key, streams);
			}
			// Only STOP_PREVIOUS is checked here, so SINGLE behaves like NORMAL. The key's earlier
			// streams are stopped first.
			if ( playMode==PlayMode.STOP_PREVIOUS ){
				stopStreams(streams);
			}
			final float volume = 1.0f;
			// Loop -1 repeats until stopped and 0 plays once; priority 0, rate 1.0.
			int streamId=soundPool.play(soundId, volume, volume, 0, loop? -1 : 0, 1.0f);
			// 0 means the sound did not start, so nothing is recorded.
			if (streamId!=0){
				streams.add(streamId);
			}
		}
	}


	private final void stopStreams(ArrayList<Integer> streams) {
		// Stream ids stay listed until stopped here, even after they finish; the list is emptied
		// afterwards.
		for(int i = streams.size()-1 ; i>=0; --i){
			try{
				soundPool.stop(streams.get(i));
			}catch ( Exception e ){
				// ignore
			}
		}
		streams.clear();
	}

	@Override
	public void finalize(){
		soundPool.release();
	}


	public boolean loadSound(final String key, int resId) {
		// Loading is asynchronous; loading a key again replaces its sound id.
		int soundId= soundPool.load(getContext(), resId, 1);
		soundIds.put(key, soundId);
		return true;
	}

	public void stopSound(String key){
		if (soundIds.containsKey(key)){
			ArrayList<Integer> streams=streamIds.get(key);
			if (streams!=null){
				stopStreams(streams);
			}
		}
	}

	public void stopAll(){
		for (Map.Entry<String,Integer> entry: soundIds.entrySet()){
			stopSound(entry.getKey());			
		}
	}

	private SoundPool soundPool = null;
	private Map<String, Integer> soundIds;
	private Map<String, ArrayList<Integer>> streamIds;
}
