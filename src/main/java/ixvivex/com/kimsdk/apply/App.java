package ixvivex.com.kimsdk.apply;

import android.app.Application;

import com.ixvivex.kuliaobase.app.KBaseApp;

/**
 * Application holder of the SDK's test screens: the running app's Application.
 */
public class App {

    public static Application getContext() {
        return KBaseApp.context;
    }
}
