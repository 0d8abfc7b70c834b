/*
 * Carries read and write capacity numbers and exposes them through map() as "read" and "write"
 * entries.
 */
package co.rallafen.storage.entities;

import java.util.HashMap;
import java.util.Map;

public class Throughput implements IORMapping {
	private Integer read;
	private Integer write;

	Integer getRead() {
		return this.read;
	}

	/**
	 * The setters take primitive int and cannot store null; the constructor accepts null Integers,
	 * which map() passes through unchanged.
	 */
	void setRead(int read) {
		this.read = read;
	}

	Integer getWrite() {
		return this.write;
	}

	void setWrite(int write) {
		this.write = write;
	}

	public Throughput(Integer read, Integer write) {
		this.read = read;
		this.write = write;
	}

	@Override
	public Map<String, Object> map() {
		Map<String, Object> throughputMap = new HashMap<String, Object>();
		throughputMap.put("read", this.getRead());
		throughputMap.put("write", this.getWrite());
		return throughputMap;
	}
}
