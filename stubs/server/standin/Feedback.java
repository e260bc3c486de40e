// Stand-in for the game's servers, which can't be had here: feedback to the game team (job 29).
package standin;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.List;

/** 92 SEND_FEEDBACK: the player's subject and text, kept for the game team (in memory). */
final class Feedback {

	/** "from: subject: content", in the order received */
	final List<String> received = new ArrayList<>();

	/** Refuses a message without subject or content, or from no actor of this connection. */
	Message send(WorldService.Conn c, ProtoPlayer.MyMessage msg, ProtoBasis.Instruction ins) {
		boolean ok = c.actor != null && !msg.getSubject().isEmpty() && !msg.getContent().isEmpty();
		if (ok)
			synchronized (this) {
				received.add(c.actor.name + ": " + msg.getSubject() + ": " + msg.getContent());
			}
		Log.info("feedback from " + (c.actor == null ? "no actor" : c.actor.name) + (ok ? " kept" : " refused"));
		return Answers.stamp(ProtoBasis.CommonAnswer.newBuilder(), ins,
				ok ? ProtoBasis.eErrorCode.OK : ProtoBasis.eErrorCode.FAILED).build();
	}
}
