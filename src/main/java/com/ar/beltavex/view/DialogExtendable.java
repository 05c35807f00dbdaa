/*
 * A dialog with no title that closes on an outside touch and replaces the default window frame
 * with an empty bitmap background. setView makes the content 85% as wide as the screen's shorter
 * side, so a 1080×1920 screen gives 918 px, and lets the height wrap the content.
 */
package com.ar.beltavex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.net.frame.utils.Util;

public class DialogExtendable extends Dialog {
    private Context context;

    public DialogExtendable(Context context) {
        super(context);
        this.context = context;
        Init();
    }

    private void Init() {
        setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    public void setView(View view) {
        // Using the shorter side keeps the dialog the same width in portrait and landscape.
        int w = Util.getWidthPixels(context) < Util.getHeightPixels(context) ? Util
                .getWidthPixels(context) : Util.getHeightPixels(context);
        setContentView(view, new ViewGroup.LayoutParams((int) (w * 0.85), -2));
    }
}
