/*
 * Stops, resets and releases one MediaPlayer off the main thread under the shared lock, so it
 * cannot overlap a load; errors are ignored.
 */
package audio;

import android.media.MediaPlayer;
import android.os.AsyncTask;

class PlayerReleaseTask extends AsyncTask<Integer, Integer, Integer> {
	public PlayerReleaseTask(MediaPlayer player, Object lock){
		this.player = player;
		this.lock=lock;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		synchronized(lock) {
			try {
				player.stop();
				player.reset();
				player.release();
			}catch(Exception e ){
				//ignore
			}
		}
		return null;
	}

	private  MediaPlayer player;
	private  Object lock;
}
