package com.huawei.ziri.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.huawei.ziri.speech.nlp.entity.NlpResult;
import com.huawei.ziri.speech.nlp.entity.TranscriptionResult;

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
        assertNull(got.getSelectionList());
        NlpResult result = got.getNlpResult();
        assertEquals(NlpResult.TYPE_TRANSCRIPTION, result.getType());
        assertEquals("hello world", result.getRawText());
        assertTrue(result.isSuccessful());
    }
}
