/*
 * Builds a MediaPlayer for one resource off the main thread and, unless cancelled meanwhile, hands
 * it to its owner and starts it, all while holding the lock shared with PlayerReleaseTask.
 */
package audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

class PlayerLoadTask extends AsyncTask<Integer, Integer, Integer> {
	public PlayerLoadTask(MediaSoundPlayer owner, Context context, int id, boolean loop, Object lock){
		this.owner = owner;
		this.context = context;
		this.resId = id;
		this.looping = loop;
		this.lock=lock;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		synchronized(lock) {
			MediaPlayer player = MediaPlayer.create(context, resId);
			if ( player != null ){
				player.setLooping(looping);
				// A stop that arrives during create frees the new player here instead of handing
				// it over.
				if ( isCancelled() ){
					try{
						player.stop();
						player.reset();
						player.release();
					}catch(Exception e ){
						//ignore
					}
					return null;
				}
				owner.setPlayer(player);
				try {
					player.start();
					// setPaused may be called from another thread while loading; the player then
					// pauses right after starting.
					if ( paused ){
						player.pause();
					}
				}catch(Exception e){
					//ignore
				}
			}
		}
		return null;
	}

	public void setPaused(boolean p){
		paused=p;
	}

	private  boolean paused;
	private  boolean looping;
	private  Context context;
	private  int resId;
	private  MediaSoundPlayer owner;
	private  Object lock;
}
