/*
 * Connects the input method to an external voice-assistant service for dictation. The manager is
 * created once the availability check passes, and startIspeechService registers both listeners and
 * starts the service before startIspeech can begin a dictation session. Service callbacks store
 * their value in a field and post a message. The Handler then applies that value to the IME on the
 * Looper of the thread that built this object. mIsstartSpeechService tracks whether the service is
 * started, and mIspeeched tracks whether a session is running; most calls check both flags before
 * touching the manager.
 */
package com.huawei.inputmethod.hwpal;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.huawei.ziri.ModelEventListener;
import com.huawei.ziri.VAsisstantManager;

public class SpeechRecoginzerIME {
    private static final String ITAG = "SpeechRecoginzerIME";
    private PinyinIME mPyIME = null;

    // Voice client
    private boolean mIsstartSpeechService = false;
    /**
     * True from a successful startDictation until the dictation is cancelled, the session ends or
     * is cancelled, or stopSpeech runs.
     */
    private boolean mIspeeched = false;
    /**
     * Carries recognised text from the service callback to the Handler, which clears it after
     * passing it to the IME.
     */
    private String mResults = "";

    private int mSpeechError;

    private int mIspeechState;

    private VAsisstantManager mVAManager = null;
    private ConnectionListener mConnectionListener = null;
    private VAssistantModelEventListener mVAssistantModelEventListener = null;

    public SpeechRecoginzerIME(PinyinIME pyIME) {
        mPyIME = pyIME;
        // The manager is created here if the check passes, else by startIspeechService once it
        // does. Until then mVAManager stays null, so startIspeech reports failure and the stop
        // methods do nothing.
        if (judgeIsNeedIspeech()) {
            initVAssistantManager();
        }
    }

    protected boolean getIspeeched() {
        return mIspeeched;
    }

    /**
     * All three conditions must hold: the internal setting is on, the vassistant package is
     * installed, and the toggle language is Chinese. It is re-evaluated on every start, so a
     * language change takes effect without recreating this object.
     */
    private boolean judgeIsNeedIspeech() {
        boolean bRet = Settings.isInternal()
                && (PackageUtil.getOuterPackageContext(mPyIME,
                        "com.huawei.vassistant") != null)
                && InputModeSwitcher.isChineseText(Settings.getToggleLang());

        Log.i(ITAG, "====judgeIsNeedIspeech=" + bRet + "====");
        return bRet;
    }

    private class ConnectionListener implements
            VAsisstantManager.ServiceConnectionListener {

        public ConnectionListener() {
        }

        /**
         * startIspeechService already sets this flag when it starts the service, so this callback
         * only confirms it.
         */
        public void onConnected() {

            mIsstartSpeechService = true;
            Log.i(ITAG, "onConnected+");

        }

        /**
         * Each failure callback clears the service flag before calling stopSpeech, so the restart
         * there goes through the binding branch of startIspeechService.
         */
        public void onDisconnected() {
            Log.w(ITAG, "onDisconnected");
            mIsstartSpeechService = false;
            SpeechRecoginzerIME.this.stopSpeech();

        }

        public void onFailed() {

            Log.w(ITAG, "onFailed");
            mIsstartSpeechService = false;
            SpeechRecoginzerIME.this.stopSpeech();

        }

        public void onTimeOut() {
            Log.w(ITAG, "onTimeOut");
            mIsstartSpeechService = false;
            SpeechRecoginzerIME.this.stopSpeech();
        }
    }

    private class VAssistantModelEventListener implements ModelEventListener {

        public VAssistantModelEventListener() {
        }

        /**
         * The Handler reads mSpeechError when the message runs, so it sees the latest value stored
         * rather than the one sent with this callback.
         */
        public void onError(int errorId) {
            Log.i(ITAG, "====onError=" + errorId + "====");
            SpeechRecoginzerIME.this.mSpeechError = errorId;
            SpeechRecoginzerIME.this.mMsgReciver
                    .sendMessage(SpeechRecoginzerIME.this.mMsgReciver
                            .obtainMessage(SpeechContainer.SPEECHERROR));
        }

        public void onRobotContentReceived(String text) {
            Log.i(ITAG, "====onRobotContentReceived=" + text + "===");
            SpeechRecoginzerIME.this.mResults = "";
            SpeechRecoginzerIME.this.mResults = text;
            SpeechRecoginzerIME.this.mMsgReciver
                    .sendMessage(SpeechRecoginzerIME.this.mMsgReciver
                            .obtainMessage(SpeechContainer.CONTENTRECEIVED));

        }

        public void onSessionCancel() {
            Log.i(ITAG, "====onSessionCancel====");
            SpeechRecoginzerIME.this.mMsgReciver
                    .sendMessage(SpeechRecoginzerIME.this.mMsgReciver
                            .obtainMessage(SpeechContainer.SESSIONCANCLE));

        }

        public void onSessionEnd() {
            Log.i(ITAG, "====onSessionEnd====");
            SpeechRecoginzerIME.this.mMsgReciver
                    .sendMessage(SpeechRecoginzerIME.this.mMsgReciver
                            .obtainMessage(SpeechContainer.SESSIONEND));
        }

        /**
         * Audio samples are ignored.
         */
        public void onSoundDataReceived(int sampleRate, int length, int[] data) {
        }

        public void onVoiceStateChanged(int state) {
            Log.i(ITAG, "====onVoiceStateChanged=" + state + "====");
            mIspeechState = state;
            SpeechRecoginzerIME.this.mMsgReciver
                    .sendMessage(SpeechRecoginzerIME.this.mMsgReciver
                            .obtainMessage(SpeechContainer.VOICESTATECHANGE));
        }
    }

    /**
     * The listeners are only created here. They are registered with the manager in
     * startIspeechService. It always returns true.
     */
    protected boolean initVAssistantManager() {
        this.mVAManager = new VAsisstantManager(mPyIME.getApplicationContext());
        this.mConnectionListener = new ConnectionListener();
        this.mVAssistantModelEventListener = new VAssistantModelEventListener();

        Log.i(ITAG, "====initVAsisstantManager=OK====");
        return true;
    }

    /**
     * Returns false, showing a toast in the second case, when the check fails or when the service
     * has no manager or has not been started.
     */
    protected boolean startIspeech() {
        if (!judgeIsNeedIspeech()) {
            Log.w(ITAG, "====startIspeech=false=Reson====");
            return false;
        } else {
            Log.i(ITAG, "====startIspeech=" + (this.mVAManager != null)
                    + this.mIsstartSpeechService);
            if (this.mVAManager != null && mIsstartSpeechService) {
                // Any running dictation is cancelled first, so only one session is active at a
                // time.
                stopIspeech();
                this.mVAManager.startDictation(false);
                this.mIspeeched = true;
                Log.i(ITAG, "====startDictation=true====");
            } else {
                Log.w(ITAG, "====startDictation=false====");
                Toast.makeText(
                        mPyIME,
                        mPyIME.getResources().getString(
                                R.string.speech_error_server),
                        Toast.LENGTH_SHORT).show();
                this.mIspeeched = false;
                return false;
            }
        }
        return true;

    }

    /**
     * Cancels only when a manager exists, the service is started and a session is active. It
     * always returns true, even when there is nothing to cancel.
     */
    protected boolean stopIspeech() {
        Log.w(ITAG, "flag+" + mIsstartSpeechService + "+" + mIspeeched);
        if (this.mVAManager != null && mIsstartSpeechService && mIspeeched) {

            this.mVAManager.canelDictation();
            this.mIspeeched = false;
            Log.i(ITAG, "====canelDictation====");
        }
        return true;

    }

    /**
     * Undoes startIspeechService in reverse order and clears the flag, so a later
     * startIspeechService registers the listeners again. It does nothing if the service is not
     * started.
     */
    protected boolean stopIspeechService() {
        if (this.mVAManager != null && mIsstartSpeechService) {
            this.stopIspeech();
            this.mVAManager.stopVAssistantService();
            this.mVAManager.removeServiceConnectionListener(this.mConnectionListener);
            this.mVAManager.removeEventListener(this.mVAssistantModelEventListener);
            mIsstartSpeechService = false;
            Log.i(ITAG, "====UNBINDSERVICE====");
        }

        return true;
    }

    /**
     * Runs on disconnect, failure or timeout. It hides the speech UI and restarts the service only
     * if a session was active.
     */
    private void stopSpeech() {
        mPyIME.hideSpeechContainer();
        if (mIspeeched) {
            startIspeechService();
            mIspeeched = false;
        }
    }

    protected void startIspeechService() {
        if (!judgeIsNeedIspeech()) {
            Log.w(ITAG, "====BINDSERVICE=false=Reson====");
            return;
        } else if (mVAManager == null) {
            // The check passes only now, e.g. the toggle language has turned Chinese.
            initVAssistantManager();
        }
        // Listeners are registered before the service starts so early callbacks reach them. The
        // flag is set at once, without waiting for onConnected.
        if (mVAManager != null && !mIsstartSpeechService) {
            this.mVAManager.addServiceConnectionListener(this.mConnectionListener);
            this.mVAManager.addEventListener(mVAssistantModelEventListener);
            stopIspeech();
            this.mVAManager.startVAssistantService();
            mIsstartSpeechService = true;
            Log.i(ITAG, "====BINDSERVICE====");
        } else {
            Log.i(ITAG, "====NORE=BINDSERVICE====");
        }
    }

    private Handler mMsgReciver = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // The recognised text is committed, and then the dictation is cancelled, so each
            // received result ends the session.
            case SpeechContainer.CONTENTRECEIVED:
                mPyIME.addText(mResults);
                mResults = "";
                Log.i(ITAG, "====addtextstop====");
                stopIspeech();
                break;
            case SpeechContainer.SESSIONCANCLE:
                mIspeeched = false;
                break;
            case SpeechContainer.SPEECHERROR:
                mPyIME.onErrorMsg(mSpeechError);
                break;
            case SpeechContainer.SESSIONEND:
                mIspeeched = false;
                break;
            case SpeechContainer.VOICESTATECHANGE:
                mPyIME.onIVoiceStatechanager(mIspeechState);
                break;
            }
        }
    };
}
