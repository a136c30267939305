/*
 * Stand-in for the voice assistant's model service (another app, package com.huawei.vassistant),
 * not the real service: it serves the action com.huawei.ziri.model.MODELSERVICE with an
 * IModelService. Instead of a microphone it "hears" what the run says (say). A new dictation
 * is answered through the callbacks as the assistant answers it, over about a second: state
 * changes (listening, the user speaking, recognizing), the text heard as the dictation result,
 * then the end of the session; when nothing was heard, the no-result error instead of the text.
 * A cancel stops it quietly.
 */
package com.huawei.vassistant;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.ziri.params.ParamsFromUi;
import com.huawei.ziri.params.ParamsToUi;
import com.huawei.ziri.params.StateMachineType;
import com.huawei.ziri.service.IModelService;
import com.huawei.ziri.service.IUIInterfaceAdapter;
import com.huawei.ziri.service.IUIInterfaceAdapterCallback;
import com.huawei.ziri.speech.nlp.entity.TranscriptionResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class ModelService extends Service {
    public static final String ACTION = "com.huawei.ziri.model.MODELSERVICE";

    /** The error number the IME shows as "no result" (SpeechContainer.NORESULT). */
    private static final String ERROR_NO_RESULT = "7";

    /** What the user says, one entry a dictation, in order. */
    private static final Queue<String> sSpoken = new ArrayDeque<String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IUIInterfaceAdapterCallback> mCallbacks = new ArrayList<IUIInterfaceAdapterCallback>();

    /** The user says text for the next dictation; an empty text is silence. */
    public static void say(String text) {
        sSpoken.add(text);
    }

    /** Nothing said is left (a new run). */
    public static void silence() {
        sSpoken.clear();
    }

    private final IUIInterfaceAdapter.Stub mAdapter = new IUIInterfaceAdapter.Stub() {
        public void doServiceInitial() {
        }

        public void doModuleControllerInitial() {
        }

        public void resumeModuleController() {
        }

        public void pauseModuleController() {
        }

        public void handleUiEvent(ParamsFromUi params) {
            if (params.getCmdType() == ParamsFromUi.COMMAND_TYPE_NEW_DICTATION) {
                dictate(sSpoken.poll());
            } else if (params.getCmdType() == ParamsFromUi.COMMAND_INTERRUPT_RENEW_CANCEL) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    private final IModelService.Stub mService = new IModelService.Stub() {
        public IUIInterfaceAdapter getUIInterfaceAdapter() {
            return mAdapter;
        }

        public void addUIInterfaceAdapterCallback(IUIInterfaceAdapterCallback cb) {
            if (!mCallbacks.contains(cb)) {
                mCallbacks.add(cb);
            }
        }

        public void removeUIInterfaceAdapterCallback(IUIInterfaceAdapterCallback cb) {
            mCallbacks.remove(cb);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mService;
    }

    private void dictate(String text) {
        mHandler.removeCallbacksAndMessages(null);
        send(100, state(StateMachineType.STATE_MACHINE_RECORDING));
        if (text == null || text.isEmpty()) {
            send(1500, new ParamsToUi(ParamsToUi.COMMAND_TYPE_MODEL_DICTATION, ParamsToUi.DISPLAY_TYPE_SEND_ERROR,
                    StateMachineType.STATE_MACHINE_INITIAL, ERROR_NO_RESULT, null));
        } else {
            send(400, state(StateMachineType.STATE_MACHINE_USER_SPEECHING));
            send(800, state(StateMachineType.STATE_MACHINE_HANDLING));
            TranscriptionResult result = new TranscriptionResult();
            result.setRawText(text);
            result.setSuccessful(true);
            send(1200, new ParamsToUi(ParamsToUi.COMMAND_TYPE_MODEL_DICTATION, ParamsToUi.DISPLAY_TYPE_ROBOT_CONTENT,
                    StateMachineType.STATE_MACHINE_HANDLING, text, null, result));
        }
        send(1500, new ParamsToUi(ParamsToUi.COMMAND_TYPE_CURRENT_SESSION_END, ParamsToUi.DISPLAY_TYPE_INVALID,
                StateMachineType.STATE_MACHINE_INITIAL, null, null));
    }

    private static ParamsToUi state(int state) {
        return new ParamsToUi(ParamsToUi.COMMAND_TYPE_NOTIFY_STATE_CHANGE, ParamsToUi.DISPLAY_TYPE_INVALID, state,
                null, null);
    }

    private void send(long delayMillis, final ParamsToUi params) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                for (IUIInterfaceAdapterCallback cb : new ArrayList<IUIInterfaceAdapterCallback>(mCallbacks)) {
                    try {
                        cb.onNotifyUIMessage(params);
                    } catch (RemoteException e) {
                        mCallbacks.remove(cb);
                    }
                }
            }
        }, delayMillis);
    }
}
