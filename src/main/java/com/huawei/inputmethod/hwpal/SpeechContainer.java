/*
 * Shows the state of speech input in a RelativeLayout panel made of a title, an icon whose
 * background may be a frame animation, a centre icon and one button. initialize binds these views
 * and wires the button to the service. changeSpeechContatiner dereferences the bound views, so it
 * must not run before initialize. Each status shows one of three looks: ready or listening,
 * recognizing, or error. onMeasure caps the panel's width at the screen width.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SpeechContainer extends RelativeLayout {

    /**
     * changeSpeechContatiner takes its status argument and its error argument from this one set of
     * constants, and it tests only some of them.
     */
    protected static final int AUDIOERROR = 3;

    protected static final int BEGINOFSPEECH = 72;

    protected static final int BUFFERRECEIVED = 94;

    protected static final int CLIENTERROR = 5;

    protected static final int CONTENTRECEIVED = 95;

    protected static final int ENDOFSPEECH = 73;

    protected static final int ERRORGRAMMARERROR = 4;

    protected static final int ERRORGRAMMARMISSING = 2;

    protected static final int ERRORRECOGNIZERBUSY = 8;

    protected static final int ERRORSERVER = 1;

    protected static final int ERRORUSERNOINPUT = 10;

    protected static final int HIDESPEECH = 78;

    protected static final int NOERROR = 39321;

    protected static final int NORESULT = 7;

    protected static final int READSPEECH = 77;

    protected static final int RESPONSETIMEOUT = 9;

    protected static final int SESSIONCANCLE = 92;

    protected static final int SESSIONEND = 91;

    protected static final int SHOWSPEECHCONT = 70;

    protected static final int SPEECHERROR = 76;

    protected static final int SPEECHTIMEOUT = 6;

    protected static final int VOICESTATECHANGE = 93;

    private TextView mSpeechTitle;

    private ImageView mSpeechAnimation;

    /**
     * Holds the frame animation currently on the icon's background, or null while that background
     * is a static drawable; each state change stops it before swapping the background, so the old
     * animation does not keep running.
     */
    private AnimationDrawable mSpeechAnimationD;

    private ImageView mSpeechIconCenterReplace;

    private Button mSpeechPositive;

    /**
     * Stays null until initialize runs; the button listener reads it only when the button is
     * clicked.
     */
    private PinyinIME mService = null;

    public SpeechContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeechContainer(Context context) {
        super(context);
    }

    /**
     * Call this after the children are inflated: findViewById would otherwise return null, and the
     * setOnClickListener call would throw.
     */
    protected void initialize(PinyinIME service) {
        mService = service;
        mSpeechTitle = (TextView) findViewById(R.id.speech_title);
        mSpeechAnimation = (ImageView) findViewById(R.id.speech_icon);
        mSpeechIconCenterReplace = (ImageView) findViewById(R.id.speech_icon_center_replace);
        mSpeechPositive = (Button) findViewById(R.id.speech_positive);
        mSpeechPositive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mService.cancleIspeech();
            }
        });
    }

    protected void changeSpeechContatiner(int status, int errorNum) {
        // Visible by default and hidden again only by the error branch, so a status that matches
        // no branch makes this icon visible and changes nothing else.
        mSpeechIconCenterReplace.setVisibility(View.VISIBLE);
        if (READSPEECH == status || BEGINOFSPEECH == status || HIDESPEECH == status
            || SHOWSPEECHCONT == status) {
            if (null != mSpeechAnimationD) {
                mSpeechAnimationD.stop();
            }
            mSpeechTitle.setText(getResources().getString(R.string.speech_now_ok));
            switch (status) {
            case SHOWSPEECHCONT:
            case READSPEECH:
            case HIDESPEECH:
                // The icon is static here, so the animation reference is cleared and the next
                // state change skips the stop call.
                mSpeechAnimation.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_voice_begin));
                mSpeechAnimationD = null;
                break;
            case BEGINOFSPEECH:
                mSpeechAnimation.setBackgroundResource(R.anim.speeching);
                // The cast throws ClassCastException unless R.anim.speeching inflates to an
                // AnimationDrawable; getBackground must come after setBackgroundResource so that
                // it returns the drawable just set.
                mSpeechAnimationD = (AnimationDrawable) mSpeechAnimation.getBackground();
                mSpeechAnimationD.start();
                break;
            default:
                break;
            }
            mSpeechPositive.setText(getResources().getString(R.string.speech_cancel));
        } else if (ENDOFSPEECH == status) {
            if (null != mSpeechAnimationD) {
                mSpeechAnimationD.stop();
            }
            mSpeechTitle.setText(getResources().getString(R.string.speech_recognizer));
            mSpeechAnimation.setBackgroundResource(R.anim.recognizering_now);
            mSpeechPositive.setText(getResources().getString(R.string.speech_cancel));
            mSpeechAnimationD = (AnimationDrawable) mSpeechAnimation.getBackground();
            mSpeechAnimationD.start();
        } else if (SPEECHERROR == status) {
            if (null != mSpeechAnimationD) {
                mSpeechAnimationD.stop();
            }
            mSpeechIconCenterReplace.setVisibility(View.GONE);
            // Error codes with no case here, such as ERRORRECOGNIZERBUSY (8), keep whatever title
            // the previous state set, while the icon and button still take the error look.
            switch (errorNum) {
            case ERRORSERVER:
                mSpeechTitle.setText(getResources().getString(R.string.speech_error_server));
                break;
            case AUDIOERROR:
                mSpeechTitle.setText(getResources().getString(R.string.speech_error_audio));
                break;
            case CLIENTERROR:
                mSpeechTitle.setText(getResources().getString(R.string.speech_error_client));
                break;
            case SPEECHTIMEOUT:
                mSpeechTitle.setText(getResources().getString(R.string.speech_error_speechtimeout));
                break;
            case NORESULT:
                mSpeechTitle.setText(getResources().getString(R.string.speech_error_noresult));
                break;
            case RESPONSETIMEOUT:
                mSpeechTitle
                        .setText(getResources().getString(R.string.speech_error_responsetimeout));
                break;
            default:
                break;
            }
            // mSpeechAnimationD is not cleared in this branch, so the next state change calls stop
            // on the animation that has already been stopped.
            mSpeechAnimation.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.ic_voice_disable));

            // Only the label changes to speech_ok; the click listener still calls cancleIspeech.
            mSpeechPositive.setText(getResources().getString(R.string.speech_ok));
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec from the parent is replaced by AT_MOST the screen width taken from
        // Environment, so the panel never measures wider than the screen; the height spec passes
        // through unchanged.
        Environment env = Environment.getInstance();
        super.onMeasure(MeasureSpec.makeMeasureSpec(env.getScreenWidth(), MeasureSpec.AT_MOST),
                heightMeasureSpec);
    }
}
