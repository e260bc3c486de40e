/*
 * All tests share the NetFactory instance. setUp registers a Recorder as its socket listener.
 * Request tests call a NetBusiness method and pop the single GmMessage it queues on the socket
 * factory. Answer tests register an AsynSocket under a socket id, feed framed bytes to its handle,
 * and then idle the main looper so the deliveries reach the Recorder. tearDown closes every
 * registered channel and the selector before calling DestroyNetFactory. The last tests cover
 * header id parsing, socket lookup by an equal string, and GamePkgLoadReceiver appending chunks to
 * a file.
 */
package com.evnomex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.protocol.ProtoPlayer;

import com.evnomex.model.GmFilePath;

import gameengine.utils.GmMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The client's packet framing, both ways, without a network: a request is taken from the socket
 * factory's queue exactly as the socket thread would write it, and an answer is fed to a handle's
 * parseRecvData exactly as handleRead passes what the channel read. A packet is a 16-byte
 * big-endian header [body length int][command int][id long] followed by the protobuf body.
 */
@RunWith(RobolectricTestRunner.class)
public class NetFramingTest {

    /** Copies of what NetFactory delivered to its socket listeners (Messages are recycled). */
    static class Recorder implements SocketMsgListener {
        /**
         * One entry per delivered message, in arrival order; what, arg1 and arg2 are copied into a
         * new array at once, while obj is kept by reference.
         */
        final List<int[]> args = new ArrayList<>();
        final List<Object> objs = new ArrayList<>();

        @Override
        public boolean socketHandleMsg(Message msg) {
            args.add(new int[] {msg.what, msg.arg1, msg.arg2});
            objs.add(msg.obj);
            return true;
        }
    }

    private NetFactory fac;
    private Recorder rec;
    /**
     * Every socket a test registers, so tearDown can close its channel.
     */
    private final List<AsynSocket> sockets = new ArrayList<>();

    @Before
    public void setUp() {
        // Fetched for each test, after the previous test's tearDown called DestroyNetFactory.
        fac = NetFactory.instance();
        rec = new Recorder();
        // Registered before any request or answer, so no delivery happens before the Recorder is
        // listening.
        fac.putSokcetListener(rec);
    }

    @After
    public void tearDown() throws Exception {
        // Order: the channels first, then the selector if one was opened, then the factory itself.
        for (AsynSocket s : sockets)
            s.getSocketChannel().close();
        if (fac.getSocketFactory().getSelector() != null)
            fac.getSocketFactory().getSelector().close();
        fac.DestroyNetFactory();
    }

    /**
     * ByteBuffer writes big-endian by default, high byte first. Example: frame(44, 0, a 3-byte
     * body) gives 19 bytes: 00 00 00 03, then 00 00 00 2C, then eight zero bytes, then the body.
     */
    static byte[] frame(int cmd, long id, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(16 + body.length);
        b.putInt(body.length).putInt(cmd).putLong(id).put(body);
        return b.array();
    }

    /**
     * Joins two byte arrays, a then b; the tests use it to put several packets into one read.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** The handles clear the reply timeout of the socket with this id, so it must be listed. */
    private AsynSocket register(String socketId, SocketHandle handle) {
        AsynSocket s = fac.getSocketFactory().asynCreateSocket(socketId, handle);
        assertNotNull(s);
        sockets.add(s);
        return s;
    }

    /** The queued send request: the bytes the socket thread writes, and its socket id. */
    private SocketSendRequest popSend(int expectedCmd) {
        // After one request, exactly one message must be queued: its what is 61441 and its arg1 is
        // the command number, and a second pop must return null.
        GmMessage m = fac.getSocketFactory().popMessage();
        assertNotNull("nothing queued", m);
        assertEquals(61441, m.what);
        assertEquals(expectedCmd, m.arg1);
        assertNull("one request, one queued message", fac.getSocketFactory().popMessage());
        return (SocketSendRequest) m.obj;
    }

    private static byte[] wire(SocketSendRequest req) {
        // duplicate shares the bytes but has its own position, so reading here leaves the
        // request's buffer where the socket thread would find it.
        ByteBuffer b = req.mSendBuffer.duplicate();
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        return bytes;
    }

    /** Header checks shared by the requests; returns the body. */
    private static byte[] checkHeader(byte[] bytes, ProtoBasis.eCommand expected) {
        // The length field at offset 0 counts only the body, not the 16 header bytes; a 10-byte
        // body gives a 26-byte packet with 10 there. The command is at offset 4 and the id at
        // offset 8, and it is 0 for every request here.
        assertTrue("shorter than a header", bytes.length >= 16);
        ByteBuffer h = ByteBuffer.wrap(bytes); // big-endian
        assertEquals("length field = body bytes only", bytes.length - 16, h.getInt(0));
        assertEquals("header command", expected.getNumber(), h.getInt(4));
        assertEquals("header id", 0L, h.getLong(8));
        byte[] body = new byte[bytes.length - 16];
        System.arraycopy(bytes, 16, body, 0, body.length);
        return body;
    }

    private void idle() {
        // Runs every message posted to the main looper; the handles' deliveries reach the Recorder
        // only once this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDelivered(int i, int cmd, int err, Object obj) {
        // Answers arrive with what 61442. obj must be exactly the expected class and equal to the
        // sent message, so an equal-looking object of another type fails.
        assertEquals("what", 61442, rec.args.get(i)[0]);
        assertEquals("arg1 = header command", cmd, rec.args.get(i)[1]);
        assertEquals("arg2 = errCode number", err, rec.args.get(i)[2]);
        assertNotNull(rec.objs.get(i));
        assertSame(obj.getClass(), rec.objs.get(i).getClass());
        assertEquals(obj, rec.objs.get(i));
    }

    @Test
    public void requestHeaderCarriesBodyLengthAndTheInstructionsCommand() throws Exception {
        // popSend(44) checks the queued arg1 and checkHeader checks the header command against
        // GET_CITY_INFO, so both must be 44; the body then parses back to the same id and name.
        NetBusiness.getCityinfo(7L, "North");
        SocketSendRequest city = popSend(44);
        assertSame(NetBusiness.SOCKETID_GAMEWORLD, city.mSocketId);
        byte[] body = checkHeader(wire(city), ProtoBasis.eCommand.GET_CITY_INFO);
        ProtoPlayer.CityInfoReq req = ProtoPlayer.CityInfoReq.parseFrom(body);
        assertEquals(ProtoBasis.eCommand.GET_CITY_INFO, req.getCmd().getCmd());
        assertEquals(7L, req.getCityId());
        assertEquals("North", req.getCityName());

        ProtoLogin.VersionInfo info = ProtoLogin.VersionInfo.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.GET_VERSION_INFO))
                .setChannel("c1").setMajorVer(3).setMinorVer(12).build();
        // VersionInfoVerify sends the given message as is: the body must match info.toByteArray()
        // byte for byte.
        NetBusiness.VersionInfoVerify(info);
        SocketSendRequest ver = popSend(90);
        assertSame(NetBusiness.SOCKETID_VERSION_VERIFY, ver.mSocketId);
        body = checkHeader(wire(ver), ProtoBasis.eCommand.GET_VERSION_INFO);
        assertArrayEquals(info.toByteArray(), body);

        NetBusiness.userLogin("name", "psw", "1.0");
        // Login goes out as command 1 on the login socket, with the account name carried in the
        // body.
        SocketSendRequest login = popSend(1);
        assertSame(NetBusiness.SOCKETID_LOGIN, login.mSocketId);
        ProtoLogin.AccountReq acc = ProtoLogin.AccountReq.parseFrom(
                checkHeader(wire(login), ProtoBasis.eCommand.LOGIN));
        assertEquals(ProtoBasis.eCommand.LOGIN, acc.getCmd().getCmd());
        assertEquals("name", acc.getAccount().getName());
    }

    @Test
    public void answerArrivesAsMessageWithCommandErrorCodeAndType() {
        AsynSocket s = register(NetBusiness.SOCKETID_GAMEWORLD, new GameWorldHandle());
        // A reply timeout is set for command 44 first, so the check at the end can see the answer
        // clear it.
        s.setTimeout(44, System.nanoTime());
        ProtoPlayer.CityInfoAnswer ans = ProtoPlayer.CityInfoAnswer.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.GET_CITY_INFO))
                .setErrCode(ProtoBasis.eErrorCode.FAILED)
                .setInfo(ProtoPlayer.CityInfo.newBuilder().setId(7L).setName("North").setLoyalty(80))
                .build();
        byte[] pkt = frame(44, 0, ans.toByteArray());

        ((GameWorldHandle) s.getSocketHandle()).parseRecvData(pkt, pkt.length);
        idle();

        assertEquals(1, rec.args.size());
        // A FAILED errCode does not stop the delivery; its number simply arrives in arg2 alongside
        // the parsed answer.
        assertDelivered(0, 44, ProtoBasis.eErrorCode.FAILED.getNumber(), ans);
        assertNull("the answer clears the command's reply timeout", s.getTimeout(44));
    }

    @Test
    public void packetsInOneReadAreSplitByLengthAndUnknownCommandsDropped() {
        GameWorldHandle h = new GameWorldHandle();
        register(NetBusiness.SOCKETID_GAMEWORLD, h);
        // 9999 maps to no eCommand, as forNumber returning null proves. The middle packet carries
        // it, and skipping it by its length must leave the third packet correctly aligned.
        int unknown = 9999;
        assertNull(ProtoBasis.eCommand.forNumber(unknown));
        ProtoBasis.CommonAnswer first = ProtoBasis.CommonAnswer.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.BUY_RES_FROM_SYS_SHOP))
                .setErrCode(ProtoBasis.eErrorCode.EC_RESERVED4).build();
        ProtoBasis.CommonAnswer last = ProtoBasis.CommonAnswer.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.AUTHENTICATE).setId(5L))
                .setErrCode(ProtoBasis.eErrorCode.OK).build();
        // Three packets back to back, with header ids 1, 2 and 3: command 83, then the unknown
        // command, then 2024.
        byte[] stream = concat(frame(83, 1, first.toByteArray()),
                concat(frame(unknown, 2, first.toByteArray()), frame(2024, 3, last.toByteArray())));

        h.parseRecvData(stream, stream.length);
        idle();

        assertEquals("the unknown command is dropped, the others kept", 2, rec.args.size());
        assertDelivered(0, 83, 4, first);
        assertDelivered(1, 2024, 0, last);
    }

    @Test
    public void packetSplitAcrossReadsStillDecodes() {
        GameWorldHandle h = new GameWorldHandle();
        register(NetBusiness.SOCKETID_GAMEWORLD, h);
        ProtoPlayer.CityInfoAnswer ans = ProtoPlayer.CityInfoAnswer.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.GET_CITY_INFO))
                .setErrCode(ProtoBasis.eErrorCode.EC_RESERVED2)
                .setInfo(ProtoPlayer.CityInfo.newBuilder().setId(9L).setName("South"))
                .build();
        byte[] pkt = frame(44, 0, ans.toByteArray());
        // three reads: inside the header, inside the body, the rest
        int a = 5, b = 16 + 4;
        h.parseRecvData(Arrays.copyOfRange(pkt, 0, a), a);
        h.parseRecvData(Arrays.copyOfRange(pkt, a, b), b - a);
        idle();
        // The two reads so far, even with the looper idled, must not produce a delivery.
        assertEquals("nothing before the last byte", 0, rec.args.size());
        h.parseRecvData(Arrays.copyOfRange(pkt, b, pkt.length), pkt.length - b);
        idle();

        assertEquals(1, rec.args.size());
        assertDelivered(0, 44, 2, ans);
    }

    @Test
    public void bodyLongerThanTheReadBufferIsReassembled() {
        GameWorldHandle h = new GameWorldHandle();
        register(NetBusiness.SOCKETID_GAMEWORLD, h);
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 6000; i++)
            name.append((char) ('a' + i % 26));
        ProtoPlayer.CityInfoAnswer ans = ProtoPlayer.CityInfoAnswer.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.GET_CITY_INFO))
                .setInfo(ProtoPlayer.CityInfo.newBuilder().setId(3L).setName(name.toString()))
                .build();
        byte[] one = frame(44, 0, ans.toByteArray());
        assertTrue(one.length > CommonSocketHandle.NET_RECV_BUFFER_LEN);
        // Two copies back to back, so the second packet starts partway into a buffer, right after
        // a reassembled one.
        byte[] stream = concat(one, one);
        // handleRead passes the whole receive buffer and the count read into it
        for (int off = 0; off < stream.length; off += CommonSocketHandle.NET_RECV_BUFFER_LEN) {
            byte[] buf = new byte[CommonSocketHandle.NET_RECV_BUFFER_LEN];
            int n = Math.min(buf.length, stream.length - off);
            System.arraycopy(stream, off, buf, 0, n);
            h.parseRecvData(buf, n);
        }
        idle();

        assertEquals(2, rec.args.size());
        assertDelivered(0, 44, 0, ans);
        assertDelivered(1, 44, 0, ans);
    }

    @Test
    public void loginAndVersionHandlesDecodeTheirCommands() {
        LoginHandle login = new LoginHandle();
        // Each handle is registered under its own socket id.
        register(NetBusiness.SOCKETID_LOGIN, login);
        GmVersionVerifyHandle version = new GmVersionVerifyHandle();
        register(NetBusiness.SOCKETID_VERSION_VERIFY, version);

        ProtoLogin.AccountAnswer acc = ProtoLogin.AccountAnswer.newBuilder()
                .setErrCode(ProtoBasis.eErrorCode.FAILED).setUserId(12).setSessionKey("k").build();
        ProtoBasis.CommonAnswer bye = ProtoBasis.CommonAnswer.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.AUTHENTICATE))
                .setErrCode(ProtoBasis.eErrorCode.EC_RESERVED3).build();
        // The AccountAnswer sets no Instruction, yet it is delivered with arg1 1 because arg1
        // comes from the header; command 93 follows it in the same read.
        byte[] loginStream = concat(frame(1, 0, acc.toByteArray()), frame(93, 0, bye.toByteArray()));
        login.parseRecvData(loginStream, loginStream.length);

        ProtoLogin.VersionInfo info = ProtoLogin.VersionInfo.newBuilder()
                .setCmd(ProtoBasis.Instruction.newBuilder().setCmd(ProtoBasis.eCommand.GET_VERSION_INFO))
                .setErrCode(ProtoBasis.eErrorCode.EC_RESERVED2).setPkgUrl("http://verupdate.example/p").build();
        byte[] v = frame(90, 0, info.toByteArray());
        version.parseRecvData(v, v.length);
        idle();

        // Deliveries keep the order in which the data was parsed: the two login answers first,
        // then the version answer.
        assertEquals(3, rec.args.size());
        assertDelivered(0, 1, 1, acc);
        assertDelivered(1, 93, 3, bye);
        assertDelivered(2, 90, 2, info);
    }

    @Test
    public void socketsAreFoundByAnEqualIdString() {
        AsynSocket s = register(NetBusiness.SOCKETID_GAMEWORLD, new GameWorldHandle());
        // new String builds a distinct object with equal content, so finding the same socket shows
        // the lookup compares by content, not identity.
        assertSame(s, fac.getSocketFactory().getAsynSocket(new String(NetBusiness.SOCKETID_GAMEWORLD)));
    }

    @Test
    public void headerCommandIdIsReadAsALong() {
        NetPackage.PACKAGE_HEADER h = new NetPackage.PACKAGE_HEADER();
        h.ParseHeader(frame(44, 7L, new byte[0]));
        assertEquals(7L, h.mCmdID);
        // 0x123456789A is too large for an int, so only parsing all eight bytes at offset 8 as a
        // long gives it back whole.
        h.ParseHeader(frame(44, 0x123456789AL, new byte[0]));
        assertEquals(0x123456789AL, h.mCmdID);
    }

    @Test
    public void gamePackageChunksAreSavedInTheAppsFileFolder() throws Exception {
        // The old file is deleted first so leftover bytes cannot count. DataRecv's second argument
        // is how many bytes to use: {1,2,3,9} with 3 writes 1, 2, 3, and {4,5} is appended, giving
        // 1 to 5.
        File apk = new File(GmFilePath.getGmfilePath(), "EvnoMex.apk");
        apk.delete();
        GamePkgLoadReceiver r = new GamePkgLoadReceiver();
        r.DataRecv(new byte[] {1, 2, 3, 9}, 3, 0, 0);
        r.DataRecv(new byte[] {4, 5}, 2, 0, 0);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(apk.toPath()));
        apk.delete();
    }
}
