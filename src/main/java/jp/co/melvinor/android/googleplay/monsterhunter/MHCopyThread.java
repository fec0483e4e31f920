/*
 * Runs the context's ResourceDownload on a background thread. If bCopying is still set afterwards,
 * it broadcasts "CopyFinish", which MHCopyReciever forwards to ResourceCopyFinish.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.content.Intent;

public class MHCopyThread extends Thread
{
	
	
	private static String LOG_TAG = "MH_java";
	
	private monsterhunter mContext = null;
	
	public MHCopyThread( monsterhunter callerContext )
	{
		mContext = callerContext;
	}
	
	@Override
	public void run() {
		
		if ( mContext != null )
		{
			mContext.ResourceDownload();
		}
		
		if ( mContext.bCopying )
		{//キャンセルしてもらったらブロードできない
			Intent intent = new Intent( "CopyFinish" );
			mContext.sendBroadcast( intent );
		}
		
	}
	
}
