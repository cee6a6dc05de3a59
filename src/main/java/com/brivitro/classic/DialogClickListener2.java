/*
 * Clears showingTrackInfo on a dialog button click; the button value is ignored, so every button
 * has the same effect.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
    DialogClickListener2(final Radio116833 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button)
    {
    	radio.showingTrackInfo = false;
    }
    
    final Radio116833 radio;
}
