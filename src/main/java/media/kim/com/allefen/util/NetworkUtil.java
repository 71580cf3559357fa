/*
 * Reports whether a WIFI or MOBILE network is connected, using a context taken from KimClient when
 * the class loads.
 */
package media.kim.com.allefen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allefen.kimsdk.kimchat.KimClient;

public class NetworkUtil {

    private static final Context context = KimClient.getInstance().getContext();

    private NetworkUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 检查当前网络情况
     */
    public static boolean isNetWorkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = manager.getAllNetworkInfo();
        boolean isWifiConnect = false;
        boolean isMobileConnect = false;
        // Every network entry is scanned, and the result is true if any entry of either type is
        // connected. Entries with other type names are ignored, so a device with only another kind
        // of link reports false.
        for (NetworkInfo ni : info) {
            String typeName = ni.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    isWifiConnect = true;
                }
            }
            if (typeName.equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    isMobileConnect = true;
                }
            }
        }
        return isWifiConnect || isMobileConnect;
    }

}
