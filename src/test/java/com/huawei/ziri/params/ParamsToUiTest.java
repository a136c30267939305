/*
 * Writes ParamsToUi and ParamsFromUi messages into a Parcel, reads them back through CREATOR, and
 * checks the fields and the NLP result that survive. Each write is followed by setDataPosition(0),
 * since reading starts where the position stands, and the parcel is recycled once read.
 */
package com.huawei.ziri.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.huawei.ziri.speech.nlp.entity.AppResult;
import com.huawei.ziri.speech.nlp.entity.MusicResult;
import com.huawei.ziri.speech.nlp.entity.NlpResult;
import com.huawei.ziri.speech.nlp.entity.TranscriptionResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamsToUiTest {
    @Test
    public void dictationResultCrossesAParcel() {
        TranscriptionResult nlp = new TranscriptionResult();
        nlp.setRawText("hello world");
        nlp.setSuccessful(true);
        // The arguments are the command type 301, display type 2, model state 3, the display
        // content, one contact and the transcription result.
        ParamsToUi sent = new ParamsToUi(301, 2, 3, "hello world",
                Arrays.asList(new Contact("Ann", "123")), nlp);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ParamsToUi got = ParamsToUi.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(301, got.getCmdType());
        assertEquals(2, got.getDisplayType());
        assertEquals("hello world", got.getDisplayContent());
        assertEquals(1, got.getContactList().size());
        // No selection list was given, so none comes back.
        assertNull(got.getSelectionList());
        NlpResult result = got.getNlpResult();
        // The result comes back as a transcription, with its type restored along with its text and
        // success flag.
        assertEquals(NlpResult.TYPE_TRANSCRIPTION, result.getType());
        assertEquals("hello world", result.getRawText());
        assertTrue(result.isSuccessful());
    }

    /**
     * Same round trip as the first test, for the tests that need only the object read back.
     */
    private static ParamsToUi acrossAParcel(ParamsToUi sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ParamsToUi got = ParamsToUi.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return got;
    }

    @Test
    public void messageWithoutAnNlpResultCrossesAParcel() {
        // The five-argument form carries no NLP result, and a null one must come back null.
        ParamsToUi got = acrossAParcel(new ParamsToUi(102, 0, 3, null, null));

        assertEquals(102, got.getCmdType());
        assertEquals(3, got.getModelState());
        assertNull(got.getNlpResult());
    }

    @Test
    public void commandWithoutAContactCrossesAParcel() {
        // Builds the new-dictation command with selected item 2 and the last two fields null.
        ParamsFromUi sent = new ParamsFromUi(ParamsFromUi.COMMAND_TYPE_NEW_DICTATION, 2, null, null);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // A string written after the message must read back as "next", which holds only when
        // createFromParcel reads exactly what writeToParcel wrote, null fields included.
        parcel.writeString("next");
        parcel.setDataPosition(0);
        ParamsFromUi got = ParamsFromUi.CREATOR.createFromParcel(parcel);
        String next = parcel.readString();
        parcel.recycle();

        assertEquals(ParamsFromUi.COMMAND_TYPE_NEW_DICTATION, got.getCmdType());
        assertEquals(2, got.getmSelectItemIndex());
        assertEquals("next", next);
    }

    @Test
    public void appResultCrossesAParcel() {
        AppResult app = new AppResult();
        app.setNames(new ArrayList<String>(Arrays.asList("Camera")));
        app.setSearchUrl("market://search?q=camera");
        app.setOperation("open");
        app.setRawText("open the camera");
        app.setTip("Opening Camera");
        app.setSuccessful(true);

        // The result is cast back to AppResult, so the parcel must restore the subclass and not
        // just an NlpResult.
        AppResult got = (AppResult) acrossAParcel(new ParamsToUi(6, 2, 3, "Camera", null, app)).getNlpResult();

        assertEquals(Arrays.asList("Camera"), got.getNames());
        assertEquals("market://search?q=camera", got.getSearchUrl());
        assertEquals("open", got.getOperation());
        assertEquals("open the camera", got.getRawText());
        assertEquals("Opening Camera", got.getTip());
        assertTrue(got.isSuccessful());
    }

    @Test
    public void musicResultKeepsItsActionAndTextAcrossAParcel() {
        MusicResult music = new MusicResult();
        music.setSinger("Ann");
        music.setOperation("play");
        music.setMusicResource("local");
        music.setRawText("play a song by Ann");
        music.setTip("Playing");
        music.setSuccessful(true);

        // Likewise for MusicResult, whose singer, operation and music resource must come back
        // along with the raw text, tip and success flag.
        MusicResult got = (MusicResult) acrossAParcel(new ParamsToUi(7, 2, 3, "Ann", null, music)).getNlpResult();

        assertEquals("Ann", got.getSinger());
        assertEquals("play", got.getOperation());
        assertEquals("local", got.getMusicResource());
        assertEquals("play a song by Ann", got.getRawText());
        assertEquals("Playing", got.getTip());
        assertTrue(got.isSuccessful());
    }
}
