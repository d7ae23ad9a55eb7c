package com.melnovex;

/**
 * Told by the Google Play downloader what happens to the expansion file.
 */
public interface ExpansionFileCallback
{
	/** the expansion file is missing or incomplete: older copies are to be removed */
	public void onExpansionFileCleanPrevious();

	/** the expansion file is complete and the game can start from it */
	public void onExpansionFileDataReady();
}
