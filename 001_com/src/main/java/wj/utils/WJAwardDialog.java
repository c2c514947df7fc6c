/*
 * Shows a full-screen dialog that loads a reward page in a WebView under a title, with a back
 * button. A static field keeps at most one instance: show closes any current one first, and
 * dismiss clears the field. The real URL loads one second after a local "Loading..." page, and
 * dismissing cancels that pending load, blanks the WebView and reports the stored action tag to
 * the callback.
 */
package wj.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import wj.utils.base.R;

public class WJAwardDialog extends Dialog{
	public static boolean show(Context context, String award_url, String title) {
		// Uses action tag 0 and no callback, so closing this dialog reports nothing.
		return show(context, award_url, title, 0 ,null);
	}
	
	public static boolean show(Context context, String award_url, 
			String title, int action_tag, Callback callback) {
		// Dismissing the old dialog here fires its callback before the new one appears.
		close();
		dialog = new WJAwardDialog(context, award_url, title, action_tag, callback);
		dialog.show();
		return true;
	}
	
	public static void close() {
		if ( dialog == null )
			return;
		
		dialog.dismiss();
		dialog = null;
	}
	
	public static interface Callback {
		public void onClose(int action_tag);
	}
	
	private static WJAwardDialog dialog;

	private Callback callback;
	private int actionTag;
	private Handler handler;
	private String title;
	private String awardUrl;
	public WJAwardDialog(Context context, String award_url, String title, int action_tag, Callback cb) {
		super(context, R.style.wj_dialog_style);
		this.awardUrl = award_url;
		this.title = title;
		this.actionTag = action_tag;
		this.callback = cb;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

	    Window win = getWindow();

		setContentView(R.layout.wjaward_layout);
		WindowManager.LayoutParams params = win.getAttributes();
		// Sized to the full screen in pixels from WJUtils.getScreenSize rather than wrapping its
		// content.
		final Point size = WJUtils.getScreenSize();
		params.width = size.x;
		params.height = size.y;
		win.setAttributes(params);
		setCanceledOnTouchOutside(false);

		ImageButton btnExit = findViewById(R.id.btnAwardBack);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				dismiss();
			}
		});

		WebView webView = findViewById(R.id.webViewAward);
        webView.getSettings().setUseWideViewPort(true);  
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Each link clicked in the page is loaded into this same WebView; returning true stops the
        // system from handling the URL itself.
        webView.setWebViewClient(new SSLWarningWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
					webView.loadUrl(request.getUrl().toString());
				} else {
					webView.loadUrl(request.toString());
				}
				return true;
			}
		});
        webView.loadData("<html><body>Loading...</body></html>", "text/html", "UTF-8");
        handler = new Handler();
        // The WebView is looked up again inside the Runnable and the award URL loaded after 1000
        // ms, with the placeholder shown until then.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WebView webView = WJAwardDialog.this.findViewById(R.id.webViewAward);
				webView.loadUrl(WJAwardDialog.this.awardUrl);
			}	
		}, 1000);
        
        TextView txtTitle = findViewById(R.id.textAwardTitle);
        txtTitle.setText(this.title);
	}

	@Override
	public void dismiss() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null); // the award page is not loaded after all
		}
		handler = null;
		// Stopping the load and switching to about:blank leaves the page blank once the dialog is
		// hidden.
		WebView webView = findViewById(R.id.webViewAward);
		webView.stopLoading();
		webView.loadUrl("about:blank");
		webView.freeMemory();
		
		// Fires on every dismissal, whether from the back button, close() or a later show().
		if( this.callback != null )
			this.callback.onClose(this.actionTag);

		super.dismiss();
		dialog = null;
	}

}
