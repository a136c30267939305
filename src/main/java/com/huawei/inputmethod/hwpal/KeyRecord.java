/*
 * Plain record pairing a soft key with an integer key id.
 */
package com.huawei.inputmethod.hwpal;

class KeyRecord {
    SoftKey softKey;
    int keyId;
}
