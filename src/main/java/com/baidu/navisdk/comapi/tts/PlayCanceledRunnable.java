/*
 * Runs on the player thread after a start or cancel callback, and sends K_MSG_PLAY_ITEM_CANCEL to
 * the plugin handler unless the player is still reporting state 2.
 */
package com.baidu.navisdk.comapi.tts;

import com.baidu.navisdk.util.common.LogUtil;

class PlayCanceledRunnable implements Runnable {
    final BNTTSPlayer player;

    PlayCanceledRunnable(BNTTSPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.mPluginTTSHandler != null) {
            // 2: 正在播报
            if (player.mTTSPlayer.getTTSState() == 2) {
                LogUtil.e("TtsNews", "notifyPluginTTSCanceled: IsPlaying now...");
                return;
            } else {
                player.mPluginTTSHandler.obtainMessage(BNTTSPlayer.K_MSG_PLAY_ITEM_CANCEL).sendToTarget();
            }
        }
    }
}
