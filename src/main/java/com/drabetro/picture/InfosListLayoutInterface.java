/*
 * Declares one callback taking two int positions and a boolean flag.
 */
package com.drabetro.picture;

public interface InfosListLayoutInterface {
	
	public void onCurChileCtrlScreen(int place, int onScreen,boolean overture);

}
