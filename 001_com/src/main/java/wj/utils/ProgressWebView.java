/*
 * A WebView that passes page-load progress on to an attached WebProgress. Each constructor
 * installs a WebChromeClient that forwards progress updates, and loadUrl shows the indicator after
 * starting a load. Both paths do nothing until setProgressView supplies an indicator.
 */
package wj.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressWebView extends WebView {
    private WebProgress webProgress;

    public ProgressWebView(Context context) {
        // Delegates to the two-argument constructor, so initProgressWebView runs once.
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressWebView();
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProgressWebView();
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProgressWebView();
    }

    public void setProgressView(WebProgress webProgress) {
        this.webProgress = webProgress;
    }

    private void initProgressWebView() {
        // This replaces any chrome client set earlier; a later setWebChromeClient call would end
        // progress forwarding.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The indicator is optional, and progress values from 0 to 100 are dropped while
                // none is attached.
                if (webProgress != null) {
                    webProgress.setWebProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (webProgress != null) {
            webProgress.show();
        }
    }
}
