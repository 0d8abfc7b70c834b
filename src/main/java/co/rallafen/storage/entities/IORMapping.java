/*
 * Contract for entities that turn themselves into string-keyed maps.
 */
package co.rallafen.storage.entities;

import java.util.Map;

public interface IORMapping {

	Map<String, Object> map();
}
