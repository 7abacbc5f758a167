/*
 * Stand-in for the product's back-end, which can't be had here: the SOAP service ZebraWS.asmx
 * (under every host name the apps use), the version file at AppPrefs.updateUrl, and the APK and
 * icon download hosts. Replies are computed from <data dir>/catalog.txt (areas, app types, apps,
 * bundles and their members, caids, version), APKs are the files kept under <data dir> at their
 * URL's path; sign-in is a plain stand-in over <data dir>/users.txt. Uploaded install records
 * are kept and appended to <data dir>/installs.txt; changed passwords are written back to
 * users.txt.
 * The apps' URLs reach it through the JVM's http.proxyHost/http.proxyPort settings.
 *
 * Run: java -cp <classes> backend.BackendServer <port> <data dir>
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** Apps a page of GetAppListForAndroid holds. */
	static final int PAGE_SIZE = 12;
	/** The password the app's AesCipher() encrypts passwords with (AES/CBC, key and IV padded with spaces). */
	private static final String CLIENT_KEY = "<aes-password>";

	private final File dataDir;
	private final List<String[]> areas = new ArrayList<String[]>();
	private final List<String[]> types = new ArrayList<String[]>();
	private final List<String[]> apps = new ArrayList<String[]>();
	private final List<String[]> bundles = new ArrayList<String[]>();
	private final List<String[]> members = new ArrayList<String[]>();
	private final List<String[]> users = new ArrayList<String[]>();
	private final List<Map<String, String>> installs = new ArrayList<Map<String, String>>();
	private String[] version;
	private HttpServer server;

	public BackendServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		for (String[] r : read(new File(dataDir, "catalog.txt"))) {
			if (r[0].equals("area")) {
				areas.add(r);
			} else if (r[0].equals("type")) {
				types.add(r);
			} else if (r[0].equals("app")) {
				apps.add(r);
			} else if (r[0].equals("bundle")) {
				bundles.add(r);
			} else if (r[0].equals("member")) {
				members.add(r);
			} else if (r[0].equals("version")) {
				version = r;
			}
		}
		users.addAll(read(new File(dataDir, "users.txt")));
	}

	private static List<String[]> read(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), UTF8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	/** Starts listening on the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The install records uploaded so far, each the fields of its entity. */
	public synchronized List<Map<String, String>> getInstallRecords() {
		return new ArrayList<Map<String, String>>(installs);
	}

	public static void main(String[] args) throws IOException {
		int port = new BackendServer(new File(args[1])).start(Integer.parseInt(args[0]));
		System.out.println("back-end stand-in listening on port " + port);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST") && path.endsWith(".asmx")) {
				handleSoap(exchange);
			} else if (path.endsWith("/update_phone.txt") && version != null) {
				reply(exchange, 200, "text/plain; charset=utf-8", versionJson().getBytes(UTF8));
			} else if (path.endsWith(".apk") && new File(dataDir, path).isFile()) {
				// an APK kept in the data dir (apk/<DataId>.apk, the version's at its URL's path) is
				// served as it is, from the offset of a "Range: bytes=N-" request on (206)
				byte[] apk = Files.readAllBytes(new File(dataDir, path).toPath());
				String range = exchange.getRequestHeaders().getFirst("Range");
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				if (range != null) {
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
				}
				reply(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive",
						Arrays.copyOfRange(apk, from, apk.length));
			} else if (path.contains("/MobileAss/resources/")) {
				reply(exchange, 200, "image/png", icon(path));
			} else {
				reply(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String versionJson() {
		return "{\"Version\":\"" + json(version[1]) + "\",\"IsForcedUpdates\":" + version[2]
				+ ",\"Url\":\"" + json(version[3]) + "\",\"Description\":\"" + json(version[5]) + "\"}";
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static String apkPath(String[] app) {
		return "/apk/" + app[1] + ".apk";
	}

	/** A plain square in a colour taken from the path, as a PNG. */
	private static byte[] icon(String path) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- SOAP

	private void handleSoap(HttpExchange exchange) throws Exception {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(buf.toByteArray())).getDocumentElement();
		Element call = firstChild(child(envelope, "Body"));
		String method = call.getLocalName();
		String result;
		try {
			result = answer(method, children(call), children(child(call, "entity")));
		} catch (IllegalArgumentException e) {
			String fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ xml(e.getMessage()) + "</faultstring></soap:Fault>";
			reply(exchange, 500, "text/xml; charset=utf-8", envelope(fault).getBytes(UTF8));
			return;
		}
		String body = "<" + method + "Response xmlns=\"" + xml(call.getNamespaceURI()) + "\">"
				+ (result != null ? "<" + method + "Result>" + result + "</" + method + "Result>" : "")
				+ "</" + method + "Response>";
		reply(exchange, 200, "text/xml; charset=utf-8", envelope(body).getBytes(UTF8));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	/** The method's result as XML; null for none (a refused login). */
	private synchronized String answer(String method, Map<String, String> p,
			Map<String, String> entity) throws IOException {
		StringBuilder out = new StringBuilder();
		if (method.equals("GetAllArea")) {
			for (String[] a : areas) {
				out.append(element("AreaInfo", "Id", a[1], "Code", a[2], "Name", a[3], "SuperiorCode", a[4]));
			}
		} else if (method.equals("MMLogin")) {
			String[] user = findUser(p.get("nusername"), p.get("npassword"));
			if (user == null) {
				return null;
			}
			out.append(fields("Id", user[0], "Status", "1", "UserName", user[1], "Password", p.get("npassword"),
					"Sex", user[3], "Phone", user[4], "Email", user[5], "Address", user[6], "CONTACT", user[7]));
		} else if (method.equals("MMUpdateUserPass")) {
			String[] user = findUser(p.get("userName"), p.get("oldPass"));
			String newPass = decrypt(p.get("newpPass"));
			if (user != null && newPass != null) {
				user[2] = newPass;
				saveUsers();
			}
			out.append(user != null && newPass != null);
		} else if (method.equals("GetAppTypeForAndroid")) {
			for (String[] t : types) {
				if (t[2].equals(p.get("oneLevel"))) {
					// read by position: 0 the id, 3 the name
					out.append(element("AppType", "Id", t[1], "OneLevel", t[2],
							"AppCount", String.valueOf(appsOfType(t[1]).size()), "TypeName", t[3]));
				}
			}
		} else if (method.equals("GetAppListForAndroid")) {
			String[] type = findType(p.get("twoLevel"));
			if (type != null && type[2].equals(p.get("oneLevel"))) {
				List<String[]> list = appsOfType(type[1]);
				int page = Integer.parseInt(p.get("curPage"));
				for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
					out.append(app(list.get(i)));
				}
			}
		} else if (method.equals("GetPackageMenuForAndroid")) {
			for (String[] bundle : bundles) {
				if (bundle[2].equals(p.get("type"))) {
					out.append(element("PackageMenu", "PACKID", bundle[1], "PACKNAME", bundle[4],
							"PID", bundle[3], "ADPIC", "/bundle/" + bundle[1] + ".png"));
				}
			}
		} else if (method.equals("GetPackageAppForAndroid")) {
			for (String[] member : members) {
				String[] app = findApp(member[2]);
				if (member[1].equals(p.get("packId")) && app != null) {
					out.append(app(app));
				}
			}
		} else if (method.equals("GetCaidsByDataIds")) {
			for (String dataId : p.get("dataIds").split(",")) {
				String[] app = findApp(dataId.trim());
				if (app != null) {
					out.append(element("CaidInfo", "Caid", app[2], "DataId", app[1]));
				}
			}
		} else if (method.equals("AddResourceInstallHistoryForAndroid")) {
			installs.add(entity);
			Writer w = new OutputStreamWriter(new FileOutputStream(new File(dataDir, "installs.txt"), true), UTF8);
			w.write(entity + "\n");
			w.close();
			out.append(true);
		} else {
			throw new IllegalArgumentException("unknown method " + method);
		}
		return out.toString();
	}

	private String app(String[] a) {
		return element("AppInfo", "DATAID", a[1], "CAID", a[2], "SCATNAME", findType(a[3])[3],
				"APPNAME", a[4], "BAONAME", a[5], "CAVERSION", a[6], "APPSIZE", a[7], "DTIMES", a[8],
				"CALOGO", "/icon/" + a[1] + ".png", "URL", apkPath(a));
	}

	private List<String[]> appsOfType(String typeId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] app : apps) {
			if (app[3].equals(typeId)) {
				list.add(app);
			}
		}
		return list;
	}

	private String[] findType(String id) {
		for (String[] t : types) {
			if (t[1].equals(id)) {
				return t;
			}
		}
		return null;
	}

	private String[] findApp(String dataId) {
		for (String[] app : apps) {
			if (app[1].equals(dataId)) {
				return app;
			}
		}
		return null;
	}

	/** The user with this name and (encrypted) password, or null. */
	private String[] findUser(String name, String encryptedPassword) {
		String password = decrypt(encryptedPassword);
		for (String[] user : users) {
			if (user[1].equals(name) && user[2].equals(password)) {
				return user;
			}
		}
		return null;
	}

	private static String decrypt(String base64) {
		try {
			byte[] key = (CLIENT_KEY + "                                ").substring(0, 32).getBytes("US-ASCII");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	private void saveUsers() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String line : Files.readAllLines(new File(dataDir, "users.txt").toPath(), UTF8)) {
			if (line.startsWith("#")) {
				sb.append(line).append('\n');
			}
		}
		for (String[] user : users) {
			sb.append(String.join("\t", user)).append('\n');
		}
		Files.write(new File(dataDir, "users.txt").toPath(), sb.toString().getBytes(UTF8));
	}

	// ---------------------------------------------------------------- XML

	private static String element(String name, String... fields) {
		return "<" + name + ">" + fields(fields) + "</" + name + ">";
	}

	private static String fields(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			sb.append('<').append(fields[i]).append('>').append(xml(fields[i + 1]))
					.append("</").append(fields[i]).append('>');
		}
		return sb.toString();
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The text of each child element, by name (an absent element gives no entries). */
	private static Map<String, String> children(Element parent) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				map.put(n.getLocalName(), n.getTextContent());
			}
		}
		return map;
	}
}
