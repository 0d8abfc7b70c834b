package co.rallafen.storage.ext;

/**
 * Callback with one method that receives a Boolean response value.
 */
public interface OnBooleanResponse {
	void run(Boolean response);
}
