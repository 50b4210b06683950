// Backend replacement (stand-in for the app's server, which can't be had): an HTTP server on
// 127.0.0.1 (ephemeral port) answering the app's calls under <base> = http://127.0.0.1:PORT/api,
// written from what the app sends and reads. Data lives in Store, seeded from backend-data.json.
// Requests are POST form-urlencoded UTF-8 (multipart for add_goodscomment_if.do and
// change_headimg_if.do); every reply is HTTP 200 JSON {"success":"yes"|"no","message":...} except
// /js/version.xml (XML), the description page (HTML) and /img/NAME.png (images).
// Start: Backend.start() from a test, or main() (prints the base URL).
package com.elrera.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {
	private static HttpServer server;
	private static Store S;
	private static final Random RND = new Random();
	/** The paths served since the last reset, in order, for tests (images left out). */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server once, points haguang.base_url at it and returns that base URL. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			S = new Store("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
			server.createContext("/api/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			server.start();
		}
		System.setProperty("haguang.base_url", S.base);
		return S.base;
	}

	/** Reloads the seed data (drops everything stored since). */
	public static void reset() {
		synchronized (S) {
			S.load();
		}
		requests.clear();
	}

	public static String smsCode(String phoneOrMail) {
		synchronized (S) {
			return S.codes.get(phoneOrMail);
		}
	}

	public static void setVersion(int versionCode) {
		synchronized (S) {
			S.version = versionCode;
			S.versionName = versionCode + ".0";
		}
	}

	public static Store store() {
		return S;
	}

	public static void main(String[] args) {
		System.out.println(start());
	}

	private static void serve(HttpExchange ex) throws IOException {
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath().substring("/api".length());
			Req r = new Req(ex);
			if (!path.startsWith("/img/")) {
				requests.add(path);
			}
			synchronized (S) {
				if (path.startsWith("/img/")) {
					String name = path.substring(5).replace(".png", "");
					out = S.uploads.get(name);
					if (out == null) {
						out = png(name);
					}
					type = (out[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
				} else if (path.equals("/js/version.xml")) {
					type = "text/xml;charset=UTF-8";
					out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>" + S.version + "</version><name>"
							+ S.versionName + "</name><url>" + S.base + "/haguang.apk</url></update>").getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/haguang.apk")) {
					type = "application/vnd.android.package-archive";
					out = "PK".getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/goods_promo_descr_if.do")) {
					type = "text/html;charset=UTF-8";
					out = descr(r.s("id")).getBytes(StandardCharsets.UTF_8);
				} else {
					out = json(handle(path, r));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = json(no("服务器错误：" + e));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] json(JSONObject o) {
		return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
				.getBytes(StandardCharsets.UTF_8);
	}

	static JSONObject ok(String message) {
		JSONObject j = new JSONObject(true);
		j.put("success", "yes");
		j.put("message", message);
		return j;
	}

	static JSONObject no(String message) {
		JSONObject j = ok(message);
		j.put("success", "no");
		return j;
	}

	static JSONObject rows(String message, List<?> rows) {
		JSONObject j = ok(message);
		j.put("rows", rows);
		return j;
	}

	private static JSONObject handle(String path, Req r) throws Exception {
		JSONObject u;
		switch (path) {
		// ---- accounts
		case "/login_if.do":
			u = S.userBy(r.s("username").trim());
			if (u == null || !u.getString("password").equals(r.s("password"))) {
				return no("用户名或密码错误");
			}
			u.put("cid", r.s("cid"));
			return signedIn(u, "登录成功");
		case "/sendmsg_if.do": {
			String to = r.s("phoneormail").trim();
			if (!to.matches("1\\d{10}") && !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return no("请输入正确的手机号或邮箱");
			}
			u = S.userBy(to);
			if (r.s("type").equals("1")) {
				if (u == null) {
					return no("该账号未注册");
				}
			} else if (u != null && !u.getString("id").equals(r.s("userId"))) {
				return no("该账号已注册");
			}
			String code = String.format("%06d", RND.nextInt(1000000));
			S.codes.put(to, code);
			return ok("验证码已发送");
		}
		case "/register_if.do": {
			String name = r.s("username").trim();
			if (name.length() == 0 || r.s("password").length() == 0) {
				return no("请输入账号和密码");
			}
			if (S.userBy(name) != null) {
				return no("该账号已注册");
			}
			if (!code(name, r.s("verifyNum"))) {
				return no("验证码错误");
			}
			u = newUser("", "1");
			u.put(name.contains("@") ? "email" : "phone", name);
			u.put("password", r.s("password"));
			u.put("cid", r.s("cid"));
			return signedIn(u, "注册成功");
		}
		case "/reset_passwd_if.do":
			u = S.userBy(r.s("username").trim());
			if (u == null) {
				return no("该账号未注册");
			}
			if (r.s("password").length() == 0) {
				return no("请输入新密码");
			}
			if (!code(r.s("username").trim(), r.s("verifyNum"))) {
				return no("验证码错误");
			}
			u.put("password", r.s("password"));
			return ok("密码已重置");
		case "/register_third_if.do": {
			if (r.s("uid").length() == 0) {
				return no("授权失败");
			}
			String key = r.s("loginIdType") + ":" + r.s("uid");
			List<JSONObject> l = S.rows("users", "third", key);
			u = l.isEmpty() ? newUser(r.s("username"), "3") : l.get(0);
			u.put("third", key);
			return signedIn(u, "登录成功");
		}
		case "/get_userinfo_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			JSONObject j = ok("");
			j.put("name", nz(u.getString("nickname")));
			j.put("url", S.img(u.getString("head")));
			j.put("sex", u.getString("sex") == null ? "0" : u.getString("sex"));
			j.put("phone", nz(u.getString("phone")));
			j.put("email", nz(u.getString("email")));
			return j;
		}
		case "/modify_nickname_if.do":
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			if (r.s("nickName").trim().length() == 0) {
				return no("昵称不能为空");
			}
			u.put("nickname", r.s("nickName").trim());
			return ok("昵称修改成功");
		case "/change_phonemail_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			String to = r.s("phoneormail").trim();
			boolean mail = to.contains("@");
			if (!(mail ? to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : to.matches("1\\d{10}"))) {
				return no(mail ? "邮箱格式不正确" : "手机号格式不正确");
			}
			JSONObject other = S.userBy(to);
			if (other != null && other != u) {
				return no("该账号已被使用");
			}
			if (!mail && !code(to, r.s("verifyNum"))) {
				return no("验证码错误");
			}
			u.put(mail ? "email" : "phone", to);
			return ok(mail ? "邮箱修改成功" : "手机号修改成功");
		}
		case "/change_sex_if.do":
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			if (!r.s("sex").equals("1") && !r.s("sex").equals("2")) {
				return no("性别不正确");
			}
			u.put("sex", r.s("sex"));
			return ok("性别修改成功");
		case "/change_headimg_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			byte[] img = r.files.get("image");
			if (img == null || img.length == 0) {
				return no("请选择头像");
			}
			String name = S.newName("head");
			S.uploads.put(name, img);
			u.put("head", name);
			JSONObject j = ok("头像修改成功");
			j.put("url", S.img(name));
			return j;
		}
		// ---- main page, texts, messages
		case "/main_page_if.do": {
			JSONObject j = ok("");
			JSONArray banners = new JSONArray(), hot = new JSONArray(), cats = new JSONArray();
			for (JSONObject b : S.t("banners").values()) {
				banners.add(obj("imageURL", S.img(b.getString("img")), "advid", b.getString("id")));
			}
			for (String id : S.hot) {
				JSONObject p = S.get("products", id);
				hot.add(obj("hot_imageURl", image(p), "hot_title", p.getString("name"), "hot_id", id));
			}
			for (JSONObject c : S.t("categories").values()) {
				cats.add(obj("product_imageURL", S.img(c.getString("img")), "product_title", c.getString("typename"), "product_id", c.getString("id")));
			}
			j.put("bannerList", banners);
			j.put("hotlist", hot);
			j.put("productList", cats);
			return j;
		}
		case "/adver_detail_if.do": {
			JSONObject b = S.get("banners", r.s("id"));
			if (b == null) {
				return no("活动不存在");
			}
			JSONObject j = ok("");
			j.put("title", b.getString("title"));
			j.put("content", b.getString("content"));
			j.put("url", S.img(b.getString("img")));
			return j;
		}
		case "/get_user_protocol_if.do":
		case "/get_help_if.do": {
			String text = S.texts.get(r.has("key") ? r.s("key") : "help_webview");
			if (text == null) {
				return no("内容不存在");
			}
			JSONObject j = ok("");
			j.put("content", text);
			return j;
		}
		case "/getMessageflag_if.do": {
			String flag = "0";
			for (JSONObject m : S.rows("messages", "userId", r.s("userId"))) {
				if ("0".equals(m.getString("status"))) {
					flag = "1";
				}
			}
			return ok(flag);
		}
		case "/getMessageList_if.do": {
			if (user(r, "userId") == null) {
				return no("请先登录");
			}
			List<JSONObject> l = S.rows("messages", "userId", r.s("userId"));
			Collections.sort(l, byDesc("createtime"));
			JSONArray rows = new JSONArray();
			for (JSONObject m : page(l, r, 10)) {
				rows.add(obj("id", m.getString("id"), "messageType", m.getString("messageType"), "title", m.getString("title"),
						"content", m.getString("content"), "createtime", fmt("yyyy-MM-dd HH:mm", m.getLongValue("createtime")),
						"status", m.getString("status")));
			}
			return rows("", rows);
		}
		case "/message_chgstatus_if.do": {
			JSONObject m = S.get("messages", r.s("id"));
			if (m == null) {
				return no("消息不存在");
			}
			m.put("status", "1");
			return ok("");
		}
		// ---- goods
		case "/goodtype_search_if.do": {
			JSONArray rows = new JSONArray();
			for (JSONObject c : S.t("categories").values()) {
				if (c.getString("typename").contains(r.s("name"))) {
					rows.add(obj("id", c.getString("id"), "typename", c.getString("typename"), "url", S.img(c.getString("img"))));
				}
			}
			return rows("", rows);
		}
		case "/goods_search_if.do": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : S.t("products").values()) {
				if ((r.s("type").length() == 0 || r.s("type").equals(p.getString("type"))) && p.getString("name").contains(r.s("name"))) {
					l.add(p);
				}
			}
			String key = Map.of("comment", "score", "price", "price", "sales", "buyNum", "createtime", "createtime")
					.getOrDefault(r.s("sort"), "createtime");
			Collections.sort(l, r.s("order").equals("asc") ? Collections.reverseOrder(byDesc(key)) : byDesc(key));
			JSONArray rows = new JSONArray();
			for (JSONObject p : page(l, r, 10)) {
				rows.add(obj("id", p.getString("id"), "url", image(p), "name", p.getString("name"), "score", p.getIntValue("score"),
						"price", p.get("price")));
			}
			return rows("", rows);
		}
		case "/goods_promo_detail_if.do":
			return detail(r);
		case "/get_goodscomment_if.do": {
			if (S.get("products", r.s("productId")) == null) {
				return no("商品不存在");
			}
			List<JSONObject> l = S.rows("comments", "goodsid", r.s("productId"));
			Collections.sort(l, byDesc("createtime"));
			int[] n = new int[3];
			List<JSONObject> sel = new ArrayList<JSONObject>();
			for (JSONObject c : l) {
				int k = rank(c.getIntValue("score"));
				n[k]++;
				if (String.valueOf(k).equals(r.s("commType"))) {
					sel.add(c);
				}
			}
			JSONArray info = new JSONArray();
			for (JSONObject c : page(sel, r, 10)) {
				JSONObject w = S.get("users", c.getString("userId"));
				JSONArray imgs = new JSONArray();
				for (Object i : c.getJSONArray("imgs")) {
					imgs.add(obj("url", S.img((String) i)));
				}
				info.add(obj("user_headImage", S.img(w.getString("head")), "userName", shown(w), "score", c.getIntValue("score"),
						"createtime", obj("time", c.getLongValue("createtime")), "comment", c.getString("comment"), "comment_URLList", imgs));
			}
			JSONObject j = ok("");
			j.put("niceComNum", n[0]);
			j.put("commonComNum", n[1]);
			j.put("badComNum", n[2]);
			j.put("commentList", obj("info", info));
			return j;
		}
		case "/goods_collect_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			if (S.get("products", r.s("goodsid")) == null) {
				return no("商品不存在");
			}
			JSONObject j;
			JSONObject c = collected(u.getString("id"), r.s("goodsid"));
			if (c != null) {
				S.t("collections").remove(c.getString("id"));
				j = ok("已取消收藏");
				j.put("result", -1);
			} else {
				S.add("collections", "f", obj("userId", u.getString("id"), "goodsid", r.s("goodsid"),
						"goodstype", r.s("goodsType").length() == 0 ? "1" : r.s("goodsType")));
				j = ok("收藏成功");
				j.put("result", 1);
			}
			return j;
		}
		case "/goods_share_if.do.do":
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			if (S.get("products", r.s("goodsid")) == null) {
				return no("商品不存在");
			}
			S.add("shares", "h", obj("userId", u.getString("id"), "goodsid", r.s("goodsid"),
					"goodstype", r.s("goodsType").length() == 0 ? "1" : r.s("goodsType")));
			return ok("分享成功");
		case "/getCollections_if.do":
		case "/get_share_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			boolean coll = path.equals("/getCollections_if.do");
			List<JSONObject> l = S.rows(coll ? "collections" : "shares", "userId", u.getString("id"));
			Collections.reverse(l);
			JSONArray rows = new JSONArray();
			for (JSONObject c : page(l, r, 5)) {
				JSONObject p = S.get("products", c.getString("goodsid"));
				JSONObject promo = "2".equals(c.getString("goodstype")) ? S.promo(p.getString("id")) : null;
				JSONObject row = obj("id", c.getString("id"), "goodsid", p.getString("id"), "price", (promo != null ? promo : p).get("price"),
						"buyCount", p.getIntValue("buyNum"), "name", p.getString("name"), "url", image(p), "score", p.get("score"));
				if (coll) {
					row.put("goodstype", c.getString("goodstype"));
				}
				rows.add(row);
			}
			return rows("", rows);
		}
		case "/addQuestion_if.do": {
			if ((u = user(r, "askuserid")) == null) {
				return no("请先登录");
			}
			if (S.get("products", r.s("productid")) == null) {
				return no("商品不存在");
			}
			if (r.s("question").trim().length() == 0) {
				return no("请输入问题");
			}
			S.add("questions", "q", obj("askuserid", u.getString("id"), "productid", r.s("productid"), "goodstype", r.s("goodstype"),
					"question", r.s("question").trim(), "createtime", now(), "answer", ""));
			return ok("提交成功，请等待回复");
		}
		case "/get_questions_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			List<JSONObject> l = S.rows("questions", "askuserid", u.getString("id"));
			Collections.sort(l, byDesc("createtime"));
			JSONArray rows = new JSONArray();
			for (JSONObject q : page(l, r, 5)) {
				JSONObject p = S.get("products", q.getString("productid"));
				String answer = nz(q.getString("answer"));
				rows.add(obj("id", q.getString("id"), "askuserid", q.getString("askuserid"), "goodsname", p.getString("name"), "price", p.get("price"),
						"answer", answer, "question", q.getString("question"),
						"answertime", answer.length() == 0 ? "" : obj("time", q.getLongValue("answertime")),
						"formatcreatetime", fmt("yyyy-MM-dd HH:mm", q.getLongValue("createtime")), "url", image(p)));
			}
			return rows("", rows);
		}
		case "/delete_question_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			JSONObject q = S.get("questions", r.s("id"));
			if (q == null || !q.getString("askuserid").equals(u.getString("id"))) {
				return no("问题不存在");
			}
			S.t("questions").remove(q.getString("id"));
			return ok("删除成功");
		}
		case "/addReply_if.do":
			if (r.s("reply").trim().length() == 0) {
				return no("请输入反馈内容");
			}
			S.add("feedback", "b", obj("askuserid", r.s("askuserid"), "reply", r.s("reply").trim(), "createtime", now()));
			return ok("感谢您的反馈");
		case "/getGoodsSetList_if.do": {
			JSONArray rows = new JSONArray();
			for (JSONObject k : page(S.rows("packages", "product", r.s("productId")), r, 5)) {
				JSONArray goods = new JSONArray();
				for (Object id : k.getJSONArray("goods")) {
					JSONObject p = S.get("products", (String) id);
					goods.add(obj("id", p.getString("id"), "name", p.getString("name"), "url", image(p)));
				}
				rows.add(obj("id", k.getString("id"), "price", k.get("price"), "originalPrice", k.get("originalPrice"),
						"rebatePrice", k.getIntValue("rebatePrice"), "producList", goods));
			}
			return rows("", rows);
		}
		case "/getGoodsPromotionList_if.do": {
			JSONArray rows = new JSONArray();
			for (JSONObject m : page(S.rows("promotions", "time", r.s("time")), r, 10)) {
				JSONObject p = S.get("products", m.getString("goodsid"));
				rows.add(obj("id", p.getString("id"), "url", image(p), "name", p.getString("name"), "price", m.get("price"),
						"originalPrice", m.get("originalPrice")));
			}
			return rows("", rows);
		}
		// ---- cart and orders
		case "/add_carts_if.do": {
			if ((u = user(r, "userid")) == null) {
				return no("请先登录");
			}
			int type = r.i("ordertype", 1), amount = r.i("amount", 0);
			int years = r.i(r.has("extendYear") ? "extendYear" : "extend_year", 0);
			years = years == 1 || years == 2 ? years : 0;
			if (S.price(r.s("goodsid"), type, years) == null) {
				return no("商品不存在");
			}
			if (amount < 1 || amount > 99) {
				return no("数量须在1到99之间");
			}
			for (JSONObject c : S.rows("carts", "userId", u.getString("id"))) {
				if (c.getString("goodsid").equals(r.s("goodsid")) && c.getIntValue("ordertype") == type && c.getIntValue("extendYear") == years) {
					c.put("amount", Math.min(99, c.getIntValue("amount") + amount));
					return ok("已加入购物车");
				}
			}
			S.add("carts", "t", obj("userId", u.getString("id"), "goodsid", r.s("goodsid"), "ordertype", type, "amount", amount,
					"extendYear", years));
			return ok("已加入购物车");
		}
		case "/get_cartslist_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			List<JSONObject> l = S.rows("carts", "userId", u.getString("id"));
			Collections.reverse(l);
			JSONArray rows = new JSONArray();
			for (JSONObject c : page(l, r, 5)) {
				JSONObject pr = S.price(c.getString("goodsid"), c.getIntValue("ordertype"), c.getIntValue("extendYear"));
				JSONArray goods = new JSONArray();
				for (Object id : pr.getJSONArray("goods")) {
					JSONObject p = S.get("products", (String) id);
					goods.add(obj("name", p.getString("name"), "id", p.getString("id"), "imageURL", image(p)));
				}
				rows.add(obj("id", c.getString("id"), "ordertype", c.getIntValue("ordertype"), "price", pr.get("price"),
						"originalPrice", pr.get("originalPrice"), "rebatePrice", pr.get("rebatePrice"), "amount", c.getIntValue("amount"),
						"goodsList", goods));
			}
			return rows("", rows);
		}
		case "/change_carts_amount_if.do": {
			JSONObject c = S.get("carts", r.s("id"));
			if (c == null) {
				return no("购物车中没有该商品");
			}
			if (r.i("amount", 0) < 1 || r.i("amount", 0) > 99) {
				return no("数量须在1到99之间");
			}
			c.put("amount", r.i("amount", 0));
			return ok("");
		}
		case "/delete_carts_if.do":
			if (S.t("carts").remove(r.s("id")) == null) {
				return no("购物车中没有该商品");
			}
			return ok("已删除");
		case "/orders_buynow.do": {
			if ((u = user(r, "userid")) == null) {
				return no("请先登录");
			}
			int amount = r.i("amount", 0);
			if (amount < 1 || amount > 99) {
				return no("数量须在1到99之间");
			}
			JSONObject o = order(u, r.s("goodsid"), r.i("ordertype", 1), amount, r.i("extendYear", 0));
			if (o == null) {
				return no("商品不存在");
			}
			return confirm(Arrays.asList(o));
		}
		case "/orders_buycart.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			List<JSONObject> carts = new ArrayList<JSONObject>();
			for (String id : ids(r.s("cartId"))) {
				JSONObject c = S.get("carts", id);
				if (c == null || !c.getString("userId").equals(u.getString("id"))) {
					return no("购物车中没有该商品");
				}
				carts.add(c);
			}
			if (carts.isEmpty()) {
				return no("请选择商品");
			}
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject c : carts) {
				orders.add(order(u, c.getString("goodsid"), c.getIntValue("ordertype"), c.getIntValue("amount"), c.getIntValue("extendYear")));
				S.t("carts").remove(c.getString("id"));
			}
			return confirm(orders);
		}
		case "/orders_list_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : S.rows("orders", "userId", u.getString("id"))) {
				if (!o.getBooleanValue("cancelled") && inTab(o, r.i("status", 0)) && goodsNamed(o, r.s("name"))) {
					l.add(o);
				}
			}
			Collections.sort(l, byDesc("createtime"));
			JSONArray rows = new JSONArray();
			for (JSONObject o : page(l, r, 5)) {
				rows.add(orderJson(o));
			}
			return rows("", rows);
		}
		case "/orders_detail_if.do": {
			JSONObject o = S.get("orders", r.s("orderid"));
			if (o == null || o.getBooleanValue("cancelled")) {
				return no("订单不存在");
			}
			JSONObject j = ok("");
			j.put("fOrders", orderJson(o));
			JSONObject sub = subinfo(o);
			for (String k : sub.keySet()) {
				sub.put(k, nz(sub.getString(k)));
			}
			j.put("fOrderSubinfo", sub);
			return j;
		}
		case "/orders_cancel_if.do": {
			List<JSONObject> l = orders(r.s("orderid"));
			if (l == null) {
				return no("订单不存在");
			}
			for (JSONObject o : l) {
				o.put("cancelled", true);
			}
			return ok("订单已取消");
		}
		case "/orders_change_addr_if.do": {
			List<JSONObject> l = orders(r.s("orderid"));
			JSONObject a = S.get("addresses", r.s("addrid"));
			if (l == null || a == null) {
				return no(l == null ? "订单不存在" : "地址不存在");
			}
			for (JSONObject o : l) {
				S.ship(o, a);
			}
			return ok("收货地址已修改");
		}
		case "/orders_change_receipt_if.do": {
			JSONObject o = S.get("orders", r.s("orderid"));
			if (o == null) {
				return no("订单不存在");
			}
			boolean other = r.s("titleType").equals("2");
			if (other && r.s("title").trim().length() == 0) {
				return no("请输入发票抬头");
			}
			o.put("titleType", other ? "2" : "1");
			o.put("title", other ? r.s("title").trim() : "");
			o.put("detail", r.s("detail"));
			return ok("发票信息已修改");
		}
		case "/weChatPrepay.do": {
			if ((u = user(r, "userid")) == null) {
				return no("请先登录");
			}
			List<JSONObject> l = orders(r.s("orderids"));
			if (l == null || l.isEmpty()) {
				return no("订单不存在");
			}
			for (JSONObject o : l) {
				if (!o.getString("userId").equals(u.getString("id")) || o.getIntValue("orderstatus") != 0 || o.getBooleanValue("cancelled")) {
					return no("订单" + o.getString("id") + "不可支付");
				}
			}
			JSONObject j = ok("");
			j.put("return_code", "SUCCESS");
			j.put("prepay_id", "wx" + System.nanoTime() + RND.nextInt(1000));
			for (JSONObject o : l) {
				o.put("prepay_id", j.getString("prepay_id"));
			}
			return j;
		}
		case "/add_goodscomment_if.do": {
			if ((u = user(r, "userid")) == null) {
				return no("请先登录");
			}
			JSONObject o = S.get("orders", r.s("ordersid"));
			if (o == null || !o.getString("userId").equals(u.getString("id")) || o.getBooleanValue("cancelled")) {
				return no("订单不存在");
			}
			if (o.getIntValue("orderstatus") != 5 || o.getBooleanValue("commented")) {
				return no(o.getBooleanValue("commented") ? "该订单已评价" : "订单完成后才能评价");
			}
			if (r.i("score", -1) < 0 || r.i("score", -1) > 5) {
				return no("请评分");
			}
			String goodsid = o.getJSONArray("goods").contains(r.s("goodsid")) ? r.s("goodsid") : o.getJSONArray("goods").getString(0);
			JSONArray imgs = new JSONArray();
			for (int i = 1; i <= r.i("imageNum", 0); i++) {
				byte[] b = r.files.get("image" + i);
				if (b != null && b.length > 0) {
					String name = S.newName("cm");
					S.uploads.put(name, b);
					imgs.add(name);
				}
			}
			S.add("comments", "r", obj("goodsid", goodsid, "userId", u.getString("id"), "ordersid", o.getString("id"),
					"score", r.i("score", 0), "comment", r.s("comment"), "imgs", imgs, "createtime", now()));
			o.put("commented", true);
			return ok("评价成功");
		}
		// ---- addresses and regions
		case "/getAddressList_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject a : page(S.rows("addresses", "userid", u.getString("id")), r, 5)) {
				JSONObject row = new JSONObject(true);
				row.putAll(a);
				row.put("proname", nz(S.locName(a.getString("proArea"))));
				row.put("cityname", nz(S.locName(a.getString("cityArea"))));
				row.put("areaname", nz(S.locName(a.getString("area"))));
				rows.add(row);
			}
			return rows("", rows);
		}
		case "/insert_address_if.do":
		case "/update_address_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			JSONObject a = path.startsWith("/insert") ? new JSONObject(true) : S.get("addresses", r.s("id"));
			if (a == null || (a.containsKey("userid") && !a.getString("userid").equals(u.getString("id")))) {
				return no("地址不存在");
			}
			JSONObject p = S.get("locations", r.s("proArea")), c = S.get("locations", r.s("cityArea")), d = S.get("locations", r.s("area"));
			if (p == null || c == null || d == null || !p.getString("id").equals(c.getString("parent")) || !c.getString("id").equals(d.getString("parent"))) {
				return no("请选择省市区");
			}
			for (String k : new String[] {"name", "phone", "address"}) {
				if (r.s(k).trim().length() == 0) {
					return no("请填写完整的收货信息");
				}
			}
			for (String k : new String[] {"proArea", "cityArea", "area", "address", "name", "zipCode", "phone"}) {
				a.put(k, r.s(k).trim());
			}
			a.put("userid", u.getString("id"));
			if (!a.containsKey("id")) {
				a.put("defaultflag", r.s("defaultflag").equals("1") ? "1" : "0");
				S.add("addresses", "d", a);
			}
			if (a.getString("defaultflag").equals("1")) {
				setDefault(a);
			}
			return ok("地址已保存");
		}
		case "/address_delete_if.do":
		case "/address_default_if.do": {
			JSONObject a = S.get("addresses", r.s("id"));
			if (a == null || !a.getString("userid").equals(r.s("userId"))) {
				return no("地址不存在");
			}
			if (path.equals("/address_delete_if.do")) {
				S.t("addresses").remove(a.getString("id"));
				return ok("地址已删除");
			}
			setDefault(a);
			return ok("已设为默认地址");
		}
		case "/getLocationList_if.do": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			if (!r.has("level")) {
				// the map looks a place up by name ("北京" finds 北京市); cities come first
				String q = r.s("name").trim();
				for (int lv : new int[] {2, 1, 3}) {
					for (JSONObject x : S.t("locations").values()) {
						String n = x.getString("name");
						if (x.getIntValue("level") == lv && q.length() > 0 && (n.startsWith(q) || q.startsWith(n))) {
							l.add(x);
						}
					}
				}
			} else {
				for (JSONObject x : S.t("locations").values()) {
					if (x.getIntValue("level") == r.i("level", 0) && (r.i("level", 0) == 1 || x.getString("parent").equals(r.s("parentid")))) {
						l.add(x);
					}
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject x : l) {
				rows.add(obj("locationid", x.getString("id"), "locationname", x.getString("name")));
			}
			return rows("", rows);
		}
		case "/getCityList_if.do": {
			List<JSONObject> l = S.rows("locations", "level", "2");
			Collections.sort(l, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					int c = a.getString("letter").compareTo(b.getString("letter"));
					return c != 0 ? c : a.getString("name").compareTo(b.getString("name"));
				}
			});
			JSONArray rows = new JSONArray();
			for (JSONObject x : l) {
				rows.add(obj("id", x.getString("id"), "name", x.getString("name"), "letter", x.getString("letter")));
			}
			return rows("", rows);
		}
		// ---- stores
		case "/getStoreList_if.do": {
			JSONArray rows = new JSONArray();
			for (JSONObject s : S.t("stores").values()) {
				JSONObject city = S.get("locations", s.getString("city"));
				if (r.s("cityArea").equals(city.getString("id")) || r.s("cityArea").equals(city.getString("parent"))) {
					rows.add(obj("id", s.getString("id"), "name", s.getString("name"), "address", s.getString("address"), "telname",
							s.getString("telname"), "tel", s.getString("tel"), "latitude", s.get("latitude"), "longitude", s.get("longitude")));
				}
			}
			return rows("", rows);
		}
		case "/getStoreInfo_if.do": {
			JSONObject s = S.get("stores", r.s("id"));
			if (s == null) {
				return no("门店不存在");
			}
			JSONObject j = ok("");
			JSONArray imgs = new JSONArray();
			for (Object i : s.getJSONArray("imgs")) {
				imgs.add(obj("url", S.img((String) i)));
			}
			j.put("name", s.getString("name"));
			j.put("openTime", s.getString("openTime"));
			j.put("store", s.getJSONObject("stock").getIntValue(r.s("goodsid")));
			j.put("address", s.getString("address"));
			j.put("tel", s.getString("tel"));
			j.put("imgList", imgs);
			return j;
		}
		case "/store_pickup_if.do": {
			if ((u = user(r, "userId")) == null) {
				return no("请先登录");
			}
			JSONObject s = S.get("stores", r.s("id"));
			if (s == null) {
				return no("门店不存在");
			}
			if (s.getJSONObject("stock").getIntValue(r.s("goodsid")) < 1) {
				return no("该门店暂无库存");
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			f.setLenient(false);
			try {
				f.parse(r.s("time"));
			} catch (ParseException e) {
				return no("预约时间不正确");
			}
			S.add("pickups", "y", obj("userId", u.getString("id"), "storeid", s.getString("id"), "goodsid", r.s("goodsid"),
					"goodstype", r.s("goodstype"), "time", r.s("time")));
			return ok("预约成功，请于" + r.s("time") + "到" + s.getString("name") + "提货");
		}
		default:
			return no("未知接口：" + path);
		}
	}

	// ---- helpers for the endpoints

	private static JSONObject user(Req r, String key) {
		return S.get("users", r.s(key));
	}

	private static JSONObject newUser(String nickname, String type) {
		return S.add("users", "u", obj("phone", null, "email", null, "password", null, "type", type, "nickname", nickname, "sex", "0", "head", ""));
	}

	private static JSONObject signedIn(JSONObject u, String message) {
		JSONObject j = ok(message);
		j.put("userId", u.getString("id"));
		j.put("type", u.getString("type"));
		j.put("url", S.img(u.getString("head")));
		return j;
	}

	/** Checks a code issued to target and uses it up. */
	private static boolean code(String target, String code) {
		if (code.length() > 0 && code.equals(S.codes.get(target))) {
			S.codes.remove(target);
			return true;
		}
		return false;
	}

	/** A commenter's display name: the nickname, else the phone or mail with its middle hidden. */
	private static String shown(JSONObject u) {
		String n = nz(u.getString("nickname"));
		if (n.length() == 0) {
			n = u.getString("phone") != null ? u.getString("phone") : nz(u.getString("email"));
			n = n.length() > 7 ? n.substring(0, 3) + "****" + n.substring(7) : n;
		}
		return n;
	}

	private static JSONObject detail(Req r) {
		JSONObject p = S.get("products", r.s("id"));
		if (p == null) {
			return no("商品不存在");
		}
		JSONObject promo = r.s("type").equals("2") ? S.promo(p.getString("id")) : null;
		JSONObject j = ok("");
		JSONArray urls = new JSONArray(), promos = new JSONArray(), like = new JSONArray();
		for (Object i : p.getJSONArray("imgs")) {
			urls.add(obj("url", S.img((String) i)));
		}
		for (JSONObject k : S.rows("packages", "product", p.getString("id"))) {
			promos.add(obj("promotion_URL", S.img(k.getString("id"))));
		}
		for (JSONObject o : S.t("products").values()) {
			if (like.size() < 2 && o != p && o.getString("type").equals(p.getString("type"))) {
				like.add(obj("product_imageURL", image(o), "product_title", o.getString("name"), "product_id", o.getString("id")));
			}
		}
		j.put("urlList", urls);
		j.put("collectflag", r.s("userId").length() > 0 && collected(r.s("userId"), p.getString("id")) != null ? 1 : 0);
		j.put("id", p.getString("id"));
		j.put("buyNum", p.getIntValue("buyNum"));
		j.put("name", p.getString("name"));
		j.put("price", (promo != null ? promo : p).get("price"));
		j.put("originalPrice", (promo != null ? promo : p).get("originalPrice"));
		j.put("rebatePrice", p.getIntValue("rebatePrice"));
		j.put("extend1year", p.get("extend1year"));
		j.put("extend2year", p.get("extend2year"));
		j.put("score", p.getIntValue("score"));
		j.put("collectNum", S.rows("collections", "goodsid", p.getString("id")).size());
		j.put("inventory", p.getIntValue("inventory"));
		j.put("promotionList", promos);
		j.put("guessLikeList", like);
		return j;
	}

	private static String descr(String id) {
		JSONObject p = S.get("products", id);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
		if (p == null) {
			b.append("<p>商品不存在</p>");
		} else {
			b.append("<h3>").append(p.getString("name")).append("</h3><p>").append(p.getString("descr")).append("</p>");
			for (Object i : p.getJSONArray("imgs")) {
				b.append("<img width=\"100%\" src=\"").append(S.img((String) i)).append("\"/>");
			}
		}
		return b.append("</body></html>").toString();
	}

	private static JSONObject collected(String userId, String goodsid) {
		for (JSONObject c : S.rows("collections", "userId", userId)) {
			if (c.getString("goodsid").equals(goodsid)) {
				return c;
			}
		}
		return null;
	}

	/** Comment class by score: 0 good (4-5), 1 medium (3), 2 bad (0-2). */
	private static int rank(int score) {
		return score >= 4 ? 0 : score == 3 ? 1 : 2;
	}

	/** A new unpaid order of the user, delivered to the user's default address (none: prov null); its prices are the order's totals. */
	private static JSONObject order(JSONObject u, String goodsid, int ordertype, int amount, int years) {
		JSONObject pr = S.price(goodsid, ordertype, years, amount);
		if (pr == null) {
			return null;
		}
		JSONObject o = obj("userId", u.getString("id"), "ordertype", ordertype, "goodsid", goodsid, "amount", amount,
				"extendYear", years == 1 || years == 2 ? years : 0, "orderstatus", 0, "createtime", now());
		o.putAll(pr);
		JSONObject def = null;
		for (JSONObject a : S.rows("addresses", "userid", u.getString("id"))) {
			if ("1".equals(a.getString("defaultflag"))) {
				def = a;
			}
		}
		S.ship(o, def);
		return S.add("orders", "o", o);
	}

	/** The order-confirm reply of buy now / buy from cart. */
	private static JSONObject confirm(List<JSONObject> orders) {
		JSONObject j = ok("下单成功");
		JSONArray l = new JSONArray();
		for (JSONObject o : orders) {
			l.add(orderJson(o));
		}
		j.put("fOrders", l);
		j.put("fOrderSubinfo", subinfo(orders.get(0)));
		return j;
	}

	private static JSONObject orderJson(JSONObject o) {
		JSONArray goods = new JSONArray();
		for (Object id : o.getJSONArray("goods")) {
			JSONObject p = S.get("products", (String) id);
			goods.add(obj("goodsId", p.getString("id"), "goodsName", p.getString("name"), "url", image(p)));
		}
		return obj("id", o.getString("id"), "ordertype", o.getIntValue("ordertype"), "orderstatus", o.getIntValue("orderstatus"),
				"amount", o.getIntValue("amount"), "price", o.get("price"), "originalPrice", o.get("originalPrice"),
				"rebatePrice", o.getIntValue("rebatePrice"), "extendYear", o.getIntValue("extendYear"),
				"createtime", obj("time", o.getLongValue("createtime")), "createdate", fmt("yyyy-MM-dd HH:mm:ss", o.getLongValue("createtime")),
				"goodsinfo", goods);
	}

	private static JSONObject subinfo(JSONObject o) {
		JSONObject j = new JSONObject(true);
		for (String k : new String[] {"prov", "city", "area", "address", "recvPost", "recvName", "recvPhone", "title", "detail"}) {
			j.put(k, o.get(k));
		}
		return j;
	}

	/** Order list tabs: 0 unpaid, 1 paid and on its way (1-4), 2 done and not yet reviewed, 3 reviewed. */
	private static boolean inTab(JSONObject o, int tab) {
		int st = o.getIntValue("orderstatus");
		boolean c = o.getBooleanValue("commented");
		return tab == 0 ? st == 0 : tab == 1 ? st >= 1 && st <= 4 : tab == 2 ? st == 5 && !c : st == 5 && c;
	}

	private static boolean goodsNamed(JSONObject o, String name) {
		for (Object id : o.getJSONArray("goods")) {
			if (S.get("products", (String) id).getString("name").contains(name.trim())) {
				return true;
			}
		}
		return false;
	}

	/** The orders of a comma-joined id list, or null when one is unknown. */
	private static List<JSONObject> orders(String idList) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String id : ids(idList)) {
			JSONObject o = S.get("orders", id);
			if (o == null) {
				return null;
			}
			l.add(o);
		}
		return l.isEmpty() ? null : l;
	}

	private static List<String> ids(String list) {
		List<String> l = new ArrayList<String>();
		for (String s : list.split(",")) {
			if (s.trim().length() > 0) {
				l.add(s.trim());
			}
		}
		return l;
	}

	private static void setDefault(JSONObject a) {
		for (JSONObject o : S.rows("addresses", "userid", a.getString("userid"))) {
			o.put("defaultflag", o == a ? "1" : "0");
		}
	}

	private static String image(JSONObject product) {
		return S.img(product.getJSONArray("imgs").getString(0));
	}

	private static JSONObject obj(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String fmt(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** Now in epoch ms; never below the seed's times, since the app casts times to Long (a test's fake clock may be near 0). */
	private static long now() {
		return Math.max(System.currentTimeMillis(), 1718000000000L);
	}

	private static Comparator<JSONObject> byDesc(final String key) {
		return new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Store.dec(b.get(key)).compareTo(Store.dec(a.get(key)));
			}
		};
	}

	private static <T> List<T> page(List<T> all, Req r, int rows) {
		int n = Math.max(1, r.i("rows", rows)), from = (Math.max(1, r.i("page", 1)) - 1) * n;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + n));
	}

	/** A solid-colour 48x48 PNG whose colour follows from the name. */
	static byte[] png(String name) {
		int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040, w = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		try {
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw.toByteArray());
			d.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		out.writeBytes(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A request's parameters (query string, form body or multipart text parts) and file parts. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				multipart(body, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String s) {
			if (s == null) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (kv.length() > 0) {
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}

		private void multipart(byte[] b, String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int i = indexOf(b, sep, 0);
			while (i >= 0) {
				int start = i + sep.length, next = indexOf(b, sep, start);
				int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || head < 0 || head > next) {
					break;
				}
				String h = new String(b, start, head - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
				Matcher m = NAME.matcher(h);
				if (m.find()) {
					if (h.contains("filename=")) {
						files.put(m.group(1), data);
					} else {
						p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
					}
				}
				i = next;
			}
		}

		private static int indexOf(byte[] b, byte[] s, int from) {
			outer: for (int i = from; i <= b.length - s.length; i++) {
				for (int j = 0; j < s.length; j++) {
					if (b[i + j] != s[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		/** The parameter, "" when absent. */
		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}
}
