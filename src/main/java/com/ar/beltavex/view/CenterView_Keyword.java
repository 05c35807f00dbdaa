/*
 * Scatters up to 26 keyword labels over a full-screen layout, placing each at a fixed fraction of
 * the screen with its own colour and size. Keywords saved in PersistenceDataUtil replace the
 * built-in ones. Clicking a label passes its text to the registered listener.
 */
package com.ar.beltavex.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ar.beldelix.PersistenceDataUtil;
import com.net.frame.utils.Util;

import java.util.ArrayList;

public class CenterView_Keyword extends RelativeLayout {

	public CenterView_Keyword(Context context) {
		super(context);

		InitView();
		InitData();
	}

	public void InitView() {
		setLayoutParams(new LayoutParams(-1, -1));
	}

	/**
	 * size, y, x, texts and colors are parallel arrays of 26 entries each, and label i takes entry
	 * i from every one of them.
	 */
	int size[] = { 14, 18, 14, 18, 14, 16, 20, 18, 12, 18, 16, 18, 16, 20, 16, 14, 22, 18, 18, 16, 14, 14, 18, 20, 14, 18 };

	/**
	 * y is a fraction of the screen height minus 100 dp, and x is a fraction of the screen width.
	 * On a 1080 px wide screen, x 0.50 gives a left margin of 540 px.
	 */
	float y[] = { 0.08f, 0.16f, 0.16f, 0.24f, 0.245f, 0.24f, 0.33f, 0.34f, 0.33f, 0.40f, 0.40f, 0.40f, 0.48f, 0.48f, 0.48f, 0.48f, 0.58f, 0.54f, 0.54f, 0.64f, 0.65f, 0.72f, 0.71f, 0.80f, 0.81f,
			0.88f };

	float x[] = { 0.50f, 0.37f, 0.55f, 0.25f, 0.51f, 0.64f, 0.178f, 0.484f, 0.672f, 0.10f, 0.43f, 0.68f, 0.056f, 0.29f, 0.562f, 0.83f, 0.131f, 0.46f, 0.647f, 0.43f, 0.68f, 0.216f, 0.55f, 0.3156f, 0.63f,
			0.45f };

	String texts[] = { "酒店", "KTV", "火锅", "小肥羊", "如家", "公园", "欢乐谷", "学校", "购物广场", "香格里拉", "银行", "西北风味", "沃尔玛", "必胜客", "星巴克", "便利店", "方特乐园", "汉庭", "上岛咖啡",
			"川菜", "加油站", "政府机构", "七天酒店", "苏荷酒吧", "医院", "椰子鸡" };

	int colors[] = { 0xfffa3cd8, 0xffff6385, 0xffa747ba, 0xffa747ba, 0xfffa3cd8, 0xff74c700, 0xff74c700, 0xff4099ed, 0xff2fb9c4, 0xfffa3cd8, 0xff2fb9c4, 0xffa747ba, 0xff2fb9c4, 0xffa747ba, 0xffff6385,
			0xff2fb9c4, 0xff74c700, 0xfffa3cd8, 0xffff6385, 0xffa747ba, 0xff2fb9c4, 0xff2fb9c4, 0xffa747ba, 0xffff6385, 0xff4099ed, 0xffa747ba

	};
	private int height;
	private int width;
	private TextBean beans[] = new TextBean[texts.length];

	public void InitData() {
		removeAllViews();

		// 有保存的关键词时替换默认关键词，最多26个
		ArrayList<String> keyWords = PersistenceDataUtil.getKeywords(getContext());
		if (keyWords != null) {
			// The cap of 26 keeps indexes inside the 26-entry arrays, so 30 saved keywords show
			// only the first 26. An empty list shows no labels.
			beans = new TextBean[keyWords.size() <= 26 ? keyWords.size() : 26];
			texts = new String[beans.length];
			for (int i = 0; i < beans.length; i++) {
				texts[i] = keyWords.get(i);
			}
		}

		height = Util.getHeightPixels(getContext()) - Util.dipTopx(getContext(), 100);
		width = Util.getWidthPixels(getContext());

		for (int i = 0; i < beans.length; i++) {
			// The base size is raised by 4 here and then scaled by 0.85 in TextBean, so 14 becomes
			// 18 and then 15.3 sp.
			beans[i] = new TextBean(getContext(), colors[i], size[i] + 4, (int) (x[i] * width), (int) (y[i] * height), texts[i]);
			// The tag keeps the label's index, so a click looks up its keyword in texts when it
			// happens.
			beans[i].setTag(i);
			beans[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onKeyClickListener != null) {
						onKeyClickListener.onKeyClickListener(texts[(Integer) v.getTag()]);
					}
				}
			});
			addView(beans[i]);
		}

	}

	class TextBean extends TextView {
		int color = 0xff595959;
		int size = 16;
		int x = 0;
		int y = 0;
		String text = "";

		public TextBean(Context context, int color, int size, int x, int y, String text) {
			super(context);

			this.color = color;
			this.size = size;
			this.x = x;
			this.y = y;
			this.text = text;

			LayoutParams layoutParams = new LayoutParams(-2, -2);
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;

			setTextColor(color);
			setTextSize(size * 0.85f);
			setText(text);
			setLayoutParams(layoutParams);

		}
	}

	OnKeyClickListener onKeyClickListener;

	public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener) {
		this.onKeyClickListener = onKeyClickListener;
	}

	public interface OnKeyClickListener {
		public void onKeyClickListener(String key);
	}
}
