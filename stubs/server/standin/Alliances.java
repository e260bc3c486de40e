// Stand-in for the game's servers, which can't be had here: the alliances (commands 2000-2049 and their pushes).
package standin;

import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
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

	/** ErrorMessage.csv's codes */
	private static final int FAILED = 1, RES_SHORT = 2, GOLD_SHORT = 3, COPPER_SHORT = 4, LEVEL_SHORT = 6, QUEUE_FULL = 7,
			TOP_LEVEL = 9, NAME_TAKEN = 10, NO_TARGET = 12, TROOPS_SHORT = 13, ITEMS_SHORT = 16, NOT_IN = 18, NO_RIGHT = 19,
			FULL = 20, ALREADY_IN = 21, USED_UP = 28;
	/** each technology's table, by eAllianceTech (UnionTechnologyActivity.getConfigFileName) */
	private static final String[] TECH_TABLES = { "TechAdvLumber.csv", "TechAdvExcavation.csv", "TechAdvImplantation.csv",
			"TechAdvMetallurgy.csv", "TechAdvTraining.csv", "TechGuRuoJinTang.csv", "TechGongQiBuBei.csv",
			"TechKuaiMaJiaBian.csv", "TechMiaoShouHuiChun.csv", "TechBaiBuChuanYang.csv" };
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
		settle(st, al);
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
		ProtoPlayer.Corps.Builder corps = ProtoPlayer.Corps.newBuilder().setId(al.id);
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : al.corps.entrySet())
			corps.addForce(ProtoPlayer.ForcesBranch.newBuilder().setType(e.getKey()).setNumber(e.getValue()).setLevel(1));
		b.setCurCorps(corps);
		for (ProtoBasis.eAllianceTech t : ProtoBasis.eAllianceTech.values())
			b.addAlTechs(ProtoAlliance.AllianceInfo.AlTech.newBuilder().setAlTechType(t).setAlTechLevel(al.techs[t.getNumber()]));
		for (int i = 1; i < al.arrays.length; i++)
			b.addAlBattleArray(ProtoPlayer.BattleArray.newBuilder().setId(i).setType(ProtoBasis.eBattleArray.forNumber(i))
					.setLevel(ProtoPlayer.eTacticalLevel.forNumber(al.arrays[i])));
		// grain per millisecond, as the client's UnionResManage takes it
		b.addConsumeRate(ProtoPlayer.Productivity.newBuilder().setType(ProtoBasis.eResType.FOOD).setYield(upkeep(st, al) / 3_600_000.0));
		return b.build();
	}

	/** Grain per hour the alliance's soldiers eat: ForcesBranchStats.csv column 7 per soldier (rows by eForcesBranch). */
	private static long upkeep(WorldState st, WorldState.Alliance al) {
		List<String[]> t = table(st, "ForcesBranchStats.csv");
		long n = 0;
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : al.corps.entrySet())
			if (t.size() > e.getKey().getNumber() + 1)
				n += (long) e.getValue() * cell(t.get(e.getKey().getNumber() + 1), 7, 0);
		return n;
	}

	/** Population grows by AllianceLevel.csv's rate (to its cap) and the soldiers eat their grain, since the last settling. */
	static void settle(WorldState st, WorldState.Alliance al) {
		long now = System.currentTimeMillis(), ms = now - al.resTime;
		String[] lv = level(st, al.level);
		long grow = lv == null ? 0 : cell(lv, 5, 0) * ms / 3_600_000L, eat = upkeep(st, al) * ms / 3_600_000L;
		if (grow == 0 && eat == 0)
			return;
		al.resTime = now;
		long pop = al.res.getOrDefault(ProtoBasis.eResType.POPULATION, 0L);
		al.res.put(ProtoBasis.eResType.POPULATION, Math.max(pop, Math.min(pop + grow, lv == null ? pop : cell(lv, 4, 0))));
		al.res.put(ProtoBasis.eResType.FOOD, Math.max(0, al.res.getOrDefault(ProtoBasis.eResType.FOOD, 0L) - eat));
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
				st.push(m, 2500, ProtoAlliance.PushAuditResult.newBuilder().setAuditResult(ProtoBasis.eAuditResult.AR_AGREE)
						.setAllyId(al.id).setAllyName(al.name).build());
			}
			for (long id : req.getRejecteesList()) {
				if (!al.applicants.remove((int) id))
					continue;
				b.addRejectees(id);
				st.push(st.actor(id), 2500, ProtoAlliance.PushAuditResult.newBuilder().setAuditResult(ProtoBasis.eAuditResult.AR_DISAGREE)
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
			// kept as mail (type 11) for one who is offline; MailviewActivity takes the alliance's
			// name from index 3 of the content split on '#'
			st.mail(to, ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.IN_GAME_POSTER)
					.setMyMsg(ProtoPlayer.MyMessage.newBuilder().setTime(System.currentTimeMillis()).setFrom(a.name)
							.addTo(to.name).setSubject(al.name).setContent(a.name + "#邀请你加入#联盟#" + al.name)), 2505);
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
			st.mail(m, notice(a, m, al.name), 2504);
			return common(ins, 0);
		}
	}

	/** The mail of an expulsion or a dissolution. */
	private static ProtoPlayer.Information.Builder notice(WorldState.Actor from, WorldState.Actor to, String alliance) {
		return ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.ALLIANCE_MESSAGE)
				.setMyMsg(ProtoPlayer.MyMessage.newBuilder().setTime(System.currentTimeMillis()).setFrom(from.name)
						.addTo(to.name).setSubject(alliance).setContent(alliance));
	}

	/**
	 * 2004 hand the leadership to a member, 2005 make a member assistant, 2006 make an assistant a
	 * member: the leader only; the member whose post changed hears it (2501).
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
			st.push(m, 2501, ProtoAlliance.PushPersonnelChange.newBuilder().setPlayerId(m.id).setChange(change).build());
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
					st.mail(m, notice(a, m, al.name), 2506);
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

	/** AllianceDonate.csv's row of this resource or soldier name: minimum unit and points per unit. */
	private static int[] donateRow(WorldState st, String name) {
		for (String[] r : table(st, "AllianceDonate.csv"))
			if (r.length > 4 && r[2].trim().equals(name))
				return new int[] { Math.max(1, cell(r, 3, 1)), cell(r, 4, 0) };
		return new int[] { 1, 0 };
	}

	/** 2014: resources from the player's city into the alliance, for whole units × points of AllianceDonate.csv. */
	static Message donateRes(WorldState st, WorldState.Actor a, ProtoAlliance.DonateRes req, ProtoBasis.Instruction ins) {
		ProtoAlliance.DonateAnswer.Builder b = ProtoAlliance.DonateAnswer.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return stamp(b, ins, NOT_IN);
			long now = System.currentTimeMillis();
			for (ProtoBasis.ResAmount r : req.getResAmountList()) {
				WorldState.Res have = a.city.res.get(r.getType());
				if (r.getAmount() <= 0 || have == null || have.amount(now) < r.getAmount())
					return stamp(b, ins, RES_SHORT);
			}
			int points = 0;
			for (ProtoBasis.ResAmount r : req.getResAmountList()) {
				take(a.city, r.getType(), r.getAmount());
				al.res.merge(r.getType(), (long) r.getAmount(), Long::sum);
				int[] unit = donateRow(st, r.getType().name());
				points += r.getAmount() / unit[0] * unit[1];
			}
			a.contrib += points;
			record(al, event(st, 6, a).setParamsDonateRes(ProtoAlliance.AllianceEvent.ParamsDonateRes.newBuilder()
					.addAllResAmount(req.getResAmountList())));
			return stamp(b.setContribValue(points), ins, 0);
		}
	}

	/** 2016: soldiers from the player's city into the alliance's corps, for whole units × points. */
	static Message donateCorps(WorldState st, WorldState.Actor a, ProtoAlliance.DonateCorps req, ProtoBasis.Instruction ins) {
		ProtoAlliance.DonateAnswer.Builder b = ProtoAlliance.DonateAnswer.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return stamp(b, ins, NOT_IN);
			for (ProtoPlayer.ForcesBranch f : req.getForceList())
				if (f.getNumber() <= 0 || a.city.troops.getOrDefault(f.getType(), 0) < f.getNumber())
					return stamp(b, ins, TROOPS_SHORT);
			int points = 0;
			for (ProtoPlayer.ForcesBranch f : req.getForceList()) {
				a.city.troops.merge(f.getType(), -f.getNumber(), Integer::sum);
				al.corps.merge(f.getType(), f.getNumber(), Integer::sum);
				int[] unit = donateRow(st, f.getType().name());
				points += f.getNumber() / unit[0] * unit[1];
			}
			a.contrib += points;
			record(al, event(st, 7, a).setParamsDonateCorps(ProtoAlliance.AllianceEvent.ParamsDonateCorps.newBuilder()
					.addAllForce(req.getForceList())));
			return stamp(b.setContribValue(points), ins, 0);
		}
	}

	/** 2037: the alliance's item store, all on page 0. */
	static Message items(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceItems.Builder b = ProtoAlliance.AllianceItems.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return stamp(b, ins, NOT_IN);
			return stamp(b.setKnapsack(ProtoPlayer.Knapsack.newBuilder().addAllTreasure(al.items)), ins, 0);
		}
	}

	/** 2017: items of the store into the player's knapsack, for AllianceExchange.csv's contribution each. */
	static Message exchange(WorldState st, WorldState.Actor a, ProtoAlliance.DonateItem req, ProtoBasis.Instruction ins) {
		ProtoAlliance.DonateAnswer.Builder b = ProtoAlliance.DonateAnswer.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = of(st, a);
			if (al == null)
				return stamp(b, ins, NOT_IN);
			String[] price = row(st, "AllianceExchange.csv", req.getCfgNo());
			int cost = req.getAmount() * (price == null ? 0 : cell(price, 2, 0));
			for (int i = 0; i < al.items.size(); i++) {
				ProtoPlayer.Treasure t = al.items.get(i);
				if (t.getId() != req.getItemId())
					continue;
				if (price == null || req.getAmount() <= 0 || t.getAmount() < req.getAmount())
					return stamp(b, ins, ITEMS_SHORT);
				if (a.contrib < cost)
					return stamp(b, ins, FAILED);
				if (st.addItem(a, t.getCfgNo(), req.getAmount()) == null)
					return stamp(b, ins, NO_TARGET);
				a.contrib -= cost;
				if (t.getAmount() == req.getAmount())
					al.items.remove(i);
				else
					al.items.set(i, t.toBuilder().setAmount(t.getAmount() - req.getAmount()).build());
				record(al, event(st, 21, a).setParamsExchange(ProtoAlliance.AllianceEvent.ParamsExchange.newBuilder()
						.setCommander(a.name).setWhat(t.getName()).setAmount(req.getAmount()).setConsumedContribValue(cost)));
				return stamp(b.setContribValue(cost), ins, 0);
			}
			return stamp(b, ins, NO_TARGET);
		}
	}

	/** queuesize.csv's size of the named queue. */
	private static int queueSize(WorldState st, String name) {
		for (String[] r : table(st, "queuesize.csv"))
			if (r.length > 1 && r[0].trim().equals(name))
				return cell(r, 1, 1);
		return 1;
	}

	/** The alliance's running tasks of a kind: 2012 training, 2010/2039 upgrades, 2026/2027 marches. */
	private static int running(WorldState.Alliance al, int... cmds) {
		int n = 0;
		for (Message m : al.tasks.values())
			for (int c : cmds)
				if (((ProtoBasis.Instruction) m.getField(m.getDescriptorForType().findFieldByName("cmd"))).getCmd().getNumber() == c)
					n++;
		return n;
	}

	/** Starts an alliance task of these seconds; done runs at its end, after the task has left the list. */
	private static WorldState.Task start(WorldState st, WorldState.Actor a, WorldState.Alliance al, Message req, String kind,
			long target, double seconds, Runnable done) {
		long[] id = new long[1];
		WorldState.Task t = st.startTask(a.city, kind, target, seconds, () -> {
			al.tasks.remove(id[0]);
			done.run();
		});
		id[0] = t.id;
		al.tasks.put(t.id, req);
		return t;
	}

	private static Message delay(WorldState.Task t, ProtoBasis.Instruction ins) {
		return stamp(ProtoPlayer.DelayTask.newBuilder().setTaskId(t.id).setRemainTime(t.remainMs(System.currentTimeMillis())), ins, 0);
	}

	/** Takes these resources from the alliance, or returns false when it holds less of one. */
	private static boolean pay(WorldState st, WorldState.Alliance al, Map<ProtoBasis.eResType, Long> cost) {
		settle(st, al);
		for (Map.Entry<ProtoBasis.eResType, Long> e : cost.entrySet())
			if (al.res.getOrDefault(e.getKey(), 0L) < e.getValue())
				return false;
		for (Map.Entry<ProtoBasis.eResType, Long> e : cost.entrySet())
			al.res.merge(e.getKey(), -e.getValue(), Long::sum);
		return true;
	}

	/** 2012: alliance soldiers, paid from the alliance by ForceTrainingRequried.csv (rows by eForcesBranch). */
	static Message train(WorldState st, WorldState.Actor a, ProtoAlliance.TrainAllyTroops req, ProtoBasis.Instruction ins) {
		ProtoPlayer.DelayTask.Builder b = ProtoPlayer.DelayTask.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			ProtoPlayer.ForcesBranch f = req.getForce();
			List<String[]> t = table(st, "ForceTrainingRequried.csv");
			if (al == null)
				return stamp(b, ins, NO_RIGHT);
			if (f.getNumber() <= 0 || t.size() <= f.getType().getNumber() + 1)
				return stamp(b, ins, FAILED);
			if (running(al, 2012) >= queueSize(st, "al_trainsld"))
				return stamp(b, ins, QUEUE_FULL);
			// wood, stone, iron, grain, copper, population, seconds per soldier
			String[] r = t.get(f.getType().getNumber() + 1);
			ProtoBasis.eResType[] cols = { ProtoBasis.eResType.WOOD, ProtoBasis.eResType.STONE, ProtoBasis.eResType.IRON,
					ProtoBasis.eResType.FOOD, ProtoBasis.eResType.COPPER, ProtoBasis.eResType.POPULATION };
			Map<ProtoBasis.eResType, Long> cost = new EnumMap<>(ProtoBasis.eResType.class);
			for (int i = 0; i < cols.length; i++)
				cost.put(cols[i], (long) cell(r, i + 1, 0) * f.getNumber());
			if (!pay(st, al, cost))
				return stamp(b, ins, RES_SHORT);
			return delay(start(st, a, al, req, "alliance training", f.getType().getNumber(), (double) cell(r, 7, 0) * f.getNumber(),
					() -> al.corps.merge(f.getType(), f.getNumber(), Integer::sum)), ins);
		}
	}

	/** 2010 a technology (its own table: level, copper, effect, seconds), 2039 a battle array (AllianceBattleArrayLevel.csv). */
	static Message upgradeTech(WorldState st, WorldState.Actor a, int cmd, ProtoAlliance.AlUpgradeReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.DelayTask.Builder b = ProtoPlayer.DelayTask.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return stamp(b, ins, NO_RIGHT);
			boolean tech = cmd == 2010;
			int which = tech ? req.getWhichTech().getNumber() : req.getBattleArray().getNumber();
			if (!tech && (which < 1 || which >= al.arrays.length))
				return stamp(b, ins, NO_TARGET);
			int[] levels = tech ? al.techs : al.arrays;
			for (Message m : al.tasks.values())
				if (m instanceof ProtoAlliance.AlUpgradeReq && ((ProtoAlliance.AlUpgradeReq) m).getWhich() == req.getWhich()
						&& (tech ? ((ProtoAlliance.AlUpgradeReq) m).getWhichTech() == req.getWhichTech()
								: ((ProtoAlliance.AlUpgradeReq) m).getBattleArray() == req.getBattleArray()))
					return stamp(b, ins, QUEUE_FULL);
			if (running(al, 2010, 2039) >= queueSize(st, "al_uptecbatry"))
				return stamp(b, ins, QUEUE_FULL);
			String[] next = row(st, tech ? TECH_TABLES[which] : "AllianceBattleArrayLevel.csv", levels[which] + 1);
			// an array's level travels as eTacticalLevel, which ends at TL_MASTER
			if (next == null || (!tech && ProtoPlayer.eTacticalLevel.forNumber(levels[which] + 1) == null))
				return stamp(b, ins, TOP_LEVEL);
			Map<ProtoBasis.eResType, Long> cost = new EnumMap<>(ProtoBasis.eResType.class);
			cost.put(ProtoBasis.eResType.COPPER, (long) cell(next, 1, 0));
			if (!pay(st, al, cost))
				return stamp(b, ins, COPPER_SHORT);
			int level = levels[which] + 1;
			return delay(start(st, a, al, req, tech ? "alliance tech" : "alliance array", which, cell(next, 3, 0), () -> {
				levels[which] = level;
				record(al, tech
						? event(st, 14, a).setParamsUpgradeTech(ProtoAlliance.AllianceEvent.ParamsUpgradeTech.newBuilder()
								.setTech(req.getWhichTech()).setWhichLevel(level))
						: event(st, 15, a).setParamsUpgradeBattleArray(ProtoAlliance.AllianceEvent.ParamsUpgradeBattleArray
								.newBuilder().setBattleArray(req.getBattleArray()).setWhichLevel(level)));
			}), ins);
		}
	}

	/** 2030: AllianceScheme4SpeedUp.csv's scheme (id, name, gold, hours) cuts an alliance task, paid in alliance gold. */
	static Message speedup(WorldState st, WorldState.Actor a, ProtoPlayer.SpeedupReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.SpeedupAnswer.Builder b = ProtoPlayer.SpeedupAnswer.newBuilder().setTaskId(req.getTaskId());
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return stamp(b, ins, NO_RIGHT);
			WorldState.Task t = st.task(req.getTaskId());
			String[] scheme = row(st, "AllianceScheme4SpeedUp.csv", req.getSchemeId());
			if (t == null || !al.tasks.containsKey(t.id) || scheme == null)
				return stamp(b, ins, NO_TARGET);
			Map<ProtoBasis.eResType, Long> cost = new EnumMap<>(ProtoBasis.eResType.class);
			cost.put(ProtoBasis.eResType.GOLD, (long) cell(scheme, 2, 0));
			if (!pay(st, al, cost))
				return stamp(b, ins, GOLD_SHORT);
			t.end -= st.scaledMs(cell(scheme, 3, 0) * 3600.0);
			record(al, event(st, 12, a).setParamsSpeedupTrainning(ProtoAlliance.AllianceEvent.ParamsSpeedupTraining.newBuilder()
					.setCost(cell(scheme, 2, 0))));
			return stamp(b.setRemainTime(t.remainMs(System.currentTimeMillis())), ins, 0);
		}
	}

	/** 2042: the alliance's running tasks of the asked queue (1 upgrades, 2 training, 3 marches). */
	static Message queue(WorldState st, WorldState.Actor a, ProtoAlliance.AllianceQueue req, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceQueue.Builder b = ProtoAlliance.AllianceQueue.newBuilder().setType(req.getType());
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (st) {
			st.finishDue();
			WorldState.Alliance al = of(st, a);
			long now = System.currentTimeMillis();
			if (al != null)
				for (Map.Entry<Long, Message> e : al.tasks.entrySet()) {
					WorldState.Task t = st.task(e.getKey());
					Message m = e.getValue();
					ProtoAlliance.AllianceQueue.Descriptor.Builder d = ProtoAlliance.AllianceQueue.Descriptor.newBuilder()
							.setTaskId(e.getKey()).setRemainTime(t == null ? 0 : t.remainMs(now));
					if (m instanceof ProtoAlliance.AlUpgradeReq && req.getType() == ProtoBasis.eQueueType.Q_UPGRADE)
						b.addTasks(d.setUpgDat((ProtoAlliance.AlUpgradeReq) m));
					else if (m instanceof ProtoAlliance.TrainAllyTroops && req.getType() == ProtoBasis.eQueueType.Q_TRAINING)
						b.addTasks(d.setTrainDat((ProtoAlliance.TrainAllyTroops) m));
					else if (m instanceof ProtoAlliance.AllianceAttack && req.getType() == ProtoBasis.eQueueType.Q_MILITARY)
						b.addTasks(d.setAtkDat((ProtoAlliance.AllianceAttack) m));
				}
		}
		return stamp(b, ins, 0);
	}

	// ---------------------------------------------------------------- alliance map (job 28)

	/** AllianceMap.csv: id, name, level, footmen, cavalry, archers, chariots, reputation, products, amount, position, touch area */
	private static String[] mapRow(WorldState st, int cityId) {
		return row(st, "AllianceMap.csv", cityId);
	}

	/** The city's record, made with the table's garrison on first use; null for a city the table lacks. */
	private static WorldState.Territory territory(WorldState st, int cityId) {
		String[] r = mapRow(st, cityId);
		if (r == null)
			return null;
		return st.territories.computeIfAbsent(cityId, id -> {
			WorldState.Territory t = new WorldState.Territory(id);
			for (ProtoBasis.eForcesBranch b : BRANCHES)
				t.garrison.put(b, cell(r, 3 + b.getNumber(), 0));
			return t;
		});
	}

	private static final ProtoBasis.eForcesBranch[] BRANCHES = { ProtoBasis.eForcesBranch.FOOTMAN,
			ProtoBasis.eForcesBranch.CAVALRY, ProtoBasis.eForcesBranch.ARCHER, ProtoBasis.eForcesBranch.TANK };

	static ProtoPlayer.Corps corps(long id, Map<ProtoBasis.eForcesBranch, Integer> troops) {
		ProtoPlayer.Corps.Builder c = ProtoPlayer.Corps.newBuilder().setId(id);
		for (ProtoBasis.eForcesBranch b : BRANCHES)
			c.addForce(ProtoPlayer.ForcesBranch.newBuilder().setType(b).setNumber(troops.getOrDefault(b, 0)).setLevel(1));
		return c.build();
	}

	/**
	 * 2041: every city of AllianceMap.csv, with its holder (if any), garrison and war state (the map
	 * marks an attacked city in its own record of it, UnionMapScreen.updateUcityWarStatus).
	 */
	static Message territories(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoAlliance.Territories.Builder b = ProtoAlliance.Territories.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (st) {
			st.finishDue();
			List<String[]> rows = table(st, "AllianceMap.csv");
			for (int i = 1; i < rows.size(); i++) {
				WorldState.Territory t = territory(st, cell(rows.get(i), 0, 0));
				if (t == null)
					continue;
				WorldState.Alliance owner = st.alliances.get(t.allianceId);
				String[] r = rows.get(i);
				b.addTerris(ProtoAlliance.Territory.newBuilder().setTerritoryId(t.id).setTerritory(r[1]).setLevel(cell(r, 2, 0))
						.setCorps(corps(t.id, t.garrison)).setReputationYeild(cell(r, 7, 0)).setTreasureYeild(cell(r, 9, 0))
						.setAllianceId(owner == null ? 0 : owner.id).setAllianceName(owner == null ? "" : owner.name)
						.setState(t.attacks > 0 ? ProtoPlayer.eWarState.WS_AT_WAR : ProtoPlayer.eWarState.WS_PEACE));
			}
		}
		return stamp(b, ins, 0);
	}

	/** Takes the chosen soldiers (positive numbers) from the troops, or returns null when they hold fewer. */
	private static Map<ProtoBasis.eForcesBranch, Integer> detach(Map<ProtoBasis.eForcesBranch, Integer> from, ProtoPlayer.Corps corps) {
		Map<ProtoBasis.eForcesBranch, Integer> out = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		for (ProtoPlayer.ForcesBranch f : corps.getForceList())
			if (f.getNumber() > 0)
				out.merge(f.getType(), f.getNumber(), Integer::sum);
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : out.entrySet())
			if (from.getOrDefault(e.getKey(), 0) < e.getValue())
				return null;
		if (out.isEmpty())
			return null;
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : out.entrySet())
			from.merge(e.getKey(), -e.getValue(), Integer::sum);
		return out;
	}

	/**
	 * 2026 attack a city (arriving, the march fights its garrison) or 2027 reinforce an own city: the
	 * leader or an assistant sends alliance soldiers; a march takes the city's level × 60 s.
	 */
	static Message march(WorldState st, WorldState.Actor a, int cmd, ProtoAlliance.AllianceAttack req, ProtoBasis.Instruction ins) {
		ProtoPlayer.DelayTask.Builder b = ProtoPlayer.DelayTask.newBuilder();
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return stamp(b, ins, NO_RIGHT);
			WorldState.Territory t = territory(st, req.getDestPos());
			if (t == null || (cmd == 2027) != (t.allianceId == al.id))
				return stamp(b, ins, NO_TARGET);
			if (running(al, cmd) >= queueSize(st, cmd == 2026 ? "al_atk" : "al_reinforce"))
				return stamp(b, ins, QUEUE_FULL);
			Map<ProtoBasis.eForcesBranch, Integer> troops = detach(al.corps, req.getCorps());
			if (troops == null)
				return stamp(b, ins, TROOPS_SHORT);
			if (cmd == 2026)
				t.attacks++;
			long[] task = new long[1];
			WorldState.Task started = start(st, a, al, req, cmd == 2026 ? "alliance attack" : "alliance reinforce", t.id,
					60.0 * cell(mapRow(st, t.id), 2, 1), () -> {
						if (cmd == 2027) {
							for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : troops.entrySet())
								t.garrison.merge(e.getKey(), e.getValue(), Integer::sum);
							return;
						}
						t.attacks--;
						fight(st, a, al, t, troops, req, task[0]);
					});
			task[0] = started.id;
			return delay(started, ins);
		}
	}

	/**
	 * The march's soldiers against the garrison: rounds in which each side's branches in turn hit
	 * the other side's first branch still standing (damage = number × attack × 100 / (100 + its
	 * defence), dead = damage / its life, from ForcesBranchStats.csv), until one side is gone or ten
	 * rounds have passed. Winning takes the city with the survivors as garrison; else the survivors
	 * come back. Every member gets the report (type 9), pushed as 2613 and as a 15 answer.
	 */
	private static void fight(WorldState st, WorldState.Actor a, WorldState.Alliance al, WorldState.Territory t,
			Map<ProtoBasis.eForcesBranch, Integer> atk, ProtoAlliance.AllianceAttack req, long taskId) {
		WorldState.Alliance loser = st.alliances.get(t.allianceId);
		Map<ProtoBasis.eForcesBranch, Integer> def = t.garrison;
		String[] r = mapRow(st, t.id);
		ProtoPlayer.Report.Builder rep = ProtoPlayer.Report.newBuilder().setTime(System.currentTimeMillis())
				.setTaskId(taskId).setAggressor(al.id).setAggressorName(al.name).setVictim(t.allianceId)
				.setVictimName(loser == null ? r[1] : loser.name).setCity2Name(r[1]).setAvatarId1(a.avatarId)
				.setBattleArray1(req.getBattleArray()).setBattlefieldDistance(10)
				.setCorps1(corps(al.id, atk)).setCorps2(corps(t.id, def));
		Map<ProtoBasis.eForcesBranch, Integer> before1 = new EnumMap<>(atk), before2 = new EnumMap<>(def);
		List<String[]> stats = table(st, "ForcesBranchStats.csv");
		for (int round = 0; round < 10 && total(atk) > 0 && total(def) > 0; round++) {
			hit(stats, rep, ProtoBasis.eBattleSide.BS_OFFENSIVE, atk, def);
			hit(stats, rep, ProtoBasis.eBattleSide.BS_DEFENSIVE, def, atk);
		}
		boolean won = total(def) == 0 && total(atk) > 0;
		rep.setLost1(corps(al.id, lost(before1, atk))).setLost2(corps(t.id, lost(before2, def)))
				.setWinner(won ? al.id : t.allianceId).setLoser(won ? t.allianceId : al.id).setIsChangeHands(won);
		if (won) {
			def.clear();
			def.putAll(atk);
			t.allianceId = al.id;
			// the city's products (AllianceMap.csv: "name，cfgNo，chance；" entries and an amount) go to the item store
			for (String e : r[8].split("；")) {
				String[] f = e.split("，");
				if (f.length >= 2)
					spoils(al, cell(f, 1, 0), f[0].trim(), cell(r, 9, 0));
			}
			record(al, event(st, 3, a).setParamsOccupyLand(ProtoAlliance.AllianceEvent.ParamsOccupyLand.newBuilder()
					.setLoser(loser == null ? "" : loser.name).setWhere(t.id)));
			if (loser != null)
				record(loser, event(st, 4, null).setParamsLoseLand(ProtoAlliance.AllianceEvent.ParamLoseLand.newBuilder()
						.setConqueror(al.name).setWhere(t.id)));
		} else {
			for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : atk.entrySet())
				al.corps.merge(e.getKey(), e.getValue(), Integer::sum);
		}
		List<WorldState.Actor> told = members(st, al);
		if (loser != null)
			told.addAll(members(st, loser));
		for (WorldState.Actor m : told) {
			ProtoPlayer.Information info = st.mail(m, ProtoPlayer.Information.newBuilder()
					.setType(ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT).setReport(rep.clone()), 2613);
			// and as the mail list answer that carries the action's id, on which an open alliance map asks for its cities
			st.push(m, 15, Answers.stamp(ProtoPlayer.Maillist.newBuilder().setTaskId(taskId).addMailList(info), ProtoBasis.Instruction
					.newBuilder().setCmd(ProtoBasis.eCommand.GET_MAILLIST).setId(taskId).build(), ProtoBasis.eErrorCode.OK).build());
		}
		Log.info("alliance " + al.name + " " + (won ? "took" : "failed to take") + " " + r[1]);
	}

	/** Adds items to the alliance's store, onto the stack of that cfgNo if there is one. */
	private static void spoils(WorldState.Alliance al, int cfgNo, String name, int amount) {
		if (cfgNo <= 0 || amount <= 0)
			return;
		for (int i = 0; i < al.items.size(); i++)
			if (al.items.get(i).getCfgNo() == cfgNo) {
				al.items.set(i, al.items.get(i).toBuilder().setAmount(al.items.get(i).getAmount() + amount).build());
				return;
			}
		al.items.add(ProtoPlayer.Treasure.newBuilder().setId(al.id * 1000 + cfgNo).setCfgNo(cfgNo).setName(name)
				.setAmount(amount).setPlaceTime(System.currentTimeMillis()).build());
	}

	private static int total(Map<ProtoBasis.eForcesBranch, Integer> troops) {
		int n = 0;
		for (int v : troops.values())
			n += Math.max(0, v);
		return n;
	}

	private static Map<ProtoBasis.eForcesBranch, Integer> lost(Map<ProtoBasis.eForcesBranch, Integer> before,
			Map<ProtoBasis.eForcesBranch, Integer> after) {
		Map<ProtoBasis.eForcesBranch, Integer> out = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : before.entrySet())
			out.put(e.getKey(), e.getValue() - after.getOrDefault(e.getKey(), 0));
		return out;
	}

	/** One side's turn: each of its branches hits the other side's first branch still standing. */
	private static void hit(List<String[]> stats, ProtoPlayer.Report.Builder rep, ProtoBasis.eBattleSide side,
			Map<ProtoBasis.eForcesBranch, Integer> from, Map<ProtoBasis.eForcesBranch, Integer> to) {
		for (ProtoBasis.eForcesBranch b : BRANCHES) {
			int n = from.getOrDefault(b, 0);
			ProtoBasis.eForcesBranch target = null;
			for (ProtoBasis.eForcesBranch o : BRANCHES)
				if (target == null && to.getOrDefault(o, 0) > 0)
					target = o;
			if (n <= 0 || target == null || stats.size() <= BRANCHES.length)
				continue;
			String[] mine = stats.get(b.getNumber() + 1), theirs = stats.get(target.getNumber() + 1);
			int damage = n * cell(mine, 2, 0) * 100 / (100 + cell(theirs, 3, 0));
			int dead = Math.min(to.get(target), (damage + Math.max(1, cell(theirs, 1, 1)) - 1) / Math.max(1, cell(theirs, 1, 1)));
			to.merge(target, -dead, Integer::sum);
			rep.addBattleCourse(ProtoPlayer.BattleCourse.newBuilder().setOffensive(side).setBranch1(b).setBranch2(target)
					.setDamage(damage).setDead(dead));
		}
	}

	/** 2044: soldiers of an own city's garrison back into the alliance's corps. */
	static Message withdraw(WorldState st, WorldState.Actor a, ProtoAlliance.AllianceRecallCorps req, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return common(ins, NO_RIGHT);
			WorldState.Territory t = st.territories.get(req.getPos());
			if (t == null || t.allianceId != al.id)
				return common(ins, NO_TARGET);
			Map<ProtoBasis.eForcesBranch, Integer> back = detach(t.garrison, req.getCorps());
			if (back == null)
				return common(ins, TROOPS_SHORT);
			for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : back.entrySet())
				al.corps.merge(e.getKey(), e.getValue(), Integer::sum);
			return common(ins, 0);
		}
	}

	/** 2029: the leader or an assistant gives up an own city; its garrison comes back. */
	static Message cede(WorldState st, WorldState.Actor a, ProtoAlliance.CedeLand req, ProtoBasis.Instruction ins) {
		synchronized (st) {
			WorldState.Alliance al = ruled(st, a, ASSISTANT);
			if (al == null)
				return common(ins, NO_RIGHT);
			WorldState.Territory t = st.territories.get(req.getPos());
			if (t == null || t.allianceId != al.id)
				return common(ins, NO_TARGET);
			for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : t.garrison.entrySet())
				al.corps.merge(e.getKey(), e.getValue(), Integer::sum);
			t.garrison.clear();
			t.allianceId = 0;
			record(al, event(st, 5, a).setParamsCedeLand(ProtoAlliance.AllianceEvent.ParamsCedeLand.newBuilder().setWhere(t.id)));
			return common(ins, 0);
		}
	}

	/** 2043: the player's alliance as it is now (empty while he has none). */
	static Message varDat(WorldState st, WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoAlliance.AllianceVarDatPack.Builder b = ProtoAlliance.AllianceVarDatPack.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (st) {
			st.finishDue();
			WorldState.Alliance al = of(st, a);
			if (al != null)
				b.setInfo(info(st, al)).addAllTaskId(al.tasks.keySet());
		}
		return stamp(b, ins, 0);
	}
}
