/*
 * Shows the user agreement page in a WebView above a row of two choices, and tapping disagree_tv
 * closes the activity. onCreate binds the views and click listeners first, then initCodeLogic
 * loads the page and sets the WebView options. Clicks go through AspectViewClickManager before
 * onClickBody handles them.
 */
package com.ixvivex.kl.registered;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.base.KLActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class UserAgreementActivity extends KLActivity implements View.OnClickListener {
    private static final JoinPoint.StaticPart CLICK_JOIN_POINT;

    private WebView agreement;
    private TextView agree_tv;
    private TextView disagree_tv;
    private LinearLayout ll;

    static {
        Factory factory = new Factory("UserAgreementActivity.java", UserAgreementActivity.class);
        CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.registered.UserAgreementActivity",
                        "android.view.View", "v", "", "void"), 69);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
        initCodeLogic();
    }

    private void initView() {
        agree_tv = (TextView) findViewById(R.id.agree_tv);
        disagree_tv = (TextView) findViewById(R.id.disagree_tv);
        ll = (LinearLayout) findViewById(R.id.ll);
        agreement = (WebView) findViewById(R.id.agreement_tv);


        disagree_tv.setOnClickListener(this);
        agree_tv.setOnClickListener(this);
    }

    protected void initCodeLogic() {
        String url = "http://agreement.example/doc/agreement.html";
        agreement.loadUrl(url);
        WebSettings webSettings = agreement.getSettings();
        // With wide viewport off, the page's viewport meta tag is ignored and the layout width
        // follows the WebView's own width.
        webSettings.setUseWideViewPort(false);
        // 设置点进页面后适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 不使用缓存
        webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        agreement.setWebViewClient(new WebViewClient());
    }

    // 点击交给 AspectViewClickManager 统一处理
    @Override
    public void onClick(View v) {
        // The click runs through AspectViewClickManager.methodAroundClick with a closure;
        // onClickBody is reached only when the manager runs that closure.
        try {
            JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            Object[] state = {this, v, joinPoint};
            manager.methodAroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void onClickBody(View v) {
        // disagree_tv finishes the activity; ids not listed fall through the switch with no
        // action.
        switch (v.getId()) {
            case R.id.agree_tv:
                break;
            case R.id.disagree_tv:
                finish();
                break;
        }
    }

    /**
     * Calls onClickBody with the activity and view stored in state; the arguments given to run are
     * unused.
     */
    private static class ClickClosure extends AroundClosure {

        ClickClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] args) {
            ((UserAgreementActivity) state[0]).onClickBody((View) state[1]);
            return null;
        }
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; the RuntimeException return type only lets callers put throw before the
        // call.
        throw (T) thrown;
    }
}
