// Stand-in for the game's servers, which can't be had here: raising the noble title (job 23).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 66 FINISH_JOB for a title's task (TitleOfNobility.csv's last column): the actor's next title is
 * granted when its task is the one sent, the leader's reputation reaches its prestige and the
 * knapsack holds its items ("name，cfgNo，amount;"). The items are taken, the title raised, the
 * task claimed, its JobsHall.csv reward paid, and 818 ParamForNewPeerage pushed after the answer. 111: the
 * shop's good for an item the title needs.
 */
final class Peerage {

	/** ErrorMessage.csv: 16 items short, 40 precondition not met */
	private static final ProtoBasis.eErrorCode ITEMS_SHORT = ProtoBasis.eErrorCode.forNumber(16);
	private static final ProtoBasis.eErrorCode NOT_MET = ProtoBasis.eErrorCode.forNumber(40);
	/** JobsHall.csv reward columns 8-14, in this order */
	private static final ProtoBasis.eResType[] RES = { ProtoBasis.eResType.WOOD, ProtoBasis.eResType.STONE,
			ProtoBasis.eResType.IRON, ProtoBasis.eResType.FOOD, ProtoBasis.eResType.COPPER, ProtoBasis.eResType.GOLD,
			ProtoBasis.eResType.POPULATION };

	private Peerage() {
	}

	/** Whether this job id is some title's task. */
	static boolean isTitleTask(WorldState state, int jobId) {
		List<String[]> t = state.tables.table("TitleOfNobility.csv");
		for (int i = 1; i < t.size(); i++)
			if (num(t.get(i)[8]) == jobId)
				return true;
		return false;
	}

	/** 66 with a title's task: raises the title as the class comment says. */
	static Message raise(WorldState state, WorldService.Conn c, ProtoPlayer.FinishJob req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		if (a == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		synchronized (state) {
			String[] next = null;
			List<String[]> t = state.tables.table("TitleOfNobility.csv");
			for (int i = 1; i < t.size(); i++)
				if (num(t.get(i)[0]) == a.peerage + 1)
					next = t.get(i);
			if (next == null || num(next[8]) != req.getJobId() || a.reputation < num(next[2])) {
				Log.info("title " + (a.peerage + 1) + " refused to " + a.name + ": not his next title's task, or reputation "
						+ a.reputation + " short");
				return Answers.stamp(b, ins, NOT_MET).build();
			}
			for (String[] need : items(next[3]))
				if (count(a, num(need[1])) < num(need[2]))
					return Answers.stamp(b, ins, ITEMS_SHORT).build();
			for (String[] need : items(next[3]))
				take(a, num(need[1]), num(need[2]));
			a.peerage++;
			a.jobsClaimed.put(req.getJobId(), System.currentTimeMillis());
			pay(state, a, state.city(req.getCurCityId()) != null ? state.city(req.getCurCityId()) : a.city, req.getJobId());
			c.after.add(Answers.packet(818, 0, ProtoPlayer.ParamForNewPeerage.newBuilder()
					.setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.PUSH_NEW_PEERAGE))
					.setPeerage(a.peerage).build()));
			Log.info(a.name + " raised to title " + a.peerage);
		}
		return Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 111: the mall's good for an item (GoldServices' catalogue), as the title screen's buy button asks; unsold: ErrorMessage.csv 12. */
	static Message commodity(WorldState state, ProtoPlayer.CommodityByCfgNoReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.CommodityByCfgNoAns.Builder b = ProtoPlayer.CommodityByCfgNoAns.newBuilder();
		GameTables.ItemRow r = state.tables.items.get(req.getItemCfgNo());
		ProtoPlayer.Commodity c = r == null ? null : GoldServices.good(r, 0);
		if (c == null)
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.forNumber(12)).build();
		return Answers.stamp(b.setGoods(c), ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** Pays JobsHall.csv's reward of this task: resources to the city, reputation and items to the actor. */
	static void pay(WorldState state, WorldState.Actor a, WorldState.City city, int jobId) {
		List<String[]> t = state.tables.table("JobsHall.csv");
		for (int i = 1; i < t.size(); i++) {
			String[] r = t.get(i);
			if (num(r[0]) != jobId)
				continue;
			for (int k = 0; k < RES.length; k++)
				if (num(r[8 + k]) != 0)
					state.addRes(city, RES[k], num(r[8 + k]));
			state.gainReputation(a, num(r[15]));
			for (String[] it : items(r[16]))
				state.addItem(a, num(it[1]), num(it[2]));
		}
	}

	/** "name，cfgNo，amount;" entries as {name, cfgNo, amount}. */
	static List<String[]> items(String list) {
		List<String[]> out = new ArrayList<>();
		for (String e : list.split(";")) {
			String[] f = e.trim().split("，");
			if (f.length == 3)
				out.add(f);
		}
		return out;
	}

	static int count(WorldState.Actor a, int cfgNo) {
		int n = 0;
		for (WorldState.Item it : a.knapsack)
			if (it.row.cfgNo == cfgNo)
				n += it.amount;
		return n;
	}

	/** Takes amount of cfgNo from the knapsack (the caller has counted them). */
	static void take(WorldState.Actor a, int cfgNo, int amount) {
		for (Iterator<WorldState.Item> i = a.knapsack.iterator(); i.hasNext() && amount > 0;) {
			WorldState.Item it = i.next();
			if (it.row.cfgNo != cfgNo)
				continue;
			int n = Math.min(amount, it.amount);
			it.amount -= n;
			amount -= n;
			if (it.amount == 0)
				i.remove();
		}
	}

	static int num(String s) {
		s = s.trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}
}
