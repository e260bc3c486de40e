// Stand-in for the game's servers, which can't be had here: which message the client decodes per command.
package standin;

import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The message type the client parses for each command number (GameWorldHandle.CompletePacket for
 * the game world, LoginHandle for 1/2/93, GmVersionVerifyHandle for 90), and the two things every
 * answer carries: the request's Instruction (field "cmd") and an error code (field "errCode").
 */
final class Answers {

	private static final Map<Integer, Message> TYPES = new HashMap<>();

	private static void put(Message type, int... cmds) {
		for (int c : cmds)
			TYPES.put(c, type);
	}

	static {
		// login and version sockets
		put(ProtoLogin.AccountAnswer.getDefaultInstance(), 1, 2);
		put(ProtoBasis.CommonAnswer.getDefaultInstance(), 93);
		put(ProtoLogin.VersionInfo.getDefaultInstance(), 90);
		// game world socket, as GameWorldHandle decodes them
		put(ProtoBasis.CommonAnswer.getDefaultInstance(), 4, 12, 20, 25, 26, 33, 41, 49, 50, 52, 53, 54, 59, 60, 61,
				66, 69, 76, 77, 78, 83, 84, 86, 89, 91, 92, 95, 96, 97, 100, 102, 103, 106, 113, 117, 122, 810, 2001,
				2003, 2004, 2005, 2006, 2011, 2013, 2023, 2024, 2028, 2029, 2031, 2032, 2033, 2034, 2044, 2046, 2047,
				2048, 2049);
		put(ProtoPlayer.KingdomInfoAnswer.getDefaultInstance(), 5);
		put(ProtoPlayer.BuildingInfoAnswer.getDefaultInstance(), 6);
		put(ProtoPlayer.PlayerInfoAnswer.getDefaultInstance(), 7, 17);
		put(ProtoPlayer.UpgradeAnswer.getDefaultInstance(), 8, 9);
		put(ProtoPlayer.BuildAnswer.getDefaultInstance(), 10);
		put(ProtoPlayer.SpeedupAnswer.getDefaultInstance(), 11, 2030);
		put(ProtoPlayer.RankInfoAnswer.getDefaultInstance(), 14);
		put(ProtoPlayer.Maillist.getDefaultInstance(), 15, 107);
		put(ProtoPlayer.CapitalMoveAnswer.getDefaultInstance(), 18);
		put(ProtoPlayer.ScoutReport.getDefaultInstance(), 19);
		put(ProtoPlayer.DelayTask.getDefaultInstance(), 21, 23, 27, 28, 29, 46, 51, 2010, 2012, 2026, 2027, 2039);
		put(ProtoPlayer.OpenTreasureChestAnswer.getDefaultInstance(), 30);
		put(ProtoPlayer.Queue.getDefaultInstance(), 31);
		put(ProtoPlayer.ActorCreationAnswer.getDefaultInstance(), 34);
		put(ProtoPlayer.TilesAnswer.getDefaultInstance(), 37);
		put(ProtoLogin.ServerListAnswer.getDefaultInstance(), 38);
		put(ProtoPlayer.ActorListAnswer.getDefaultInstance(), 39, 56, 57, 67, 68, 2022, 2035);
		put(ProtoPlayer.Explore.getDefaultInstance(), 42, 43);
		put(ProtoPlayer.CityInfoAnswer.getDefaultInstance(), 44, 81);
		put(ProtoPlayer.GoodsAnswer.getDefaultInstance(), 45, 62, 70, 71);
		put(ProtoPlayer.DissolveFriendship.getDefaultInstance(), 55);
		put(ProtoPlayer.ReplyMakeFriend.getDefaultInstance(), 58);
		put(ProtoPlayer.Jobs.getDefaultInstance(), 63);
		put(ProtoPlayer.VarDatPackAnswer.getDefaultInstance(), 72, 73, 74, 82);
		put(ProtoPlayer.GetRedAlertMsgsAnswer.getDefaultInstance(), 87, 2045);
		put(ProtoPlayer.IamHere.getDefaultInstance(), 88);
		put(ProtoPlayer.UseItemAns.getDefaultInstance(), 104);
		put(ProtoPlayer.GetItems.getDefaultInstance(), 108);
		put(ProtoPlayer.NewcomerGuideInfoV2Answer.getDefaultInstance(), 109);
		put(ProtoPlayer.CommodityIdAns.getDefaultInstance(), 110);
		put(ProtoPlayer.CommodityByCfgNoAns.getDefaultInstance(), 111);
		put(ProtoPlayer.ScenarioInfoAns.getDefaultInstance(), 112);
		put(ProtoPlayer.RenewVigorSchemeAns.getDefaultInstance(), 114);
		put(ProtoPlayer.EquipCraftAns.getDefaultInstance(), 115);
		put(ProtoPlayer.MyActivities.getDefaultInstance(), 116);
		put(ProtoAlliance.AllianceAnswer.getDefaultInstance(), 2000, 2021);
		put(ProtoAlliance.AuditMember.getDefaultInstance(), 2002);
		put(ProtoAlliance.DonateAnswer.getDefaultInstance(), 2014, 2016, 2017);
		put(ProtoAlliance.AllianceEventsAnswer.getDefaultInstance(), 2036);
		put(ProtoAlliance.AllianceItems.getDefaultInstance(), 2037);
		put(ProtoAlliance.AllianceListAnswer.getDefaultInstance(), 2038, 2040);
		put(ProtoAlliance.Territories.getDefaultInstance(), 2041);
		put(ProtoAlliance.AllianceQueue.getDefaultInstance(), 2042);
		put(ProtoAlliance.AllianceVarDatPack.getDefaultInstance(), 2043);
	}

	private Answers() {
	}

	/** The answer type the client parses for this command, or null when it parses none. */
	static Message typeFor(int cmd) {
		return TYPES.get(cmd);
	}

	/**
	 * The request's Instruction: the first length-delimited field that parses cleanly as an
	 * Instruction, preferring one whose cmd equals the header's (requests carry it in field 1,
	 * VersionInfo in 2, AllianceQueue in 3). Without one, an Instruction naming the header's
	 * command.
	 */
	static ProtoBasis.Instruction instructionOf(Packet p) {
		ProtoBasis.Instruction fallback = null;
		try {
			UnknownFieldSet fields = UnknownFieldSet.parseFrom(p.body);
			for (Map.Entry<Integer, UnknownFieldSet.Field> e : fields.asMap().entrySet()) {
				for (ByteString bs : e.getValue().getLengthDelimitedList()) {
					try {
						ProtoBasis.Instruction ins = ProtoBasis.Instruction.parseFrom(bs);
						if (!ins.hasCmd() || !ins.getUnknownFields().asMap().isEmpty())
							continue;
						if (ins.getCmd().getNumber() == p.cmd)
							return ins;
						if (fallback == null)
							fallback = ins;
					} catch (InvalidProtocolBufferException ex) {
						// not an Instruction
					}
				}
			}
		} catch (InvalidProtocolBufferException e) {
			Log.info("cmd " + p.cmd + ": body does not parse: " + e.getMessage());
		}
		if (fallback != null)
			return fallback;
		ProtoBasis.Instruction.Builder b = ProtoBasis.Instruction.newBuilder();
		ProtoBasis.eCommand c = ProtoBasis.eCommand.forNumber(p.cmd);
		if (c != null)
			b.setCmd(c);
		return b.build();
	}

	/**
	 * Sets "cmd" (when the type has it) to the request's Instruction and "errCode" (when it has
	 * one) to the given code, leaving the rest of the builder as it is.
	 */
	static Message.Builder stamp(Message.Builder b, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		Descriptors.Descriptor d = b.getDescriptorForType();
		Descriptors.FieldDescriptor cmd = d.findFieldByName("cmd");
		if (cmd != null && cmd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE
				&& cmd.getMessageType() == ProtoBasis.Instruction.getDescriptor())
			b.setField(cmd, ins);
		Descriptors.FieldDescriptor ec = d.findFieldByName("errCode");
		if (ec != null && ec.getType() == Descriptors.FieldDescriptor.Type.ENUM)
			b.setField(ec, err.getValueDescriptor());
		return b;
	}

	/** The answer the client expects for cmd, empty but for the Instruction and the error code. */
	static Message bare(int cmd, ProtoBasis.Instruction ins, ProtoBasis.eErrorCode err) {
		Message type = typeFor(cmd);
		if (type == null)
			return null;
		return stamp(type.newBuilderForType(), ins, err).build();
	}

	/** Frames an answer under the number the client decodes it by. */
	static Packet packet(int cmd, long cmdId, Message answer) {
		byte[] body = answer.toByteArray();
		if (body.length == 0) {
			// An empty body would leave the client's parser waiting for the next packet
			// (CommonSocketHandle.parseRecvData): never send one.
			throw new IllegalStateException("empty answer body for cmd " + cmd);
		}
		return new Packet(cmd, cmdId, body);
	}
}
