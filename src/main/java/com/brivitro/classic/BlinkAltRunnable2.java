package com.brivitro.classic;

import android.view.View;

final class BlinkAltRunnable2 implements Runnable {

    final Radio116839 radio;

    BlinkAltRunnable2(Radio116839 activity) {
        this.radio = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing changes, not even the flag.
        if(this.radio.currentTimeView != null) {
        	if(this.radio.blinkVisible) {
        		this.radio.currentTimeView.setVisibility(View.VISIBLE);
        	}else {
        		this.radio.currentTimeView.setVisibility(View.INVISIBLE);
        	}
        	// blinkVisible serves as the blink phase here. Each run flips it, so two runs make
        	// one blink.
        	this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
