// Stand-in for the jd.http Browser: fetches a page over HTTP with the JDK and matches regular
// expressions against the last page fetched.
package jd.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Browser {
	private Proxy proxy;
	private String page;

	/** null keeps the JVM's own proxy settings (http.proxyHost and http.proxyPort). */
	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public String getPage(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) (proxy == null ? new URL(url).openConnection()
				: new URL(url).openConnection(proxy));
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			String type = connection.getContentType();
			int charset = type == null ? -1 : type.indexOf("charset=");
			page = out.toString(charset < 0 ? "ISO-8859-1" : type.substring(charset + 8));
		} finally {
			connection.disconnect();
		}
		return page;
	}

	public Regex getRegex(String pattern) {
		return new Regex(Pattern.compile(pattern).matcher(page));
	}

	public static class Regex {
		private final Matcher matcher;

		Regex(Matcher matcher) {
			this.matcher = matcher;
		}

		/** A row per match, a column per group. */
		public String[][] getMatches() {
			List<String[]> rows = new ArrayList<String[]>();
			while (matcher.find()) {
				String[] row = new String[matcher.groupCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = matcher.group(i + 1);
				}
				rows.add(row);
			}
			return rows.toArray(new String[0][]);
		}
	}
}
