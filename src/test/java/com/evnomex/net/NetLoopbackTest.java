/*
 * Real socket round trips through NetFactory's socket thread. setUp binds the loopback listener,
 * registers a NetFramingTest.Recorder and starts the socket work. Each test has NetBusiness
 * connect, accepts the peer side, and then polls with await, which idles the main looper and scans
 * the Recorder for a message's what value. Beyond the version round trip, the tests cover sending
 * to and closing a socket by an equal id string, a 32 MiB send to a slow reader, refused and
 * unresolved connects, and reconnecting after asynCloseAllSocket.
 */
package com.evnomex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One request and its answer over a real connection: the client's own AsynSocketFactory thread
 * connects to a loopback ServerSocket on an ephemeral port, writes the version request, and reads
 * the answer, which the server writes in two parts.
 */
@RunWith(RobolectricTestRunner.class)
public class NetLoopbackTest {
    private NetFactory fac;
    private NetFramingTest.Recorder rec;
    /**
     * The listener is the test's server end; peer is its accepted side of the client's connection,
     * and tearDown closes it only when set.
     */
    private ServerSocket server;
    private Socket peer;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        fac = NetFactory.instance(); // its Handler belongs to the main looper
        rec = new NetFramingTest.Recorder();
        fac.putSokcetListener(rec);
        fac.startSocketWork();
    }

    @After
    public void tearDown() throws Exception {
        // The socket is looked up before the factory is destroyed, and its channel is closed
        // afterwards.
        AsynSocket s = fac.getSocketFactory().getAsynSocket(NetBusiness.SOCKETID_VERSION_VERIFY);
        fac.DestroyNetFactory(); // joins the socket thread and closes the selector
        if (s != null)
            s.getSocketChannel().close();
        if (peer != null)
            peer.close();
        server.close();
    }

    /** Runs the main looper until a message with this what has arrived; returns its index. */
    private int await(int what) throws InterruptedException {
        return await(what, 0);
    }

    /** The same, for a message at index from or later. */
    private int await(int what, int from) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = from; i < rec.args.size(); i++)
                if (rec.args.get(i)[0] == what)
                    return i;
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what + " within 10 s");
    }

    @Test
    public void versionRequestAndAnswerCrossTheSocket() throws Exception {
        // The call returns true at once; the connect result comes later as message 61440, with
        // arg2 0 on success.
        assertTrue(NetBusiness.createSocketConnect(NetBusiness.SOCKETID_VERSION_VERIFY,
                "127.0.0.1", server.getLocalPort()));
        peer = server.accept();
        int c = await(61440);
        assertEquals("connected", 0, rec.args.get(c)[2]);

        ProtoLogin.VersionInfo req = ProtoLogin.VersionInfo.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.GET_VERSION_INFO))
                .setChannel("c1").setMajorVer(3).setMinorVer(12).build();
        NetBusiness.VersionInfoVerify(req);

        // DataInputStream reads big-endian, matching frame, and readFully blocks until all len
        // body bytes have come in.
        DataInputStream in = new DataInputStream(peer.getInputStream());
        int len = in.readInt();
        int cmd = in.readInt();
        long id = in.readLong();
        byte[] body = new byte[len];
        in.readFully(body);
        assertEquals(ProtoBasis.eCommand.GET_VERSION_INFO.getNumber(), cmd);
        assertEquals(0L, id);
        assertEquals(req, ProtoLogin.VersionInfo.parseFrom(body));
        // After writing, the socket thread posts 61441 with the command in arg1 and 0 in arg2.
        int s = await(61441);
        assertEquals("sent, cmd", 90, rec.args.get(s)[1]);
        assertEquals("sent, no error", 0, rec.args.get(s)[2]);

        ProtoLogin.VersionInfo ans = ProtoLogin.VersionInfo.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.GET_VERSION_INFO))
                .setErrCode(ProtoBasis.eErrorCode.FAILED)
                .setPkgUrl("http://verupdate.example/pkg").setMajorVer(4).build();
        byte[] pkt = NetFramingTest.frame(90, 0, ans.toByteArray());
        OutputStream out = peer.getOutputStream();
        // The first 10 bytes end inside the 16-byte header, and the sleep lets them arrive on
        // their own, so the client must join a split header across reads.
        out.write(pkt, 0, 10);
        out.flush();
        Thread.sleep(300); // lets the socket thread read the first part on its own
        out.write(pkt, 10, pkt.length - 10);
        out.flush();

        int a = await(61442);
        assertEquals(90, rec.args.get(a)[1]);
        assertEquals(ProtoBasis.eErrorCode.FAILED.getNumber(), rec.args.get(a)[2]);
        assertNotNull(rec.objs.get(a));
        assertSame(ProtoLogin.VersionInfo.class, rec.objs.get(a).getClass());
        assertEquals(ans, rec.objs.get(a));
    }

    private int connectVersionSocket() throws Exception {
        assertTrue(NetBusiness.createSocketConnect(NetBusiness.SOCKETID_VERSION_VERIFY,
                "127.0.0.1", server.getLocalPort()));
        peer = server.accept();
        // Reads on the peer fail after 10 s instead of hanging when the client sends nothing.
        peer.setSoTimeout(10000);
        int c = await(61440);
        assertEquals("connected", 0, rec.args.get(c)[2]);
        return c;
    }

    /**
     * Builds a send request directly, without NetBusiness; the wrapped buffer starts at position
     * 0, so all the given bytes are sent.
     */
    private static SocketSendRequest request(String socketId, int cmd, byte[] bytes) {
        SocketSendRequest req = new SocketSendRequest();
        req.mSocketId = socketId;
        req.mCmd = cmd;
        req.mSendBuffer = ByteBuffer.wrap(bytes);
        return req;
    }

    /**
     * Idles once, then fails if any recorded message has what 61443.
     */
    private void assertNoCloseError() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int[] a : rec.args)
            assertFalse("close failure " + a[2] + " posted", a[0] == 61443);
    }

    @Test
    public void anEqualIdStringSendsToAndClosesTheSocket() throws Exception {
        connectVersionSocket();
        // Both the send and the close use copies distinct from the constant, and -1 shows the peer
        // saw end of stream; the later lookup with the constant shows the socket was unlisted.
        String id = new String(NetBusiness.SOCKETID_VERSION_VERIFY);
        byte[] pkt = NetFramingTest.frame(90, 0, new byte[] {8, 90});
        fac.asyncSend(request(id, 90, pkt));
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] got = new byte[pkt.length];
        in.readFully(got);
        assertArrayEquals(pkt, got);

        fac.closeSocket(new String(id));
        assertEquals("closed by the client", -1, in.read());
        assertNull(fac.getSocketFactory().getAsynSocket(NetBusiness.SOCKETID_VERSION_VERIFY));
    }

    @Test
    public void aSendLargerThanTheSocketBufferArrivesWhole() throws Exception {
        connectVersionSocket();
        // 32 << 20 is 33,554,432 bytes. The pattern i * 31 + (i >>> 16) varies along the array, so
        // a lost, repeated or misordered chunk fails the comparison.
        byte[] big = new byte[32 << 20];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) (i * 31 + (i >>> 16));
        fac.asyncSend(request(new String(NetBusiness.SOCKETID_VERSION_VERIFY), 90, big));
        byte[] got = new byte[big.length];
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // Reads in 1 << 20 byte steps, 32 of them, pausing 20 ms after each, so the client's write
        // cannot finish in one go and has to resume.
        for (int off = 0; off < got.length; off += 1 << 20) {
            in.readFully(got, off, 1 << 20);
            Thread.sleep(20); // a slow reader: the client's buffer fills again and again
        }
        assertArrayEquals(big, got);
        int s = await(61441);
        // After all the bytes have been read, 61441 must be posted with no error in arg2.
        assertEquals("sent, no error", 0, rec.args.get(s)[2]);
    }

    @Test
    public void failedConnectsAreClosedWithoutACloseError() throws Exception {
        int port;
        // Binding and closing a listener yields a port with nothing listening on it, so the
        // connect there is refused and reported with 500 in arg2.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = gone.getLocalPort();
        }
        assertTrue(NetBusiness.createSocketConnect(NetBusiness.SOCKETID_VERSION_VERIFY, "127.0.0.1", port));
        int c = await(61440);
        assertEquals("refused", 500, rec.args.get(c)[2]);
        assertNoCloseError();

        // an unknown host fails at once, before the channel is registered
        assertTrue(NetBusiness.createSocketConnect(NetBusiness.SOCKETID_LOGIN, "nohost.invalid", 1));
        // Waiting from c + 1 skips the refused connect's message, since both carry 61440.
        c = await(61440, c + 1);
        assertEquals("unresolved", 500, rec.args.get(c)[2]);
        // After the unresolved failure, the socket is still listed, so it is closed explicitly;
        // the loop allows up to 10 s for its channel to close.
        AsynSocket s = fac.getSocketFactory().getAsynSocket(NetBusiness.SOCKETID_LOGIN);
        assertNotNull(s);
        fac.closeSocket(NetBusiness.SOCKETID_LOGIN);
        long end = System.currentTimeMillis() + 10000;
        while (s.getSocketChannel().isOpen() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertFalse("channel closed", s.getSocketChannel().isOpen());
        assertNoCloseError();
    }

    @Test
    public void closeAllUnlistsTheSocketsAndTheSocketThreadGoesOn() throws Exception {
        int c = connectVersionSocket();
        AsynSocket s = fac.getSocketFactory().getAsynSocket(NetBusiness.SOCKETID_VERSION_VERIFY);
        // Closing all sockets ends the peer's stream and unlists the version socket.
        fac.getSocketFactory().asynCloseAllSocket();
        assertEquals("closed by the client", -1, peer.getInputStream().read());
        assertNull(fac.getSocketFactory().getAsynSocket(NetBusiness.SOCKETID_VERSION_VERIFY));

        // the closed socket's connect deadline passes; the thread must still take requests
        s.getConnectTimeout().mConnectStartTime -= 26_000_000_000L;
        // The sleep gives the socket thread 300 ms with the stale socket's start time in the past,
        // before a new connect is requested under the same id.
        Thread.sleep(300);
        peer.close();
        assertTrue(NetBusiness.createSocketConnect(NetBusiness.SOCKETID_VERSION_VERIFY,
                "127.0.0.1", server.getLocalPort()));
        peer = server.accept();
        // Waiting from c + 1 skips the first connect, so only the new connection's 61440 with arg2
        // 0 counts.
        c = await(61440, c + 1);
        assertEquals("connected again", 0, rec.args.get(c)[2]);
    }
}
