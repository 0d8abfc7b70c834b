package co.rallafen.storage.ext;

import co.rallafen.storage.StorageRef;

/**
 * Callback that receives a StorageRef instance through its single run method.
 */
public interface OnConnected {
	void run(StorageRef storage);
}
