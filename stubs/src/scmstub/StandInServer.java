/*
 * Stand-in for the SCM REST service, for development and tests only. Not part of the plug-in.
 *
 * Serves, from the in-memory state loaded from a data file (stubs/data.json by default), what the
 * plug-in's jobs call under http://127.0.0.1:<port>/EndevorService/rest. Choices made where the
 * plug-in's code is silent (the plainest consistent ones):
 * - Auth: HTTP Basic against the data file's users, or a pass ticket from GET {ds}/auth (valid
 *   for tokenValidFor = "10" minutes, as the password). GET / (configurations) and report
 *   downloads need none. Missing or wrong credentials: 401 with an envelope body.
 * - Envelope: {returnCode, reasonCode, messages, reports, data, passticket, tokenValidFor}, codes
 *   as 4-digit strings; rc 0 and 4 answer HTTP 200, rc 12 answers HTTP 500 (404 for an unknown
 *   configuration, package or element). An empty element list answers rc 4.
 * - Map: stage 1 leads to stage 2 of the same environment, stage 2 to stage 1 of the
 *   environment's nextEnv. Systems, subsystems and types exist in both stages of their
 *   environment and keep their names up the map. A stage in a path is its number or its id.
 * - Levels: VVLL is "01" + the level's position ("0100" is the base). The line history of the
 *   prints is computed from the level texts. The print query nocc is accepted and ignored.
 * - Fingerprint: a hash of location, name and VVLL; an add/update carrying a different one fails
 *   with rc 12 (the element changed since it was retrieved).
 * - Reports: texts kept in memory, linked as absolute URLs .../EndevorService/rest/reports/{id}/{NAME}
 *   in "reports" (JSON) or in Link headers (retrieve). Add/update always carries APIMSGS: with the
 *   new "VV.LL vv.ll" and, for sync=yes, "SYNCHRONIZE: YES"; on failure, the error message.
 * - Element PUT with a JSON body runs {"action":"generate"|"move"|"signin", ...} as the action
 *   options send it. Move goes to the next map location; without history the target gets the
 *   source's last level as a new level.
 * - Packages: INEDIT -> cast -> INAPPROVAL (APPROVED when the configuration has no approvers) ->
 *   approve by one approver -> APPROVED (deny -> DENIED) -> execute -> EXECUTED -> commit ->
 *   COMMITTED; reset -> INEDIT. Execute does not run the package SCL. A blank package name on
 *   POST gets a generated id, told in C1MSGS1 by an ENMP090I line. Filter: status (comma list),
 *   type (S/E), olderThan (days), approver (INAPPROVAL packages that user may still approve);
 *   enterprise and promotion accept A/P/E/X on promPkg only.
 * - SCL: "LIST ELEMENTS USING COMPONENT ELEMENT|MEMBER|OBJECT|COMMENT ..." answers text/csv (a
 *   header, then a level-1 row for the component and level-2 rows for the elements using it;
 *   rcdType 1 element, 2 member, 3 object or comment; circular/indirect/related always false, so
 *   EXCLUDE options change nothing). "PRINT MEMBER 'm' FROM DSNAME 'd'" answers the member text.
 * - Directory: dsname lists the members of a PO data set, mode "F", with their footprints (a PS
 *   data set answers API0058E ... SEQUENTIAL ... DSORG=PS); path lists a USS folder, folders with
 *   mode "D", files "F". Every entry has a mode: the plug-in reads it on each row.
 */
package scmstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import scmstub.Store.Comp;
import scmstub.Store.Config;
import scmstub.Store.DataSet;
import scmstub.Store.Elem;
import scmstub.Store.Env;
import scmstub.Store.Level;
import scmstub.Store.Pkg;
import scmstub.Store.Stg;
import scmstub.Store.Sys;
import scmstub.Store.TypeDef;

/**
 * The stand-in server: an in-memory SCM REST service on 127.0.0.1.
 */
public class StandInServer {

	static final String PREFIX = "/EndevorService/rest";

	private final HttpServer server;
	private final Store store;
	private final Map<String, String> reports = new ConcurrentHashMap<>();
	private final Map<String, String> tickets = new ConcurrentHashMap<>();

	/** An error answered as an envelope. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String rc;

		Fail(int status, String rc, String message) {
			super(message);
			this.status = status;
			this.rc = rc;
		}

		Fail(String message) {
			this(500, "0012", message);
		}
	}

	/** One request. */
	static class Req {
		String method, accept, contentType, user;
		List<String> segs = new ArrayList<>();
		Map<String, List<String>> query = new HashMap<>();
		byte[] body;
		Config config;

		String q(String name) {
			List<String> v = query.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		boolean yes(String name) {
			String v = q(name);
			return v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y") || v.equalsIgnoreCase("true"));
		}

		String seg(int i) {
			return i < segs.size() ? segs.get(i) : null;
		}
	}

	/** An answer. */
	static class Answer {
		int status = 200;
		String type = "application/json";
		byte[] body;
		List<String> links = new ArrayList<>();
		String fingerprint;
	}

	private StandInServer(int port, Path dataFile) throws Exception {
		store = new Store(dataFile);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PREFIX, this::handle);
		server.start();
	}

	/**
	 * Starts a stand-in.
	 *
	 * @param port port on 127.0.0.1, 0 for any free port
	 * @param dataFile data file with the start state
	 * @return the running server
	 */
	public static StandInServer start(int port, Path dataFile) throws Exception {
		return new StandInServer(port, dataFile);
	}

	/** @return the port listened on */
	public int port() {
		return server.getAddress().getPort();
	}

	/** Stops the server. */
	public void stop() {
		server.stop(0);
	}

	/** Starts the stand-in on the port of system property scm.stub.port (default 9090). */
	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data.json");
		StandInServer s = start(Integer.getInteger("scm.stub.port", 9090), data);
		System.out.println("scm stand-in listening on 127.0.0.1:" + s.port());
	}

	// ---- plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			Req r = read(ex);
			synchronized (store) {
				a = route(r);
			}
		} catch (Fail f) {
			a = envelope(f.rc, List.of(f.getMessage()), null, List.of());
			a.status = f.status;
		} catch (Exception e) {
			a = envelope("0020", List.of("stand-in error: " + e), null, List.of());
			a.status = 500;
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		for (String link : a.links) {
			ex.getResponseHeaders().add("Link", link);
		}
		if (a.fingerprint != null) {
			ex.getResponseHeaders().set("Fingerprint", a.fingerprint);
		}
		if (a.status == 401) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"scm\"");
		}
		ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(a.body);
		}
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept"));
		r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String path = ex.getRequestURI().getRawPath().substring(PREFIX.length());
		for (String s : path.split("/")) {
			if (!s.isEmpty()) {
				r.segs.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		}
		String rq = ex.getRequestURI().getRawQuery();
		if (rq != null) {
			for (String p : rq.split("&")) {
				int eq = p.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8);
				r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}
		try (InputStream in = ex.getRequestBody()) {
			r.body = in.readAllBytes();
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int c = up.indexOf(':');
			if (c > 0) {
				String user = up.substring(0, c), pw = up.substring(c + 1);
				if (store.checkUser(user, pw) || user.equalsIgnoreCase(tickets.get(pw))) {
					r.user = user.toUpperCase(Locale.ROOT);
				}
			}
		}
		return r;
	}

	static Answer json(Object o) {
		Answer a = new Answer();
		try {
			a.body = Store.JSON.writeValueAsBytes(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return a;
	}

	static Answer text(String type, String text) {
		Answer a = new Answer();
		a.type = type;
		a.body = text.getBytes(StandardCharsets.UTF_8);
		return a;
	}

	static Answer envelope(String rc, List<String> messages, Map<String, String> reports, List<?> data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("returnCode", rc);
		m.put("reasonCode", "0000");
		m.put("messages", messages);
		m.put("reports", reports == null ? Map.of() : reports);
		m.put("data", data);
		return json(m);
	}

	static Answer ok(List<?> data, String... messages) {
		return envelope("0000", List.of(messages), null, data);
	}

	/** Keeps a report text and returns its URL. */
	private String report(String name, String text) {
		String id = UUID.randomUUID().toString().substring(0, 8);
		reports.put(id + "/" + name, text);
		return "http://127.0.0.1:" + port() + PREFIX + "/reports/" + id + "/" + name;
	}

	private Map<String, String> reportMap(String name, String text) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put(name, report(name, text));
		return m;
	}

	// ---- routing ----

	private Answer route(Req r) {
		if (r.segs.isEmpty()) {
			List<Map<String, String>> list = new ArrayList<>();
			for (Config c : store.data.configurations) {
				list.add(Map.of("name", c.name, "description", c.description == null ? "" : c.description));
			}
			return json(list);
		}
		if (r.segs.get(0).equals("reports") && r.segs.size() == 3) {
			String t = reports.get(r.seg(1) + "/" + r.seg(2));
			if (t == null) {
				throw new Fail(404, "0012", "report not found");
			}
			return text("text/plain", t);
		}
		if (r.user == null) {
			Answer a = envelope("0020", List.of("HTTP 401 Unauthorized: wrong or missing credentials"), null, List.of());
			a.status = 401;
			return a;
		}
		r.config = store.config(r.seg(0));
		if (r.config == null) {
			throw new Fail(404, "0012", "Configuration " + r.seg(0) + " not found");
		}
		String s1 = r.seg(1);
		int n = r.segs.size();
		if ("auth".equals(s1)) {
			String ticket = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase(Locale.ROOT);
			tickets.put(ticket, r.user);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("returnCode", "0000");
			m.put("reasonCode", "0000");
			m.put("messages", List.of("Pass ticket issued for " + r.user));
			m.put("data", List.of());
			m.put("passticket", ticket);
			m.put("tokenValidFor", "10");
			return json(m);
		}
		if ("typeSequence".equalsIgnoreCase(s1)) {
			List<Map<String, String>> list = new ArrayList<>();
			for (TypeDef t : r.config.types) {
				if (list.stream().noneMatch(x -> x.get("typeName").equalsIgnoreCase(t.name))) {
					list.add(Map.of("typeName", t.name, "seqNum", String.valueOf(list.size() + 1)));
				}
			}
			return ok(list);
		}
		if ("directory".equals(s1)) {
			return directory(r);
		}
		if ("scl".equals(s1)) {
			return scl(r);
		}
		if ("packages".equals(s1)) {
			return Packages.handle(this, r);
		}
		if (!"env".equals(s1) || n < 4 || !"stgnum".equals(r.seg(3))) {
			throw new Fail(404, "0012", "No such resource: " + String.join("/", r.segs));
		}
		if (n <= 5) {
			return stages(r);
		}
		if (n <= 7) {
			return systems(r);
		}
		if ("subsys".equals(r.seg(7)) && n <= 9) {
			return subsystems(r);
		}
		if ("type".equals(r.seg(7))) {
			return n == 10 && "pgroup".equals(r.seg(9)) ? procGroups(r) : types(r);
		}
		if ("subsys".equals(r.seg(7)) && "type".equals(r.seg(9)) && "ele".equals(r.seg(11))) {
			return Elements.handle(this, r);
		}
		throw new Fail(404, "0012", "No such resource: " + String.join("/", r.segs));
	}

	/** Map locations {env, stgNum} matching the patterns, followed up the map when search is set. */
	static List<String[]> locations(Config c, String envPat, String stgPat, boolean search) {
		List<String[]> list = new ArrayList<>();
		for (Env e : c.environments) {
			if (!Store.match(envPat, e.name)) {
				continue;
			}
			for (int i = 0; i < e.stages.size(); i++) {
				String num = String.valueOf(i + 1);
				if ("*".equals(stgPat) || stgPat == null || num.equals(stgPat) || e.stages.get(i).id.equalsIgnoreCase(stgPat)) {
					list.add(new String[] { e.name, num });
				}
			}
		}
		if (search) {
			for (int i = 0; i < list.size(); i++) {
				String[] nx = Store.next(c, list.get(i)[0], list.get(i)[1]);
				if (nx != null && list.stream().noneMatch(l -> l[0].equals(nx[0]) && l[1].equals(nx[1]))) {
					list.add(nx);
				}
			}
		}
		return list;
	}

	static boolean search(Req r) {
		return "SEA".equalsIgnoreCase(r.q("search")) || r.yes("search");
	}

	private Answer stages(Req r) {
		List<Map<String, String>> list = new ArrayList<>();
		Config c = r.config;
		for (String[] l : locations(c, r.seg(2), r.segs.size() > 4 ? r.seg(4) : "*", false)) {
			Env e = Store.env(c, l[0]);
			Stg s = Store.stage(c, l[0], l[1]);
			String[] nx = Store.next(c, l[0], l[1]);
			Map<String, String> m = new LinkedHashMap<>();
			m.put("envName", e.name);
			m.put("stgNum", l[1]);
			m.put("stgName", s.name);
			m.put("stgId", s.id);
			m.put("title", s.title == null ? s.name : s.title);
			m.put("siteId", "0");
			m.put("mcfDsn", (c.name + "." + e.name + ".STG" + l[1] + ".MCF").toUpperCase(Locale.ROOT));
			m.put("nextEnv", nx == null ? "" : nx[0]);
			m.put("nextStgNum", nx == null ? "" : nx[1]);
			m.put("stopAtStg", nx == null ? "Y" : "N");
			m.put("entryStg", String.valueOf(c.environments.get(0) == e && "1".equals(l[1])));
			list.add(m);
		}
		return ok(list);
	}

	private Answer systems(Req r) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] l : locations(r.config, r.seg(2), r.seg(4), false)) {
			for (Sys s : r.config.systems) {
				if (s.env.equalsIgnoreCase(l[0]) && Store.match(r.seg(6), s.name)) {
					String[] nx = Store.next(r.config, l[0], l[1]);
					list.add(Map.of("envName", s.env, "sysName", s.name, "stgSeqNum", l[1], "nextSys",
							nx != null && Store.system(r.config, nx[0], s.name) != null ? s.name : ""));
				}
			}
		}
		return ok(list);
	}

	private Answer subsystems(Req r) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] l : locations(r.config, r.seg(2), r.seg(4), false)) {
			for (Sys s : r.config.systems) {
				if (!s.env.equalsIgnoreCase(l[0]) || !Store.match(r.seg(6), s.name)) {
					continue;
				}
				for (String sbs : s.subsystems) {
					if (Store.match(r.seg(8), sbs)) {
						list.add(Map.of("envName", s.env, "sysName", s.name, "sbsName", sbs, "nextSbs", sbs, "stgName",
								Store.stage(r.config, l[0], l[1]).name, "stgSeqNum", l[1]));
					}
				}
			}
		}
		return ok(list);
	}

	private Answer types(Req r) {
		List<Map<String, String>> list = new ArrayList<>();
		boolean first = "FIR".equalsIgnoreCase(r.q("return"));
		for (String[] l : locations(r.config, r.seg(2), r.seg(4), search(r))) {
			for (TypeDef t : r.config.types) {
				if (t.env.equalsIgnoreCase(l[0]) && Store.match(r.seg(6), t.system) && Store.match(r.seg(8), t.name)
						&& !(first && list.stream().anyMatch(x -> x.get("typeName").equals(t.name) && x.get("sysName").equals(t.system)))) {
					list.add(Map.of("envName", t.env, "sysName", t.system, "stgNum", l[1], "typeName", t.name, "dataFm",
							t.dataFm, "fileExt", t.fileExt, "srcLgt", t.srcLgt));
				}
			}
		}
		return ok(list);
	}

	private Answer procGroups(Req r) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] l : locations(r.config, r.seg(2), r.seg(4), search(r))) {
			for (TypeDef t : r.config.types) {
				if (t.env.equalsIgnoreCase(l[0]) && Store.match(r.seg(6), t.system) && Store.match(r.seg(8), t.name)) {
					for (String pg : t.procGroups) {
						list.add(Map.of("envName", t.env, "sysName", t.system, "stgId", Store.stage(r.config, l[0], l[1]).id,
								"stgNum", l[1], "typeName", t.name, "procGrpName", pg));
					}
				}
			}
		}
		return ok(list);
	}

	// ---- data sets, USS ----

	static DataSet dataSet(Config c, String name) {
		for (DataSet d : c.dataSets) {
			if (d.name.equalsIgnoreCase(name)) {
				return d;
			}
		}
		return null;
	}

	private Answer directory(Req r) {
		String dsname = r.q("dsname"), path = r.q("path");
		List<Map<String, String>> list = new ArrayList<>();
		if (dsname != null) {
			DataSet d = dataSet(r.config, dsname);
			if (d == null) {
				throw new Fail("API0059E DATA SET " + dsname.toUpperCase(Locale.ROOT) + " NOT FOUND");
			}
			if ("PS".equalsIgnoreCase(d.dsorg)) {
				throw new Fail("API0058E DATA SET " + d.name + " IS SEQUENTIAL, DSORG=PS");
			}
			for (String m : d.members.keySet()) {
				Map<String, String> e = new LinkedHashMap<>();
				e.put("mbrName", m);
				e.put("mode", "F");
				e.putAll(d.footprints.getOrDefault(m, Map.of()));
				list.add(e);
			}
			return ok(list);
		}
		if (path == null) {
			throw new Fail("API0060E DSNAME OR PATH IS REQUIRED");
		}
		String dir = path.endsWith("/") ? path : path + "/";
		for (String f : r.config.ussFiles.keySet()) {
			if (f.startsWith(dir)) {
				String rest = f.substring(dir.length());
				int slash = rest.indexOf('/');
				String name = slash < 0 ? rest : rest.substring(0, slash);
				if (list.stream().noneMatch(x -> x.get("mbrName").equals(name))) {
					list.add(Map.of("mbrName", name, "mode", slash < 0 ? "F" : "D"));
				}
			}
		}
		if (list.isEmpty() && !"/".equals(path)) {
			throw new Fail("API0061E PATH " + path + " NOT FOUND");
		}
		return ok(list);
	}

	// ---- SCL ----

	private static final Pattern LIST_USING = Pattern.compile(
			"(?is)\\s*LIST\\s+ELEMENTS?\\s+USING\\s+COMPONENTS?\\s+(ELEMENT|MEMBER|OBJECT|COMMENT)\\s+'([^']*)'(.*)");
	private static final Pattern PRINT_MEMBER = Pattern.compile("(?is)\\s*PRINT\\s+MEMBER\\s+'([^']*)'\\s+FROM\\s+DSNAME\\s+'([^']*)'.*");

	private static String clause(String text, String keyword) {
		Matcher m = Pattern.compile("(?i)\\b" + keyword + "\\s+(?:'([^']*)'|([^'\\s.]+))").matcher(text);
		return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
	}

	private Answer scl(Req r) {
		Map<String, byte[]> f = Multipart.parse(r.contentType, r.body);
		String scl = f.containsKey("sclString") ? new String(f.get("sclString"), StandardCharsets.UTF_8) : "";
		Matcher p = PRINT_MEMBER.matcher(scl);
		if (p.matches()) {
			DataSet d = dataSet(r.config, p.group(2));
			String text = d == null ? null : d.members.get(p.group(1).toUpperCase(Locale.ROOT));
			if (text == null) {
				throw new Fail("API0059E MEMBER " + p.group(1) + " NOT FOUND IN " + p.group(2));
			}
			return text("text/plain", text);
		}
		Matcher m = LIST_USING.matcher(scl);
		if (!m.matches()) {
			throw new Fail("SCL0001E SYNTAX ERROR OR STATEMENT NOT SUPPORTED: " + scl.trim());
		}
		String kind = m.group(1).toUpperCase(Locale.ROOT), name = m.group(2), rest = m.group(3);
		StringBuilder csv = new StringBuilder(
				"rcdType,cmpntLL,circular,indirect,related,elmName,typeName,envName,sysName,sbsName,stgNum,stgId,stgName,mbrName,datasetName,objComText\n");
		Config c = r.config;
		if ("ELEMENT".equals(kind)) {
			String env = clause(rest, "ENV(?:IRONMENT)?"), sys = clause(rest, "SYS(?:TEM)?"),
					sbs = clause(rest, "SUB(?:SYS|SYSTEM)"), stg = clause(rest, "STA(?:GE)?\\s+NUM(?:BER)?"),
					type = clause(rest, "TYPE");
			for (Elem x : c.elements) {
				if (Store.match(name, x.name) && Store.match(env, x.env) && Store.match(sys, x.system) && Store.match(sbs, x.subsystem)
						&& Store.match(stg, x.stage) && Store.match(type, x.type)) {
					csv.append(row("1", "1", x, "", "", ""));
					for (Elem u : c.elements) {
						for (Comp k : u.components) {
							if (x.name.equalsIgnoreCase(k.elm) && x.type.equalsIgnoreCase(k.type) && u.env.equals(x.env)
									&& u.stage.equals(x.stage) && u.system.equals(x.system) && u.subsystem.equals(x.subsystem)) {
								csv.append(row("1", "2", u, "", "", ""));
							}
						}
					}
				}
			}
		} else {
			String dsn = "MEMBER".equals(kind) ? clause(rest, "DSNAME") : null;
			List<String> roots = new ArrayList<>();
			for (Elem u : c.elements) {
				for (Comp k : u.components) {
					boolean hit = "MEMBER".equals(kind) ? "MEMBER".equalsIgnoreCase(k.kind) && Store.match(name, k.member)
							&& (dsn == null || dsn.equalsIgnoreCase(k.dsn)) : kind.equalsIgnoreCase(k.kind) && Store.match(name, k.text);
					String key = "MEMBER".equals(kind) ? k.member + "," + k.dsn : k.text;
					if (hit && !roots.contains(key)) {
						roots.add(key);
					}
				}
			}
			for (String key : roots) {
				String[] md = key.split(",", 2);
				csv.append("MEMBER".equals(kind) ? row("2", "1", null, md[0], md[1], "") : row("3", "1", null, "", "", key));
				for (Elem u : c.elements) {
					if (u.components.stream().anyMatch(k -> "MEMBER".equals(kind) ? (k.member + "," + k.dsn).equals(key)
							: kind.equalsIgnoreCase(k.kind) && key.equals(k.text))) {
						csv.append(row("1", "2", u, "", "", ""));
					}
				}
			}
		}
		return text("text/csv", csv.toString());
	}

	private String row(String rcd, String ll, Elem e, String mbr, String dsn, String text) {
		Config c = null;
		for (Config x : store.data.configurations) {
			if (e != null && x.elements.contains(e)) {
				c = x;
			}
		}
		Stg s = e == null ? null : Store.stage(c, e.env, e.stage);
		String[] v = { rcd, ll, "false", "false", "false", e == null ? "" : e.name, e == null ? "" : e.type, e == null ? "" : e.env,
				e == null ? "" : e.system, e == null ? "" : e.subsystem, e == null ? "" : e.stage, s == null ? "" : s.id,
				s == null ? "" : s.name, mbr, dsn, text };
		StringBuilder sb = new StringBuilder();
		for (String x : v) {
			sb.append(sb.length() == 0 ? "" : ",").append(Texts.csv(x));
		}
		return sb.append('\n').toString();
	}

	// ---- shared helpers for the element and package parts ----

	String reportUrl(String name, String text) {
		return report(name, text);
	}

	Map<String, String> reports(String name, String text) {
		return reportMap(name, text);
	}

	static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	static JsonNode jsonBody(Req r) {
		try {
			return Store.JSON.readTree(r.body);
		} catch (Exception e) {
			throw new Fail("BAD JSON BODY: " + e.getMessage());
		}
	}

	static boolean olderThan(String ts, String days) {
		try {
			return ts != null && LocalDate.parse(ts.substring(0, 10)).isBefore(LocalDate.now().minusDays(Long.parseLong(days.trim())));
		} catch (Exception e) {
			return true;
		}
	}

	static Level level(String user, String ccid, String comment, String text) {
		Level l = new Level();
		l.user = user;
		l.date = Store.today();
		l.time = Store.now();
		l.ccid = ccid == null ? "" : ccid;
		l.comment = comment == null ? "" : comment;
		l.text = text;
		return l;
	}

	static Pkg pkg(Config c, String id) {
		for (Pkg p : c.packages) {
			if (p.pkgId.equalsIgnoreCase(id)) {
				return p;
			}
		}
		return null;
	}
}
