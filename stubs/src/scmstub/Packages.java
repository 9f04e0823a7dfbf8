/*
 * Stand-in for the SCM REST service, for development and tests only. Not part of the plug-in.
 */
package scmstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import scmstub.StandInServer.Answer;
import scmstub.StandInServer.Fail;
import scmstub.StandInServer.Req;
import scmstub.Store.Config;
import scmstub.Store.DataSet;
import scmstub.Store.Pkg;

/**
 * Package resources: {ds}/packages[/{pkg}[/scl|cast|approve|deny|execute|commit|reset|ship]].
 */
public class Packages {

	static Answer handle(StandInServer s, Req r) {
		Config c = r.config;
		String id = r.seg(2), action = r.seg(3);
		if (id == null) {
			return StandInServer.ok(filter(r));
		}
		if (action == null && "POST".equals(r.method)) {
			return define(s, r, id.trim(), true);
		}
		Pkg p = StandInServer.pkg(c, id);
		if (p == null) {
			throw new Fail(404, "0012", "PACKAGE " + id + " NOT FOUND");
		}
		if (action == null) {
			switch (r.method) {
			case "GET":
				return StandInServer.ok(List.of(p));
			case "PUT":
				return define(s, r, p.pkgId, false);
			case "DELETE":
				c.packages.remove(p);
				return StandInServer.ok(List.of(), "PACKAGE " + p.pkgId + " DELETED");
			default:
				throw new Fail(405, "0012", "Method not allowed");
			}
		}
		if ("scl".equals(action)) {
			return StandInServer.text("text/plain", p.scl);
		}
		String ts = Store.timestamp();
		switch (action) {
		case "cast":
			state(p, "INEDIT");
			if (p.scl.isBlank()) {
				throw new Fail("PACKAGE " + p.pkgId + " HAS NO SCL, CAST FAILED");
			}
			p.status = c.approvers.isEmpty() ? "APPROVED" : "INAPPROVAL";
			p.castTimestamp = ts;
			p.castUsrid = r.user;
			p.backoutFlg = r.q("backout") == null ? p.backoutFlg : r.yes("backout") ? "Y" : "N";
			notes(r, p);
			break;
		case "approve":
		case "deny":
			state(p, "INAPPROVAL");
			if (c.approvers.stream().noneMatch(r.user::equalsIgnoreCase)) {
				throw new Fail("USER " + r.user + " IS NOT AN APPROVER OF PACKAGE " + p.pkgId);
			}
			p.approvedBy.add(r.user);
			p.status = "approve".equals(action) ? "APPROVED" : "DENIED";
			p.apprTimestamp = ts;
			notes(r, p);
			break;
		case "execute":
			state(p, "APPROVED", "EXECFAILED");
			p.status = "EXECUTED";
			p.execBeginTimestamp = ts;
			p.execEndTimestamp = ts;
			p.execUsrid = r.user;
			// Execution here always ends with return code 0000 and sets the begin and end times to
			// the same moment, whereas a real package execution reports the return code of the
			// actions it ran.
			p.execRc = "0000";
			break;
		case "commit":
			state(p, "EXECUTED");
			p.status = "COMMITTED";
			p.commitTimestamp = ts;
			p.commitUsrid = r.user;
			break;
		case "reset":
			p.status = "INEDIT";
			p.castTimestamp = p.castUsrid = p.apprTimestamp = null;
			p.approvedBy.clear();
			break;
		case "ship":
			state(p, "EXECUTED", "COMMITTED");
			if (r.q("destination") == null) {
				throw new Fail("SHIP OF PACKAGE " + p.pkgId + " NEEDS A DESTINATION");
			}
			// Shipping here only records the destination and answers at once, whereas a real
			// package ship transmits the package outputs to that destination.
			p.shipDest = r.q("destination");
			return StandInServer.ok(List.of(p), "PACKAGE " + p.pkgId + " SHIPPED TO " + p.shipDest);
		default:
			throw new Fail(404, "0012", "No such package action: " + action);
		}
		p.updtTimestamp = ts;
		p.updtUsrid = r.user;
		return StandInServer.ok(List.of(p), "PACKAGE " + p.pkgId + " " + p.status);
	}

	private static void state(Pkg p, String... allowed) {
		if (!Arrays.asList(allowed).contains(p.status)) {
			throw new Fail("PACKAGE " + p.pkgId + " IS " + p.status + ", NOT " + String.join(" OR ", allowed));
		}
	}

	private static void notes(Req r, Pkg p) {
		List<String> notes = r.query.get("notes");
		if (notes != null && !notes.isEmpty()) {
			p.notes = String.join("\n", notes);
		}
	}

	private static List<Pkg> filter(Req r) {
		List<String> status = r.q("status") == null ? null : Arrays.asList(r.q("status").toUpperCase(Locale.ROOT).split("\\s*,\\s*"));
		String type = r.q("type"), older = r.q("olderThan"), prom = r.q("promotion"), approver = r.q("approver");
		List<Pkg> out = new ArrayList<>();
		for (Pkg p : r.config.packages) {
			boolean keep = (status == null || status.contains(p.status))
					&& (type == null || type.isEmpty() || p.pkgType.regionMatches(true, 0, type, 0, 1))
					&& (older == null || older.isEmpty() || StandInServer.olderThan(p.createTimestamp, older))
					&& (prom == null || "A".equalsIgnoreCase(prom) || prom.isEmpty()
							|| ("P".equalsIgnoreCase(prom) || "E".equalsIgnoreCase(prom)) == "Y".equals(p.promPkg))
					&& (approver == null || "INAPPROVAL".equals(p.status) && r.config.approvers.stream().anyMatch(approver::equalsIgnoreCase)
							&& !p.approvedBy.contains(approver.toUpperCase(Locale.ROOT)));
			if (keep) {
				out.add(p);
			}
		}
		return out;
	}

	private static Answer define(StandInServer s, Req r, String id, boolean create) {
		Config c = r.config;
		Map<String, byte[]> f = Multipart.parse(r.contentType, r.body);
		boolean generated = create && id.isEmpty();
		if (generated) {
			do {
				id = String.format("PKG%05d", c.nextPackageNumber++);
			} while (StandInServer.pkg(c, id) != null);
		}
		Pkg p = StandInServer.pkg(c, id);
		if (create && p != null) {
			throw new Fail("PACKAGE " + id + " ALREADY EXISTS");
		}
		if (!create && !"INEDIT".equals(p.status)) {
			throw new Fail("PACKAGE " + id + " IS " + p.status + " AND CANNOT BE UPDATED");
		}
		String scl = StandInServer.text(f.get("sclfile"));
		String fromPkg = StandInServer.text(f.get("fromPackage")), dsn = StandInServer.text(f.get("fromDSN"));
		if (scl == null && fromPkg != null) {
			Pkg from = StandInServer.pkg(c, fromPkg);
			scl = from == null ? null : from.scl;
		} else if (scl == null && dsn != null) {
			DataSet d = StandInServer.dataSet(c, dsn);
			String mbr = StandInServer.text(f.get("fromMember"));
			scl = d == null ? null : "PS".equalsIgnoreCase(d.dsorg) ? d.text : d.members.get(mbr == null ? "" : mbr.toUpperCase(Locale.ROOT));
		}
		if (scl == null && create) {
			throw new Fail("NO SCL FOR PACKAGE " + id + ": sclfile, fromPackage or fromDSN/fromMember not found");
		}
		String ts = Store.timestamp();
		if (create) {
			p = new Pkg();
			p.pkgId = id.toUpperCase(Locale.ROOT);
			p.createTimestamp = ts;
			p.createUsrid = r.user;
			c.packages.add(p);
		}
		if (scl != null) {
			p.scl = "yes".equalsIgnoreCase(StandInServer.text(f.get("append"))) ? p.scl + scl : scl;
			p.sclTimestamp = ts;
			p.sclUsrid = r.user;
		}
		String v;
		if ((v = StandInServer.text(f.get("type"))) != null) {
			p.pkgType = v.toUpperCase(Locale.ROOT).startsWith("E") ? "EMERGENCY" : "STANDARD";
		}
		if ((v = StandInServer.text(f.get("sharable"))) != null) {
			p.shrOpt = "yes".equalsIgnoreCase(v) ? "Y" : "N";
		}
		if ((v = StandInServer.text(f.get("backout"))) != null) {
			p.backoutFlg = "yes".equalsIgnoreCase(v) ? "Y" : "N";
		}
		if ((v = StandInServer.text(f.get("promotion"))) != null) {
			p.promPkg = "yes".equalsIgnoreCase(v) ? "Y" : "N";
		}
		if ((v = StandInServer.text(f.get("description"))) != null) {
			p.description = v;
		}
		if ((v = StandInServer.text(f.get("notesfile"))) != null) {
			p.notes = v;
		}
		if (f.get("ewfromdate") != null) {
			p.windowStartTimestamp = (StandInServer.text(f.get("ewfromdate")) + " " + StandInServer.text(f.get("ewfromtime"))).replace(" null", "");
		}
		if (f.get("ewtodate") != null) {
			p.windowEndTimestamp = (StandInServer.text(f.get("ewtodate")) + " " + StandInServer.text(f.get("ewtotime"))).replace(" null", "");
		}
		p.updtTimestamp = ts;
		p.updtUsrid = r.user;
		return StandInServer.envelope("0000", List.of("PACKAGE " + p.pkgId + (create ? " DEFINED" : " UPDATED")),
				s.reports("C1MSGS1", Texts.packageMessages(p.pkgId, generated)), List.of(p));
	}
}
