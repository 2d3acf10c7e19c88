package com.torvitra.sudoku;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.google.gson.Gson;

/**
 * What the game (GameView) and the handler (AppHandler) need from the activity that shows them.
 */
public interface AppActivity {

	/**
	 * Called on the main thread by AppHandler with each posted message's Bundle.
	 */
	void onGameOver();

	void onTimeChange();

	void onGameChange();

	void onError();

	void playSound(int soundId);

	int getPixels(int dpSize);

	void refresh(Bundle bundle);

	Gson getJson();

	boolean isInFront();

	boolean isPlaying();

	AssetManager getAssets();
}
