package co.rallafen.storage.ext;

/**
 * Callback that receives an integer error code and a message string.
 */
public interface OnError {
	void run(Integer code, String message);
}
