/*
 * Stand-in for the SCM REST service, for development and tests only. Not part of the plug-in.
 */
package scmstub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * In-memory state of the stand-in: users and configurations read from a JSON data file (see
 * stubs/data.json), plus the map walk (stage 1 to stage 2, stage 2 to stage 1 of the next
 * environment).
 */
public class Store {

	static final ObjectMapper JSON = new ObjectMapper();

	/** Whole data file. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data {
		public List<User> users = new ArrayList<>();
		public List<Config> configurations = new ArrayList<>();
	}

	/** A user allowed to sign on. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User {
		public String id, password;
	}

	/** A configuration (data source). */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Config {
		public String name, description;
		public List<Env> environments = new ArrayList<>();
		public List<Sys> systems = new ArrayList<>();
		public List<TypeDef> types = new ArrayList<>();
		public List<Elem> elements = new ArrayList<>();
		public List<DataSet> dataSets = new ArrayList<>();
		/** USS files, absolute path to text; folders are implied by the paths. */
		public Map<String, String> ussFiles = new LinkedHashMap<>();
		public List<Pkg> packages = new ArrayList<>();
		/** Users that must approve a cast package. */
		public List<String> approvers = new ArrayList<>();
		public int nextPackageNumber = 1;
	}

	/** An environment with its two stages. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Env {
		public String name, title, nextEnv;
		public List<Stg> stages = new ArrayList<>();
	}

	/** A stage; its number is its position (1 or 2). */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Stg {
		public String id, name, title;
	}

	/** A system of an environment, defined in both stages. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Sys {
		public String env, name, description;
		public List<String> subsystems = new ArrayList<>();
	}

	/** A type of a system, defined in both stages. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TypeDef {
		public String env, system, name, fileExt = "txt", dataFm = "T", srcLgt = "80";
		public List<String> procGroups = new ArrayList<>();
	}

	/** An element at one map location. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Elem {
		public String name, env, stage, system, subsystem, type, procGroup, signoutId, pkgId;
		public String generateDate, generateTime, generateUser, generateCcid, generateComment, endevorRC = "0000";
		public Action lastAction;
		public List<Level> levels = new ArrayList<>();
		public List<Comp> components = new ArrayList<>();
	}

	/** One source level; its VVLL is 01 and its position. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Level {
		public String user, date, time, ccid = "", comment = "", text = "";
	}

	/** An action done on an element (kept for the print). */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Action {
		public String action, user, date, time, ccid = "", comment = "";
	}

	/**
	 * A component of an element: kind MEMBER (a member, optionally made from element elm/type at the
	 * element's own location), OBJECT or COMMENT (text); io INPUT or OUTPUT.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Comp {
		public String io = "INPUT", kind = "MEMBER", dsn, member, elm, type, text;
	}

	/** A data set: dsorg PO with members, or PS. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DataSet {
		public String name, dsorg = "PO", text;
		public Map<String, String> members = new LinkedHashMap<>();
		/** Footprints of members written by a retrieve, member to footprint fields. */
		public Map<String, Map<String, String>> footprints = new HashMap<>();
	}

	/** A package; fields are the package record keys the client reads. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Pkg {
		public String pkgId, status = "INEDIT", description = "", pkgType = "STANDARD", shrOpt = "N", backoutFlg = "Y",
				promPkg = "N", siteId = "0", createTimestamp, createUsrid, updtTimestamp, updtUsrid, sclTimestamp, sclUsrid,
				castTimestamp, castUsrid, apprTimestamp, execBeginTimestamp, execEndTimestamp, execUsrid, execRc,
				commitTimestamp, commitUsrid, windowStartTimestamp, windowEndTimestamp, notes = "", shipDest;
		@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
		public String scl = "";
		@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
		public List<String> approvedBy = new ArrayList<>();
	}

	final Data data;

	Store(Path file) throws Exception {
		data = JSON.readValue(Files.readAllBytes(file), Data.class);
	}

	Config config(String name) {
		for (Config c : data.configurations) {
			if (c.name.equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	boolean checkUser(String id, String password) {
		for (User u : data.users) {
			if (u.id.equalsIgnoreCase(id) && u.password.equals(password)) {
				return true;
			}
		}
		return false;
	}

	static Env env(Config c, String name) {
		for (Env e : c.environments) {
			if (e.name.equalsIgnoreCase(name)) {
				return e;
			}
		}
		return null;
	}

	/** Next map location of env/stage as {env, stage}, or null at the end of the map. */
	static String[] next(Config c, String env, String stage) {
		if ("1".equals(stage)) {
			return new String[] { env, "2" };
		}
		Env e = env(c, env);
		return e == null || e.nextEnv == null || e.nextEnv.isEmpty() ? null : new String[] { e.nextEnv, "1" };
	}

	/** Stage number ("1"/"2") for a number or a stage id; null when unknown. */
	static String stageNumber(Env e, String stage) {
		for (int i = 0; i < e.stages.size(); i++) {
			if (String.valueOf(i + 1).equals(stage) || e.stages.get(i).id.equalsIgnoreCase(stage)) {
				return String.valueOf(i + 1);
			}
		}
		return null;
	}

	static Stg stage(Config c, String env, String stgNum) {
		return env(c, env).stages.get(Integer.parseInt(stgNum) - 1);
	}

	static Sys system(Config c, String env, String name) {
		for (Sys s : c.systems) {
			if (s.env.equalsIgnoreCase(env) && s.name.equalsIgnoreCase(name)) {
				return s;
			}
		}
		return null;
	}

	static TypeDef type(Config c, String env, String system, String name) {
		for (TypeDef t : c.types) {
			if (t.env.equalsIgnoreCase(env) && t.system.equalsIgnoreCase(system) && t.name.equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	/** The element exactly at a location, or null. */
	static Elem element(Config c, String env, String stage, String sys, String sbs, String type, String name) {
		for (Elem e : c.elements) {
			if (e.env.equalsIgnoreCase(env) && e.stage.equals(stage) && e.system.equalsIgnoreCase(sys)
					&& e.subsystem.equalsIgnoreCase(sbs) && e.type.equalsIgnoreCase(type) && e.name.equalsIgnoreCase(name)) {
				return e;
			}
		}
		return null;
	}

	/** "*" matches all, "AB*" a prefix, else equal ignoring case. */
	static boolean match(String pattern, String value) {
		if (pattern == null || pattern.isEmpty() || "*".equals(pattern)) {
			return true;
		}
		if (value == null) {
			return false;
		}
		String p = pattern.toUpperCase(Locale.ROOT), v = value.toUpperCase(Locale.ROOT);
		return p.endsWith("*") ? v.startsWith(p.substring(0, p.length() - 1)) : p.equals(v);
	}

	/** Version and level of the level at index i: "01" + two digits. */
	static String vvll(int i) {
		return String.format("01%02d", i);
	}

	static String today() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	static String timestamp() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static Action action(String name, String user, String ccid, String comment) {
		Action a = new Action();
		a.action = name;
		a.user = user;
		a.date = today();
		a.time = now();
		a.ccid = ccid == null ? "" : ccid;
		a.comment = comment == null ? "" : comment;
		return a;
	}
}
