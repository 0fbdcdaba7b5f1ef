/*
 * Stand-in for Facebook's sign-in and Graph servers, which can't be had here. The real SDK talks
 * to it: sign-in leaves a signed-in user in the SDK's own token cache, and the SDK's https
 * requests reach a small Graph endpoint that keeps each user's feed. Any other host fails as with
 * no network.
 */
package stub.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class FacebookServers {
	private static final String GRAPH_HOST = "graph.facebook.com";

	/**
	 * The JVM takes one URL handler factory for good, while each Robolectric sandbox loads this
	 * class anew: the handler asks the system properties for the current server under this key.
	 */
	private static final String SERVER_KEY = "stub.facebook.server";

	/** Each user's posts, in order, and the user each access token belongs to */
	private static Map<String, List<String>> feeds = new HashMap<String, List<String>>();
	private static Map<String, String> tokens = new HashMap<String, String>();

	/** Puts this class's servers in place of the real ones, with no user and no post */
	public static synchronized void install() {
		feeds = new HashMap<String, List<String>>();
		tokens = new HashMap<String, String>();
		Function<URL, URLConnection> server = FacebookServers::open;
		System.getProperties().put(SERVER_KEY, server);
		if (System.getProperty(SERVER_KEY + ".installed") == null) {
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null
					: new URLStreamHandler() {
						@Override
						@SuppressWarnings("unchecked")
						protected URLConnection openConnection(URL url) {
							return ((Function<URL, URLConnection>) System.getProperties()
									.get(SERVER_KEY)).apply(url);
						}
					});
			System.setProperty(SERVER_KEY + ".installed", "true");
		}
	}

	/**
	 * Signs the user in as the SDK's login would: an access token in the SDK's token cache, with
	 * the "publish_actions" permission when publish is set.
	 */
	public static void signIn(Context context, String user, boolean publish) {
		install();
		String token = "token-" + user;
		tokens.put(token, user);
		Bundle bundle = new Bundle();
		TokenCachingStrategy.putToken(bundle, token);
		TokenCachingStrategy.putExpirationDate(bundle, new Date(System.currentTimeMillis() + 86400000L));
		TokenCachingStrategy.putPermissions(bundle, publish ? Arrays.asList("public_profile",
				"publish_actions") : Arrays.asList("public_profile"));
		TokenCachingStrategy.putSource(bundle, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		TokenCachingStrategy.putLastRefreshDate(bundle, new Date());
		new SharedPreferencesTokenCachingStrategy(context).save(bundle);
	}

	/** The messages posted to the user's feed, oldest first */
	public static synchronized List<String> feed(String user) {
		List<String> feed = feeds.get(user);
		return feed == null ? new ArrayList<String>() : new ArrayList<String>(feed);
	}

	private static URLConnection open(URL url) {
		return new GraphConnection(url);
	}

	/** Answers one Graph request: a POST to me/feed stores its message for the token's user */
	private static synchronized Answer answer(String method, String path, Map<String, String> form) {
		String user = tokens.get(form.get("access_token"));
		if (user == null) {
			return Answer.error(400, 2500, "An active access token must be used.");
		}
		// Only a POST to me/feed is answered; every other Graph call gets an error here, unlike
		// the real server.
		if (!method.equals("POST") || !path.endsWith("/me/feed")) {
			return Answer.error(400, 2500, "Unknown path components: " + path);
		}
		String message = form.get("message");
		if (message == null || message.isEmpty()) {
			return Answer.error(400, 100, "(#100) Missing message or attachment");
		}
		List<String> feed = feeds.get(user);
		if (feed == null) {
			feed = new ArrayList<String>();
			feeds.put(user, feed);
		}
		feed.add(message);
		return new Answer(200, "{\"id\":\"" + user + "_" + feed.size() + "\"}");
	}

	private static class Answer {
		final int code;
		final String body;

		Answer(int code, String body) {
			this.code = code;
			this.body = body;
		}

		static Answer error(int status, int code, String message) {
			return new Answer(status, "{\"error\":{\"message\":" + JSONObject.quote(message)
					+ ",\"type\":\"OAuthException\",\"code\":" + code + "}}");
		}
	}

	/** Reads "a=b&c=d" into the map */
	private static void readForm(String encoded, Map<String, String> form) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** The connection the SDK gets: it sends the form, then reads the Graph answer */
	private static class GraphConnection extends HttpURLConnection {
		private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		private Answer answer;

		GraphConnection(URL url) {
			super(url);
		}

		@Override
		public void connect() throws IOException {
			// Never opens a socket, unlike a real HttpURLConnection: any host but
			// graph.facebook.com fails with UnknownHostException.
			if (!url.getHost().equals(GRAPH_HOST)) {
				throw new java.net.UnknownHostException(url.getHost());
			}
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			connect();
			return sent;
		}

		private Answer answer() throws IOException {
			if (answer == null) {
				connect();
				byte[] body = sent.toByteArray();
				if ("gzip".equals(getRequestProperty("Content-Encoding"))) {
					ByteArrayOutputStream plain = new ByteArrayOutputStream();
					InputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						plain.write(buffer, 0, n);
					}
					body = plain.toByteArray();
				}
				Map<String, String> form = new HashMap<String, String>();
				readForm(url.getQuery(), form);
				readForm(new String(body, StandardCharsets.UTF_8), form);
				answer = FacebookServers.answer(getRequestMethod(), url.getPath(), form);
			}
			return answer;
		}

		@Override
		public int getResponseCode() throws IOException {
			return answer().code;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			if (answer().code >= 400) {
				throw new IOException("Server returned HTTP response code: " + answer.code);
			}
			return new ByteArrayInputStream(answer.body.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public InputStream getErrorStream() {
			return answer == null || answer.code < 400 ? null
					: new ByteArrayInputStream(answer.body.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
