package co.rallafen.storage.ext;

import co.rallafen.storage.ItemSnapshot;

/**
 * Callback that receives one ItemSnapshot through its single run method.
 */
public interface OnItemSnapshot {
	void run(ItemSnapshot itemSnapshot);
}
