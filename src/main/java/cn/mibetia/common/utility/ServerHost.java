package cn.mibetia.common.utility;

/**
 * 服务器地址设置: the one setting that points every server URL of the app (the gameapp URL, the
 * newer API base, the push SDK's and the share SDK's servers) at one host. It is the system property
 * {@code gamebox.server}, e.g. {@code http://127.0.0.1:8080}; unset, each URL keeps the host the
 * code names.
 */
public class ServerHost {
	public static final String PROPERTY = "gamebox.server";

	/** The URL with its scheme, host and port replaced by the setting's, when it is set. */
	public static String resolve(String url) {
		String host = System.getProperty(PROPERTY);
		if (host == null || host.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = url.indexOf('/', start + 3);
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		return end < 0 ? host : host + url.substring(end);
	}
}
