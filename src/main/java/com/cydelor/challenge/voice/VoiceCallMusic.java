/*
 * Plays the raw call sound through a single MediaPlayer held by a lazily created singleton, and
 * init must supply a Context before play or replay. Both play methods first stop and release any
 * current player, so at most one player exists at a time. stop nulls the field, so repeated calls
 * do nothing.
 */
package com.cydelor.challenge.voice;

import android.content.Context;
import android.media.MediaPlayer;

import com.cydelor.challenge.R;

public class  VoiceCallMusic implements  VoiceMusicImpl{

    Context mContext;
    MediaPlayer mPlayer;
    private VoiceCallMusic() {
    }

    /**
     * Being volatile, together with the double-checked lock in getInstance, keeps other threads
     * from seeing a partly built instance.
     */
    private static volatile VoiceCallMusic voiceCallMusic = null;
    public static VoiceCallMusic getInstance() {
        if (voiceCallMusic == null) {
            synchronized (VoiceCallMusic.class) {
                if (voiceCallMusic == null) {
                    voiceCallMusic = new VoiceCallMusic();
                }
            }
        }
        return voiceCallMusic;
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void play(int type) {
        stop();

        if(type == 0) {
            mPlayer = MediaPlayer.create(mContext, R.raw.call);
        }else if(1 == type){
            mPlayer = MediaPlayer.create(mContext, R.raw.call);
        }
        mPlayer.start();
    }

    @Override
    public void replay(int type) {
        stop();
        if(type == 0) {
            mPlayer = MediaPlayer.create(mContext, R.raw.call);
        }else if(1 == type){
            mPlayer = MediaPlayer.create(mContext, R.raw.call);
        }

        // MediaPlayer.create returns null on failure, and a type other than 0 or 1 leaves the
        // field null after stop.
        if(null == mPlayer) {
            return;
        }

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The first playthrough runs once; on completion it restarts with looping on, so
                // after that the sound repeats without this callback.
                mPlayer.start();
                mPlayer.setLooping(true);
            }
        });

        mPlayer.start();
    }

    @Override
    public void stop() {
        if(null != mPlayer) {
            mPlayer.setOnCompletionListener(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
