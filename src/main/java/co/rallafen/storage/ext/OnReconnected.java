package co.rallafen.storage.ext;

import co.rallafen.storage.StorageRef;

/**
 * Callback that receives the StorageRef through run; same signature as OnConnected.
 */
public interface OnReconnected {
	void run(StorageRef storage);
}
