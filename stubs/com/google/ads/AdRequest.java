/*
 * Plain stand-in for the old AdMob SDK's AdRequest (see AdView): it carries nothing.
 */
package com.google.ads;

public class AdRequest {

	public void setTesting(boolean testing) {
	}
}
