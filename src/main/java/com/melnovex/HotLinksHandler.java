package com.melnovex;

/**
 * Opens a link that the engine asks for; JNILib checks the URL first.
 */
public interface HotLinksHandler
{
	public void onHotLinks(String url);
}
