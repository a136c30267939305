/*
 * Drives a voice assistant service through VAssistantServiceManager, posting start and dictation
 * requests to an internal Handler. Starting binds the service and begins a 30-second countdown.
 * VACounter, registered as the manager's connection listener in the constructor, cancels that
 * countdown when the bind answers, updates mVoiceAssistantStarted and posts a success, failure,
 * disconnect or timeout message. The handler then calls each registered ServiceConnectionListener.
 * stopVAssistantService runs on the caller's thread, while model events go directly to the service
 * manager's listeners.
 */
package com.huawei.ziri;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * this class is the main action class. actions are posted to a handler and
 * passed on to the VAssistantServiceManager.
 */

public class VAsisstantManager {

    private static final String TAG = "VAsisstantManager";

    /**
     * connection interface
     * 
     */
    public interface ServiceConnectionListener {
        /**
         * Each connection event posts one message, so every registered listener gets one of these
         * calls per event, on the handler thread.
         */
        public void onConnected();

        public void onTimeOut();

        public void onFailed();

        public void onDisconnected();
    }
    
    private VAssistantServiceManager mVAServiceManager = null;

    private VAHandler mHandler = null; 

    /**
     * True only between a successful connection report and a stop, failure, disconnect or timeout.
     * VACounter writes it on the thread that delivers those callbacks, and the public getters read
     * it.
     */
    private boolean mVoiceAssistantStarted = false;

    private VACounter mVACounter = null;

    private static final int COUNTER_MILLIS_INFUTURE = 30000;

    private static final int COUNTER_DOWN_INTERVAL = 1000;

    /**
     * Kept in registration order. Duplicates are allowed, so a listener added twice is called
     * twice, and remove drops only its first entry.
     */
    private ArrayList<ServiceConnectionListener> mServiceConnectionisteners = null;

    private Context mContext = null;

    /**
     * construction function
     * 
     * @param context
     *            instance
     */
    public VAsisstantManager(Context context) {
		mContext = context;
        mServiceConnectionisteners = new ArrayList<VAsisstantManager.ServiceConnectionListener>();
        // The counter runs 30000 ms with 1000 ms ticks from the bind request until the connection
        // answers, so it times out after 30 s. Ticks are ignored, and only onFinish reports.
        mVACounter = new VACounter(COUNTER_MILLIS_INFUTURE, COUNTER_DOWN_INTERVAL);
        // Handler() with no Looper attaches to the constructing thread's Looper, so the manager
        // must be built on a thread that has one; every queued request runs on that thread.
        mHandler = new VAHandler();
        
        mVAServiceManager = VAssistantServiceManager.getInstance(mContext);
        // Registering the counter here routes every later bind result to VACounter.
        mVAServiceManager.addServiceConnectedListener(mVACounter);
    }

    /**
     * return the status of voice assistant service.
     * 
     * @return the boolean value of mVoiceAssistantStarted;
     */
    public boolean isVoiceAssistantStarted() {
        Log.d(TAG,"[Dictation]isVoiceAssistantOpen() mVoiceAssistantOpen: "+mVoiceAssistantStarted);
        return mVoiceAssistantStarted;
    }

    /**
     * the method used to start voice assistant service.
     */
    public void startVAssistantService() {
        // Binding is not done here but on the handler thread, in startVoiceService.
        Message msg = mHandler.obtainMessage();
        msg.what = VAHandler.HANDLER_MSG_START_SERVICE;
        mHandler.sendMessage(msg);
    }

    /**
     * the method can stop voice assistant service
     */
    public void stopVAssistantService() {
        Log.d(TAG,"[Dictation]stopVAssistantService start: mVoiceAssistantStarted = " + mVoiceAssistantStarted);
        // The countdown is cancelled even when the flag is false. A stop issued while a bind is
        // still pending therefore drops the timeout that would otherwise reach the listeners.
        mVACounter.cancel();
        if (mVoiceAssistantStarted) {
            mVoiceAssistantStarted = false;
            
            try{ 
                stopVoiceService();
            }catch (Exception e) {
                Log.d(TAG,"[Dictation]stopVAssistant Exception:");
                e.printStackTrace();
            }
        } else {
            // With no connection reported, only the countdown is cancelled and nothing is sent to
            // the service manager.
            Log.e(TAG,"[Dictation]stopVAssistant failed. Vasstant service doesn't be stated!");
        }

    }

    /**
     * the method on add listener class.
     * 
     * @param sConnectionListener
     *            : the listener of the service connection
     */
    public void addServiceConnectionListener(ServiceConnectionListener sConnectionListener) {
        if (mServiceConnectionisteners != null) {
            mServiceConnectionisteners.add(sConnectionListener);
        }
    }

    /**
     * the method used to remove listener.
     * 
     * @param sConnectionListener
     *            : the listener of the service connection
     */
    public void removeServiceConnectionListener(ServiceConnectionListener sConnectionListener) {
        if (mServiceConnectionisteners != null) {
            mServiceConnectionisteners.remove(sConnectionListener);
        }
    }
  
	/**
	 * Model events bypass the handler: these listeners are registered directly with the service
	 * manager, so their callbacks arrive on whatever thread it uses.
	 */
	public void addEventListener(ModelEventListener listener){
        mVAServiceManager.addModelEventListener(listener);
    }

    public void removeEventListener(ModelEventListener listener){
        mVAServiceManager.removeModelEventListener(listener);
    }
    
	/**
     * the method to start Dictation.
     * 
     * @param isNeedSound
     *            : the method used to set if need sound.
     */
    public void startDictation(boolean isNeedSound) {
        Log.d(TAG,"[Dictation]startDictation ...... isNeedSound = " + isNeedSound);
        Message msg = mHandler.obtainMessage();
        msg.what = VAHandler.HANDLER_MSG_START_DICTATION;
        // Boxed to Boolean here and unboxed by the cast in handleMessage.
        msg.obj = isNeedSound;
        mHandler.sendMessage(msg);
    }

    /**
     * the method to cancel Dictation.
     */
    public void canelDictation() {
        Log.d(TAG,"[Dictation]cancelDictation ...... ");
        Message msg = mHandler.obtainMessage();
        msg.what = VAHandler.HANDLER_MSG_CANCEL_DICTATION;
        mHandler.sendMessage(msg);
    }

	/**
     * the method to get Dictation status.
     * 
     * @return the value of whether Diction is running
     */
	public boolean isRunning(){
        // Returns the same flag as isVoiceAssistantStarted, so it reports a live connection, not
        // whether a dictation is in progress.
        return mVoiceAssistantStarted;
    }
	
    private void startVoiceService() {
        Log.e(TAG,"[Dictation]startVoiceService() start: mVoiceAssistantStarted = " + mVoiceAssistantStarted);
        // The flag only turns true in onServiceConnected(true). A second start while a bind is
        // still pending passes this check and calls bindService again.
        if (mVoiceAssistantStarted) {
            Log.e(TAG,"[Dictation]startVoiceService() mVoiceAssistantStarted is true (already connected),return!");
            return;
        }
        if (mVAServiceManager != null) {
            mVAServiceManager.bindService();
            // Opens the 30 s window in which onServiceConnected must arrive; otherwise onFinish
            // reports a timeout.
            mVACounter.start();
        }
        

    }

    private void stopVoiceService() {
        Log.e(TAG,"[Dictation]stopVoiceService() start");
        if (mVAServiceManager != null) {
            mVAServiceManager.stopVoiceService();
        }
        
        // Cleared even when the service manager is null, so isRunning reports false after any
        // stop.
        mVoiceAssistantStarted = false;
    }

    /**
     * These four methods are reached only through handleMessage, so they run on the handler thread
     * and call each listener in list order.
     */
    private void processConnectTimeOut() {
        Log.d(TAG,"[Dictation]processConnectTimeOut ...... ");
        if (mServiceConnectionisteners != null) {
            for (int i = 0; i < mServiceConnectionisteners.size(); i++) {
                mServiceConnectionisteners.get(i).onTimeOut();
            }

        }
    }

    private void processConnectFailed() {
        Log.d(TAG,"[Dictation]processConnectFailed ...... ");
        if (mServiceConnectionisteners != null) {
            for (int i = 0; i < mServiceConnectionisteners.size(); i++) {
                mServiceConnectionisteners.get(i).onFailed();
            }

        }
    }

    private void processDisconnected() {
        Log.d(TAG,"[Dictation]processDisconnected ...... ");
        if (mServiceConnectionisteners != null) {
            for (int i = 0; i < mServiceConnectionisteners.size(); i++) {
                mServiceConnectionisteners.get(i).onDisconnected();
            }

        }
    }

    private void processConnected() {
        Log.d(TAG,"[Dictation]processConnected ...... ");
        if (mServiceConnectionisteners != null) {
            for (int i = 0; i < mServiceConnectionisteners.size(); i++) {
                mServiceConnectionisteners.get(i).onConnected();
            }

        }
    }

    private class VAHandler extends Handler {

        /**
         * START_SERVICE, START_DICTATION and CANCEL_DICTATION are posted by the public methods;
         * codes 5 to 8 are posted by VACounter.
         */
        public static final int HANDLER_MSG_START_SERVICE = 1;
        public static final int HANDLER_MSG_STOP_SERVICE = 2;

        public static final int HANDLER_MSG_START_DICTATION = 3;
        public static final int HANDLER_MSG_CANCEL_DICTATION = 4;

        public static final int HANDLER_MSG_SERVICE_CONNECTION_DISCONNECTED = 5;
        public static final int HANDLER_MSG_SERVICE_CONNECTION_SUCCESS = 6;
        public static final int HANDLER_MSG_SERVICE_CONNECTION_FAILED = 7;
        public static final int HANDLER_MSG_SERVICE_CONNECTION_TIMEOUT = 8;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_START_SERVICE:
                    startVoiceService();
                    break;

                case HANDLER_MSG_STOP_SERVICE:
                    stopVoiceService();
                    break;

                case HANDLER_MSG_SERVICE_CONNECTION_TIMEOUT:
                    processConnectTimeOut();
                    break;

                case HANDLER_MSG_SERVICE_CONNECTION_FAILED:
                    processConnectFailed();
                    break;

                case HANDLER_MSG_SERVICE_CONNECTION_DISCONNECTED:
                    processDisconnected();
                    break;

                case HANDLER_MSG_SERVICE_CONNECTION_SUCCESS:
                    processConnected();
                    break;
                    
                case HANDLER_MSG_START_DICTATION:
                    // This cast relies on startDictation having put a Boolean into obj.
                    boolean isNeedSound = (Boolean)msg.obj;
                    mVAServiceManager.startDictation(isNeedSound);

                    break;

                case HANDLER_MSG_CANCEL_DICTATION:
                    mVAServiceManager.cancelDictation();
                    break;
            }
        }
    }

    /**
     * Receives connection events from the service manager. It updates mVoiceAssistantStarted at
     * once on the calling thread, then posts a message so listeners are notified on the handler
     * thread. As a counter it runs from the bind request and reports a timeout when no connection
     * has answered by then.
     */
    class VACounter extends CountDownTimer implements VAssistantServiceManager.ServiceConnectedListener {

        public VACounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            
        }

        @Override
        public void onFinish() {
            Log.d(TAG,"[Dictation]MyCount::onFinish()  ... ");
            // Reached only when neither onServiceConnected nor stopVAssistantService cancelled the
            // countdown within 30 s. The flag is cleared before the listeners learn of the
            // timeout.
            mVoiceAssistantStarted = false;
            Message msg = mHandler.obtainMessage();
            msg.what = VAHandler.HANDLER_MSG_SERVICE_CONNECTION_TIMEOUT;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onServiceConnected(boolean isServiceConnected) {
            Log.d(TAG,"[Dictation]onServiceConnected ...isServiceConnected: " + isServiceConnected);
            // The connection has answered: no timeout follows.
            cancel();
            Message msg = mHandler.obtainMessage();
            // The flag is set here, on the callback thread, before the message is queued, so
            // isVoiceAssistantStarted already shows the result when the listeners hear of it.
            if (!isServiceConnected) {
                mVoiceAssistantStarted = false;
                msg.what = VAHandler.HANDLER_MSG_SERVICE_CONNECTION_FAILED;
            } else {
                mVoiceAssistantStarted = true;
                msg.what = VAHandler.HANDLER_MSG_SERVICE_CONNECTION_SUCCESS;
            }
            mHandler.sendMessage(msg);
        }

        @Override
        public void onServiceDisconnected() {
            Log.d(TAG,"[Dictation]onServiceDisconnected ... ");
            // A disconnect neither rebinds nor restarts the countdown; the listeners are only told
            // through onDisconnected.
            mVoiceAssistantStarted = false;
            Message msg = mHandler.obtainMessage();
            msg.what = VAHandler.HANDLER_MSG_SERVICE_CONNECTION_DISCONNECTED;
            mHandler.sendMessage(msg);
        }

    }
}
