/*
 * Holds compile-time log switches, all set to true; a private constructor blocks instances.
 */
package com.huawei.vassistant;

public final class VAssistantConfig {

    public static final boolean  LOG_DEBUG = true;

    public static final boolean  LOG_VERBASE = true;
    
    public static final boolean  LOG_INFO = true;

    public static final boolean  LOG_WARNING = true;

    public static final boolean  LOG_ERROR = true;

    private VAssistantConfig(){
        
    }
    
}
