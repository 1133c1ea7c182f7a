/*
 * Stand-in for the sign-in library: who makes the current call.
 */
package org.cytato.common.authorization.library.utils;

public class Caller {

	private final Client client;

	public Caller(String clientId) {
		this.client = new Client(clientId);
	}

	public Client getClient() {
		return client;
	}

	public static class Client {

		private final String id;

		public Client(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
