// On the import path only: the Java of this interface is the hand-written IUIInterfaceAdapterCallback.java.
package com.huawei.ziri.service;

import com.huawei.ziri.params.ParamsToUi;

interface IUIInterfaceAdapterCallback {
    void onNotifyUIMessage(in ParamsToUi p);
    void onNotifySoundReceived(int maxValue, int minValue, in int[] soundBuffer);
}
