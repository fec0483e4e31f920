package jp.co.melvinor.android.googleplay.monsterhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static View content(monsterhunter activity) {
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void storageNotMountedShowsWarningAndOkFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        monsterhunter activity = Robolectric.setupActivity(monsterhunter.class);
        MHWarningView warning = (MHWarningView) content(activity);
        assertTrue(warning.EndButton.isShown());
        warning.EndButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPackShowsResourceScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        monsterhunter activity = Robolectric.setupActivity(monsterhunter.class);
        MHWatingView waiting = (MHWatingView) content(activity);
        assertTrue(waiting.StartButton.isShown());
        assertEquals("DOWNLOAD START", waiting.StartButton.getText().toString());
        assertEquals(View.INVISIBLE, waiting.RestartButton.getVisibility());
    }
}
