/*
 * Plays one MediaPlayer sound at a time, picked by key from registered resource ids. Each play
 * stops any playing or loading sound, then a PlayerLoadTask builds the player and hands it back
 * through setPlayer; stopping passes the player to a PlayerReleaseTask. Both tasks share one lock,
 * so a release never overlaps a load.
 */
package audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class MediaSoundPlayer extends SoundPlayer {

	public MediaSoundPlayer(Context context, boolean rememberLast) {
		super(context);
		this.rememberLast=rememberLast;
		resIds=new HashMap<String, Integer>();
		lock=new Object();
	} 


	@Override
	public void play(String key, boolean loop, PlayMode playMode) {
		// Unknown keys return before currentName changes, so the previous sound stays current.
		if (!resIds.containsKey(key)){
			return;
		}
		if (rememberLast){
			currentName=key;
		}
		if (!isEnabled()){
			return;
		}
		if(player!=null || loadTask!=null){
			stopPlayer(currentName);
		}
		paused=false;
		loadTask = new PlayerLoadTask(this, getContext(), resIds.get(key), loop, lock);
		loadTask.execute(0);
	}

	@Override
	public void finalize(){
		release();
	}

	public boolean registerSound(String key, int resId) {
		try {
			resIds.put(key, resId);
			return true;
		}catch(Exception e){
			return false;
		}
	}


	public void pause() {
		if (currentName == null){
			return;
		}
		pausePlayer(currentName);
	} 

	public void pausePlayer(String key){
		paused=true;
		if ( player != null ){
			try {
				player.pause();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if (loadTask!=null){
			try{				
				loadTask.setPaused(true);
			}catch(Exception e){
				e.printStackTrace();				
			}
		}
	}

	public final void resume() {
		// Returns when nothing is current, when no player exists and no paused load is pending, or
		// when the player is already playing. A finished one-shot (player set, not playing, not
		// paused) falls through and is replayed with its own loop flag.
		if (currentName == null || (player == null ? loadTask == null || !paused
				: player.isPlaying())){
			return;
		}

		if ( paused ){
			paused = false;
			if ( loadTask == null ){
				player.start();
			}else{
				try{
					loadTask.setPaused(false);
				}catch(Exception e){
					e.printStackTrace();					
				}
			}
		}else{
			playLooping(currentName, player.isLooping());
		}
	}

	public void clearCurrent(){
		currentName=null;
	}

	public void setPlayer(MediaPlayer mp){
		player=mp;
		loadTask = null;
	}

	public final void stopCurrent() {
		if ( currentName == null ){
			return;
		}
		stopPlayer(currentName);
	}

	public void stopPlayer(String key) {
		// A load still under way is cancelled, so its player never starts.
		if(loadTask!=null){
			try {
				loadTask.cancel(true);
				loadTask=null;
			}catch(Exception e){
				e.printStackTrace();					
			}
		}
		// player is cleared at once while the release runs in the background, so a following play
		// sees no player.
		if( player != null ) {
			PlayerReleaseTask releaseTask=new PlayerReleaseTask(player, lock);
			releaseTask.execute(0);
			player = null;
		}
	}
	
	public void release(){
		stopCurrent();
	}

	/**
	 * When false, currentName is never set, so pause, resume and stopCurrent do nothing.
	 */
	private boolean rememberLast;

	private MediaPlayer player;
	private boolean paused;

	private Map<String, Integer> resIds;
	private Object lock;
	private String currentName;
	private PlayerLoadTask loadTask;
}
