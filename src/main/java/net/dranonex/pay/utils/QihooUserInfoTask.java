/*
 * Builds the app server URL from the token and app key, then fetches and parses the JSON answer on
 * a new thread. The resulting user, or null on any failure, is posted back to the listener on the
 * main thread. doCancel stops only that hand-over, not the request.
 */
package net.dranonex.pay.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dranonex.huLuWa.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/** Asks the game's app server for the 360 user that an access token belongs to. */
public class QihooUserInfoTask {
	private static final String TAG = "QihooUserInfoTask";
	private volatile boolean cancelled = false;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	/** Requests off the main thread and hands the answer to listener on it, unless cancelled first. */
	public void doRequest(Context context, String accessToken, String appKey, final QihooUserInfoListener listener) {
		// Both values are URL-encoded and a null becomes an empty parameter, so a token "a b" is
		// sent as token=a+b.
		final String url = context.getString(R.string.app_server_url) + "?token=" + encode(accessToken) + "&appkey=" + encode(appKey);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final QihooUserInfo userInfo = request(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked when the answer is delivered, so a cancel made any time before
						// that keeps the listener from being called, even one made after the
						// request has finished.
						if (!cancelled)
							listener.onGotUserInfo(userInfo);
					}
				});
			}
		}).start();
	}

	public void doCancel() {
		cancelled = true;
	}

	/** The user of the server's answer; null on any error. */
	private static QihooUserInfo request(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			// A missing error_code counts as -1 and so as an error; an unknown token, which the
			// test app server answers with a nonzero code, gives null.
			if (answer.optInt("error_code", -1) != 0) {
				Log.d(TAG, "app server: " + answer);
				return null;
			}
			// getJSONObject throws when data is missing, and the catch below turns that into null
			// as well.
			return new QihooUserInfo(answer.getJSONObject("data"));
		} catch (Exception e) {
			Log.e(TAG, "request failed", e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
