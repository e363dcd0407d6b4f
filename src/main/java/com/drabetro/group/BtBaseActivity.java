/*
 * Base activity giving subclasses helpers for a progress dialog and long toasts, plus Bluetooth
 * adapter, view and dialog fields for them to fill in; showPD and dismissPD share the pd field.
 */
package com.drabetro.group;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class BtBaseActivity extends Activity
{
	/**
	 * Left null here; nothing in this class assigns it.
	 */
	protected BluetoothAdapter btAdapter = null;
	protected ProgressDialog pd;
	protected View typedialog;
	protected Dialog kamidialog, shuakadialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void showPD(String msg, boolean cancelable,
			android.content.DialogInterface.OnCancelListener listener)
	{
		pd = new ProgressDialog(this);
		pd.setMessage(msg);
		pd.setCancelable(cancelable);
		pd.setOnCancelListener(listener);
		pd.show();
	}

	protected void dismissPD() {
		// Does nothing when no dialog was created or it is already hidden, and clearing pd
		// afterwards turns a repeated call into a no-op.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}
  protected void showToast(String msg) {
	  Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
  }

}
