// Stand-in for the game's servers, which can't be had here: the version and login servers on one port.
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/**
 * verupdate.example and login.example (and login.game.example, the heartbeat's reconnect) share
 * one port; the command tells them apart: 90 is the version check (GmVersionVerifyHandle), 93, 1
 * and 2 the login (LoginHandle). Anything else gets a CommonAnswer with FAILED and a log line.
 */
final class LoginService implements PacketServer.Handler {

	private final StandInServer server;
	private final WorldState state;

	LoginService(StandInServer server, WorldState state) {
		this.server = server;
		this.state = state;
	}

	@Override
	public void onPacket(PacketServer.Session s, Packet p) throws IOException {
		ProtoBasis.Instruction ins = Answers.instructionOf(p);
		Message answer;
		try {
			switch (p.cmd) {
			case 90:
				answer = version(ProtoLogin.VersionInfo.parseFrom(p.body), ins);
				break;
			case 93:
				answer = authenticate(ProtoLogin.Authentication.parseFrom(p.body), ins);
				break;
			case 1:
			case 2:
				answer = login(ProtoLogin.AccountReq.parseFrom(p.body), ins);
				break;
			default:
				Log.info(s + " cmd " + p.cmd + " is not a version or login command: answered FAILED");
				answer = Answers.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, ProtoBasis.eErrorCode.FAILED).build();
				break;
			}
		} catch (InvalidProtocolBufferException e) {
			Log.info(s + " cmd " + p.cmd + " body does not parse (" + e.getMessage() + "): answered FAILED");
			answer = Answers.bare(p.cmd, ins, ProtoBasis.eErrorCode.FAILED);
			if (answer == null)
				answer = Answers.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, ProtoBasis.eErrorCode.FAILED).build();
		}
		s.send(Answers.packet(p.cmd, p.cmdId, answer));
	}

	/** 90: the platform's version row and the stand-in's own URLs. */
	private Message version(ProtoLogin.VersionInfo req, ProtoBasis.Instruction ins) {
		String platform = req.hasPlatformDesc() ? req.getPlatformDesc() : "android";
		ProtoLogin.VersionInfo.Builder b = ProtoLogin.VersionInfo.newBuilder()
				.setChannel(req.getChannel())
				.setPlatformDesc(platform)
				.setMajorVer(server.majorVer())
				.setMinorVer(server.minorVer())
				.setPkgUrl(server.webUrl(WebServer.PKG_PATH))
				.setAppUrl(server.webUrl(WebServer.APP_PATH))
				.setIsCompulsive(false)
				.setHelpUrl(server.webUrl(WebServer.HELP_PATH))
				.setRechargeNotifyUrl(server.webUrl(WebServer.RECHARGE_PATH));
		Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK);
		Log.info("version " + platform + " channel " + req.getChannel() + ": major " + server.majorVer() + " minor "
				+ server.minorVer());
		return b.build();
	}

	/** 93: the platform's sign-in is taken as it is; the account is made known. */
	private Message authenticate(ProtoLogin.Authentication req, ProtoBasis.Instruction ins) {
		String name = req.getAccount().getName();
		if (name.isEmpty()) {
			Log.info("authenticate without an account name (uid '" + req.getUid() + "'): FAILED");
			return Answers.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, ProtoBasis.eErrorCode.FAILED).build();
		}
		WorldState.Account acc = state.account(name);
		Log.info("authenticate '" + name + "' uid '" + req.getUid() + "' -> user " + acc.userId);
		return Answers.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins, ProtoBasis.eErrorCode.OK).build();
	}

	/** 1 (and 2, register): userId, a new session key and the one game server. */
	private Message login(ProtoLogin.AccountReq req, ProtoBasis.Instruction ins) {
		String name = req.getAccount().getName();
		ProtoLogin.AccountAnswer.Builder b = ProtoLogin.AccountAnswer.newBuilder();
		if (name.isEmpty()) {
			Log.info("login without an account name: FAILED");
			return Answers.stamp(b, ins, ProtoBasis.eErrorCode.FAILED).build();
		}
		WorldState.Account acc = state.account(name);
		b.setUserId(acc.userId)
				.setSessionKey(state.newSessionKey(acc))
				.addServers(ProtoLogin.GameServer.newBuilder()
						.setId(StandInServer.SERVER_ID)
						.setName(StandInServer.SERVER_NAME)
						.setIpv4("127.0.0.1")
						.setDomainName(server.worldHost())
						.setPort(server.worldPort())
						.setIsNew(false)
						.setBusyDegree(0)
						.setUrl(server.webUrl(WebServer.NOTICE_PATH))
						.setActivityUrl(server.webUrl(WebServer.ACTIVITY_PATH)));
		Answers.stamp(b, ins, ProtoBasis.eErrorCode.OK);
		Log.info("login '" + name + "' -> user " + acc.userId + ", game server " + server.worldHost() + ":"
				+ server.worldPort());
		return b.build();
	}
}
