/*
 * Turns game actions into protobuf request messages and hands them to the NetFactory singleton for
 * asynchronous delivery. Most request methods build a message stamped with a
 * ProtoBasis.Instruction whose eCommand names the operation; the rest accept a message the caller
 * has already built. Every request method serializes its message and passes the bytes to the
 * private socketSend, together with a socket ID and a header command number. socketSend prepends
 * the 16-byte package header and queues the buffer on the factory. Requests go to one of three
 * named connections (login, game world or version verification), which are opened through
 * createSocketConnect and torn down by stopSocketWork. HTTP is a separate path, gated by the
 * shared mHttpIsInit flag that initHttp sets and httpPushReq checks; listener registration and
 * reference counts are passed straight through to the same factory.
 */
package com.evnomex.net;

import android.util.Log;

import com.evnomex.model.Resource;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.ObjectRefCount;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Static-only facade; the private constructor prevents instances. Apart from the socket ID
 * constants, its only static state is the HTTP init flag and the one shared auto-response
 * listener.
 */
public class NetBusiness {
    /**
     * Socket IDs are plain string keys with values equal to their names. createSocketConnect
     * compares against them with equals to pick a handler and register the connection, socketSend
     * uses them to address each request, and stopSocketWork closes all three by the same keys.
     */
    public static final String SOCKETID_GAMEWORLD = "SOCKETID_GAMEWORLD";
    public static final String SOCKETID_LOGIN = "SOCKETID_LOGIN";
    public static final String SOCKETID_VERSION_VERIFY = "SOCKETID_VERSION_VERIFY";

    /**
     * Becomes true after the first initHttp call and is read by both initHttp and httpPushReq;
     * nothing in this class sets it back to false.
     */
    public static boolean mHttpIsInit = false;

    /**
     * A single shared instance, so startSocketWork can ask the factory whether this exact object
     * already has a reference-count record before registering it.
     */
    private static SocketAutoRespListener mAutoRespListener = new SocketAutoRespListener();

    /**
     * The early return on mHttpIsInit makes the first call the only one that does anything,
     * whatever ID later calls pass. ID 0x3001 creates the client with a ConfigLoadReceiver and
     * 0x3002 with a GamePkgLoadReceiver. Any other ID matches neither branch and creates no
     * client, but it still sets the flag.
     */
    public static void initHttp(int httpConnID) {
        if (NetBusiness.mHttpIsInit) return;
        NetFactory fac = NetFactory.instance();
        if (httpConnID == 0x3001) {
            ConfigLoadReceiver cfgLoadHandle = new ConfigLoadReceiver();
            fac.createAsyncHttpClient(cfgLoadHandle);
        } else if (httpConnID == 0x3002) {
            GamePkgLoadReceiver gmPkgLoadReceiver = new GamePkgLoadReceiver();
            fac.createAsyncHttpClient(gmPkgLoadReceiver);
        }
        mHttpIsInit = true;
    }

    /**
     * When initHttp has not run yet, the request is dropped silently; the void return gives
     * callers no sign that it was discarded.
     */
    public static void httpPushReq(HttpSendRequest httpReq) {
        if (!NetBusiness.mHttpIsInit) return;

        NetFactory fac = NetFactory.instance();
        fac.httpPushReq(httpReq);
    }

    /**
     * Socket work is started before the listener is added. The listener is registered only when
     * the factory reports no reference-count record for it, so repeated start and stop cycles do
     * not stack duplicate registrations of the same object.
     */
    public static void startSocketWork() {
        NetFactory fac = NetFactory.instance();
        fac.startSocketWork();
        if (null == fac.getObjectRefCount(mAutoRespListener)) {
            fac.putSokcetListener(mAutoRespListener);
        }
    }

    /**
     * Stops the factory's socket work, then closes all three named sockets by ID regardless of
     * which were opened. The auto-response listener is not removed here, which is why
     * startSocketWork checks for it before adding it again.
     */
    public static void stopSocketWork() {
        NetFactory fac = NetFactory.instance();
        fac.stopSocketWork();
        fac.closeSocket(SOCKETID_LOGIN);
        fac.closeSocket(SOCKETID_GAMEWORLD);
        fac.closeSocket(SOCKETID_VERSION_VERIFY);
    }

    /**
     * Each recognised ID gets a freshly created handler object, passed to the factory under the
     * same ID that socketSend later uses to address requests. An ID matching none of the three
     * constants skips every branch, contacts the factory not at all and returns false; otherwise
     * the method returns whatever asyncCreateConnect reports.
     */
    public static boolean createSocketConnect(String socketId, String remoteAddr, int port) {
        NetFactory fac = NetFactory.instance();
        boolean ret = false;
        if (SOCKETID_LOGIN.equals(socketId)) {
            LoginHandle loginHandle = new LoginHandle();
            ret = fac.asyncCreateConnect(remoteAddr, port, loginHandle, SOCKETID_LOGIN);
        } else if (SOCKETID_GAMEWORLD.equals(socketId)) {
            GameWorldHandle worldHandle = new GameWorldHandle();
            ret = fac.asyncCreateConnect(remoteAddr, port, worldHandle, SOCKETID_GAMEWORLD);
        } else if(SOCKETID_VERSION_VERIFY.equals(socketId)){
            GmVersionVerifyHandle verVerifyHandle = new GmVersionVerifyHandle() ;
            ret = fac.asyncCreateConnect(remoteAddr, port, verVerifyHandle, SOCKETID_VERSION_VERIFY);
        }

        return ret;
    }


    /**
     * Closes one connection by ID without stopping the factory's socket work, unlike
     * stopSocketWork.
     */
    public static void closeSocketConnect(String socketId) {
        NetFactory fac = NetFactory.instance();
        fac.closeSocket(socketId);
    }


    /**
     * Builds an AccountReq with a LOGIN instruction and an Account holding the name, password and
     * client version, then sends it on the login socket with header command 1. Protobuf string
     * setters throw NullPointerException on null, so a null argument fails before anything is
     * queued.
     */
    public static boolean userLogin(String userName, String userPsw, String clientVer) {
        ProtoLogin.AccountReq.Builder accReq = ProtoLogin.AccountReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.LOGIN);
        accReq.setCmd(cmd);
        ProtoLogin.Account.Builder acc = ProtoLogin.Account.newBuilder();
        acc.setName(userName);
        acc.setPassword(userPsw);
        acc.setClientVersion(clientVer);

        accReq.setAccount(acc);

        return socketSend(accReq.build().toByteArray(), SOCKETID_LOGIN, 1);
    }

    /**
     * Same request shape and header command (1) as userLogin. Here the caller supplies the whole
     * Account message, so every field it already carries is sent unchanged.
     */
    public static boolean PtmUserLogin(ProtoLogin.Account account) {

        ProtoLogin.AccountReq.Builder accReq = ProtoLogin.AccountReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.LOGIN);

        accReq.setCmd(cmd);
        accReq.setAccount(account);

        return socketSend(accReq.build().toByteArray(), SOCKETID_LOGIN, 1);
    }

    /**
     * Reuses AccountReq on the login socket; only the REGISTER instruction and header command 2
     * distinguish it from a login.
     */
    public static boolean userRegister(ProtoLogin.Account account) {
        ProtoLogin.AccountReq.Builder accReq = ProtoLogin.AccountReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.REGISTER);
        accReq.setCmd(cmd);

        accReq.setAccount(account);

        return socketSend(accReq.build().toByteArray(), SOCKETID_LOGIN, 2);
    }

    /**
     * roleId is stored in the actor's avatar ID field. The request goes to the game-world socket
     * with header command 34.
     */
    public static boolean createActor(String playerName, String cityName, int userId, int roleId) {
        ProtoPlayer.ActorCreationReq.Builder actorReq = ProtoPlayer.ActorCreationReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.CREATE_ACTOR);
        actorReq.setCmd(cmd);

        ProtoPlayer.Actor.Builder actor = ProtoPlayer.Actor.newBuilder();
        actor.setCityName(cityName);
        actor.setName(playerName);
        actor.setUserId(userId);
        actor.setAvatarId(roleId);

        actorReq.setActor(actor);

        return socketSend(actorReq.build().toByteArray(), SOCKETID_GAMEWORLD, 34);
    }


    /**
     * The server ID is read from Resource.GAMEWORLD_SERVERID at call time, so whatever value that
     * static holds when this runs is what the request carries.
     */
    public static boolean getActor(int userId) {

        ProtoPlayer.GetActorsReq.Builder getActor = ProtoPlayer.GetActorsReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_ACTORS);
        getActor.setCmd(cmd);
        getActor.setServerId(Resource.GAMEWORLD_SERVERID);
        getActor.setUserId(userId);

        return socketSend(getActor.build().toByteArray(), SOCKETID_GAMEWORLD, 39);
    }


    /**
     * Identity comes entirely from the statics Resource.USER_ID and Resource.SESSION_KEY as they
     * stand when this is called; the method takes no arguments to override them.
     */
    public static boolean verfyPlayerIdentity(){

        ProtoPlayer.CheckIdReq.Builder check = ProtoPlayer.CheckIdReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.CHECK_ID);
        check.setCmd(cmd);
        check.setUserId(Resource.USER_ID);
        check.setSessionKey(Resource.SESSION_KEY);


        return socketSend(check.build().toByteArray(), SOCKETID_GAMEWORLD, 41);

    }
    /**
     * Sends only the JOIN instruction and the player ID, with header command 4.
     */
    public static boolean joinGame(long playerId) {
        ProtoPlayer.JoinGame.Builder joingm = ProtoPlayer.JoinGame.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.JOIN);
        joingm.setCmd(cmd);
        joingm.setPlayerId(playerId);

        return socketSend(joingm.build().toByteArray(), SOCKETID_GAMEWORLD, 4);
    }

    /**
     * Same single-player-ID pattern as joinGame, with the GET_KINGDOM_INFO instruction and header
     * command 5.
     */
    public static boolean getKingdomInfo(long playerId) {
        ProtoPlayer.KingdomInfoReq.Builder kingdom = ProtoPlayer.KingdomInfoReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_KINGDOM_INFO);
        kingdom.setCmd(cmd);
        kingdom.setPlayerId(playerId);

        return socketSend(kingdom.build().toByteArray(), SOCKETID_GAMEWORLD, 5);
    }

    /**
     * The city name is optional. Protobuf string setters reject null, so the name field is set
     * only when one is given and otherwise left at its default. The city ID is always set, even
     * when it is zero.
     */
    public static boolean getCityinfo(long cityId, String cityName) {
        ProtoPlayer.CityInfoReq.Builder cityInfo = ProtoPlayer.CityInfoReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_CITY_INFO);
        cityInfo.setCmd(cmd);
        cityInfo.setCityId(cityId);
        if (cityName != null)
            cityInfo.setCityName(cityName);

        return socketSend(cityInfo.build().toByteArray(), SOCKETID_GAMEWORLD, 44);
    }

    /**
     * Fields are set in player, city, building order. Protobuf serializes by field number, not by
     * setter order, so reordering these calls would not change the bytes.
     */
    public static boolean getBuildingInfo(int buildingId, int cityId, int playerId) {
        ProtoPlayer.BuildingInfoReq.Builder buildingInfo = ProtoPlayer.BuildingInfoReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_BUILDING_INFO);
        buildingInfo.setCmd(cmd);
        buildingInfo.setPlayerId(playerId);
        buildingInfo.setCityId(cityId);
        buildingInfo.setBuildingId(buildingId);
        return socketSend(buildingInfo.build().toByteArray(), SOCKETID_GAMEWORLD, 6);
    }

    /**
     * Plain PlayerInfoReq with the GET_PLAYER_INFO instruction and header command 7.
     */
    public static boolean getPlayerInfo(long playerId) {
        ProtoPlayer.PlayerInfoReq.Builder playerInfo = ProtoPlayer.PlayerInfoReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_PLAYER_INFO);
        playerInfo.setCmd(cmd);
        playerInfo.setPlayerId(playerId);

        return socketSend(playerInfo.build().toByteArray(), SOCKETID_GAMEWORLD, 7);
    }

    /**
     * Reuses the PlayerInfoReq message type; only the GET_KNAPSACK instruction and header command
     * 17 distinguish it from getPlayerInfo.
     */
    public static boolean getPlayerKnapsack(long playerId) {
        ProtoPlayer.PlayerInfoReq.Builder playerInfo = ProtoPlayer.PlayerInfoReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_KNAPSACK);
        playerInfo.setCmd(cmd);
        playerInfo.setPlayerId(playerId);

        return socketSend(playerInfo.build().toByteArray(), SOCKETID_GAMEWORLD, 17);
    }

    /**
     * Each of the five int codes goes through its enum's valueOf(int). A number with no matching
     * constant yields null, and the builder setter then throws NullPointerException. So all five
     * codes must be valid numbers for their enums, even those that do not concern the item being
     * upgraded.
     */
    public static boolean upgradeBuilding(long buildingId, long cityId, int type, int technology, int battleMethod, int skill, int buildingType) {
        ProtoPlayer.UpgradeReq.Builder upBuilding = ProtoPlayer.UpgradeReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.UPGRADE);
        upBuilding.setCmd(cmd);
        upBuilding.setId(buildingId);
        upBuilding.setCityId(cityId);
        upBuilding.setWhich(ProtoBasis.eUpgradable.valueOf(type));
        upBuilding.setTech(ProtoBasis.eTech.valueOf(technology));
        upBuilding.setBattleArray(ProtoBasis.eBattleArray.valueOf(battleMethod));
        upBuilding.setSkillType(ProtoBasis.eSkill.valueOf(skill));
        upBuilding.setBuildingType(ProtoBasis.eBuildingType.valueOf(buildingType));

        return socketSend(upBuilding.build().toByteArray(), SOCKETID_GAMEWORLD, 8);
    }

    /**
     * Same UpgradeReq as upgradeBuilding but with a GET_UPGRADE_STATUS instruction and header
     * command 9. Skill and building type are left unset, so only the three enum lookups done here
     * can throw on an unknown number.
     */
    public static boolean checkBuildingUpgrade(long buildingId, long cityId, int type, int technology, int battleMethod) {
        ProtoPlayer.UpgradeReq.Builder upBuilding = ProtoPlayer.UpgradeReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_UPGRADE_STATUS);
        upBuilding.setCmd(cmd);
        upBuilding.setId(buildingId);
        upBuilding.setCityId(cityId);
        upBuilding.setWhich(ProtoBasis.eUpgradable.valueOf(type));
        upBuilding.setTech(ProtoBasis.eTech.valueOf(technology));
        upBuilding.setBattleArray(ProtoBasis.eBattleArray.valueOf(battleMethod));

        return socketSend(upBuilding.build().toByteArray(), SOCKETID_GAMEWORLD, 9);
    }


    /**
     * The placement slot travels as the x coordinate of a Position whose y is never set. buildType
     * is resolved through eBuildingType.valueOf, so an unknown type throws before the log line is
     * written or anything is sent.
     */
    public static boolean createBuilding(int buildType, long cityId, long buildingId, int posSeq) {
        ProtoPlayer.BuildReq.Builder build = ProtoPlayer.BuildReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.BUILDX);
        build.setCmd(cmd);
        build.setBuildingId(buildingId);
        build.setCityId(cityId);
        build.setType(ProtoBasis.eBuildingType.valueOf(buildType));
        ProtoPlayer.Position.Builder pos = ProtoPlayer.Position.newBuilder();
        pos.setX(posSeq);
        build.setPos(pos);
        Log.i("builder","---createBuilding: type:"+buildType+"--cityId:"+cityId);
        return socketSend(build.build().toByteArray(), SOCKETID_GAMEWORLD, 10);
    }

    /**
     * type must match an eCanSpeedup constant or the valueOf lookup yields null and the setter
     * throws. taskID and schemeId are passed through without checks.
     */
    public static boolean speedup(int type, long taskID, int schemeId) {

        ProtoPlayer.SpeedupReq.Builder speed = ProtoPlayer.SpeedupReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.SPEEDUP);
        speed.setCmd(cmd);
        speed.setTaskId(taskID);
        speed.setWhich(ProtoBasis.eCanSpeedup.valueOf(type));
        speed.setSchemeId(schemeId);

        return socketSend(speed.build().toByteArray(), SOCKETID_GAMEWORLD, 11);
    }

    /**
     * Sends a caller-built message under a caller-chosen header number. Nothing here checks that
     * reqCmd agrees with any instruction inside attackData. sendMailMessage, getVarData,
     * unionAttack and unionRecallCorps follow the same pass-through pattern.
     */
    public static boolean attack(ProtoPlayer.AttackData attackData, int reqCmd) {

        return socketSend(attackData.toByteArray(), SOCKETID_GAMEWORLD, reqCmd);
    }

    /**
     * The header number is read from the message's own instruction, so header and embedded command
     * always agree. For example, an instruction whose eCommand number is N is sent with header
     * command N.
     */
    public static boolean skillApply(ProtoPlayer.SkillApply skillApply)
    {
        byte[] netbodys = skillApply.toByteArray();
        int reqCmd = skillApply.getCmd().getCmd().getNumber();
        return socketSend(netbodys, SOCKETID_GAMEWORLD, reqCmd);
    }

    /**
     * The fit-up flag arrives as an enum rather than an int, so unlike the valueOf-based methods
     * there is no lookup here that can fail.
     */
    public static boolean userEquipment(ProtoPlayer.Equipment equip, ProtoBasis.eFitUpFlag fitupFlag) {

        ProtoPlayer.EquipFitUp.Builder fitup = ProtoPlayer.EquipFitUp.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.FIT_UP);
        fitup.setCmd(cmd);
        fitup.setEquip(equip);
        fitup.setFlag(fitupFlag);

        return socketSend(fitup.build().toByteArray(), SOCKETID_GAMEWORLD, 25);
    }

    public static boolean strengthenEquipment(ProtoPlayer.Equipment equip) {
        ProtoPlayer.EquipStrengthen.Builder strength = ProtoPlayer.EquipStrengthen.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.STRENGTHEN);
        strength.setCmd(cmd);
        strength.setEquip(equip);

        return socketSend(strength.build().toByteArray(), SOCKETID_GAMEWORLD, 26);
    }

    /**
     * Positions are copied one by one into the repeated field. An empty list still sends a
     * GET_TILES request carrying no positions, and a null list throws at size() before anything is
     * sent.
     */
    public static boolean getTiles(List<ProtoPlayer.Position> posList) {

        ProtoPlayer.TilesReq.Builder tiles = ProtoPlayer.TilesReq.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_TILES);
        tiles.setCmd(cmd);

        for(int i = 0; i < posList.size(); ++i) {
            ProtoPlayer.Position pos = posList.get(i);
            tiles.addPos(pos);
        }

        return socketSend(tiles.build().toByteArray(), SOCKETID_GAMEWORLD, 37);
    }

    /**
     * A CommonReq carries only the instruction. Many parameterless requests below use this same
     * shape and differ only in their eCommand and header number.
     */
    public static boolean getGameWorldSrvList() {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_SERVER_LIST);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);

        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 38);

    }

    /**
     * Sets both coordinates of the destination, unlike createBuilding, which fills in only x.
     */
    public static boolean scout(int x, int y) {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.SCOUT);

        ProtoPlayer.Position.Builder pos = ProtoPlayer.Position.newBuilder();
        pos.setX(x);
        pos.setY(y);

        ProtoPlayer.ScoutReq.Builder scoutReq = ProtoPlayer.ScoutReq.newBuilder();
        scoutReq.setCmd(cmd);
        scoutReq.setDestPos(pos);

        return socketSend(scoutReq.build().toByteArray(), SOCKETID_GAMEWORLD, 19);

    }

    /**
     * The caller chooses the header number, so the same MyMessage type can be sent under different
     * commands.
     */
    public static boolean sendMailMessage(ProtoPlayer.MyMessage msg, int reqCmd) {
        return socketSend(msg.toByteArray(), SOCKETID_GAMEWORLD, reqCmd);
    }

    /**
     * Like skillApply, takes the header number from the request's own instruction, so the two can
     * never disagree.
     */
    public static boolean getGoods(ProtoPlayer.GoodsReq goodsReq)
    {
        ProtoBasis.Instruction reqCmd = goodsReq.getCmd();
        byte[] netbodys = goodsReq.toByteArray();
        return socketSend(netbodys, SOCKETID_GAMEWORLD, reqCmd.getCmd().getNumber());
    }

    /**
     * The forces branch message is attached as given; the player, city and barrack IDs identify
     * where the training happens. Sent with header command 46.
     */
    public static boolean TrainCorps(long playerId, long cityId, long barrackId, ProtoPlayer.ForcesBranch forcesBranch) {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.TRAINING_REQ);

        ProtoPlayer.TrainCorpsReq.Builder trainCorps = ProtoPlayer.TrainCorpsReq.newBuilder();
        trainCorps.setCmd(cmd);
        trainCorps.setPlayerId(playerId);
        trainCorps.setCityId(cityId);
        trainCorps.setBarrackId(barrackId);
        trainCorps.setForce(forcesBranch);

        return socketSend(trainCorps.build().toByteArray(), SOCKETID_GAMEWORLD, 46);
    }

    /**
     * queueCmd is used twice: as the eCommand inside the message (via valueOf) and as the raw
     * header number, so the two always agree. For queueCmd = N, the instruction carries eCommand N
     * and the header says N. A number outside eCommand, or a type outside eQueueType, makes
     * valueOf return null and the setter throw.
     */
    public static boolean queue(long cityId, int queueCmd, int type) {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.valueOf(queueCmd));

        ProtoPlayer.Queue.Builder quBuilder = ProtoPlayer.Queue.newBuilder();
        quBuilder.setCmd(cmd);
        quBuilder.setType(ProtoBasis.eQueueType.valueOf(type));
        quBuilder.setCityId(cityId);

        return socketSend(quBuilder.build().toByteArray(), SOCKETID_GAMEWORLD, queueCmd);
    }

    /**
     * Same dual use of reqCmd as queue: the same number becomes both the instruction's eCommand
     * and the header command, and it must be a valid eCommand number.
     */
    public static boolean endTask(long taskId, int reqCmd) {

        ProtoBasis.Instruction.Builder instrct = ProtoBasis.Instruction.newBuilder();
        instrct.setCmd(ProtoBasis.eCommand.valueOf(reqCmd));

        ProtoPlayer.EndTask.Builder endTask = ProtoPlayer.EndTask.newBuilder();
        endTask.setCmd(instrct);
        endTask.setTaskId(taskId);

        return socketSend(endTask.build().toByteArray(), SOCKETID_GAMEWORLD, reqCmd);
    }

    /**
     * The four point counts are sent exactly as given; this method checks neither their sign nor
     * their sum.
     */
    public static boolean assignAttrPoints(int attackAttr, int defenseAttr, int speedAttr, int luckyAttr) {
        ProtoBasis.Instruction.Builder instruct = ProtoBasis.Instruction.newBuilder();
        instruct.setCmd(ProtoBasis.eCommand.ATTR_POINTS_ASSIGN_REQ);

        ProtoPlayer.AssignAttrPoints.Builder attr = ProtoPlayer.AssignAttrPoints.newBuilder();
        attr.setCmd(instruct);
        attr.setToAttack(attackAttr);
        attr.setToDefense(defenseAttr);
        attr.setToSpeed(speedAttr);
        attr.setToLucky(luckyAttr);

        return socketSend(attr.build().toByteArray(), SOCKETID_GAMEWORLD, 49);
    }


    /**
     * Resource amounts are appended one at a time. An empty list sends a transfer between the two
     * cities with no amounts, and a null list throws at size().
     */
    public static boolean transportRes(long from, long to, List<ProtoBasis.ResAmount> resAmounts) {
        ProtoBasis.Instruction.Builder instruct = ProtoBasis.Instruction.newBuilder();
        instruct.setCmd(ProtoBasis.eCommand.TRANSPORT_RES);

        ProtoPlayer.TransportResReq.Builder tranBuilder = ProtoPlayer.TransportResReq.newBuilder();
        tranBuilder.setCmd(instruct);
        tranBuilder.setFromCity(from);
        tranBuilder.setToCity(to);
        for(int i = 0; i < resAmounts.size(); ++i) {
            ProtoBasis.ResAmount res = resAmounts.get(i);
            tranBuilder.addResAmount(res);
        }

        return socketSend(tranBuilder.build().toByteArray(), SOCKETID_GAMEWORLD, 53);
    }

    /**
     * from is an int here, while city IDs elsewhere in this class are longs. It is sent unchanged
     * with the WITHDRAW_TROOPS instruction and header command 52.
     */
    public static boolean withdrawTroops(int from) {
        ProtoBasis.Instruction.Builder instruct = ProtoBasis.Instruction.newBuilder();
        instruct.setCmd(ProtoBasis.eCommand.WITHDRAW_TROOPS);

        ProtoPlayer.WithdrawTroopsReq.Builder withdrawBuilder = ProtoPlayer.WithdrawTroopsReq.newBuilder();
        withdrawBuilder.setCmd(instruct);
        withdrawBuilder.setFrom(from);

        return socketSend(withdrawBuilder.build().toByteArray(), SOCKETID_GAMEWORLD, 52);
    }

    /**
     * Parameterless CommonReq with the GET_FRIENDS instruction, sent with header command 67.
     */
    public static boolean getFriendsList() {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_FRIENDS);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);

        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 67);
    }

    /**
     * seekCnt is sent as the requested count without any bounds check.
     */
    public static boolean getSeekFriendsList(int seekCnt) {
        ProtoPlayer.SeekBlindly.Builder seekFriends = ProtoPlayer.SeekBlindly.newBuilder();
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.BLIND_SEEK);
        seekFriends.setCmd(cmd);
        seekFriends.setCount(seekCnt);

        return socketSend(seekFriends.build().toByteArray(), SOCKETID_GAMEWORLD, 56);
    }

    /**
     * Despite the method name, the instruction is GET_FANS; it is sent as a plain CommonReq with
     * header command 57.
     */
    public static boolean getRequestFriendsList() {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_FANS);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);

        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 57);
    }

    /**
     * Caller-built message with a fixed header command (54); makeFriend and dissolveFriendship add
     * no instruction of their own.
     */
    public static boolean makeFriend(ProtoPlayer.MakeFriend value) {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 54);
    }

    public static boolean dissolveFriendship(ProtoPlayer.DissolveFriendship value) {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 55);
    }

    /**
     * The whole collection goes either to the acceptees or to the rejectees, chosen by isPass.
     * Accepting some IDs and rejecting others therefore takes two calls.
     */
    public static boolean replyMakeFriend(Iterable<? extends Long> value, boolean isPass) {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.REPLY_MAKE_FRIEND);

        ProtoPlayer.ReplyMakeFriend.Builder replyMakeFriend = ProtoPlayer.ReplyMakeFriend.newBuilder();
        replyMakeFriend.setCmd(cmd);
        if (isPass) {
            replyMakeFriend.addAllAcceptees(value);
        } else {
            replyMakeFriend.addAllRejectees(value);
        }

        return socketSend(replyMakeFriend.build().toByteArray(), SOCKETID_GAMEWORLD, 58);
    }

    /**
     * Sent as given with header command 12; any instruction inside chatData is the caller's
     * responsibility.
     */
    public static boolean chat(ProtoPlayer.ChatData chatData) {
        return socketSend(chatData.toByteArray(), SOCKETID_GAMEWORLD, 12);
    }

    /**
     * Builds the GetEnabledJobs message from a job type. The overload below sends a prebuilt
     * message; both use header command 63.
     */
    public static boolean getEnabledJobs(ProtoBasis.eJobType JobType) {

        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();

        cmd.setCmd(ProtoBasis.eCommand.GET_ENABLED_JOBS);
        ProtoPlayer.GetEnabledJobs.Builder getjobs = ProtoPlayer.GetEnabledJobs.newBuilder();
        getjobs.setCmd(cmd);
        getjobs.setType(JobType);

        return socketSend(getjobs.build().toByteArray(), SOCKETID_GAMEWORLD, 63);
    }

    /**
     * Prebuilt variant of getEnabledJobs. It sets no instruction, so the caller's message must
     * already carry one.
     */
    public static boolean getEnabledJobs(ProtoPlayer.GetEnabledJobs value) {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 63);
    }

    /**
     * Builds a FinishJob with the job and the current city. The overload below sends a prebuilt
     * one; both use header command 66.
     */
    public static boolean finishJob(int jobId, long cityId)
    {

        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();

        cmd.setCmd(ProtoBasis.eCommand.FINISH_JOB);
        ProtoPlayer.FinishJob.Builder getRewards = ProtoPlayer.FinishJob.newBuilder();
        getRewards.setCmd(cmd);
        getRewards.setJobId(jobId);
        getRewards.setCurCityId(cityId);

        return socketSend(getRewards.build().toByteArray(), SOCKETID_GAMEWORLD, 66);
    }

    /**
     * Prebuilt variant of finishJob, sent unchanged with header command 66.
     */
    public static boolean finishJob(ProtoPlayer.FinishJob value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 66);
    }

    /**
     * reqCmd serves both as the eCommand in the instruction and as the header number, so both
     * lookups rely on it being a valid eCommand number.
     */
    public static boolean consign(ProtoPlayer.Commodity commodity, int reqCmd){
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.valueOf(reqCmd));

        ProtoPlayer.Consign.Builder conbuilder = ProtoPlayer.Consign.newBuilder();
        conbuilder.setCmd(cmd);
        conbuilder.setGoods(commodity);

        return socketSend(conbuilder.build().toByteArray(), SOCKETID_GAMEWORLD, reqCmd);

    }



    /**
     * Wraps the commodity with a fixed SELL_TO_SYS instruction and header command 60.
     */
    public static boolean SellToSystem(ProtoPlayer.Commodity commodity){
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.SELL_TO_SYS);

        ProtoPlayer.SellToSys.Builder sellBuilder = ProtoPlayer.SellToSys.newBuilder();
        sellBuilder.setCmd(cmd);
        sellBuilder.setGoods(commodity);

        return socketSend(sellBuilder.build().toByteArray(), SOCKETID_GAMEWORLD, 60);
    }


    /**
     * The Buy message is sent as built by the caller. allianceBuyRes, personalBuyRes and
     * buyShakeMoneyTree send the same message type under different header numbers.
     */
    public static boolean BuyCommodity(ProtoPlayer.Buy buy){
        return socketSend(buy.toByteArray(), SOCKETID_GAMEWORLD, 61);
    }

    /**
     * Header number taken from the message's own instruction, the same derivation as skillApply
     * and getGoods.
     */
    public static boolean SelectPurchaseScheme(ProtoPlayer.SelectPurchaseScheme SelectScheme){
        ProtoBasis.Instruction instruction =  SelectScheme.getCmd();
        ProtoBasis.eCommand cmd = instruction.getCmd();
        byte[] netbodys = SelectScheme.toByteArray();
        return socketSend(netbodys, SOCKETID_GAMEWORLD, cmd.getNumber());
    }

    /**
     * Sends both the name and the player ID. A null name throws in the protobuf string setter.
     */
    public static boolean  getAnyoneActor(String name, long playerId){

        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_ACTOR_BY_NAME);

        ProtoPlayer.GetActor.Builder actorbuilder =  ProtoPlayer.GetActor.newBuilder();
        actorbuilder.setCmd(cmd);
        actorbuilder.setName(name);
        actorbuilder.setPlayerId(playerId);

        return socketSend(actorbuilder.build().toByteArray(), SOCKETID_GAMEWORLD, 68);

    }


    /**
     * Pass-through with a caller-chosen header number; nothing checks it against the request's
     * contents.
     */
    public static boolean getVarData(ProtoPlayer.VarDatPackReq varPackReq, final int reqCmd) {
        return socketSend(varPackReq.toByteArray(), SOCKETID_GAMEWORLD, reqCmd);
    }


    /**
     * type must be a valid ePlacardType number or valueOf yields null and the setter throws.
     * rowCount is sent as the firstNth field unchanged.
     */
    public static boolean getRanking(int type, int rowCount)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_RANK_INFO);
        ProtoPlayer.RankInfoReq.Builder rankReqBuilder = ProtoPlayer.RankInfoReq.newBuilder();
        rankReqBuilder.setCmd(cmd);
        rankReqBuilder.setType(ProtoBasis.ePlacardType.valueOf(type));
        rankReqBuilder.setFirstNth(rowCount);

        return socketSend(rankReqBuilder.build().toByteArray(), SOCKETID_GAMEWORLD, 14);
    }


    /**
     * The task ID is written twice, into the instruction's id and into the Maillist taskId field,
     * so both fields carry the same value.
     */
    public static boolean getMailList(long taskId)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_MAILLIST);
        cmd.setId(taskId);

        ProtoPlayer.Maillist.Builder maillist = ProtoPlayer.Maillist.newBuilder();
        maillist.setCmd(cmd);
        maillist.setTaskId(taskId);
        return socketSend(maillist.build().toByteArray(), SOCKETID_GAMEWORLD, 15);

    }



    /**
     * cmdType is both the eCommand inside the CommonReq and the header number, so the two always
     * match.
     */
    public static boolean getRedAlertMsgs(int cmdType)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.valueOf(cmdType));
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        byte[] netbodys = commonReq.build().toByteArray();
        return socketSend(netbodys, SOCKETID_GAMEWORLD, cmdType);
    }

    /**
     * The alliance requests from here on use header numbers from 2000 upward. Many of them are
     * parameterless CommonReq messages that differ only in instruction and header.
     */
    public static boolean quitAlliance()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_QUIT_ALLIANCE);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 2003);
    }

    /**
     * Caller-built invitation sent unchanged with header command 2024.
     */
    public static boolean inviteToJoin(ProtoAlliance.InviteToJoin value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2024);
    }

    /**
     * Parameterless CommonReq with the AL_DISSOLVE_ALLIANCE instruction and header command 2001.
     */
    public static boolean dismissAlliance()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_DISSOLVE_ALLIANCE);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 2001);
    }

    /**
     * Uses the ModifyPoster message type even though the text is an intro. Only the
     * AL_MODIFY_INTRO instruction and header command 2034 distinguish it from modifyNotice.
     */
    public static boolean modifyIntro(String intro)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_MODIFY_INTRO);
        ProtoAlliance.ModifyPoster.Builder modify = ProtoAlliance.ModifyPoster.newBuilder();
        modify.setCmd(cmd);
        modify.setNewPoster(intro);
        return socketSend(modify.build().toByteArray(), SOCKETID_GAMEWORLD, 2034);
    }

    /**
     * Same ModifyPoster shape as modifyIntro, but with the AL_MODIFY_POSTER instruction and header
     * command 2033.
     */
    public static boolean modifyNotice(String notice)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_MODIFY_POSTER);
        ProtoAlliance.ModifyPoster.Builder modify = ProtoAlliance.ModifyPoster.newBuilder();
        modify.setCmd(cmd);
        modify.setNewPoster(notice);
        return socketSend(modify.build().toByteArray(), SOCKETID_GAMEWORLD, 2033);
    }

    /**
     * Parameterless CommonReq with the AL_GET_APPLICANTS instruction and header command 2035.
     */
    public static boolean getApplyList()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_GET_APPLICANTS);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 2035);
    }

    /**
     * Like replyMakeFriend, the whole collection is either accepted or rejected according to
     * isPass, so mixed decisions need two calls.
     */
    public static boolean AuditMember(Iterable<? extends Long> values, boolean isPass)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_AUDIT_MEMBER);
        ProtoAlliance.AuditMember.Builder auditMember = ProtoAlliance.AuditMember.newBuilder();
        auditMember.setCmd(cmd);
        if (isPass) {
            auditMember.addAllAcceptees(values);
        } else {
            auditMember.addAllRejectees(values);
        }
        return socketSend(auditMember.build().toByteArray(), SOCKETID_GAMEWORLD, 2002);
    }

    /**
     * GetMemberInfo carries only its instruction here; no alliance or member ID is set.
     */
    public static boolean getMemberInfo()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_GET_MEMBER_INFO);
        ProtoAlliance.GetMemberInfo.Builder getMemberInfo = ProtoAlliance.GetMemberInfo.newBuilder();
        getMemberInfo.setCmd(cmd);
        return socketSend(getMemberInfo.build().toByteArray(), SOCKETID_GAMEWORLD, 2022);
    }

    /**
     * The successor ID is carried twice, as the instruction's id and as the message's successorId
     * field. promoteAssistant, retireAssistant and expelMember follow the same pattern.
     */
    public static boolean demiseAlliance(long successorId)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_DEMISE);
        cmd.setId(successorId);
        ProtoAlliance.DemiseAlliance.Builder demiseAlliance = ProtoAlliance.DemiseAlliance.newBuilder();
        demiseAlliance.setCmd(cmd);
        demiseAlliance.setSuccessorId(successorId);
        demiseAlliance.setCmd(cmd);
        return socketSend(demiseAlliance.build().toByteArray(), SOCKETID_GAMEWORLD, 2004);
    }

    /**
     * The player ID goes into both the instruction id and the playerId field before sending with
     * header command 2005.
     */
    public static boolean promoteAssistant(long playerId)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_PROMOTE_ASSISTANT);
        cmd.setId(playerId);
        ProtoAlliance.PromoteAssistant.Builder promoteAssistant = ProtoAlliance.PromoteAssistant.newBuilder();
        promoteAssistant.setCmd(cmd);
        promoteAssistant.setPlayerId(playerId);
        promoteAssistant.setCmd(cmd);
        return socketSend(promoteAssistant.build().toByteArray(), SOCKETID_GAMEWORLD, 2005);
    }

    /**
     * The assistant ID goes into both the instruction id and the assistantId field; sent with
     * header command 2006.
     */
    public static boolean retireAssistant(long assistantId)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_RETIRE_ASSISTANT);
        cmd.setId(assistantId);
        ProtoAlliance.RetireAssistant.Builder retireAssistant = ProtoAlliance.RetireAssistant.newBuilder();
        retireAssistant.setCmd(cmd);
        retireAssistant.setAssistantId(assistantId);
        retireAssistant.setCmd(cmd);
        return socketSend(retireAssistant.build().toByteArray(), SOCKETID_GAMEWORLD, 2006);
    }

    /**
     * The member ID goes into both the instruction id and the memberId field; sent with header
     * command 2013.
     */
    public static boolean expelMember(long memberId)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_EXPEL_MEMBER);
        cmd.setId(memberId);
        ProtoAlliance.ExpelMember.Builder expelMember = ProtoAlliance.ExpelMember.newBuilder();
        expelMember.setCmd(cmd);
        expelMember.setMemberId(memberId);
        expelMember.setCmd(cmd);
        return socketSend(expelMember.build().toByteArray(), SOCKETID_GAMEWORLD, 2013);
    }


    /**
     * Caller-built application sent unchanged with header command 2023.
     */
    public static boolean applyToJoin(ProtoAlliance.ApplyToJoin value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2023);
    }

    /**
     * Caller-built creation request sent unchanged with header command 2000.
     */
    public static boolean createAlliance(ProtoAlliance.CreateAlliance value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2000);
    }

    /**
     * Parameterless CommonReq with the AL_UPGRADE_LEVEL instruction and header command 2011.
     */
    public static boolean upgradeLevel()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_UPGRADE_LEVEL);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 2011);
    }

    /**
     * Caller-built list request; any paging or filtering lives in the message itself.
     */
    public static boolean getAllianceList(ProtoAlliance.AllianceListReq value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2038);
    }

    public static boolean donateRes(ProtoAlliance.DonateRes value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2014);
    }

    /**
     * Reuses the player GoodsReq message type, but with the fixed alliance header number 2037
     * instead of the number derived from its instruction as getGoods does.
     */
    public static boolean getAllianceItems(ProtoPlayer.GoodsReq value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2037);
    }

    public static boolean exchangeMaterial(ProtoAlliance.DonateItem value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2017);
    }

    public static boolean donateCorps(ProtoAlliance.DonateCorps value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2016);
    }

    /**
     * Mirrors TrainCorps for the alliance: only the forces branch is sent, with no player, city or
     * barrack IDs.
     */
    public static boolean trainAllyTroops(ProtoPlayer.ForcesBranch value)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_TRAIN_TROOPS);
        ProtoAlliance.TrainAllyTroops.Builder trainAllyTroops = ProtoAlliance.TrainAllyTroops.newBuilder();
        trainAllyTroops.setCmd(cmd);
        trainAllyTroops.setForce(value);
        return socketSend(trainAllyTroops.build().toByteArray(), SOCKETID_GAMEWORLD, 2012);
    }

    /**
     * AlUpgradeReq always carries the upgradable kind TECH here, so the receiver reads the
     * whichTech field.
     */
    public static boolean upgradeAllyTech(ProtoBasis.eAllianceTech value)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_UPGRADE_TECH);
        ProtoAlliance.AlUpgradeReq.Builder upgradeAllyTech = ProtoAlliance.AlUpgradeReq.newBuilder();
        upgradeAllyTech.setCmd(cmd);
        upgradeAllyTech.setWhichTech(value);
        upgradeAllyTech.setWhich(ProtoBasis.eUpgradable.TECH);
        return socketSend(upgradeAllyTech.build().toByteArray(), SOCKETID_GAMEWORLD, 2010);
    }

    /**
     * Same AlUpgradeReq type as upgradeAllyTech, but the upgradable kind is fixed to
     * TACTICAL_DEPLOY and the battle array field is filled instead of the tech.
     */
    public static boolean upgradeAllyBattleArray(ProtoBasis.eBattleArray value)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_UPGRADE_BATTLE_ARRAY);
        ProtoAlliance.AlUpgradeReq.Builder upgradeAllyBattleArray = ProtoAlliance.AlUpgradeReq.newBuilder();
        upgradeAllyBattleArray.setCmd(cmd);
        upgradeAllyBattleArray.setBattleArray(value);
        upgradeAllyBattleArray.setWhich(ProtoBasis.eUpgradable.TACTICAL_DEPLOY);
        return socketSend(upgradeAllyBattleArray.build().toByteArray(), SOCKETID_GAMEWORLD, 2039);
    }

    /**
     * Caller-built events request sent unchanged with header command 2036.
     */
    public static boolean getAllianceEvents(ProtoAlliance.AllianceEventsReq value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2036);
    }

    /**
     * Caller-built request sent unchanged with header command 2021.
     */
    public static boolean getAllianceInfo(ProtoAlliance.GetAllianceInfo value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2021);
    }

    public static boolean allianceBuyRes(ProtoPlayer.Buy value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2031);
    }

    /**
     * Same Buy message type as allianceBuyRes, sent under the personal header number 83 instead of
     * 2031.
     */
    public static boolean personalBuyRes(ProtoPlayer.Buy value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 83);
    }

    /**
     * Caller-built SpeedupReq sent under the alliance header number 2030; its instruction is not
     * checked against it.
     */
    public static boolean allianceSpeedUp(ProtoPlayer.SpeedupReq value) {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2030);
    }

    /**
     * Alliance counterpart of queue without a city ID. reqCmd is again both the eCommand and the
     * header number, and type must be a valid eQueueType number.
     */
    public static boolean allianceQueue(int reqCmd, int type) {

        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.valueOf(reqCmd));

        ProtoAlliance.AllianceQueue.Builder quBuilder = ProtoAlliance.AllianceQueue.newBuilder();
        quBuilder.setCmd(cmd);
        quBuilder.setType(ProtoBasis.eQueueType.valueOf(type));
        byte[] netbodys = quBuilder.build().toByteArray();
        return socketSend(netbodys, SOCKETID_GAMEWORLD, reqCmd);

    }
    /**
     * The CommonReq must already carry its instruction, since none is added here.
     */
    public static boolean getAllianceVarData(ProtoBasis.CommonReq value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2043);
    }

    public static boolean getAllianceMapCityInfo(ProtoAlliance.GetAllianceInfoByPos value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2040);
    }

    /**
     * Parameterless CommonReq with the AL_GET_TERRITORY instruction and header command 2041.
     */
    public static boolean getUnionTerritoryList()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_GET_TERRITORY);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 2041);
    }

    /**
     * Header number chosen by the caller, as with attack.
     */
    public static boolean unionAttack(ProtoAlliance.AllianceAttack attackData, int reqCmd) {

        return socketSend(attackData.toByteArray(), SOCKETID_GAMEWORLD, reqCmd);
    }


    /**
     * Header number chosen by the caller, as with attack.
     */
    public static boolean unionRecallCorps(ProtoAlliance.AllianceRecallCorps recallData, int reqCmd) {

        return socketSend(recallData.toByteArray(), SOCKETID_GAMEWORLD, reqCmd);
    }


    /**
     * The territory ID is written into the message's pos field as a single int, not as a Position
     * message.
     */
    public static boolean unionCedeLand(int territoryId)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_CEDE_LAND);
        ProtoAlliance.CedeLand.Builder cedeLand = ProtoAlliance.CedeLand.newBuilder();
        cedeLand.setCmd(cmd);
        cedeLand.setPos(territoryId);
        return socketSend(cedeLand.build().toByteArray(), SOCKETID_GAMEWORLD, 2029);
    }

    /**
     * The position is attached as given with the GIVE_UP instruction and header command 84.
     */
    public static boolean GiveLandUp(ProtoPlayer.Position position)
    {

        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GIVE_UP);
        ProtoPlayer.GiveLandUp.Builder giveupland = ProtoPlayer.GiveLandUp.newBuilder();
        giveupland.setCmd(cmd);
        giveupland.setWhere(position);
        return socketSend(giveupland.build().toByteArray(), SOCKETID_GAMEWORLD, 84);

    }

    /**
     * whereId is written into the tileId field; curCityId is sent as the city ID field alongside
     * the new city's name, which must not be null.
     */
    public static boolean createNewCity(int whereId, String cityName, long curCityId)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.CREATE_NEW_CITY);
        ProtoPlayer.CreateNewCity.Builder createCity = ProtoPlayer.CreateNewCity.newBuilder();
        createCity.setCmd(cmd);
        createCity.setTileId(whereId);
        createCity.setName(cityName);
        createCity.setCityId(curCityId);
        return socketSend(createCity.build().toByteArray(), SOCKETID_GAMEWORLD, 81);

    }

    /**
     * Sends the city to move and its destination with the MOVE_CAPITAL instruction and header
     * command 18.
     */
    public static boolean migrateCity(long cityId, ProtoPlayer.Position destPos)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.MOVE_CAPITAL);
        ProtoPlayer.CapitalMove.Builder capitalmove = ProtoPlayer.CapitalMove.newBuilder();
        capitalmove.setCmd(cmd);
        capitalmove.setCityId(cityId);
        capitalmove.setDestPos(destPos);
        return socketSend(capitalmove.build().toByteArray(), SOCKETID_GAMEWORLD, 18);
    }

    /**
     * The caller supplies the instruction, so the embedded command may vary, but the header number
     * is always 33.
     */
    public static boolean CancelTask( ProtoBasis.Instruction instruct,long taskId){
        ProtoPlayer.CancelTask.Builder  cancelBuilder = ProtoPlayer.CancelTask.newBuilder();
        cancelBuilder.setCmd(instruct);
        cancelBuilder.setTaskId(taskId);

        return socketSend(cancelBuilder.build().toByteArray(), SOCKETID_GAMEWORLD, 33 );


    }

    /**
     * Both names are optional and each is set only when non-null, because protobuf string setters
     * throw on null. With both null, the request carries only the instruction.
     */
    public static boolean whereAreYou(String playerName, String cityName){
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.WHERE_ARE_YOU);
        ProtoPlayer.WhereAreYou.Builder builder1 = ProtoPlayer.WhereAreYou.newBuilder();
        builder1.setCmd(cmd);
        if(playerName != null){
            builder1.setPlayerName(playerName);
        }
        if(cityName != null){
            builder1.setCityName(cityName);
        }
        return socketSend(builder1.build().toByteArray(), SOCKETID_GAMEWORLD, 88);
    }

    /**
     * Caller-built MarkAsReadReq sent unchanged with header command 47.
     */
    public static boolean mailMarked(ProtoPlayer.MarkAsReadReq readReq){
        return socketSend(readReq.toByteArray(), SOCKETID_GAMEWORLD, 47);
    }

    /**
     * The player and alliance variants send the same SetDefensiveBattleArray type; only the header
     * number differs (95 here, 2046 below).
     */
    public static boolean setDefensiveBattleArray(ProtoPlayer.SetDefensiveBattleArray set){
        return socketSend(set.toByteArray(), SOCKETID_GAMEWORLD, 95);
    }
    public static boolean setUnionDefensiveBattleArray(ProtoPlayer.SetDefensiveBattleArray set)
    {
        return socketSend(set.toByteArray(), SOCKETID_GAMEWORLD, 2046);
    }

    /**
     * Uses the NewcomerGuideInfo message with header command 89; the V3 method below uses
     * NewcomerGuideInfoV2 with its own instruction and header 109.
     */
    public static boolean setNewcomerGuideInfo(boolean isFinish, int stage){
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.SET_NEWCOMER_GUIDE_INFO);

        ProtoPlayer.NewcomerGuideInfo.Builder NewcomerInfo = ProtoPlayer.NewcomerGuideInfo.newBuilder();
        NewcomerInfo.setCmd(cmd);
        NewcomerInfo.setIsFinished(isFinish);
        NewcomerInfo.setStage(stage);


        return socketSend(NewcomerInfo.build().toByteArray(), SOCKETID_GAMEWORLD, 89);
    }

    /**
     * The V3 instruction is paired with the NewcomerGuideInfoV2 message type. Keep this pairing
     * and header 109 together if either changes.
     */
    public static boolean setNewcomerGuideInfoV3(boolean isFinish, int stage) {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.SET_NEWCOMER_GUIDE_INFO_V3);
        ProtoPlayer.NewcomerGuideInfoV2.Builder NewcomerInfo = ProtoPlayer.NewcomerGuideInfoV2.newBuilder();
        NewcomerInfo.setCmd(cmd);
        NewcomerInfo.setIsFinished(isFinish);
        NewcomerInfo.setStage(stage);

        return socketSend(NewcomerInfo.build().toByteArray(), SOCKETID_GAMEWORLD, 109);
    }

    /**
     * The only request sent on the version-verify socket. It logs the serialized body size at
     * error level before queuing it with header command 90.
     */
    public static boolean VersionInfoVerify(ProtoLogin.VersionInfo verInfo) {

        byte[] netbodys = verInfo.toByteArray();
        Log.e("verifier -----","body size is ---> " + netbodys.length);
        return socketSend(netbodys, SOCKETID_VERSION_VERIFY, 90);
    }

    /**
     * Parameterless CommonReq with the RESET_SKILL_POINTS instruction and header command 91.
     */
    public static boolean ResetSkillPoints()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.RESET_SKILL_POINTS);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 91);
    }

    public static boolean buyLoyalty(ProtoPlayer.BuyLoyalty value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 96);
    }

    /**
     * Goes out on the login socket, like userLogin, but with an AUTHENTICATE instruction and
     * header command 93. Null session or user ID strings throw in the protobuf setters.
     */
    public static boolean LoginPtmAuthentication(String session_id, String uin, ProtoLogin.Account account){
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AUTHENTICATE);
        ProtoLogin.Authentication.Builder authentication = ProtoLogin.Authentication.newBuilder();
        authentication.setCmd(cmd);
        authentication.setSessionId(session_id);
        authentication.setUid(uin);
        authentication.setAccount(account);
        return socketSend(authentication.build().toByteArray(), SOCKETID_LOGIN, 93);
    }

    /**
     * Parameterless CommonReq with the CANCEL_AVOID_WAR instruction and header command 97.
     */
    public static boolean CancelFreeWarSet() {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.CANCEL_AVOID_WAR);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 97);
    }

    /**
     * Caller-built forwarding message sent unchanged with header command 100.
     */
    public static boolean forwardMail(ProtoPlayer.MailForwarding value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 100);
    }

    /**
     * The player variant uses header 103 and the alliance variant below uses 2048, both with the
     * same message type.
     */
    public static boolean spendGoldAutoBuyFood(ProtoPlayer.SpendGoldAutoBuyFood value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 103);
    }

    public static boolean unionSpendGoldAutoBuyFood(ProtoPlayer.SpendGoldAutoBuyFood value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2048);
    }

    //公会每日赠送
    public static boolean unionEveryDayGift(int jobId)
    {

        // Reuses the FinishJob message with an AL_FINISH_JOB instruction and header command 2049.
        // Unlike finishJob, it sets no current city ID.
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.AL_FINISH_JOB);
        ProtoPlayer.FinishJob.Builder getRewards = ProtoPlayer.FinishJob.newBuilder();
        getRewards.setCmd(cmd);
        getRewards.setJobId(jobId);
        return socketSend(getRewards.build().toByteArray(), SOCKETID_GAMEWORLD, 2049);
    }

    /**
     * Parameterless CommonReq with the GET_COMMODITY_IDS instruction and header command 110.
     */
    public static boolean getCommodityIDlist()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_COMMODITY_IDS);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 110);
    }

    /**
     * CfgNo goes into the itemCfgNo field unchanged; sent with header command 111.
     */
    public static boolean getCommodityInfo(int CfgNo)
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_COMMODITY_BY_CFGNO);
        ProtoPlayer.CommodityByCfgNoReq.Builder commodityReq = ProtoPlayer.CommodityByCfgNoReq.newBuilder();
        commodityReq.setCmd(cmd);
        commodityReq.setItemCfgNo(CfgNo);
        return socketSend(commodityReq.build().toByteArray(), SOCKETID_GAMEWORLD, 111);
    }

    public static boolean useItem(ProtoPlayer.UseItemReq value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 104);
    }

    /**
     * Takes a Maillist message rather than a dedicated type; it is sent unchanged with header
     * command 107.
     */
    public static boolean getShakeMoneyTree(ProtoPlayer.Maillist value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 107);
    }

    public static boolean getItem(ProtoPlayer.GetItems value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 108);
    }

    public static boolean buyShakeMoneyTree(ProtoPlayer.Buy value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 106);
    }

    public static boolean unionGetJobs(ProtoPlayer.GetEnabledJobs value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 2050);
    }

    /**
     * Parameterless CommonReq with the GET_SCENARIO_INFO instruction and header command 112.
     */
    public static boolean getScenarioInfo()
    {
        ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        cmd.setCmd(ProtoBasis.eCommand.GET_SCENARIO_INFO);
        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmd);
        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, 112);
    }

    public static boolean challengeScenario(ProtoPlayer.ChallengeReq value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 113);
    }

    /**
     * Reuses the SelectPurchaseScheme type, but with the fixed header 114 instead of the number
     * derived from its instruction as SelectPurchaseScheme does.
     */
    public static boolean renewVigor(ProtoPlayer.SelectPurchaseScheme value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 114);
    }

    public static boolean craftEquip(ProtoPlayer.EquipCraftReq value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 115);

    }

    public static boolean modifyPassword(ProtoPlayer.PasswordMod value)
    {
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 122);

    }
    // 活动、日常和爵位
    public static boolean getActivities(ProtoBasis.CommonReq value){
        // Caller-built CommonReq sent with header command 116; the caller must set its
        // instruction.
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 116);
    }

    // 完成活动爵位日常
    public static boolean finishActivity(ProtoPlayer.FinishJob value){
        // Reuses the FinishJob type under header command 117 instead of finishJob's 66.
        return socketSend(value.toByteArray(), SOCKETID_GAMEWORLD, 117);
    }

    /**
     * Generic parameterless request. cmd becomes both the eCommand inside a bare CommonReq and the
     * header number, so it must be a valid eCommand number or valueOf yields null and the setter
     * throws.
     */
    public static boolean sendCmd(long playerId, int cmd) {

        ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
        cmdBuilder.setCmd(ProtoBasis.eCommand.valueOf(cmd));

        ProtoBasis.CommonReq.Builder commonReq = ProtoBasis.CommonReq.newBuilder();
        commonReq.setCmd(cmdBuilder);

        return socketSend(commonReq.build().toByteArray(), SOCKETID_GAMEWORLD, cmd);
    }


    /**
     * Frames and queues one request. The header records the body length (without the header) and
     * the command number, and the buffer is sized for exactly header plus body. For a 20-byte
     * body, mLen is 20 and the buffer holds 36 bytes. The method returns true as soon as the
     * request is handed to the factory, so the boolean every request method returns says nothing
     * about delivery.
     */
    private static boolean socketSend(byte[] netbodys, String socketId, int cmd) {
        NetFactory fac = NetFactory.instance();
        SocketSendRequest request = new SocketSendRequest();
        // mCmd and mSocketId repeat routing data outside the byte buffer, so the factory can pick
        // the connection without parsing the header.
        request.mCmd = cmd;
        request.mSocketId = socketId;
        int len = netbodys.length;
        NetPackage.PACKAGE_HEADER header = new NetPackage.PACKAGE_HEADER();
        // mLen counts only the body bytes; the 16 header bytes are added separately when the
        // buffer is sized.
        header.mLen = len;
        header.mCmdType = cmd;

        // 16-byte package header followed by the message body
        request.mSendBuffer = ByteBuffer.allocate(len + 16);
        // The serialized header must be exactly 16 bytes. More would overflow the fixed-size
        // buffer (BufferOverflowException on put), and fewer would leave zero bytes trailing after
        // the body.
        request.mSendBuffer.put(header.toByteArray(true));
        request.mSendBuffer.put(netbodys);
        ((Buffer) request.mSendBuffer).flip();

        // Queued asynchronously; any send failure surfaces through the factory and its listeners,
        // not through this method's return value.
        fac.asyncSend(request);
        return true;
    }

    /**
     * Prevents instantiation; every member is static.
     */
    private NetBusiness() {
    }


    /**
     * Closes the HTTP client and clears its listeners; mHttpIsInit is left as it is.
     */
    public static void stopHttpWork() {
        NetFactory fac = NetFactory.instance();
        fac.closeHttpClient();
        fac.clearHttpListener();
    }

    /**
     * Thin pass-through to the factory's HTTP listener registry.
     */
    public static void putHttpListener(HttpMsgListener listener) {
        NetFactory fac = NetFactory.instance();
        fac.putHttpListener(listener);
    }

    /**
     * Thin pass-through; registering the shared auto-response listener is left to startSocketWork,
     * which checks for an existing record first.
     */
    public static void PutSokcetListener(SocketMsgListener listener) {
        NetFactory fac = NetFactory.instance();
        fac.putSokcetListener(listener);
    }

    /**
     * Thin pass-through to the factory's socket listener removal.
     */
    public static void RemoveSocketListener(SocketMsgListener listener) {
        NetFactory fac = NetFactory.instance();
        fac.removeSocketListener(listener);

    }

    /**
     * Thin pass-through to the factory's HTTP listener removal.
     */
    public static void RemoveHttpListener(HttpMsgListener listener) {
        NetFactory fac = NetFactory.instance();
        fac.removeHttpListener(listener);
    }

    /**
     * Reports 0 when the factory holds no reference-count record for the listener; otherwise
     * returns the record's count. The HttpMsgListener overload below works the same way.
     */
    public static int getObjectRefCount(SocketMsgListener listener) {
        int count = 0 ;
        NetFactory fac = NetFactory.instance();
        ObjectRefCount<SocketMsgListener> objectRefCount = fac.getObjectRefCount(listener);
        if(null != objectRefCount)
            count = objectRefCount.getRefCount();

        return count;
    }

    /**
     * HTTP listener counterpart; a missing record is reported as 0, the same as a record whose
     * count is zero.
     */
    public static int getObjectRefCount(HttpMsgListener listener) {
        int count = 0 ;
        NetFactory fac = NetFactory.instance();
        ObjectRefCount<HttpMsgListener> objectRefCount = fac.getObjectRefCount(listener);
        if(null != objectRefCount)
            count = objectRefCount.getRefCount();

        return count;
    }
}
