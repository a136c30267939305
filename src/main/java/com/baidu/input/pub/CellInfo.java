/*
 * Plain holder for one cell entry's metadata, filled in bulk by set_int and set_str. client_guid
 * packs two values: its top bit is the enabled flag, written by setEnable and read by isEnabel,
 * and its low 8 bits are the ID that getID returns.
 */
package com.baidu.input.pub;

public final class CellInfo {

    public int server_guid;
    public int client_guid;
    public int ver1;
    public int ver2;
    public int ver3;
    public String keywords;
    public String info;
    public String name;
    public String author;
    public String summary;
    public int ci_count;
    public boolean isInstall;
    public short index;
    public boolean checked;
    public int type1;
    public int type2;
    public int type3;
    public int inner_ver_from;
    public int data_type;
    public int inner_ver;

    /**
     * Watch the argument order: from goes to inner_ver_from and to goes to inner_ver.
     */
    public final void set_int(int sGuid, int cGuid, int v1, int v2, int v3, int dtype, int from, int to, int t1, int t2, int t3, int count) {
        server_guid = sGuid;
        client_guid = cGuid;
        ver1 = v1;
        ver2 = v2;
        ver3 = v3;
        data_type = dtype;
        inner_ver_from = from;
        inner_ver = to;
        type1 = t1;
        type2 = t2;
        type3 = t3;
        ci_count = count;
    }

    /**
     * Leaves summary untouched.
     */
    public final void set_str(String n, String a, String k, String i) {
        name = n;
        author = a;
        keywords = k;
        info = i;
    }

    public final void setEnable(boolean enable) {
        if (enable)
            client_guid = client_guid | 0x80000000;
        else
            client_guid = (client_guid & 0x7fffffff);
    }


    /**
     * Also caches the result in checked. For example, client_guid 0x80000005 gives true here and 5
     * from getID.
     */
    public final boolean isEnabel() {
        checked = (client_guid & 0x80000000) != 0;
        return checked;
    }


    public final int getID() {
        return client_guid & 0x000000ff;
    }

}
