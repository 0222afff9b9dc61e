/*
 * Base for the players: holds the context and one enabled flag, which starts true.
 */
package audio;

import android.content.Context;

public abstract class SoundPlayer {

	public enum PlayMode {
		NORMAL,
		SINGLE,
		STOP_PREVIOUS
	}

	SoundPlayer(Context context) {
		this.context = context;
		enabled=true;
	}

	protected Context getContext() {
		return context;
	}

	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * isActive and isEnabled, and setActive and setEnabled, read and write the same flag.
	 */
	public boolean isActive(){
		return enabled;
	}
	
	
	/**
	 * Both helpers use NORMAL mode.
	 */
	public void playOnce(String key) {
		play(key, false, PlayMode.NORMAL);
	}
		
	public void playLooping(String key, boolean loop) {
		play(key, loop, PlayMode.NORMAL);
	}

	public abstract void play(String key, boolean loop, PlayMode playMode);
	
	public void setEnabled(boolean active){
		enabled=active;
	}
	
	public void setActive(boolean active){
		enabled=active;
	}
	
	private Context context;
	private boolean enabled;
}
