/*
 * Draws up to sixty text entries as an overlay, each with a one-pixel black shadow, inline colour
 * tags and a chosen alignment, inside an active area that is centred in a larger surface and
 * framed by black bars. The constructor sets the margins from the active and maximum sizes,
 * chooses a scale of 1 or 2 from the display size, and empties the buffers. update swaps in the
 * caller's arrays and requests a redraw, and onDraw splits each entry at its tags and draws the
 * pieces one after another. The drawing flag is raised by update and cleared at the end of onDraw.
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
import android.view.WindowManager;
import android.widget.LinearLayout;

class MH2DView extends LinearLayout{
	private static String LOG_TAG = "MH_java";

	/**
	 * Values compared with strListIndent[n][0] to choose horizontal placement; Scroll draws
	 * left-aligned and trims characters that run past either edge.
	 */
	private static int eStringPosW_Center = 0;	// Strのセンター寄せ
	private static int eStringPosW_Left   = 1;	// Strの左寄せ
	private static int eStringPosW_Right  = 2;	// Strの右寄せ
	private static int eStringPosW_Scroll = 3;	// Strのスクロール

	/**
	 * Values compared with strListIndent[n][1] to choose the baseline offset; onDraw reads them
	 * only for entries whose center flag is set.
	 */
	private static int eStringPosH_Center = 0;	// Strのセンター寄せ
	private static int eStringPosH_Up     = 1;	// Strの上寄せ
	private static int eStringPosH_Down   = 2;	// Strの下寄せ

	/**
	 * Number of slots that onDraw and resetString walk, so arrays given to update need at least
	 * this many elements or indexing throws.
	 */
	public	static int STR_LIST_MAX = 60;

	/**
	 * Parallel arrays indexed by entry number; positions are x,y in unscaled units, and the indent
	 * pair holds the horizontal mode and then the vertical mode.
	 */
	private class mh2DView{
		String	 	strList[] 			= new String[STR_LIST_MAX];		// 文字列
		int	 		strListFontSize[] 	= new int[STR_LIST_MAX];		// 文字列のフォントサイズ
		int	 		strListPos[][] 		= new int[STR_LIST_MAX][2];		// 文字列の座標
		int 		strListARGB[] 		= new int[STR_LIST_MAX];		// 文字列のARGB
		boolean 	strListCenter[] 	= new boolean[STR_LIST_MAX];	// 文字列のセンタリング
		int	 		strListIndent[][] 	= new int[STR_LIST_MAX][2];		// 文字列の左寄せ、右よせ、センター寄せ
	}

	enum eImageMHColor{	
		eImageMHColor_Unknown,
		
		eImageMHColor_White,

		eImageMHColor_Gray,

		eImageMHColor_Red,
		eImageMHColor_Pink,
		
		eImageMHColor_Green,
		eImageMHColor_Yellow,

		eImageMHColor_Watar,
		eImageMHColor_Blue,
		eImageMHColor_Purple,
	}			// 色変更

	monsterhunter	mContext;
	Bitmap			MHIcon;

    /**
     * Set to 1 or 2 by the constructor; onDraw multiplies font sizes, positions and pixel offsets
     * by it.
     */
    public	int 			displayRate		= 0;
    private int 			DispWidthMax 	= 480;
    private int 			DispHeightMax 	= 320;
    private int 			DispWidth 		= 480;
    private int 			DispHeight 		= 320;
    /**
     * Margins that centre the active area; with a maximum of 480 and an active width of 400,
     * yohakuW is 40.
     */
    private int 			yohakuW 		= 0;
    private int 			yohakuH 		= 0;
    
    /**
     * True from update until the next onDraw finishes, so callers can tell whether new text is
     * still waiting to be drawn.
     */
    private boolean			drawingFlag		= false;

	private mh2DView		str2DView 		= null;
	
	/**
	 * Written by indexOfColorTag and read by onDraw's colour mapping; onDraw resets it before each
	 * entry.
	 */
	eImageMHColor 	strColor	= eImageMHColor.eImageMHColor_Unknown;

	public MH2DView(Context context, int w, int h, int wMax, int hMax) {
		super(context);
		mContext = (monsterhunter)context;

		DispWidthMax 	= wMax;
		DispHeightMax 	= hMax;
		DispWidth 		= w;
		DispHeight 		= h;
		yohakuW 		= (DispWidthMax-DispWidth)/2;
		yohakuH 		= (DispHeightMax-DispHeight)/2;
		
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		setFocusable(true);

		// ディスプレイの解像度設定
		WindowManager wm;
		Display       disp;
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();
		// 画面の横幅、縦幅取得
		int dispW;
		int dispH;
		dispW = disp.getWidth();
		dispH = disp.getHeight();
		//向きが正しくないので、入れ替える
		Configuration config = getResources().getConfiguration();
		// In portrait the reported width and height are exchanged, so the HD test below compares
		// the same pair in either orientation.
		if( config.orientation == Configuration.ORIENTATION_PORTRAIT ){
			dispW = disp.getHeight();
			dispH = disp.getWidth();
		}
		// HD用bitmapのscale情報
		if( dispW >= 960 && dispH >= 640 ){	// HDサイズ以上の場合は2倍サイズでドットを表示
			displayRate = 2;
		}else{
			displayRate = 1;
		}
		
		MHIcon = BitmapFactory.decodeResource( this.getContext().getResources(), R.drawable.icon );

		// バッファ確保
		str2DView =	new mh2DView();
		// Fills every slot with the empty literal so that onDraw skips all of them until update
		// supplies text.
		resetString();
	}
	
	
	public boolean 	getDrawingFlag(){return drawingFlag;}


    /**
     * Stores the array references without copying, so the view draws whatever these arrays hold
     * when onDraw runs, and later writes by the caller appear on the next draw.
     */
    public void update( String[] setStrList,int[] setStrListFontSize,int[][] setStrListPos,int[] setStrListARGB,boolean[] setStrListCenter,int[][] setStrListIndent ) {
		str2DView.strList		= setStrList;
		str2DView.strListFontSize	= setStrListFontSize;
		str2DView.strListPos		= setStrListPos;
		str2DView.strListARGB		= setStrListARGB;
		str2DView.strListCenter		= setStrListCenter;
		str2DView.strListIndent		= setStrListIndent;
		this.invalidate();
		
		drawingFlag		= true;
    }

	/**
	 * Writes into whichever arrays are current, which after update are the caller's own arrays.
	 */
	public void resetString(){
		for( int n=0 ; n<STR_LIST_MAX ; n++){
			str2DView.strList[n]		= "";
			str2DView.strListFontSize[n]	= 0;
			str2DView.strListPos[n][0]		= 0;
			str2DView.strListPos[n][1]		= 0;
			str2DView.strListARGB[n]		= 0;
			str2DView.strListCenter[n]		= false;
			str2DView.strListIndent[n][0]		= 0;
			str2DView.strListIndent[n][1]		= 0;
		}
	}


	protected void onDraw(Canvas canvas) {
		Paint paint=new Paint();

		paint.setAntiAlias(true);
		paint.setTextSize( 16*displayRate );
		paint.setColor( Color.WHITE );
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		
		for( int n=0 ; n<STR_LIST_MAX ; n++){
			// Skips entries that still hold the empty literal assigned by resetString.
			if( str2DView.strList[n] == "" )
				continue;
			
			// フォントサイズの設定
			int fontSize = str2DView.strListFontSize[n] * displayRate;
			paint.setTextSize( fontSize );
			paint.getFontMetrics( fontMetrics );
			
			// 高さと横幅を取得
			int fontHeight = (int)(fontMetrics.descent - fontMetrics.ascent);
			int fontwidth  = (int)paint.measureText(str2DView.strList[n]);	// 横幅を取得
			int startY = 0;
			
			// 文字列のセンタリング
			if( str2DView.strListCenter[n] == true ){
				paint.setTextAlign( Paint.Align.CENTER );
				if( str2DView.strListIndent[n][0] == eStringPosW_Center ){
					paint.setTextAlign( Paint.Align.CENTER );
				}else if( str2DView.strListIndent[n][0] == eStringPosW_Left ){
					paint.setTextAlign( Paint.Align.LEFT );
				}else if( str2DView.strListIndent[n][0] == eStringPosW_Right ){
					paint.setTextAlign( Paint.Align.RIGHT );
				}else if( str2DView.strListIndent[n][0] == eStringPosW_Scroll ){
					paint.setTextAlign( Paint.Align.LEFT );
				}
				// Baseline offsets for a fontHeight of 18 at rate 1: Center gives 6, Up gives 10,
				// Down gives -11.
				startY = fontHeight/2 - 3*displayRate;
				if( str2DView.strListIndent[n][1] == eStringPosH_Center ){
					startY = fontHeight/2 - 3*displayRate;
				}else if( str2DView.strListIndent[n][1] == eStringPosH_Up ){
					startY = fontHeight/2 + 1*displayRate;
				}else if( str2DView.strListIndent[n][1] == eStringPosH_Down ){
					startY = -fontHeight + 7*displayRate;
				}
				
			}else{
				paint.setTextAlign( Paint.Align.LEFT );
			}
			
			// 色リセット
			strColor 	= eImageMHColor.eImageMHColor_Unknown;

			// 最初の色設定
			int nowallColor = str2DView.strListARGB[n];
			paint.setColor( nowallColor );
			int nowColor = str2DView.strListARGB[n];
			int tmppos=0;
			boolean finFlag=false;
			int widthIndex = 0;
			// Each pass draws one segment, so at most 16 segments are drawn per entry; the loop
			// ends early once the final segment is drawn.
			for( int p=0 ; p<16 ; p++ ){
				// 色変更
				if( strColor == eImageMHColor.eImageMHColor_Gray ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0xa0, 0xa0, 0xa0);
				}else if( strColor == eImageMHColor.eImageMHColor_Red ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0xf8, 0x58, 0x58);
				}else if( strColor == eImageMHColor.eImageMHColor_Pink ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0xe8, 0x90, 0xa0);
				}else if( strColor == eImageMHColor.eImageMHColor_Green ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0x70, 0xc8, 0x88);
				}else if( strColor == eImageMHColor.eImageMHColor_Yellow ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0xf8, 0xd0, 0x58);
				}else if( strColor == eImageMHColor.eImageMHColor_Watar ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0x98, 0xd8, 0xf0);
				}else if( strColor == eImageMHColor.eImageMHColor_Blue ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0x90, 0xb0, 0xf8);
				}else if( strColor == eImageMHColor.eImageMHColor_Purple ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0xbc, 0x90, 0xc0);
				}else if( strColor == eImageMHColor.eImageMHColor_White ){
					nowColor = Color.argb(Color.alpha(nowallColor), 0xff, 0xff, 0xff);
				}else{
					nowColor = str2DView.strListARGB[n];
				}
				
				int oldtmppos = tmppos;
				// 色文字列を探す
				String tmpStr;
				// The segment is the text from oldtmppos up to the next "<#", and tmppos then
				// skips the four tag characters.
				tmppos = indexOfColorTag(str2DView.strList[n],oldtmppos);
				if( tmppos >= 0 ){
					tmpStr = str2DView.strList[n].substring(oldtmppos,tmppos);
					tmppos += 4;
					// 色指定文字を除いて横幅を補正
					fontwidth -= paint.measureText("<#R>");
				}else{
					// The rest of the string is the last segment, and finFlag stops the loop once
					// it has been drawn.
					tmpStr   = str2DView.strList[n].substring(oldtmppos);
					finFlag = true;
				}
				
				// 影を描画
				paint.setColor( Color.argb(Color.alpha(nowallColor), 0x00, 0x00, 0x00) );
				
				// 文字列のセンタリング
				float widthIndex2= 0;
				// Shifts the segment left by half the width of the rest of the string, excluding
				// the width of the tags, measured with the paint's current size.
				if( str2DView.strListIndent[n][0] == eStringPosW_Center ){
					widthIndex2= (paint.measureText(str2DView.strList[n])-paint.measureText(tmpStr))/2;	// 横幅を取得
					widthIndex2-= (getColorTagNum(str2DView.strList[n])*paint.measureText("<#R>")/2);	// 色のタグのだけ減らす
				}else if( str2DView.strListIndent[n][0] == eStringPosW_Left ){
					widthIndex2= 0;
				}else if( str2DView.strListIndent[n][0] == eStringPosW_Right ){
					// Shifts the segment left by the full width of the rest of the string,
					// excluding the width of the tags.
					widthIndex2= paint.measureText(str2DView.strList[n])-paint.measureText(tmpStr);	// 横幅を取得
					widthIndex2-= (getColorTagNum(str2DView.strList[n])*paint.measureText("<#R>"));	// 色のタグのだけ減らす
				}else if( str2DView.strListIndent[n][0] == eStringPosW_Scroll ){
					widthIndex2= 0;
					// 右端からはみ出た文字を削る
					for( int k=0 ; k<100 ; k++){
						// Removes trailing characters, up to 100, while the segment's right end
						// lies more than 20*displayRate beyond the active area's right edge.
						if( !tmpStr.equals("") && yohakuW+str2DView.strListPos[n][0]*displayRate + widthIndex - widthIndex2 + paint.measureText(tmpStr) > DispWidth+yohakuW+displayRate*20 ){
					        tmpStr = tmpStr.substring(0, tmpStr.length()-1);
							if( tmpStr.equals("") )
								break;
						}else{
							break;
						}
					}
					// 左端からはみ出た文字を削る
					for( int k=0 ; k<100 ; k++){
						// Removes leading characters, up to 100, while the start lies more than
						// 20*displayRate left of the margin; widthIndex grows by each removed
						// width so the remaining characters keep their place.
						if( !tmpStr.equals("") && yohakuW+str2DView.strListPos[n][0]*displayRate + widthIndex - widthIndex2 < yohakuW-displayRate*20 ){
					        String str4 = tmpStr.substring(0, 1);
					        tmpStr = tmpStr.substring(1);
					        widthIndex += paint.measureText(str4);
							if( tmpStr.equals("") )
								break;
						}else{
							break;
						}
					}
				}
				// Shadow pass: black with the entry's alpha, offset one pixel right and down.
				canvas.drawText	(tmpStr,yohakuW+str2DView.strListPos[n][0]*displayRate+widthIndex+1-widthIndex2
									,yohakuH+str2DView.strListPos[n][1]*displayRate+startY+1,paint);

				// 文字色を指定
				paint.setColor( nowColor );
				canvas.drawText	(tmpStr,yohakuW+str2DView.strListPos[n][0]*displayRate+widthIndex-widthIndex2
									,yohakuH+str2DView.strListPos[n][1]*displayRate+startY,paint);
				// Advances the pen so the next segment starts where this one ended.
				widthIndex+=paint.measureText(tmpStr);	// 横幅を取得
				if( finFlag )
					break;
			}
		}

		paint.setColor( Color.BLACK );

		// 解像度の違う部分は黒くする
		Rect r = new Rect(0,0,0,0);
		// Four bars: full-height strips left and right, and strips above and below that span the
		// active width.
		r.set(0,0,yohakuW,DispHeightMax);
		canvas.drawRect(r, paint);
		r.set(DispWidth+yohakuW,0,DispWidthMax,DispHeightMax);
		canvas.drawRect(r, paint);
		r.set(yohakuW,0,DispWidth+yohakuW,yohakuH);
		canvas.drawRect(r, paint);
		r.set(yohakuW,DispHeight+yohakuH,DispWidth+yohakuW,DispHeightMax);
		canvas.drawRect(r, paint);
		
		drawingFlag		= false;
	}

	// 文字列の中の色指定文字を探す
	int indexOfColorTag(String str,int pos){
		int ret = str.indexOf("<#", pos);
		if( ret >= 0 ){
			String tmpStr = str.substring(ret,ret+4);
			if( tmpStr.compareTo("<#W>") == 0 ){
				strColor = eImageMHColor.eImageMHColor_White;
			}
			if( tmpStr.compareTo("<#R>") == 0 ){
				strColor = eImageMHColor.eImageMHColor_Red;
			}
			if( tmpStr.compareTo("<#P>") == 0 ){
				strColor = eImageMHColor.eImageMHColor_Pink;
			}
			if( tmpStr.compareTo("<#G>") == 0 ){
				strColor = eImageMHColor.eImageMHColor_Green;
			}
			if( tmpStr.compareTo("<#Y>") == 0 ){
				strColor = eImageMHColor.eImageMHColor_Yellow;
			}
			if( tmpStr.compareTo("<#B>") == 0 ){
				strColor = eImageMHColor.eImageMHColor_Blue;
			}
		} 
		return ret;
	}

	// 文字列の中の色指定文字数
	int getColorTagNum(String str){
		// Counts occurrences of "<#", jumping four characters past each one; "a<#R>b<#W>c" gives
		// 2.
		int ret = 0;
		int oldpos = 0;
		while(true){
			int nowpos = str.indexOf("<#", oldpos);
			if( nowpos < 0 ){
				break;
			}
			oldpos = nowpos + 4;
			ret++;
		}
		return ret;
	}

	// ディスプレイのサイズ変更
	void resetDisplaySize( int w, int h, int wMax, int hMax){
		// Changes the margins only; displayRate keeps its constructor value, and invalidate
		// applies the new margins on the next draw.
		DispWidthMax 	= wMax;
		DispHeightMax 	= hMax;
		DispWidth 		= w;
		DispHeight 		= h;
		yohakuW 		= (DispWidthMax-DispWidth)/2;
		yohakuH 		= (DispHeightMax-DispHeight)/2;
		this.invalidate();
	}


}
