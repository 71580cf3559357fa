package com.ixvivex.kuliaobase.network.callback;

import com.ixvivex.kuliaobase.network.bean.NetWorkType;

/**
 * 监听到网络变化后，需要把状态返回出去
 */
public interface NetWorkCallback {

    //都是在UI线程的
    void state(NetWorkType netWorkType);

}
