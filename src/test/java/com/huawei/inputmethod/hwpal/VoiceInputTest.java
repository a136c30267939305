/*
 * Checks voice dictation end to end: ModelService.say queues what the assistant hears, the IME
 * binds the model service, and the returned text lands in the field while the speech panel follows
 * the states. The service posts its answers on the main looper, with recording at 100 ms, user
 * speech at 400, handling at 800, the result at 1200 and session end at 1500. The tests therefore
 * advance time with ImeHost.idle or waitWhileListening.
 */
package com.huawei.inputmethod.hwpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.huawei.vassistant.ModelService;
import com.huawei.ziri.VAssistantServiceManager;

// J10: voice input through the voice assistant's model service, pinyin the language.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceInputTest {
    private ImeHost mHost;

    /**
     * Installs the pinyin pack, and the vassistant pack only when asked, before the host starts,
     * then touches "lang" so voice is tried with pinyin.
     */
    private void startPinyin(boolean assistantInstalled) throws Exception {
        ImeHost.installPack("pinyin");
        if (assistantInstalled) {
            ImeHost.installPack("vassistant");
        }
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("lang");
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void dictatedTextReachesTheField() throws Exception {
        // Two texts are queued, one for each dictation and taken in order, so the second touch of
        // "voice" gets "hello", which is appended after the first.
        ModelService.say("你好世界");
        ModelService.say("hello");
        startPinyin(true);
        mHost.touch("voice");
        mHost.waitWhileListening();
        assertEquals("你好世界", mHost.text());
        assertNull("the panel closes", mHost.speechPanel());
        mHost.touch("voice");
        mHost.waitWhileListening();
        assertEquals("你好世界hello", mHost.text());
    }

    @Test
    public void panelFollowsTheStatesAndCancelStopsTheDictation() throws Exception {
        ModelService.say("你好");
        startPinyin(true);
        mHost.touch("voice");
        assertEquals(mHost.ime.getString(R.string.speech_now_ok), mHost.speechPanel());
        // At 900 ms the 800 ms handling state has arrived but not the 1200 ms result, so the panel
        // shows the recognizing text.
        ImeHost.idle(900);
        assertEquals("recognizing", mHost.ime.getString(R.string.speech_recognizer), mHost.speechPanel());
        mHost.speechButton().performClick();
        assertNull(mHost.speechPanel());
        // The 2000 ms idle passes the time the result would have come, so an empty field shows the
        // cancel stopped it.
        ImeHost.idle(2000);
        assertEquals("the cancelled dictation gives nothing", "", mHost.text());
    }

    @Test
    public void silenceShowsTheNoResultError() throws Exception {
        // With no text queued here, the dictation gets no text and the service sends the no-result
        // error at 1500 ms instead of a result.
        startPinyin(true);
        mHost.touch("voice");
        mHost.waitWhileListening();
        assertEquals(mHost.ime.getString(R.string.speech_error_noresult), mHost.speechPanel());
        assertEquals(mHost.ime.getString(R.string.speech_ok), mHost.speechButton().getText().toString());
        mHost.speechButton().performClick();
        assertNull(mHost.speechPanel());
    }

    @Test
    public void voiceIsNotOfferedWithoutTheAssistant() throws Exception {
        ModelService.say("你好");
        startPinyin(false);
        mHost.touch("voice");
        ImeHost.idle(2000);
        assertNull(mHost.speechPanel());
        assertEquals("", mHost.text());
    }

    @Test
    public void voiceIsOfferedOnceTheToggleLanguageTurnsChinese() throws Exception {
        ModelService.say("你好");
        ImeHost.installPack("pinyin");
        ImeHost.installPack("vassistant");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        SpeechRecoginzerIME speech = new SpeechRecoginzerIME(mHost.ime);
        Settings.setToggleLang(0x10000);
        speech.startIspeechService();
        // The short idle lets the bind started by startIspeechService connect before startIspeech
        // is called, which must then return true.
        ImeHost.idle(100);
        assertTrue(speech.startIspeech());
        ImeHost.idle(2000);
        assertEquals("你好", mHost.text());
    }

    @Test
    public void aStopBeforeTheConnectionReleasesTheBind() throws Exception {
        ImeHost.installPack("vassistant");
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        Context app = mHost.ime.getApplicationContext();
        // Connections the started IME already holds are counted first, so the check compares
        // against that base.
        int bound = shadowOf(mHost.ime.getApplication()).getBoundServiceConnections().size();
        VAssistantServiceManager manager = VAssistantServiceManager.getInstance(app);
        manager.bindService();
        // The stop comes right after bindService with no idle, so it runs before the connection is
        // made and must still leave the count where it began.
        manager.stopVoiceService();
        assertEquals(bound, shadowOf(mHost.ime.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void thePanelClosesWhenTheAssistantNeverConnects() throws Exception {
        ModelService.say("你好");
        ImeHost.installPack("pinyin");
        ImeHost.installPack("vassistant");
        // Binding the model service action is made to fail, so the assistant never connects, and
        // the panel must be closed by the end of the 31000 ms idle.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(ModelService.ACTION);
        mHost = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        mHost.touch("lang");
        mHost.touch("voice");
        ImeHost.idle(31000);
        assertNull(mHost.speechPanel());
    }
}
