// Stand-in for the game's servers, which can't be had here: chat between players.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

/**
 * 12 CHAT (job 15): the line goes out as an 805 push to every other online player (world), the
 * other online members of the sender's alliance (alliance) or the one player named by "to"
 * (private), never back to its sender, who has already shown and stored it. Chat is not kept.
 */
final class Chat {

	/** ErrorMessage.csv 12: the target does not exist; 18: you are not in an alliance. */
	private static final ProtoBasis.eErrorCode NO_TARGET = ProtoBasis.eErrorCode.forNumber(12);
	private static final ProtoBasis.eErrorCode NO_ALLIANCE = ProtoBasis.eErrorCode.forNumber(18);

	private Chat() {
	}

	/** 12: the answer echoes the request's cmd. */
	static Message send(WorldState state, WorldService.Conn c, ProtoPlayer.ChatData req, ProtoBasis.Instruction ins) {
		ProtoBasis.eErrorCode err = c.actor == null || req.getMsg().trim().isEmpty() ? ProtoBasis.eErrorCode.FAILED
				: say(state, c.actor, req);
		return WorldService.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, err);
	}

	/** Pushes the actor's line to whom its channel reaches; the error code of the outcome. */
	static ProtoBasis.eErrorCode say(WorldState state, WorldState.Actor from, ProtoPlayer.ChatData req) {
		ProtoPlayer.ChatData.Builder line = req.toBuilder().clearCmd().setFrom(from.id).setFromName(from.name)
				.setTime(System.currentTimeMillis());
		synchronized (state) {
			if (req.getObject() == ProtoBasis.eChatObject.CHT_PLAYER) {
				WorldState.Actor to = req.getTo() == 0 ? null : state.actor(req.getTo());
				if (to == null) {
					Log.info("chat from '" + from.name + "' refused: no player " + req.getTo());
					return NO_TARGET;
				}
				state.push(to, 805, line.setToName(to.name).build());
			} else if (req.getObject() == ProtoBasis.eChatObject.CHT_ALLIANCE && from.allianceId == 0) {
				return NO_ALLIANCE;
			} else {
				boolean alliance = req.getObject() == ProtoBasis.eChatObject.CHT_ALLIANCE;
				for (WorldState.Actor to : state.actors())
					if (to != from && (!alliance || to.allianceId == from.allianceId))
						state.push(to, 805, line.build());
			}
		}
		Log.info("chat " + req.getObject() + " from '" + from.name + "': " + req.getMsg());
		return ProtoBasis.eErrorCode.OK;
	}
}
