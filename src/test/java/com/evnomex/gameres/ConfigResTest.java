/*
 * Loads the game's CSV config tables from the app assets under Robolectric and checks that every
 * loader listed yields rows, that key-index headers put columns into the right fields, and that
 * the zip unpacker reports a cut-off archive as a failure. setUp resets VersionManager.cfgIsUpdate
 * and points GmEnter.files at the asset manager before taking the ConfigRes singleton. The big
 * test runs a name-to-loader map in insertion order, detects parse failures by the "csv load fail"
 * log prefix captured by ShadowLog, and judges emptiness with hasRows, which knows a few
 * single-record types and otherwise reflects over fields for any non-empty collection or map.
 */
package com.evnomex.gameres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evnomex.VersionManager;
import com.evnomex.activity.UnionTechnologyActivity;
import com.evnomex.gameres.resconfig.CityInitAttr;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gameres.resconfig.GameVersion;
import com.evnomex.gameres.resconfig.GeneralInitAttr;
import com.evnomex.gameres.resconfig.ItemsPriceFactors;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.model.ConsumeRes;
import com.evnomex.newfunction.GameDescConfig;
import com.evnomex.newfunction.GiftManage;
import com.evnomex.newfunction.PrayTreeManage;
import com.evnomex.tools.ZipUtils;

import androidplatform.AndroidFiles;

import gameengine.GmEnter;
import gameengine.utils.IntMap;
import gameengine.utils.ObjectMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The config tables under src/main/assets, read the way the game reads them: through ConfigRes
 * and the other loaders, with GmEnter.files set as platformLogo sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigResTest {

    /**
     * The ConfigRes singleton taken in setUp; all loaders except a few are reached through it.
     */
    private ConfigRes res;

    @Before
    public void setUp() {
        // A static flag, so it is reset before every test rather than left to whatever an earlier
        // test set.
        VersionManager.cfgIsUpdate = false;
        GmEnter.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
        // Taken after GmEnter.files is set, since the loaders read their files through it.
        res = ConfigRes.instance();
    }

    @Test
    public void everyLoaderReadsRowsFromTheAssets() throws Exception {
        // Copied to a final local so the lambdas below can capture it.
        final ConfigRes r = res;
        // A LinkedHashMap keeps insertion order, so loaders run, and failures are listed, in the
        // order written here.
        Map<String, Callable<Object>> loaders = new LinkedHashMap<>();
        loaders.put("keyindex.csv", () -> r.getKeyIndex(true));
        loaders.put("gametext.csv", () -> r.getGameText(true));
        loaders.put("guideCmd.csv", () -> r.getGuideCmdPack(true));
        loaders.put("guideWindow.csv", () -> r.getGuideWindowPack(true));
        loaders.put("guideIcon.csv", () -> r.getGuideIconPack(true));
        loaders.put("queuesize.csv", () -> r.getQueueSize(true));
        loaders.put("AnchorSpec.csv", () -> r.getAnchorSpec(true));
        loaders.put("BarrackUpgradeRes.csv", () -> r.getBarrackUpgrade(true));
        loaders.put("CellarUpgradeRes.csv", () -> r.getCellarUpgradeRes(true));
        loaders.put("CollegeUpgradeRes.csv", () -> r.getCollegeUpgradeRes(true));
        loaders.put("DepotUpgradeRes.csv", () -> r.getDepotUpgradeRes(true));
        loaders.put("GrangeUpgradeRes.csv", () -> r.getGrangeUpgradeRes(true));
        loaders.put("LumbermillUpgradeRes.csv", () -> r.getLumbermillUpgradeRes(true));
        loaders.put("MasionUpgradeRes.csv", () -> r.getMasionUpgradeRes(true));
        loaders.put("QuarryUpgradeRes.csv", () -> r.getQuarryUpgradeRes(true));
        loaders.put("ResidenceUpgradeRes.csv", () -> r.getResidenceUpgradeRes(true));
        loaders.put("SmeltryUpgradeRes.csv", () -> r.getSmeltryUpgradeRes(true));
        loaders.put("TowerUpgradeRes.csv", () -> r.getTowerUpgradeRes(true));
        loaders.put("PitfallUpgradeRes.csv", () -> r.getPitfallUpgradeRes(true));
        loaders.put("TechAtkUpgrade.csv", () -> r.getTechAtkUpgrade(true));
        loaders.put("TechLumberUpgrade.csv", () -> r.getTechLumberUpgrade(true));
        loaders.put("TechCoinageUpgrade.csv", () -> r.getTechCoinageUpgrade(true));
        loaders.put("TechMarksmanshipUpgrade.csv", () -> r.getTechMarksmanshipUpgrade(true));
        loaders.put("TechCityDefenseUpgrade.csv", () -> r.getTechDefenceUpgrade(true));
        loaders.put("TechDetectUpgrade.csv", () -> r.getTechDetectUpgrade(true));
        loaders.put("TechImplantationUpgrade.csv", () -> r.getTechGrowUpgrade(true));
        loaders.put("TechDefenceUpgrade.csv", () -> r.getTechGuardUpgrade(true));
        loaders.put("TechMarchingUpgrade.csv", () -> r.getTechMarchingUpgrade(true));
        loaders.put("TechExcavationUpgrade.csv", () -> r.getTechExcavationUpgrade(true));
        loaders.put("TechMetallurgyUpgrade.csv", () -> r.getTechMetallurgyUpgrade(true));
        // Ten union tech files: the map key drops the name's first character, while the loader
        // gets the full name.
        for (int i = 0; i < 10; i++) {
            final String name = UnionTechnologyActivity.getConfigFileName(i);
            loaders.put(name.substring(1), () -> r.getUnionTechUpgrade(name));
        }
        loaders.put("BaseCityInitAttr.csv", () -> r.getCityInitAttr(true));
        loaders.put("BattleArrayCounteraction.csv", () -> r.getBattleArrayCounteraction(true));
        loaders.put("BattleArrayFunction.csv", () -> r.getBattleArrayFunction(true));
        loaders.put("TowerLevel.csv", () -> r.getArrowTowerLevel(true));
        loaders.put("PitfallLevel.csv", () -> r.getTrapLevel(true));
        loaders.put("BattleArrayLevel.csv", () -> r.getBattlearrayLevel(true));
        loaders.put("AllianceBattleArrayLevel.csv", () -> r.getUnionBattlearrayLevel(true));
        loaders.put("CellarLevel.csv", () -> r.getCellarLevel(true));
        loaders.put("DepotLevel.csv", () -> r.getDepotLevel(true));
        loaders.put("EquipStrengthenLevel.csv", () -> r.getEquipStrengthenLevel(true));
        loaders.put("CollegeLevel.csv", () -> r.getCollegeLevel(true));
        loaders.put("ExploreEvent.csv", () -> r.getExploreEvent(true));
        loaders.put("SendEnvoyEvent.csv", () -> r.getSendEnvoyEvent(true));
        loaders.put("ForcesBranchStats.csv", () -> r.getForcesBranchStats(true));
        loaders.put("ForceTrainingRequried.csv", () -> r.getForceTrainingRequried(true));
        loaders.put("GeneralInitAttr.csv", () -> r.getGeneralInitAttr(true));
        loaders.put("ItemsAttribute.csv", () -> r.getItemsAttribute(true));
        loaders.put("LevelVsReputation.csv", () -> r.getLevelVsReputation(true));
        loaders.put("LurkMarchLevel.csv", () -> r.getLurkMarchLevel(true));
        loaders.put("MansionLevel.csv", () -> r.getMansionLevel(true));
        loaders.put("BuildingDesc.csv", () -> r.getBuildingDesc(true));
        loaders.put("OpenTreasureChestLevel.csv", () -> r.getOpenTreasureChestLevel(true));
        loaders.put("PersuasionLevel.csv", () -> r.getPersuasionLevel(true));
        loaders.put("PlayerLevelVsTownNum.csv", () -> r.getPlayerLevelVsTownNum(true));
        loaders.put("Rejuvenation.csv", () -> r.getRejuvenation(true));
        loaders.put("RequiredResForNewTown.csv", () -> r.getRequiredResForNewTown(true));
        loaders.put("SkeletonKeyLevel.csv", () -> r.getSkeletonKeyLevel(true));
        loaders.put("NewPlayerInitRes.csv", () -> r.getNewPlayerInitRes(true));
        loaders.put("GrangeLevel.csv", () -> r.getGrangeLevel(true));
        loaders.put("LumbermillLevel.csv", () -> r.getLumbermillLevel(true));
        loaders.put("QuarryLevel.csv", () -> r.getQuarryLevel(true));
        loaders.put("ResidenceLevel.csv", () -> r.getResidenceLevel(true));
        loaders.put("SmeltryLevel.csv", () -> r.getSmeltryLevel(true));
        loaders.put("BarrackLevel.csv", () -> r.getBarracksLevel(true));
        loaders.put("JobsHall.csv", () -> r.getJobsOption(true));
        loaders.put("SkillTechDesc.csv", () -> r.getSkillTechDesc(true));
        loaders.put("Scheme4AddYield.csv", () -> r.getEnhanceProduction(true));
        loaders.put("Scheme4RefusalWar.csv", () -> r.getFreeWarSchemes(true));
        loaders.put("CancelRefusalWar.csv", () -> r.getCancelFreeWarSchemes(true));
        loaders.put("Scheme4VIP.csv", () -> r.getVIPSetSchemes(true));
        loaders.put("AllianceLevel.csv", () -> r.getAllianceLevel(true));
        loaders.put("AllianceMap.csv", () -> r.getUnionCityInfo(true));
        loaders.put("AllianceDonate.csv", () -> r.getAllianceDonate(true));
        loaders.put("AllianceExchange.csv", () -> r.getAllianceExchange(true));
        loaders.put("AllianceEvent.csv", () -> r.getAllianceEvent(true));
        loaders.put("ResPrice.csv", () -> r.getResPrice(true));
        loaders.put("AllianceScheme4SpeedUp.csv", () -> r.getUnionSpeedUp(true));
        loaders.put("Scheme4SpeedUp.csv", () -> r.getSpeedUp(true));
        loaders.put("Message.csv", () -> r.getSystemMessage(true));
        loaders.put("GoodsCarryCap.csv", () -> r.getGoodsCarryCap(true));
        loaders.put("RecallCorps.csv", () -> r.getRecallCorps(true));
        loaders.put("ErrorMessage.csv", () -> r.getErrorMessage(true));
        loaders.put("GoldExchange.csv", () -> r.getChargeScheme(true));
        loaders.put("Scheme4MoveCapital.csv", () -> r.getMoveCapital(true));
        loaders.put("ResetPoints.csv", () -> r.getResetPoints(true));
        loaders.put("ItemsPrice.csv", () -> r.getItemsPrice(true));
        loaders.put("MinXin.csv", () -> r.getBuyMinXin(true));
        loaders.put("ItemsMaxPrice.csv", () -> r.getPriceFactors(true));
        loaders.put("MiscCfg.csv", () -> r.getMiscCfg(true));
        loaders.put("Scheme4AutoBuyFood.csv", () -> r.getAutoSupplySchemes(true));
        loaders.put("GFW.csv", () -> r.getSensitiveWords(true));
        loaders.put("TitleOfNobility.csv", () -> r.getTitleOfNobility(true));
        loaders.put("Scheme4VigorRenew.csv", () -> r.getBuyVigor(true));
        loaders.put("ScenarioDesc.csv", () -> r.getScenarioDesc(true));
        loaders.put("ArtifactRecipe.csv", () -> r.getMakeEquipment(true));
        loaders.put("Scheme4Autograph.csv", () -> r.getMakeSignPrice(true));
        loaders.put("ItemQualityEffect.csv", () -> r.getEquipQualityEffect(true));
        loaders.put("AllianceBase.csv", () -> r.getAllianceBase(true));
        loaders.put("CMProp.csv", () -> r.getCMProp(true));
        loaders.put("GiftConfig.csv", () -> GiftManage.instance().getGiftConfig(true));
        loaders.put("TreeMoney.csv", () -> PrayTreeManage.instance().getTreeMoney(true));
        // Notice.csv has no ConfigRes getter, so it is loaded directly with GameDescConfig from
        // the same directory.
        loaders.put("Notice.csv", () -> {
            // PublicNotice loads this file the same way, then filters it by the leader's level.
            GameDescConfig notice = new GameDescConfig();
            notice.loadFile(ConfigRes.CONFIGRES_PATH + "/Notice.csv");
            return notice.mDescInfosList;
        });
        loaders.put("Versioncfg.csv", () -> VersionManager.instance().getGameVersion(true));

        // Failures are gathered rather than asserted one by one, so a single run names every
        // broken table.
        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Callable<Object>> loader : loaders.entrySet()) {
            // Cleared before each loader so a failure logged by an earlier loader is not charged
            // to this one.
            ShadowLog.clear();
            // An exception thrown by a loader is not caught and fails the whole test.
            Object table = loader.getValue().call();
            // A loader that hits a bad row logs a message with this prefix instead of throwing, so
            // the log is the only sign of it.
            boolean parseFailed = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
                if (item.msg != null && item.msg.startsWith("csv load fail"))
                    parseFailed = true;
            // A logged failure is reported as such even when the loader still returned some rows.
            if (parseFailed)
                failed.add(loader.getKey() + " (stopped on an exception)");
            else if (!hasRows(table))
                failed.add(loader.getKey() + " (empty)");
        }
        assertTrue("tables not read: " + failed, failed.isEmpty());
        // The CSV asset count is pinned at 108, so adding or removing a table file breaks this
        // test until the number is changed.
        int csvFiles = 0;
        for (String name : RuntimeEnvironment.getApplication().getAssets().list(ConfigRes.CONFIGRES_PATH))
            if (name.endsWith(".csv"))
                csvFiles++;
        assertEquals("CSV files under gmres/", 108, csvFiles);

        // Looks up the "android" row of the version table loaded above.
        GameVersion.VersionInfo android = VersionManager.instance().getGameVersion(false)
                .getGmVersionInfo("android");
        assertNotNull("no Versioncfg row for android", android);
        assertEquals(1, android.mMinorVer);
    }

    @Test
    public void upgradeCostAndTroopStatsComeThroughTheKeyIndex() {
        // Header cells of BarrackUpgradeRes.csv are matched against keyindex.csv's names, so the
        // columns land in the right fields whatever their order.
        ConsumeRes level3 = res.getBarrackUpgrade(true).get(3);
        assertNotNull(level3);
        // Exact values with zero tolerance, so a column landing in the wrong field shows up as a
        // mismatch.
        assertEquals(900f, level3.mCopper, 0f);
        assertEquals(900f, level3.mWood, 0f);
        assertEquals(720f, level3.mStone, 0f);
        assertEquals(30f, level3.mPopulation, 0f);
        assertEquals(270f, level3.mTime, 0f);

        // The troop name in the first cell picks the branch: cavalry is branch 1.
        ForcesBranchStats.ForcesBranchEffect cavalry = res.getForcesBranchStats(true).getEffect(1);
        assertEquals("骑兵", cavalry.mName);
        assertEquals(30, cavalry.mAttack);
    }

    @Test
    public void unpackingTheConfigPackageTellsWhetherItWorked() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("BuildingDesc.csv"));
            // 20000 random bytes from a fixed seed barely compress, so cutting the archive in half
            // lands inside the entry's data, and each run produces the same bytes.
            byte[] data = new byte[20000];
            new Random(1).nextBytes(data);
            zip.write(data);
            zip.closeEntry();
        }
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // One full archive and one cut in half, both written to the app's files directory.
        File whole = new File(dir, "whole.zip"), cut = new File(dir, "cut.zip");
        try (FileOutputStream out = new FileOutputStream(whole)) {
            out.write(bytes.toByteArray());
        }
        // A download that stopped halfway through the entry's data.
        try (FileOutputStream out = new FileOutputStream(cut)) {
            out.write(bytes.toByteArray(), 0, bytes.size() / 2);
        }
        // The full archive unpacks and unZip reports true.
        assertTrue(ZipUtils.unZip(whole.getPath(), new File(dir, "gmres").getPath()));
        // The unpacked file has all 20000 bytes.
        assertEquals(20000, new File(dir, "gmres/BuildingDesc.csv").length());
        // A separate target directory keeps the first unpack's file from affecting this result;
        // the cut archive makes unZip return false.
        assertFalse(ZipUtils.unZip(cut.getPath(), new File(dir, "gmres2").getPath()));
    }

    /**
     * Decides whether a loaded table holds data: null is empty, a Collection must be non-empty,
     * four known types use a field that loading changes from its default, and anything else is
     * searched by reflection.
     */
    private static boolean hasRows(Object table) throws IllegalAccessException {
        if (table == null)
            return false;
        if (table instanceof Collection)
            return !((Collection<?>) table).isEmpty();
        // Single-record tables have no list to measure, so one field that loading sets is tested
        // against its default.
        if (table instanceof CityInitAttr)
            return ((CityInitAttr) table).getPopularFeelings() != 0;
        if (table instanceof GeneralInitAttr)
            return ((GeneralInitAttr) table).getLevel() != 0;
        if (table instanceof QueueSize)
            return ((QueueSize) table).mUpTechBatry == 1; // the file's value, not the default 2
        if (table instanceof ItemsPriceFactors)
            return ((ItemsPriceFactors) table).getPriceFactorInfo() != null;
        // Walks the class and its superclasses up to Object, so fields inherited from a base table
        // class are checked too.
        for (Class<?> c = table.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields and mKeys and mColumns are skipped, so they alone cannot make a
                // table count as having rows.
                if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("mKeys")
                        || f.getName().equals("mColumns"))
                    continue;
                // Needed because the table fields are private.
                f.setAccessible(true);
                Object v = f.get(table);
                if (v instanceof Collection && !((Collection<?>) v).isEmpty())
                    return true;
                if (v instanceof Map && !((Map<?, ?>) v).isEmpty())
                    return true;
                // IntMap and ObjectMap are not java.util collections, so they are checked through
                // their public size field.
                if (v instanceof IntMap && ((IntMap<?>) v).size > 0)
                    return true;
                if (v instanceof ObjectMap && ((ObjectMap<?, ?>) v).size > 0)
                    return true;
            }
        }
        // No populated field was found, so the table counts as empty.
        return false;
    }
}
