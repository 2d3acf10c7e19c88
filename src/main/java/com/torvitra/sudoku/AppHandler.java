package com.torvitra.sudoku;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the Bundle of each message posted by the libraries' callbacks to the activity, on the main thread.
 */
public class AppHandler extends Handler {

	private final AppActivity activity;

	public AppHandler(AppActivity activity) {
		// Binding to the main looper runs handleMessage on the UI thread, whichever thread posts.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		activity.refresh(message.getData());
	}
}
