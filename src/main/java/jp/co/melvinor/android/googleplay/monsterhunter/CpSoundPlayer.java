/*
 * Plays one file through a MediaPlayer that the factory prepares synchronously; an IOException
 * there is only printed, and the player is returned anyway. The controls act on mPlayer, which a
 * subclass may repoint. mPaused marks only a pause that found the player playing, so resume() and
 * stopOnPause() do nothing otherwise.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.media.MediaPlayer;

import java.io.IOException;

/*
  CpSoundPlayer

  BGM1曲をファイルから再生する。音量は MHSound.BGM_VOLUME_MAX で最大。
 */
public class CpSoundPlayer {
	private static String LOG_TAG = "CpSoundPlayer";

	protected MediaPlayer mPlayer;		// 鳴っている部分
	protected int mVolume = MHSound.BGM_VOLUME_MAX;
	private boolean mPaused = false;

	public static CpSoundPlayer getCpSoundPlayerFile(String path, boolean loop) {
		CpSoundPlayer player = new CpSoundPlayer();
		player.mPlayer = prepareFile(path, loop);
		return player;
	}

	static MediaPlayer prepareFile(String path, boolean loop) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.setLooping(loop);
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mp;
	}

	public void setVolume(int volume) {
		mVolume = volume;
		// The float cast stops integer division; half of BGM_VOLUME_MAX gives a gain of 0.5.
		float vol = (float)volume / MHSound.BGM_VOLUME_MAX;
		mPlayer.setVolume(vol, vol);
	}

	public int getVolume() {
		return mVolume;
	}

	// 先頭から再生
	public void play() {
		mPaused = false;
		mPlayer.seekTo(0);
		mPlayer.start();
	}

	public void pause() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void resume() {
		if (mPaused) {
			mPaused = false;
			mPlayer.start();
		}
	}

	// 止めて先頭に戻す。次の play() は先頭から
	public void stop() {
		mPaused = false;
		if (mPlayer.isPlaying()) {
			// Pausing and rewinding keeps the player prepared, which MediaPlayer.stop() would not.
			mPlayer.pause();
		}
		mPlayer.seekTo(0);
	}

	public void stopOnPause() {
		if (mPaused) {
			stop();
		}
	}

	public void dispose() {
		mPlayer.release();
	}
}
