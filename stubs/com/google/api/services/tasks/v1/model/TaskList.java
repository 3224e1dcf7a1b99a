/*
 * Stand-in for the TaskList model of Google's old Tasks v1 client (see Tasks). The app keys
 * HashMaps by TaskList and renames it while keyed, so equality is identity.
 */
package com.google.api.services.tasks.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public class TaskList extends GenericJson {
	@Key
	public String id;
	@Key
	public String title;

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
