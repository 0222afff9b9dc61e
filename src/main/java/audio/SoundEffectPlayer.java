/*
 * Passes sound effect calls to a SoundPoolPlayer it owns.
 */
package audio;

import android.content.Context;

public class SoundEffectPlayer extends SoundPlayer {

	public SoundEffectPlayer(Context context) {
		super(context);
		poolPlayer = new SoundPoolPlayer(context);
	} 

	@Override
	public void play(String key, boolean loop, PlayMode playMode){
		poolPlayer.play(key, loop, playMode);
	}

	@Override
	public void finalize(){
		poolPlayer.finalize();
	}
	
	/**
	 * Routed through setActive, so this flag and the pool's change together; the pool's flag is
	 * what its play checks.
	 */
	@Override
	public void setEnabled(boolean active){
		setActive(active);
	}
	
	@Override
	public void setActive(boolean active){
		super.setActive(active);
		poolPlayer.setActive(active);
	}
	

	public boolean loadSound(final String key, int resId) {
		return poolPlayer.loadSound(key, resId);
	}

	public void stopSound(String key){
		poolPlayer.stopSound(key);
	}

	public void stopAll(){
		poolPlayer.stopAll();		
	}

	private SoundPoolPlayer poolPlayer;
}
