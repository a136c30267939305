package com.huawei.ziri.service;

import com.huawei.ziri.params.ParamsFromUi;

interface IUIInterfaceAdapter {
    void doServiceInitial();
    void doModuleControllerInitial();
    void resumeModuleController();
    void pauseModuleController();
    void handleUiEvent(in ParamsFromUi p);
}
