// Stand-in for the game's servers, which can't be had here: speeding a running task up for gold (job 09).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

/**
 * 11 SPEEDUP: the player's running task (which 2: a training, 1: anything else) is cut by the
 * Scheme4SpeedUp.csv scheme's effect (column 4, hours; 0 is the scheme that finishes it now) for its
 * price in gold (column 3). A task cut to nothing ends at the client's next sync.
 */
final class Speedup {

	private final WorldState state;

	Speedup(WorldState state) {
		this.state = state;
	}

	Message speedup(WorldService.Conn c, ProtoPlayer.SpeedupReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.SpeedupAnswer.Builder b = ProtoPlayer.SpeedupAnswer.newBuilder().setTaskId(req.getTaskId());
		WorldState.Actor a = c.actor;
		if (a == null)
			return WorldService.stamp(b, ins, WorldService.FAILED);
		long now = System.currentTimeMillis();
		synchronized (state) {
			WorldState.Task t = state.task(req.getTaskId());
			boolean training = req.getWhich() == ProtoBasis.eCanSpeedup.SPD_TRAINING;
			if (t == null || t.city.leaderId != a.id || training != "training".equals(t.kind)) {
				Log.info("speed-up refused: task " + req.getTaskId() + " is not a running task of " + a.id);
				return WorldService.stamp(b, ins, Buildings.error(12));
			}
			String[] scheme = state.tables.rowOf("Scheme4SpeedUp.csv", req.getSchemeId());
			if (scheme == null || scheme.length < 4)
				return WorldService.stamp(b, ins, Buildings.error(12));
			if (!state.addRes(t.city, ProtoBasis.eResType.GOLD, -GameTables.parse(scheme[2], 0)))
				return WorldService.stamp(b, ins, Buildings.error(3));
			double hours = Double.parseDouble(scheme[3].trim());
			t.end = hours <= 0 ? now : Math.max(now, t.end - state.scaledMs(hours * 3600));
			Log.info("task " + t.id + " sped up by scheme " + req.getSchemeId() + ": " + t.remainMs(now) + " ms left");
			b.setRemainTime(t.remainMs(now));
		}
		return WorldService.stamp(b, ins, WorldService.OK);
	}
}
