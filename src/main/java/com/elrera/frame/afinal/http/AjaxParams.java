package com.elrera.frame.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：字符串参数按 UTF-8 表单提交；放入 InputStream 后改为 multipart 提交。
 * 空的 key 或 value 不放入。
 */
public class AjaxParams {
	private static final String BOUNDARY = "----AjaxParamsBoundary7d4a6d158c9";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> fileParams = new LinkedHashMap<String, InputStream>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			fileParams.put(key, stream);
		}
	}

	/** 请求体的 Content-Type */
	public String getContentType() {
		if (fileParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/** 写出请求体，写完后关闭放入的流 */
	public void writeTo(OutputStream out) throws IOException {
		if (fileParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			out.write(sb.toString().getBytes("UTF-8"));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, InputStream> e : fileParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"nofilename\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = e.getValue();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
