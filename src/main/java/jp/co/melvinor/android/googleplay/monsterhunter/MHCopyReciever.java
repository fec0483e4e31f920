/*
 * Relays copy-progress broadcasts to the monsterhunter context by matching each intent's action
 * string and calling the matching Resource method on it. The "CopyPlus" variants also pass the
 * "size" extra along. The receiver registers itself with that context as soon as it is built.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MHCopyReciever  extends BroadcastReceiver
{
	private static String LOG_TAG = "MH_java";
	
	private monsterhunter mContext = null;
	
	/**
	 * Registration happens here, so the context must be ready to receive broadcasts when this is
	 * constructed.
	 */
	public MHCopyReciever( monsterhunter callerContext )
	{
		mContext = callerContext;
		registerSelf();
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ( action.equals("CopyFinish") )
		{
			mContext.ResourceCopyFinish();
		}
		if ( action.equals("CopyPlus") )
		{
			// A missing "size" extra is passed on as 0.
			int copyRate = intent.getIntExtra("size",0);
			mContext.ResourceCopyPlus(copyRate);
		}
		if ( action.equals("CopyPlus2") )
		{
			int copyRate = intent.getIntExtra("size",0);
			mContext.ResourceCopyPlus2(copyRate);
		}
		if( action.equals("CopyRestart") )
		{
			mContext.ResourceCopyRestart();
		}
		if ( action.equals("CopyToTitle") )
		{//タイトルにもどす
			mContext.ResourceCopyToTitle();
		}
	}
	

	/**
	 * Each action gets its own filter; this is the same set of five actions that onReceive
	 * handles.
	 */
	private void registerSelf()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("CopyFinish");
		mContext.registerReceiver(this, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("CopyPlus");
		mContext.registerReceiver(this, filter2);
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("CopyRestart");
		mContext.registerReceiver(this, filter3);
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("CopyToTitle");
		mContext.registerReceiver(this, filter4);
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("CopyPlus2");
		mContext.registerReceiver(this, filter5);
	}

}
