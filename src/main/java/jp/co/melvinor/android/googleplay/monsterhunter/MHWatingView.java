/*
 * Full-screen waiting view shown while resource packs are downloaded and copied. It draws the app
 * icon, the title and one of four message sets, chosen from the bCopyError, bCopying and
 * bCopyFinish flags. The owning activity drives it: SetCopyingFlag starts a run, and the
 * CopyingNumPlus methods advance a percentage that is drawn as a bar. CopyingRestart and
 * SetCopyErrorFlag bring up a retry, and CopyingToTitle shows the OK button. Its three buttons
 * call back into the activity to begin or resume loading, or to set bTitleOK. Every drawn
 * coordinate and margin is multiplied by displayRate, so the same layout scales up on larger
 * screens.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

//サブクラスを定義
class MHWatingView extends LinearLayout
{
	private static String LOG_TAG = "MH_java";
	monsterhunter mContext;


	/**
	 * onDraw checks these flags with the error flag first, so an error overrides both the copying
	 * and the finished state.
	 */
	boolean bCopying = false;
	boolean bCopyError = false;
	boolean bCopyFinish = false;

	Bitmap MHIcon;
	/**
	 * Total progress units, twice the first download file's size; with a value of 200000, the
	 * size-based methods below count one percent per 2000 units.
	 */
	int resNumMax = (MHDownLoadFile.downloadFileSize[0]<<1);
    int resNum = 0;
    /**
     * Last percentage drawn, clamped to 0..100; it is kept so that invalidate runs only when the
     * whole percent changes.
     */
    int resCpyPer = 0;
	Button StartButton;
	Button RestartButton;
	Button FinishButton;

	Button StereoOnButton;
	Button StereoOffButton;
	Button EndButton;



	/**
	 * Scale factor of 1 or 2, applied to text sizes, margins and every drawing coordinate.
	 */
	public int displayRate = 0;

	public MHWatingView(Context context)
	{
		super(context);
		mContext = (monsterhunter)context;

		this.setBackgroundColor(Color.BLACK);
		setFocusable(true);

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();
		Configuration config = getResources().getConfiguration();
		int iOrientation = config.orientation;
		// In portrait the reported width and height are swapped, so the test below compares the
		// dimensions as if in landscape.
		if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
			width  = disp.getHeight();
			height = disp.getWidth();
        }
		else {
			width = disp.getWidth();
			height  = disp.getHeight();
        }

		// Both dimensions must reach the threshold; for example 1280x720 gives 2, while 854x480
		// gives 1.
		if ((width >= 960) && (height >= 640)) {
			displayRate = 2;
		}
		else {
			displayRate = 1;
		}






		MHIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon);


		StartButton = new Button(mContext);
		StartButton.setText("DOWNLOAD START");
		StartButton.setOnClickListener( new View.OnClickListener()
		{
            public void onClick( View v )
            {
            	mContext.ResourceInit();
            }
		});
		// The button size stays 160 by 60 unscaled, while the top margin of 220*displayRate puts
		// the buttons level with the progress bar row drawn in onDraw.
		LinearLayout.LayoutParams cpButtonlayoutParams
		= new LinearLayout.LayoutParams(160, 60);
		cpButtonlayoutParams.setMargins(20*displayRate, 220*displayRate, 0, 0);
		StartButton.setLayoutParams(cpButtonlayoutParams);
		this.addView(StartButton);

		RestartButton = new Button(mContext);
		RestartButton.setText("RESTART");
		RestartButton.setOnClickListener( new View.OnClickListener()
		{
            public void onClick( View v )
            {

    			// This resets progress and hides both the start and restart buttons, and the error
    			// flag is then cleared, so the next draw shows the loading messages.
    			SetCopyingFlag(true);
    			bCopyError = false;
                // The remote download service may not be bound yet; the continue request is sent
                // only when it is.
                if( mContext.mRemoteService != null ) {
                    mContext.mRemoteService.requestContinueDownload();
                }
            	mContext.ResourceInit();
            }
		});
		LinearLayout.LayoutParams cpButtonlayoutParams1
		= new LinearLayout.LayoutParams(160, 60);
		cpButtonlayoutParams1.setMargins(0, 220*displayRate, 0, 0);
		RestartButton.setLayoutParams(cpButtonlayoutParams1);
		this.addView(RestartButton);
		// Restart and OK stay hidden until CopyingRestart or CopyingToTitle reveals them.
		RestartButton.setVisibility(View.INVISIBLE);

		FinishButton = new Button(mContext);
		FinishButton.setText("OK");
		FinishButton.setOnClickListener( new View.OnClickListener()
		{
            public void onClick( View v )
            {
            	mContext.bTitleOK = true;
            }
		});
		LinearLayout.LayoutParams cpButtonlayoutParams2
		= new LinearLayout.LayoutParams(160, 60);
		cpButtonlayoutParams2.setMargins(0, 220*displayRate, 0, 0);
		FinishButton.setLayoutParams(cpButtonlayoutParams2);
		this.addView(FinishButton);
		FinishButton.setVisibility(View.INVISIBLE);




	}

	/**
	 * Starts or stops a copy run: the counters go back to zero so the bar restarts empty, and the
	 * start and restart buttons are hidden either way.
	 */
	public void SetCopyingFlag(boolean copying)
	{
		resNum = 0;
		resCpyPer = 0;
		bCopying = copying;
	    StartButton.setVisibility(View.INVISIBLE);
	    RestartButton.setVisibility(View.INVISIBLE);
		invalidate();
	}

	public void CopyingNumPlus()
	{
		resNum++;
		// Counts one unit per call; with resNumMax at 400, the fourth call gives 4*100/400 = 1
		// percent.
		int per = resNum*100/resNumMax;
		if (per > 100) per = 100;
		if (per != resCpyPer) {
			resCpyPer = per;
			invalidate();
		}
	}
	public void CopyingNumPlus(int size)
	{
		resNum+=size;
		// Adds a byte count, and dividing by resNumMax/100 rather than multiplying resNum by 100
		// keeps the intermediate value no larger than resNum.
		int per = resNum/(resNumMax/100);
		if (per > 100) per = 100;
		if (per != resCpyPer) {
			resCpyPer = per;
			invalidate();
		}
	}
	public void CopyingNumPlus2(int size)
	{
		// Unlike CopyingNumPlus, this replaces the running total with an absolute amount already
		// done.
		resNum = size;
		int per = resNum/(resNumMax/100);
		if (per > 100) per = 100;
		if (per != resCpyPer) {
			resCpyPer = per;
			invalidate();
		}
	}
	public void CopyingRestart()
	{
	    RestartButton.setVisibility(View.VISIBLE);
		invalidate();
	}
	public void CopyingToTitle()
	{
		// Setting bCopyFinish switches onDraw to the end messages and stops the progress bar from
		// being drawn.
		bCopyFinish = true;
	    FinishButton.setVisibility(View.VISIBLE);
		invalidate();
	}
	public void CopyingToFinish()
	{
	    FinishButton.setVisibility(View.INVISIBLE);
		invalidate();
	}

    //描画処理
	@Override
	protected void onDraw(Canvas canvas)
	{
		// A fresh Paint is made for each frame, and its text size and color are changed between
		// draw calls, so each setting applies only to the draws after it.
		Paint paint = new Paint();

		paint.setAntiAlias(true); // アンチエイリアスをOnにする
		paint.setTextSize(16*displayRate);
		paint.setColor(Color.WHITE);

	    int w = MHIcon.getWidth();
	    int h = MHIcon.getHeight();
	    int rW = w*displayRate;
	    int rH = h*displayRate;
	    Rect      src  = new Rect(0, 0, w, h);
	    // The icon is drawn at (20,20) and scaled by displayRate, so a 48-pixel icon covers 96
	    // pixels at rate 2.
	    Rect      dst  = new Rect((20*displayRate), (20*displayRate), (20*displayRate)+rW, (20*displayRate)+rH);
	    canvas.drawBitmap(MHIcon, src, dst, paint);
	    paint.setTextSize(24*displayRate);
	    canvas.drawText(getResources().getString(R.string.app_name), 90*displayRate, 52*displayRate, paint);
	    canvas.drawLine( 80*displayRate, 20*displayRate, 380*displayRate, 20*displayRate, paint);
	    canvas.drawLine( 80*displayRate, 68*displayRate, 380*displayRate, 68*displayRate, paint);
	    paint.setTextSize(16*displayRate);

    	// The error messages replace both the normal messages and the progress bar.
    	if (bCopyError) {
	        canvas.drawText(getResources().getString(R.string.rstart_mess0), 20*displayRate, 120*displayRate, paint);
	        canvas.drawText(getResources().getString(R.string.rstart_mess1), 20*displayRate, 140*displayRate, paint);
	        canvas.drawText(getResources().getString(R.string.rstart_mess2), 20*displayRate, 160*displayRate, paint);

    	}
		else {
			if (!bCopying) {
		        canvas.drawText(getResources().getString(R.string.start_mess0), 20*displayRate, 120*displayRate, paint);
		        canvas.drawText(getResources().getString(R.string.start_mess1), 20*displayRate, 140*displayRate, paint);
		        canvas.drawText(getResources().getString(R.string.start_mess2), 20*displayRate, 160*displayRate, paint);
		        canvas.drawText(getResources().getString(R.string.start_mess3), 20*displayRate, 180*displayRate, paint);
		        canvas.drawText(getResources().getString(R.string.start_mess4), 20*displayRate, 200*displayRate, paint);
	    	}
			else {
				if (!bCopyFinish) {
			        canvas.drawText(getResources().getString(R.string.load_mess0), 20*displayRate, 120*displayRate, paint);
			        canvas.drawText(getResources().getString(R.string.load_mess1), 20*displayRate, 140*displayRate, paint);
			        canvas.drawText(getResources().getString(R.string.load_mess2), 20*displayRate, 160*displayRate, paint);
			        canvas.drawText(getResources().getString(R.string.load_mess3), 20*displayRate, 180*displayRate, paint);
				}
				else {
			        canvas.drawText(getResources().getString(R.string.end_mess0), 20*displayRate, 120*displayRate, paint);
			        canvas.drawText(getResources().getString(R.string.end_mess1), 20*displayRate, 140*displayRate, paint);
	    		}
			}

			// At 100 percent the bar is 200*displayRate wide: a gray background, then a white fill
			// of resCpyPer*2 units, so 50 percent at rate 1 fills x from 20 to 120, with the
			// percent text drawn to its right.
			if ((bCopying) && (!bCopyFinish)){
				paint.setColor(Color.GRAY);
		    	canvas.drawRect(20*displayRate, 220*displayRate, 220*displayRate, 240*displayRate, paint);
				paint.setColor(Color.WHITE);
		    	canvas.drawRect(20*displayRate, 220*displayRate, (20*displayRate)+(resCpyPer*2*displayRate), 240*displayRate, paint);
		        canvas.drawText(resCpyPer + "\uff05", 230*displayRate, 238*displayRate, paint);
			}
		}
	}


	/**
	 * This only sets the flag, with no invalidate, so the error text appears on the next redraw,
	 * such as the one CopyingRestart triggers.
	 */
	public void SetCopyErrorFlag() {
		bCopyError = true;
	}

}
