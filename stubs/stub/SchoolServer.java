package stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.*;
import java.util.*;

import com.sun.net.httpserver.HttpServer;

/**
 * 替身: 學校系統伺服器。參數: port sessionid
 */
public class SchoolServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String field : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
				String[] kv = field.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv[kv.length - 1], StandardCharsets.UTF_8));
			}
			String reply = "403 unknown session";
			try {
				if (String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).contains("JSESSIONID=" + args[1])) {
					X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(form.get("cert"))));
					reply = "200 registered " + cert.getSerialNumber().toString(16);
					if (form.containsKey("sign")) {
						Signature sign = Signature.getInstance("SHA256withRSA");
						sign.initVerify(cert);
						sign.update(form.get("upload_id").getBytes(StandardCharsets.UTF_8));
						reply = sign.verify(Base64.getDecoder().decode(form.get("sign"))) ? "200 signature valid" : "400 signature invalid";
					}
				}
			} catch (Exception e) {
				reply = "400 " + e;
			}
			System.out.println(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " " + form.keySet() + ": " + reply);
			byte[] body = reply.substring(4).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(Integer.parseInt(reply.substring(0, 3)), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
