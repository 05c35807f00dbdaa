/*
 * Runs on the player thread after a finish or error callback and, unless state 2 is still
 * reported, tells the plugin handler that either the whole queue is idle or only a low-priority
 * item finished.
 */
package com.baidu.navisdk.comapi.tts;

import com.baidu.navisdk.util.common.LogUtil;

class PlayEndRunnable implements Runnable {
    final BNTTSPlayer player;

    PlayEndRunnable(BNTTSPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.mPluginTTSHandler != null) {
            // 2: 正在播报
            if (player.mTTSPlayer.getTTSState() == 2) {
                LogUtil.e("TtsNews", "notifyPluginTTSPlayEnd: IsPlaying now...");
                return;
            } else {
                // A normal-priority end reports K_MSG_PLAY_IDLE, while a low-priority end reports
                // only K_MSG_PLAY_ITEM_FINISH.
                if (!player.mTTSPlayer.getIsLowPriority()) {
                    player.mPluginTTSHandler.obtainMessage(BNTTSPlayer.K_MSG_PLAY_IDLE).sendToTarget();
                } else {
                    player.mPluginTTSHandler.obtainMessage(BNTTSPlayer.K_MSG_PLAY_ITEM_FINISH).sendToTarget();
                }
            }
        }
    }
}
