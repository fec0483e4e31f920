/*
 * Paces a GLSurfaceView render thread at a fixed frame rate and drives the game's loop and draw
 * calls on the monsterhunter context. Each onDrawFrame first handles an optional step mode. It
 * then catches up on late frames by running logic without drawing, sleeps until the next 40 ms
 * slot, and runs one loop and one draw. The FPS counter and a periodic System.gc share
 * m_nLastTime's clock, and all three are reset together when the renderer falls too far behind.
 * Surface creation and change are forwarded to MHStart and MHRestart.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MHRenderer implements GLSurfaceView.Renderer {
    private static String LOG_TAG = "MHRenderer";
    
    private static int g_nTargetFPS = 25;
    /**
     * Frame length in ms by integer division: 1000 / 25 = 40.
     */
    private static int g_nFrameDuration = (1000 / g_nTargetFPS);
    private static int g_nFPSDisplayInterval = 1000;
    private static int g_nGCInterval = 1000;

    /**
     * Start time in ms of the current frame slot; 0 means no frame has run yet, which forces the
     * reset branch below.
     */
    private long m_nLastTime = 0;
    /**
     * Counts frames whose logic ran without a draw; zeroed on each FPS report and on a timer
     * reset.
     */
    private long m_nDropCount = 0;
    private long m_nGCLastTime = 0;
    private int m_nFPSCount = 0;
    private long m_nFPSTimer = 0;

    /**
     * While step mode is on, a frame advances only when m_bFrameDebugReady is set, and
     * m_nFrameDebugCount limits how many frames may advance before the mode switches itself off.
     */
    private boolean m_bFrameDebug = false;
    private int m_nFrameDebugCount = 0;
    private boolean m_bFrameDebugReady = false;

    private monsterhunter mContext;

    public MHRenderer(monsterhunter context) {
        mContext = context;
    }

    public void setFrameDebug(boolean set){
        m_bFrameDebug = set;
    }
    
    public void setFrameDebugCountDown(int set){
        m_nFrameDebugCount = set;
    }
    
    public void setFrameDebugAdvance(boolean set){
        m_bFrameDebugReady = set;
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mContext.MHStart();
    }

    /**
     * Last time step mode granted an automatic advance; starts at construction time.
     */
    public long frameDebugLastTime = System.currentTimeMillis();

    @Override
    public void onDrawFrame(GL10 gl) {
        long nNow;

        // In frame debug mode only advance one frame per request (or once a minute)
        if (m_bFrameDebug == true){
            // After 60000 ms without an advance, one step is granted automatically.
            if ((frameDebugLastTime + 60000) < System.currentTimeMillis()){
                m_bFrameDebugReady = true;
                frameDebugLastTime = System.currentTimeMillis();
            }
            
            // A countdown of zero or less ends step mode, and this frame runs normally.
            if (m_nFrameDebugCount <= 0) {
                m_bFrameDebug = false;
            }else if (m_bFrameDebugReady == false){
                // Redraws the current state without running logic or touching the timers, so the
                // screen stays up while stepping is paused.
                mContext.MHRunningDraw();
                return;
            }
            else{
                // Consumes the request and one unit of the countdown, then falls through to a
                // normal frame.
                m_bFrameDebugReady = false;
                m_nFrameDebugCount--;
            }
        }

        long nFrameStartTime = System.currentTimeMillis();

        // A gap of more than 5 frames (200 ms) is treated as a stall, so timing restarts from now
        // instead of replaying every missed frame.
        if ((m_nLastTime == 0) || (nFrameStartTime - m_nLastTime > g_nFrameDuration * 5)) {
            // First frame or too far behind: reset all timers
            m_nLastTime = m_nGCLastTime = m_nFPSTimer = nNow = nFrameStartTime;
            m_nFPSCount = 0;
            m_nDropCount = 0;
        } else {
            nNow = nFrameStartTime;

            // Run the logic of skipped frames without drawing them
            while ((nNow - m_nLastTime - g_nFrameDuration) > g_nFrameDuration) {
                try {
                    mContext.MHRunningLoop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                ++m_nDropCount;
                m_nLastTime += g_nFrameDuration;
            }

            // Wait until the next frame slot
            while (((nNow = System.currentTimeMillis()) - m_nLastTime) < g_nFrameDuration) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Adding the interval rather than setting the timer to nNow keeps the schedule from
        // drifting.
        if (nNow - m_nGCLastTime >= g_nGCInterval) {
            System.gc();
            m_nGCLastTime += g_nGCInterval;
        }

        ++m_nFPSCount;
        // Publishes the number of frames counted over the last second to mContext.fps.
        if (nNow - m_nFPSTimer >= g_nFPSDisplayInterval) {
            m_nFPSTimer += g_nFPSDisplayInterval;
            mContext.fps = m_nFPSCount;
            m_nFPSCount = 0;
            m_nDropCount = 0;
        }
         
        // Advances the slot by one frame before running the game, so the next frame is measured
        // from the slot and not from the actual finish time.
        m_nLastTime += g_nFrameDuration;
        // RuntimeExceptions are printed and swallowed, so one failing frame does not stop the
        // render thread.
        try {
            mContext.MHRunningLoop();
            mContext.MHRunningDraw();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mContext.MHRestart();
    }

    /**
     * Forwards to MHPause; resume below does nothing.
     */
    public void pause() {
        mContext.MHPause();
    }

    public void resume() {
    }
}
