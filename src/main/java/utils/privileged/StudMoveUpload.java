/*
 * Signs an upload with the card and posts it. run opens the card with the stored PIN and signs the
 * UTF-8 bytes of upload_id with SHA256withRSA. It then posts currseme, submit_ip, upload_id, the
 * Base64 certificate and the Base64 signature. A failed card check returns the card's own MESSAGE.
 * The static post is also used directly by FXXCAUploadController.
 */
package utils.privileged;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.StringJoiner;

import utils.MESSAGE;
import utils.SmartCard;

/**
 * 學生異動上傳
 */
public class StudMoveUpload implements PrivilegedAction<MESSAGE> {
	private String postUrl;
	private String sessionid;
	private String useragent;
	private String currseme;
	private String submit_ip;
	private String upload_id;
	private String password;

	public StudMoveUpload(String postUrl, String sessionid, String useragent, String currseme, String submit_ip, String upload_id, String password) {
		this.postUrl = postUrl;
		this.sessionid = sessionid;
		this.useragent = useragent;
		this.currseme = currseme;
		this.submit_ip = submit_ip;
		this.upload_id = upload_id;
		this.password = password;
	}

	@Override
	public MESSAGE run() {
		SmartCard card = new SmartCard();
		MESSAGE message = card.open(password);
		if (message != MESSAGE.CERT_CHECK_SUCCESS) {
			return message;
		}
		try {
			// Getting the Signature from the card's provider lets the token that holds the private
			// key do the signing.
			Signature sign = Signature.getInstance("SHA256withRSA", card.getProvider());
			sign.initSign(card.getKey());
			sign.update(upload_id.getBytes(StandardCharsets.UTF_8));
			Base64.Encoder base64 = Base64.getEncoder();
			post(postUrl, sessionid, useragent, Map.of("currseme", currseme, "submit_ip", submit_ip, "upload_id", upload_id,
					"cert", base64.encodeToString(card.getCert().getEncoded()), "sign", base64.encodeToString(sign.sign())));
			// The reply body is discarded, so every 200 response counts as completed.
			return MESSAGE.STUDMOVE_UPLOAD_COMPLETED;
		} catch (IOException e) {
			return MESSAGE.STUDMOVE_UPLOAD_API_ERROR;
		} catch (GeneralSecurityException e) {
			return MESSAGE.CERTERROR_EXCEPTION;
		}
	}

	// POST表單, 傳回伺服器的回應
	public static String post(String postUrl, String sessionid, String useragent, Map<String, String> form) throws IOException {
		// Only values are URL-encoded, so keys must already be form-safe; for example
		// {"cert":"a+b"} gives "cert=a%2Bb". Map.of has no fixed order, so the field order can
		// vary.
		StringJoiner body = new StringJoiner("&");
		for (Map.Entry<String, String> field : form.entrySet()) {
			body.add(field.getKey() + "=" + URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(postUrl).openConnection();
		// Turning doOutput on makes HttpURLConnection send a POST once the body is written.
		conn.setDoOutput(true);
		conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionid);
		conn.setRequestProperty("User-Agent", useragent);
		conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Any status other than 200 throws, including other 2xx codes, and the server's reason
		// phrase goes into the message.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
		}
		// The body is decoded as UTF-8 whatever charset the response declares.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
