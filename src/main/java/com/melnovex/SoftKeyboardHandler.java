package com.melnovex;

import android.view.Window;

/**
 * Shows and hides the soft keyboard for the engine's text input.
 */
public interface SoftKeyboardHandler
{
	public void onShowKeyboard(Window window);

	public void onHideKeyboard(Window window);
}
