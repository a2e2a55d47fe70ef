/*
 * Singleton that reports connectivity as an int: 1 when NetworkUtil.isConnect says the main
 * activity's context is connected, otherwise 0.
 */
package com.talnerix.mp1.network;

import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.util.NetworkUtil;

public class NetworkDelegate {

    private static Object networkDelegate = null;

    private NetworkDelegate() {
    }

    public static Object getNetworkDelegate() {
        if (networkDelegate == null) {
            networkDelegate = new NetworkDelegate();
        }
        return networkDelegate;
    }

    private int getNetWork() {
        return NetworkUtil.isConnect(MainActivity.getMainActivity().getContext()) ? 1 : 0;
    }
}
