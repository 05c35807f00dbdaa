package com.ar.beltavex.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * First page of the store screen: the store's web detail page. Links open inside the page.
 */
public class Shop01 extends RelativeLayout
{

	private WebView webView;

	/**
	 * The WebView is built in code and fills this layout. Pages load only through loadUrl.
	 */
	public Shop01(Context context)
	{
		super(context);
		InitView();
	}

	private void InitView()
	{
		webView = new WebView(getContext());
		webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// With a client set, a tapped link loads in this WebView instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		addView(webView);
	}

	public void loadUrl(String url)
	{
		webView.loadUrl(url);
	}

	public void stopLoading()
	{
		webView.stopLoading();
	}

	/**
	 * Goes one page back when the page has history.
	 *
	 * @return true if it went back
	 */
	public boolean goBack()
	{
		// False leaves the back press to the caller, e.g. to close the screen once there is no
		// page history.
		if (webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return false;
	}

}
