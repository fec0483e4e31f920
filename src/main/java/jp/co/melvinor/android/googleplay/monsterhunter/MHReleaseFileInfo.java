/*
 * Offset and size per packed file; each offset plus its size gives the next offset.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

public class MHReleaseFileInfo
{

	// 上位4ビットはパック番号、残りはパック内オフセット
	final static int fileInfo_Offset[] = {
		0x00000000,
		0x00100000,
		0x00400000,
	};
	final static int fileInfo_Size[] = {
		0x00100000,
		0x00300000,
		0x00080000,
	};

}
