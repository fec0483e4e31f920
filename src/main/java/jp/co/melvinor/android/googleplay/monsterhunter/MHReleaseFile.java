/*
 * Constant table of three file names; a file's index is its array position.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

public class MHReleaseFile
{

	// resource00.pak に入っているファイル名 (MHReleaseFileInfo と同じ並び)
	final static String fileInfo_filename[] = {
		"title.bin",
		"field00.bin",
		"font.bin",
	};

}
