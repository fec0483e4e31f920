/*
 * Text field that copies every edit into the activity's changeStr through its own TextWatcher
 * registration. It also asks the activity to end editing on each key that reaches it before the
 * input method. Both constructors cast the context to the monsterhunter activity, so it must be
 * one.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

//サブクラスを定義
public class MyEditText extends EditText implements TextWatcher{
	private static String LOG_TAG = "MH_java";
	monsterhunter mContext;

	public String strOnEditor = "";

	 EditText edittext = findViewById(R.id.EditText01);

	public MyEditText(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    mContext = (monsterhunter)context;
        // 変更リスナーを追加
	    addTextChangedListener(this);
	}

	public MyEditText(Context context)
	{
	    this(context, null);
	    mContext = (monsterhunter)context;
	}

	/**
	 * endEditor is called for every key code and action delivered here, and normal pre-IME
	 * handling then continues.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		mContext.endEditor();
	    return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
	        int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// The full current text is stored each time, not just the changed range.
		strOnEditor = s.toString();
		mContext.changeStr = strOnEditor;
	}
}
