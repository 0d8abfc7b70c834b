package co.rallafen.storage.ext;

import co.rallafen.storage.StorageRef;

/**
 * Callback that receives the StorageRef through run; same signature as OnReconnected.
 */
public interface OnReconnecting {
	void run(StorageRef storage);
}
