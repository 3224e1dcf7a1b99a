/*
 * Stand-in for Google's old Tasks v1 client library (com.google.api.services.tasks.v1), which no
 * package registry serves. It holds only the members the app calls. Each execute() makes the
 * REST call of the public Tasks v1 API through the HttpTransport and JsonFactory it was given,
 * with the access token in the Authorization header, and throws HttpResponseException on a
 * non-2xx answer. rootUrl is the setting that points it at another server.
 */
package com.google.api.services.tasks.v1;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.http.json.JsonHttpParser;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;

import java.io.IOException;
import java.util.List;

public class Tasks {

	/** Where the requests go; Google's endpoint unless a run points it elsewhere. */
	public static String rootUrl = "https://www.googleapis.com/tasks/v1/";

	public final TasksOperations tasks = new TasksOperations();
	public final TasklistsOperations tasklists = new TasklistsOperations();
	public String accessKey;

	private final String applicationName;
	private final HttpRequestFactory requestFactory;
	private final JsonFactory jsonFactory;
	private String accessToken;

	public Tasks(String applicationName, HttpTransport transport, JsonFactory jsonFactory) {
		this.applicationName = applicationName;
		this.requestFactory = transport.createRequestFactory();
		this.jsonFactory = jsonFactory;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** One REST call; execute() sends it and parses the answer into the given type. */
	public class Call<T> {
		private final HttpMethod method;
		private final String path;
		private final Object content;
		private final Class<T> type;
		final GenericUrl url;

		Call(HttpMethod method, String path, Object content, Class<T> type) {
			this.method = method;
			this.path = path;
			this.content = content;
			this.type = type;
			this.url = new GenericUrl(rootUrl + path);
		}

		public T execute() throws IOException {
			if (accessKey != null) {
				url.put("key", accessKey);
			}
			HttpRequest request = requestFactory.buildRequest(method, url,
					content == null ? null : new JsonHttpContent(jsonFactory, content));
			request.getHeaders().setAuthorization("Bearer " + accessToken);
			request.getHeaders().setUserAgent(applicationName);
			request.addParser(new JsonHttpParser(jsonFactory));
			HttpResponse response = request.execute();
			if (type == Void.class) {
				response.ignore();
				return null;
			}
			return response.parseAs(type);
		}
	}

	public class TasksOperations {

		public class Move extends Call<Task> {
			public String parent;
			public String previous;

			Move(String tasklist, String task) {
				super(HttpMethod.POST, "lists/" + tasklist + "/tasks/" + task + "/move", null, Task.class);
			}

			@Override
			public Task execute() throws IOException {
				if (parent != null) {
					url.put("parent", parent);
				}
				if (previous != null) {
					url.put("previous", previous);
				}
				return super.execute();
			}
		}

		public class Delete extends Call<Void> {
			Delete(String tasklist, String task) {
				super(HttpMethod.DELETE, "lists/" + tasklist + "/tasks/" + task, null, Void.class);
			}
		}

		public Call<TaskItems> list(String tasklist) {
			return new Call<TaskItems>(HttpMethod.GET, "lists/" + tasklist + "/tasks", null, TaskItems.class);
		}

		public Call<Task> get(String tasklist, String task) {
			return new Call<Task>(HttpMethod.GET, "lists/" + tasklist + "/tasks/" + task, null, Task.class);
		}

		public Call<Task> insert(String tasklist, Task content) {
			return new Call<Task>(HttpMethod.POST, "lists/" + tasklist + "/tasks", content, Task.class);
		}

		public Call<Task> update(String tasklist, String task, Task content) {
			return new Call<Task>(HttpMethod.PUT, "lists/" + tasklist + "/tasks/" + task, content, Task.class);
		}

		public Move move(String tasklist, String task) {
			return new Move(tasklist, task);
		}

		public Delete delete(String tasklist, String task) {
			return new Delete(tasklist, task);
		}
	}

	public class TasklistsOperations {

		public Call<TaskListItems> list() {
			return new Call<TaskListItems>(HttpMethod.GET, "users/@me/lists", null, TaskListItems.class);
		}

		public Call<TaskList> get(String tasklist) {
			return new Call<TaskList>(HttpMethod.GET, "users/@me/lists/" + tasklist, null, TaskList.class);
		}

		public Call<TaskList> insert(TaskList content) {
			return new Call<TaskList>(HttpMethod.POST, "users/@me/lists", content, TaskList.class);
		}

		public Call<TaskList> update(String tasklist, TaskList content) {
			return new Call<TaskList>(HttpMethod.PUT, "users/@me/lists/" + tasklist, content, TaskList.class);
		}

		public Call<Void> delete(String tasklist) {
			return new Call<Void>(HttpMethod.DELETE, "users/@me/lists/" + tasklist, null, Void.class);
		}
	}

	/** The answer of tasks.list. */
	public static class TaskItems {
		/**
		 * Only items is read, so the nextPageToken the Tasks API sends for a list longer than one
		 * page is dropped and later pages are never fetched.
		 */
		@Key
		public List<Task> items;
	}

	/** The answer of tasklists.list. */
	public static class TaskListItems {
		/**
		 * As with tasks, no nextPageToken is read for task lists.
		 */
		@Key
		public List<TaskList> items;
	}
}
