/*
 * Stops the shared media player's sound whenever the fragment pauses, after the inherited pause
 * handling.
 */
package com.study.library.fragment;

import com.study.library.tools.LocalMediaPlayer;

public abstract class BaseSoundFragment extends BaseUploadImageFragment{
    @Override
    public void onPause() {
        super.onPause();
        LocalMediaPlayer.getInstance().stopPlaySound();
    }
}
