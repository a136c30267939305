package com.huawei.ziri.params;
parcelable ParamsFromUi;
