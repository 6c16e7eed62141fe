/*
 * HospitalServer: a stand-in for the hospital's server, written from the app's client code
 * (see shared PROTOCOL.md), for tests and local runs. It answers every call the app makes
 * from one small data file (hospital-data.xml beside it); nothing is canned per request.
 *
 * Run from the project folder:  java stubs/server/hospital/HospitalServer.java 8078 [data file]
 * From tests:  HospitalServer s = HospitalServer.start(0, path); ... s.baseUrl() ... s.stop();
 *
 * The HTTP work is done by the JDK's com.sun.net.httpserver. That server refuses, before any
 * handler runs, two things the app sends: the path "//GetSalaryInfo.do" (read as a host name) and
 * raw non-ASCII bytes or spaces in a query (the app does not URL-encode). So a small front on the
 * public port tidies each request line (one slash, such bytes %-encoded) and passes the
 * connection on to the HttpServer, one request per connection.
 */
package hospital;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class HospitalServer {
	/** The client's own DES key and IV (component/DesEncryptor.java). */
	private static final byte[] DES_KEY = "CHANGEME".getBytes(ISO_8859_1);
	private static final byte[] DES_IV = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final Pattern DATE = Pattern.compile(
			"(\\d{4})[-/.]?(\\d{1,2})[-/.]?(\\d{1,2})(?:[ T+]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");
	private static final String[] PATIENT_ITEM = { "OUTPATIENTID", "OUTCARDNO", "BEDNO", "NAME" }; // never absent
	private static final String[] PATIENT_DETAIL = { "OUTPATIENTID", "OUTCARDNO", "NAME", "SEX_CODE", "SEX_NAME",
			"BIRTHDAY", "BEDNO", "IDENNO", "HOME", "HOME_TEL" };
	private static final String[] REPORT = { "SAMPLE_ID", "TEST_GROUP", "ORDER_ITEM", "SAMPLE_TYPE", "DOCTOR",
			"DEPARTMENT", "PATINAME", "GENDER", "BED", "NAME", "ORDER_ID", "ORDER_DATE", "PATIENT_ID",
			"DISTRICT_NO", "PATIENT_TYPE" };
	private static final String[] REPORT_LINE = { "ITEM_CODE", "NAME", "CURRENT_RESULT", "LIMIT_FLG", "DEFAULT_VIEW",
			"UNIT" };
	private static final String[] EXAM = { "CARDNO", "SERIALNUMBER", "EXAM_PARA", "DESCRIPTION", "IMPRESSION",
			"PATIENT_ID", "VISIT_ID", "EXAM_NO", "ORDID", "EXAM_CLASS", "BODYPARTTYPE", "INOUTFLAG", "EXECEMPNAME",
			"INPUTEMPNAME", "CHECKEMPNAME" };
	private static final String[] CONSULT = { "APPLYDATE", "ORGNAME", "BEDDES", "INPATIID", "PATINAME", "SEX", "AGE",
			"DIAGNAME", "APPLTTYPE", "APPLYSTATUSID", "EMPNAME", "EMPPHONE", "CONSULDEMAND", "LOCORGADDRESS" };
	private static final String[] ORG = { "OrgID", "OrgName", "Phone", "OrgNamePY", "PID", "IsLeaf" };
	private static final String[] EMP = { "EmpID", "EmpName", "EmpNamePY", "EmpOrgName", "MobilePhone",
			"VirtualPhone", "MobilePhone2", "FamilyPhone", "Remark" };

	private final Element data;
	private final Map<String, byte[]> files = new LinkedHashMap<>(); // relative path -> bytes
	private final Map<String, String> passwords = new ConcurrentHashMap<>(); // login id -> current password
	private final Set<String> changedPassword = ConcurrentHashMap.newKeySet();
	private final ExecutorService workers = Executors.newFixedThreadPool(4, HospitalServer::daemon);
	private final ExecutorService pipes = Executors.newCachedThreadPool(HospitalServer::daemon);
	private final HttpServer http;
	private final ServerSocket front;
	private volatile int contactPageRows = Integer.MAX_VALUE, failingContactPage = Integer.MAX_VALUE;

	private HospitalServer(int port, Path dataFile) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		data = f.newDocumentBuilder().parse(dataFile.toFile()).getDocumentElement();
		for (Element d : all("doctor"))
			passwords.put(d.getAttribute("id"), d.getAttribute("password"));
		Element version = one("version");
		files.put(version.getAttribute("url"), version.getTextContent().getBytes(UTF_8));
		for (Element a : all("att"))
			files.put(a.getAttribute("url"), a.getTextContent().getBytes(UTF_8));
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
		http.createContext("/", this::handle);
		http.setExecutor(workers);
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) answering from the given data file. */
	public static HospitalServer start(int port, Path data) throws Exception {
		HospitalServer s = new HospitalServer(port, data);
		s.http.start();
		new Thread(s::acceptLoop, "hospital-front").start();
		return s;
	}

	/** For example http://127.0.0.1:8078 (no trailing slash). */
	public String baseUrl() {
		return "http://127.0.0.1:" + front.getLocalPort();
	}

	/** For a test: the phone-book lists give at most rows a page, and a server error from page failing on. */
	public void pageContacts(int rows, int failing) {
		contactPageRows = rows;
		failingContactPage = failing;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException ignored) {
		}
		http.stop(0);
		workers.shutdownNow();
		pipes.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs/server/hospital/HospitalServer.java PORT [DATA_FILE]");
			System.exit(2);
		}
		Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/server/hospital/hospital-data.xml");
		HospitalServer s = start(Integer.parseInt(args[0]), dataFile);
		System.out.println("HospitalServer listening on " + s.baseUrl() + " (data: " + dataFile + ")");
	}

	// ---- the front: tidy the request line, then hand the connection to the HttpServer ----

	private void acceptLoop() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pipes.execute(() -> relay(client));
			} catch (IOException e) {
				// closed by stop(), or a failed accept: the loop condition decides
			}
		}
	}

	private void relay(Socket client) {
		try (client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int c, last = 0; head.size() < 65536 && (c = in.read()) >= 0;) { // up to the blank line
				head.write(c);
				last = last << 8 | c;
				if (last == 0x0d0a0d0a || (last & 0xffff) == 0x0a0a)
					break;
			}
			if (head.size() == 0)
				return;
			String[] lines = head.toString(ISO_8859_1).split("\r?\n");
			StringBuilder out = new StringBuilder(tidyRequestLine(lines[0])).append("\r\n");
			for (int i = 1; i < lines.length; i++)
				if (!lines[i].isEmpty() && !lines[i].regionMatches(true, 0, "Connection:", 0, 11))
					out.append(lines[i]).append("\r\n");
			OutputStream up = back.getOutputStream();
			up.write(out.append("Connection: close\r\n\r\n").toString().getBytes(ISO_8859_1));
			up.flush();
			pipes.execute(() -> copy(in, up)); // the request body, if any
			copy(back.getInputStream(), client.getOutputStream());
		} catch (IOException e) {
			// the client or the server side went away: nothing to answer
		}
	}

	/** "POST //GetSalaryInfo.do?a=张 b HTTP/1.1" becomes "POST /GetSalaryInfo.do?a=%E5%BC%A0%20b HTTP/1.1". */
	static String tidyRequestLine(String line) {
		int a = line.indexOf(' '), z = line.lastIndexOf(' ');
		if (a < 0 || z <= a)
			return line;
		String target = line.substring(a + 1, z).replaceFirst("^/+", "/");
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < target.length(); i++) {
			char c = target.charAt(i);
			boolean badPercent = c == '%' && !target.substring(i).matches("(?s)%[0-9A-Fa-f]{2}.*");
			if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 || badPercent)
				t.append(String.format("%%%02X", (int) c));
			else
				t.append(c);
		}
		return line.substring(0, a + 1) + t + line.substring(z);
	}

	private static void copy(InputStream in, OutputStream out) {
		try {
			in.transferTo(out);
			out.flush();
		} catch (IOException ignored) {
		}
	}

	// ---- requests ----

	private void handle(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Connection", "close"); // the front passes one request per connection
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			switch (path) {
				case "DoctorAccountLoginForMobile.do" -> send(ex, 200, "text/xml", login(body(ex)));
				case "ChangeDoctorPassword.do" -> send(ex, 200, "text/xml", changePassword(body(ex)));
				case "CheckUpgrade.do" -> send(ex, 200, "text/xml", checkUpgrade(body(ex), base(ex)));
				case "GetDoctorPatientList.do" -> send(ex, 200, "text/xml", patientList(q.getOrDefault("DOCTORID", "")));
				case "GetPatientDetail.do" -> send(ex, 200, "text/xml", patientDetail(q.get("INPATIENTID")));
				case "GetDataByPatientIdForDoctor.do" -> send(ex, 200, "text/xml", reports(q));
				case "GetLisDetailResultForDoctor.do" -> send(ex, 200, "text/xml", reportLines(q));
				case "GetPacsData.do" -> send(ex, 200, "text/xml", exams(q));
				case "GetDepartmentConsultList.do" -> send(ex, 200, "text/xml", consults(q.getOrDefault("DoctorID", "")));
				case "GetOrgModifyTime.do", "GetEmpModifyTime.do" -> send(ex, 200, "application/json",
						"{\"ModifyTime\":\"" + one("modifyTime").getAttribute(path.contains("Org") ? "org" : "emp") + "\"}");
				case "GetOrgContactList.do" -> send(ex, 200, "application/json", paged(all("org"), ORG, q));
				case "GetEmpList.do" -> send(ex, 200, "application/json", paged(all("emp"), EMP, q));
				case "GetSalaryInfo.do" -> send(ex, 200, "text/xml", salary(body(ex)));
				case "GetBordInfo.do" -> send(ex, 200, "text/xml", notices(q));
				case "DownLoadOAFile.do" -> attachmentUrl(ex, body(ex));
				default -> file(ex, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "server error: " + e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)).trim());
			}
		return q;
	}

	/** %XX sequences as UTF-8 bytes; everything else (a '+' too) as it is. */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				b.writeBytes(String.valueOf(c).getBytes(UTF_8));
		}
		return b.toString(UTF_8);
	}

	/** The POSTed XML (declared GBK, ASCII with character references), or null if it is not XML. */
	private static Document body(HttpExchange ex) throws IOException {
		byte[] bytes = ex.getRequestBody().readAllBytes();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			return null;
		}
	}

	private static String value(Document d, String tag) {
		NodeList n = d == null ? null : d.getElementsByTagName(tag);
		return n == null || n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}

	/** The client's scheme: whitespace removed, Base64, DES/CBC/PKCS5Padding; null if it does not decrypt. */
	static String decryptPassword(String s) {
		try {
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"), new IvParameterSpec(DES_IV));
			return new String(c.doFinal(Base64.getDecoder().decode(s.replaceAll("\\s", ""))), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Absolute URLs name this server as the client reached it (its Host header). */
	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host != null && host.matches("[A-Za-z0-9.:\\[\\]-]+") ? "http://" + host : baseUrl();
	}

	// ---- answers ----

	private String login(Document req) {
		String id = value(req, "DoctorID"), password = decryptPassword(value(req, "Password"));
		Xml x = new Xml("DoctorAccountLoginForMobile");
		if (id.isEmpty() || value(req, "Password").isEmpty())
			return error(x, "10011", "用户名或密码为空");
		Element doctor = doctor(id);
		if (doctor == null || password == null || !password.equals(passwords.get(id)))
			return error(x, "11012", "用户名或密码错误");
		String mustChange = changedPassword.contains(id) ? "0" : doctor.getAttribute("changePwd");
		return x.el("ResultCode", "0").el("DoctorName", doctor.getAttribute("name"))
				.el("IsNeedChangePwd", mustChange.isEmpty() ? "0" : mustChange).end();
	}

	private String changePassword(Document req) {
		String id = value(req, "UserName"), old = decryptPassword(value(req, "Password"));
		String neu = decryptPassword(value(req, "NewPassword"));
		Xml x = new Xml("ChangeDoctorPassword");
		if (id.isEmpty() || value(req, "Password").isEmpty() || value(req, "NewPassword").isEmpty())
			return error(x, "10011", "用户名或密码为空");
		if (doctor(id) == null)
			return error(x, "11012", "用户名或密码错误");
		if (old == null || !old.equals(passwords.get(id)))
			return error(x, "11006", "原密码错误");
		if (neu == null || neu.isEmpty())
			return error(x, "11003", "请求参数错误");
		passwords.put(id, neu);
		changedPassword.add(id);
		return x.el("ResultCode", "0").end();
	}

	private static String error(Xml x, String code, String desc) {
		return x.el("ResultCode", "1").el("errorCode", code).el("errorDesc", desc).end();
	}

	private String checkUpgrade(Document req, String base) {
		Element v = one("version");
		Matcher m = Pattern.compile("\\d+").matcher(value(req, "CurrentVersion"));
		long current = m.find() ? Long.parseLong(m.group()) : 0;
		boolean newer = Long.parseLong(v.getAttribute("code")) > current;
		return new Xml("GetUpdateResult").el("ResultCode", "0").el("IsUpdateNeeded", newer ? v.getAttribute("flag") : "0")
				.el("LatestVersion", v.getAttribute("name")).el("LatestVersionUrl", base + "/" + v.getAttribute("url"))
				.el("UpdateDescription", v.getAttribute("description")).end();
	}

	private String patientList(String doctorId) {
		Xml x = new Xml("Root").el("Resultflag", "0");
		for (Element p : all("patient"))
			if (List.of(p.getAttribute("doctors").split(",")).contains(doctorId))
				x.open("ITEM").always(p, PATIENT_ITEM).fields(p, "HOME_TEL").close();
		return x.end();
	}

	private String patientDetail(String inpatientId) {
		Xml x = new Xml("Root");
		for (Element p : all("patient"))
			if (p.getAttribute("OUTCARDNO").equals(inpatientId))
				return x.fields(p, PATIENT_DETAIL).end();
		return x.end();
	}

	private String reports(Map<String, String> q) {
		LocalDateTime from = date(q.get("begTime"), false), to = date(q.get("endTime"), true);
		Xml x = new Xml("NewDataSet").el("ResultCode", "0");
		for (Element r : all("report"))
			if (r.getAttribute("card").equals(q.get("patientId")) && within(when(r, "TEST_DATE"), from, to))
				x.open("Table").el("TEST_DATE", when(r, "TEST_DATE")).fields(r, REPORT).close();
		return x.end();
	}

	private String reportLines(Map<String, String> q) {
		LocalDateTime day = date(q.get("testDate"), false);
		Xml x = new Xml("NewDataSet");
		for (Element r : all("report")) {
			LocalDateTime tested = date(when(r, "TEST_DATE"), false);
			if (r.getAttribute("SAMPLE_ID").equals(q.get("sampleId")) && r.getAttribute("TEST_GROUP").equals(q.get("testGroup"))
					&& (day == null || tested == null || day.toLocalDate().equals(tested.toLocalDate())))
				for (Element line : children(r, "line"))
					x.open("Table").always(line, REPORT_LINE).close();
		}
		return x.end();
	}

	private String exams(Map<String, String> q) {
		LocalDateTime from = date(q.get("BegDateStr"), false), to = date(q.get("EndDataStr"), true);
		Xml x = new Xml("NewDataSet");
		for (Element e : all("exam"))
			if (!e.getAttribute("CARDNO").isEmpty() && e.getAttribute("CARDNO").equals(q.get("CardNo"))
					&& within(when(e, "EXAM_DATE_TIME"), from, to))
				x.open("Table").el("EXAM_DATE_TIME", when(e, "EXAM_DATE_TIME")).fields(e, EXAM).close();
		return x.end();
	}

	private String consults(String doctorId) {
		Element doctor = doctor(doctorId);
		Xml x = new Xml("Root").el("Resultflag", "0");
		for (Element c : all("consult"))
			if (doctor != null && c.getAttribute("dept").equals(doctor.getAttribute("dept")))
				x.open("ITEM").always(c, CONSULT).close();
		return x.end();
	}

	/** {"Page":p,"Total":pages,"Records":n,"rows":[...]} with "rows" last, Rows a page. */
	private String paged(List<Element> rows, String[] keys, Map<String, String> q) {
		int size = Math.min(number(q.get("Rows"), 200), contactPageRows), page = number(q.get("Page"), 1);
		if (page >= failingContactPage)
			throw new IllegalStateException("page " + page + " unavailable");
		StringBuilder json = new StringBuilder("{\"Page\":").append(page).append(",\"Total\":")
				.append((rows.size() + size - 1) / size).append(",\"Records\":").append(rows.size()).append(",\"rows\":[");
		for (int i = Math.max(0, (page - 1) * size); page >= 1 && i < Math.min(rows.size(), page * size); i++) {
			json.append(i > (page - 1) * size ? ",{" : "{");
			for (int k = 0; k < keys.length; k++)
				json.append(k > 0 ? "," : "").append(jsonString(keys[k])).append(':')
						.append(jsonString(rows.get(i).getAttribute(keys[k])));
			json.append('}');
		}
		return json.append("]}").toString();
	}

	private String salary(Document req) {
		String user = value(req, "UserName"), month = value(req, "strKJ").replaceAll("\\D", "");
		Element doctor = doctor(user);
		Xml x = new Xml("Root");
		for (Element s : all("salary"))
			if (doctor != null && s.getAttribute("user").equals(user)
					&& YearMonth.now().minusMonths(Long.parseLong(s.getAttribute("monthsAgo"))).toString().replace("-", "").equals(month)) {
				x.el("result", "1").el("msg", "成功").el("uname", doctor.getAttribute("name")).el("ugh", s.getAttribute("ugh"))
						.el("ugzh", s.getAttribute("ugzh")).el("udept", doctor.getAttribute("dept")).el("ukjq", month);
				for (Element item : children(s, null))
					x.el(item.getTagName(), item.getTextContent().trim());
				return x.end();
			}
		return x.el("result", "0").el("msg", "没有" + month + "的工资信息").end();
	}

	private String notices(Map<String, String> q) {
		String login = q.getOrDefault("LoginID", "");
		List<Element> visible = new ArrayList<>();
		for (Element n : all("notice"))
			if (!n.hasAttribute("to") || List.of(n.getAttribute("to").split(",")).contains(login))
				visible.add(n);
		int size = number(one("notices").getAttribute("pageSize"), 3), page = number(q.get("Page"), 1);
		Xml x = new Xml("Root");
		for (int i = Math.max(0, (page - 1) * size); page >= 1 && i < Math.min(visible.size(), page * size); i++) {
			Element n = visible.get(i);
			List<String> names = new ArrayList<>(), urls = new ArrayList<>();
			for (Element a : children(n, "att")) {
				names.add(a.getAttribute("name"));
				urls.add(a.getAttribute("url"));
			}
			List<Element> content = children(n, "content");
			x.open("record").always(n, "title", "empname", "cdate", "cdepname")
					.cdata("content", content.isEmpty() ? "" : content.get(0).getTextContent().trim())
					.el("attfile", String.join(",", names)).el("attUrl", String.join(",", urls)).close();
		}
		return x.end();
	}

	/** DownLoadOAFile.do: the attachment's absolute URL as plain text, last segment unencoded, no newline. */
	private void attachmentUrl(HttpExchange ex, Document req) throws IOException {
		String url = value(req, "AttUrl").replaceFirst("^/+", "");
		if (files.containsKey(url))
			send(ex, 200, "text/plain", base(ex) + "/" + url);
		else
			send(ex, 404, "text/plain", "no such attachment: " + url);
	}

	/** The APK and the attachments; the client URL-encodes the last segment (a space as '+'). */
	private void file(HttpExchange ex, String rawPath) throws IOException {
		int slash = rawPath.lastIndexOf('/');
		String path;
		try {
			path = decode(rawPath.substring(0, slash + 1)) + URLDecoder.decode(rawPath.substring(slash + 1), UTF_8);
		} catch (IllegalArgumentException e) {
			path = rawPath;
		}
		byte[] bytes = files.get(path);
		if (bytes == null) {
			send(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		ex.getResponseHeaders().set("Content-Type",
				path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		// the client drops any body that contains "cache-control" (it takes it for an operator's page)
		byte[] bytes = body.replaceAll("(?i)cache-control", "cache_control").getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---- data ----

	private List<Element> all(String tag) {
		return elements(data.getElementsByTagName(tag), e -> true);
	}

	private Element one(String tag) {
		return all(tag).get(0);
	}

	private static List<Element> children(Element parent, String tag) {
		return elements(parent.getChildNodes(), e -> tag == null || e.getTagName().equals(tag));
	}

	private static List<Element> elements(NodeList nodes, Function<Element, Boolean> keep) {
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && keep.apply((Element) nodes.item(i)))
				list.add((Element) nodes.item(i));
		return list;
	}

	private Element doctor(String id) {
		for (Element d : all("doctor"))
			if (d.getAttribute("id").equals(id.trim()))
				return d;
		return null;
	}

	/** yyyy-MM-dd HH:mm:ss of a dated row: "daysAgo" days before today at "time", or the absolute attribute. */
	private static String when(Element e, String absolute) {
		if (!e.hasAttribute("daysAgo"))
			return e.getAttribute(absolute);
		return LocalDate.now().minusDays(Long.parseLong(e.getAttribute("daysAgo"))) + " " + e.getAttribute("time");
	}

	/** Lenient: yyyy-MM-dd, yyyy-MM-dd HH:mm[:ss], yyyyMMdd, yyyy/MM/dd...; a bare end date means its last second. */
	static LocalDateTime date(String s, boolean endOfDay) {
		Matcher m = DATE.matcher(s == null ? "" : s.trim());
		if (!m.matches())
			return null;
		try {
			LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			if (m.group(4) == null)
				return endOfDay ? d.atTime(23, 59, 59) : d.atStartOfDay();
			return d.atTime(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
					m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		} catch (DateTimeException e) {
			return null;
		}
	}

	private static boolean within(String when, LocalDateTime from, LocalDateTime to) {
		LocalDateTime t = date(when, false);
		return t != null && (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to));
	}

	private static int number(String s, int fallback) {
		try {
			int n = Integer.parseInt(s == null ? "" : s.trim());
			return n > 0 ? n : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String jsonString(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20 || c == '[' || c == ']') // brackets too: the client counts them even inside strings
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "hospital-worker");
		t.setDaemon(true);
		return t;
	}

	/** A pretty-printed UTF-8 XML answer: a newline after the root start tag, one element a line. */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		private final List<String> open = new ArrayList<>();

		Xml(String root) {
			sb.append('<').append(root).append(">\n");
			open.add(root);
		}

		Xml el(String name, String text) {
			indent().append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
			return this;
		}

		Xml cdata(String name, String text) {
			indent().append('<').append(name).append("><![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>"))
					.append("]]></").append(name).append(">\n");
			return this;
		}

		/** One element per name that the data element has as an attribute, with its value. */
		Xml fields(Element e, String... names) {
			for (String name : names)
				if (e.hasAttribute(name))
					el(name, e.getAttribute(name));
			return this;
		}

		/** The same, empty where the data element lacks the attribute: for elements the client needs. */
		Xml always(Element e, String... names) {
			for (String name : names)
				el(name, e.getAttribute(name));
			return this;
		}

		Xml open(String name) {
			indent().append('<').append(name).append(">\n");
			open.add(name);
			return this;
		}

		Xml close() {
			String name = open.remove(open.size() - 1);
			indent().append("</").append(name).append(">\n");
			return this;
		}

		String end() {
			while (open.size() > 1)
				close();
			return sb.append("</").append(open.get(0)).append(">\n").toString();
		}

		private StringBuilder indent() {
			return sb.append("  ".repeat(open.size()));
		}

		private static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
