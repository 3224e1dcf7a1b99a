/*
 * Stand-in for the Task model of Google's old Tasks v1 client (see Tasks): the JSON fields of a
 * task, and the extra fields the app copies into its queue. Equality is identity.
 */
package com.google.api.services.tasks.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public class Task extends GenericJson {
	@Key
	public String id;
	@Key
	public String etag;
	@Key
	public String kind;
	@Key
	public String title;
	@Key
	public String notes;
	@Key
	public String status;
	@Key
	public String due;
	@Key
	public String completed;
	@Key
	public String parent;
	@Key
	public String position;
	@Key
	public String updated;
	@Key
	public String selfLink;
	@Key
	public Boolean deleted;
	@Key
	public Boolean hidden;

	public Object responseHeaders;
	public Object unknownFields;

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
