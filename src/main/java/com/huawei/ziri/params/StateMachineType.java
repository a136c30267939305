/*
 * Integer codes for a voice session state machine: ACTION_* values are events fed into it and
 * STATE_MACHINE_* values are the states it can be in.
 */
package com.huawei.ziri.params;

/**
 * define state machine type
 * 
 */
public final class StateMachineType {
    // session operations
    public static final int ACTION_ASR_BEGIN_RECORD  = 2;
    public static final int ACTION_ASR_END_RECORD    = 3;
    public static final int ACTION_ASR_BEGIN_SPEECH  = 4;
    public static final int ACTION_ASR_END_SPEECH    = 5;
    public static final int ACTION_ASR_GET_RESULT    = 6;
    public static final int ACTION_ASR_ON_ERROR      = 7;
    public static final int ACTION_START_AITALK      = 8;
    public static final int ACTION_STOP_AITALK       = 9;
    public static final int ACTION_TTS_COMPLETED     = 10;

    /**
     * Action codes run from 0 to 10 with no gaps or repeats. They share numbers with the state
     * codes, for example 1 is both ACTION_BUTTON_PRESS and STATE_MACHINE_INITIAL, so an int must
     * be read in the right group.
     */
    public static final int ACTION_SESSION_END       = 0;
    public static final int ACTION_BUTTON_PRESS      = 1;

    public static final int STATE_MACHINE_INITIAL          = 1;
    public static final int STATE_MACHINE_RECORDING        = 2;
    public static final int STATE_MACHINE_USER_SPEECHING   = 3;
    public static final int STATE_MACHINE_HANDLING         = 4;
    public static final int STATE_MACHINE_TTS_BROADCAST    = 5;
    public static final int STATE_MACHINE_EDIT_MESSAGE     = 6;
    /**
     * 0 sits outside the state range 1 to 6, so it can't be confused with a real state.
     */
    public static final int STATE_NOT_CHANGED              = 0;

    /**
     * The class holds only constants, and the private constructor keeps it from being
     * instantiated.
     */
    private StateMachineType() {

    }
}
