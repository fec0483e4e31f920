package jp.co.melvinor.android.googleplay.monsterhunter;

import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.launchWithStorage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackTest {

    @Test
    public void openFdGivesTheEntryRangeInsideThePack() throws Exception {
        ResourcePackManager packs = launchWithStorage().mResourcePackManager;
        byte[] entry = "second entry of the pack".getBytes("US-ASCII");
        new File(packs.GetFilePath()).mkdirs();
        try (RandomAccessFile pack = new RandomAccessFile(packs.GetFilePath() + "resource00.pak", "rw")) {
            pack.setLength(MHDownLoadFile.downloadFileSize[0]);
            pack.seek(MHReleaseFileInfo.fileInfo_Offset[1]);
            pack.write(entry);
        }

        ResourcePackFileDescriptor fd = packs.openFd("monhun/data/" + MHReleaseFile.fileInfo_filename[1]);
        assertEquals(MHReleaseFileInfo.fileInfo_Size[1], fd.getLength());
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        in.skip(fd.getStartOffset());
        byte[] read = new byte[entry.length];
        in.read(read);
        assertArrayEquals(entry, read);
        fd.close();
        fd.close();
    }

    @Test
    public void openFdWithoutPackGivesNoFileDescriptor() {
        ResourcePackFileDescriptor fd = launchWithStorage().mResourcePackManager.openFd(MHReleaseFile.fileInfo_filename[0]);
        assertNull(fd.getFileDescriptor());
        fd.close();
    }
}
