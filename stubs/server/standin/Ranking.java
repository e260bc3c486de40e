// Stand-in for the game's servers, which can't be had here: the leaderboards (job 24) and the player card.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.protocol.ProtoPlayer.RankInfoAnswer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * 14 GET_RANK_INFO: the boards computed from WorldState (actors' reputation, copper across their
 * cities and military score; the alliances' prestige and score; strengthened equipment), sorted
 * descending, order 1-based, at most CAP rows (or firstNth when the request names fewer), and the
 * asker's own entry; 68 GET_ACTOR_BY_NAME: the actor by id, else by name.
 */
final class Ranking {

	/** The rows a board answers when the request's firstNth is 0. */
	static final int CAP = 20;
	/** ErrorMessage.csv 12: the target does not exist. */
	private static final ProtoBasis.eErrorCode NO_TARGET = ProtoBasis.eErrorCode.forNumber(12);

	private Ranking() {
	}

	/** 14: the board of the request's type. */
	static Message rank(WorldState state, WorldState.Actor me, ProtoPlayer.RankInfoReq req, ProtoBasis.Instruction ins) {
		RankInfoAnswer.Builder b = RankInfoAnswer.newBuilder().setType(req.getType());
		if (me == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		int cap = req.getFirstNth() > 0 ? Math.min(req.getFirstNth(), CAP) : CAP;
		long now = System.currentTimeMillis();
		synchronized (state) {
			switch (req.getType()) {
			case PT_PLAYER_PRESTIGE: {
				List<WorldState.Actor> l = sorted(state.actors(), a -> a.reputation);
				for (int i = 0; i < l.size(); i++) {
					WorldState.Actor a = l.get(i);
					RankInfoAnswer.PlayerPrestigeInfo p = RankInfoAnswer.PlayerPrestigeInfo.newBuilder()
							.setPlayerId(a.id).setName(a.name).setAvatarId(a.avatarId).setLevel(a.level)
							.setIsVip(false).setOrder(i + 1).setPrestige(a.reputation).build();
					if (i < cap)
						b.addFirstNthPp(p);
					if (a == me)
						b.setMyPosPp(p);
				}
				break;
			}
			case PT_PLAYER_MILITARY_SCORES_TABLE: {
				List<WorldState.Actor> l = sorted(state.actors(), a -> a.militaryScore);
				for (int i = 0; i < l.size(); i++) {
					WorldState.Actor a = l.get(i);
					RankInfoAnswer.PlayerMilitaryAchievementInfo p = RankInfoAnswer.PlayerMilitaryAchievementInfo
							.newBuilder().setPlayerId(a.id).setName(a.name).setAvatarId(a.avatarId).setLevel(a.level)
							.setIsVip(false).setOrder(i + 1).setTotalNum(a.militaryScore).build();
					if (i < cap)
						b.addFirstNthPma(p);
					if (a == me)
						b.setMyPosPma(p);
				}
				break;
			}
			case PT_SUPER_RICH: {
				List<WorldState.Actor> l = sorted(state.actors(), a -> copper(state, a, now));
				for (int i = 0; i < l.size(); i++) {
					WorldState.Actor a = l.get(i);
					RankInfoAnswer.SuperRichInfo p = RankInfoAnswer.SuperRichInfo.newBuilder().setPlayerId(a.id)
							.setName(a.name).setAvatarId(a.avatarId).setLevel(a.level).setIsVip(false).setOrder(i + 1)
							.setCopperMoney((int) Math.min(Integer.MAX_VALUE, copper(state, a, now))).build();
					if (i < cap)
						b.addFirstNthSr(p);
					if (a == me)
						b.setMyPosSr(p);
				}
				break;
			}
			case PT_ALLIANCE_PRESTIGE: {
				List<WorldState.Alliance> l = sorted(state.alliances.values(), al -> al.prestige);
				for (int i = 0; i < l.size(); i++) {
					WorldState.Alliance al = l.get(i);
					WorldState.Actor chief = state.actor(al.chieftainId);
					RankInfoAnswer.AlliancePrestigeInfo p = RankInfoAnswer.AlliancePrestigeInfo.newBuilder()
							.setAllianceId(al.id).setName(al.name).setLevel(al.level).setPrestige(al.prestige)
							.setChieftainName(chief == null ? "" : chief.name).setIsVip(false).setOrder(i + 1).build();
					if (i < cap)
						b.addFirstNthAp(p);
					if (al.id == me.allianceId)
						b.setMyPosAp(p);
				}
				break;
			}
			case PT_ALLIANCE_MILITARY_SCORES_TABLE: {
				List<WorldState.Alliance> l = sorted(state.alliances.values(), al -> al.score);
				for (int i = 0; i < l.size(); i++) {
					WorldState.Alliance al = l.get(i);
					WorldState.Actor chief = state.actor(al.chieftainId);
					RankInfoAnswer.AllianceMilitaryAchievementInfo p = RankInfoAnswer.AllianceMilitaryAchievementInfo
							.newBuilder().setAllianceId(al.id).setName(al.name).setLevel(al.level).setTotalNum(al.score)
							.setChieftainName(chief == null ? "" : chief.name).setIsVip(false).setOrder(i + 1).build();
					if (i < cap)
						b.addFirstNthAma(p);
					if (al.id == me.allianceId)
						b.setMyPosAma(p);
				}
				break;
			}
			default: {
				// PT_EQUIP_STRENGTHEN_SHOW: strengthened equipment, carried or worn, highest level
				// first, then the earlier strengthened; the asker's entry is his best piece
				List<WorldState.Item> l = new ArrayList<>();
				List<WorldState.Actor> owner = new ArrayList<>();
				for (WorldState.Actor a : state.actors())
					for (List<WorldState.Item> items : List.of(a.worn, a.knapsack))
						for (WorldState.Item it : items)
							if (it.level > 0 && it.row.type >= 1 && it.row.type <= 5) {
								l.add(it);
								owner.add(a);
							}
				List<Integer> order = new ArrayList<>();
				for (int i = 0; i < l.size(); i++)
					order.add(i);
				order.sort(Comparator.<Integer>comparingInt(i -> -l.get(i).level).thenComparingLong(i -> l.get(i).strengthenTime));
				boolean mineSet = false;
				for (int k = 0; k < order.size(); k++) {
					WorldState.Item it = l.get(order.get(k));
					WorldState.Actor a = owner.get(order.get(k));
					RankInfoAnswer.EquipStrengthenShowInfo p = RankInfoAnswer.EquipStrengthenShowInfo.newBuilder()
							.setCfgNo(it.row.cfgNo).setName(it.row.name).setLevel(it.level).setPlayerName(a.name)
							.setArtificer(it.artificer).setStrengthenTime(it.strengthenTime).setIsVip(false).setOrder(k + 1)
							.build();
					if (k < cap)
						b.addFirstNthEss(p);
					if (a == me && !mineSet) {
						b.setMyPosEss(p);
						mineSet = true;
					}
				}
				break;
			}
			}
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** Copper held across the actor's cities now. */
	private static long copper(WorldState state, WorldState.Actor a, long now) {
		long sum = 0;
		for (WorldState.City c : state.citiesOf(a.id)) {
			WorldState.Res r = c.res.get(ProtoBasis.eResType.COPPER);
			if (r != null)
				sum += r.amount(now);
		}
		return sum;
	}

	/** Highest first; ties keep the stored order. */
	private static <T> List<T> sorted(Iterable<T> all, ToLongFunction<T> key) {
		List<T> l = new ArrayList<>();
		for (T t : all)
			l.add(t);
		l.sort(Comparator.comparingLong(key).reversed());
		return l;
	}

	/** 68: the actor by id (when given), else by name; unknown: ErrorMessage.csv 12. */
	static Message actorByName(WorldState state, WorldService service, ProtoPlayer.GetActor req,
			ProtoBasis.Instruction ins) {
		ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder();
		synchronized (state) {
			WorldState.Actor found = req.getPlayerId() != 0 ? state.actor(req.getPlayerId()) : null;
			if (found == null)
				for (WorldState.Actor a : state.actors())
					if (a.name.equals(req.getName()))
						found = a;
			if (found == null)
				return Answers.stamp(b, ins, NO_TARGET).build();
			b.addActorList(service.actor(found));
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}
}
