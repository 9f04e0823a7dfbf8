/*
 * Stand-in for the SCM REST service, for development and tests only. Not part of the plug-in.
 */
package scmstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import scmstub.StandInServer.Answer;
import scmstub.StandInServer.Fail;
import scmstub.StandInServer.Req;
import scmstub.Store.Comp;
import scmstub.Store.Config;
import scmstub.Store.DataSet;
import scmstub.Store.Elem;
import scmstub.Store.Level;
import scmstub.Store.TypeDef;

/**
 * Element resources: .../subsys/{sbs}/type/{type}/ele[/{element}[/components|/acm]].
 */
public class Elements {

	/** Path positions: 2 env, 4 stage, 6 system, 8 subsystem, 10 type, 12 element, 13 sub-resource. */
	static Answer handle(StandInServer s, Req r) {
		String name = r.seg(12), sub = r.seg(13);
		if ("GET".equals(r.method)) {
			if ("acm".equals(sub)) {
				return acm(r);
			}
			if (name != null && r.accept.contains("octet-stream")) {
				return retrieve(s, r, name);
			}
			if (name != null && r.accept.contains("text/plain")) {
				Elem e = find(r, name, false);
				if ("components".equals(sub)) {
					return StandInServer.text("text/plain", Texts.componentPrint(r.config, e));
				}
				return StandInServer.text("text/plain", Texts.print(r.config, e, levelIndex(r, e), r.q("print")));
			}
			return list(r, name);
		}
		if (name == null) {
			throw new Fail(405, "0012", "Method not allowed");
		}
		if ("DELETE".equals(r.method)) {
			Elem e = find(r, name, false);
			checkSignout(e, r.user, r.yes("oveSign"));
			r.config.elements.remove(e);
			return StandInServer.ok(List.of(), "ELEMENT " + e.name + " DELETED");
		}
		if (r.contentType != null && r.contentType.startsWith("multipart/")) {
			try {
				return add(s, r, name);
			} catch (Fail f) { // a failed add/update carries its API messages too
				Answer a = StandInServer.envelope(f.rc, List.of(f.getMessage()), s.reports("APIMSGS", " " + f.getMessage() + "\n"), List.of());
				a.status = f.status;
				return a;
			}
		}
		JsonNode body = StandInServer.jsonBody(r);
		String action = body.path("action").asText("");
		switch (action) {
		case "generate":
			return generate(r, name, body);
		case "move":
			return move(r, name, body);
		case "signin":
			Elem e = find(r, name, false);
			checkSignout(e, r.user, yes(body, "overrideSignOut"));
			String to = body.path("signoutTo").asText("");
			e.signoutId = to.isEmpty() ? null : to.toUpperCase(Locale.ROOT);
			e.lastAction = Store.action("SIGNIN", r.user, null, null);
			return StandInServer.ok(List.of(record(r.config, e)), "ELEMENT " + e.name + " SIGNED IN");
		default:
			throw new Fail("UNKNOWN ELEMENT ACTION: " + action);
		}
	}

	static boolean yes(JsonNode body, String key) {
		String v = body.path(key).asText("");
		return v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y") || v.equalsIgnoreCase("true");
	}

	/** Elements matching the path at the path's location(s), first found up the map when searching. */
	static List<Elem> matching(Req r, String namePattern) {
		List<Elem> out = new ArrayList<>();
		boolean first = "FIR".equalsIgnoreCase(r.q("return"));
		for (String[] l : StandInServer.locations(r.config, r.seg(2), r.seg(4), StandInServer.search(r))) {
			for (Elem e : r.config.elements) {
				if (e.env.equalsIgnoreCase(l[0]) && e.stage.equals(l[1]) && Store.match(r.seg(6), e.system)
						&& Store.match(r.seg(8), e.subsystem) && Store.match(r.seg(10), e.type) && Store.match(namePattern, e.name)
						&& !(first && out.stream().anyMatch(o -> o.name.equalsIgnoreCase(e.name) && o.type.equalsIgnoreCase(e.type)))) {
					out.add(e);
				}
			}
		}
		return out;
	}

	static Elem find(Req r, String name, boolean search) {
		if (search) {
			r.query.put("search", List.of("SEA"));
		}
		for (Elem e : matching(r, name)) {
			return e;
		}
		throw new Fail(404, "0012", "ELEMENT " + name + " NOT FOUND");
	}

	static int levelIndex(Req r, Elem e) {
		String level = r.q("level");
		int i = level == null || level.isEmpty() ? e.levels.size() - 1 : Integer.parseInt(level.trim());
		if (i < 0 || i >= e.levels.size()) {
			throw new Fail("LEVEL " + level + " OF ELEMENT " + e.name + " NOT FOUND");
		}
		return i;
	}

	static void checkSignout(Elem e, String user, boolean override) {
		if (e.signoutId != null && !e.signoutId.isEmpty() && !e.signoutId.equalsIgnoreCase(user) && !override) {
			throw new Fail("ELEMENT " + e.name + " IS SIGNED OUT TO " + e.signoutId);
		}
	}

	static String fingerprint(Elem e) {
		return Integer.toHexString((e.env + "/" + e.stage + "/" + e.system + "/" + e.subsystem + "/" + e.type + "/" + e.name + "/"
				+ Store.vvll(e.levels.size() - 1) + "/" + e.levels.get(e.levels.size() - 1).text).hashCode()).toUpperCase(Locale.ROOT);
	}

	static Map<String, String> record(Config c, Elem e) {
		TypeDef t = Store.type(c, e.env, e.system, e.type);
		Level last = e.levels.get(e.levels.size() - 1);
		Map<String, String> m = new LinkedHashMap<>();
		m.put("fullElmName", e.name);
		m.put("elmVVLL", Store.vvll(e.levels.size() - 1));
		m.put("elmLastLLDate", last.date);
		m.put("baseVVLL", "0100");
		m.put("elmBaseDate", e.levels.get(0).date);
		m.put("fileExt", t == null ? "" : t.fileExt);
		m.put("envName", e.env);
		m.put("sysName", e.system);
		m.put("sbsName", e.subsystem);
		m.put("typeName", e.type);
		m.put("stgNum", e.stage);
		m.put("stgId", Store.stage(c, e.env, e.stage).id);
		m.put("stgName", Store.stage(c, e.env, e.stage).name);
		m.put("endevorRC", e.endevorRC == null ? "0000" : e.endevorRC);
		m.put("generateDate", e.generateDate == null ? "" : e.generateDate);
		m.put("generateUsrid", e.generateUser == null ? "" : e.generateUser);
		m.put("backedOutO", "N");
		m.put("pkgId", e.pkgId == null ? "" : e.pkgId);
		m.put("nosource", "N");
		m.put("signoutId", e.signoutId == null ? "" : e.signoutId);
		m.put("lastActCcid", e.lastAction == null ? last.ccid : e.lastAction.ccid);
		m.put("cmpntVVLL", e.generateDate == null || e.generateDate.isEmpty() ? "" : "0100");
		m.put("procName", e.procGroup == null ? "" : e.procGroup);
		m.put("procGrpName", e.procGroup == null ? "" : e.procGroup);
		return m;
	}

	static Answer list(Req r, String name) {
		String data = r.q("data"), ccid = r.q("whereCcidChange");
		List<Map<String, String>> out = new ArrayList<>();
		for (Elem e : matching(r, name)) {
			if (ccid != null && e.levels.stream().noneMatch(l -> Store.match(ccid, l.ccid))) {
				continue;
			}
			if ("ELE".equalsIgnoreCase(data) || "COMP".equalsIgnoreCase(data)) {
				boolean comp = "COMP".equalsIgnoreCase(data);
				int n = comp ? (e.generateDate == null || e.generateDate.isEmpty() ? 0 : 1) : e.levels.size();
				for (int i = 0; i < n; i++) {
					Level l = e.levels.get(i);
					Map<String, String> m = new LinkedHashMap<>();
					m.put("fullElmName", e.name);
					m.put("chgVVLL", Store.vvll(i));
					m.put("chgDate", comp ? e.generateDate : l.date);
					m.put("chgUsrid", comp ? e.generateUser : l.user);
					m.put("chgCcid", comp ? e.generateCcid : l.ccid);
					m.put("chgComment", comp ? e.generateComment : l.comment);
					m.put("envName", e.env);
					m.put("sysName", e.system);
					m.put("sbsName", e.subsystem);
					m.put("stgNum", e.stage);
					m.put("typeName", e.type);
					m.put("cmpntVVLL", comp ? "0100" : "");
					m.put("signoutId", e.signoutId == null ? "" : e.signoutId);
					out.add(m);
				}
			} else {
				out.add(record(r.config, e));
			}
		}
		if (out.isEmpty()) {
			return StandInServer.envelope("0004", List.of("NO ELEMENTS MATCH THE REQUEST"), null, out);
		}
		return StandInServer.ok(out);
	}

	static Answer retrieve(StandInServer s, Req r, String name) {
		Elem e = find(r, name, StandInServer.search(r));
		if (!r.yes("noSignout")) {
			checkSignout(e, r.user, r.yes("oveSign"));
			e.signoutId = r.user;
		}
		int i = levelIndex(r, e);
		String text = e.levels.get(i).text;
		e.lastAction = Store.action("RETRIEVE", r.user, r.q("ccid"), r.q("comment"));
		String msg = "ELEMENT " + e.name + " VV.LL " + Store.vvll(i) + " RETRIEVED";
		String dsn = r.q("toDSN"), path = r.q("toPath");
		if (dsn != null || path != null) {
			if (dsn != null) {
				DataSet d = StandInServer.dataSet(r.config, dsn);
				if (d == null || "PS".equalsIgnoreCase(d.dsorg)) {
					throw new Fail("API0059E PDS " + dsn + " NOT FOUND");
				}
				String mbr = (r.q("toMember") == null ? e.name : r.q("toMember")).toUpperCase(Locale.ROOT);
				if (d.members.containsKey(mbr) && "no".equalsIgnoreCase(r.q("replaceMember"))) {
					throw new Fail("MEMBER " + mbr + " EXISTS IN " + d.name + " AND REPLACE MEMBER IS NO");
				}
				d.members.put(mbr, text);
				Map<String, String> fp = new LinkedHashMap<>();
				fp.put("envName", e.env);
				fp.put("stgNum", e.stage);
				fp.put("sysName", e.system);
				fp.put("sbsName", e.subsystem);
				fp.put("typeName", e.type);
				fp.put("elmName", e.name);
				fp.put("elmVVLL", Store.vvll(i));
				fp.put("fPDate", Store.today());
				fp.put("fPTime", Store.now());
				d.footprints.put(mbr, fp);
			} else {
				String file = r.q("toUSSFile") == null ? e.name : r.q("toUSSFile");
				r.config.ussFiles.put((path.endsWith("/") ? path : path + "/") + file, text);
			}
			return StandInServer.envelope("0000", List.of(msg), s.reports("C1MSGS1", " " + msg + "\n"), List.of());
		}
		Answer a = new Answer();
		a.type = "application/octet-stream";
		a.body = text.getBytes(StandardCharsets.UTF_8);
		a.fingerprint = fingerprint(e);
		a.links.add("<" + s.reportUrl("C1MSGS1", " " + msg + "\n") + ">; rel=\"C1MSGS1\"");
		return a;
	}

	static Answer add(StandInServer s, Req r, String name) {
		Map<String, byte[]> f = Multipart.parse(r.contentType, r.body);
		String text = StandInServer.text(f.get("fromFile"));
		String dsn = StandInServer.text(f.get("fromDSN")), path = StandInServer.text(f.get("fromPath"));
		if (text == null && dsn != null) {
			DataSet d = StandInServer.dataSet(r.config, dsn);
			String mbr = StandInServer.text(f.get("fromMember"));
			text = d == null ? null : "PS".equalsIgnoreCase(d.dsorg) ? d.text : d.members.get(mbr == null ? name : mbr.toUpperCase(Locale.ROOT));
		} else if (text == null && path != null) {
			String file = StandInServer.text(f.get("fromUSSFile"));
			text = r.config.ussFiles.get((path.endsWith("/") ? path : path + "/") + (file == null ? name : file));
		}
		if (text == null) {
			throw new Fail("NO SOURCE FOR ELEMENT " + name + ": fromFile, fromDSN/fromMember or fromPath/fromUSSFile not found");
		}
		String env = r.seg(2), sys = r.seg(6), sbs = r.seg(8), type = r.seg(10);
		String stg = Store.env(r.config, env) == null ? null : Store.stageNumber(Store.env(r.config, env), r.seg(4));
		Store.Sys system = Store.system(r.config, env, sys);
		TypeDef t = Store.type(r.config, env, sys, type);
		if (stg == null || system == null || !system.subsystems.stream().anyMatch(x -> x.equalsIgnoreCase(sbs)) || t == null) {
			throw new Fail("NO SUCH LOCATION: " + String.join("/", env, r.seg(4), sys, sbs, type));
		}
		String ccid = StandInServer.text(f.get("ccid")), comment = StandInServer.text(f.get("comment"));
		String fp = StandInServer.text(f.get("fingerprint"));
		boolean yes = "yes".equalsIgnoreCase(StandInServer.text(f.get("oveSign")));
		boolean sync = "yes".equalsIgnoreCase(StandInServer.text(f.get("sync")));
		Elem e = Store.element(r.config, env, stg, system.name, sbs, t.name, name);
		boolean changed = true;
		if (e == null) {
			e = new Elem();
			e.name = name.toUpperCase(Locale.ROOT);
			e.env = Store.env(r.config, env).name;
			e.stage = stg;
			e.system = system.name;
			e.subsystem = sbs.toUpperCase(Locale.ROOT);
			e.type = t.name;
			e.procGroup = t.procGroups.isEmpty() ? null : t.procGroups.get(0);
			// an element up the map gives the base levels
			for (String[] l = Store.next(r.config, e.env, stg); l != null; l = Store.next(r.config, l[0], l[1])) {
				Elem up = Store.element(r.config, l[0], l[1], e.system, e.subsystem, e.type, e.name);
				if (up != null) {
					e.levels.addAll(up.levels);
					e.components.addAll(up.components);
					break;
				}
			}
			r.config.elements.add(e);
		} else {
			checkSignout(e, r.user, yes);
			if (fp != null && !fp.isEmpty() && !fp.equals(fingerprint(e))) {
				throw new Fail("FINGERPRINT " + fp + " DOES NOT MATCH ELEMENT " + e.name + ": IT CHANGED SINCE IT WAS RETRIEVED");
			}
		}
		changed = e.levels.isEmpty() || !e.levels.get(e.levels.size() - 1).text.equals(text);
		if (changed) {
			e.levels.add(StandInServer.level(r.user, ccid, comment, text));
		}
		String pg = StandInServer.text(f.get("procGroup"));
		if (pg != null && !pg.isEmpty()) {
			e.procGroup = pg.toUpperCase(Locale.ROOT);
		}
		e.signoutId = r.user;
		String action = "PUT".equals(r.method) ? "UPDATE" : "ADD";
		e.lastAction = Store.action(action, r.user, ccid, comment);
		if ("yes".equalsIgnoreCase(StandInServer.text(f.get("generate")))) {
			generated(e, r.user, ccid, comment);
		}
		String report = Texts.apiMessages(action, e, changed, sync);
		return StandInServer.envelope(changed ? "0000" : "0004",
				List.of(changed ? "ELEMENT " + e.name + " " + action + " DONE" : "NO CHANGES DETECTED FOR " + e.name), s.reports("APIMSGS", report),
				List.of(record(r.config, e)));
	}

	static void generated(Elem e, String user, String ccid, String comment) {
		e.generateDate = Store.today();
		e.generateTime = Store.now();
		e.generateUser = user;
		e.generateCcid = ccid == null ? "" : ccid;
		e.generateComment = comment == null ? "" : comment;
		e.endevorRC = "0000";
	}

	static Answer generate(Req r, String name, JsonNode body) {
		Elem e;
		String stg = Store.stageNumber(Store.env(r.config, r.seg(2)), r.seg(4));
		e = Store.element(r.config, r.seg(2), stg, r.seg(6), r.seg(8), r.seg(10), name);
		if (e == null && yes(body, "copyBack")) {
			Elem up = find(r, name, true);
			e = copy(up, up.env, up.stage);
			e.env = Store.env(r.config, r.seg(2)).name;
			e.stage = stg;
			e.signoutId = r.user;
			r.config.elements.add(e);
		} else if (e == null) {
			throw new Fail(404, "0012", "ELEMENT " + name + " NOT FOUND");
		}
		checkSignout(e, r.user, yes(body, "overrideSignOut"));
		String pg = body.path("procGroup").asText("");
		if (!pg.isEmpty()) {
			TypeDef t = Store.type(r.config, e.env, e.system, e.type);
			if (t.procGroups.stream().noneMatch(pg::equalsIgnoreCase)) {
				throw new Fail("PROCESSOR GROUP " + pg + " NOT DEFINED FOR TYPE " + e.type);
			}
			e.procGroup = pg.toUpperCase(Locale.ROOT);
		}
		generated(e, r.user, body.path("ccid").asText(""), body.path("comment").asText(""));
		e.lastAction = Store.action("GENERATE", r.user, e.generateCcid, e.generateComment);
		return StandInServer.ok(List.of(record(r.config, e)), "ELEMENT " + e.name + " GENERATED");
	}

	static Elem copy(Elem src, String env, String stage) {
		Elem e = new Elem();
		e.name = src.name;
		e.env = env;
		e.stage = stage;
		e.system = src.system;
		e.subsystem = src.subsystem;
		e.type = src.type;
		e.procGroup = src.procGroup;
		e.levels.addAll(src.levels);
		e.components.addAll(src.components);
		return e;
	}

	static Answer move(Req r, String name, JsonNode body) {
		Elem e = find(r, name, false);
		checkSignout(e, r.user, false);
		String[] to = Store.next(r.config, e.env, e.stage);
		if (to == null || Store.type(r.config, to[0], e.system, e.type) == null) {
			throw new Fail("NO MAP LOCATION AFTER " + e.env + " STAGE " + e.stage + " FOR " + e.system + "/" + e.type);
		}
		String ccid = body.path("ccid").asText(""), comment = body.path("comment").asText("");
		Elem target = Store.element(r.config, to[0], to[1], e.system, e.subsystem, e.type, e.name);
		if (target == null) {
			target = copy(e, to[0], to[1]);
			if (!yes(body, "withHistory")) {
				target.levels.clear();
				target.levels.add(e.levels.get(e.levels.size() - 1));
			}
			r.config.elements.add(target);
		} else if (yes(body, "withHistory")) {
			target.levels.clear();
			target.levels.addAll(e.levels);
		} else if (!target.levels.get(target.levels.size() - 1).text.equals(e.levels.get(e.levels.size() - 1).text)) {
			Level l = e.levels.get(e.levels.size() - 1);
			target.levels.add(StandInServer.level(l.user, l.ccid, l.comment, l.text));
		}
		target.components.clear();
		target.components.addAll(e.components);
		String signoutTo = body.path("signoutTo").asText("");
		target.signoutId = !signoutTo.isEmpty() ? signoutTo.toUpperCase(Locale.ROOT) : yes(body, "retainSignout") ? e.signoutId : null;
		generated(target, r.user, ccid, comment);
		target.lastAction = Store.action("MOVE", r.user, ccid, comment);
		if (!yes(body, "bypassElementDelete")) {
			r.config.elements.remove(e);
		}
		return StandInServer.ok(List.of(record(r.config, target)), "ELEMENT " + e.name + " MOVED TO " + to[0] + " STAGE " + to[1]);
	}

	static Answer acm(Req r) {
		List<Map<String, Object>> roots = new ArrayList<>();
		for (Elem e : matching(r, r.seg(12))) {
			Map<String, Object> root = acmRecord(r.config, e, "1", "", "");
			List<Map<String, Object>> comps = new ArrayList<>();
			for (Comp k : e.components) {
				if (!"INPUT".equalsIgnoreCase(k.io) || !"MEMBER".equalsIgnoreCase(k.kind)) {
					continue;
				}
				Elem src = k.elm == null ? null : Store.element(r.config, e.env, e.stage, e.system, e.subsystem, k.type, k.elm);
				Map<String, Object> c = acmRecord(r.config, src, "2", k.member, k.dsn);
				c.put("rcdType", src == null ? "2" : "1");
				comps.add(c);
			}
			root.put("components", comps);
			roots.add(root);
		}
		return StandInServer.ok(roots);
	}

	static Map<String, Object> acmRecord(Config c, Elem e, String ll, String mbr, String dsn) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("rcdType", "1");
		m.put("cmpntLL", ll);
		m.put("circular", "false");
		m.put("indirect", "false");
		m.put("related", "false");
		m.put("elmName", e == null ? "" : e.name);
		m.put("typeName", e == null ? "" : e.type);
		m.put("envName", e == null ? "" : e.env);
		m.put("sysName", e == null ? "" : e.system);
		m.put("sbsName", e == null ? "" : e.subsystem);
		m.put("stgNum", e == null ? "" : e.stage);
		m.put("stgId", e == null ? "" : Store.stage(c, e.env, e.stage).id);
		m.put("stgName", e == null ? "" : Store.stage(c, e.env, e.stage).name);
		m.put("mbrName", mbr == null ? "" : mbr);
		m.put("datasetName", dsn == null ? "" : dsn);
		m.put("objComText", "");
		m.put("components", List.of());
		return m;
	}
}
