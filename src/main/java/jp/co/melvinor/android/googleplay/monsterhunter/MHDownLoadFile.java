/*
 * Parallel tables giving each download file's name pair, expected byte size and CRC-32 value, all
 * sharing one index.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

public class MHDownLoadFile
{

	final static String downloadFileName[][] = {
		{ "", "resource00.pak" },
	};
	final static int downloadFileSize[] = {
		261208539,
	};
	
	final static long downloadFileCrc32[] = {
		260586289L,
	};
	
}
