/* Part of the server stand-in: what the app has sent, kept in memory while the server runs. */
package growupserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

	public static class User {
		public int id;
		public String phone;
		public String password;
		public String name;
		public String token;
		public String refreshToken;
		/** The child's profile as the app sent it (child_sex, child_birthday, heights, ...). */
		public final Map<String, Object> profile = new LinkedHashMap<String, Object>();
		/** Everything else a route keeps for this user, under the route's own keys. */
		public final Map<String, Object> data = new HashMap<String, Object>();
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** Uploaded files served back under /static/NAME. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Anything shared by all users (feedback, push registrations...), under the route's own keys. */
	public final Map<String, Object> shared = new HashMap<String, Object>();
	private int nextId = 1;

	public synchronized User byPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User byToken(int id, String token) {
		User user = users.get(id);
		return user != null && user.token != null && user.token.equals(token) ? user : null;
	}

	public synchronized User create(String phone, String password, String name) {
		User user = new User();
		user.id = nextId++;
		user.phone = phone;
		user.password = password;
		user.name = name;
		newTokens(user);
		users.put(user.id, user);
		return user;
	}

	public synchronized void newTokens(User user) {
		user.token = UUID.randomUUID().toString().replace("-", "");
		user.refreshToken = UUID.randomUUID().toString().replace("-", "");
	}
}
