// Backend replacement (stand-in for the app's server, which can't be had): the data Backend holds in
// memory, seeded from /backend-data.json on the classpath. Each seed array of objects becomes a table
// (id -> record); tests may read and change them through Backend.store().
package com.elrera.backend;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Store {
	/** users, locations, categories, products, packages, promotions, banners, stores, addresses, orders,
	 *  comments, collections, shares, messages, questions, carts, feedback, pickups */
	public final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<String, Map<String, JSONObject>>();
	/** Last SMS code issued per phone or mail. */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** Uploaded images by name, served under img(name). */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	public final Map<String, String> texts = new HashMap<String, String>();
	public final List<String> hot = new ArrayList<String>();
	public int version;
	public String versionName;
	final String base;
	private int seq;

	Store(String base) {
		this.base = base;
		load();
	}

	/** Drops everything and reloads the seed. */
	public synchronized void load() {
		JSONObject seed;
		try {
			InputStream in = Store.class.getResourceAsStream("/backend-data.json");
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("backend-data.json not on the classpath", e);
		}
		tables.clear();
		codes.clear();
		uploads.clear();
		texts.clear();
		hot.clear();
		seq = 1000;
		for (String key : seed.keySet()) {
			Object v = seed.get(key);
			if (!(v instanceof JSONArray) || (((JSONArray) v).size() > 0 && !(((JSONArray) v).get(0) instanceof JSONObject))) {
				continue;
			}
			Map<String, JSONObject> t = new LinkedHashMap<String, JSONObject>();
			for (Object o : (JSONArray) v) {
				t.put(((JSONObject) o).getString("id"), (JSONObject) o);
			}
			tables.put(key, t);
		}
		hot.addAll(seed.getJSONArray("hot").toJavaList(String.class));
		for (Map.Entry<String, Object> e : seed.getJSONObject("texts").entrySet()) {
			texts.put(e.getKey(), (String) e.getValue());
		}
		version = seed.getJSONObject("version").getIntValue("code");
		versionName = seed.getJSONObject("version").getString("name");
		// seeded orders get their prices, goods and address the way new ones do
		for (JSONObject o : t("orders").values()) {
			o.putAll(price(o.getString("goodsid"), o.getIntValue("ordertype"), o.getIntValue("extendYear"), o.getIntValue("amount")));
			ship(o, get("addresses", o.getString("addr")));
		}
	}

	public Map<String, JSONObject> t(String table) {
		return tables.get(table);
	}

	public JSONObject get(String table, String id) {
		return id == null ? null : t(table).get(id);
	}

	/** The records of table whose key equals value, in seed/insertion order. */
	public List<JSONObject> rows(String table, String key, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : t(table).values()) {
			if (value != null && value.equals(o.getString(key))) {
				list.add(o);
			}
		}
		return list;
	}

	/** Gives o a new id (prefix + number) and stores it. */
	public JSONObject add(String table, String prefix, JSONObject o) {
		o.put("id", prefix + (++seq));
		t(table).put(o.getString("id"), o);
		return o;
	}

	public String newName(String prefix) {
		return prefix + (++seq);
	}

	/** Absolute URL of a named image ("" for none). */
	public String img(String name) {
		return name == null || name.length() == 0 ? "" : base + "/img/" + name + ".png";
	}

	public String locName(String id) {
		JSONObject l = get("locations", id);
		return l == null ? null : l.getString("name");
	}

	/** The user whose phone or email is name. */
	public JSONObject userBy(String name) {
		for (JSONObject u : t("users").values()) {
			if (name.equals(u.getString("phone")) || name.equalsIgnoreCase(u.getString("email"))) {
				return u;
			}
		}
		return null;
	}

	/** The limited-time offer of a product, or null. */
	public JSONObject promo(String goodsid) {
		List<JSONObject> l = rows("promotions", "goodsid", goodsid);
		return l.isEmpty() ? null : l.get(0);
	}

	static BigDecimal dec(Object o) {
		return o == null ? BigDecimal.ZERO : new BigDecimal(o.toString());
	}

	/**
	 * Unit price of what a cart item or order holds: ordertype 3 is a package (goodsid = package id),
	 * 2 the limited-time price of a product, anything else the product's price. 1 or 2 warranty years
	 * add the product's extend1year/extend2year. Returns price, originalPrice, rebatePrice (integer)
	 * and goods (product ids), or null when goodsid is unknown.
	 */
	public JSONObject price(String goodsid, int ordertype, int years) {
		JSONObject src = get(ordertype == 3 ? "packages" : "products", goodsid);
		if (src == null) {
			return null;
		}
		JSONObject res = new JSONObject(true);
		BigDecimal price = dec(src.get("price")), orig = dec(src.get("originalPrice"));
		JSONObject promo = ordertype == 2 ? promo(goodsid) : null;
		if (promo != null) {
			price = dec(promo.get("price"));
			orig = dec(promo.get("originalPrice"));
		}
		if (ordertype != 3 && (years == 1 || years == 2)) {
			price = price.add(dec(src.get("extend" + years + "year")));
		}
		res.put("price", price);
		res.put("originalPrice", orig);
		res.put("rebatePrice", src.getIntValue("rebatePrice"));
		JSONArray goods = new JSONArray();
		if (ordertype == 3) {
			goods.addAll(src.getJSONArray("goods"));
		} else {
			goods.add(goodsid);
		}
		res.put("goods", goods);
		return res;
	}

	/** What an order of amount units costs: price(...) with price, originalPrice and rebatePrice times amount. */
	public JSONObject price(String goodsid, int ordertype, int years, int amount) {
		JSONObject res = price(goodsid, ordertype, years);
		if (res != null) {
			res.put("price", dec(res.get("price")).multiply(BigDecimal.valueOf(amount)));
			res.put("originalPrice", dec(res.get("originalPrice")).multiply(BigDecimal.valueOf(amount)));
			res.put("rebatePrice", res.getIntValue("rebatePrice") * amount);
		}
		return res;
	}

	/** Copies an address (null: none) into an order as its delivery info. */
	public void ship(JSONObject order, JSONObject a) {
		order.put("addr", a == null ? null : a.getString("id"));
		order.put("prov", a == null ? null : locName(a.getString("proArea")));
		order.put("city", a == null ? null : locName(a.getString("cityArea")));
		order.put("area", a == null ? null : locName(a.getString("area")));
		order.put("address", a == null ? null : a.getString("address"));
		order.put("recvPost", a == null ? null : a.getString("zipCode"));
		order.put("recvName", a == null ? null : a.getString("name"));
		order.put("recvPhone", a == null ? null : a.getString("phone"));
	}
}
