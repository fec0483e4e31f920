package jp.co.melvinor.android.googleplay.monsterhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until the condition holds, as the UI thread would. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        for (int i = 0; i < 3000 && !(done = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!done) {
            fail("timed out");
        }
    }

    static monsterhunter launchWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.setupActivity(monsterhunter.class);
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
        monsterhunter activity = launchWithStorage();
        MHWatingView waiting = (MHWatingView) content(activity);
        assertTrue(waiting.StartButton.isShown());
        assertEquals("DOWNLOAD START", waiting.StartButton.getText().toString());
        assertEquals(View.INVISIBLE, waiting.RestartButton.getVisibility());
    }
}
