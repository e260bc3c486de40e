// Stand-in for the game's servers, which can't be had here: the alliances (commands 2000-2049 and their pushes).
package standin;

import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The alliances of WorldState: list, info, founding, applications and audit, members and their
 * places, invitation, leaving, notice and intro, level, the leader's daily gift, dissolving and the
 * event log. Costs and limits come from the app's tables (AllianceBase, AllianceLevel, JobsHall,
 * AllianceEvent); the players' side (copper, level) from their actors and cities. Refusals use
 * ErrorMessage.csv's codes.
 */
final class Alliances {

	/** ErrorMessage.csv: 1 failed, 2 resources short, 4 copper short, 6 level short, 9 top level, 10 name taken,
	 * 12 no such target, 18 not in an alliance, 19 no authority, 20 alliance full, 21 already in one, 28 used up */
	private static final int FAILED = 1, RES_SHORT = 2, COPPER_SHORT = 4, LEVEL_SHORT = 6, TOP_LEVEL = 9, NAME_TAKEN = 10,
			NO_TARGET = 12, NOT_IN = 18, NO_RIGHT = 19, FULL = 20, ALREADY_IN = 21, USED_UP = 28;
	private static final int MEMBER = 1, ASSISTANT = 2, CHIEFTAIN = 3;
	/** UnionListActivity.UNION_NUM_PERPAGE */
	private static final int PAGE = 30;
	/** the leader's daily gift: JobsHall row the client shows (UnionManageActivity.dayGiveClick.JOB_ID) */
	private static final int GIFT_JOB = 20021;
	/** JobsHall's reward columns: wood, stone, iron, grain, copper, gold, population */
	private static final ProtoBasis.eResType[] JOB_RES = { ProtoBasis.eResType.WOOD, ProtoBasis.eResType.STONE,
			ProtoBasis.eResType.IRON, ProtoBasis.eResType.FOOD, ProtoBasis.eResType.COPPER, ProtoBasis.eResType.GOLD,
			ProtoBasis.eResType.POPULATION };
	private static final Map<Path, List<String[]>> TABLES = new ConcurrentHashMap<>();

	private Alliances() {
	}

	// ---------------------------------------------------------------- tables

	private static List<String[]> table(WorldState st, String file) {
		return TABLES.computeIfAbsent(st.tables.gmresDir.resolve(file), p -> GameTables.rows(p, file));
	}

	/** The data row whose first cell is key, or null. */
	private static String[] row(WorldState st, String file, int key) {
		for (String[] r : table(st, file))
			if (r.length > 0 && r[0].trim().equals(Integer.toString(key)))
				return r;
		return null;
	}

	private static int cell(String[] r, int i, int otherwise) {
		try {
			return Integer.parseInt(r[i].trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** AllianceBase.csv by row as the client reads it: 0 copper, 1 leader level. */
	private static int base(WorldState st, int index, int otherwise) {
		List<String[]> t = table(st, "AllianceBase.csv");
		return t.size() > index + 1 ? cell(t.get(index + 1), 1, otherwise) : otherwise;
	}

	/** AllianceLevel.csv row of a level: 1 gold, 2 copper, 3 reputation, 4 population cap, 5 per hour, 6 depot, 8 members. */
	static String[] level(WorldState st, int level) {
		return row(st, "AllianceLevel.csv", level);
	}

	// ---------------------------------------------------------------- answers

	private static ProtoBasis.eErrorCode code(int n) {
		return ProtoBasis.eErrorCode.forNumber(n);
	}

	private static Message stamp(Message.Builder b, ProtoBasis.Instruction ins, int err) {
		return Answers.stamp(b, ins, code(err)).build();
	}

	private static Message common(ProtoBasis.Instruction ins, int err) {
		return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
	}

	/** Sends a push to the actor's game-world connection, if he is online. */
	static void push(WorldState st, long actorId, int cmd, Message body) {
		PacketServer.Session s = st.online.get((int) actorId);
		if (s == null)
			return;
		try {
			s.send(Answers.packet(cmd, 0, body));
		} catch (IOException e) {
			Log.info(s + " push " + cmd + " not sent: " + e.getMessage());
		}
	}

	static WorldState.Alliance of(WorldState st, WorldState.Actor a) {
		return a == null ? null : st.alliances.get(a.allianceId);
	}

	static String nameOf(WorldState st, WorldState.Actor a) {
		WorldState.Alliance al = of(st, a);
		return al == null ? "" : al.name;
	}

	static List<WorldState.Actor> members(WorldState st, WorldState.Alliance al) {
		List<WorldState.Actor> out = new ArrayList<>();
		for (WorldState.Actor a : st.actors())
			if (a.allianceId == al.id)
				out.add(a);
		return out;
	}

	static int maxMembers(WorldState st, WorldState.Alliance al) {
		String[] r = level(st, al.level);
		return r == null ? 0 : cell(r, 8, 0);
	}

	/** 1-based place by reputation among all alliances. */
	private static int ranking(WorldState st, WorldState.Alliance al) {
		int n = 1;
		for (WorldState.Alliance o : st.alliances.values())
			if (o.prestige > al.prestige || (o.prestige == al.prestige && o.id < al.id))
				n++;
		return n;
	}

	static ProtoAlliance.AllianceInfo info(WorldState st, WorldState.Alliance al) {
		WorldState.Actor chief = st.actor(al.chieftainId);
		String[] lv = level(st, al.level);
		ProtoAlliance.AllianceInfo.Builder b = ProtoAlliance.AllianceInfo.newBuilder()
				.setId(al.id)
				.setName(al.name)
				.setLevel(al.level)
				.setPeopleNum(members(st, al).size())
				.setPeopleCapacity(lv == null ? 0 : cell(lv, 4, 0))
				.setTerritoryId(0)
				.setTerritory("")
				.setRanking(ranking(st, al))
				.setChieftainId(al.chieftainId)
				.setChieftainName(chief == null ? "" : chief.name)
				.setIntro(al.intro)
				.setPoster(al.poster)
				.setReputation(al.prestige)
				.setMaxMembers(maxMembers(st, al));
		for (ProtoBasis.eResType t : JOB_RES)
			b.addResAmount(ProtoBasis.ResAmount.newBuilder().setType(t).setAmount(WorldService.clamp(al.res.getOrDefault(t, 0L))));
		return b.build();
	}

	/** An event of the AllianceEvent.csv number cfgNo, by this actor, with its star from the table. */
	private static ProtoAlliance.AllianceEvent.Builder event(WorldState st, int cfgNo, WorldState.Actor who) {
		String[] r = row(st, "AllianceEvent.csv", cfgNo);
		ProtoAlliance.AllianceEvent.Builder e = ProtoAlliance.AllianceEvent.newBuilder()
				.setCfgNo(cfgNo)
				.setTime(System.currentTimeMillis())
				.setXstar(ProtoBasis.eAllianceEventStar.forNumber(r == null ? 1 : cell(r, 2, 1)));
		if (who != null)
			e.setWho(who.name).setAllyAuth(ProtoBasis.eAllianceAuthority.forNumber(who.allyAuth));
		return e;
	}

	private static void record(WorldState.Alliance al, ProtoAlliance.AllianceEvent.Builder e) {
		al.events.add(e.build());
	}

	/** Takes amount of the resource from the city now, or returns false when it holds less. */
	static boolean take(WorldState.City city, ProtoBasis.eResType t, long amount) {
		WorldState.Res r = city.res.get(t);
		long now = System.currentTimeMillis();
		if (r == null ? amount > 0 : r.amount(now) < amount)
			return false;
		if (r != null) {
			r.base = r.amount(now) - amount;
			r.baseTime = now;
		}
		return true;
	}

	/** A player who is in an alliance now has no open applications. */
	private static void dropApplications(WorldState st, int actorId) {
		for (WorldState.Alliance o : st.alliances.values())
			o.applicants.remove(actorId);
	}

	private static void leave(WorldState.Actor a) {
		a.allianceId = 0;
		a.allyAuth = 0;
		a.contrib = 0;
	}

	// ---------------------------------------------------------------- handlers

	/** 2038: one page of the alliances. */
	static Message list(WorldState st, ProtoAlliance.AllianceListReq req, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceListAnswer.Builder b = ProtoAlliance.AllianceListAnswer.newBuilder();
		synchronized (st) {
			List<WorldState.Alliance> all = new ArrayList<>(st.alliances.values());
			int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
			int page = Math.max(0, Math.min(req.getPageNo(), pages - 1));
			for (int i = page * PAGE; i < Math.min(all.size(), (page + 1) * PAGE); i++)
				b.addAllyList(info(st, all.get(i)));
			b.setCurPage(page).setTotalPages(pages);
		}
		return stamp(b, ins, 0);
	}

	/** 2021: one alliance; none asked (0) while the player has none gives an empty info. */
	static Message get(WorldState st, WorldState.Actor a, ProtoAlliance.GetAllianceInfo req, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceAnswer.Builder b = ProtoAlliance.AllianceAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (st) {
			WorldState.Alliance al = st.alliances.get(req.getAllyId());
			if (al != null)
				b.setInfo(info(st, al));
			return stamp(b, ins, al != null || req.getAllyId() == 0 ? 0 : NO_TARGET);
		}
	}

	/** 2000: found an alliance, for AllianceBase's copper and leader level. */
	static Message create(WorldState st, WorldState.Actor a, ProtoAlliance.CreateAlliance req, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceAnswer.Builder b = ProtoAlliance.AllianceAnswer.newBuilder();
		String name = req.getAllyName().trim();
		if (a == null || name.isEmpty() || req.getIntro().trim().isEmpty())
			return stamp(b, ins, FAILED);
		synchronized (st) {
			if (a.allianceId != 0)
				return stamp(b, ins, ALREADY_IN);
			for (WorldState.Alliance o : st.alliances.values())
				if (o.name.equals(name))
					return stamp(b, ins, NAME_TAKEN);
			if (a.level < base(st, 1, 5))
				return stamp(b, ins, LEVEL_SHORT);
			if (!take(a.city, ProtoBasis.eResType.COPPER, base(st, 0, 100000)))
				return stamp(b, ins, COPPER_SHORT);
			WorldState.Alliance al = st.createAlliance(name, a);
			al.intro = req.getIntro();
			a.contrib = 0;
			dropApplications(st, a.id);
			Log.info("alliance " + al.id + " '" + name + "' founded by " + a.name);
			return stamp(b.setInfo(info(st, al)), ins, 0);
		}
	}

	/** 2023: apply to the alliance named or given by id. */
	static Message apply(WorldState st, WorldState.Actor a, ProtoAlliance.ApplyToJoin req, ProtoBasis.Instruction ins) {
		if (a == null)
			return common(ins, FAILED);
		synchronized (st) {
			if (a.allianceId != 0)
				return common(ins, ALREADY_IN);
			WorldState.Alliance al = st.alliances.get(req.getAllianceId());
			for (WorldState.Alliance o : st.alliances.values())
				if (al == null && !req.getAllianceName().isEmpty() && o.name.equals(req.getAllianceName().trim()))
					al = o;
			if (al == null)
				return common(ins, NO_TARGET);
			if (members(st, al).size() >= maxMembers(st, al))
				return common(ins, FULL);
			al.applicants.add(a.id);
			return common(ins, 0);
		}
	}

	/** The actor's alliance when he holds at least this authority, else null. */
	private static WorldState.Alliance ruled(WorldState st, WorldState.Actor a, int authority) {
		WorldState.Alliance al = of(st, a);
		return al != null && a.allyAuth >= authority ? al : null;
	}

	/** 2035: the applicants of the leader's or assistant's alliance. */
	static Message applicants(WorldState st, WorldService w, WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return stamp(b, ins, a != null && a.allianceId != 0 ? NO_RIGHT : NOT_IN);
			for (int id : al.applicants)
				b.addActorList(w.actor(st.actor(id)));
			return stamp(b, ins, 0);
		}
	}

	/** 2002: accept (while there is room) or refuse applicants; each hears the result (2500). */
	static Message audit(WorldState st, WorldState.Actor a, ProtoAlliance.AuditMember req, ProtoBasis.Instruction ins) {
		ProtoAlliance.AuditMember.Builder b = ProtoAlliance.AuditMember.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return stamp(b, ins, NO_RIGHT);
			int room = maxMembers(st, al) - members(st, al).size();
			if (req.getAccepteesCount() > room)
				return stamp(b, ins, FULL);
			for (long id : req.getAccepteesList()) {
				WorldState.Actor m = st.actor(id);
				if (m == null || !al.applicants.contains(m.id))
					continue;
				al.applicants.remove(m.id);
				if (m.allianceId != 0)
					continue;
				m.allianceId = al.id;
				m.allyAuth = MEMBER;
				m.contrib = 0;
				dropApplications(st, m.id);
				b.addAcceptees(id);
				record(al, event(st, 16, m).setParamsWelcomeNewMember(
						ProtoAlliance.AllianceEvent.ParamsWelcomeNewMember.newBuilder().setNewGuy(m.name)));
				push(st, m.id, 2500, ProtoAlliance.PushAuditResult.newBuilder().setAuditResult(ProtoBasis.eAuditResult.AR_AGREE)
						.setAllyId(al.id).setAllyName(al.name).build());
			}
			for (long id : req.getRejecteesList()) {
				if (!al.applicants.remove((int) id))
					continue;
				b.addRejectees(id);
				push(st, id, 2500, ProtoAlliance.PushAuditResult.newBuilder().setAuditResult(ProtoBasis.eAuditResult.AR_DISAGREE)
						.setAllyId(al.id).setAllyName(al.name).build());
			}
			return stamp(b, ins, 0);
		}
	}

	/** 2022: the members of the player's alliance. */
	static Message members(WorldState st, WorldService w, WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return stamp(b, ins, NOT_IN);
			for (WorldState.Actor m : members(st, al))
				b.addActorList(w.actor(m));
			return stamp(b, ins, 0);
		}
	}

	/** 2024: the named player gets an invitation (2505, kept as mail type 11). */
	static Message invite(WorldState st, WorldState.Actor a, ProtoAlliance.InviteToJoin req, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return common(ins, NOT_IN);
			WorldState.Actor to = null;
			for (WorldState.Actor o : st.actors())
				if (o.name.equals(req.getInviteeName().trim()))
					to = o;
			if (to == null)
				return common(ins, NO_TARGET);
			if (to.allianceId != 0)
				return common(ins, ALREADY_IN);
			long now = System.currentTimeMillis();
			// MailviewActivity takes the alliance's name from index 3 of the content split on '#'
			push(st, to.id, 2505, ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.IN_GAME_POSTER)
					.setMyMsg(ProtoPlayer.MyMessage.newBuilder().setId(now).setTime(now).setFrom(a.name).addTo(to.name)
							.setSubject(al.name).setContent(a.name + "#邀请你加入#联盟#" + al.name))
					.build());
			return common(ins, 0);
		}
	}

	/** 2003: a member (not the leader) leaves. */
	static Message quit(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return common(ins, NOT_IN);
			if (a.allyAuth == CHIEFTAIN)
				return common(ins, NO_RIGHT);
			record(al, event(st, 18, a).setParamsQuit(ProtoAlliance.AllianceEvent.ParamsQuit.newBuilder().setWho(a.name)));
			leave(a);
			return common(ins, 0);
		}
	}

	/** The member the command names (cmd.id, as NetBusiness sets it), in the same alliance. */
	private static WorldState.Actor target(WorldState st, WorldState.Alliance al, long id) {
		WorldState.Actor m = st.actor(id);
		return m != null && m.allianceId == al.id ? m : null;
	}

	/** 2013: the leader or an assistant expels a lower-ranked member, who is told (2504). */
	static Message expel(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return common(ins, NO_RIGHT);
			WorldState.Actor m = target(st, al, ins.getId());
			if (m == null)
				return common(ins, NO_TARGET);
			if (m.allyAuth >= a.allyAuth)
				return common(ins, NO_RIGHT);
			record(al, event(st, 17, a).setParamsExpel(ProtoAlliance.AllianceEvent.ParamsExpel.newBuilder()
					.setExpeller(a.name).setExpellee(m.name)));
			leave(m);
			push(st, m.id, 2504, notice(a, m, al.name));
			return common(ins, 0);
		}
	}

	/** The system mail of an expulsion or a dissolution. */
	private static ProtoPlayer.Information notice(WorldState.Actor from, WorldState.Actor to, String alliance) {
		long now = System.currentTimeMillis();
		return ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.ALLIANCE_MESSAGE)
				.setMyMsg(ProtoPlayer.MyMessage.newBuilder().setId(now + to.id).setTime(now).setFrom(from.name)
						.addTo(to.name).setSubject(alliance).setContent(alliance))
				.build();
	}

	/**
	 * 2004 hand the leadership to a member, 2005 make a member assistant, 2006 make an assistant a
	 * member: the leader only; every member hears the change (2501).
	 */
	static Message personnel(WorldState st, WorldState.Actor a, int cmd, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, CHIEFTAIN);
			if (al == null)
				return common(ins, NO_RIGHT);
			WorldState.Actor m = target(st, al, ins.getId());
			if (m == null || m == a || (cmd == 2005 && m.allyAuth != MEMBER) || (cmd == 2006 && m.allyAuth != ASSISTANT))
				return common(ins, NO_TARGET);
			ProtoBasis.ePersonnelChange change;
			if (cmd == 2004) {
				change = ProtoBasis.ePersonnelChange.PC_DEMISE;
				m.allyAuth = CHIEFTAIN;
				a.allyAuth = MEMBER;
				al.chieftainId = m.id;
			} else if (cmd == 2005) {
				change = ProtoBasis.ePersonnelChange.PC_APPOINT;
				m.allyAuth = ASSISTANT;
				record(al, event(st, 19, m).setParamsPromote(ProtoAlliance.AllianceEvent.ParamsPromote.newBuilder()
						.setCommander(a.name).setLuckyGuy(m.name)));
			} else {
				change = ProtoBasis.ePersonnelChange.PC_DISMISS;
				m.allyAuth = MEMBER;
				record(al, event(st, 20, m).setParamsRetire(ProtoAlliance.AllianceEvent.ParamsRetire.newBuilder()
						.setCommander(a.name).setRetiree(m.name)));
			}
			for (WorldState.Actor o : members(st, al))
				push(st, o.id, 2501, ProtoAlliance.PushPersonnelChange.newBuilder().setPlayerId(m.id).setChange(change).build());
			return common(ins, 0);
		}
	}

	/** 2001: the leader dissolves the alliance; the other members are told (2506). */
	static Message dissolve(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, CHIEFTAIN);
			if (al == null)
				return common(ins, NO_RIGHT);
			for (WorldState.Actor m : members(st, al)) {
				leave(m);
				if (m != a)
					push(st, m.id, 2506, notice(a, m, al.name));
			}
			st.alliances.remove(al.id);
			return common(ins, 0);
		}
	}

	/** 2033 notice, 2034 intro: the leader or an assistant rewrites it. */
	static Message text(WorldState st, WorldState.Actor a, int cmd, ProtoAlliance.ModifyPoster req, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return common(ins, NO_RIGHT);
			if (req.getNewPoster().trim().isEmpty())
				return common(ins, FAILED);
			if (cmd == 2033)
				al.poster = req.getNewPoster();
			else
				al.intro = req.getNewPoster();
			return common(ins, 0);
		}
	}

	/** 2011: the next level of AllianceLevel.csv, for its gold and copper, with enough reputation. */
	static Message upgrade(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return common(ins, NO_RIGHT);
			String[] next = level(st, al.level + 1);
			if (next == null)
				return common(ins, TOP_LEVEL);
			long gold = cell(next, 1, 0), copper = cell(next, 2, 0);
			if (al.res.getOrDefault(ProtoBasis.eResType.GOLD, 0L) < gold
					|| al.res.getOrDefault(ProtoBasis.eResType.COPPER, 0L) < copper || al.prestige < cell(next, 3, 0))
				return common(ins, RES_SHORT);
			al.res.merge(ProtoBasis.eResType.GOLD, -gold, Long::sum);
			al.res.merge(ProtoBasis.eResType.COPPER, -copper, Long::sum);
			al.level++;
			record(al, event(st, 2, a).setParamsUpgrade(ProtoAlliance.AllianceEvent.ParamsUpgrade.newBuilder().setWhichLevel(al.level)));
			return common(ins, 0);
		}
	}

	/** 2049: the leader's or assistant's daily gift, JobsHall's reward of job 20021 into the alliance, once a day. */
	static Message dailyGift(WorldState st, WorldState.Actor a, ProtoPlayer.FinishJob req, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return common(ins, NO_RIGHT);
			String[] job = row(st, "JobsHall.csv", req.getJobId());
			if (req.getJobId() != GIFT_JOB || job == null)
				return common(ins, NO_TARGET);
			long today = System.currentTimeMillis() / 86_400_000L;
			if (al.giftDay == today)
				return common(ins, USED_UP);
			al.giftDay = today;
			ProtoAlliance.AllianceEvent.ParamsAllianceGift.Builder gift = ProtoAlliance.AllianceEvent.ParamsAllianceGift.newBuilder();
			for (int i = 0; i < JOB_RES.length; i++) {
				int n = cell(job, 8 + i, 0);
				al.res.merge(JOB_RES[i], (long) n, Long::sum);
				if (n > 0)
					gift.addResAmount(ProtoBasis.ResAmount.newBuilder().setType(JOB_RES[i]).setAmount(n));
			}
			record(al, event(st, 9, a).setParamsAllianceGift(gift));
			return common(ins, 0);
		}
	}

	/** 2036: the alliance's events of the asked star. */
	static Message events(WorldState st, WorldState.Actor a, ProtoAlliance.AllianceEventsReq req, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceEventsAnswer.Builder b = ProtoAlliance.AllianceEventsAnswer.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return stamp(b, ins, NOT_IN);
			for (ProtoAlliance.AllianceEvent e : al.events)
				if (e.getXstar() == req.getXstar())
					b.addAllyEvents(e);
			return stamp(b, ins, 0);
		}
	}

	/** 2043: the player's alliance as it is now (empty while he has none). */
	static Message varDat(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceVarDatPack.Builder b = ProtoAlliance.AllianceVarDatPack.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al != null)
				b.setInfo(info(st, al));
		}
		return stamp(b, ins, 0);
	}
}
