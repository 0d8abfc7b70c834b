package co.rallafen.storage.ext;

import ibt.ortc.api.Presence;

/**
 * Callback that receives a Presence object from the ortc API package.
 */
public interface OnPresence {
	void run(Presence presence);
}
