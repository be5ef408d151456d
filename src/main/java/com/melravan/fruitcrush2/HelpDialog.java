/*
 * Inflates the helpdialog layout in the given theme and adds no listeners of its own.
 */
package com.melravan.fruitcrush2;

import android.app.Dialog;
import android.content.Context;

/**
 * Tells how to play; its close button is R.id.clbutton.
 */
public class HelpDialog extends Dialog {

	public HelpDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.helpdialog);
	}
}
