/*
 * Part of the server stand-in: version check, user info, SMS codes, login, registration and
 * password reset. Parameter names and reply fields follow the app's login_part activities.
 */
package growupserver;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static growupserver.GrowServer.error;
import static growupserver.GrowServer.obj;
import static growupserver.GrowServer.ok;

public class AccountRoutes {

	/** Seconds before the same phone may get a new code (the app counts down from time_left). */
	static final int CODE_WAIT = 60;
	/** Seconds a code stays valid. */
	static final int CODE_LIFE = 600;
	/** Every account is a parent's account. */
	static final int ACTOR_TYPE = 1;
	static final long TOKEN_LIFE = 30L * 24 * 3600;

	private static final Random random = new Random();

	/** The last code sent to a phone, kept in store.shared under "sms_codes". */
	static class Code {
		String code;
		String type;
		long sentAt;
	}

	static void register(GrowServer server) {
		server.route("/zgl_v2/upgrade/", AccountRoutes::upgrade);
		server.route("/zgl_v2/user_info_get/", AccountRoutes::userInfo);
		server.route("/api/v2/phone_confirm/confirm", AccountRoutes::sendCode);
		server.route("/api/v2/phone_confirm/verify", AccountRoutes::verifyCode);
		server.route("/api/v2/oauth2/access_token", AccountRoutes::login);
		server.route("/api/v2/register/phone", AccountRoutes::registerPhone);
		server.route("/api/v2/reset_password/phone", AccountRoutes::resetPassword);
	}

	/**
	 * CHECK_UPDATE (device_type, current_version). The app prompts when last_version differs from
	 * its versionName; last_version is the system property growup.last_version (default "1.0").
	 */
	static Object upgrade(Req req) {
		String last = System.getProperty("growup.last_version", "1.0");
		String current = req.p("current_version");
		String desc = current.equals(last) ? "当前已是最新版本 " + last
				: "发现新版本 " + last + (current.isEmpty() ? "" : "（当前版本 " + current + "）") + "，修复已知问题，提升稳定性。";
		return ok(obj("last_version", last,
				"upgrade_desc", desc,
				"url", req.server.url() + "/static/download/growup.apk",
				"is_force", false,
				"device_type", req.p("device_type").isEmpty() ? "android" : req.p("device_type")));
	}

	/**
	 * GET_USER_INFO. 30002 (sent without "error", so the app's branch runs) while the child
	 * profile is incomplete; otherwise status 0 with the child's sex and birthday.
	 */
	static Object userInfo(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return invalidLogin();
		}
		if (!ProfileRoutes.profileComplete(user)) {
			return obj("status", 30002, "desc", "请先完善孩子资料", "response", obj("phone", user.phone));
		}
		return ok(obj("child_sex", user.profile.get("child_sex"),
				"child_birthday", user.profile.get("child_birthday"),
				"payment_status", 0,
				"question_status", ProfileRoutes.questionDone(user) ? 1 : 0,
				"display_name", user.name,
				"phone", user.phone));
	}

	/** GET_CODE (phone, type = register | password): makes a 6-digit code and prints it. */
	static Object sendCode(Req req) {
		String phone = req.p("phone");
		String type = req.p("type");
		if (!phone.matches("\\d{11}")) {
			return error("invalid_phone", "请输入正确的手机号");
		}
		if (!type.equals("register") && !type.equals("password")) {
			return error("invalid_type", "未知的验证码类型");
		}
		boolean known = req.server.store.byPhone(phone) != null;
		if (type.equals("register") && known) {
			return error("phone_exists", "该手机号已注册，请直接登录");
		}
		if (type.equals("password") && !known) {
			return error("phone_unknown", "该手机号尚未注册");
		}
		long now = System.currentTimeMillis() / 1000;
		Map<String, Code> codes = codes(req.server.store);
		synchronized (codes) {
			Code code = codes.get(phone);
			// Within the wait the same code stays valid and is not sent again.
			if (code != null && code.type.equals(type) && now - code.sentAt < CODE_WAIT) {
				int left = (int) (CODE_WAIT - (now - code.sentAt));
				System.out.println("SMS code for " + phone + " (" + type + "): " + code.code + " (still valid)");
				return codeReply(phone, left);
			}
			code = new Code();
			code.code = String.format("%06d", random.nextInt(1000000));
			code.type = type;
			code.sentAt = now;
			codes.put(phone, code);
			System.out.println("SMS code for " + phone + " (" + type + "): " + code.code);
		}
		return codeReply(phone, CODE_WAIT);
	}

	/** R1 reads time_left at the top level. */
	static Map<String, Object> codeReply(String phone, int left) {
		return obj("status", 0, "time_left", left, "response", obj("phone", phone, "time_left", left));
	}

	/** VERIFY_CODE (phone, confirm_code): success is a reply without "error". */
	static Object verifyCode(Req req) {
		String problem = checkCode(req.server.store, req.p("phone"), req.p("confirm_code"), null);
		if (problem != null) {
			return error("invalid_code", problem);
		}
		return ok(obj("phone", req.p("phone"), "verified", true));
	}

	/** LOGIN (grant_type=password, identity, password): the app reads the top-level fields. */
	static Object login(Req req) {
		if (!req.p("grant_type").equals("password")) {
			return error("unsupported_grant_type", "不支持的登录方式");
		}
		Store.User user = req.server.store.byPhone(req.p("identity"));
		if (user == null) {
			return error("invalid_grant", "该手机号尚未注册");
		}
		if (!user.password.equals(req.p("password"))) {
			return error("invalid_grant", "手机号或密码错误");
		}
		req.server.store.newTokens(user);
		return tokenReply(user);
	}

	/** REGIST_FINISH (display_name, phone, password, confirm_code): creates the account. */
	static Object registerPhone(Req req) {
		Store store = req.server.store;
		String phone = req.p("phone");
		String name = req.p("display_name").trim();
		String password = req.p("password");
		if (name.isEmpty()) {
			return error("invalid_name", "请输入您的用户名");
		}
		if (password.length() < 6) {
			return error("invalid_password", "密码长度至少6位");
		}
		Store.User user;
		synchronized (store) {
			if (store.byPhone(phone) != null) {
				return error("phone_exists", "该手机号已注册，请直接登录");
			}
			String problem = checkCode(store, phone, req.p("confirm_code"), "register");
			if (problem != null) {
				return error("invalid_code", problem);
			}
			user = store.create(phone, password, name);
			user.data.put("regist_date", LocalDate.now().toString());
			useCode(store, phone);
		}
		return tokenReply(user);
	}

	/** RESET_FINISH (phone, confirm_code, password): top-level status 0 on success. */
	static Object resetPassword(Req req) {
		Store store = req.server.store;
		String phone = req.p("phone");
		Store.User user = store.byPhone(phone);
		if (user == null) {
			return error("phone_unknown", "该手机号尚未注册");
		}
		if (req.p("password").length() < 6) {
			return error("invalid_password", "密码长度至少6位");
		}
		String problem = checkCode(store, phone, req.p("confirm_code"), "password");
		if (problem != null) {
			return error("invalid_code", problem);
		}
		user.password = req.p("password");
		// Old sessions end with the old password.
		store.newTokens(user);
		useCode(store, phone);
		return ok(obj("phone", phone, "desc", "密码已重置，请重新登录"));
	}

	/** The reply for an unknown actor_id + access_token. */
	public static Map<String, Object> invalidLogin() {
		return error("invalid_token", "登录已失效，请重新登录");
	}

	static Map<String, Object> tokenReply(Store.User user) {
		return obj("actor_id", user.id,
				"actor_type", ACTOR_TYPE,
				"access_token", user.token,
				"refresh_token", user.refreshToken,
				"token_type", "bearer",
				"expires_in", TOKEN_LIFE,
				"display_name", user.name,
				"phone", user.phone);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Code> codes(Store store) {
		synchronized (store.shared) {
			return (Map<String, Code>) store.shared.computeIfAbsent("sms_codes", k -> new HashMap<String, Code>());
		}
	}

	/** Null when the code is the phone's last code, still valid and of the type (null = any). */
	static String checkCode(Store store, String phone, String given, String type) {
		if (given.isEmpty()) {
			return "请输入验证码";
		}
		Map<String, Code> codes = codes(store);
		synchronized (codes) {
			Code code = codes.get(phone);
			if (code == null || (type != null && !code.type.equals(type))) {
				return "请先获取验证码";
			}
			if (System.currentTimeMillis() / 1000 - code.sentAt > CODE_LIFE) {
				return "验证码已过期，请重新获取";
			}
			if (!code.code.equals(given)) {
				return "验证码错误";
			}
		}
		return null;
	}

	static void useCode(Store store, String phone) {
		Map<String, Code> codes = codes(store);
		synchronized (codes) {
			codes.remove(phone);
		}
	}
}
