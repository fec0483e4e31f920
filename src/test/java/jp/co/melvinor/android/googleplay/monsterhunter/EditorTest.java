/*
 * Robolectric test of the soft-keyboard editor opened by startEditor: after idling the main looper
 * it expects the inflated MyEditText focused, with the keyboard shown. Each append must leave
 * changeStr equal to the whole current text, even for a MyEditText built in code and never
 * attached. A Back key seen before the IME must remove the editor and hide the keyboard.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.launchWithStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void typedTextReachesChangeStrAndAKeyBeforeTheImeEndsEditing() {
        monsterhunter activity = launchWithStorage();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.startEditor();
        // Idling runs any main-thread work queued by the call before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        MyEditText editor = activity.findViewById(R.id.EditText01);
        assertTrue(editor.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        editor.getText().append("hunt");
        editor.getText().append("er");
        assertEquals("hunter", activity.changeStr);
        new MyEditText(activity).getText().append("made in code");
        assertEquals("made in code", activity.changeStr);

        editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.EditText01));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
