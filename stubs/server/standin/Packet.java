// Stand-in for the game's servers, which can't be had here: the client's 16-byte framing.
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * One packet in the client's framing (com.evnomex.net.NetPackage, NetBusiness.socketSend,
 * CommonSocketHandle): a 16-byte big-endian header [int32 bodyLen][int32 cmd][int64 cmdId]
 * followed by bodyLen bytes of one protocol message.
 */
public final class Packet {

	public static final int HEADER_LEN = 16;
	/** Largest body read from a client; the client's own requests are far smaller. */
	public static final int MAX_BODY = 1 << 20;

	public final int cmd;
	public final long cmdId;
	public final byte[] body;

	public Packet(int cmd, long cmdId, byte[] body) {
		this.cmd = cmd;
		this.cmdId = cmdId;
		this.body = body == null ? new byte[0] : body;
	}

	/** Reads one packet; null at a clean end of stream before a header starts. */
	public static Packet read(DataInputStream in) throws IOException {
		byte[] header = new byte[HEADER_LEN];
		int got = 0;
		while (got < HEADER_LEN) {
			int n = in.read(header, got, HEADER_LEN - got);
			if (n < 0) {
				if (got == 0)
					return null;
				throw new EOFException("stream ended inside a header");
			}
			got += n;
		}
		ByteBuffer bb = ByteBuffer.wrap(header);
		int len = bb.getInt();
		int cmd = bb.getInt();
		long id = bb.getLong();
		if (len < 0 || len > MAX_BODY)
			throw new IOException("bad body length " + len + " for cmd " + cmd);
		byte[] body = new byte[len];
		in.readFully(body);
		return new Packet(cmd, id, body);
	}

	public byte[] toBytes() {
		ByteBuffer bb = ByteBuffer.allocate(HEADER_LEN + body.length);
		bb.putInt(body.length);
		bb.putInt(cmd);
		bb.putLong(cmdId);
		bb.put(body);
		return bb.array();
	}

	/** Writes the packet in one call so that pushes from other threads never interleave. */
	public void write(OutputStream out) throws IOException {
		synchronized (out) {
			out.write(toBytes());
			out.flush();
		}
	}
}
