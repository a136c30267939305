package com.huawei.ziri;

/*
 * Listener interface for model events.
 */
public interface ModelEventListener {

    /**
     * Callback indicating a new robot content text received
     * @param text  the plain text of a robot content message.
     */
    public void onRobotContentReceived(String text);
    
    /**
     * Callback indicating new sound data received
     * @param sampleRate  the sample rate of the sound data.
     * @param length  the length of the sound data.
     * @param data  the array data of sound data.
     */
    public void onSoundDataReceived(int sampleRate, int length, int[] data);
    
    /**
     * Callback indicating that the voice state has changed
     * @param voiceState the new voice state
     */
    public void onVoiceStateChanged(int voiceState);
    
    /**
     * Callback indicating a error id received
     * @param errorId the error id
     */
    public void onError(int errorId);

    /**
     * Callback indicating the session has cancelled
     */
    public void onSessionCancel();

    /**
     * Callback indicating the session end
     */
    public void onSessionEnd();
}
