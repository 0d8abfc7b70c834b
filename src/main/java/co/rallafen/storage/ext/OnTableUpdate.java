package co.rallafen.storage.ext;

/**
 * Callback that receives a key string and a values string.
 */
public interface OnTableUpdate {
	void run(String key, String values);
}
