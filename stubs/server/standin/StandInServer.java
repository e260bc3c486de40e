// Stand-in for the game's servers, which can't be had here: a plain program that lets the client's own code run.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in for the client's servers, on loopback only, with its state in memory:
 * <ul>
 * <li>basePort (9800): version server (verupdate.example, cmd 90) and login server
 * (login.example / login.game.example, cmds 93, 1, 2), told apart by command;</li>
 * <li>basePort+1 (9801): the game world (the server list's one entry points here);</li>
 * <li>basePort+3 (9803): web pages (notice.example: notice, help, recharge notify, activities)
 * and the config package gmres.zip.</li>
 * </ul>
 * Host names reach 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file), not through code.
 * Settings (system properties, read when the object is made): standin.gmres (tables folder,
 * default src/main/assets/gmres), standin.minorVer (default the tables' Versioncfg minor, so no
 * download happens; higher makes the client fetch gmres.zip), standin.majorVer (default the
 * tables' major), standin.worldHost (gameserver.example), standin.webHost (notice.example),
 * standin.heartbeatSeconds (20), standin.mapSize (100), standin.guideFinished (false: new actors
 * start the newcomer guide), standin.quiet (no log lines), standin.others (other players already in the
 * world, as a server with other players has them: "account/monarch/city" entries, comma-separated; each
 * gets an account, an actor and a city, past the newcomer guide), standin.alliances (alliances of those
 * players: "name/chieftain monarch/level/prestige/military score" entries), standin.reputation
 * ("monarch:amount" entries: the reputation those actors start with).
 */
public final class StandInServer {

	public static final int DEFAULT_BASE_PORT = 9800;
	static final int SERVER_ID = 1;
	static final String SERVER_NAME = "Stand-in";

	private final GameTables tables;
	private final WorldState state;
	private final int minorVer;
	private final int majorVer;
	private final String worldHost;
	private final String webHost;
	private final int heartbeatSeconds;

	private PacketServer login;
	private PacketServer world;
	private WebServer web;
	private WorldService worldService;
	private byte[] configPackage;

	/** Settings from the system properties (see the class comment). */
	public StandInServer() {
		this(Paths.get(System.getProperty("standin.gmres", "src/main/assets/gmres")),
				Integer.getInteger("standin.minorVer", -1));
	}

	/**
	 * @param gmresDir the app's table folder (src/main/assets/gmres; keyindex.csv is read from its parent)
	 * @param minorVer the minor version to announce; negative for the tables' own (no download)
	 */
	public StandInServer(Path gmresDir, int minorVer) {
		this.tables = new GameTables(gmresDir);
		this.minorVer = minorVer >= 0 ? minorVer : Math.max(tables.versionMinor, 0);
		this.majorVer = Integer.getInteger("standin.majorVer", Math.max(tables.versionMajor, 1));
		this.worldHost = System.getProperty("standin.worldHost", "gameserver.example");
		this.webHost = System.getProperty("standin.webHost", "notice.example");
		this.heartbeatSeconds = Integer.getInteger("standin.heartbeatSeconds", 20);
		this.state = new WorldState(tables, Integer.getInteger("standin.mapSize", 100));
		for (String other : System.getProperty("standin.others", "").split(",")) {
			String[] f = other.trim().split("/");
			if (f.length == 3)
				state.createActor(state.account(f[0]), f[1], 1, f[2]).guideFinished = true;
		}
		for (String al : System.getProperty("standin.alliances", "").split(",")) {
			String[] f = al.trim().split("/");
			for (WorldState.Actor a : state.actors())
				if (f.length == 5 && a.name.equals(f[1])) {
					WorldState.Alliance made = state.createAlliance(f[0], a);
					made.level = Integer.parseInt(f[2]);
					made.prestige = Integer.parseInt(f[3]);
					made.score = Integer.parseInt(f[4]);
				}
		}
		// standin.allianceMembers=alliance:monarch,...: those players are members of that alliance
		for (String am : System.getProperty("standin.allianceMembers", "").split(",")) {
			String[] f = am.trim().split(":");
			WorldState.Actor m = f.length == 2 ? state.actorByName(f[1]) : null;
			for (WorldState.Alliance al : state.alliances.values())
				if (m != null && al.name.equals(f[0])) {
					m.allianceId = al.id;
					m.allyAuth = com.evnomex.protocol.ProtoBasis.eAllianceAuthority.AA_MEMBER_VALUE;
				}
		}
		// standin.allianceCorps=alliance:FOOTMAN:n,...: soldiers those alliances start with
		for (String ac : System.getProperty("standin.allianceCorps", "").split(",")) {
			String[] f = ac.trim().split(":");
			for (WorldState.Alliance al : state.alliances.values())
				if (f.length == 3 && al.name.equals(f[0]))
					al.corps.merge(com.evnomex.protocol.ProtoBasis.eForcesBranch.valueOf(f[1]), Integer.parseInt(f[2]), Integer::sum);
		}
	}

	/** Starts on the default ports 9800 (version + login), 9801 (game world) and 9803 (web). */
	public synchronized void start() throws IOException {
		start(DEFAULT_BASE_PORT);
	}

	/** Starts on basePort (version + login), basePort+1 (game world) and basePort+3 (web). */
	public synchronized void start(int basePort) throws IOException {
		if (login != null)
			throw new IllegalStateException("already started");
		try {
			web = new WebServer(this::configPackage, form -> state.recharge.order(state, form));
			web.start(basePort + 3);
			worldService = new WorldService(state, heartbeatSeconds);
			world = new PacketServer("world", worldService);
			world.start(basePort + 1);
			worldService.startHeartbeat(world);
			login = new PacketServer("login", new LoginService(this, state));
			login.start(basePort);
		} catch (IOException | RuntimeException e) {
			stop();
			throw e;
		}
	}

	/** Closes every listener and connection; safe to call more than once. */
	public synchronized void stop() {
		if (login != null)
			login.stop();
		if (worldService != null)
			worldService.stopHeartbeat();
		if (world != null)
			world.stop();
		if (web != null)
			web.stop();
		login = null;
		world = null;
		web = null;
		worldService = null;
	}

	public int loginPort() {
		return login == null ? -1 : login.getPort();
	}

	public int worldPort() {
		return world == null ? -1 : world.getPort();
	}

	public int webPort() {
		return web == null ? -1 : web.getPort();
	}

	/** The feedback the players sent, "from: subject: content" each. */
	public List<String> feedback() {
		synchronized (state.feedback) {
			return new ArrayList<>(state.feedback.received);
		}
	}

	/** A player's (by monarch name) copper in the capital now, as the stand-in counts it; -1 if none. */
	public long copper(String name) {
		synchronized (state) {
			WorldState.Actor a = state.actorByName(name);
			WorldState.Res r = a == null ? null : a.city.res.get(ProtoBasis.eResType.COPPER);
			return r == null ? -1 : r.amount(System.currentTimeMillis());
		}
	}

	/** The recharge orders the notify address took, "serial player paid|unpaid" each, oldest first. */
	public List<String> rechargeOrders() {
		return state.recharge.list();
	}

	/**
	 * The billing platform's word that the order with this serial is paid (only a test's billing
	 * stand-in gives it): the player's city gets GoldExchange's first scheme's gold per unit ordered,
	 * and the player gets the recharge notice mail (pushed as 804, type 14, the gold figure its only digits).
	 * False for an unknown or already paid serial.
	 */
	public boolean orderPaid(String serial) {
		Recharge.Order o = state.recharge.pay(serial);
		WorldState.Actor a = o == null ? null : state.actor(o.playerId);
		if (a == null)
			return false;
		int gold = 0;
		for (String[] r : GameTables.rows(tables.gmresDir.resolve("GoldExchange.csv"), "GoldExchange.csv"))
			if (r.length >= 4 && r[0].trim().equals("1"))
				gold = Integer.parseInt(r[3].trim()) * o.count;
		state.addRes(a.city, ProtoBasis.eResType.GOLD, gold);
		long now = System.currentTimeMillis();
		state.mail(a, ProtoPlayer.Information.newBuilder()
				.setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.PUSH_MESSAGE))
				.setType(ProtoBasis.eInfoType.RECHARGE_NOTICE)
				.setMyMsg(ProtoPlayer.MyMessage.newBuilder().setTime(now).setFrom(SERVER_NAME).setSubject("充值")
						.setContent("充值成功，获得" + gold + "元宝")));
		Log.info("recharge order " + serial + " paid: " + gold + " gold to player " + a.id);
		return true;
	}

	/** The mail a player (by monarch name) has, "from: subject: content" each, oldest first. */
	public List<String> mailOf(String name) {
		List<String> out = new ArrayList<>();
		synchronized (state) {
			WorldState.Actor a = state.actorByName(name);
			if (a != null)
				for (WorldState.Letter l : a.mailbox)
					out.add(l.info.getMyMsg().getFrom() + ": " + l.info.getMyMsg().getSubject() + ": "
							+ l.info.getMyMsg().getContent());
		}
		return out;
	}

	/**
	 * Another player (by monarch name) says a line, as their 12 would: privately to toName, or on
	 * the world channel when toName is null.
	 */
	public void chat(String fromName, String toName, String text) {
		WorldState.Actor to = toName == null ? null : state.actorByName(toName);
		ProtoPlayer.ChatData.Builder line = ProtoPlayer.ChatData.newBuilder().setMsg(text)
				.setObject(to == null ? ProtoBasis.eChatObject.CHT_WORLD : ProtoBasis.eChatObject.CHT_PLAYER);
		if (to != null)
			line.setTo(to.id);
		Chat.say(state, state.actorByName(fromName), line.build());
	}

	/** Another player (by monarch name) uses a loudspeaker from his knapsack, as his 12 from the item would. */
	public void loudspeaker(String fromName, String text) {
		new Items(state).loudspeaker(state.actorByName(fromName), ProtoPlayer.ChatData.newBuilder().setMsg(text)
				.setObject(ProtoBasis.eChatObject.CHT_LOUDSPEAKER).build(), ProtoBasis.Instruction.getDefaultInstance());
	}

	/**
	 * Another player (by monarch name) attacks a player's capital, as their 21 would, with up to n
	 * soldiers of each branch from their capital: the victim gets the red alert (802), the battle
	 * is fought when the march arrives. Returns the march's task id.
	 */
	public long attack(String fromName, String toName, int n) {
		return Marches.raid(state, state.actorByName(fromName), state.actorByName(toName), n);
	}

	/** Another player (by monarch name) says a line on their alliance's channel, as their 12 would. */
	public void allianceChat(String fromName, String text) {
		Chat.say(state, state.actorByName(fromName), ProtoPlayer.ChatData.newBuilder().setMsg(text)
				.setObject(ProtoBasis.eChatObject.CHT_ALLIANCE).build());
	}

	/** Another player (by monarch name) asks a player to be friends, as their 54 would; false if refused. */
	public boolean askFriend(String fromName, String toName) {
		return worldService.friends.ask(state.actorByName(fromName), state.actorByName(toName))
				== ProtoBasis.eErrorCode.OK;
	}

	/** The names of the players who asked this player to be friends and have no answer yet. */
	public List<String> friendRequestsOf(String name) {
		List<String> out = new ArrayList<>();
		synchronized (state) {
			for (int id : state.actorByName(name).fans)
				out.add(state.actor(id).name);
		}
		return out;
	}

	int minorVer() {
		return minorVer;
	}

	int majorVer() {
		return majorVer;
	}

	String worldHost() {
		return worldHost;
	}

	String webUrl(String path) {
		return "http://" + webHost + ":" + webPort() + path;
	}

	/**
	 * gmres.zip: every file of the tables folder at the zip's top level (the client unzips it into
	 * its own gmres folder), with Versioncfg.csv's minor set to the announced one so that the
	 * client keeps the download afterwards.
	 */
	synchronized byte[] configPackage() {
		if (configPackage != null)
			return configPackage;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		List<Path> files = new ArrayList<>();
		try (Stream<Path> list = Files.list(tables.gmresDir)) {
			list.filter(Files::isRegularFile).sorted().forEach(files::add);
		} catch (IOException e) {
			Log.info("config package: folder " + tables.gmresDir + " not listed: " + e);
		}
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path f : files) {
				byte[] data = Files.readAllBytes(f);
				String name = f.getFileName().toString();
				if (name.equals("Versioncfg.csv"))
					data = withMinor(data);
				zip.putNextEntry(new ZipEntry(name));
				zip.write(data);
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new IllegalStateException("config package not built", e);
		}
		configPackage = bytes.toByteArray();
		Log.info("config package: " + files.size() + " files, " + configPackage.length + " bytes, minor " + minorVer);
		return configPackage;
	}

	private byte[] withMinor(byte[] data) {
		String text = new String(data, StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String[] cells = line.split(",", -1);
			if (i > 0 && cells.length >= 3 && !cells[0].trim().isEmpty()) {
				cells[1] = Integer.toString(minorVer);
				line = String.join(",", cells);
			}
			out.append(line);
			if (i < lines.length - 1)
				out.append('\n');
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Command line: [basePort]; runs until killed. */
	public static void main(String[] args) throws Exception {
		int base = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.basePort", DEFAULT_BASE_PORT);
		StandInServer s = new StandInServer();
		s.start(base);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Log.info("running: version/login " + s.loginPort() + ", world " + s.worldPort() + ", web " + s.webPort());
		Thread.currentThread().join();
	}
}
