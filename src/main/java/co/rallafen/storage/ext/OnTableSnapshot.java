package co.rallafen.storage.ext;

import co.rallafen.storage.TableSnapshot;

/**
 * Callback that receives a TableSnapshot through its single run method.
 */
public interface OnTableSnapshot {
	void run(TableSnapshot tableSnapshot);
}
