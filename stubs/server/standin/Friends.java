// Stand-in for the game's servers, which can't be had here: friends between players.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Friends (job 16), kept on each actor in WorldState (friends, fans = requests not yet answered):
 * 67 the friends, 56 players drawn at random (seeded by standin.seed, default the clock), 57 who
 * asked, 54 a request (mailed to the target as a type-16 system mail, pushed as 807), 58 the
 * answers, 55 an end of friendship on both sides.
 */
final class Friends {

	private static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	private static final ProtoBasis.eErrorCode FAILED = ProtoBasis.eErrorCode.FAILED;
	/** ErrorMessage.csv 12: no such player; 22: the friends list is full; 23: already friends. */
	private static final ProtoBasis.eErrorCode NO_TARGET = ProtoBasis.eErrorCode.forNumber(12);
	private static final ProtoBasis.eErrorCode FULL = ProtoBasis.eErrorCode.forNumber(22);
	private static final ProtoBasis.eErrorCode FRIENDS = ProtoBasis.eErrorCode.forNumber(23);

	private final WorldState state;
	private final WorldService service;
	private final Random random = new Random(Long.getLong("standin.seed", System.nanoTime()));

	Friends(WorldState state, WorldService service) {
		this.state = state;
		this.service = service;
	}

	private static Message stamp(Message.Builder b, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		return Answers.stamp(b, ins, err).build();
	}

	/** The actor as a card shows it, online as the world sees it now. */
	private ProtoPlayer.Actor card(WorldState.Actor a) {
		return service.actor(a).toBuilder().setIsOnline(state.online.containsKey(a.id)).build();
	}

	/** 67 (the friends) and 57 (who asked): the actors of these ids. */
	Message list(WorldState.Actor a, boolean fans, ProtoBasis.Instruction ins) {
		ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			for (int id : fans ? a.fans : a.friends)
				b.addActorList(card(state.actor(id)));
		}
		return stamp(b, ins, OK);
	}

	/** 56: up to count other players, drawn at random. */
	Message seek(WorldState.Actor a, ProtoPlayer.SeekBlindly req, ProtoBasis.Instruction ins) {
		ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			List<WorldState.Actor> others = new ArrayList<>(state.actors());
			others.remove(a);
			Collections.shuffle(others, random);
			for (WorldState.Actor o : others.subList(0, Math.min(req.getCount(), others.size())))
				b.addActorList(card(o));
		}
		return stamp(b, ins, OK);
	}

	/** 54: a request to each player named by id or by name. */
	Message request(WorldState.Actor a, ProtoPlayer.MakeFriend req, ProtoBasis.Instruction ins) {
		ProtoBasis.CommonAnswer.Builder b = ProtoBasis.CommonAnswer.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		List<WorldState.Actor> targets = new ArrayList<>();
		synchronized (state) {
			for (long id : req.getFriendIdList())
				if (id != 0)
					targets.add(state.actor(id));
			if (req.getFriendIdCount() == 0 || req.getFriendId(0) == 0)
				for (String name : req.getFriendNameList())
					targets.add(state.actorByName(name.trim()));
			for (WorldState.Actor t : targets) {
				ProtoBasis.eErrorCode err = ask(a, t);
				if (err != OK)
					return stamp(b, ins, err);
			}
		}
		return stamp(b, ins, targets.isEmpty() ? NO_TARGET : OK);
	}

	/** Records the actor's request to t and mails it to t; the refusal's code if it can't be made. */
	ProtoBasis.eErrorCode ask(WorldState.Actor a, WorldState.Actor t) {
		synchronized (state) {
			if (t == null || t == a)
				return NO_TARGET;
			if (a.friends.contains(t.id))
				return FRIENDS;
			if (a.friends.size() >= limit(a))
				return FULL;
			t.fans.add(a.id);
			state.mail(t, ProtoPlayer.Information.newBuilder().setType(ProtoBasis.eInfoType.FRIEND_REQUEST)
					.setMyMsg(ProtoPlayer.MyMessage.newBuilder().setFrom(a.name).setSubject(a.name)
							.setTime(System.currentTimeMillis())), 807);
		}
		Log.info("friend request from '" + a.name + "' to '" + t.name + "'");
		return OK;
	}

	/** The friend limit: MiscCfg data row 11, row 12 with VIP. */
	private int limit(WorldState.Actor a) {
		int row = a.vipUntil > System.currentTimeMillis() ? 12 : 11;
		List<String[]> t = state.tables.table("MiscCfg.csv");
		return t.size() > row + 1 ? GameTables.parse(t.get(row + 1)[1], 0) : 0;
	}

	/** 58: the acceptees become friends of the actor; every listed request is gone. */
	Message reply(WorldState.Actor a, ProtoPlayer.ReplyMakeFriend req, ProtoBasis.Instruction ins) {
		ProtoPlayer.ReplyMakeFriend.Builder b = ProtoPlayer.ReplyMakeFriend.newBuilder()
				.addAllAcceptees(req.getAccepteesList()).addAllRejectees(req.getRejecteesList());
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			for (long id : req.getAccepteesList()) {
				WorldState.Actor f = state.actor(id);
				if (f != null && a.fans.contains(f.id)) {
					a.friends.add(f.id);
					f.friends.add(a.id);
				}
				a.fans.remove((int) id);
			}
			for (long id : req.getRejecteesList())
				a.fans.remove((int) id);
		}
		return stamp(b, ins, OK);
	}

	/** 55: the friendships end on both sides; the answer names the ids removed. */
	Message dissolve(WorldState.Actor a, ProtoPlayer.DissolveFriendship req, ProtoBasis.Instruction ins) {
		ProtoPlayer.DissolveFriendship.Builder b = ProtoPlayer.DissolveFriendship.newBuilder();
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			for (long id : req.getFriendIdList()) {
				WorldState.Actor f = state.actor(id);
				if (f != null && a.friends.remove(f.id)) {
					f.friends.remove(a.id);
					b.addFriendId(id);
				}
			}
		}
		return stamp(b, ins, OK);
	}
}
