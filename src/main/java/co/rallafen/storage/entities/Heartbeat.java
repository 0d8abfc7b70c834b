/*
 * Holds heartbeat settings as nullable boxed values: the no-argument constructor leaves all three
 * null, while the three-argument one runs the setters, so an out-of-range fails or time throws
 * StorageException before any later field is set.
 */
package co.rallafen.storage.entities;

import co.rallafen.storage.ext.StorageException;

public class Heartbeat {

	Boolean active;
	Integer fails;
	Integer time;

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Integer getFails() {
		return fails;
	}

	public void setFails(Integer fails) throws StorageException {
		if (fails <= 0 || fails >= 7)
			throw new StorageException(
					"Parameter 'fails' must be between 1 and 6.");
		this.fails = fails;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) throws StorageException {
		// Both bounds are exclusive: 9 and 61 fail, while 10 and 60 pass.
		if (time <= 9 || time >= 61)
			throw new StorageException(
					"Parameter 'time' must be between 10 and 60.");
		this.time = time;
	}

	public Heartbeat() {
		active = null;
		fails = null;
		time = null;
	}

	public Heartbeat(Boolean active, Integer fails, Integer time)
			throws StorageException {
		this.setActive(active);
		this.setFails(fails);
		this.setTime(time);
	}
}
