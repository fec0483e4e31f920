/*
 * Robolectric tests of the install flow through the waiting view's buttons. Each test writes or
 * deletes the expansion file at the name the activity builds for version code 1, clicks a button
 * and polls until another button shows. A correct file must be unpacked in full and let Finish
 * start the game, and a wrong CRC-32 must end in Restart. With no file, the downloader's licence
 * refusal also ends in Restart, and pressing it must ask the download service to continue.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.content;
import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.launchWithStorage;
import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    static final byte[] SOUND = {'O', 'g', 'g', 'S', 1, 2, 3};

    /**
     * Writes the expansion file that Play would leave: a zip of the data folder holding a pack of
     * the listed size (zeros, then four bytes that bring its CRC-32 to the listed one, or not) and
     * one sound file.
     */
    static void writeExpansionFile(monsterhunter activity, boolean rightCrc) throws Exception {
        int size = MHDownLoadFile.downloadFileSize[0];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(expansionFile(activity)))) {
            zip.putNextEntry(new ZipEntry(MHDownLoadFile.downloadFileName[0][1]));
            byte[] zeros = new byte[1 << 20];
            CRC32 crc = new CRC32();
            // size - 4 zero bytes go out in 1 MiB chunks while the CRC tracks them, then four tail
            // bytes make the pack exactly size bytes long.
            for (int left = size - 4; left > 0; left -= zeros.length) {
                int n = Math.min(left, zeros.length);
                zip.write(zeros, 0, n);
                crc.update(zeros, 0, n);
            }
            // Without rightCrc the tail is four zeros instead of the computed bytes.
            zip.write(rightCrc ? crcTail(crc.getValue(), MHDownLoadFile.downloadFileCrc32[0]) : new byte[4]);
            zip.putNextEntry(new ZipEntry("monhun/raw/iphone_mh_b01.ogg"));
            zip.write(SOUND);
        }
    }

    static File expansionFile(monsterhunter activity) {
        return new File(activity.getObbDir(), "main.1." + activity.getPackageName() + ".obb");
    }

    /** The four bytes that, appended to data of CRC-32 crc, give CRC-32 target. */
    static byte[] crcTail(long crc, long target) {
        // This is the standard reflected CRC-32 table for polynomial 0xEDB88320, the same CRC that
        // java.util.zip.CRC32 computes.
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
            }
            table[i] = c;
        }
        // Runs the register backwards from the final value ~target. Each CRC-32 table entry has a
        // different top byte, so matching the top byte finds the entry j that one byte step added,
        // and j is that step's index byte.
        int reg = ~(int) target;
        for (int k = 0; k < 4; k++) {
            int j = 0;
            while ((table[j] >>> 24) != (reg >>> 24)) {
                j++;
            }
            reg = ((reg ^ table[j]) << 8) | j;
        }
        // XOR with the register after the zeros, ~crc, turns the four index bytes into the data
        // bytes, written low byte first in the order the CRC reads them.
        reg ^= ~(int) crc;
        return new byte[] {(byte) reg, (byte) (reg >>> 8), (byte) (reg >>> 16), (byte) (reg >>> 24)};
    }

    @Test
    public void installUnpacksChecksAndOkStartsTheGame() throws Exception {
        monsterhunter activity = launchWithStorage();
        MHWatingView waiting = (MHWatingView) content(activity);
        writeExpansionFile(activity, true);

        waiting.StartButton.performClick();
        // The copy runs on its own thread, so the test polls for the Finish button.
        waitFor(() -> waiting.FinishButton.getVisibility() == View.VISIBLE);
        assertEquals(100, waiting.resCpyPer);
        assertTrue(waiting.bCopyFinish);
        assertFalse(waiting.bCopyError);
        String data = activity.mResourcePackManager.GetFilePath();
        assertEquals(MHDownLoadFile.downloadFileSize[0], new File(data, "resource00.pak").length());
        assertArrayEquals(SOUND, Files.readAllBytes(new File(data, "monhun/raw/iphone_mh_b01.ogg").toPath()));

        waiting.FinishButton.performClick();
        // m2DView is set only by startGame, so it signals the game screen.
        waitFor(() -> activity.m2DView != null);
        assertEquals(View.INVISIBLE, waiting.FinishButton.getVisibility());
        assertFalse(activity.bCopying);
        assertTrue(activity.m2DView.isShown());
    }

    @Test
    public void packWithWrongCrcShowsRestart() throws Exception {
        monsterhunter activity = launchWithStorage();
        MHWatingView waiting = (MHWatingView) content(activity);
        writeExpansionFile(activity, false);

        waiting.StartButton.performClick();
        waitFor(() -> waiting.RestartButton.getVisibility() == View.VISIBLE);
        assertTrue(waiting.bCopyError);
        assertFalse(waiting.bCopyFinish);
        assertFalse(activity.bCopying);
    }

    @Test
    public void missingExpansionFileIsRefusedByTheLicenceCheckAndRestartAsksPlayAgain() throws Exception {
        monsterhunter activity = launchWithStorage();
        MHWatingView waiting = (MHWatingView) content(activity);
        expansionFile(activity).delete();

        waiting.StartButton.performClick();
        waitFor(() -> waiting.RestartButton.getVisibility() == View.VISIBLE);
        assertTrue(waiting.bCopyError);
        // A non-null proxy shows the downloader service connected.
        assertNotNull(activity.mRemoteService);

        IDownloaderService play = activity.mRemoteService;
        int[] requests = {0};
        // Wraps the proxy to count continue requests while still passing them on.
        activity.mRemoteService = () -> {
            requests[0]++;
            play.requestContinueDownload();
        };
        waiting.RestartButton.performClick();
        assertEquals(1, requests[0]);
        // Restart must hide itself at once; the renewed refusal brings it back.
        assertEquals(View.INVISIBLE, waiting.RestartButton.getVisibility());
        waitFor(() -> waiting.RestartButton.getVisibility() == View.VISIBLE);
        assertTrue(waiting.bCopyError);
    }
}
