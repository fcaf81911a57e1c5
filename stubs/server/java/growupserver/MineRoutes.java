/*
 * Part of the server stand-in: the "mine" tab and its screens (MineFragment, UserInfoActivity,
 * MentionActivity, FeedbackActivity). Every route needs a valid login (actor_id + access_token), but
 * upload_avatar and add_feedback, where the app sends actor_id alone, identify the user by it.
 *
 * What these routes read from other routes' data:
 * - user.name: the user name given at registration; shown as "nickname".
 * - user.profile "child_sex", "child_birthday" ("yyyy-MM-dd"): written by /zgl_v2/improve_user_info/.
 * - user.data "kiss_score", "calc_score": running score totals kept by the task routes (a Number or a
 *   numeric String); missing or unreadable counts as 0.
 *
 * What they keep:
 * - user.profile "relation" (relation code), "city" (state code + city code, e.g. "44" + "4401"),
 *   "child_nickname", and "child_sex" when an edit sends it.
 * - user.data "avatar": the name of the uploaded file in store.files (served at /static/NAME).
 * - user.data "reminders": a Map of the four reminder switches (Boolean), all true until first saved.
 * - store.shared "feedback": a List of Maps {actor_id, phone, qq, content, time}.
 */
package growupserver;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static growupserver.GrowServer.error;
import static growupserver.GrowServer.obj;
import static growupserver.GrowServer.ok;

public class MineRoutes {

	static final String[] REMINDERS = {"sleep_remind", "height_weight_remind", "early_nine_remind", "early_seven_remind"};

	/** Relations offered by the "我是" picker: {name, code}. */
	static final String[][] RELATIONS = {
		{"爸爸", "1"}, {"妈妈", "2"}, {"爷爷", "3"}, {"奶奶", "4"}, {"外公", "5"}, {"外婆", "6"}, {"其他", "7"}};

	/** States and their cities for the "所在城市" picker: state name, state code, then city name, code pairs. */
	static final String[][] CITIES = {
		{"北京", "11", "北京", "1101"},
		{"上海", "31", "上海", "3101"},
		{"江苏", "32", "南京", "3201", "苏州", "3205"},
		{"浙江", "33", "杭州", "3301", "宁波", "3302"},
		{"广东", "44", "广州", "4401", "深圳", "4403"},
		{"四川", "51", "成都", "5101"}};

	static void register(GrowServer server) {
		server.route("/zgl_v2/profile/", MineRoutes::mineInfo);
		server.route("/zgl_v2/profile_info/", MineRoutes::userInfo);
		server.route("/zgl_v2/profile_info_update/", MineRoutes::updateUserInfo);
		server.route("/zgl_v2/upload_avatar/", MineRoutes::uploadAvatar);
		server.route("/zgl_v2/favourate_info/", MineRoutes::reminders);
		server.route("/zgl_v2/update_favourate/", MineRoutes::updateReminders);
		server.route("/zgl_v2/add_feedback/", MineRoutes::feedback);
	}

	/** GET MINE_INFO (MineFragment): the summary card of the mine tab. */
	static Object mineInfo(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		synchronized (user) {
			Period age = age(user);
			return ok(obj(
				"avatar", avatarUrl(req, user),
				"nickname", str(user.name),
				"age_info", ageInfo(age),
				"child_sex", str(user.profile.get("child_sex")),
				"month_age", age == null ? 0 : (int) age.toTotalMonths(),
				"kiss_score", score(user.data.get("kiss_score")),
				"calc_score", score(user.data.get("calc_score"))));
		}
	}

	/** GET GET_MINE_INFO (UserInfoActivity): the editable profile plus the picker lists. */
	static Object userInfo(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		synchronized (user) {
			return ok(userInfoOf(req, user));
		}
	}

	static Map<String, Object> userInfoOf(Req req, Store.User user) {
		String relation = str(user.profile.get("relation"));
		String city = str(user.profile.get("city"));
		List<Object> relations = new ArrayList<Object>();
		for (String[] r : RELATIONS) {
			relations.add(obj("name", r[0], "code", r[1]));
		}
		List<Object> states = new ArrayList<Object>();
		for (String[] s : CITIES) {
			List<Object> cities = new ArrayList<Object>();
			for (int i = 2; i + 1 < s.length; i += 2) {
				cities.add(obj("name", s[i], "code", s[i + 1]));
			}
			states.add(obj("name", s[0], "code", s[1], "states", cities));
		}
		return obj(
			"child_birthday", str(user.profile.get("child_birthday")),
			"child_sex", str(user.profile.get("child_sex")),
			"child_nickname", str(user.profile.get("child_nickname")),
			"nickname", str(user.name),
			"avatar", avatarUrl(req, user),
			"relation", relation,
			"relation_name", relationName(relation),
			"city_code", city,
			"city_name", cityName(city),
			"relation_config", relations,
			"city_config", obj("config", states));
	}

	/**
	 * POST UPDATE_MY_INFO: relation (code), city (state code + city code, or the state code alone),
	 * child_nickname, child_sex. An empty or missing value leaves that field as it is (the app sends
	 * city "" when the city picker was not used).
	 */
	static Object updateUserInfo(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		String relation = req.p("relation").trim();
		String city = req.p("city").trim();
		String nickname = req.p("child_nickname").trim();
		String sex = req.p("child_sex").trim();
		if (!relation.isEmpty() && relationName(relation).isEmpty()) {
			return error("relation", "未知的关系: " + relation);
		}
		if (!city.isEmpty() && cityName(city).isEmpty()) {
			return error("city", "未知的城市: " + city);
		}
		if (nickname.length() > 20) {
			return error("child_nickname", "宝宝昵称不能超过20个字");
		}
		if (!sex.isEmpty() && !sex.equals("boy") && !sex.equals("girl")) {
			return error("child_sex", "性别只能是 boy 或 girl");
		}
		synchronized (user) {
			putIfGiven(user.profile, "relation", relation);
			putIfGiven(user.profile, "city", city);
			putIfGiven(user.profile, "child_nickname", nickname);
			putIfGiven(user.profile, "child_sex", sex);
			return ok(userInfoOf(req, user));
		}
	}

	/** Multipart POST UPLOAD_IMG, file field "avatar": keeps the image and returns its URL. */
	static Object uploadAvatar(Req req) {
		Store.User user = actor(req);
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		byte[] image = req.files.get("avatar");
		if (image == null || image.length == 0) {
			return error("avatar", "没有收到头像图片");
		}
		if (!isImage(image)) {
			return error("avatar", "头像必须是 PNG 或 JPEG 图片");
		}
		String name = "avatar_" + user.id + "_" + UUID.randomUUID().toString().replace("-", "") + ".png";
		String old;
		synchronized (user) {
			old = (String) user.data.put("avatar", name);
		}
		synchronized (req.server.store.files) {
			req.server.store.files.put(name, image);
			if (old != null) {
				req.server.store.files.remove(old);
			}
		}
		return ok(obj("avatar", req.server.url() + "/static/" + name));
	}

	/** GET GET_MENTION: the four reminder switches. */
	static Object reminders(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		synchronized (user) {
			return ok(new LinkedHashMap<String, Object>(remindersOf(user)));
		}
	}

	/** POST UPDATE_MENTION: each switch "true" or "false"; a missing one stays as it is. */
	static Object updateReminders(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		for (String key : REMINDERS) {
			String value = req.p(key);
			if (!value.isEmpty() && !value.equals("true") && !value.equals("false")) {
				return error(key, key + " 只能是 true 或 false");
			}
		}
		synchronized (user) {
			Map<String, Object> reminders = remindersOf(user);
			for (String key : REMINDERS) {
				if (!req.p(key).isEmpty()) {
					reminders.put(key, Boolean.valueOf(req.p(key)));
				}
			}
			return ok(new LinkedHashMap<String, Object>(reminders));
		}
	}

	/** POST FEEDBACK: phone, tencent (QQ), content. */
	@SuppressWarnings("unchecked")
	static Object feedback(Req req) {
		Store.User user = actor(req);
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		String content = req.p("content").trim();
		String phone = req.p("phone").trim();
		String qq = req.p("tencent").trim();
		if (content.isEmpty()) {
			return error("content", "请填写反馈内容");
		}
		if (content.length() > 500) {
			return error("content", "反馈内容不能超过500个字");
		}
		if (!phone.matches("[0-9+\\- ]{0,20}")) {
			return error("phone", "手机号码格式不正确");
		}
		if (!qq.matches("[0-9]{0,15}")) {
			return error("tencent", "QQ号码格式不正确");
		}
		Map<String, Object> shared = req.server.store.shared;
		synchronized (shared) {
			List<Object> list = (List<Object>) shared.get("feedback");
			if (list == null) {
				list = new ArrayList<Object>();
				shared.put("feedback", list);
			}
			list.add(obj("actor_id", user.id, "phone", phone, "qq", qq, "content", content,
				"time", java.time.LocalDateTime.now().toString()));
			return ok(obj("feedback_id", list.size()));
		}
	}

	/** The user named by actor_id alone, or null. */
	static Store.User actor(Req req) {
		synchronized (req.server.store) {
			return req.server.store.users.get(req.pInt("actor_id", 0));
		}
	}

	/** The user's reminder map in user.data, created with every switch on. Call with the user locked. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> remindersOf(Store.User user) {
		Map<String, Object> reminders = (Map<String, Object>) user.data.get("reminders");
		if (reminders == null) {
			reminders = new LinkedHashMap<String, Object>();
			for (String key : REMINDERS) {
				reminders.put(key, Boolean.TRUE);
			}
			user.data.put("reminders", reminders);
		}
		return reminders;
	}

	static String avatarUrl(Req req, Store.User user) {
		Object name = user.data.get("avatar");
		return name == null ? "" : req.server.url() + "/static/" + name;
	}

	/** The child's age from profile child_birthday ("yyyy-MM-dd"), or null when unknown. */
	static Period age(Store.User user) {
		String[] parts = str(user.profile.get("child_birthday")).trim().split("-");
		try {
			LocalDate birth = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			LocalDate today = LocalDate.now();
			return birth.isAfter(today) ? null : Period.between(birth, today);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** "3岁2个月", "3岁", "5个月", "12天"; "" when the birthday is unknown. */
	static String ageInfo(Period age) {
		if (age == null) {
			return "";
		}
		if (age.getYears() > 0) {
			return age.getYears() + "岁" + (age.getMonths() > 0 ? age.getMonths() + "个月" : "");
		}
		return age.getMonths() > 0 ? age.getMonths() + "个月" : age.getDays() + "天";
	}

	static String relationName(String code) {
		for (String[] r : RELATIONS) {
			if (r[1].equals(code)) {
				return r[0];
			}
		}
		return "";
	}

	/** "广东 广州" for "444401", "广东" for "44", "" for anything unknown. */
	static String cityName(String code) {
		for (String[] s : CITIES) {
			if (code.equals(s[1])) {
				return s[0];
			}
			for (int i = 2; i + 1 < s.length; i += 2) {
				if (code.equals(s[1] + s[i + 1])) {
					return s[0] + " " + s[i];
				}
			}
		}
		return "";
	}

	static boolean isImage(byte[] b) {
		boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
		return png || jpeg;
	}

	static int score(Object value) {
		try {
			return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	static void putIfGiven(Map<String, Object> map, String key, String value) {
		if (!value.isEmpty()) {
			map.put(key, value);
		}
	}
}
