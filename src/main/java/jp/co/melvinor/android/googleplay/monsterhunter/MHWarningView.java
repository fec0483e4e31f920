package jp.co.melvinor.android.googleplay.monsterhunter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

class MHWarningView extends LinearLayout {

    private static String LOG_TAG = "MH_java";
    
    /**
     * 0 until the constructor sets it to 1 or 2.
     */
    public int displayRate = 0;
    public int ErrorCode = 0;
    Bitmap MHIcon;
    
    monsterhunter mContext;
    Button EndButton;

    public MHWarningView(Context context) {
        super(context);
        
        this.mContext = (monsterhunter) context;
        
        setBackgroundColor(0xFF000000);

        setFocusable(true);
    
        Display disp;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        disp = wm.getDefaultDisplay();
        
        // Use landscape dimensions regardless of the current orientation
        Configuration config = this.getResources().getConfiguration();
        int orientation = config.orientation;
        int w, h;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	w = disp.getHeight(); 
        	h = disp.getWidth();  
        } else {
        	w = disp.getWidth(); 
        	h = disp.getHeight(); 
        }
        
        // Both sides must reach the limit: 960x640 gives 2, while 800x480 or 1024x600 gives 1.
        if(w >= 960 && h >= 640){
        	displayRate = 2;
        }else{
        	displayRate = 1;
        }

        // Decoded once here and drawn scaled on every onDraw.
        MHIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.icon);
                
        EndButton =new Button(mContext);
        EndButton.setText("OK");
        EndButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing the activity is the only way out of this screen offered here.
				mContext.finish();
		    }
		});
		
        // The button keeps a fixed 160x60 px size; only its top margin scales, to 220 or 440.
        LinearLayout.LayoutParams cpButtonlayoutParams = new LinearLayout.LayoutParams(160, 60);
        cpButtonlayoutParams.setMargins(0, 220 * displayRate, 0, 0);
        EndButton.setLayoutParams(cpButtonlayoutParams);
		this.addView(EndButton);
		EndButton.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(displayRate * 16);
        paint.setColor(0xFFFFFFFF);

        int y = 120;
        int ys = 20;
        
        {
            int w = MHIcon.getWidth();
            int h = MHIcon.getHeight();
            int rW = w * displayRate;
            int rH = h * displayRate;
            
            Rect src = new Rect(0, 0, w, h);
            // The icon is drawn at (20,20) at displayRate times its size; for instance, a 48 px
            // icon at rate 2 covers 96 px starting at (40,40).
            Rect dst = new Rect(20*displayRate, 20*displayRate, 20*displayRate+rW, 20*displayRate+rH);    
            
            canvas.drawBitmap(MHIcon, src, dst, paint);
            paint.setTextSize(24 * displayRate);
            // The title uses 24-unit text, with rules at y 20 and y 68 above and below it, running
            // from x 80 to 380.
            canvas.drawText(getResources().getString(R.string.app_name), 90*displayRate, 52*displayRate, paint);
            canvas.drawLine(80 * displayRate, 20*displayRate, 380 * displayRate, 20*displayRate, paint);     
            canvas.drawLine(80 * displayRate, 68*displayRate, 380 * displayRate, 68*displayRate, paint);          
		}

        // Restores the 16-unit size for the message lines after the larger title.
        paint.setTextSize(displayRate * 16);
        
        canvas.drawText(getResources().getString(R.string.error_mess0), displayRate * 20, displayRate * y, paint);
        y += ys;

        // Explain why external storage is not usable
        String status = Environment.getExternalStorageState(); 
        if (!status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) { 
            if(status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                canvas.drawText(getResources().getString(R.string.error_mess1), displayRate * 20, displayRate * y, paint);
                y += ys;
                canvas.drawText(getResources().getString(R.string.error_mess2), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else if(status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
                canvas.drawText(getResources().getString(R.string.error_mess3), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else if(status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
                canvas.drawText(getResources().getString(R.string.error_mess4), displayRate * 20, displayRate * y, paint);
                y += ys;
                canvas.drawText(getResources().getString(R.string.error_mess5), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else if(status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
                canvas.drawText(getResources().getString(R.string.error_mess6), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else if(status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
                canvas.drawText(getResources().getString(R.string.error_mess7), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else if(status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
                canvas.drawText(getResources().getString(R.string.error_mess8), displayRate * 20, displayRate * y, paint);
                y += ys;
                canvas.drawText(getResources().getString(R.string.error_mess9), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else if(status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
                canvas.drawText(getResources().getString(R.string.error_mess10), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else if(status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
                canvas.drawText(getResources().getString(R.string.error_mess11), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
            else {
                canvas.drawText(getResources().getString(R.string.error_mess12), displayRate * 20, displayRate * y, paint);
                y += ys;
            }
        }
        
        // The closing lines follow whatever was drawn above, so their position depends on the
        // state. With a read-only card, error_mess13 lands at y 120+20+40 = 180, which is 360 px
        // at rate 2.
        canvas.drawText(getResources().getString(R.string.error_mess13), displayRate * 20, displayRate * y, paint);
        y += ys;                
        canvas.drawText(getResources().getString(R.string.error_mess14), displayRate * 20, displayRate * y, paint);
    }
}
