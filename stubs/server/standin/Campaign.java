// Stand-in for the game's servers, which can't be had here: the campaign's scenarios (job 25).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each actor's campaign: vigor (Scheme4VigorRenew.csv row 1 to start), progress (chapter 1,
 * section 1 to start) and vigor purchases left (row 2). 112 answers it; 114 buys vigor at row 3's
 * gold price; 113 challenges a reached section of ScenarioDesc.csv for 1 vigor and the row's
 * copper with troops that the row's free food pays for (ForcesBranchStats.csv 耗粮), fights them
 * against the row's NPC troops (rounds in which each side's branches fire at the other side's
 * first branch still standing: damage = number x attack x (100 + the side's attack bonus) / (100 +
 * target's defence + the side's defence bonus), dead = damage / life; the leader's attack and
 * defence are the player's bonus, the row's attack and defence the NPC's), answers OK and then
 * pushes the report as 823. A win on the current section opens the next one (the next chapter
 * after its last section).
 */
final class Campaign {

	/** ErrorMessage.csv: 2 resources short, 3 gold short, 4 copper short, 27 vigor short, 28 used up, 40 not reached */
	private static final ProtoBasis.eErrorCode RES_SHORT = ProtoBasis.eErrorCode.forNumber(2);
	private static final ProtoBasis.eErrorCode GOLD_SHORT = ProtoBasis.eErrorCode.forNumber(3);
	private static final ProtoBasis.eErrorCode COPPER_SHORT = ProtoBasis.eErrorCode.forNumber(4);
	private static final ProtoBasis.eErrorCode VIGOR_SHORT = ProtoBasis.eErrorCode.forNumber(27);
	private static final ProtoBasis.eErrorCode USED_UP = ProtoBasis.eErrorCode.forNumber(28);
	private static final ProtoBasis.eErrorCode NOT_REACHED = ProtoBasis.eErrorCode.forNumber(40);
	private static final int ROUNDS = 10;
	private static final ProtoBasis.eForcesBranch[] BRANCHES = { ProtoBasis.eForcesBranch.FOOTMAN,
			ProtoBasis.eForcesBranch.CAVALRY, ProtoBasis.eForcesBranch.ARCHER, ProtoBasis.eForcesBranch.TANK };

	/** One actor's campaign. */
	private static final class Progress {
		int vigor, chapter = 1, section = 1, remain;
	}

	private final WorldState state;
	private final Map<Integer, Progress> progress = new HashMap<>();
	private long nextReportId = 90_001;

	Campaign(WorldState state) {
		this.state = state;
	}

	/** Scheme4VigorRenew.csv's value on this row (1-based, header is row 0). */
	private int scheme(int row) {
		List<String[]> t = state.tables.table("Scheme4VigorRenew.csv");
		return row < t.size() ? Peerage.num(t.get(row)[1]) : 0;
	}

	private Progress of(WorldState.Actor a) {
		return progress.computeIfAbsent(a.id, k -> {
			Progress p = new Progress();
			p.vigor = scheme(1);
			p.remain = scheme(2);
			return p;
		});
	}

	/** The ScenarioDesc.csv row of (chapter, section), or null. */
	private String[] row(int chapter, int section) {
		List<String[]> t = state.tables.table("ScenarioDesc.csv");
		for (int i = 1; i < t.size(); i++)
			if (Peerage.num(t.get(i)[0]) == chapter && Peerage.num(t.get(i)[4]) == section)
				return t.get(i);
		return null;
	}

	/** ForcesBranchStats.csv's row of a branch (rows in eForcesBranch order). */
	private String[] stats(ProtoBasis.eForcesBranch b) {
		List<String[]> t = state.tables.table("ForcesBranchStats.csv");
		return b.getNumber() + 1 < t.size() ? t.get(b.getNumber() + 1) : null;
	}

	/** 112: vigor, progress and purchases left. */
	Message info(WorldState.Actor a, ProtoBasis.Instruction ins) {
		ProtoPlayer.ScenarioInfoAns.Builder b = ProtoPlayer.ScenarioInfoAns.newBuilder();
		if (a == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			Progress p = of(a);
			b.setVigor(p.vigor).setCurChapter(p.chapter).setCurSection(p.section).setRemainNum(p.remain);
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 114: buys selectedSchemeId points of vigor. */
	Message buyVigor(WorldState.Actor a, ProtoPlayer.SelectPurchaseScheme req, ProtoBasis.Instruction ins) {
		ProtoPlayer.RenewVigorSchemeAns.Builder b = ProtoPlayer.RenewVigorSchemeAns.newBuilder();
		int n = req.getSelectedSchemeId();
		if (a == null || n <= 0)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			Progress p = of(a);
			b.setRemainNum(p.remain);
			if (n > p.remain)
				return Answers.stamp(b, ins, USED_UP).build();
			if (!state.addRes(a.city, ProtoBasis.eResType.GOLD, -(long) scheme(3) * n))
				return Answers.stamp(b, ins, GOLD_SHORT).build();
			p.vigor += n;
			p.remain -= n;
			b.setRemainNum(p.remain);
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 113: the challenge; the report follows the answer as 823. */
	Message challenge(WorldService.Conn c, ProtoPlayer.ChallengeReq req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		if (a == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			Progress p = of(a);
			int chapter = req.getChapterId(), section = req.getSectionId();
			String[] row = row(chapter, section);
			if (row == null || chapter > p.chapter || (chapter == p.chapter && section > p.section))
				return Answers.stamp(b, ins, NOT_REACHED).build();
			if (p.vigor < 1)
				return Answers.stamp(b, ins, VIGOR_SHORT).build();
			Map<ProtoBasis.eForcesBranch, Integer> mine = new EnumMap<>(ProtoBasis.eForcesBranch.class);
			long food = 0;
			for (ProtoPlayer.ForcesBranch f : req.getCorps().getForceList()) {
				String[] st = stats(f.getType());
				if (f.getNumber() <= 0 || st == null)
					continue;
				mine.merge(f.getType(), f.getNumber(), Integer::sum);
				food += (long) f.getNumber() * Peerage.num(st[7]);
			}
			if (mine.isEmpty() || food > Peerage.num(row[7]))
				return Answers.stamp(b, ins, RES_SHORT).build();
			if (!state.addRes(a.city, ProtoBasis.eResType.COPPER, -Peerage.num(row[6])))
				return Answers.stamp(b, ins, COPPER_SHORT).build();
			p.vigor--;
			Map<ProtoBasis.eForcesBranch, Integer> npc = new EnumMap<>(ProtoBasis.eForcesBranch.class);
			for (int i = 0; i < BRANCHES.length; i++)
				if (Peerage.num(row[12 + i]) > 0)
					npc.put(BRANCHES[i], Peerage.num(row[12 + i]));
			ProtoBasis.eBattleArray npcArray = ProtoBasis.eBattleArray.forNumber(Peerage.num(row[20]));
			ProtoPlayer.Report.Builder r = ProtoPlayer.Report.newBuilder().setId(nextReportId++)
					.setTime(System.currentTimeMillis()).setConcernment(ProtoBasis.eFlagConcernment.FC_PLAYER)
					.setAggressor(a.id).setAggressorName(a.name).setAvatarId1(a.avatarId).setCity1Name(a.city.name)
					.setBattleArray1(req.getBattleArray()).setVictim(0).setVictimName(row[5]).setAvatarId2(1)
					.setCity2Name(row[1]).setBattleArray2(npcArray != null ? npcArray : ProtoBasis.eBattleArray.BA_NONE)
					.setDestType(ProtoBasis.eTileType.BASE_CITY).setBattlefieldDistance(100)
					.setEngageLocation(ProtoPlayer.Position.newBuilder().setX(chapter).setY(section))
					.setCorps1(corps(mine)).setCorps2(corps(npc));
			Map<ProtoBasis.eForcesBranch, Integer> lost1 = new EnumMap<>(ProtoBasis.eForcesBranch.class);
			Map<ProtoBasis.eForcesBranch, Integer> lost2 = new EnumMap<>(ProtoBasis.eForcesBranch.class);
			for (int round = 0; round < ROUNDS && total(mine) > 0 && total(npc) > 0; round++) {
				fire(r, ProtoBasis.eBattleSide.BS_OFFENSIVE, mine, a.attack, npc, Peerage.num(row[10]), lost2);
				fire(r, ProtoBasis.eBattleSide.BS_DEFENSIVE, npc, Peerage.num(row[8]), mine, a.defense, lost1);
			}
			boolean won = total(npc) == 0;
			r.setLost1(corps(lost1)).setLost2(corps(lost2)).setWinner(won ? a.id : 0).setLoser(won ? 0 : a.id);
			if (won) {
				a.militaryScore += 1;
				if (chapter == p.chapter && section == p.section) {
					if (row(chapter, section + 1) != null)
						p.section++;
					else if (row(chapter + 1, 1) != null) {
						p.chapter++;
						p.section = 1;
					}
				}
			}
			c.after.add(Answers.packet(823, 0, ProtoPlayer.Information.newBuilder()
					.setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.PUSH_SCENARIO_BATTLE_REPORT))
					.setType(ProtoBasis.eInfoType.SCENARIO_BATTLE_REPORT).setReport(r).build()));
			Log.info(a.name + " challenged " + row[5] + ": " + (won ? "won" : "lost") + ", report " + r.getId());
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** Each standing branch of the firing side fires at the other side's first standing branch. */
	private void fire(ProtoPlayer.Report.Builder r, ProtoBasis.eBattleSide side, Map<ProtoBasis.eForcesBranch, Integer> from,
			int atkBonus, Map<ProtoBasis.eForcesBranch, Integer> to, int defBonus, Map<ProtoBasis.eForcesBranch, Integer> lost) {
		for (ProtoBasis.eForcesBranch shooter : BRANCHES) {
			int n = from.getOrDefault(shooter, 0);
			ProtoBasis.eForcesBranch target = null;
			for (ProtoBasis.eForcesBranch t : BRANCHES)
				if (target == null && to.getOrDefault(t, 0) > 0)
					target = t;
			if (n <= 0 || target == null)
				continue;
			String[] s = stats(shooter), t = stats(target);
			long damage = (long) n * Peerage.num(s[2]) * (100 + atkBonus) / (100 + Peerage.num(t[3]) + defBonus);
			int dead = (int) Math.min(to.get(target), (damage + Peerage.num(t[1]) - 1) / Math.max(1, Peerage.num(t[1])));
			to.put(target, to.get(target) - dead);
			lost.merge(target, dead, Integer::sum);
			r.addBattleCourse(ProtoPlayer.BattleCourse.newBuilder().setOffensive(side)
					.setOp(ProtoBasis.eMilitaryOperation.MO_FIRE).setBranch1(shooter).setBranch2(target)
					.setDamage((int) Math.min(Integer.MAX_VALUE, damage)).setDead(dead));
		}
	}

	private static int total(Map<ProtoBasis.eForcesBranch, Integer> m) {
		int n = 0;
		for (int v : m.values())
			n += v;
		return n;
	}

	private static ProtoPlayer.Corps corps(Map<ProtoBasis.eForcesBranch, Integer> m) {
		ProtoPlayer.Corps.Builder c = ProtoPlayer.Corps.newBuilder();
		int id = 1;
		for (Map.Entry<ProtoBasis.eForcesBranch, Integer> e : m.entrySet())
			c.addForce(ProtoPlayer.ForcesBranch.newBuilder().setId(id++).setType(e.getKey()).setNumber(e.getValue()).setLevel(1));
		return c.build();
	}
}
