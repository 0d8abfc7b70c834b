package co.rallafen.storage.ext;

import co.rallafen.storage.entities.Heartbeat;

/**
 * Callback that receives a Heartbeat holding active, fails and time settings.
 */
public interface OnHeartbeat {
	void run(Heartbeat heartbeat);
}
