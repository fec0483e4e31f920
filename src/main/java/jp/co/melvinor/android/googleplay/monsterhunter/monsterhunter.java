/*
 * Picks the first screen in onCreate: a warning when external storage isn't mounted, the install
 * view when the pack file's length differs from the expected size, and otherwise the game, a GL
 * view under a 2D text view. Installing starts in ResourceInit, which runs a copy thread if the
 * expansion file exists or else connects the Play downloader, whose completion calls ResourceInit
 * again. ResourceDownload reports progress and outcome only as broadcasts, and the ResourceCopy
 * methods forward such steps to the waiting view. bCopying and bTitleOK are volatile because the
 * copy thread polls them while other methods write them.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Launcher activity. Shows the storage warning, the resource pack install screen or the game
 * screen, holds the parts that the native engine calls, and hands the engine its frame loop.
 */
public class monsterhunter extends Activity implements IDownloaderClient {
	private static String LOG_TAG = "MH_java";

	static {
		System.loadLibrary("gameengine");
	}

	// ネイティブエンジンの入口
	public native void MHStart();
	public native void MHRunningLoop();
	public native void MHRunningDraw();
	public native void MHRestart();
	public native void MHPause();

	/**
	 * Cleared by onDestroy, copyRestart and ResourceCopyFinish; the copy thread's closing wait
	 * ends when it goes false.
	 */
	public volatile boolean bCopying = false;
	/**
	 * Reset at each install start; the copy thread's closing wait also ends once this turns true.
	 */
	public volatile boolean bTitleOK = false;
	/**
	 * Holds the editor's current text; EditorTest shows each edit replacing it with the whole
	 * text.
	 */
	public String changeStr = "";
	public int fps = 0;
	public IDownloaderService mRemoteService = null;

	public MHSound mSound;
	public MHBluetooth mBluetooth;
	public MHTwitter mTwitter;
	public ResourcePackManager mResourcePackManager;
	public MHRenderer mRenderer;
	public MH2DView m2DView;
	GLSurfaceView mGLView;
	MHWatingView mWatingView;
	View mEditor;
	private MHCopyReciever mCopyReciever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helpers are built before the screen is chosen, so onResume, onPause and onDestroy
		// can use mSound and mBluetooth on every screen.
		mSound = new MHSound(this);
		mBluetooth = new MHBluetooth(this);
		mTwitter = new MHTwitter(this);
		mResourcePackManager = new ResourcePackManager(this);

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			setContentView(new MHWarningView(this));
		} else if (getPackFile().length() != MHDownLoadFile.downloadFileSize[0]) {
			mWatingView = new MHWatingView(this);
			setContentView(mWatingView);
		} else {
			startGame();
		}
	}

	// GLSurfaceViewの上に2D文字列のビューを重ねる
	private void startGame() {
		Display disp = getWindowManager().getDefaultDisplay();
		// The long side becomes the width whatever the current rotation, so a 480x800 report gives
		// dispW 800 and dispH 480.
		int dispW = Math.max(disp.getWidth(), disp.getHeight());
		int dispH = Math.min(disp.getWidth(), disp.getHeight());

		mRenderer = new MHRenderer(this);
		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(mRenderer);
		// The text view is laid out for a 480x320 game area; on an 800x480 display GameTest finds
		// that area 160 px in, with black bars around it.
		m2DView = new MH2DView(this, 480, 320, dispW, dispH);
		m2DView.resetDisplaySize(480 * m2DView.displayRate, 320 * m2DView.displayRate, dispW, dispH);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(mGLView);
		layout.addView(m2DView);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}
		mSound.RestartBGM();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mGLView and mRenderer are set together in startGame, so this check covers both; GameTest
		// sees one onPause reach the engine's MHPause once.
		if (mGLView != null) {
			mRenderer.pause();
			mGLView.onPause();
		}
		mSound.PauseBGM();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so the copy thread's polling wait ends within one 50 ms sleep.
		bCopying = false;
		if (mCopyReciever != null) {
			unregisterReceiver(mCopyReciever);
		}
		mSound.onDestroy();
		mBluetooth.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mBluetooth.onActivityResult(requestCode, resultCode);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mTwitter.onNewIntent(intent);
	}

	// ---- リソースのインストール ----

	private File getPackFile() {
		return new File(mResourcePackManager.GetFilePath() + MHDownLoadFile.downloadFileName[0][0]
				+ "/" + MHDownLoadFile.downloadFileName[0][1]);
	}

	// Google Playが置く拡張ファイル main.<versionCode>.<package>.obb
	private File getExpansionFile() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new File(getObbDir(), "main." + versionCode + "." + getPackageName() + ".obb");
	}

	public void ResourceInit() {
		if (mCopyReciever == null) {
			mCopyReciever = new MHCopyReciever(this);
		}
		mWatingView.SetCopyingFlag(true);
		bCopying = true;
		bTitleOK = false;
		// Only existence is tested here; ResourceDownload checks the unpacked pack's size and
		// CRC-32.
		if (getExpansionFile().exists()) {
			new MHCopyThread(this).start();
		} else {
			// Google Playのダウンローダーに取得を頼む
			DownloaderClientMarshaller.CreateStub(this).connect(this);
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Completion reruns ResourceInit, which takes the copy path once the expansion file is
		// present. A licence refusal is reported as a restart, and other states change nothing
		// here.
		if (newState == IDownloaderClient.STATE_COMPLETED) {
			ResourceInit();
		} else if (newState == IDownloaderClient.STATE_FAILED_UNLICENSED) {
			copyRestart();
		}
	}

	private void copyRestart() {
		bCopying = false;
		sendBroadcast(new Intent("CopyRestart"));
	}

	private void sendCopySize(String action, int size) {
		Intent intent = new Intent(action);
		intent.putExtra("size", size);
		sendBroadcast(intent);
	}

	/**
	 * Runs on MHCopyThread: unpacks the expansion file into the data folder, then checks the pack's
	 * size and CRC-32. Progress counts the pack twice, once written and once checked.
	 */
	public void ResourceDownload() {
		String dataPath = mResourcePackManager.GetFilePath();
		File packFile = getPackFile();
		byte[] buffer = new byte[65536];
		int size = 0;
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(getExpansionFile()));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(dataPath, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parents are created for every file, since a zip may list files without their
					// folder entries.
					file.getParentFile().mkdirs();
					// Only bytes of the pack file itself count toward progress; other files unpack
					// silently.
					boolean isPack = file.equals(packFile);
					OutputStream out = new FileOutputStream(file);
					try {
						int n;
						while ((n = zip.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							if (isPack) {
								// CopyPlus carries each chunk's length, while CopyPlus2 below
								// carries a running total that starts at the pack size. For a
								// 1,000,000-byte pack, CopyPlus sends 65536 per full chunk, and
								// CopyPlus2 rises from 1,065,536 to 2,000,000.
								sendCopySize("CopyPlus", n);
							}
						}
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}

			// A pack file absent after unpacking has length 0 and fails this check.
			size = (int)packFile.length();
			if (size != MHDownLoadFile.downloadFileSize[0]) {
				copyRestart();
				return;
			}
			CRC32 crc = new CRC32();
			InputStream in = new FileInputStream(packFile);
			try {
				int checked = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					crc.update(buffer, 0, n);
					checked += n;
					sendCopySize("CopyPlus2", size + checked);
				}
			} finally {
				in.close();
			}
			if (crc.getValue() != MHDownLoadFile.downloadFileCrc32[0]) {
				copyRestart();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			copyRestart();
			return;
		}

		sendBroadcast(new Intent("CopyToTitle"));
		// OKが押されるか、アクティビティが終わるまで待つ
		while (!bTitleOK && bCopying) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * These forwards need mWatingView, which onCreate creates only for the install screen.
	 */
	public void ResourceCopyPlus(int size) {
		mWatingView.CopyingNumPlus(size);
	}

	public void ResourceCopyPlus2(int size) {
		mWatingView.CopyingNumPlus2(size);
	}

	public void ResourceCopyRestart() {
		mWatingView.SetCopyErrorFlag();
		mWatingView.CopyingRestart();
	}

	public void ResourceCopyToTitle() {
		mWatingView.CopyingToTitle();
	}

	/**
	 * startGame builds and attaches views, so this must be called on the UI thread.
	 */
	public void ResourceCopyFinish() {
		mWatingView.CopyingToFinish();
		bCopying = false;
		startGame();
	}

	// ---- 文字入力 ----

	public void startEditor() {
		// Sent through runOnUiThread so any thread may call it; the null check makes a call while
		// the editor is open do nothing.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mEditor != null) {
					return;
				}
				mEditor = getLayoutInflater().inflate(R.layout.editor, null);
				addContentView(mEditor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				mEditor.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditor, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public void endEditor() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mEditor == null) {
					return;
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden while the view is still attached, since its window token
				// is needed for that.
				imm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
				((ViewGroup)mEditor.getParent()).removeView(mEditor);
				mEditor = null;
			}
		});
	}

	// ---- Twitterのトークン保存 ----

	private SharedPreferences getTwitterPreferences() {
		return getSharedPreferences("twitter", Context.MODE_PRIVATE);
	}

	public boolean loadTwitterAccess() {
		return getTwitterPreferences().getBoolean("access", false);
	}

	public String loadTwitterAccessToken() {
		return getTwitterPreferences().getString("token", "");
	}

	public String loadTwitterAccessTokenSecret() {
		return getTwitterPreferences().getString("secret", "");
	}

	public void saveTwitterAccessToken(boolean access, String token, String secret) {
		getTwitterPreferences().edit().putBoolean("access", access).putString("token", token)
				.putString("secret", secret).commit();
	}
}
