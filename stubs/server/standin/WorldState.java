// Stand-in for the game's servers, which can't be had here: its in-memory accounts, actors, cities and map.
package standin;

import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything the stand-in remembers, in memory only and guarded by this object's lock: accounts
 * (stable userId per account name, session keys), one actor per account with its city, and a
 * square map of tiles (1,1)-(mapSize,mapSize) on which each city takes one tile. New actors and
 * cities are filled from GameTables.
 */
final class WorldState {

	static final class Account {
		final String name;
		final int userId;
		final Set<String> sessionKeys = new HashSet<>();
		Actor actor;

		Account(String name, int userId) {
			this.name = name;
			this.userId = userId;
		}
	}

	static final class Actor {
		final int id;
		final int userId;
		final String name;
		final int avatarId;
		final City city;
		int level;
		int peerage;
		int attack, defense, speed, lucky;
		int reputation;
		boolean guideFinished;
		int guideStage;
		/** unassigned attribute and talent points */
		int attrPoints, skillPoints;
		/** talent (eSkill) -> level, and battle array (eBattleArray) -> level (eTacticalLevel) */
		final Map<Integer, Integer> skills = new LinkedHashMap<>();
		final Map<Integer, Integer> arrays = new LinkedHashMap<>();
		/** The actor's mail (see mail()), oldest first. */
		final List<Letter> mailbox = new ArrayList<>();
		/** Friends' actor ids, and the ids of those who asked to be friends (54), not yet answered (58). */
		final Set<Integer> friends = new LinkedHashSet<>(), fans = new LinkedHashSet<>();
		/** learned techs: eTech number -> level (the Tech record's id is techId) */
		final Map<Integer, Integer> techs = new java.util.TreeMap<>();
		long allianceId;
		/** eAllianceAuthority number in the alliance, and the contribution earned there */
		int allyAuth, contrib;
		/** What the actor carries (17) and what the leader wears (7). */
		final List<Item> knapsack = new ArrayList<>();
		final List<Item> worn = new ArrayList<>();
		/** quest (JobsHall id) -> when its reward was claimed; the techs the actor started with */
		final Map<Integer, Long> jobsClaimed = new HashMap<>();
		final Map<Integer, Integer> startTechs = new HashMap<>();
		/** Clock times (ms) a bought VIP period and war protection end. */
		long vipUntil, avoidWarUntil;
		/** Clock time (ms) the actor last entered the world (4). */
		long joinedAt;
		/** battles won and enemy troops killed in the battles the stand-in resolves */
		int militaryScore;
		/** when each of the actor's explorations ended (42), for JobsHall's "探索N次" */
		final List<Long> explored = new ArrayList<>();

		Actor(int id, int userId, String name, int avatarId, City city) {
			this.id = id;
			this.userId = userId;
			this.name = name;
			this.avatarId = avatarId;
			this.city = city;
		}
	}

	static final class Building {
		final long id;
		final int seq;
		final ProtoBasis.eBuildingType type;
		int level;
		/** the field a sub-building belongs to (0 for a building of its own), and its sub-buildings */
		long parentId;
		final List<Building> children = new ArrayList<>();

		Building(long id, int seq, ProtoBasis.eBuildingType type, int level) {
			this.id = id;
			this.seq = seq;
			this.type = type;
			this.level = level;
		}
	}

	/** One thing carried or worn: an ItemsAttribute row, how many, since when; equipment has a level. */
	static final class Item {
		final long id;
		final GameTables.ItemRow row;
		int amount;
		final long placeTime;
		int level;
		String artificer = "";
		/** when it was last strengthened (26) */
		long strengthenTime;

		Item(long id, GameTables.ItemRow row, int amount, long placeTime) {
			this.id = id;
			this.row = row;
			this.amount = amount;
			this.placeTime = placeTime;
		}
	}

	/** One resource of a city: amount at baseTime, growing by perHour up to capacity. */
	static final class Res {
		long base;
		long baseTime;
		long capacity;
		int perHour;
		/** A bought production boost (76): extra output per hour until boostUntil (clock ms). */
		int boostPerHour;
		long boostUntil;

		long amount(long now) {
			long grown = base + (long) perHour * (now - baseTime) / 3_600_000L
					+ (long) boostPerHour * Math.max(0, Math.min(now, boostUntil) - baseTime) / 3_600_000L;
			return capacity > 0 ? Math.max(base, Math.min(grown, Math.max(capacity, base))) : grown;
		}

		/** Adds delta (negative: takes) to the amount now; growth goes on from there. */
		void add(long delta, long now) {
			base = amount(now) + delta;
			baseTime = now;
		}

		/** A new hourly output from now on. */
		void rate(int newPerHour, long now) {
			base = amount(now);
			baseTime = now;
			perHour = newPerHour;
		}

		/** The client's Productivity.yield: per millisecond (it multiplies by 1000 for its per-second rate). */
		double yieldPerMs() {
			return (perHour + (System.currentTimeMillis() < boostUntil ? boostPerHour : 0)) / 3_600_000.0;
		}
	}

	/**
	 * A timed task of a city (a building or tech upgrade, a training, a march, ...): it ends by the
	 * clock at end (ms); finishDue then runs done, which makes its result in this state.
	 */
	static final class Task {
		final long id;
		final City city;
		/**
		 * what kind of task, chosen by the job that starts it: "building", "tech", ...; "training" for a
		 * training (a speed-up of it comes with which 2), "march" for a march (CANCEL_TASK recalls it)
		 */
		final String kind;
		/** what it works on: a building id, a tech or unit type, ... */
		final long target;
		long end;
		final Runnable done;

		Task(long id, City city, String kind, long target, long end, Runnable done) {
			this.id = id;
			this.city = city;
			this.kind = kind;
			this.target = target;
			this.end = end;
			this.done = done;
		}

		long remainMs(long now) {
			return Math.max(0, end - now);
		}
	}

	static final class City {
		final long id;
		final String name;
		int x, y;
		int loyalty;
		long leaderId;
		final List<Building> buildings = new ArrayList<>();
		final Map<ProtoBasis.eResType, Res> res = new EnumMap<>(ProtoBasis.eResType.class);
		final long corpsId;
		/** Clock time (ms) the bought food supply ends; whether gold buys food. */
		long autoBuyFoodUntil;
		boolean spendGoldAutoBuy;
		/** BASE_CITY for a capital, TOWN for a sub-city */
		ProtoBasis.eTileType type = ProtoBasis.eTileType.BASE_CITY;
		/** the soldiers at home, per branch */
		final Map<ProtoBasis.eForcesBranch, Integer> troops = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		/** the battle array (eBattleArray) the city defends with, 0 for none */
		int defensiveArray;

		City(long id, String name, int x, int y, long corpsId) {
			this.id = id;
			this.name = name;
			this.x = x;
			this.y = y;
			this.corpsId = corpsId;
		}
	}

	/** A wild tile or fort a player holds, with the soldiers stationed on it and the city they came from. */
	static final class Land {
		final int x, y;
		final long ownerId;
		final City home;
		final Map<ProtoBasis.eForcesBranch, Integer> troops = new EnumMap<>(ProtoBasis.eForcesBranch.class);

		Land(int x, int y, long ownerId, City home) {
			this.x = x;
			this.y = y;
			this.ownerId = ownerId;
			this.home = home;
		}
	}

	/** One mail in a mailbox: handed out by 15 until the client marks it read (47). */
	static final class Letter {
		final ProtoPlayer.Information info;
		boolean delivered;

		Letter(ProtoPlayer.Information info) {
			this.info = info;
		}
	}

	/** An alliance (Alliances answers for it): members are the actors with its id. */
	static final class Alliance {
		final long id;
		final String name;
		long chieftainId;
		int level, prestige, score;
		String intro = "", poster = "";
		final Map<ProtoBasis.eResType, Long> res = new EnumMap<>(ProtoBasis.eResType.class);
		/** actor ids that applied, oldest first */
		final Set<Integer> applicants = new LinkedHashSet<>();
		final List<ProtoAlliance.AllianceEvent> events = new ArrayList<>();
		/** the day (since the epoch) the leader's daily gift was last taken */
		long giftDay = -1;
		/** when population growth and grain upkeep were last settled (Alliances.settle) */
		long resTime = System.currentTimeMillis();
		final Map<ProtoBasis.eForcesBranch, Integer> corps = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		/** levels of the ten technologies (eAllianceTech) and of the battle arrays 1-5 (eBattleArray) */
		final int[] techs = new int[10], arrays = new int[6];
		/** the item store (2037) */
		final List<ProtoPlayer.Treasure> items = new ArrayList<>();
		/** running tasks by id: the request that started each (2042 lists them) */
		final Map<Long, Message> tasks = new LinkedHashMap<>();

		Alliance(long id, String name, long chieftainId) {
			this.id = id;
			this.name = name;
			this.chieftainId = chieftainId;
		}
	}

	/** A city of AllianceMap.csv (by its id) that an alliance holds or attacks (Alliances answers for it). */
	static final class Territory {
		final int id;
		/** the holder, 0 for none */
		long allianceId;
		/** the soldiers stationed; the table's defaults until the city is first taken */
		final Map<ProtoBasis.eForcesBranch, Integer> garrison = new EnumMap<>(ProtoBasis.eForcesBranch.class);
		/** marches on their way to it */
		int attacks;

		Territory(int id) {
			this.id = id;
		}
	}

	/** keyindex english key -> resource type */
	private static final Map<String, ProtoBasis.eResType> RES_OF_KEY = new HashMap<>();
	/** keyindex english keys whose building type name differs from the key in upper case */
	private static final Map<String, String> BUILDING_ALIAS = new HashMap<>();

	static {
		RES_OF_KEY.put("copper", ProtoBasis.eResType.COPPER);
		RES_OF_KEY.put("wood", ProtoBasis.eResType.WOOD);
		RES_OF_KEY.put("iron", ProtoBasis.eResType.IRON);
		RES_OF_KEY.put("stone", ProtoBasis.eResType.STONE);
		RES_OF_KEY.put("grain", ProtoBasis.eResType.FOOD);
		RES_OF_KEY.put("population", ProtoBasis.eResType.POPULATION);
		RES_OF_KEY.put("gold", ProtoBasis.eResType.GOLD);
		BUILDING_ALIAS.put("cellarage", "CELLAR");
	}

	final GameTables tables;
	final int mapSize;
	final Feedback feedback = new Feedback();
	final Recharge recharge = new Recharge();
	private final Map<String, Account> accountsByName = new HashMap<>();
	private final Map<Integer, Account> accountsById = new HashMap<>();
	private final Map<Integer, Actor> actorsById = new LinkedHashMap<>();
	private final Map<Long, City> citiesById = new HashMap<>();
	private final Map<Long, City> cityAt = new HashMap<>();
	/** the held wild tiles and forts by position (posKey) */
	final Map<Long, Land> lands = new HashMap<>();
	/** the troops under way (attack, dispatch, exploration, envoy) by task id */
	final Map<Long, Marches.March> marches = new HashMap<>();
	private int nextActorId = 1001;
	private long nextCityId = 5001;
	/** From the clock, so that ids never repeat across runs: the client keeps mail in files and drops a known id. */
	private long nextMailId = System.currentTimeMillis();
	private final Map<Long, Task> tasks = new LinkedHashMap<>();
	private long nextTaskId = 70_001;
	private long nextBuildingId = 900_001;
	/** standin.timeScale: every task's time is multiplied by it (default 1; runs and tests shorten times). */
	private final double timeScale = Double.parseDouble(System.getProperty("standin.timeScale", "1"));
	final Map<Long, Alliance> alliances = new LinkedHashMap<>();
	final Map<Integer, Territory> territories = new LinkedHashMap<>();
	private long nextAllianceId = 7001;
	/** The game-world connection of each actor that has joined (4) and not left. */
	final Map<Integer, PacketServer.Session> online = new ConcurrentHashMap<>();
	/** Ids of carried things, one sequence for treasures, chests, equipment and general items. */
	private long nextItemId = 70_001;

	WorldState(GameTables tables, int mapSize) {
		this.tables = tables;
		this.mapSize = mapSize;
	}

	// ---------------------------------------------------------------- accounts

	/** The account of this name, created on first sight; its userId depends on the name only. */
	synchronized Account account(String name) {
		Account a = accountsByName.get(name);
		if (a == null) {
			int id = 10_000_000 + ((name.hashCode() & 0x7fffffff) % 900_000_000);
			while (accountsById.containsKey(id))
				id++;
			a = new Account(name, id);
			accountsByName.put(name, a);
			accountsById.put(id, a);
		}
		return a;
	}

	synchronized String newSessionKey(Account a) {
		String key = UUID.randomUUID().toString().replace("-", "");
		a.sessionKeys.add(key);
		return key;
	}

	synchronized Account accountById(int userId) {
		return accountsById.get(userId);
	}

	synchronized boolean checkSession(int userId, String key) {
		Account a = accountsById.get(userId);
		return a != null && key != null && a.sessionKeys.contains(key);
	}

	synchronized Actor actor(long playerId) {
		return actorsById.get((int) playerId);
	}

	synchronized City city(long cityId) {
		return citiesById.get(cityId);
	}

	synchronized City cityAt(int x, int y) {
		return cityAt.get(posKey(x, y));
	}

	synchronized List<Actor> actors() {
		return new ArrayList<>(actorsById.values());
	}

	synchronized List<City> citiesOf(long actorId) {
		List<City> out = new ArrayList<>();
		for (City c : citiesById.values())
			if (c.leaderId == actorId)
				out.add(c);
		out.sort((x, y) -> Long.compare(x.id, y.id));
		return out;
	}

	/** A new alliance led by this actor, who joins it. */
	synchronized Alliance createAlliance(String name, Actor chieftain) {
		Alliance al = new Alliance(nextAllianceId++, name, chieftain.id);
		al.level = 1;
		alliances.put(al.id, al);
		chieftain.allianceId = al.id;
		chieftain.allyAuth = ProtoBasis.eAllianceAuthority.AA_CHIEFTAIN_VALUE;
		return al;
	}

	/** The value this key has in a "key:value,..." setting, or dflt. */
	static int setting(String property, String key, int dflt) {
		for (String kv : System.getProperty(property, "").split(",")) {
			String[] f = kv.trim().split(":");
			if (f.length == 2 && f[0].equals(key))
				return Integer.parseInt(f[1].trim());
		}
		return dflt;
	}

	synchronized boolean actorNameTaken(String name) {
		return actorByName(name) != null;
	}

	synchronized Actor actorByName(String name) {
		for (Actor a : actorsById.values())
			if (a.name.equals(name))
				return a;
		return null;
	}

	// ---------------------------------------------------------------- mail and pushes

	/**
	 * Puts a mail into the actor's mailbox under a new id (set where the client reads it for the
	 * type: the report, explore, trade or escape report, else myMsg) and pushes it as 804 when
	 * the actor is online; it stays undelivered until the client marks it read.
	 */
	ProtoPlayer.Information mail(Actor to, ProtoPlayer.Information.Builder b) {
		return mail(to, b, 804);
	}

	/** mail(), pushed under another number (807 for a friend request). */
	synchronized ProtoPlayer.Information mail(Actor to, ProtoPlayer.Information.Builder b, int pushCmd) {
		long id = nextMailId++;
		switch (b.getType().getNumber()) {
		case 1: case 9: case 10:
			b.getReportBuilder().setId(id);
			break;
		case 2: case 3:
			b.getExploreReportBuilder().setMailId(id);
			break;
		case 8:
			b.getTradeReportBuilder().setId(id);
			break;
		case 6: case 7:
			b.getEscReportBuilder().setId(id);
			break;
		default:
			b.getMyMsgBuilder().setId(id);
		}
		ProtoPlayer.Information info = b.build();
		to.mailbox.add(new Letter(info));
		push(to, pushCmd, info);
		return info;
	}

	/** LevelVsReputation.csv's row of the actor's next level if his reputation has reached it, else null. */
	String[] levelReached(Actor a) {
		String[] r = tables.rowOf("LevelVsReputation.csv", a.level + 1);
		return r != null && a.reputation >= GameTables.parse(r[1], Integer.MAX_VALUE) ? r : null;
	}

	/**
	 * Adds reputation; each level of LevelVsReputation.csv it reaches raises the actor's level and
	 * pays that row's points (columns 6, 7), gold (8) and items (9), pushed to him as 811.
	 */
	synchronized void gainReputation(Actor a, int amount) {
		a.reputation += amount;
		for (String[] r; (r = levelReached(a)) != null;) {
			a.level++;
			int attr = GameTables.parse(r[6], 0), skill = GameTables.parse(r[7], 0), gold = GameTables.parse(r[8], 0);
			a.attrPoints += attr;
			a.skillPoints += skill;
			ProtoPlayer.ParamForUpgradeLevel.Builder b = ProtoPlayer.ParamForUpgradeLevel.newBuilder()
					.setUndistAttrPoints(attr).setUndistSkillPoints(skill);
			if (gold > 0 && addRes(a.city, ProtoBasis.eResType.GOLD, gold))
				b.addRes(ProtoBasis.ResAmount.newBuilder().setType(ProtoBasis.eResType.GOLD).setAmount(gold));
			for (String[] it : Peerage.items(r.length > 9 ? r[9] : ""))
				if (addItem(a, Peerage.num(it[1]), Peerage.num(it[2])) != null)
					b.addItems(ProtoPlayer.Trophy.SimpleItem.newBuilder().setCfgNo(Peerage.num(it[1])).setAmount(Peerage.num(it[2])));
			Log.info(a.name + " reaches level " + a.level);
			push(a, 811, b.build());
		}
	}

	/** Sends a push to the actor if online; false if not (or the send failed). */
	boolean push(Actor to, int cmd, Message body) {
		PacketServer.Session s = online.get(to.id);
		if (s == null)
			return false;
		try {
			s.send(Answers.packet(cmd, 0, body));
			return true;
		} catch (IOException e) {
			Log.info(s + " push " + cmd + " not sent: " + e.getMessage());
			return false;
		}
	}

	// ---------------------------------------------------------------- resources

	/** Whether the city holds at least this much of each resource now. */
	synchronized boolean covers(City city, Map<ProtoBasis.eResType, Long> cost, long now) {
		for (Map.Entry<ProtoBasis.eResType, Long> e : cost.entrySet()) {
			Res r = city.res.get(e.getKey());
			if (e.getValue() > 0 && (r == null || r.amount(now) < e.getValue()))
				return false;
		}
		return true;
	}

	/** Takes the cost from the city's stock (check covers first). */
	synchronized void take(City city, Map<ProtoBasis.eResType, Long> cost, long now) {
		for (Map.Entry<ProtoBasis.eResType, Long> e : cost.entrySet())
			if (e.getValue() != 0)
				city.res.computeIfAbsent(e.getKey(), k -> res(0, 0, 0, now)).add(-e.getValue(), now);
	}

	/**
	 * A table row's cost by the resource names of its header (copper, wood, stone, iron, grain,
	 * population, gold); the other columns (level, time, ...) are left out.
	 */
	Map<ProtoBasis.eResType, Long> cost(String[] header, String[] row) {
		Map<ProtoBasis.eResType, Long> out = new EnumMap<>(ProtoBasis.eResType.class);
		for (int i = 0; i < header.length && i < row.length; i++) {
			ProtoBasis.eResType t = RES_OF_KEY.get(tables.keyOf(header[i]));
			if (t != null)
				out.put(t, (long) GameTables.parse(row[i], 0));
		}
		return out;
	}

	static long techId(Actor a, int type) {
		return a.id * 100L + type;
	}

	synchronized long newBuildingId() {
		return nextBuildingId++;
	}

	// ---------------------------------------------------------------- timed tasks

	/** Milliseconds of a stand-in time of these seconds (times standin.timeScale). */
	long scaledMs(double seconds) {
		return Math.round(seconds * 1000 * timeScale);
	}

	/** Starts a task of the given seconds (times standin.timeScale); done runs when it has ended. */
	synchronized Task startTask(City city, String kind, long target, double seconds, Runnable done) {
		long ms = scaledMs(seconds);
		Task t = new Task(nextTaskId++, city, kind, target, System.currentTimeMillis() + ms, done);
		tasks.put(t.id, t);
		Log.info("task " + t.id + " (" + kind + " " + target + ") in city " + city.id + " started, " + ms + " ms");
		return t;
	}

	/** Ends every task whose time is over: each one's done runs once, then it is gone. */
	synchronized void finishDue() {
		long now = System.currentTimeMillis();
		List<Task> due = new ArrayList<>();
		for (Task t : tasks.values())
			if (t.end <= now)
				due.add(t);
		for (Task t : due) {
			tasks.remove(t.id);
			t.done.run();
			Log.info("task " + t.id + " (" + t.kind + " " + t.target + ") ended");
		}
	}

	/** The running task of this id (after ending those that are due), or null. */
	synchronized Task task(long id) {
		finishDue();
		return tasks.get(id);
	}

	/** The city's running tasks of this kind (any kind for null), after ending those that are due. */
	synchronized List<Task> tasks(City city, String kind) {
		finishDue();
		List<Task> out = new ArrayList<>();
		for (Task t : tasks.values())
			if (t.city == city && (kind == null || kind.equals(t.kind)))
				out.add(t);
		return out;
	}

	// ---------------------------------------------------------------- new actor

	/** A city at (x, y) from the tables: loyalty, starting stock, population and buildings. */
	private City newCity(String cityName, int x, int y, long now) {
		long cityId = nextCityId++;
		City city = new City(cityId, cityName, x, y, cityId * 10);
		Map<String, Integer> ca = tables.cityAttr;
		// BaseCityInitAttr by row as the client's CityInitAttr reads it: loyalty, idle population,
		// population cap, population growth, mansion, market and depot levels.
		city.loyalty = GameTables.row(ca, 1, 0);
		for (GameTables.InitRes r : tables.initRes) {
			ProtoBasis.eResType t = RES_OF_KEY.get(r.key);
			if (t == null) {
				Log.info("NewPlayerInitRes row '" + r.key + "' names no resource type; skipped");
				continue;
			}
			city.res.put(t, res(r.initial, r.capacity, r.perHour, now));
		}
		if (ca.size() >= 3)
			city.res.put(ProtoBasis.eResType.POPULATION,
					res(GameTables.row(ca, 2, 0), GameTables.row(ca, 3, 0), GameTables.row(ca, 4, 0), now));
		Map<String, Integer> levels = new HashMap<>();
		if (ca.size() >= 5)
			levels.put("mansion", GameTables.row(ca, 5, 0));
		if (ca.size() >= 6)
			levels.put("market", GameTables.row(ca, 6, 0));
		if (ca.size() >= 7)
			levels.put("depot", GameTables.row(ca, 7, 0));
		for (GameTables.Anchor an : tables.anchors) {
			ProtoBasis.eBuildingType t = buildingType(an.key);
			if (t == null) {
				Log.info("AnchorSpec building '" + an.key + "' has no eBuildingType; left out of new cities");
				continue;
			}
			// a building that BaseCityInitAttr gives no level stands at its tables' first level
			city.buildings.add(new Building(cityId * 100 + an.seq, an.seq, t, levels.getOrDefault(an.key, 1)));
		}
		return city;
	}

	/** A new sub-city (TOWN) of the actor at (x, y), as a new actor's city is made; the next 5, 37 and 44 show it. */
	synchronized City addTown(Actor a, String cityName, int x, int y) {
		long now = System.currentTimeMillis();
		City city = newCity(cityName, x, y, now);
		city.type = ProtoBasis.eTileType.TOWN;
		// gold is the player's, not a city's: the town shares the capital's
		city.res.put(ProtoBasis.eResType.GOLD, a.city.res.computeIfAbsent(ProtoBasis.eResType.GOLD, k -> res(0, 0, 0, now)));
		city.leaderId = a.id;
		citiesById.put(city.id, city);
		cityAt.put(posKey(x, y), city);
		return city;
	}

	/** Moves the city to (x, y); the old tile is free again. */
	synchronized void moveCity(City city, int x, int y) {
		cityAt.remove(posKey(city.x, city.y));
		city.x = x;
		city.y = y;
		cityAt.put(posKey(x, y), city);
	}

	/** Creates the account's actor and its city from the tables. */
	synchronized Actor createActor(Account acc, String name, int avatarId, String cityName) {
		long now = System.currentTimeMillis();
		int[] pos = freePosition(nextCityId);
		City city = newCity(cityName, pos[0], pos[1], now);
		long cityId = city.id;
		// standin.copper=monarch:amount,... starts those actors' cities with that copper
		Res copper = city.res.get(ProtoBasis.eResType.COPPER);
		if (copper != null)
			copper.base = setting("standin.copper", name, (int) copper.base);
		// standin.gold=monarch:amount,... gives those actors' cities that gold (bought for money elsewhere)
		if (setting("standin.gold", name, 0) > 0)
			city.res.put(ProtoBasis.eResType.GOLD, res(setting("standin.gold", name, 0), 0, 0, now));
		// standin.troops=monarch:n,... starts those actors' cities with n soldiers of each branch
		for (ProtoBasis.eForcesBranch f : Marches.SOLDIERS)
			if (setting("standin.troops", name, 0) > 0)
				city.troops.put(f, setting("standin.troops", name, 0));
		Actor actor = new Actor(nextActorId++, acc.userId, name, avatarId, city);
		city.leaderId = actor.id;
		actor.startTechs.putAll(actor.techs);
		Map<String, Integer> ga = tables.generalAttr;
		// GeneralInitAttr by row as the client's GeneralInitAttr reads it.
		// standin.level=monarch:level,... starts those actors' leaders at that level
		actor.level = setting("standin.level", name, GameTables.row(ga, 1, 0));
		// standin.reputation=monarch:amount,... starts those actors with that reputation, at the level it reaches
		actor.reputation = setting("standin.reputation", name, 0);
		while (levelReached(actor) != null)
			actor.level++;
		// standin.peerage=monarch:id,... starts those actors at that peerage (PlayerLevelVsTownNum.csv id)
		actor.peerage = setting("standin.peerage", name, GameTables.row(ga, 2, 0));
		actor.attack = GameTables.row(ga, 3, 0);
		actor.defense = GameTables.row(ga, 4, 0);
		actor.speed = GameTables.row(ga, 5, 0);
		actor.lucky = GameTables.row(ga, 6, 0);
		actor.attrPoints = Hero.points(tables, actor.level, 6);
		actor.skillPoints = Hero.points(tables, actor.level, 7);
		// standin.guideFinished=true starts new actors past the newcomer guide
		actor.guideFinished = Boolean.getBoolean("standin.guideFinished");
		// standin.towns=monarch,... : those actors' city is a sub-city (a town, whose loyalty can be bought)
		if (java.util.Arrays.asList(System.getProperty("standin.towns", "").split(",")).contains(name))
			city.type = ProtoBasis.eTileType.TOWN;
		// standin.knapsack=cfgNo[xN],... fills new actors' knapsacks
		for (String e : System.getProperty("standin.knapsack", "").split(",")) {
			String[] f = e.trim().split("x");
			if (!f[0].isEmpty())
				addItem(actor, Integer.parseInt(f[0]), f.length > 1 ? Integer.parseInt(f[1]) : 1);
		}
		// standin.startBuildings=key:seq:level,... and standin.startStock=key:amount,... start new
		// cities further on (built, stocked)
		for (String e : System.getProperty("standin.startBuildings", "").split(",")) {
			String[] f = e.trim().split(":");
			if (f.length == 3 && buildingType(f[0]) != null)
				city.buildings.add(new Building(cityId * 100 + Integer.parseInt(f[1]), Integer.parseInt(f[1]),
						buildingType(f[0]), Integer.parseInt(f[2])));
		}
		// standin.claimedJobs=id,... starts new actors with those quests claimed (further on in the quest hall)
		for (String e : System.getProperty("standin.claimedJobs", "").split(","))
			if (!e.trim().isEmpty())
				actor.jobsClaimed.put(Integer.parseInt(e.trim()), now);
		for (String e : System.getProperty("standin.startStock", "").split(",")) {
			String[] f = e.trim().split(":");
			if (f.length == 2 && city.res.containsKey(RES_OF_KEY.get(f[0])))
				city.res.get(RES_OF_KEY.get(f[0])).base = Long.parseLong(f[1]);
		}
		acc.actor = actor;
		actorsById.put(actor.id, actor);
		citiesById.put(cityId, city);
		cityAt.put(posKey(city.x, city.y), city);
		Log.info("created actor " + actor.id + " '" + name + "' for user " + acc.userId + ", city " + cityId + " '"
				+ cityName + "' at (" + city.x + "," + city.y + ") with " + city.buildings.size() + " buildings");
		return actor;
	}

	/**
	 * Puts amount of cfgNo into the actor's knapsack: a stackable item onto the stack of that
	 * cfgNo, anything else one piece per new id. Null (nothing added) for an unknown cfgNo.
	 */
	synchronized Item addItem(Actor a, int cfgNo, int amount) {
		GameTables.ItemRow row = tables.items.get(cfgNo);
		if (row == null || amount <= 0)
			return null;
		Item last = null;
		if (row.stackable) {
			for (Item it : a.knapsack)
				if (it.row == row) {
					it.amount += amount;
					return it;
				}
			last = new Item(nextItemId++, row, amount, System.currentTimeMillis());
			a.knapsack.add(last);
			return last;
		}
		for (int i = 0; i < amount; i++) {
			last = new Item(nextItemId++, row, 1, System.currentTimeMillis());
			a.knapsack.add(last);
		}
		return last;
	}

	/** The carried thing of this id, or null. */
	synchronized Item item(Actor a, long id) {
		for (Item it : a.knapsack)
			if (it.id == id)
				return it;
		return null;
	}

	/** Adds delta (negative: takes) of a resource in the city now; false, and nothing changed, if too little. */
	synchronized boolean addRes(City city, ProtoBasis.eResType type, long delta) {
		Res r = city.res.get(type);
		long now = System.currentTimeMillis();
		long have = r == null ? 0 : r.amount(now);
		if (have + delta < 0)
			return false;
		if (r == null)
			city.res.put(type, r = res(0, 0, 0, now));
		r.base = have + delta;
		r.baseTime = now;
		return true;
	}

	private static Res res(long initial, long cap, int perHour, long now) {
		Res r = new Res();
		r.base = initial;
		r.capacity = cap;
		r.perHour = perHour;
		r.baseTime = now;
		return r;
	}

	static ProtoBasis.eBuildingType buildingType(String key) {
		String name = BUILDING_ALIAS.getOrDefault(key, key.toUpperCase());
		com.google.protobuf.Descriptors.EnumValueDescriptor v = ProtoBasis.eBuildingType.getDescriptor()
				.findValueByName(name);
		return v == null ? null : ProtoBasis.eBuildingType.valueOf(v);
	}

	/** A free tile, spread over the map by a fixed stride from the centre, the same for each id. */
	private int[] freePosition(long seed) {
		int n = Math.max(1, mapSize);
		int cx = (n + 1) / 2, cy = (n + 1) / 2;
		for (int ring = 0; ring <= n; ring++) {
			for (int dx = -ring; dx <= ring; dx++) {
				for (int dy = -ring; dy <= ring; dy++) {
					if (Math.max(Math.abs(dx), Math.abs(dy)) != ring)
						continue;
					int x = cx + dx * 3, y = cy + dy * 3;
					if (x >= 1 && y >= 1 && x <= n && y <= n && !cityAt.containsKey(posKey(x, y)))
						return new int[] { x, y };
				}
			}
		}
		for (int x = 1; x <= n; x++)
			for (int y = 1; y <= n; y++)
				if (!cityAt.containsKey(posKey(x, y)))
					return new int[] { x, y };
		throw new IllegalStateException("map full");
	}

	static long posKey(int x, int y) {
		return ((long) x << 32) | (y & 0xffffffffL);
	}
}
