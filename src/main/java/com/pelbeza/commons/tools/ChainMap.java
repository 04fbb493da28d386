/*
 * Fluent builder over an insertion-ordered map, used either as a raw map for POST parameters or as
 * a query string.
 */
package com.pelbeza.commons.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 链式构建请求参数，按加入顺序保存
 */
public class ChainMap {
	/**
	 * Putting an existing key replaces its value but keeps the key's first position.
	 */
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public static ChainMap create(String key, Object value) {
		return new ChainMap().put(key, value);
	}

	public ChainMap put(String key, Object value) {
		map.put(key, value);
		return this;
	}

	/**
	 * Returns the live map, so later puts still show up in it.
	 */
	public Map<String, Object> map() {
		return map;
	}

	/**
	 * k=v&k2=v2 形式的查询串（UTF-8编码，跳过null值）
	 */
	public String params() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (entry.getValue() == null) {
					// A null value drops the key too, not just the value.
					continue;
				}
				// Example: {a=1, b=null, c="x y"} gives a=1&c=x+y.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not expected to run.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
