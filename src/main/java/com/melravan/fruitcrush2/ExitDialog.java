/*
 * Builds the exit prompt from the exitdialog layout and fills its promo panel from the MyApp
 * arrays at one random index. Three click listeners then capture the context and that index: one
 * opens the store page, one leaves, and one closes the prompt.
 */
package com.melravan.fruitcrush2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvator.util.MyApp;

import org.andengine.util.math.MathUtils;

/**
 * Asks whether to leave. Yes finishes the activity and No closes the dialog. It also shows one
 * of the maker's other games, whose store page opens on a tap.
 */
public class ExitDialog extends Dialog {

	public ExitDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.exitdialog);
		// AndEngine's MathUtils.random includes both ends, so the index runs from 0 to APP_NUM-1.
		// It is then read from appId, appName, appInfo and intents alike, so all four arrays need
		// at least APP_NUM entries.
		final int app = MathUtils.random(0, MyApp.APP_NUM - 1);
		((ImageView) findViewById(R.id.appicon)).setImageResource(MyApp.appId[app]);
		((TextView) findViewById(R.id.appname)).setText(MyApp.appName[app]);
		((TextView) findViewById(R.id.appinfo)).setText(MyApp.appInfo[app]);
		findViewById(R.id.appview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is the market scheme followed by the entry of intents at the same
				// index, and it is started from the context the dialog was built with.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MyApp.intents[app])));
			}
		});
		findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast means the dialog must be built with an Activity as its context, or a
				// tap on yes throws ClassCastException after the dialog has closed.
				dismiss();
				((Activity) context).finish();
			}
		});
		findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
