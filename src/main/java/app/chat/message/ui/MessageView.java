/*
 * Scrolling HTML message panel built from a WebView inside a framed ScrollView.
 */
package app.chat.message.ui;

import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import app.engine.core.Color;
import app.engine.core.NativeViewComponent;
import app.engine.core.ServiceLocator;

/**
 * Every view change is queued on the UI thread. Calls from another thread run in call order, so
 * later calls see the views the constructor builds.
 */
public class MessageView extends NativeViewComponent {
	private WebView webView;
	private ScrollView scrollView;
	
	private String pendingHtml;

	/**
	 * webView and scrollView stay null until this runnable runs on the UI thread.
	 */
	public MessageView(int pWidth, int pHeight, Color pColor) {
		ServiceLocator.getApplet().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView = new WebView(ServiceLocator.getApplet().getContext());
				webView.setFocusable(false);
				webView.setBackgroundColor(pColor.toRgb());
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// The scroll is posted so it runs after the finished page has been laid
						// out, keeping the newest content in view.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}

						});
					}

				});

				scrollView = new ScrollView(ServiceLocator.getApplet().getContext());
				scrollView.setPadding(2, 2, 2, 2);
				scrollView.addView(webView);

				// The frame is a 2-pixel FRAME-colored stroke around a fill matching the page
				// background.
				GradientDrawable gradient = new GradientDrawable();
				gradient.setStroke(2, Color.FRAME.toRgb());
				gradient.setColor(pColor.toRgb());
				scrollView.setBackgroundDrawable(gradient);

				setView(scrollView);
				setSize(pWidth, pHeight);

				pendingHtml = "";
			}
		});
	}


	public void scrollToBottom() {
		ServiceLocator.getApplet().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	public void loadHtml(String pContent) {
		ServiceLocator.getApplet().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Content is loaded as UTF-8 HTML with no base URL; each load replaces the
				// previous page.
				webView.loadDataWithBaseURL(null, pContent, "text/html", "utf-8", null);
			}
		});
	}
}
