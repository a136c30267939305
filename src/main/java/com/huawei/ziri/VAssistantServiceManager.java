/*
 * A single shared manager binds to the model service through an action intent and, once connected,
 * fetches the service's UI interface adapter, registers its own callback with it and initialises
 * it. The public start, stop, dictation and cancel calls each forward one control call or one
 * ParamsFromUi command to that adapter, and until the adapter exists they do nothing beyond
 * logging. Messages coming back through the callback are sorted by command type and passed on to
 * the ModelEventListeners, while connection results go to the ServiceConnectedListeners.
 * stopVoiceService unbinds, clears the model listeners and drops the shared instance, so the next
 * getInstance builds a fresh manager.
 */
package com.huawei.ziri;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.ziri.params.ParamsFromUi;
import com.huawei.ziri.params.ParamsToUi;
import com.huawei.ziri.service.IModelService;
import com.huawei.ziri.service.IUIInterfaceAdapter;
import com.huawei.ziri.service.IUIInterfaceAdapterCallback;

import java.util.ArrayList;

public final class VAssistantServiceManager {
    /**
     * This class reports connection changes only through onServiceConnected, with the current
     * flag: true after full setup, and false after a failed setup or a disconnect. Nothing here
     * calls onServiceDisconnected.
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(boolean isConnected);

        void onServiceDisconnected();
    }

    private static final String TAG = "VAssistantServiceManager";

    /**
     * Only an action is set, so the system chooses the service by matching installed services
     * against that action.
     */
    private static final Intent MODEL_SERVICE_INTENT = new Intent("com.huawei.ziri.model.MODELSERVICE");

    /**
     * Created on demand by getInstance and set back to null by stopVoiceService.
     */
    private static VAssistantServiceManager sInstance = null;

    private ArrayList<ModelEventListener> mModelEventListeners = null;

    private ArrayList<ServiceConnectedListener> mServiceConnectedListeners = null;

    private Context mContext = null;

    /**
     * Set in onServiceConnected and cleared only by stopVoiceService, so a disconnect leaves the
     * old reference in place.
     */
    private IModelService mModelServcie = null;

    /**
     * Every UI command checks this adapter first. While it is null, commands are dropped rather
     * than queued.
     */
    private IUIInterfaceAdapter mUIInterfaceAdapter = null;

    private final ServiceConnection mModelServiceConn = new ModelServiceConnection();

    private final IUIInterfaceAdapterCallback mUIInterfaceAdapterCallback = new MyIUIInterfaceAdapterCallback();

    /**
     * Set to true only after all three setup calls in onServiceConnected succeed.
     */
    private boolean mIsServiceConnected = false;

    /**
     * True from bindService until unbindService, whether or not the connection has arrived or
     * lasted.
     */
    private boolean mIsServiceBound = false;

    private VAssistantServiceManager(Context context) {
        mContext = context;
        mModelEventListeners = new ArrayList<ModelEventListener>();
        mServiceConnectedListeners = new ArrayList<ServiceConnectedListener>();
    }

    /**
     * Only the context given on the first call is kept. Contexts passed later are ignored until
     * stopVoiceService drops the instance.
     */
    public synchronized static VAssistantServiceManager getInstance(Context appContext) {
        if (sInstance == null) {
            sInstance = new VAssistantServiceManager(appContext);
        }
        return sInstance;
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }

    private static void destroyInstance() {
        sInstance = null;
    }

    /**
     * Works in two stages. The first call binds, and the service is then initialised in
     * onServiceConnected through doServiceInitial. A call made after the adapter exists asks for
     * doModuleControllerInitial instead. Remote failures are caught and printed here, so the
     * declared RemoteException is not raised by this body.
     */
    public void startVoiceService() throws RemoteException {
        Log.e(TAG, "startVoiceService");
        if (mUIInterfaceAdapter != null) {
            try {
                Log.e(TAG, "[Dictation]startVoiceService2");
                mUIInterfaceAdapter.doModuleControllerInitial();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            Log.d(TAG, "[Dictation]startVoiceService() bindService ... ");
            bindService();
        }
    }

    /**
     * Safe to call whether or not bindService was called, because unbinding happens only when the
     * bound flag is set.
     */
    public void stopVoiceService() {
        Log.d(TAG, "[Dictation]stopVoiceService() isServiceConnected: " + mIsServiceConnected);
        if (mIsServiceBound) {
            Log.d(TAG, "[Dictation]stopVoiceService() unbinService ...... ");
            try {
                // The callback is removed before unbinding, while the service binder is still
                // held (none before the connection has arrived).
                if (mModelServcie != null) {
                    mModelServcie.removeUIInterfaceAdapterCallback(mUIInterfaceAdapterCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // unregister
            mContext.unbindService(mModelServiceConn);
            mModelServcie = null;
            mUIInterfaceAdapter = null;
            mIsServiceConnected = false;
            mIsServiceBound = false;
        }
        // Model listeners are cleared and the singleton dropped even when no service was
        // bound. Connection listeners stay with the discarded instance, so a later getInstance
        // starts with none.
        mModelEventListeners.clear();
        // After this, the manager is only reachable through references callers already hold, and
        // getInstance creates a new one.
        destroyInstance();
    }

    /**
     * Asks the adapter to resume the module controller; stopListenService is the matching pause.
     */
    public void startListenService() {
        if (mUIInterfaceAdapter != null) {
            try {
                mUIInterfaceAdapter.resumeModuleController();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopListenService() {
        if (mUIInterfaceAdapter != null) {
            try {
                mUIInterfaceAdapter.pauseModuleController();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a start button press with 0 as its argument and no contact or text.
     */
    public void startVoiceConversation() {
        if (mUIInterfaceAdapter != null) {
            try {
                mUIInterfaceAdapter.handleUiEvent(new ParamsFromUi(ParamsFromUi.COMMAND_START_BUTTON_PRESS, 0, null, null));
            } catch (RemoteException e) {
                Log.e(TAG, "[Dictation]startVoiceConversation:" + e.getMessage());
            }
        }
    }

    /**
     * Returns whether the system accepted the bind request, not whether a connection exists. The
     * connection arrives later in onServiceConnected.
     */
    public boolean bindService() {
        Log.d(TAG, "[Dictation]bindService start ... ");
        boolean bindAccepted = mContext.bindService(MODEL_SERVICE_INTENT, mModelServiceConn, Context.BIND_AUTO_CREATE);
        // Whatever the answer, the connection is released by unbindService.
        mIsServiceBound = true;
        Log.d(TAG, "[Dictation]bindService result: " + bindAccepted);
        Log.e(TAG, "[Dictation]20121206 modified:");
        return bindAccepted;
    }

    /**
     * Listeners are notified in the order they were added. Adding the same listener twice means it
     * is notified twice.
     */
    public void addModelEventListener(ModelEventListener listener) {
        mModelEventListeners.add(listener);
    }

    /**
     * Removes the first entry equal to the listener. A listener that is not present is ignored.
     */
    public void removeModelEventListener(ModelEventListener listener) {
        mModelEventListeners.remove(listener);
    }

    /**
     * The system delivers these calls after bindService is accepted and again when the service
     * process goes away.
     */
    private class ModelServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "[Dictation]onServiceConnected() ...... ");
            mModelServcie = IModelService.Stub.asInterface(service);
            try {
                // The callback is registered before doServiceInitial, so any message the service
                // sends during initialisation can already reach dispatchBusinessEvent.
                mUIInterfaceAdapter = mModelServcie.getUIInterfaceAdapter();
                mModelServcie.addUIInterfaceAdapterCallback(mUIInterfaceAdapterCallback);
                mUIInterfaceAdapter.doServiceInitial();
                mIsServiceConnected = true;
                notifyIsConnected();
            } catch (RemoteException e) {
                Log.e(TAG, "[Dictation]onServiceConnected:" + e.getMessage());
                // The flag is still false: the listeners hear of a failed connection.
                notifyIsConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "[Dictation]onServiceDisconnected");
            // Only the flag is cleared. The adapter reference stays, so commands are still sent to
            // it until stopVoiceService runs.
            mIsServiceConnected = false;
            notifyIsConnected();
        }
    }

    /**
     * The model service calls this stub through its binder to send UI messages and sound levels.
     */
    private class MyIUIInterfaceAdapterCallback extends IUIInterfaceAdapterCallback.Stub {
        @Override
        public void onNotifyUIMessage(ParamsToUi paramsToUi) throws RemoteException {
            if (paramsToUi == null) {
                Log.d(TAG, "[Dictation]onNotifyUIMessage  mParamsToUi == null ....... ");
            } else {
                Log.d(TAG, "[Dictation]onNotifyUIMessage  mParamsToUi ==  ....... ");
                dispatchBusinessEvent(paramsToUi);
            }
        }

        @Override
        public void onNotifySoundReceived(int maxSoundValue, int minSoundValue, int[] soundData)
            throws RemoteException {
            // The values and the array are passed unchanged to each model listener. When there are
            // no listeners, the data is dropped.
            if (mModelEventListeners != null && mModelEventListeners.size() > 0) {
                for (int i = 0; i < mModelEventListeners.size(); i++) {
                    mModelEventListeners.get(i).onSoundDataReceived(maxSoundValue, minSoundValue, soundData);
                }
            } else {
                return;
            }
        }

    }

    /**
     * Only session end, state change and dictation messages reach the listeners. Every other
     * command type is ignored.
     */
    private void dispatchBusinessEvent(ParamsToUi params) {
        Log.d(TAG, "[Dictation]dispatchBusinessEvent() params.getCmdType(): " + params.getCmdType() + "displaytype = "
            + params.getDisplayType());
        switch (params.getCmdType()) {
            case ParamsToUi.COMMAND_TYPE_CURRENT_SESSION_END:
                // Call back interface
                if (mModelEventListeners != null && mModelEventListeners.size() > 0) {
                    for (int i = 0; i < mModelEventListeners.size(); i++) {
                        mModelEventListeners.get(i).onSessionEnd();
                    }
                }
                break;
            case ParamsToUi.COMMAND_TYPE_NOTIFY_STATE_CHANGE:
                Log.d(TAG, "[Dictation]dispatchBusinessEvent() ModelState = " + params.getModelState());
                if (mModelEventListeners != null && mModelEventListeners.size() > 0) {
                    for (int i = 0; i < mModelEventListeners.size(); i++) {
                        mModelEventListeners.get(i).onVoiceStateChanged(params.getModelState());
                    }
                }
                break;
            case ParamsToUi.COMMAND_TYPE_MODEL_DICTATION:
                // The display content carries the error code as text. For example, "42" becomes
                // 42, while an empty string or "E1" becomes 0.
                if (ParamsToUi.DISPLAY_TYPE_SEND_ERROR == params.getDisplayType()) {
                    if (mModelEventListeners != null && mModelEventListeners.size() > 0) {
                        String strError = params.getDisplayContent();
                        int error = 0;

                        if (!TextUtils.isEmpty(strError) && TextUtils.isDigitsOnly(strError)) {
                            error = Integer.valueOf(strError);
                        }

                        Log.e(TAG, "[Dictation]dispatchBusinessEvent: send error to ui:error = " + error);
                        for (int i = 0; i < mModelEventListeners.size(); i++) {
                            mModelEventListeners.get(i).onError(error);
                        }
                    }
                } else {
                    Log.d(TAG, "[Dictation]dispatchBusinessEvent() call onRobotContentReceived displaytype = "
                        + params.getDisplayType());
                    if (mModelEventListeners != null && mModelEventListeners.size() > 0) {
                        for (int i = 0; i < mModelEventListeners.size(); i++) {
                            mModelEventListeners.get(i).onRobotContentReceived(params.getDisplayContent());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the flag into the number the service expects: true gives 1 and false gives 2.
     */
    private int getneedPlaySound(boolean isneedPlaySound) {
        int neeplaysound;
        if (isneedPlaySound)
            neeplaysound = 1;
        else
            neeplaysound = 2;

        return neeplaysound;
    }

    /**
     * The sound code goes into the item index slot of ParamsFromUi. For example,
     * startDictation(false) sends command 301 with argument 2.
     */
    public void startDictation(boolean isneedPlaySound) {
        Log.d(TAG, "[Dictation]startDictation ...... isneedPlaySound = " + isneedPlaySound);
        int needPlaySoundInt = getneedPlaySound(isneedPlaySound);
        if (mUIInterfaceAdapter != null) {
            try {
                ParamsFromUi paramsFromUi = new ParamsFromUi(ParamsFromUi.COMMAND_TYPE_NEW_DICTATION,
                    needPlaySoundInt, null, null);
                mUIInterfaceAdapter.handleUiEvent(paramsFromUi);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "[Dictation]startDictation() mUIInterfaceAdapter != null");
        }
    }

    /**
     * Cancels the running dictation by sending the interrupt cancel command with argument 0.
     */
    public void cancelDictation() {
        Log.d(TAG, "[Dictation]cancelDictation ...... ");
        if (mUIInterfaceAdapter != null) {
            try {
                mUIInterfaceAdapter.handleUiEvent(new ParamsFromUi(ParamsFromUi.COMMAND_INTERRUPT_RENEW_CANCEL, 0, null, null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "[Dictation]cancelDictation() error:mUIInterfaceAdapter == null");
        }
    }

    /**
     * Every listener receives the current value of mIsServiceConnected, whichever event triggered
     * the notice.
     */
    private void notifyIsConnected() {
        if (mServiceConnectedListeners != null) {
            for (ServiceConnectedListener listener : mServiceConnectedListeners) {
                listener.onServiceConnected(mIsServiceConnected);
            }
        } else {
            return;
        }
    }

    /**
     * Duplicates are allowed, and these listeners are not cleared by stopVoiceService.
     */
    public void addServiceConnectedListener(ServiceConnectedListener listener) {
        mServiceConnectedListeners.add(listener);
    }

    public void removeServiceConnectedListener(ServiceConnectedListener listener) {
        if (mServiceConnectedListeners != null) {
            mServiceConnectedListeners.remove(listener);
        }
    }
}
