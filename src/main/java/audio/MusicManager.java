/*
 * Wraps one MediaSoundPlayer and passes plays, registration and the enabled flag through to it.
 * pause, resume and stop act only after a play has marked that player active.
 */
package audio;

import android.content.Context;

public class MusicManager extends SoundPlayer {

	private SoundPlayer activePlayer;

	/**
	 * Remembers the last key by default.
	 */
	public MusicManager(Context context){
		this(context, true);
	}
	
	public MusicManager(Context context, boolean rememberLast) {
		super(context);
		mediaSound=new MediaSoundPlayer(context, rememberLast);
	}

	@Override
	public void play(final String key, final boolean loop, final PlayMode playMode) {
		mediaSound.play(key, loop, playMode);
		activePlayer=mediaSound;
	}

	@Override
	public void finalize(){
		mediaSound.finalize();
	}
	
	/**
	 * Sets both this wrapper's flag and the inner player's, which is the one its play checks.
	 */
	@Override
	public void setEnabled(boolean active) {
		super.setEnabled(active);
		mediaSound.setEnabled(active);

	}

	@Override
	public void setActive(boolean active) {
		// The same flag as setEnabled, so the inner player follows it too.
		setEnabled(active);
	}

	public boolean registerSound(String key, int resId) {
		return mediaSound.registerSound(key, resId);
	}

	public void pause() {
		if (activePlayer == mediaSound){
			mediaSound.pause();
		}
	}

	public void resume() {
		if (activePlayer == mediaSound){
			mediaSound.resume();
		}
	}
	
	public void clearCurrent(){
		mediaSound.clearCurrent();
	}
	
	public void stop() {
		stopPlayback(true);
	}

	/**
	 * With clear false the current key survives, so a later resume can replay it.
	 */
	public void stopPlayback(boolean clear) {
		if (activePlayer == mediaSound){
			mediaSound.stopCurrent();
			if (clear){
				mediaSound.clearCurrent();
			}
		}
	}

	public void release() {
		mediaSound.release();
		clearCurrent();
	}

	private MediaSoundPlayer mediaSound;
}
