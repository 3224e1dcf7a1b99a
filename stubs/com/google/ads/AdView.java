/*
 * Plain stand-in for the old AdMob SDK's AdView (an ad service; no registry serves that SDK). It
 * inflates from a layout and loads nothing, so no ad is shown.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Ad attributes in the layout go unread here; the AdMob view read its ad unit and size from
	 * them.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
