/*
 * Stands in for the app's backend server: the in-memory data and the work of each endpoint the
 * teacher app calls (see ReplacementServer for the HTTP side and the seed format).
 */
package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import replacement.ReplacementServer.Fail;
import replacement.ReplacementServer.Req;

final class Endpoints {
	static final String[] TABLES = { "teachers", "students", "circles", "posts", "comments", "questions", "messages", "withdrawals" };
	static final long ANSWER_WINDOW = 30 * 60 * 1000L;
	static final long SMS_LIFETIME = 10 * 60 * 1000L;
	static final double GOLD_TO_YUAN = 0.1;
	static final String BUCKET = "teacher-media";
	static final String UPYUN_SECRET = "replacement-form-api-secret";
	static final int[] LEVEL_START = { 0, 100, 300, 700, 1500, 3100, 6300, 12700, 25500 };
	static final String[] LEVEL_NAMES = { "学童", "书生", "秀才", "举人", "贡士", "进士", "探花", "榜眼", "状元" };

	static final Map<String, Map<Long, JSONObject>> db = new HashMap<>();
	static final Map<String, Long> ids = new HashMap<>();
	static final Map<String, JSONObject> sms = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static long lastTime;

	// ---- state ----

	static void reset(File seedFile) throws IOException {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		db.clear();
		ids.clear();
		sms.clear();
		files.clear();
		JSONObject seededFiles = seed.getJSONObject("files");
		for (String key : seededFiles == null ? new java.util.HashSet<String>() : seededFiles.keySet()) {
			files.put(key, seededFiles.getString(key).getBytes(StandardCharsets.UTF_8));
		}
		for (String t : TABLES) {
			db.put(t, new LinkedHashMap<>());
			JSONArray rows = seed.getJSONArray(t);
			for (int i = 0; rows != null && i < rows.size(); i++) {
				note(t, rows.getJSONObject(i));
			}
		}
		for (Object o : seed.getJSONArray("questions") == null ? new JSONArray() : seed.getJSONArray("questions")) {
			JSONObject q = (JSONObject) o;
			if (q.containsKey("answers")) {
				q.put("otherAnswers", q.remove("answers"));
			}
			note("answerings", q.getJSONObject("answering"));
			for (JSONObject a : answersOf(q)) {
				note("answers", a);
				for (Object c : a.getJSONArray("additionalComments") == null ? new JSONArray() : a.getJSONArray("additionalComments")) {
					note("additionalComments", (JSONObject) c);
				}
			}
		}
		for (Object o : seed.getJSONArray("teachers") == null ? new JSONArray() : seed.getJSONArray("teachers")) {
			JSONObject tags = ((JSONObject) o).getJSONObject("tags");
			note("certificates", tags == null ? null : tags.getJSONObject("certificate"));
		}
		for (String t : TABLES) {
			JSONArray rows = seed.getJSONArray(t);
			for (int i = 0; rows != null && i < rows.size(); i++) {
				JSONObject row = rows.getJSONObject(i);
				db.get(t).put(id(t, row), row);
			}
		}
		fillDerived();
	}

	private static void note(String kind, JSONObject o) {
		if (o != null && o.get("id") != null) {
			ids.merge(kind, o.getLongValue("id"), Math::max);
		}
	}

	private static long nextId(String kind) {
		return ids.merge(kind, 1L, Long::sum);
	}

	private static long id(String kind, JSONObject o) {
		if (o.get("id") == null) {
			o.put("id", nextId(kind));
		}
		return o.getLongValue("id");
	}

	private static void fillDerived() {
		long now = System.currentTimeMillis();
		for (JSONObject q : db.get("questions").values()) {
			q.computeIfAbsent("createdTime", k -> tick());
			q.putIfAbsent("teacherId", 0);
			q.putIfAbsent("gold", 0);
			putUniqueWeight(q, "questions");
			q.putIfAbsent("smallPicUrl", q.getString("picUrl"));
			JSONObject an = q.getJSONObject("answering");
			if (an != null) {
				id("answerings", an);
				an.put("questionId", q.get("id"));
				an.putIfAbsent("createdTime", an.get("remainTime") == null ? now : now - (ANSWER_WINDOW - an.getLongValue("remainTime")));
				an.remove("remainTime");
			}
			for (JSONObject a : answersOf(q)) {
				id("answers", a);
				a.put("questionId", q.get("id"));
				a.computeIfAbsent("createdTime", k -> tick());
				a.putIfAbsent("status", "UNPAID");
				a.putIfAbsent("isJudging", false);
				a.putIfAbsent("soundTime", 0);
				a.putIfAbsent("additionalComments", new JSONArray());
				for (Object c : a.getJSONArray("additionalComments")) {
					JSONObject ac = (JSONObject) c;
					id("additionalComments", ac);
					ac.put("answerId", a.get("id"));
					ac.computeIfAbsent("createdTime", k -> tick());
					ac.putIfAbsent("soundTime", 0);
				}
			}
			if (q.get("status") == null) {
				JSONObject a = q.getJSONObject("answer");
				q.put("status", an != null ? "ANSWERING" : a == null ? "READY" : "PAID".equals(a.getString("status")) ? "ANSWERED_PAID"
						: "UNPAID".equals(a.getString("status")) ? "ANSWERED_UNPAID" : "REFUNDING");
			}
		}
		for (JSONObject p : db.get("posts").values()) {
			p.computeIfAbsent("createdTime", k -> tick());
			putUniqueWeight(p, "posts");
			p.putIfAbsent("smallPicUrl", p.getString("picUrl"));
			p.putIfAbsent("totalZans", 0);
			p.put("isStick", p.getBooleanValue("isStick") || p.getString("weight").startsWith("2"));
			p.putIfAbsent("zans", new JSONArray());
		}
		Map<Long, Integer> floors = new HashMap<>();
		List<JSONObject> comments = new ArrayList<>(db.get("comments").values());
		comments.forEach(c -> c.computeIfAbsent("createdTime", k -> tick()));
		comments.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("createdTime")).thenComparingLong(c -> c.getLongValue("id")));
		for (JSONObject c : comments) {
			c.putIfAbsent("smallPicUrl", c.getString("picUrl"));
			c.putIfAbsent("userType", "STUDENT");
			JSONObject user = user(c.getString("userType"), c.getLongValue("userId"));
			if (user != null) {
				c.putIfAbsent("name", user.getString("name"));
			}
			floors.merge(c.getLongValue("postId"), c.getIntValue("floor"), Math::max);
		}
		for (JSONObject c : comments) {
			if (c.get("floor") == null) {
				c.put("floor", floors.merge(c.getLongValue("postId"), 1, Integer::sum));
			}
		}
		for (JSONObject p : db.get("posts").values()) {
			p.putIfAbsent("totalComments", comments.stream().filter(c -> c.getLongValue("postId") == p.getLongValue("id")).count());
		}
		for (JSONObject t : db.get("teachers").values()) {
			fillUser(t);
			t.putIfAbsent("offerMoney", 0);
			t.putIfAbsent("firstRegist", false);
			if (t.getString("password") != null) {
				t.put("password", t.getString("password").toLowerCase());
			}
			if (certificate(t) != null) {
				id("certificates", certificate(t));
				certificate(t).put("teacherId", t.get("id"));
			} else if (t.getBooleanValue("certificate")) {
				newCertificate(t, t.getString("name"), "SUCCESS");
			}
		}
		for (JSONObject s : db.get("students").values()) {
			fillUser(s);
			long id = s.getLongValue("id");
			s.putIfAbsent("questionCount", db.get("questions").values().stream().filter(q -> q.getLongValue("studentId") == id).count());
			s.putIfAbsent("postCount", db.get("posts").values().stream().filter(p -> p.getLongValue("studentId") == id).count());
		}
		for (JSONObject m : db.get("messages").values()) {
			m.computeIfAbsent("createdTime", k -> tick());
			Object d = m.get("description");
			if (d != null && !(d instanceof String)) {
				m.put("description", json(d));
			}
		}
		for (JSONObject w : db.get("withdrawals").values()) {
			w.putIfAbsent("status", "REQUEST");
			w.computeIfAbsent("createdTime", k -> tick() / 1000);
		}
	}

	private static void fillUser(JSONObject u) {
		u.putIfAbsent("smallAvatar", u.getString("avatar"));
		u.putIfAbsent("gold", 0);
		u.putIfAbsent("experience", 0);
		int exp = u.getIntValue("experience");
		int level = 1;
		while (level < LEVEL_START.length && exp >= LEVEL_START[level]) {
			level++;
		}
		u.putIfAbsent("level", level);
		u.putIfAbsent("levelName", LEVEL_NAMES[level - 1]);
		u.putIfAbsent("startExperience", LEVEL_START[level - 1]);
		u.putIfAbsent("nextExperience", level < LEVEL_START.length ? LEVEL_START[level] : LEVEL_START[level - 1] * 2);
	}

	private static void putUniqueWeight(JSONObject row, String table) {
		if (row.get("weight") != null) {
			return;
		}
		long w = row.getLongValue("createdTime");
		while (true) {
			long candidate = w;
			if (db.get(table).values().stream().noneMatch(o -> o.get("weight") != null && o.getLongValue("weight") == candidate)) {
				break;
			}
			w++;
		}
		row.put("weight", w);
	}

	/** Current time in ms, strictly increasing from call to call, so created times page cleanly. */
	private static long tick() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	static void expireAnswerings() {
		long now = System.currentTimeMillis();
		for (JSONObject q : db.get("questions").values()) {
			JSONObject an = q.getJSONObject("answering");
			if (an != null && an.getLongValue("createdTime") + ANSWER_WINDOW <= now) {
				q.remove("answering");
				if ("ANSWERING".equals(q.getString("status"))) {
					q.put("status", "READY");
				}
			}
		}
	}

	private static List<JSONObject> answersOf(JSONObject q) {
		List<JSONObject> list = new ArrayList<>();
		if (q.getJSONObject("answer") != null) {
			list.add(q.getJSONObject("answer"));
		}
		JSONArray others = q.getJSONArray("otherAnswers");
		for (int i = 0; others != null && i < others.size(); i++) {
			list.add(others.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject certificate(JSONObject teacher) {
		JSONObject tags = teacher.getJSONObject("tags");
		return tags == null ? null : tags.getJSONObject("certificate");
	}

	private static boolean certified(JSONObject teacher) {
		JSONObject cert = certificate(teacher);
		return cert != null && "SUCCESS".equals(cert.getString("status"));
	}

	/** A new certificate, put in as the teacher's tags.certificate. */
	private static JSONObject newCertificate(JSONObject t, String name, String status) {
		JSONObject cert = new JSONObject();
		cert.put("id", nextId("certificates"));
		cert.put("teacherId", t.get("id"));
		cert.put("name", name);
		cert.put("status", status);
		cert.put("createdTime", tick());
		cert.put("handleTime", "SUCCESS".equals(status) ? cert.get("createdTime") : 0);
		t.put("tags", new JSONObject().fluentPut("certificate", cert));
		return cert;
	}

	/** The teacher's PAID answers: questionCount and the correct-answers rank. */
	private static long paidAnswers(long teacherId) {
		return db.get("questions").values().stream().flatMap(q -> answersOf(q).stream())
				.filter(a -> a.getLongValue("teacherId") == teacherId && "PAID".equals(a.getString("status"))).count();
	}

	private static JSONObject user(String userType, long id) {
		return db.get("TEACHER".equals(userType) ? "teachers" : "students").get(id);
	}

	// ---- JSON the app reads ----

	static JSONObject teacherOut(JSONObject t) {
		if (t == null) {
			return null;
		}
		JSONObject o = t.clone();
		o.remove("password");
		o.remove("pushUserId");
		o.remove("limits");
		o.put("certificate", certified(t));
		o.putIfAbsent("questionCount", paidAnswers(t.getLongValue("id")));
		return o;
	}

	private static JSONObject ownTeacher(JSONObject t) {
		JSONObject o = teacherOut(t);
		o.put("password", t.getString("password"));
		return o;
	}

	private static JSONObject answerOut(JSONObject a) {
		JSONObject o = a.clone();
		o.put("teacher", teacherOut(db.get("teachers").get(a.getLongValue("teacherId"))));
		o.put("additionalComments", new JSONArray(new ArrayList<>(a.getJSONArray("additionalComments"))));
		return o;
	}

	private static JSONObject answeringOut(JSONObject an) {
		JSONObject o = an.clone();
		o.put("teacher", teacherOut(db.get("teachers").get(an.getLongValue("teacherId"))));
		o.put("remainTime", Math.max(0, an.getLongValue("createdTime") + ANSWER_WINDOW - System.currentTimeMillis()));
		return o;
	}

	static JSONObject questionOut(JSONObject q) {
		JSONObject o = q.clone();
		o.put("student", db.get("students").get(q.getLongValue("studentId")));
		if (q.getJSONObject("answer") != null) {
			o.put("answer", answerOut(q.getJSONObject("answer")));
		}
		JSONArray others = q.getJSONArray("otherAnswers");
		if (others == null || others.isEmpty()) {
			o.remove("otherAnswers");
		} else {
			o.put("otherAnswers", others.stream().map(a -> answerOut((JSONObject) a)).collect(Collectors.toCollection(JSONArray::new)));
		}
		if (q.getJSONObject("answering") != null) {
			o.put("answering", answeringOut(q.getJSONObject("answering")));
		}
		return o;
	}

	/** The post as a teacher sees it (isZan: liked by that teacher). */
	private static JSONObject postOut(JSONObject p, long teacherId) {
		JSONObject o = p.clone();
		o.remove("zans");
		o.put("student", db.get("students").get(p.getLongValue("studentId")));
		o.put("teacher", teacherOut(db.get("teachers").get(p.getLongValue("teacherId"))));
		o.put("isZan", p.getJSONArray("zans").contains("TEACHER:" + teacherId));
		return o;
	}

	private static JSONObject commentOut(JSONObject c) {
		JSONObject o = c.clone();
		if ("TEACHER".equals(c.getString("userType"))) {
			o.put("teacher", teacherOut(db.get("teachers").get(c.getLongValue("userId"))));
		} else {
			o.put("student", db.get("students").get(c.getLongValue("userId")));
		}
		return o;
	}

	// ---- helpers ----

	private static JSONObject teacherAuth(Req r) {
		return auth(r.str("teacherId"), r.str("password"));
	}

	private static JSONObject auth(String teacherId, String password) {
		JSONObject u = teacherId == null ? null : db.get("teachers").get(Long.parseLong(teacherId.trim()));
		if (u == null || password == null || !password.equalsIgnoreCase(u.getString("password"))) {
			throw new Fail("USER_AUTH_FAILED", "用户验证失败，请重新登录");
		}
		return u;
	}

	private static JSONObject question(Req r) {
		JSONObject q = db.get("questions").get(r.lng("questionId", -1));
		if (q == null) {
			throw new Fail("QUESION_NOT_FOUND", "问题不存在");
		}
		return q;
	}

	/** The row, or USER_NOT_FOUND. */
	private static JSONObject found(String table, long id) {
		JSONObject row = db.get(table).get(id);
		if (row == null) {
			throw new Fail("USER_NOT_FOUND", "该用户不存在");
		}
		return row;
	}

	private static JSONObject findAnswer(long answerId) {
		for (JSONObject q : db.get("questions").values()) {
			for (JSONObject a : answersOf(q)) {
				if (a.getLongValue("id") == answerId) {
					return a;
				}
			}
		}
		throw new Fail("QUESION_NOT_FOUND", "回答不存在");
	}

	private static JSONObject liveAnsweringQuestion(long teacherId) {
		for (JSONObject q : db.get("questions").values()) {
			JSONObject an = q.getJSONObject("answering");
			if (an != null && an.getLongValue("teacherId") == teacherId) {
				return q;
			}
		}
		return null;
	}

	private static boolean matches(JSONObject row, String key, String wanted) {
		return wanted == null || "ALL".equals(wanted) || wanted.equals(row.getString(key));
	}

	/** Rows whose key is strictly below the cursor, descending, at most pageSize. */
	private static List<JSONObject> page(Req r, String table, Predicate<JSONObject> filter, String key, long cursor) {
		int size = (int) r.lng("pageSize", 15);
		return db.get(table).values().stream().filter(filter).filter(o -> o.getLongValue(key) < cursor)
				.sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue(key)).reversed()).limit(size)
				.collect(Collectors.toList());
	}

	/** A cursor where 0 (as well as absent) means the first page. */
	private static long cursorFromZero(Req r, String key) {
		long c = r.lng(key, 0);
		return c == 0 ? Long.MAX_VALUE : c;
	}

	private static JSONArray out(List<JSONObject> rows, Function<JSONObject, JSONObject> render) {
		return rows.stream().map(render).collect(Collectors.toCollection(JSONArray::new));
	}

	private static void message(String ownerKey, long ownerId, String type, String title, JSONObject description) {
		JSONObject m = new JSONObject();
		m.put(ownerKey, ownerId);
		m.put("type", type);
		m.put("title", title);
		m.put("description", json(description));
		m.put("createdTime", tick());
		insert("messages", m);
	}

	private static JSONObject insert(String table, JSONObject row) {
		long id = nextId(table);
		row.put("id", id);
		db.get(table).put(id, row);
		return row;
	}

	/** JSON text as sent: an object met twice in one reply is written out twice, not as a "$ref". */
	static String json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String contentType(byte[] data) {
		switch (extension(data)) {
		case "jpg":
			return "image/jpeg";
		case "png":
			return "image/png";
		case "amr":
			return "audio/amr";
		default:
			return "application/octet-stream";
		}
	}

	private static String extension(byte[] d) {
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "jpg";
		}
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "png";
		}
		if (d.length > 4 && new String(d, 0, 5, StandardCharsets.ISO_8859_1).equals("#!AMR")) {
			return "amr";
		}
		return "bin";
	}

	private static String mediaUrl(Req r, String key) {
		return "http://" + r.host + "/media/" + key;
	}

	/** Stores a posted file part; returns its URL, or null when the part is absent. */
	private static String storeFile(Req r, String field) {
		byte[] data = r.files.get(field);
		if (data == null) {
			return null;
		}
		String key = "upload/" + UUID.randomUUID() + "." + extension(data);
		files.put(key, data);
		return mediaUrl(r, key);
	}

	/** The teacher whose field (phoneNumber, email) is this value, or null. */
	private static JSONObject teacherBy(String field, String value) {
		return db.get("teachers").values().stream().filter(t -> value != null && value.equalsIgnoreCase(t.getString(field)))
				.findFirst().orElse(null);
	}

	private static boolean codeValid(String phone, String code) {
		JSONObject c = phone == null ? null : sms.get(phone);
		return c != null && code != null && code.equals(c.getString("code")) && c.getLongValue("expires") > System.currentTimeMillis();
	}

	// ---- account ----

	static Object sendSms(Req r) {
		String phone = r.str("phoneNumber");
		if (teacherBy("phoneNumber", phone) != null) {
			throw new Fail("PHONENUMBER_REGISTERED", "该手机号已注册");
		}
		JSONObject c = new JSONObject();
		c.put("code", String.format("%06d", random.nextInt(1000000)));
		c.put("expires", System.currentTimeMillis() + SMS_LIFETIME);
		sms.put(phone, c);
		System.out.println("[replacement server] SMS code for " + phone + ": " + c.getString("code"));
		r.msg = "验证码已发送";
		return null;
	}

	static Object validCode(Req r) {
		if (!codeValid(r.str("phoneNumber"), r.str("randCode"))) {
			throw new Fail("RAND_CODE_NOT_VALID", "验证码错误或已过期");
		}
		r.msg = "验证成功";
		return null;
	}

	/** By phone (with the SMS code, and the profile) or by e-mail (the profile follows in firstUpdate). */
	static Object register(Req r) {
		String phone = r.str("phoneNumber");
		String email = r.str("email");
		JSONObject t = new JSONObject();
		if (phone != null) {
			if (!codeValid(phone, r.str("randCode"))) {
				throw new Fail("RAND_CODE_NOT_VALID", "验证码错误或已过期");
			}
			if (teacherBy("phoneNumber", phone) != null) {
				throw new Fail("PHONENUMBER_REGISTERED", "该手机号已注册");
			}
			sms.remove(phone);
			t.put("phoneNumber", phone);
			t.put("identity", r.str("identity"));
			t.put("identityDesc", r.str("identityDesc"));
		} else {
			if (email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				throw new Fail("EMAIL_FORMAT_ERROR", "邮箱格式不正确");
			}
			if (teacherBy("email", email) != null) {
				throw new Fail("EMAIL_EXISTED", "该邮箱已注册");
			}
			t.put("email", email);
		}
		t.put("firstRegist", phone == null);
		t.put("name", r.str("name"));
		t.put("password", r.str("password").toLowerCase());
		t.put("createdTime", tick());
		fillUser(t);
		t.put("offerMoney", 0);
		insert("teachers", t);
		r.msg = "注册成功";
		return ownTeacher(t);
	}

	static Object login(Req r) {
		String phone = r.str("phoneNumber");
		String password = r.str("password");
		JSONObject t = phone != null ? teacherBy("phoneNumber", phone) : teacherBy("email", r.str("email"));
		if (t == null || password == null || !password.equalsIgnoreCase(t.getString("password"))) {
			throw phone != null ? new Fail("PHONENUMBER_PASSWORD_ERROR", "手机号或密码错误")
					: new Fail("EMAIL_PASSWORD_ERROR", "邮箱或密码错误");
		}
		r.msg = "登录成功";
		return ownTeacher(t);
	}

	/** RegistActivity's profile step after an e-mail registration (no e-mail, no avatar file). */
	static Object firstUpdate(Req r) {
		JSONObject t = teacherAuth(r);
		for (String key : new String[] { "name", "description", "identity", "identityDesc", "avatar" }) {
			if (r.str(key) != null) {
				t.put(key, r.str(key));
			}
		}
		if (r.str("avatar") != null) {
			t.put("smallAvatar", r.str("avatar"));
		}
		t.put("firstRegist", false);
		r.msg = "资料已保存";
		return ownTeacher(t);
	}

	static Object getTeacher(Req r) {
		return teacherOut(found("teachers", r.lng("teacherId", -1)));
	}

	static Object getStudent(Req r) {
		return found("students", r.lng("studentId", -1));
	}

	static Object updateInfo(Req r) {
		JSONObject t = teacherAuth(r);
		t.put("name", r.params.getOrDefault("name", t.getString("name")));
		t.put("description", r.params.getOrDefault("description", t.getString("description")));
		r.msg = "修改成功";
		return teacherOut(t);
	}

	static Object updateAvatar(Req r) {
		JSONObject t = teacherAuth(r);
		String url = storeFile(r, "avatarFile");
		if (url == null) {
			throw new Fail("UNKNOW_ERROR", "请选择头像");
		}
		t.put("avatar", url);
		t.put("smallAvatar", url);
		r.msg = "头像已更新";
		return teacherOut(t);
	}

	static Object uploadCertificate(Req r) {
		JSONObject cert = newCertificate(teacherAuth(r), r.str("name"), "IN_PROCESSING");
		cert.put("identity", r.str("identity"));
		cert.put("school", r.str("school"));
		cert.put("identityCard", storeFile(r, "identityCardFile"));
		cert.put("qualification", storeFile(r, "qualificationFile"));
		r.msg = "提交成功，请等待审核";
		return cert;
	}

	static Object pushUserId(Req r) {
		JSONObject t = auth(r.str("userId"), r.str("password"));
		t.put("pushUserId", r.str("pushUserId"));
		return null;
	}

	static Object setMinGold(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject limits = t.getJSONObject("limits") == null ? new JSONObject() : t.getJSONObject("limits");
		for (Object o : JSON.parseArray(r.params.getOrDefault("limits", "[]"))) {
			limits.put(((JSONObject) o).getString("grade"), ((JSONObject) o).getIntValue("minGold"));
		}
		t.put("limits", limits);
		r.msg = "设置成功";
		return null;
	}

	// ---- questions ----

	static Object readyQuestions(Req r) {
		String grade = r.str("grade");
		String subject = r.str("subject");
		return out(page(r, "questions", q -> "READY".equals(q.getString("status")) && q.getLongValue("teacherId") == 0
				&& matches(q, "grade", grade) && matches(q, "subject", subject), "weight", r.lng("weight", Long.MAX_VALUE)),
				Endpoints::questionOut);
	}

	static Object teacherQuestionDetail(Req r) {
		return questionOut(question(r));
	}

	static Object studentQuestionDetail(Req r) {
		JSONObject q = questionOut(question(r));
		long answerId = r.lng("answerId", -1);
		if (answerId > 0) {
			JSONObject a = findAnswer(answerId);
			if (a.getLongValue("questionId") != q.getLongValue("id")) {
				throw new Fail("QUESION_NOT_FOUND", "回答不存在");
			}
			q.put("answer", answerOut(a));
		}
		return q;
	}

	static Object answering(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject q = question(r);
		long tid = t.getLongValue("id");
		JSONObject held = liveAnsweringQuestion(tid);
		if (held == q) {
			return answeringOut(q.getJSONObject("answering"));
		}
		if (held != null) {
			throw new Fail("CANNOT_ANSWER_ONE_MORE_QUESTION", "您还有未回答完的问题", questionOut(held));
		}
		if (!"READY".equals(q.getString("status")) || (q.getLongValue("teacherId") != 0 && q.getLongValue("teacherId") != tid)) {
			throw new Fail("QUESION_IS_NOT_READY_TO_ANSWERING", "问题已被别人抢答了，换道题目吧");
		}
		JSONObject an = new JSONObject();
		an.put("id", nextId("answerings"));
		an.put("teacherId", tid);
		an.put("questionId", q.get("id"));
		an.put("createdTime", tick());
		q.put("answering", an);
		q.put("status", "ANSWERING");
		r.msg = "抢答成功";
		return answeringOut(an);
	}

	/** The question, which this teacher must be answering. */
	private static JSONObject heldBy(JSONObject q, JSONObject t) {
		JSONObject an = q.getJSONObject("answering");
		if (!"ANSWERING".equals(q.getString("status")) || an == null || an.getLongValue("teacherId") != t.getLongValue("id")) {
			throw new Fail("QUESION_IS_NOT_READY_TO_ANSWERING", "您没有在回答这道题");
		}
		return q;
	}

	static Object giveup(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject q = heldBy(question(r), t);
		q.remove("answering");
		q.put("status", "READY");
		r.msg = "已放弃回答";
		return null;
	}

	static Object answer(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject q = question(r);
		if (r.str("title") == null && r.str("picUrl") == null && r.str("soundUrl") == null) {
			throw new Fail("TITLE_PIC_CANNOT_ALL_BE_NULL", "文字和图片不能都为空");
		}
		heldBy(q, t);
		JSONObject a = new JSONObject();
		a.put("id", nextId("answers"));
		a.put("questionId", q.get("id"));
		a.put("teacherId", t.get("id"));
		a.put("title", r.str("title"));
		a.put("picUrl", r.str("picUrl"));
		a.put("soundUrl", r.str("soundUrl"));
		a.put("soundTime", r.str("soundUrl") == null ? 0 : (int) r.lng("soundTime", 0));
		a.put("createdTime", tick());
		a.put("status", "UNPAID");
		a.put("isJudging", false);
		a.put("additionalComments", new JSONArray());
		if (q.getJSONObject("answer") != null) {
			JSONArray others = q.getJSONArray("otherAnswers") == null ? new JSONArray() : q.getJSONArray("otherAnswers");
			others.add(q.getJSONObject("answer"));
			q.put("otherAnswers", others);
		}
		q.put("answer", a);
		q.remove("answering");
		q.put("status", "ANSWERED_UNPAID");
		JSONObject d = new JSONObject();
		d.put("question", questionOut(q));
		message("studentId", q.getLongValue("studentId"), "QUESTION_ANSWERED", "你的问题已被解答", d);
		r.msg = "回答成功";
		return answerOut(a);
	}

	static Object requestJudge(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject q = question(r);
		JSONObject a = findAnswer(r.lng("answerId", -1));
		if (a.getLongValue("questionId") != q.getLongValue("id") || a.getLongValue("teacherId") != t.getLongValue("id")) {
			throw new Fail("QUESION_NOT_FOUND", "回答不存在");
		}
		if (a.getBooleanValue("isJudging") || !("UNSATISFY".equals(a.getString("status")) || "REFUND".equals(a.getString("status")))) {
			throw new Fail("UNKNOW_ERROR", "该回答不能申请仲裁");
		}
		a.put("status", "REQUEST");
		a.put("isJudging", true);
		r.msg = "已申请仲裁";
		return answerOut(a);
	}

	static Object publishAdditionalComment(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject a = findAnswer(r.lng("answerId", -1));
		if (a.getLongValue("teacherId") != t.getLongValue("id")) {
			throw new Fail("USER_AUTH_FAILED", "只能追答自己的回答");
		}
		String picUrl = r.str("picUrl");
		if (r.str("title") == null && picUrl == null) {
			throw new Fail("TITLE_PIC_CANNOT_ALL_BE_NULL", "文字和图片不能都为空");
		}
		JSONObject c = new JSONObject();
		c.put("id", nextId("additionalComments"));
		c.put("answerId", a.get("id"));
		c.put("userType", "TEACHER");
		c.put("title", r.str("title"));
		c.put("picUrl", picUrl);
		c.put("createdTime", tick());
		a.getJSONArray("additionalComments").add(c);
		JSONObject q = db.get("questions").get(a.getLongValue("questionId"));
		JSONObject d = new JSONObject();
		d.put("question", questionOut(q));
		message("studentId", q.getLongValue("studentId"), "QUESTION_ADDITIONAL_COMMENT", "老师追答了你的问题", d);
		r.msg = "追答成功";
		return c;
	}

	static Object rejectQuestion(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject q = question(r);
		if (!"READY".equals(q.getString("status")) || q.getLongValue("teacherId") != t.getLongValue("id")) {
			throw new Fail("QUESION_IS_NOT_READY_TO_ANSWERING", "该问题不能拒绝");
		}
		q.put("teacherId", 0);
		JSONObject d = new JSONObject();
		d.put("reason", r.str("reason"));
		d.put("question", questionOut(q));
		message("studentId", q.getLongValue("studentId"), "TEACHER_QUESTION_REJECT", "老师拒绝了你的提问", d);
		r.msg = "已拒绝该提问";
		return null;
	}

	static Object askedMeQuestions(Req r) {
		long tid = r.lng("teacherId", -1);
		String grade = r.str("grade");
		String subject = r.str("subject");
		String status = r.str("status");
		return out(page(r, "questions", q -> q.getLongValue("teacherId") == tid && matches(q, "status", status)
				&& matches(q, "grade", grade) && matches(q, "subject", subject), "createdTime", r.lng("createdTime", Long.MAX_VALUE)),
				Endpoints::questionOut);
	}

	/** Questions with an answer by this teacher in this status, shown with that answer as `answer`. */
	static Object teacherQuestions(Req r) {
		long tid = r.lng("teacherId", -1);
		String status = r.str("status");
		Function<JSONObject, JSONObject> mine = q -> answersOf(q).stream()
				.filter(a -> a.getLongValue("teacherId") == tid && status.equals(a.getString("status"))).findFirst().orElse(null);
		return out(page(r, "questions", q -> mine.apply(q) != null, "weight", r.lng("createdTime", Long.MAX_VALUE)),
				q -> questionOut(q).fluentPut("answer", answerOut(mine.apply(q))));
	}

	static Object studentQuestions(Req r) {
		long sid = r.lng("studentId", -1);
		String status = r.str("status");
		String subject = r.str("subject");
		return out(page(r, "questions", q -> q.getLongValue("studentId") == sid && matches(q, "status", status)
				&& matches(q, "subject", subject), "weight", r.lng("weight", Long.MAX_VALUE)), Endpoints::questionOut);
	}

	// ---- gold ----

	static Object goldToMoney(Req r) {
		return GOLD_TO_YUAN;
	}

	private static void checkCertified(JSONObject t) {
		if (!certified(t)) {
			throw new Fail("WITHDRAWAL_TEACHER_MUST_BE_CERTIFICATE", "提现前请先完成实名认证");
		}
	}

	/** Lowers the user's balance field by the amount in param, which must be above 0 and covered. */
	private static int spend(Req r, String param, JSONObject u, String field, String notEnough) {
		int amount = r.num(param);
		if (amount <= 0 || amount > u.getIntValue(field)) {
			throw new Fail("GOlD_NOT_ENOUGH", notEnough);
		}
		u.put(field, u.getIntValue(field) - amount);
		return amount;
	}

	private static JSONObject withdrawal(Req r, JSONObject t, int gold, double money) {
		JSONObject w = new JSONObject();
		w.put("teacherId", t.get("id"));
		w.put("gold", gold);
		w.put("money", money);
		w.put("payAccount", r.str("payAccount"));
		w.put("name", r.str("name"));
		w.put("status", "REQUEST");
		w.put("createdTime", tick() / 1000);
		r.msg = "提现申请已提交";
		return insert("withdrawals", w);
	}

	static Object withdrawGold(Req r) {
		JSONObject t = teacherAuth(r);
		checkCertified(t);
		int gold = spend(r, "gold", t, "gold", "学币不足");
		return withdrawal(r, t, gold, gold * GOLD_TO_YUAN);
	}

	static Object withdrawMoney(Req r) {
		JSONObject t = teacherAuth(r);
		checkCertified(t);
		int money = spend(r, "money", t, "offerMoney", "余额不足");
		return withdrawal(r, t, 0, money / 10.0);
	}

	static Object goldTransform(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject s = found("students", r.lng("studentId", -1));
		s.put("gold", s.getIntValue("gold") + spend(r, "gold", t, "gold", "学币不足"));
		r.msg = "赠送成功";
		return null;
	}

	static Object rank(String by) {
		JSONArray list = new JSONArray();
		for (JSONObject t : db.get("teachers").values()) {
			long id = t.getLongValue("id");
			JSONObject rank = new JSONObject();
			rank.put("gold", t.getIntValue("gold"));
			rank.put("corrects", paidAnswers(id));
			rank.put("money", db.get("withdrawals").values().stream()
					.filter(w -> w.getLongValue("teacherId") == id && !"REJECT".equals(w.getString("status")))
					.mapToDouble(w -> w.getDoubleValue("money")).sum());
			JSONObject row = new JSONObject();
			row.put("teacher", teacherOut(t));
			row.put("rank", rank);
			list.add(row);
		}
		list.sort(Comparator.comparingDouble((Object o) -> ((JSONObject) o).getJSONObject("rank").getDoubleValue(by)).reversed());
		return new JSONArray(list.subList(0, Math.min(50, list.size())));
	}

	// ---- messages ----

	static Object listMessages(Req r) {
		long tid = r.lng("teacherId", -1);
		return out(page(r, "messages", m -> m.getLongValue("teacherId") == tid,
				"createdTime", cursorFromZero(r, "createdTime")), m -> m);
	}

	// ---- circles ----

	static Object circles(Req r) {
		return db.get("circles").values().stream().sorted(Comparator.comparingLong(c -> c.getLongValue("id")))
				.collect(Collectors.toCollection(JSONArray::new));
	}

	static Object circlePosts(Req r) {
		long circle = r.lng("circleId", -1);
		long userId = r.lng("userId", -1);
		return out(page(r, "posts", p -> circle < 0 || p.getLongValue("circleId") == circle, "weight", cursorFromZero(r, "weight")),
				p -> postOut(p, userId));
	}

	static Object studentPosts(Req r) {
		long sid = r.lng("studentId", -1);
		return out(page(r, "posts", p -> p.getLongValue("studentId") == sid, "weight", r.lng("weight", Long.MAX_VALUE)),
				p -> postOut(p, -1));
	}

	static Object stickPosts(Req r) {
		long circle = r.lng("circleId", -1);
		long userId = r.lng("userId", -1);
		return db.get("posts").values().stream().filter(p -> p.getBooleanValue("isStick") && (circle < 0 || p.getLongValue("circleId") == circle))
				.sorted(Comparator.comparingLong((JSONObject p) -> p.getLongValue("weight")).reversed())
				.map(p -> postOut(p, userId)).collect(Collectors.toCollection(JSONArray::new));
	}

	private static JSONObject post(Req r) {
		JSONObject p = db.get("posts").get(r.lng("postId", -1));
		if (p == null) {
			throw new Fail("UNKNOW_ERROR", "帖子不存在");
		}
		return p;
	}

	static Object postDetail(Req r) {
		return postOut(post(r), r.lng("userId", -1));
	}

	static Object postComments(Req r) {
		long postId = r.lng("postId", -1);
		return out(page(r, "comments", c -> c.getLongValue("postId") == postId, "createdTime", cursorFromZero(r, "createdTime")),
				Endpoints::commentOut);
	}

	static Object zan(Req r) {
		JSONObject t = auth(r.str("userId"), r.str("password"));
		JSONObject p = post(r);
		String who = "TEACHER:" + t.getLongValue("id");
		JSONArray zans = p.getJSONArray("zans");
		boolean liked = !zans.remove(who);
		if (liked) {
			zans.add(who);
		}
		p.put("totalZans", p.getIntValue("totalZans") + (liked ? 1 : -1));
		return liked ? "点赞成功" : "已取消点赞";
	}

	static Object commentPost(Req r) {
		JSONObject t = teacherAuth(r);
		JSONObject p = post(r);
		String title = r.str("title");
		String picUrl = r.str("picUrl");
		if (title == null && picUrl == null) {
			throw new Fail("TITLE_PIC_CANNOT_ALL_BE_NULL", "评论内容不能为空");
		}
		long postId = p.getLongValue("id");
		JSONObject c = new JSONObject();
		c.put("postId", postId);
		c.put("floor", db.get("comments").values().stream().filter(o -> o.getLongValue("postId") == postId)
				.mapToInt(o -> o.getIntValue("floor")).max().orElse(0) + 1);
		c.put("name", t.getString("name"));
		c.put("title", title);
		c.put("picUrl", picUrl);
		c.put("smallPicUrl", picUrl);
		c.put("createdTime", tick());
		c.put("userType", "TEACHER");
		c.put("userId", t.get("id"));
		c.put("commentUserType", r.str("commentUserType"));
		c.put("commentUserId", r.str("commentUserType") == null ? null : r.lng("commentUserId", -1));
		insert("comments", c);
		p.put("totalComments", p.getIntValue("totalComments") + 1);
		JSONObject d = new JSONObject();
		d.put("studentPost", postOut(p, -1));
		String note = title == null ? "[图片]" : title;
		String replyType = r.str("commentUserType");
		long replyId = r.lng("commentUserId", -1);
		if (replyType != null && user(replyType, replyId) != null && !("TEACHER".equals(replyType) && replyId == t.getLongValue("id"))) {
			message("TEACHER".equals(replyType) ? "teacherId" : "studentId", replyId, "STUDENT_POST_COMMENT", note, d);
		}
		long owner = p.getLongValue("studentId");
		if (db.get("students").containsKey(owner) && !("STUDENT".equals(replyType) && replyId == owner)) {
			message("studentId", owner, "STUDENT_POST_COMMENT", note, d);
		}
		r.msg = "评论成功";
		return commentOut(c);
	}

	// ---- uploads ----

	static Object uploadSignature(Req r) {
		String key = r.str("type") + "/" + UUID.randomUUID() + "." + r.str("suffix");
		JSONObject policy = new JSONObject(true);
		policy.put("bucket", BUCKET);
		policy.put("save-key", "/" + key);
		policy.put("expiration", System.currentTimeMillis() / 1000 + 1800);
		String encoded = Base64.getEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
		JSONObject info = new JSONObject(true);
		info.put("bucket", BUCKET);
		info.put("policy", encoded);
		info.put("signature", md5(encoded + "&" + UPYUN_SECRET));
		info.put("url", mediaUrl(r, key));
		return info;
	}

	/** UpYun's form API: POST /{bucket} with policy, signature and file. */
	static JSONObject upYunUpload(Req r, String bucket) {
		String policy = r.str("policy");
		byte[] data = r.files.get("file");
		if (policy == null || data == null || !md5(policy + "&" + UPYUN_SECRET).equalsIgnoreCase(String.valueOf(r.str("signature")))) {
			throw new Fail("USER_AUTH_FAILED", "上传签名错误");
		}
		JSONObject p = JSON.parseObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
		if (!bucket.equals(p.getString("bucket")) || p.getLongValue("expiration") < System.currentTimeMillis() / 1000) {
			throw new Fail("USER_AUTH_FAILED", "上传授权已过期");
		}
		String key = p.getString("save-key").substring(1);
		files.put(key, data);
		JSONObject reply = new JSONObject(true);
		reply.put("result", "SUCCESS");
		reply.put("url", mediaUrl(r, key));
		return reply;
	}
}
