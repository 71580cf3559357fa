/*
 * Test screen whose four buttons drive the IM client: connect opens a connection through
 * KimInnerClient and logs the result, disconnect closes it, and logout asks KimClient to log out
 * and logs the returned code and message. Each click passes through an AspectJ around advice:
 * onClick packs the activity, the view and a join point into a closure, hands it to
 * AspectViewClickManager, and the dispatch by view id happens in onClick_aroundBody0 once the
 * closure runs.
 */
package ixvivex.com.kimsdk.apply;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.R;
import ixvivex.com.kimsdk.base.connect.OpenConnectListener;
import ixvivex.com.kimsdk.external.KimClient;
import ixvivex.com.kimsdk.external.assistant.LogOutCallback;
import ixvivex.com.kimsdk.manager.KimInnerClient;
import ixvivex.com.kimsdk.utils.LogUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ConnectLogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static join-point descriptor for onClick, built once by the static block and reused for
     * every click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private KimInnerClient kimInnerClient;
    private KimClient instance;

    private Button connect;
    private Button disconnect;
    private Button log;
    private Button logout;

    public static final String TAG = ConnectLogActivity.class.getSimpleName();

    // join point describing the execution of onClick(View), used by the click aspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("ConnectLogActivity.java", ConnectLogActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "ixvivex.com.kimsdk.apply.ConnectLogActivity", "android.view.View",
                        "v", "", "void"), 58);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_log);
        // Both run on the UI thread inside onCreate, so no click can arrive before kimInnerClient
        // and instance are set.
        initView();
        init();
    }

    private void init() {
        kimInnerClient = KimInnerClient.getmInstance();
        instance = KimClient.getInstance();
        // The client is initialised with the application context from App rather than with this
        // activity.
        instance.init(App.getContext());
    }

    private void initView() {
        connect = (Button) findViewById(R.id.connect);
        disconnect = (Button) findViewById(R.id.disconnect);
        log = (Button) findViewById(R.id.log);
        logout = (Button) findViewById(R.id.logout);

        connect.setOnClickListener(this);
        disconnect.setOnClickListener(this);
        log.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * Static, with the activity passed in, so the closure can call it; an id matching none of the
     * four buttons does nothing.
     */
    static final void onClick_aroundBody0(ConnectLogActivity activity, View v, JoinPoint joinPoint) {
        int id = v.getId();
        if (id == R.id.connect) {
            activity.startConnect();
        } else if (id == R.id.disconnect) {
            activity.kimInnerClient.closeConnect();
        } else if (id == R.id.log) {
            activity.login();
        } else if (id == R.id.logout) {
            activity.logout();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            AspectViewClickManager manager = AspectViewClickManager.aspectOf();
            // Order matters: AjcClosure1.run casts state[0], state[1] and state[2] to the
            // activity, the View and the JoinPoint.
            Object[] state = {this, v, joinPoint};
            // The click body runs only if the aspect's around advice proceeds with this closure.
            manager.methodAroundClick(new ConnectLogActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow never returns normally; the throw only marks this path as ending here.
            throw rethrow(throwable);
        }
    }

    private void startConnect() {

        kimInnerClient.openConnect(new OpenConnectListener() {
            @Override
            public void onOpenConnected(boolean b) {
                // The boolean result is only logged; the listener changes no state.
                LogUtils.logi(TAG, "  start onOpenConnected: " + b);

            }
        });

    }

    private void login() {

    }


    private void logout() {

        instance.logout(new LogOutCallback() {
            @Override
            public void operationComplete(int code, String errorMsg) {
                LogUtils.logi(TAG, " logout  code:" + code + " errorMsg:" + errorMsg);
            }
        });
    }

    // rethrows any throwable from the aspect without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased and inferred as RuntimeException at the call, so the unchecked cast lets a
        // checked throwable leave onClick unwrapped.
        throw (T) thrown;
    }
}
