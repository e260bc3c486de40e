// Stand-in for the game's servers, which can't be had here: the game world server.
package standin;

import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The game world: answers the start chain (41, 39, 34, 4, 7, 31, 87, 2042, 2045, 2021, 67, 17, 37,
 * 63, 44, 15), the city screen's periodic requests (72, 73, 74, 82, 2043), 88, 89 and 109, from
 * WorldState; pushes the heartbeat (3) to every joined connection. Each answer is of the type the
 * client decodes for that number (Answers), carries the request's Instruction and an error code.
 * Any other request gets that type with FAILED and a log line naming it.
 */
final class WorldService implements PacketServer.Handler {

	/** What one game-world connection has shown so far. */
	static final class Conn {
		WorldState.Account account;
		WorldState.Actor actor;
		volatile boolean joined;
		/** pushes that follow the answer being made (sent right after it) */
		final List<Packet> after = new ArrayList<>();
	}

	static final ProtoBasis.eErrorCode OK = ProtoBasis.eErrorCode.OK;
	static final ProtoBasis.eErrorCode FAILED = ProtoBasis.eErrorCode.FAILED;
	/** A standing building: the state enum's first value (the one that is not "destroyed"). */
	private static final ProtoBasis.eBuildingState NORMAL_STATE = ProtoBasis.eBuildingState
			.valueOf(ProtoBasis.eBuildingState.getDescriptor().getValues().get(0));

	/** ResAmount.amount is an int32 on the wire. */
	static int clamp(long v) {
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
	}

	private final WorldState state;
	private final Items items;
	private final Quests quests;
	final Friends friends;
	private final GoldServices gold;
	private final Market market;
	private final Events events;
	private final Campaign campaign;
	private final int heartbeatSeconds;
	private ScheduledExecutorService timer;

	WorldService(WorldState state, int heartbeatSeconds) {
		this.state = state;
		this.items = new Items(state);
		this.quests = new Quests(state);
		this.friends = new Friends(state, this);
		this.gold = new GoldServices(state);
		this.market = new Market(state);
		this.events = new Events(state);
		this.campaign = new Campaign(state);
		this.heartbeatSeconds = heartbeatSeconds;
	}

	// ---------------------------------------------------------------- heartbeat

	/** Pushes cmd 3 every heartbeatSeconds to each connection that has joined (TskHeartBeat waits for it). */
	void startHeartbeat(PacketServer world) {
		if (heartbeatSeconds <= 0)
			return;
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "standin-heartbeat");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleAtFixedRate(() -> {
			for (PacketServer.Session s : world.sessions()) {
				Conn c = (Conn) s.attachment;
				if (c != null && c.joined)
					pushHeartbeat(s);
			}
		}, heartbeatSeconds, heartbeatSeconds, TimeUnit.SECONDS);
	}

	void stopHeartbeat() {
		if (timer != null)
			timer.shutdownNow();
	}

	/**
	 * The client reads no payload for 3, but its parser completes an empty-bodied packet only when
	 * more bytes follow, so the push carries a CommonReq naming the command.
	 */
	static void pushHeartbeat(PacketServer.Session s) {
		ProtoBasis.CommonReq body = ProtoBasis.CommonReq.newBuilder()
				.setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.PUSH_HEARTBEAT)).build();
		try {
			s.send(Answers.packet(3, 0, body));
		} catch (IOException e) {
			Log.info(s + " heartbeat not sent: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- requests

	@Override
	public void onPacket(PacketServer.Session s, Packet p) throws IOException {
		Conn c = (Conn) s.attachment;
		if (c == null) {
			c = new Conn();
			s.attachment = c;
		}
		ProtoBasis.Instruction ins = Answers.instructionOf(p);
		if (Answers.typeFor(p.cmd) == null) {
			if (p.cmd == 47) {
				Mail.markRead(state, c, ProtoPlayer.MarkAsReadReq.parseFrom(p.body));
				return;
			}
			Log.info(s + " cmd " + p.cmd + " (" + name(p.cmd) + "): the client decodes no answer for it; none sent");
			return;
		}
		Message answer;
		try {
			answer = answer(s, c, p, ins);
		} catch (InvalidProtocolBufferException e) {
			Log.info(s + " cmd " + p.cmd + " (" + name(p.cmd) + ") body does not parse: " + e.getMessage());
			answer = Answers.bare(p.cmd, ins, FAILED);
		}
		if (answer == null) {
			Log.info(s + " cmd " + p.cmd + " (" + name(p.cmd) + ") not handled by the stand-in: answered "
					+ Answers.typeFor(p.cmd).getDescriptorForType().getName() + " with FAILED");
			answer = Answers.bare(p.cmd, ins, FAILED);
		}
		s.send(Answers.packet(p.cmd, p.cmdId, answer));
		for (Packet push : c.after)
			s.send(push);
		c.after.clear();
	}

	@Override
	public void onClose(PacketServer.Session s) {
		Conn c = (Conn) s.attachment;
		if (c != null)
			c.joined = false;
		if (c != null && c.actor != null)
			state.online.remove(c.actor.id, s);
	}

	private static String name(int cmd) {
		ProtoBasis.eCommand c = ProtoBasis.eCommand.forNumber(cmd);
		return c == null ? "unnamed" : c.name();
	}

	/** The filled answer, or null when the stand-in does not handle the command. */
	private Message answer(PacketServer.Session s, Conn c, Packet p, ProtoBasis.Instruction ins)
			throws InvalidProtocolBufferException {
		switch (p.cmd) {
		case 41:
			return checkId(s, c, ProtoPlayer.CheckIdReq.parseFrom(p.body), ins);
		case 39:
			return actors(c, ProtoPlayer.GetActorsReq.parseFrom(p.body), ins);
		case 34:
			return createActor(c, ProtoPlayer.ActorCreationReq.parseFrom(p.body), ins);
		case 4:
			return join(s, c, ProtoPlayer.JoinGame.parseFrom(p.body), ins);
		case 7:
			return playerInfo(c, ProtoPlayer.PlayerInfoReq.parseFrom(p.body), ins);
		case 17:
			return items.getKnapsack(own(c, ProtoPlayer.PlayerInfoReq.parseFrom(p.body).getPlayerId()), ins);
		case 25:
			return items.fitUp(c.actor, ProtoPlayer.EquipFitUp.parseFrom(p.body), ins);
		case 60:
			return items.sell(c.actor, ProtoPlayer.SellToSys.parseFrom(p.body), ins);
		case 104: {
			ProtoPlayer.UseItemReq req = ProtoPlayer.UseItemReq.parseFrom(p.body);
			// the money tree is used by its cfgNo (PrayTreeActivity), other items by their id
			return req.getItemId() == Events.TREE ? events.shake(c.actor, req, ins) : items.use(c.actor, req, ins);
		}
		case 30:
			return items.openChest(c.actor, ProtoPlayer.SkillApply.parseFrom(p.body), ins);
		case 115:
			return items.craft(c.actor, ProtoPlayer.EquipCraftReq.parseFrom(p.body), ins);
		case 12: {
			ProtoPlayer.ChatData chat = ProtoPlayer.ChatData.parseFrom(p.body);
			Message loudspeaker = items.loudspeaker(c.actor, chat, ins);
			return loudspeaker != null ? loudspeaker : Chat.send(state, c, chat, ins);
		}
		case 71:
		case 70:
		case 45:
			return gold.goods(p.cmd, c.actor, ProtoPlayer.GoodsReq.parseFrom(p.body), ins);
		case 61: {
			ProtoPlayer.Buy buy = ProtoPlayer.Buy.parseFrom(p.body);
			return buy.getGoods().getConsignId() != 0 ? market.buy(c.actor, buy, ins) : gold.buy(c.actor, buy, ins);
		}
		case 62:
			return market.show(c.actor, ProtoPlayer.GoodsReq.parseFrom(p.body), ins);
		case 59:
			return market.consign(c.actor, ProtoPlayer.Consign.parseFrom(p.body), ins);
		case 69:
			return market.cancel(c.actor, ProtoPlayer.Consign.parseFrom(p.body), ins);
		case 83:
			return gold.buyRes(c.actor, ProtoPlayer.Buy.parseFrom(p.body), ins);
		case 78:
			return gold.vip(c.actor, ProtoPlayer.SelectPurchaseScheme.parseFrom(p.body), ins);
		case 76:
			return gold.boost(c.actor, ProtoPlayer.SelectPurchaseScheme.parseFrom(p.body), ins);
		case 86:
			return gold.avoidWar(c.actor, ProtoPlayer.SelectPurchaseScheme.parseFrom(p.body), ins);
		case 97:
			return gold.cancelAvoidWar(c.actor, ins);
		case 102:
			return gold.autoBuyFood(c.actor, ProtoPlayer.SelectPurchaseScheme.parseFrom(p.body), ins);
		case 103:
			return gold.spendGold(c.actor, ProtoPlayer.SpendGoldAutoBuyFood.parseFrom(p.body), ins);
		case 31:
			return queue(c, ProtoPlayer.Queue.parseFrom(p.body), ins);
		case 87:
			return Marches.alerts(state, c, ins);
		case 2045:
			return stamp(ProtoPlayer.GetRedAlertMsgsAnswer.newBuilder(), ins, c.actor != null ? OK : FAILED);
		case 2042:
			return Alliances.queue(state, c.actor, ProtoAlliance.AllianceQueue.parseFrom(p.body), ins);
		case 2021:
			return Alliances.get(state, c.actor, ProtoAlliance.GetAllianceInfo.parseFrom(p.body), ins);
		case 2043:
			return Alliances.varDat(state, c.actor, ins);
		case 2038:
			return Alliances.list(state, ProtoAlliance.AllianceListReq.parseFrom(p.body), ins);
		case 2000:
			return Alliances.create(state, c.actor, ProtoAlliance.CreateAlliance.parseFrom(p.body), ins);
		case 2023:
			return Alliances.apply(state, c.actor, ProtoAlliance.ApplyToJoin.parseFrom(p.body), ins);
		case 2035:
			return Alliances.applicants(state, this, c.actor, ins);
		case 2002:
			return Alliances.audit(state, c.actor, ProtoAlliance.AuditMember.parseFrom(p.body), ins);
		case 2022:
			return Alliances.members(state, this, c.actor, ins);
		case 2024:
			return Alliances.invite(state, c.actor, ProtoAlliance.InviteToJoin.parseFrom(p.body), ins);
		case 2003:
			return Alliances.quit(state, c.actor, ins);
		case 2013:
			return Alliances.expel(state, c.actor, ins);
		case 2004:
		case 2005:
		case 2006:
			return Alliances.personnel(state, c.actor, p.cmd, ins);
		case 2001:
			return Alliances.dissolve(state, c.actor, ins);
		case 2033:
		case 2034:
			return Alliances.text(state, c.actor, p.cmd, ProtoAlliance.ModifyPoster.parseFrom(p.body), ins);
		case 2011:
			return Alliances.upgrade(state, c.actor, ins);
		case 2049:
			return Alliances.dailyGift(state, c.actor, ProtoPlayer.FinishJob.parseFrom(p.body), ins);
		case 2014:
			return Alliances.donateRes(state, c.actor, ProtoAlliance.DonateRes.parseFrom(p.body), ins);
		case 2016:
			return Alliances.donateCorps(state, c.actor, ProtoAlliance.DonateCorps.parseFrom(p.body), ins);
		case 2037:
			return Alliances.items(state, c.actor, ins);
		case 2017:
			return Alliances.exchange(state, c.actor, ProtoAlliance.DonateItem.parseFrom(p.body), ins);
		case 2012:
			return Alliances.train(state, c.actor, ProtoAlliance.TrainAllyTroops.parseFrom(p.body), ins);
		case 2010:
		case 2039:
			return Alliances.upgradeTech(state, c.actor, p.cmd, ProtoAlliance.AlUpgradeReq.parseFrom(p.body), ins);
		case 2030:
			return Alliances.speedup(state, c.actor, ProtoPlayer.SpeedupReq.parseFrom(p.body), ins);
		case 2041:
			return Alliances.territories(state, c.actor, ins);
		case 2026:
		case 2027:
			return Alliances.march(state, c.actor, p.cmd, ProtoAlliance.AllianceAttack.parseFrom(p.body), ins);
		case 2044:
			return Alliances.withdraw(state, c.actor, ProtoAlliance.AllianceRecallCorps.parseFrom(p.body), ins);
		case 2029:
			return Alliances.cede(state, c.actor, ProtoAlliance.CedeLand.parseFrom(p.body), ins);
		case 2036:
			return Alliances.events(state, c.actor, ProtoAlliance.AllianceEventsReq.parseFrom(p.body), ins);
		case 67:
			return friends.list(c.actor, false, ins);
		case 57:
			return friends.list(c.actor, true, ins);
		case 56:
			return friends.seek(c.actor, ProtoPlayer.SeekBlindly.parseFrom(p.body), ins);
		case 54:
			return friends.request(c.actor, ProtoPlayer.MakeFriend.parseFrom(p.body), ins);
		case 58:
			return friends.reply(c.actor, ProtoPlayer.ReplyMakeFriend.parseFrom(p.body), ins);
		case 55:
			return friends.dissolve(c.actor, ProtoPlayer.DissolveFriendship.parseFrom(p.body), ins);
		case 37:
			return tiles(ProtoPlayer.TilesReq.parseFrom(p.body), ins);
		case 63:
			return quests.list(c, ProtoPlayer.GetEnabledJobs.parseFrom(p.body), ins);
		case 66: {
			ProtoPlayer.FinishJob req = ProtoPlayer.FinishJob.parseFrom(p.body);
			return Peerage.isTitleTask(state, req.getJobId()) ? Peerage.raise(state, c, req, ins) : quests.finish(c, req, ins);
		}
		case 44:
			return cityInfo(c, ProtoPlayer.CityInfoReq.parseFrom(p.body), ins);
		case 15:
			return Mail.list(state, c, ProtoPlayer.Maillist.parseFrom(p.body), ins);
		case 20:
		case 2032:
			return Mail.send(state, c, p.cmd, ProtoPlayer.MyMessage.parseFrom(p.body), ins);
		case 100:
			return Mail.forward(state, c, ProtoPlayer.MailForwarding.parseFrom(p.body), ins);
		case 10:
			return new Buildings(state).build(c, ProtoPlayer.BuildReq.parseFrom(p.body), ins);
		case 8: {
			ProtoPlayer.UpgradeReq req = ProtoPlayer.UpgradeReq.parseFrom(p.body);
			if (req.getWhich() == ProtoBasis.eUpgradable.TACTICAL_DEPLOY)
				return new BattleArrays(state).learn(c, req, ins);
			if (req.getWhich() == ProtoBasis.eUpgradable.SKILL)
				return new Hero(state).talent(c, req, ins);
			return new Buildings(state).upgrade(c, req, ins);
		}
		case 11:
			return new Speedup(state).speedup(c, ProtoPlayer.SpeedupReq.parseFrom(p.body), ins);
		case 96:
			return new Buildings(state).buyLoyalty(c, ProtoPlayer.BuyLoyalty.parseFrom(p.body), ins);
		case 49:
			return new Hero(state).assign(c, ProtoPlayer.AssignAttrPoints.parseFrom(p.body), ins);
		case 50:
			return new Hero(state).resetAttributes(c, ins);
		case 91:
			return new Hero(state).resetTalents(c, ins);
		case 26:
			return new Hero(state).strengthen(c, ProtoPlayer.EquipStrengthen.parseFrom(p.body), ins);
		case 95:
			return new BattleArrays(state).defend(c, ProtoPlayer.SetDefensiveBattleArray.parseFrom(p.body), ins);
		case 46:
			return new Barracks(state).train(c, ProtoPlayer.TrainCorpsReq.parseFrom(p.body), ins);
		case 72:
		case 73:
		case 74:
		case 82:
			return varDat(state, c, ProtoPlayer.VarDatPackReq.parseFrom(p.body), ins);
		case 5:
			return WorldMap.kingdom(state, c, ProtoPlayer.KingdomInfoReq.parseFrom(p.body), ins);
		case 52:
			return WorldMap.withdraw(state, c, ProtoPlayer.WithdrawTroopsReq.parseFrom(p.body), ins);
		case 84:
			return WorldMap.giveUp(state, c, ProtoPlayer.GiveLandUp.parseFrom(p.body), ins);
		case 21:
		case 23:
		case 29:
		case 51:
		case 28:
		case 27:
			return Marches.send(state, c, p.cmd, ProtoPlayer.AttackData.parseFrom(p.body), ins);
		case 42:
		case 43:
			return Marches.end(state, c, p.cmd, ProtoPlayer.EndTask.parseFrom(p.body), ins);
		case 33:
			return Marches.cancel(state, c, ProtoPlayer.CancelTask.parseFrom(p.body), ins);
		case 81:
			return Cities.found(state, c, ProtoPlayer.CreateNewCity.parseFrom(p.body), ins);
		case 18:
			return Cities.move(state, c, ProtoPlayer.CapitalMove.parseFrom(p.body), ins);
		case 19:
			return Marches.scout(state, c, ProtoPlayer.ScoutReq.parseFrom(p.body), ins);
		case 53:
			return Marches.transport(state, c, ProtoPlayer.TransportResReq.parseFrom(p.body), ins);
		case 88:
			return whereAreYou(ProtoPlayer.WhereAreYou.parseFrom(p.body), ins);
		case 89: {
			ProtoPlayer.NewcomerGuideInfo req = ProtoPlayer.NewcomerGuideInfo.parseFrom(p.body);
			return guideInfo(c, req.hasIsFinished() ? req.getIsFinished() : null, req.hasStage() ? req.getStage() : null,
					ProtoBasis.CommonAnswer.newBuilder(), ins);
		}
		case 109: {
			ProtoPlayer.NewcomerGuideInfoV2 req = ProtoPlayer.NewcomerGuideInfoV2.parseFrom(p.body);
			return guideInfo(c, req.hasIsFinished() ? req.getIsFinished() : null, req.hasStage() ? req.getStage() : null,
					ProtoPlayer.NewcomerGuideInfoV2Answer.newBuilder().setJobId(
							// the client shows the reward from item 15, the guide's last, on
							req.getIsFinished() && req.getStage() >= 15 && c.actor != null ? quests.guideReward(c.actor)
									: quests.mainline(c.actor)), ins);
		}
		case 92:
			return state.feedback.send(c, ProtoPlayer.MyMessage.parseFrom(p.body), ins);
		case 14:
			return Ranking.rank(state, c.actor, ProtoPlayer.RankInfoReq.parseFrom(p.body), ins);
		case 68:
			return Ranking.actorByName(state, this, ProtoPlayer.GetActor.parseFrom(p.body), ins);
		case 108:
			return events.items(c.actor, ProtoPlayer.GetItems.parseFrom(p.body), ins);
		case 106:
			return events.buy(c.actor, ProtoPlayer.Buy.parseFrom(p.body), ins);
		case 107:
			return events.feed(c.actor, ProtoPlayer.Maillist.parseFrom(p.body), ins);
		case 116:
			return events.list(c.actor, ins);
		case 117:
			return events.claim(c.actor, ProtoPlayer.FinishJob.parseFrom(p.body), ins);
		case 111:
			return Peerage.commodity(state, ProtoPlayer.CommodityByCfgNoReq.parseFrom(p.body), ins);
		case 112:
			return campaign.info(c.actor, ins);
		case 114:
			return campaign.buyVigor(c.actor, ProtoPlayer.SelectPurchaseScheme.parseFrom(p.body), ins);
		case 113:
			return campaign.challenge(c, ProtoPlayer.ChallengeReq.parseFrom(p.body), ins);
		default:
			return null;
		}
	}

	static Message stamp(Message.Builder b, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		return Answers.stamp(b, ins, err).build();
	}

	/** 41: the userId and session key the login gave. */
	private Message checkId(PacketServer.Session s, Conn c, ProtoPlayer.CheckIdReq req, ProtoBasis.Instruction ins) {
		boolean ok = state.checkSession(req.getUserId(), req.getSessionKey());
		if (ok) {
			c.account = state.accountById(req.getUserId());
			c.actor = null;
			c.joined = false;
		}
		Log.info(s + " check id user " + req.getUserId() + ": " + (ok ? "OK" : "FAILED (unknown user or key)"));
		return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, ok ? OK : FAILED);
	}

	/** 39: the account's actor, or none for a new account. */
	private Message actors(Conn c, ProtoPlayer.GetActorsReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder();
		WorldState.Account acc = c.account;
		if (acc == null || acc.userId != req.getUserId())
			return stamp(b, ins, FAILED);
		synchronized (state) {
			if (acc.actor != null)
				b.addActorList(actor(acc.actor));
		}
		return stamp(b, ins, OK);
	}

	/** 34: a new actor with its city, from the tables. */
	private Message createActor(Conn c, ProtoPlayer.ActorCreationReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.ActorCreationAnswer.Builder b = ProtoPlayer.ActorCreationAnswer.newBuilder();
		WorldState.Account acc = c.account;
		ProtoPlayer.Actor want = req.getActor();
		if (acc == null || want.getName().trim().isEmpty() || want.getCityName().trim().isEmpty()) {
			Log.info("create actor refused: " + (acc == null ? "no checked id on this connection" : "empty name"));
			return stamp(b, ins, FAILED);
		}
		synchronized (state) {
			if (acc.actor == null) {
				if (state.actorNameTaken(want.getName())) {
					Log.info("create actor refused: name '" + want.getName() + "' taken");
					return stamp(b, ins, FAILED);
				}
				state.createActor(acc, want.getName(), want.getAvatarId(), want.getCityName());
			}
			c.actor = acc.actor;
			b.setActor(actor(acc.actor));
		}
		return stamp(b, ins, OK);
	}

	/** 4: the actor enters the world on this connection; heartbeats start. */
	private Message join(PacketServer.Session s, Conn c, ProtoPlayer.JoinGame req, ProtoBasis.Instruction ins) {
		WorldState.Actor a = state.actor(req.getPlayerId());
		boolean ok = a != null && c.account != null && a.userId == c.account.userId;
		if (ok) {
			c.actor = a;
			c.joined = true;
			state.online.put(a.id, s);
			a.joinedAt = System.currentTimeMillis();
			// standin.broadcast=text: the server's poster (822), pushed a moment after he enters (the client shows
			// notices once its city is up)
			String poster = System.getProperty("standin.broadcast");
			if (poster != null && timer != null)
				timer.schedule(() -> state.push(a, 822, ProtoPlayer.Information.newBuilder()
						.setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.PUSH_BROADCAST))
						.setType(ProtoBasis.eInfoType.IN_GAME_POSTER)
						.setMyMsg(ProtoPlayer.MyMessage.newBuilder().setContent(poster)).build()), 3, TimeUnit.SECONDS);
		}
		Log.info(s + " join player " + req.getPlayerId() + ": " + (ok ? "OK" : "FAILED"));
		return stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, ok ? OK : FAILED);
	}

	private WorldState.Actor own(Conn c, long playerId) {
		WorldState.Actor a = c.actor;
		return a != null && a.id == playerId ? a : null;
	}

	/** 7: the leader (the actor's general) with the tables' starting attributes. */
	private Message playerInfo(Conn c, ProtoPlayer.PlayerInfoReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.PlayerInfoAnswer.Builder b = ProtoPlayer.PlayerInfoAnswer.newBuilder();
		WorldState.Actor a = own(c, req.getPlayerId());
		if (a == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			b.setLeader(ProtoPlayer.Leader.newBuilder()
					.setId(a.id)
					.setName(a.name)
					.setLevel(a.level)
					.setReputation(a.reputation)
					.setAttack(a.attack)
					.setDefense(a.defense)
					.setSpeed(a.speed)
					.setLucky(a.lucky)
					.setUndistAttrPoints(a.attrPoints)
					.setUndistSkillPoints(a.skillPoints)
					.addAllLearnedBattleArray(BattleArrays.learned(a))
					.addAllLearnedSkill(Hero.skills(a)));
			for (WorldState.Item it : a.worn)
				b.getLeaderBuilder().addEquips(Items.equipment(it));
		}
		return stamp(b, ins, OK);
	}

	/** 31: the queue of the asked type (upgrade, training, military), empty. */
	private Message queue(Conn c, ProtoPlayer.Queue req, ProtoBasis.Instruction ins) {
		ProtoPlayer.Queue.Builder b = ProtoPlayer.Queue.newBuilder().setType(req.getType()).setCityId(req.getCityId());
		if (c.actor != null && req.getType().getNumber() == 3)
			Marches.queue(state, c.actor, b);
		if (c.actor != null && req.getType().getNumber() == 1)
			new Buildings(state).queue(c.actor, b);
		return stamp(b, ins, c.actor != null ? OK : FAILED);
	}

	/** 37: the map's bounds and the asked tiles (a city's tile where there is one). */
	private Message tiles(ProtoPlayer.TilesReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.TilesAnswer.Builder b = ProtoPlayer.TilesAnswer.newBuilder()
				.setMin(ProtoPlayer.Position.newBuilder().setX(1).setY(1))
				.setMax(ProtoPlayer.Position.newBuilder().setX(state.mapSize).setY(state.mapSize));
		synchronized (state) {
			for (ProtoPlayer.Position pos : req.getPosList()) {
				int x = pos.getX(), y = pos.getY();
				if (x < 1 || y < 1 || x > state.mapSize || y > state.mapSize)
					continue;
				b.addTiles(tile(x, y));
			}
		}
		return stamp(b, ins, OK);
	}

	private ProtoPlayer.Tile tile(int x, int y) {
		ProtoPlayer.Tile.Builder t = ProtoPlayer.Tile.newBuilder()
				.setId((x - 1) * state.mapSize + y)
				.setPos(ProtoPlayer.Position.newBuilder().setX(x).setY(y));
		WorldState.City city = state.cityAt(x, y);
		if (city != null) {
			WorldState.Actor owner = state.actor(city.leaderId);
			t.setType(city.type)
					.setCityId(city.id)
					.setCityName(city.name)
					.setLoyalty(city.loyalty)
					.setLevel(1);
			if (owner != null)
				t.setOwnerId(owner.id).setOwnerName(owner.name).setOwnerCityName(city.name).setOwnerPeerage(owner.peerage);
		} else {
			WorldMap.fill(state, t, x, y);
		}
		return t.build();
	}

	/** 44: the city with buildings, resources, capacities and production. */
	private Message cityInfo(Conn c, ProtoPlayer.CityInfoReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.CityInfoAnswer.Builder b = ProtoPlayer.CityInfoAnswer.newBuilder();
		WorldState.City city = state.city(req.getCityId());
		if (city == null || c.actor == null)
			return stamp(b, ins, FAILED);
		synchronized (state) {
			b.setInfo(cityInfo(city));
		}
		return stamp(b, ins, OK);
	}

	static ProtoPlayer.CityInfo cityInfo(WorldState.City city) {
		long now = System.currentTimeMillis();
		ProtoPlayer.CityInfo.Builder i = ProtoPlayer.CityInfo.newBuilder()
				.setId(city.id)
				.setName(city.name)
				.setPos(ProtoPlayer.Position.newBuilder().setX(city.x).setY(city.y))
				.setType(city.type)
				.setLoyalty(city.loyalty)
				.setLeaderId(city.leaderId)
				.setCorps(Barracks.corps(city))
				.setDefensiveBattleArray(ProtoBasis.eBattleArray.forNumber(city.defensiveArray))
				.setAutoBuyFoodRemainTime(GoldServices.left(city.autoBuyFoodUntil, 1))
				.setIsEnabledSpendGoldAutoBuy(city.spendGoldAutoBuy);
		for (Map.Entry<ProtoBasis.eResType, WorldState.Res> e : city.res.entrySet())
			i.addResCapacity(ProtoBasis.ResAmount.newBuilder().setType(e.getKey()).setAmount(clamp(e.getValue().capacity)));
		addStock(i::addResAmount, i::addResProduct, city, now);
		for (WorldState.Building bd : city.buildings)
			i.addBuildings(building(city, bd));
		return i.build();
	}

	/** The city's stock of every resource type (0 for one it has none of) and, if asked, each yield per ms. */
	static void addStock(java.util.function.Consumer<ProtoBasis.ResAmount> amounts,
			java.util.function.Consumer<ProtoPlayer.Productivity> yields, WorldState.City city, long now) {
		for (ProtoBasis.eResType t : ProtoBasis.eResType.values()) {
			WorldState.Res r = city.res.get(t);
			amounts.accept(ProtoBasis.ResAmount.newBuilder().setType(t).setAmount(r == null ? 0 : clamp(r.amount(now))).build());
			if (yields != null)
				yields.accept(ProtoPlayer.Productivity.newBuilder().setType(t).setYield(r == null ? 0 : r.yieldPerMs()).build());
		}
	}

	static ProtoPlayer.Building building(WorldState.City city, WorldState.Building bd) {
		return ProtoPlayer.Building.newBuilder()
				.setId(bd.id)
				.setType(bd.type)
				.setLevel(bd.level)
				.setState(NORMAL_STATE)
				// the client takes the building's place in the city (AnchorSpec seq) from pos.x
				.setPos(ProtoPlayer.Position.newBuilder().setX(bd.seq).setY(0).setParentId(bd.parentId))
				.addAllSubBuildingId(bd.children.stream().map(x -> x.id).collect(java.util.stream.Collectors.toList()))
				.build();
	}

	/** 72, 73, 74, 82: what the request asks to sync, from the actor's city. */
	static Message varDat(WorldState state, Conn c, ProtoPlayer.VarDatPackReq req, ProtoBasis.Instruction ins) {
		ProtoPlayer.VarDatPackAnswer.Builder b = ProtoPlayer.VarDatPackAnswer.newBuilder();
		WorldState.Actor a = c.actor;
		if (a == null)
			return stamp(b, ins, FAILED);
		WorldState.City city = req.getCityId() != 0 ? state.city(req.getCityId()) : a.city;
		if (city == null || city.leaderId != a.id)
			return stamp(b, ins, FAILED);
		long now = System.currentTimeMillis();
		synchronized (state) {
			// tasks whose time is over end first, so what follows shows their result
			state.finishDue();
			b.setCityId(city.id).setLoyalty(city.loyalty);
			if (req.getSyncRes() || req.getSyncProd())
				addStock(req.getSyncRes() ? b::addResAmount : x -> { }, req.getSyncProd() ? b::addResProduct : null, city, now);
			if (req.getSyncCorps())
				b.setCorps(Barracks.corps(city)).addConsumeRate(Barracks.grainUse(state, city));
			for (ProtoBasis.eBattleArray t : req.getSyncBattleArrayList())
				if (a.arrays.containsKey(t.getNumber()))
					b.addLearnedBattleArray(BattleArrays.array(a, t.getNumber()));
			if (req.getSyncPlayerLevel())
				b.setPlayerLevel(a.level).setUndistAttrPoints(a.attrPoints).setUndistSkillPoints(a.skillPoints);
			if (req.getSyncReputation())
				b.setReputation(a.reputation);
			for (long id : req.getSyncBuildingIdsList())
				for (WorldState.Building bd : city.buildings)
					if (bd.id == id)
						b.addBuilding(ProtoPlayer.VarDatPackAnswer.BuildingSimple.newBuilder().setCityId(city.id)
								.setId(bd.id).setLevel(bd.level).setState(NORMAL_STATE));
			if (req.getSyncQueue())
				for (WorldState.Task t : state.tasks(city, null))
					b.addTaskId(t.id);
			for (ProtoBasis.eTech t : req.getSyncTechList())
				for (ProtoPlayer.Tech learned : techs(a))
					if (learned.getType() == t)
						b.addStudiedTech(learned);
		}
		return stamp(b, ins, OK);
	}

	/** 88: where a city (by name) or a player's capital (by player name) lies. */
	private Message whereAreYou(ProtoPlayer.WhereAreYou req, ProtoBasis.Instruction ins) {
		ProtoPlayer.IamHere.Builder b = ProtoPlayer.IamHere.newBuilder();
		synchronized (state) {
			for (int x = 1; x <= state.mapSize; x++) {
				for (int y = 1; y <= state.mapSize; y++) {
					WorldState.City city = state.cityAt(x, y);
					if (city == null)
						continue;
					WorldState.Actor owner = state.actor(city.leaderId);
					if (city.name.equals(req.getCityName())
							|| (owner != null && !req.getPlayerName().isEmpty() && owner.name.equals(req.getPlayerName()))) {
						b.setPos(ProtoPlayer.Position.newBuilder().setX(x).setY(y));
						return stamp(b, ins, OK);
					}
				}
			}
		}
		return stamp(b, ins, WorldMap.NO_TARGET);
	}

	/** 89 and 109: the newcomer guide's progress is recorded; no job is handed out. */
	private Message guideInfo(Conn c, Boolean finished, Integer stage, Message.Builder answer, ProtoBasis.Instruction ins) {
		WorldState.Actor a = c.actor;
		if (a == null)
			return stamp(answer, ins, FAILED);
		synchronized (state) {
			if (finished != null)
				a.guideFinished = finished;
			if (stage != null)
				a.guideStage = stage;
		}
		return stamp(answer, ins, OK);
	}

	ProtoPlayer.Actor actor(WorldState.Actor a) {
		WorldState.City city = a.city;
		return ProtoPlayer.Actor.newBuilder()
				.setId(a.id)
				.setUserId(a.userId)
				.setName(a.name)
				.setAvatarId(a.avatarId)
				.setLevel(a.level)
				.setPeerage(a.peerage)
				.setCityId(city.id)
				.setCityName(city.name)
				.setCityNum(state.citiesOf(a.id).size())
				.setWildernessNum(WorldMap.held(state, a.id, false))
				.setMoutainFortNum(WorldMap.held(state, a.id, true))
				.setAllianceId(a.allianceId)
				.setAllianceName(Alliances.nameOf(state, a))
				.setAllyAuth(ProtoBasis.eAllianceAuthority.forNumber(a.allyAuth))
				.setContribValue(a.contrib)
				.setIsNewcomerGuideFinished(a.guideFinished)
				.setIsOnline(true)
				.setVipRemainTime(GoldServices.left(a.vipUntil, 1000))
				.setAvoidWarRemainTime(GoldServices.left(a.avoidWarUntil, 1000))
				.addAllStudiedTech(techs(a))
				.build();
	}

	/** The actor's learned techs as the client reads them (Tech{id, type, level}). */
	static java.util.List<ProtoPlayer.Tech> techs(WorldState.Actor a) {
		java.util.List<ProtoPlayer.Tech> out = new java.util.ArrayList<>();
		for (Map.Entry<Integer, Integer> e : a.techs.entrySet())
			out.add(ProtoPlayer.Tech.newBuilder().setId(WorldState.techId(a, e.getKey()))
					.setType(ProtoBasis.eTech.forNumber(e.getKey())).setLevel(e.getValue()).build());
		return out;
	}
}
