package jp.co.melvinor.android.googleplay.monsterhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    ActivityController<monsterhunter> controller;
    monsterhunter activity;
    MHSound sound;

    @Before
    public void launch() {
        // each sound file plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(monsterhunter.class).setup();
        activity = controller.get();
        sound = activity.mSound;
    }

    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    CpSoundPlayer player(String name) throws Exception {
        return (CpSoundPlayer) field(sound, name);
    }

    void ringer(int mode) {
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays at full volume from the management pool md. */
    int fullVolumePlays(int md, int resid) throws Exception {
        ShadowSoundPool pool = shadowOf(((SoundPool[]) field(sound, "mSoundPools"))[md]);
        return (int) pool.getPathPlaybacks(sound.GetFilePath(resid)).stream().filter(p -> p.leftVolume == 1.0f).count();
    }

    @Test
    public void soundEffectsPlayFromTheirPoolAndNotInVibrateMode() throws Exception {
        assertTrue(sound.loadSoundData(3, "iphone_mh_s001", 0));
        assertTrue(sound.loadSoundData(4, "iphone_mh_s063", 1));
        assertFalse(sound.loadSoundData(5, "iphone_mh_s027", 1));

        sound.SetSE(4, 1.0f, 1, 0);
        assertEquals(1, fullVolumePlays(1, MHSound.iphone_mh_s063));
        assertEquals(0, fullVolumePlays(0, MHSound.iphone_mh_s063));
        sound.SetSE(3, 1.0f, 1, 0);
        assertEquals(1, fullVolumePlays(0, MHSound.iphone_mh_s001));

        ringer(AudioManager.RINGER_MODE_VIBRATE);
        sound.SetSE(3, 1.0f, 1, 0);
        assertEquals(1, fullVolumePlays(0, MHSound.iphone_mh_s001));
        ringer(AudioManager.RINGER_MODE_NORMAL);
        sound.SetSE(3, 1.0f, 1, 0);
        assertEquals(2, fullVolumePlays(0, MHSound.iphone_mh_s001));
    }

    @Test
    public void bgmPlaysIntroThenLoopAndPushedBgmFadesTheOldOneOut() throws Exception {
        sound.loadSoundData(0, "iphone_mh_b01", 0);
        sound.loadSoundData(1, "iphone_mh_b03", 0);
        sound.SetBGM(0, 1.0f, 1, false);
        CpSoundPlayer2 bgm = (CpSoundPlayer2) player("mBasePlayer");
        assertTrue(bgm.mPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(sound.GetFilePath(MHSound.iphone_mh_b01)), shadowOf(bgm.mPlayer).getDataSource());

        idleFor(1000 + 20); // intro over, then the row's loop delay
        MediaPlayer loop = bgm.mPlayer;
        assertEquals(DataSource.toDataSource(sound.GetFilePath(MHSound.iphone_mh_b01_loop)), shadowOf(loop).getDataSource());
        assertTrue(loop.isPlaying());
        assertTrue(loop.isLooping());

        sound.SetBGM(1, 0.8f, 0, true);
        assertSame(bgm, player("mSubPlayer"));
        assertEquals(40, player("mBasePlayer").getVolume());
        assertTrue(player("mBasePlayer").mPlayer.isPlaying());
        sound.onLoop();
        assertEquals(MHSound.BGM_VOLUME_MAX - MHSound.BGM_FADE_SPEED, bgm.getVolume());
        assertEquals(0.92f, shadowOf(loop).getLeftVolume(), 0.001f);
        for (int i = 0; i < 12; i++) {
            sound.onLoop();
        }
        assertNull(player("mSubPlayer"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
    }

    @Test
    public void bgmPausesWithActivityAndGameMenuAndStopsInVibrateMode() throws Exception {
        sound.loadSoundData(1, "iphone_mh_b03", 0);
        sound.SetBGM(1, 1.0f, 1, false);
        MediaPlayer bgm = player("mBasePlayer").mPlayer;
        assertTrue(bgm.isLooping());

        controller.pause();
        assertFalse(bgm.isPlaying());
        controller.resume();
        assertTrue(bgm.isPlaying());

        sound.PauseSound();
        controller.pause().resume();
        assertFalse(bgm.isPlaying());
        sound.ResumeSound();
        assertTrue(bgm.isPlaying());

        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(bgm.isPlaying());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(bgm.isPlaying());
        assertEquals(0, bgm.getCurrentPosition());
    }
}
