// Stand-in for the game's servers, which can't be had here: the world's mail between players.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

/**
 * Mail (job 14), kept in each actor's mailbox in WorldState (WorldState.mail): 15 hands out what
 * is undelivered, 47 marks it delivered (no answer), 20 sends a player message to a player by
 * name, 2032 an alliance message to the sender's alliance, 100 gives named players a copy of a
 * mail with the forwarder set.
 */
final class Mail {

	private static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	private static final ProtoBasis.eErrorCode FAILED = ProtoBasis.eErrorCode.FAILED;
	/** ErrorMessage.csv 12: the target does not exist. */
	private static final ProtoBasis.eErrorCode NO_TARGET = ProtoBasis.eErrorCode.forNumber(12);
	/** ErrorMessage.csv 18: you are not in an alliance. */
	private static final ProtoBasis.eErrorCode NO_ALLIANCE = ProtoBasis.eErrorCode.forNumber(18);

	private Mail() {
	}

	/** 15: the actor's undelivered mail. */
	static Message list(WorldState state, WorldService.Conn c, ProtoPlayer.Maillist req, ProtoBasis.Instruction ins) {
		ProtoPlayer.Maillist.Builder b = ProtoPlayer.Maillist.newBuilder().setTaskId(req.getTaskId());
		WorldState.Actor a = c.actor;
		if (a == null)
			return WorldService.stamp(b, ins, FAILED);
		synchronized (state) {
			for (WorldState.Letter l : a.mailbox)
				if (!l.delivered)
					b.addMailList(l.info);
		}
		return WorldService.stamp(b, ins, OK);
	}

	/** 47: the listed mails of the actor are delivered. */
	static void markRead(WorldState state, WorldService.Conn c, ProtoPlayer.MarkAsReadReq req) {
		WorldState.Actor a = c.actor;
		if (a == null)
			return;
		synchronized (state) {
			for (ProtoPlayer.MarkAsReadReq.Infor i : req.getInforsList())
				for (WorldState.Letter l : a.mailbox)
					if (l.info.getType() == i.getType() && id(l.info) == i.getId())
						l.delivered = true;
		}
	}

	/** The mail's id, from where WorldState.mail put it for its type. */
	private static long id(ProtoPlayer.Information info) {
		switch (info.getType().getNumber()) {
		case 1: case 9: case 10:
			return info.getReport().getId();
		case 2: case 3:
			return info.getExploreReport().getMailId();
		case 8:
			return info.getTradeReport().getId();
		case 6: case 7:
			return info.getEscReport().getId();
		default:
			return info.getMyMsg().getId();
		}
	}

	/**
	 * 20 (to the players named in "to") and 2032 (to the sender's alliance). The body's cmd is
	 * SEND_MESSAGE for both: the header's number tells them apart.
	 */
	static Message send(WorldState state, WorldService.Conn c, int cmd, ProtoPlayer.MyMessage msg,
			ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		WorldState.Actor from = c.actor;
		if (from == null)
			return WorldService.stamp(b, ins, FAILED);
		ProtoPlayer.MyMessage.Builder m = msg.toBuilder().clearCmd().clearTo().setFrom(from.name)
				.setTime(System.currentTimeMillis());
		synchronized (state) {
			if (cmd == 2032) {
				if (from.allianceId == 0)
					return WorldService.stamp(b, ins, NO_ALLIANCE);
				for (WorldState.Actor to : state.actors())
					if (to.allianceId == from.allianceId)
						state.mail(to, ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.ALLIANCE_MESSAGE)
								.setMyMsg(m.clone()));
				return WorldService.stamp(b, ins, OK);
			}
			if (msg.getToCount() == 0)
				return WorldService.stamp(b, ins, NO_TARGET);
			for (String name : msg.getToList())
				if (state.actorByName(name.trim()) == null) {
					Log.info("mail from '" + from.name + "' refused: no player '" + name + "'");
					return WorldService.stamp(b, ins, NO_TARGET);
				}
			for (String name : msg.getToList()) {
				WorldState.Actor to = state.actorByName(name.trim());
				state.mail(to, ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.PLAYER_MESSAGE)
						.setMyMsg(m.clone().addTo(to.name)));
				Log.info("mail from '" + from.name + "' to '" + to.name + "': " + msg.getSubject());
			}
		}
		return WorldService.stamp(b, ins, OK);
	}

	/** 100: each named player gets a copy of the mail, with this actor as its forwarder. */
	static Message forward(WorldState state, WorldService.Conn c, ProtoPlayer.MailForwarding req,
			ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		WorldState.Actor from = c.actor;
		if (from == null || !req.hasMail())
			return WorldService.stamp(b, ins, FAILED);
		synchronized (state) {
			for (String name : req.getPlayerNameList())
				if (state.actorByName(name.trim()) == null)
					return WorldService.stamp(b, ins, NO_TARGET);
			for (String name : req.getPlayerNameList())
				state.mail(state.actorByName(name.trim()),
						req.getMail().toBuilder().setForwarderId(from.id).setForwarderName(from.name));
		}
		return WorldService.stamp(b, ins, req.getPlayerNameCount() > 0 ? OK : NO_TARGET);
	}
}
