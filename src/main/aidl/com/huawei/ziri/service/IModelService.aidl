package com.huawei.ziri.service;

import com.huawei.ziri.service.IUIInterfaceAdapter;
import com.huawei.ziri.service.IUIInterfaceAdapterCallback;

interface IModelService {
    IUIInterfaceAdapter getUIInterfaceAdapter();
    void addUIInterfaceAdapterCallback(IUIInterfaceAdapterCallback cb);
    void removeUIInterfaceAdapterCallback(IUIInterfaceAdapterCallback cb);
}
