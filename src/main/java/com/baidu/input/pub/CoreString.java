package com.baidu.input.pub;

/**
 * One string handed back by the engine: PlGetStr and PlGetListStr fill it in.
 */
public final class CoreString {

    public String value;
    public int type;
}
