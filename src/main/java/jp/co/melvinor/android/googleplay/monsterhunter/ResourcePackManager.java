/*
 * Locates a named resource inside the downloaded resource packs. The file's base name is matched
 * against the release file table, whose packed offset picks both the pack file and the start
 * position. openFd opens that pack and returns a descriptor, which the caller must close.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ResourcePackManager {

private static String LOG_TAG = "ResourcePackManager";
private Activity     activity;

// コンストラクタ
public ResourcePackManager(Activity activity) {

	this.activity = activity;
}


public String GetFilePath() {
	// Packs live in a data folder under the app's external files directory.
	String fileName = activity.getExternalFilesDir(null).getPath();
	String fName = fileName + "/data/";
	return fName;
}

// 指定されたパスに対応したResourcePackFileDescriptorを返す
public final ResourcePackFileDescriptor openFd(String fileName) {

	ResourcePackFileDescriptor rpFD = null;
	File dstFile;
	String s;
	
	int num = MHReleaseFile.fileInfo_filename.length;
	dstFile =new File(fileName);
	int resID = -1;
	for (int i=0;i<num;i++) {
		s = MHReleaseFile.fileInfo_filename[i];
		// Only the last path component is compared, so any directory part of fileName is ignored.
		if (s.equals(dstFile.getName())) {
			resID = i;
			break;
		}
	}
	int offset = MHReleaseFileInfo.fileInfo_Offset[resID];
	int length = MHReleaseFileInfo.fileInfo_Size[resID];
	// 上位4ビットはパック番号、残りはパック内オフセット
	int packID = (offset>>28) & 0x0F; 
	// For example, a stored offset of 0x20000400 selects pack 2 and starts 1024 bytes into it.
	offset &= 0x0FFFFFFF;

	FileInputStream     fis = null;
	String src = GetFilePath()
			+ MHDownLoadFile.downloadFileName[packID][0] + "/" 
			+ MHDownLoadFile.downloadFileName[packID][1];
	try {
		fis = new FileInputStream(src);
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	}
	// If the pack file cannot be opened, a descriptor is still returned, holding a null stream.
	rpFD = new ResourcePackFileDescriptor(fis, offset, length);

	return rpFD;
}

}
