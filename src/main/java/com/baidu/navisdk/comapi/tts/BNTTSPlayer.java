/*
 * Wraps one BdTTSPlayer in a lazily created singleton, forwarding voice-data, playback and
 * settings calls to it, and most calls do nothing or return a default until initPlayer has
 * succeeded. initPlayer starts a dedicated HandlerThread: text playback and state queries are
 * posted to it, while stop, pause, resume and cancel call the player on the caller's thread. The
 * player's state callbacks schedule the two shared runnables on that same thread, and they forward
 * cancel, finish or idle messages to the plugin handler. initPlayer must run before any other call
 * does real work.
 */
package com.baidu.navisdk.comapi.tts;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.comapi.base.BNLogicController;
import com.baidu.navisdk.comapi.tts.ttsplayer.BdTTSPlayer;
import com.baidu.navisdk.util.common.AudioUtils;
import com.baidu.navisdk.util.common.FileWriterService;

public class BNTTSPlayer extends BNLogicController {
    /**
     * Class initialization of LazyHolder makes the single instance creation thread-safe without
     * locking.
     */
    public static BNTTSPlayer getInstance() {
        return LazyHolder.sInstance;
    }

    /**
     * 单例模式延迟加载：LazyHolder.sInstance只有在调用getInstance()时才被加载.
     */
    static class LazyHolder {
        private static BNTTSPlayer sInstance = new BNTTSPlayer();

        private LazyHolder() {

        }
    }

    /**
     * 有新的播报加入到播报队列中
     */
    public static final int K_MSG_PLAY_ADD_STRING = 300;
    /**
     * 当前播报的item播放完成
     */
    public static final int K_MSG_PLAY_ITEM_FINISH = 301;
    /**
     * 当前正在播报的string取消了。
     */
    public static final int K_MSG_PLAY_ITEM_CANCEL = 302;

    /**
     * K_MSG_PLAY_IDLE 当前没有正在播报的item了
     */
    public static final int K_MSG_PLAY_IDLE = 305;
    /**
     * 播放文本听
     */
    BdTTSPlayer mTTSPlayer = null;
    /**
     * Lets getTTSState wait on the caller's thread for the answer computed on the player thread.
     */
    ConditionVariable mCV = new ConditionVariable();
    /**
     * -99 marks "no answer yet"; getTTSState reports it as 0.
     */
    int mTmpTTSState = -99;
    OnBNTTSPlayerStatusChanged mBNTTSPlayerStatusChanged;
    /**
     * For plugin tts
     **/
    Handler mPluginTTSHandler;
    /**
     * Created in initPlayer over the player thread's looper; every posted task runs on that one
     * thread, in order.
     */
    private Handler mHandler;
    private HandlerThread mTTSPlayerThread;
    // 用来记录tts播放是否正确
    private FileWriterService mfileService = FileWriterService.getInstance("log/ttslog.txt");
    /**
     * Start and cancel both lead to the cancel runnable, and finish and error both lead to the end
     * runnable.
     */
    private BdTTSPlayer.OnTTSStateChangedListener mTTSListener = new BdTTSPlayer.OnTTSStateChangedListener() {
        @Override
        public void onPlayStart(TTSInfo ttsInfo) {
            // Zero delay, unlike the other callbacks, which wait
            // BNaviModuleManager.notifyPluginDelayMs.
            notifyPluginTTSPlayCanceled(0);
        }

        @Override
        public void onPlayProgressChanged(TTSInfo ttsInfo, int progress) {

        }

        @Override
        public void onPlayFinishCallback(final TTSInfo ttsInfo) {
            notifyPluginTTSPlayEnd(BNaviModuleManager.notifyPluginDelayMs);
        }

        @Override
        public void onPlayErrorCallback(int errorCode, TTSInfo ttsInfo) {
            notifyPluginTTSPlayEnd(BNaviModuleManager.notifyPluginDelayMs);
        }

        @Override
        public void onPlayCancelCallback(TTSInfo ttsInfo) {
            notifyPluginTTSPlayCanceled(BNaviModuleManager.notifyPluginDelayMs);
        }
    };

    /**
     * One instance is kept per kind so that removeCallbacks can find and drop a still-pending
     * post.
     */
    private Runnable mNotifyPluginTTSPlayEndRunnable = new PlayEndRunnable(this);

    private Runnable mNotifyPluginTTSCanceledRunnable = new PlayCanceledRunnable(this);

    /**
     * Dropping the pending post first collapses bursts into one notification sent delay ms after
     * the last call; e.g. with delay 500, calls at 0 ms and 100 ms give a single run at 600 ms.
     */
    final void notifyPluginTTSPlayEnd(int delay) {
        mHandler.removeCallbacks(mNotifyPluginTTSPlayEndRunnable);
        mHandler.postDelayed(mNotifyPluginTTSPlayEndRunnable, delay);
    }

    final void notifyPluginTTSPlayCanceled(int delay) {
        mHandler.removeCallbacks(mNotifyPluginTTSCanceledRunnable);
        mHandler.postDelayed(mNotifyPluginTTSCanceledRunnable, delay);
    }

    /**
     * TTSPlayerThread初始化
     */
    public void initPlayer() {
        // Runs only once successfully. If anything throws, mTTSPlayer is reset to null so every
        // other method stays a no-op, and a thread already started is quit.
        if (mTTSPlayer == null) {
            try {
                mTTSPlayer = new BdTTSPlayer();
                mTTSPlayerThread = new HandlerThread("BNTTSPlayer");
                mTTSPlayerThread.start();
                mHandler = new Handler(mTTSPlayerThread.getLooper());

                mTTSPlayer.initPlayer(BNaviModuleManager.getContext(), -1);
                // The listener is attached only after the player initialized, so a failed init
                // leaves no callbacks wired.
                mTTSPlayer.setOnTTSStateChangedListener(mTTSListener);
            } catch (Throwable throwable) {
                mTTSPlayer = null;
                if (mTTSPlayerThread != null) {
                    mTTSPlayerThread.quit();
                }
                throwable.printStackTrace();
            }
        }
    }

    public boolean setTTSVoiceDataPath(String path) {
        if (mTTSPlayer != null) {
            return mTTSPlayer.setTTSVoiceDataPath(path);
        } else {
            return false;
        }
    }

    public boolean switchTTSVoiceData(String path, OnTTSVoiceDataSwitchListener listener) {
        if (mTTSPlayer != null) {
            return mTTSPlayer.switchTTSVoiceData(path, listener);
        } else {
            return false;
        }
    }

    public String getCurrentTTSVoiceDataPath() {
        if (mTTSPlayer != null) {
            return mTTSPlayer.getCurrentTTSVoiceDataPath();
        } else {
            return null;
        }
    }

    /**
     * Synchronized so only one caller at a time uses mCV and mTmpTTSState; returns 0 when the
     * player is missing or the player thread does not answer within one second.
     */
    public synchronized int getTTSState() {
        if (mTTSPlayer == null) {
            return 0;
        }
        mTmpTTSState = -99;
        mCV.close();
        // Queried on the player thread so the read is ordered after any playback tasks already
        // posted there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTmpTTSState = mTTSPlayer.getTTSState();
                mCV.open();
            }
        });

        mCV.block(1000);
        // Closing mCV here and before the query resets it for each call, so a late open() from a
        // timed-out query cannot release the next block() early.
        mCV.close();
        // If the posted task ran in time, e.g. it set 2, that value is returned; if it ran too
        // late, mTmpTTSState is still -99 and 0 is returned.
        return mTmpTTSState == -99 ? 0 : mTmpTTSState;
    }

    public synchronized int playTTSText(final String text, final int priotity) {
        // Logged before the init check, so the text is recorded even when nothing will play.
        mfileService.writeline("--playTTSText-" + text);
        if (mTTSPlayer == null) {
            return 0;
        }

        AudioUtils.requestAudioFocus(BNaviModuleManager.getContext());

        // Playback starts 200 ms later on the player thread, after audio focus was requested; the
        // method returns 0 either way, so its result does not report success.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTTSPlayer.playTTSText(text, priotity);
            }

        }, 200);

        return 0;
    }

    public void stopTTS() {
        if (mTTSPlayer == null) {
            return;
        }
        // Runs directly rather than through mHandler, so it can execute before a playTTSText task
        // still waiting out its 200 ms delay.
        mTTSPlayer.stopTTS();
    }

    public void pauseTTS() {
        if (mTTSPlayer == null) {
            return;
        }
        mTTSPlayer.pauseTTS();
    }

    public void resumeTTS() {
        if (mTTSPlayer == null) {
            return;
        }
        mTTSPlayer.resumeTTS();
    }


    public void cancelTTS() {
        if (mTTSPlayer == null) {
            return;
        }
        mTTSPlayer.cancelTTS();
    }


    public void releaseTTSPlayer() {
        if (mTTSPlayer == null) {
            return;
        }
        mTTSPlayer.releaseTTSPlayer();
    }

    public void setOnTTSStateChangedListener(OnBNTTSPlayerStatusChanged bnTTSPlayerStatusChanged) {
        if (mTTSPlayer == null) {
            return;
        }
        // Stored only once the player exists; a listener passed before initPlayer succeeds is
        // dropped.
        mBNTTSPlayerStatusChanged = bnTTSPlayerStatusChanged;
    }

    public void setPluginTTSHandler(Handler handler) {
        // No init check, so this can be set before or after initPlayer.
        mPluginTTSHandler = handler;
    }

    public void setPhoneIn(boolean phoneIn) {
        if (mTTSPlayer == null) {
            return;
        }
        mTTSPlayer.setPhoneIn(phoneIn);
    }

    public void writeLogToFile(String log) {
        // Writes to the log file whether or not the player was initialized.
        if (mfileService != null) {
            mfileService.writeline(log);
        }
    }

    /**
     * 设置是否启用识别app角色 1.true 启用识别app角色，采用识别app的角色播报 2.false
     * 不启用识别app角色，采用tts自己默认的角色
     *
     * @return true:设置成功，false:设置失败或播放器未初始化
     */
    public boolean setCustomParams(boolean flag) {
        if (mTTSPlayer == null) {
            return false;
        }
        return mTTSPlayer.setCustomParams(flag);
    }

    /**
     * 加载资源文件夹
     *
     * @param ttsDataPath 资源文件夹路径
     * @return true:加载成功，false:加载失败
     */
    public boolean loadCustomResource(String ttsDataPath) {
        if (mTTSPlayer == null) {
            return false;
        }
        return mTTSPlayer.loadCustomResource(ttsDataPath);
    }

    public interface OnBNTTSPlayerStatusChanged {
        /**
         * 播报播放完成的通知.
         */
        void onPlayEnd();
    }
}
