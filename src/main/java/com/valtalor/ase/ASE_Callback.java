package com.valtalor.ase;

/**
 * Event indices are scoped per plugin, so the same number means different events in different
 * plugins.
 */
public interface ASE_Callback {
	/** send callback (index of event, message) */
    public void SendMessage(int nEventIndex, String sMessage);
}
