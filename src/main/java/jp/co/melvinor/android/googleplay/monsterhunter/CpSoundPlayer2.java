/*
 * Plays an intro once and then a looping part from two prepared MediaPlayers, pointing the
 * inherited mPlayer at whichever part is current. When the intro completes, its listener sets
 * mLoopWaiting and posts mStartLoop on the main looper after loopDelay ms. mStartLoop switches
 * mPlayer to the loop player, reapplies mVolume and starts it. Every stop, pause or disposal first
 * removes that pending post.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/*
  CpSoundPlayer2

  先頭部分を1回鳴らし、終わってから loopDelay ミリ秒後にループ部分をループ再生する。
 */
public class CpSoundPlayer2 extends CpSoundPlayer {
	private static String LOG_TAG = "CpSoundPlayer2";

	private MediaPlayer mIntroPlayer;
	private MediaPlayer mLoopPlayer;
	private int mLoopDelay;
	private boolean mLoopWaiting = false;	// 先頭部分が終わり、ループ部分を待っている
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mStartLoop = new Runnable() {
		public void run() {
			mLoopWaiting = false;
			mPlayer = mLoopPlayer;
			setVolume(mVolume);
			mPlayer.start();
		}
	};

	public static CpSoundPlayer2 getCpSoundPlayer2File(String introPath, String loopPath, int loopDelay) {
		final CpSoundPlayer2 player = new CpSoundPlayer2();
		player.mIntroPlayer = prepareFile(introPath, false);
		player.mLoopPlayer = prepareFile(loopPath, true);
		player.mLoopDelay = loopDelay;
		player.mPlayer = player.mIntroPlayer;
		player.mIntroPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				player.mLoopWaiting = true;
				player.mHandler.postDelayed(player.mStartLoop, player.mLoopDelay);
			}
		});
		return player;
	}

	@Override
	public void play() {
		stop();
		mPlayer = mIntroPlayer;
		setVolume(mVolume);
		super.play();
	}

	@Override
	public void pause() {
		super.pause();
		mHandler.removeCallbacks(mStartLoop);
	}

	@Override
	public void resume() {
		super.resume();
		// A pause during the gap finds the intro not playing, so mPaused stays false. Only this
		// repost restarts the wait, and it waits the full loopDelay again.
		if (mLoopWaiting) {
			mHandler.postDelayed(mStartLoop, mLoopDelay);
		}
	}

	@Override
	public void stop() {
		mLoopWaiting = false;
		mHandler.removeCallbacks(mStartLoop);
		super.stop();
	}

	@Override
	public void dispose() {
		stop();
		mIntroPlayer.release();
		mLoopPlayer.release();
	}
}
