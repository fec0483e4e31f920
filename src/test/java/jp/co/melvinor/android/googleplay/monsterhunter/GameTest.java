/*
 * Robolectric tests of the game screen, run through a subclass of the launcher activity that
 * counts calls to the engine's loop, draw and pause entry points before passing them on.
 * launchWithPack creates a pack file of the expected length, the only thing onCreate checks, so
 * setup lands on the game screen. The tests pin down the stacking of the GL and 2D views and the
 * renderer's frame pacing, catch-up, fps and frame-debug stepping. They also check how MH2DView
 * draws colour tags, alignment and the black bars round its 480x320 area.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** The activity with the engine's entry points counted on their way to the engine. */
    public static class CountingActivity extends monsterhunter {
        int loops, draws, pauses;

        @Override
        public void MHRunningLoop() {
            loops++;
            super.MHRunningLoop();
        }

        @Override
        public void MHRunningDraw() {
            draws++;
            super.MHRunningDraw();
        }

        @Override
        public void MHPause() {
            pauses++;
            super.MHPause();
        }
    }

    static ActivityController<CountingActivity> launchWithPack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pack = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "data/resource00.pak");
        pack.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(pack, "rw")) {
            file.setLength(MHDownLoadFile.downloadFileSize[0]);
        }
        return Robolectric.buildActivity(CountingActivity.class).setup();
    }

    @Test
    public void installedPackShowsGameScreenAndPauseReachesEngine() throws Exception {
        ActivityController<CountingActivity> controller = launchWithPack();
        CountingActivity activity = controller.get();
        ViewGroup game = (ViewGroup) content(activity);
        assertTrue(game.getChildAt(0) instanceof GLSurfaceView);
        // startGame adds the GL view first and the text view second, so the text view is the upper
        // child.
        assertSame(activity.m2DView, game.getChildAt(1));
        controller.pause();
        // onPause calls mRenderer.pause(); one pause must reach MHPause exactly once.
        assertEquals(1, activity.pauses);
    }

    @Test
    public void frameLoop() throws Exception {
        CountingActivity activity = launchWithPack().get();
        MHRenderer renderer = activity.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);

        // paced at 40 ms, each frame runs logic and draws
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // Two untimed frames plus five timed ones give 7 loops and 7 draws; five 40 ms frames take
        // 200 ms, and 198 to 239 ms is accepted.
        long start = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            renderer.onDrawFrame(null);
        }
        long took = System.currentTimeMillis() - start;
        assertTrue(took + " ms", took >= 5 * 40 - 2 && took < 5 * 40 + 40);
        assertEquals(7, activity.loops);
        assertEquals(7, activity.draws);

        // missed frames run the logic without drawing
        Thread.sleep(150);
        // 150 ms is 3.75 slots of 40 ms, so this one frame draws once but runs the logic several
        // times.
        renderer.onDrawFrame(null);
        assertEquals(8, activity.draws);
        assertTrue(activity.loops > 8);

        // fps is set once a second
        start = System.currentTimeMillis();
        // Running just over a second lets at least one fps update happen; 40 ms pacing gives 25,
        // and 15 to 26 is accepted.
        while (System.currentTimeMillis() - start < 1100) {
            renderer.onDrawFrame(null);
        }
        assertTrue("fps " + activity.fps, activity.fps >= 15 && activity.fps <= 26);

        // frame debug: redraw without logic until advanced, ends when the countdown runs out
        renderer.setFrameDebug(true);
        renderer.setFrameDebugCountDown(1);
        int loops = activity.loops;
        int draws = activity.draws;
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(loops, activity.loops);
        assertEquals(draws + 2, activity.draws);
        renderer.setFrameDebugAdvance(true);
        renderer.onDrawFrame(null);
        assertEquals(loops + 1, activity.loops);
        // Advancing ran one logic step and used up the countdown of 1, so the next two frames run
        // normally: loops + 3 in all.
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(loops + 3, activity.loops);
    }

    static String[] strings(String text) {
        String[] list = new String[MH2DView.STR_LIST_MAX];
        Arrays.fill(list, "");
        list[0] = text;
        return list;
    }

    /** Draws one string into an 800x480 blue bitmap as the game screen's MH2DView. */
    static Bitmap draw(MH2DView view, String text, int x, int y, boolean center, int indentW) {
        int[][] pos = new int[MH2DView.STR_LIST_MAX][2];
        pos[0] = new int[] {x, y};
        int[] size = new int[MH2DView.STR_LIST_MAX];
        size[0] = 24;
        int[] argb = new int[MH2DView.STR_LIST_MAX];
        argb[0] = Color.WHITE;
        boolean[] centers = new boolean[MH2DView.STR_LIST_MAX];
        centers[0] = center;
        int[][] indent = new int[MH2DView.STR_LIST_MAX][2];
        // The tests pass indentW 1 with center false for left text, 0 with center true for centred
        // text, and 2 with center true for right-aligned text.
        indent[0][0] = indentW;
        view.update(strings(text), size, pos, argb, centers, indent);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        view.draw(canvas);
        return bitmap;
    }

    /** Leftmost and rightmost x of pixels that are neither background nor black, and of red ones. */
    static int[] extent(Bitmap bitmap, boolean redOnly) {
        int min = Integer.MAX_VALUE, max = -1;
        // The scan covers only the game area of an 800x480 display: x 160 to 639, y 80 to 399.
        for (int y = 80; y < 400; y++) {
            for (int x = 160; x < 640; x++) {
                int c = bitmap.getPixel(x, y);
                // The blue background and black bars have red 0, so high red means text; redOnly
                // also requires low green, which keeps red text and drops white text.
                boolean text = Color.red(c) > 160 && (!redOnly || Color.green(c) < 130);
                if (text) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            }
        }
        return new int[] {min, max};
    }

    @Test
    public void overlayDrawsColourTagsAlignmentAndBlackBars() throws Exception {
        MH2DView view = launchWithPack().get().m2DView;
        view.layout(0, 0, 800, 480);
        Paint paint = new Paint();
        paint.setTextSize(24);
        float ab = paint.measureText("AB");
        float cd = paint.measureText("CD");
        int left = 160 + 100; // game area starts 160 px in on an 800x480 display

        Bitmap bitmap = draw(view, "AB<#R>CD", 100, 160, false, 1);
        int[] red = extent(bitmap, true);
        int[] all = extent(bitmap, false);
        // The red run must start after AB and end by the end of CD, with 2 px slack for
        // anti-aliasing.
        assertTrue(red[0] >= left + ab - 2 && red[1] <= left + ab + cd + 2);
        assertTrue(all[0] < left + 3);

        // centred on the position, colour tags left out of the width
        all = extent(draw(view, "AB<#R>CD", 240, 160, true, 0), false);
        // The midpoint must sit at 160 + 240 = 400, and the drawn width must equal AB plus CD, so
        // the tag adds no width.
        assertEquals(160 + 240, (all[0] + all[1]) / 2.0, 3);
        assertEquals(ab + cd, all[1] - all[0], 4);

        // right-aligned: the string ends at the position
        all = extent(draw(view, "AB<#R>CD", 240, 160, true, 2), false);
        assertEquals(160 + 240, all[1], 3);
        assertEquals(ab + cd, all[1] - all[0], 4);

        // black bars around the 480x320 game area
        assertEquals(Color.BLACK, bitmap.getPixel(80, 240));
        assertEquals(Color.BLACK, bitmap.getPixel(720, 240));
        assertEquals(Color.BLACK, bitmap.getPixel(400, 40));
        assertEquals(Color.BLACK, bitmap.getPixel(400, 440));
        assertEquals(Color.BLUE, bitmap.getPixel(400, 380));
    }
}
