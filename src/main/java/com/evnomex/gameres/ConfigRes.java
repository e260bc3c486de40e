/*
 * Keeps the game's configuration tables on one shared object that only a soft reference holds, so
 * the whole cache can be dropped under memory pressure and rebuilt by the next instance() call.
 * Construction first picks the directory prefix for the CSV tables, then loads the key index and
 * game text from internal files. Nearly every getter then works the same way: on first use, or
 * when its reload flag is true, it creates a new table object, has it parse one CSV under
 * CONFIGRES_PATH, stores it in its field and returns it; otherwise it returns the stored object.
 * Most loaders are given mKeyIndex, so the key index must exist before those tables load, and the
 * constructor ensures it does.
 */
package com.evnomex.gameres;

import com.evnomex.VersionManager;
import com.evnomex.gameguider.GuideCmdPack;
import com.evnomex.gameguider.GuideIconPack;
import com.evnomex.gameguider.GuideWindowPack;
import com.evnomex.gameres.resconfig.AllianceBase;
import com.evnomex.gameres.resconfig.AllianceDonate;
import com.evnomex.gameres.resconfig.AllianceEvents;
import com.evnomex.gameres.resconfig.AllianceExchange;
import com.evnomex.gameres.resconfig.AllianceLevel;
import com.evnomex.gameres.resconfig.AnchorSpec;
import com.evnomex.gameres.resconfig.AutoSupplySchemes;
import com.evnomex.gameres.resconfig.BarracksLevel;
import com.evnomex.gameres.resconfig.BattleArrayCounteraction;
import com.evnomex.gameres.resconfig.BattleArrayFunction;
import com.evnomex.gameres.resconfig.BattlearrayLevel;
import com.evnomex.gameres.resconfig.BuildingDesc;
import com.evnomex.gameres.resconfig.BuildingProducedLevel;
import com.evnomex.gameres.resconfig.BuildingUpgradeRes;
import com.evnomex.gameres.resconfig.BuyMinXin;
import com.evnomex.gameres.resconfig.BuyVigor;
import com.evnomex.gameres.resconfig.CMProp;
import com.evnomex.gameres.resconfig.CancelFreeWarSchemes;
import com.evnomex.gameres.resconfig.CellarLevel;
import com.evnomex.gameres.resconfig.ChargeScheme;
import com.evnomex.gameres.resconfig.CityInitAttr;
import com.evnomex.gameres.resconfig.CollegeLevel;
import com.evnomex.gameres.resconfig.DefenseBuildingLevel;
import com.evnomex.gameres.resconfig.DepotLevel;
import com.evnomex.gameres.resconfig.EnhanceProduction;
import com.evnomex.gameres.resconfig.EquipQualityEffect;
import com.evnomex.gameres.resconfig.EquipStrengthenLevel;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gameres.resconfig.ExploreEvent;
import com.evnomex.gameres.resconfig.ForceTrainingRequried;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gameres.resconfig.FreeWarSchemes;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.GeneralInitAttr;
import com.evnomex.gameres.resconfig.GoodsCarryCap;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gameres.resconfig.ItemsPrice;
import com.evnomex.gameres.resconfig.ItemsPriceFactors;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.gameres.resconfig.KeyIndex;
import com.evnomex.gameres.resconfig.LevelVsReputation;
import com.evnomex.gameres.resconfig.LurkMarchLevel;
import com.evnomex.gameres.resconfig.MakeEquipment;
import com.evnomex.gameres.resconfig.MakeSignPrice;
import com.evnomex.gameres.resconfig.MansionLevel;
import com.evnomex.gameres.resconfig.MiscCfg;
import com.evnomex.gameres.resconfig.MoveCapital;
import com.evnomex.gameres.resconfig.NewPlayerInitRes;
import com.evnomex.gameres.resconfig.OpenTreasureChestLevel;
import com.evnomex.gameres.resconfig.PersuasionLevel;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gameres.resconfig.RecallCorps;
import com.evnomex.gameres.resconfig.Rejuvenation;
import com.evnomex.gameres.resconfig.RequiredResForNewTown;
import com.evnomex.gameres.resconfig.ResPrice;
import com.evnomex.gameres.resconfig.ResetPoints;
import com.evnomex.gameres.resconfig.ScenarioDesc;
import com.evnomex.gameres.resconfig.SensitiveWords;
import com.evnomex.gameres.resconfig.SkeletonKeyLevel;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.gameres.resconfig.SpeedUp;
import com.evnomex.gameres.resconfig.SystemMessage;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.gameres.resconfig.TitleOfNobility;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.gameres.resconfig.VIPSetSchemes;
import com.evnomex.model.GmFilePath;

import java.lang.ref.SoftReference;

/**
 * The constructor is private, so instance() is the only way to get an object. A table a caller
 * receives belongs to whichever instance was current at that moment and is not shared with an
 * instance rebuilt later.
 */
public class ConfigRes {
    /**
     * Starts as null, and instance() sets it on first call. Between calls this soft reference is
     * the only link to the instance, so the garbage collector may clear it. The next call then
     * builds a new instance whose table fields are all empty again.
     */
    private static SoftReference<ConfigRes> softReference = null;
    /**
     * Public, static and mutable prefix for every CSV path the getters build. With the default
     * value, getQueueSize reads "gmres/queuesize.csv". The constructor may overwrite it, and
     * because the field is static the new value also holds for any instance built later.
     */
    public static String CONFIGRES_PATH = "gmres";
    /**
     * Returns the live instance, building a new one whenever the soft reference is missing or has
     * been cleared. Callers should keep using the returned object, not a stored field, because a
     * new instance starts with no tables loaded.
     */
    public static ConfigRes instance() {
        // On the very first call mConfigRes is still null, so this wraps null. The get() below
        // then returns null and forces construction. This step only keeps softReference from being
        // dereferenced while it is null.
        if (softReference == null) {
            softReference = new SoftReference<>(mConfigRes);
        }
        // Reading the referent into a local creates a strong reference, so the object cannot be
        // collected between this check and the return.
        ConfigRes instance = softReference.get();
        if (instance == null) {
            // mConfigRes holds the new object strongly while it is wrapped and read back, so the
            // get() two lines down cannot return null here.
            mConfigRes = new ConfigRes();
            softReference = new SoftReference<>(mConfigRes);
            instance = softReference.get();
            // Clearing the static holder leaves the soft reference as the only link that lasts
            // past this method, which is what allows the cache to be reclaimed later.
            mConfigRes = null;
        }
        return instance;
    }

    /**
     * Used only as a short-lived strong holder inside instance(). It is null whenever that method
     * is not running.
     */
    private static ConfigRes mConfigRes = null;
    /**
     * Runs once per rebuilt instance, possibly several times over the process lifetime if the soft
     * reference is cleared. It sets the path prefix and loads the two internal tables before any
     * other getter can run.
     */
    private ConfigRes() {
        // When the update flag is set, tables come from the directory that GmFilePath reports,
        // followed by "gmres", instead of the relative default. The value is assigned, not
        // appended, so a rebuild does not stack prefixes. It happens before any CSV load, so all
        // tables of this instance use one prefix.
        if (VersionManager.cfgIsUpdate) {
            CONFIGRES_PATH = GmFilePath.getGmfilePath() + "gmres";
        }
        // The key index is loaded first because almost every getter below passes mKeyIndex to its
        // loader. If this call were removed, those loaders would receive null.
        getKeyIndex(false);
        // Game text is loaded eagerly with the key index. Like it, it is read by bare name from an
        // internal file, not from CONFIGRES_PATH.
        getGameText(false);
    }

    /**
     * Forces a new key index and then a new barracks upgrade table. The order matters: the
     * barracks loader reads mKeyIndex, so it receives the index built just before. All other
     * cached tables keep their current objects until their own getter is called with reload set to
     * true.
     */
    public void loadConfigRes() {
        getKeyIndex(true);
        getBarrackUpgrade(true);
    }

    /**
     * Cached queue size table. It stays null until getQueueSize first runs.
     */
    private QueueSize mQueueSize;

    /**
     * Shows the lazy pattern the getters share. A first call with false loads the file, and later
     * calls with false return that same object. A call with true puts a new object in the field,
     * while callers still holding the previous object keep its old data. This is the only loadFile
     * call in the class that is not given the key index.
     */
    public QueueSize getQueueSize(boolean reload) {
        if (mQueueSize == null || reload) {
            mQueueSize = new QueueSize();
            mQueueSize.loadFile(CONFIGRES_PATH + "/queuesize.csv");
        }
        return mQueueSize;
    }

    /**
     * The lookup object handed to most table loaders. The constructor assigns it before loading,
     * so it is non-null on any instance that instance() returns.
     */
    private KeyIndex mKeyIndex;

    /**
     * Reads the internal file "keyindex.csv" by bare name, so this table does not follow
     * CONFIGRES_PATH. Reloading replaces the field, but tables loaded earlier were given the
     * previous KeyIndex object and are not rebuilt here.
     */
    public KeyIndex getKeyIndex(boolean reload) {
        if (mKeyIndex == null || reload) {
            mKeyIndex = new KeyIndex();
            mKeyIndex.loadInternalFile("keyindex.csv");
        }
        return mKeyIndex;
    }

    /**
     * Cached text table. The constructor fills it, so it is already loaded when the first caller
     * asks for it.
     */
    private GameText mGameText;

    /**
     * Also reads an internal file by bare name. A call with reload set to true re-parses
     * "gametext.csv" and replaces the stored object.
     */
    public GameText getGameText(boolean reload) {
        if (mGameText == null || reload) {
            mGameText = new GameText();
            mGameText.loadInternalFile("gametext.csv");
        }
        return mGameText;
    }

    /**
     * Cached anchor table. It is filled only on the first getAnchorSpec call.
     */
    private AnchorSpec mAnchorSpec;

    /**
     * Loads AnchorSpec.csv with the current key index. The first call with false pays the parse
     * cost, and later calls reuse the object.
     */
    public AnchorSpec getAnchorSpec(boolean reload) {
        if (mAnchorSpec == null || reload) {
            mAnchorSpec = new AnchorSpec();
            mAnchorSpec.loadFile(CONFIGRES_PATH + "/AnchorSpec.csv", mKeyIndex);
        }
        return mAnchorSpec;
    }

    private BuildingUpgradeRes mBarrackUpgrade; // 兵营建造与升级所花费的资源

    /**
     * loadConfigRes also calls this getter with reload set to true, right after rebuilding the key
     * index, so after that call this table reflects the new index.
     */
    public BuildingUpgradeRes getBarrackUpgrade(boolean reload) {
        if (mBarrackUpgrade == null || reload) {
            mBarrackUpgrade = new BuildingUpgradeRes();
            mBarrackUpgrade.loadFile(CONFIGRES_PATH + "/BarrackUpgradeRes.csv", mKeyIndex);
        }
        return mBarrackUpgrade;
    }

    private BuildingUpgradeRes mCellarUpgradeRes; // 地窖建造与升级所花费的资源

    /**
     * Each building upgrade table in this group is a separate BuildingUpgradeRes object read from
     * its own CSV. Reloading one leaves the others and their fields untouched.
     */
    public BuildingUpgradeRes getCellarUpgradeRes(boolean reload) {
        if (mCellarUpgradeRes == null || reload) {
            mCellarUpgradeRes = new BuildingUpgradeRes();
            mCellarUpgradeRes.loadFile(CONFIGRES_PATH + "/CellarUpgradeRes.csv", mKeyIndex);
        }
        return mCellarUpgradeRes;
    }

    private BuildingUpgradeRes mCollegeUpgradeRes; // 学院建造与升级所花费的资源

    /**
     * Same loader type as the cellar and barracks tables, pointed at CollegeUpgradeRes.csv.
     */
    public BuildingUpgradeRes getCollegeUpgradeRes(boolean reload) {
        if (mCollegeUpgradeRes == null || reload) {
            mCollegeUpgradeRes = new BuildingUpgradeRes();
            mCollegeUpgradeRes.loadFile(CONFIGRES_PATH + "/CollegeUpgradeRes.csv", mKeyIndex);
        }
        return mCollegeUpgradeRes;
    }

    private BuildingUpgradeRes mDepotUpgradeRes; // 仓库建造与升级所花费的资源

    /**
     * Reads DepotUpgradeRes.csv into a new BuildingUpgradeRes when the field is empty or a reload
     * is requested.
     */
    public BuildingUpgradeRes getDepotUpgradeRes(boolean reload) {
        if (mDepotUpgradeRes == null || reload) {
            mDepotUpgradeRes = new BuildingUpgradeRes();
            mDepotUpgradeRes.loadFile(CONFIGRES_PATH + "/DepotUpgradeRes.csv", mKeyIndex);
        }
        return mDepotUpgradeRes;
    }

    private BuildingUpgradeRes mGrangeUpgradeRes; // 农场建造与升级所花费的资源

    /**
     * Reads GrangeUpgradeRes.csv. The getter name and the file share the Grange spelling, unlike
     * the level table further down, which is reached through getGrangeLevel.
     */
    public BuildingUpgradeRes getGrangeUpgradeRes(boolean reload) {
        if (mGrangeUpgradeRes == null || reload) {
            mGrangeUpgradeRes = new BuildingUpgradeRes();
            mGrangeUpgradeRes.loadFile(CONFIGRES_PATH + "/GrangeUpgradeRes.csv", mKeyIndex);
        }
        return mGrangeUpgradeRes;
    }

    private BuildingUpgradeRes mLumbermillUpgradeRes; // 伐木场建造与升级所花费的资源

    /**
     * Reads LumbermillUpgradeRes.csv with the same lazy and reload rules as the other upgrade
     * getters.
     */
    public BuildingUpgradeRes getLumbermillUpgradeRes(boolean reload) {
        if (mLumbermillUpgradeRes == null || reload) {
            mLumbermillUpgradeRes = new BuildingUpgradeRes();
            mLumbermillUpgradeRes.loadFile(CONFIGRES_PATH + "/LumbermillUpgradeRes.csv", mKeyIndex);
        }
        return mLumbermillUpgradeRes;
    }

    private BuildingUpgradeRes mMasionUpgradeRes; // 城主府建造与升级所花费的资源

    /**
     * The field, getter and file name all use the spelling "Masion", so a search for "Mansion"
     * will not find this table. The level table uses getMansionLevel instead.
     */
    public BuildingUpgradeRes getMasionUpgradeRes(boolean reload) {
        if (mMasionUpgradeRes == null || reload) {
            mMasionUpgradeRes = new BuildingUpgradeRes();
            mMasionUpgradeRes.loadFile(CONFIGRES_PATH + "/MasionUpgradeRes.csv", mKeyIndex);
        }
        return mMasionUpgradeRes;
    }

    private BuildingUpgradeRes mQuarryUpgradeRes; // 采石场建造与升级所花费的资源

    /**
     * Reads QuarryUpgradeRes.csv into its own cached BuildingUpgradeRes.
     */
    public BuildingUpgradeRes getQuarryUpgradeRes(boolean reload) {
        if (mQuarryUpgradeRes == null || reload) {
            mQuarryUpgradeRes = new BuildingUpgradeRes();
            mQuarryUpgradeRes.loadFile(CONFIGRES_PATH + "/QuarryUpgradeRes.csv", mKeyIndex);
        }
        return mQuarryUpgradeRes;
    }

    private BuildingUpgradeRes mResidenceUpgradeRes; // 民居建造与升级所花费的资源

    /**
     * Reads ResidenceUpgradeRes.csv. It is independent of the residence level table loaded by
     * getResidenceLevel.
     */
    public BuildingUpgradeRes getResidenceUpgradeRes(boolean reload) {
        if (mResidenceUpgradeRes == null || reload) {
            mResidenceUpgradeRes = new BuildingUpgradeRes();
            mResidenceUpgradeRes.loadFile(CONFIGRES_PATH + "/ResidenceUpgradeRes.csv", mKeyIndex);
        }
        return mResidenceUpgradeRes;
    }

    private BuildingUpgradeRes mSmeltryUpgradeRes; // 冶炼场建造与升级所花费的资源

    /**
     * Reads SmeltryUpgradeRes.csv. The matching level data comes from getSmeltryLevel.
     */
    public BuildingUpgradeRes getSmeltryUpgradeRes(boolean reload) {
        if (mSmeltryUpgradeRes == null || reload) {
            mSmeltryUpgradeRes = new BuildingUpgradeRes();
            mSmeltryUpgradeRes.loadFile(CONFIGRES_PATH + "/SmeltryUpgradeRes.csv", mKeyIndex);
        }
        return mSmeltryUpgradeRes;
    }

    private BuildingUpgradeRes mTowerUpgradeRes; // 箭塔建造与升级所花费的资源

    /**
     * Reads TowerUpgradeRes.csv. The tower's level data is a DefenseBuildingLevel loaded by
     * getArrowTowerLevel.
     */
    public BuildingUpgradeRes getTowerUpgradeRes(boolean reload) {
        if (mTowerUpgradeRes == null || reload) {
            mTowerUpgradeRes = new BuildingUpgradeRes();
            mTowerUpgradeRes.loadFile(CONFIGRES_PATH + "/TowerUpgradeRes.csv", mKeyIndex);
        }
        return mTowerUpgradeRes;
    }

    private BuildingUpgradeRes mPitfallUpgradeRes; // 陷阱建造与升级所花费的资源

    /**
     * Reads PitfallUpgradeRes.csv. The pitfall's level data is loaded by getTrapLevel from
     * PitfallLevel.csv.
     */
    public BuildingUpgradeRes getPitfallUpgradeRes(boolean reload) {
        if (mPitfallUpgradeRes == null || reload) {
            mPitfallUpgradeRes = new BuildingUpgradeRes();
            mPitfallUpgradeRes.loadFile(CONFIGRES_PATH + "/PitfallUpgradeRes.csv", mKeyIndex);
        }
        return mPitfallUpgradeRes;
    }

    /**
     * Written on every getUnionTechUpgrade call and returned right away. It therefore holds only
     * the table from the most recent call.
     */
    private TechUpgradeRes mUnionTechUpgrade; // 科技升级所花费的资源

    /**
     * Unlike the other getters, this one never returns a cached table: every call builds a new
     * object and parses the file again. The name is joined directly to the prefix with no
     * separator, so the caller must include the leading slash. "/X.csv" becomes "gmres/X.csv",
     * while "X.csv" would become "gmresX.csv".
     */
    public TechUpgradeRes getUnionTechUpgrade(String filename) {
        mUnionTechUpgrade = new TechUpgradeRes();
        mUnionTechUpgrade.loadFile(CONFIGRES_PATH + filename, mKeyIndex);
        return mUnionTechUpgrade;
    }

    private TechUpgradeRes mTechAtkUpgrade;

    /**
     * Cached tech table read from TechAtkUpgrade.csv. Each tech getter below keeps its own field,
     * so reloading one tech does not affect the others.
     */
    public TechUpgradeRes getTechAtkUpgrade(boolean reload) {
        if (mTechAtkUpgrade == null || reload) {
            mTechAtkUpgrade = new TechUpgradeRes();
            mTechAtkUpgrade.loadFile(CONFIGRES_PATH + "/TechAtkUpgrade.csv", mKeyIndex);
        }
        return mTechAtkUpgrade;
    }

    private TechUpgradeRes mTechLumberUpgrade;

    /**
     * Reads TechLumberUpgrade.csv using the shared lazy and reload rules.
     */
    public TechUpgradeRes getTechLumberUpgrade(boolean reload) {
        if (mTechLumberUpgrade == null || reload) {
            mTechLumberUpgrade = new TechUpgradeRes();
            mTechLumberUpgrade.loadFile(CONFIGRES_PATH + "/TechLumberUpgrade.csv", mKeyIndex);
        }
        return mTechLumberUpgrade;
    }

    private TechUpgradeRes mTechCoinageUpgrade;

    /**
     * Reads TechCoinageUpgrade.csv into its own TechUpgradeRes.
     */
    public TechUpgradeRes getTechCoinageUpgrade(boolean reload) {
        if (mTechCoinageUpgrade == null || reload) {
            mTechCoinageUpgrade = new TechUpgradeRes();
            mTechCoinageUpgrade.loadFile(CONFIGRES_PATH + "/TechCoinageUpgrade.csv", mKeyIndex);
        }
        return mTechCoinageUpgrade;
    }

    private TechUpgradeRes mTechMarksmanshipUpgrade;

    /**
     * Reads TechMarksmanshipUpgrade.csv. The call is split across two lines only for width.
     */
    public TechUpgradeRes getTechMarksmanshipUpgrade(boolean reload) {
        if (mTechMarksmanshipUpgrade == null || reload) {
            mTechMarksmanshipUpgrade = new TechUpgradeRes();
            mTechMarksmanshipUpgrade.loadFile(CONFIGRES_PATH + "/TechMarksmanshipUpgrade.csv",
                    mKeyIndex);
        }
        return mTechMarksmanshipUpgrade;
    }

    private TechUpgradeRes mTechDefenceUpgrade;

    /**
     * This getter loads TechCityDefenseUpgrade.csv, not TechDefenceUpgrade.csv. That second file
     * is read by getTechGuardUpgrade, so a change to either table must be made through the getter
     * that actually reads it.
     */
    public TechUpgradeRes getTechDefenceUpgrade(boolean reload) {
        if (mTechDefenceUpgrade == null || reload) {
            mTechDefenceUpgrade = new TechUpgradeRes();
            mTechDefenceUpgrade.loadFile(CONFIGRES_PATH + "/TechCityDefenseUpgrade.csv", mKeyIndex);
        }
        return mTechDefenceUpgrade;
    }

    private TechUpgradeRes mTechDetectUpgrade;

    /**
     * Reads TechDetectUpgrade.csv into its own cached table.
     */
    public TechUpgradeRes getTechDetectUpgrade(boolean reload) {
        if (mTechDetectUpgrade == null || reload) {
            mTechDetectUpgrade = new TechUpgradeRes();
            mTechDetectUpgrade.loadFile(CONFIGRES_PATH + "/TechDetectUpgrade.csv", mKeyIndex);
        }
        return mTechDetectUpgrade;
    }

    /**
     * The field name follows the file, but the public getter for it is getTechGrowUpgrade.
     */
    private TechUpgradeRes mTechImplantationUpgrade;

    /**
     * Returns the table parsed from TechImplantationUpgrade.csv. A lookup by file name will land
     * here, not on a method named after implantation.
     */
    public TechUpgradeRes getTechGrowUpgrade(boolean reload) {
        if (mTechImplantationUpgrade == null || reload) {
            mTechImplantationUpgrade = new TechUpgradeRes();
            mTechImplantationUpgrade.loadFile(CONFIGRES_PATH + "/TechImplantationUpgrade.csv",
                    mKeyIndex);
        }
        return mTechImplantationUpgrade;
    }

    private TechUpgradeRes mTechGuardUpgrade;

    /**
     * Loads TechDefenceUpgrade.csv into mTechGuardUpgrade. Despite the similar name, this is a
     * different table from the one getTechDefenceUpgrade returns.
     */
    public TechUpgradeRes getTechGuardUpgrade(boolean reload) {
        if (mTechGuardUpgrade == null || reload) {
            mTechGuardUpgrade = new TechUpgradeRes();
            mTechGuardUpgrade.loadFile(CONFIGRES_PATH + "/TechDefenceUpgrade.csv", mKeyIndex);
        }
        return mTechGuardUpgrade;
    }

    private TechUpgradeRes mTechMarchingUpgrade;

    /**
     * Reads TechMarchingUpgrade.csv with the standard lazy and reload rules.
     */
    public TechUpgradeRes getTechMarchingUpgrade(boolean reload) {
        if (mTechMarchingUpgrade == null || reload) {
            mTechMarchingUpgrade = new TechUpgradeRes();
            mTechMarchingUpgrade.loadFile(CONFIGRES_PATH + "/TechMarchingUpgrade.csv", mKeyIndex);
        }
        return mTechMarchingUpgrade;
    }

    private TechUpgradeRes mTechExcavationUpgrade;

    /**
     * Reads TechExcavationUpgrade.csv into its own TechUpgradeRes.
     */
    public TechUpgradeRes getTechExcavationUpgrade(boolean reload) {
        if (mTechExcavationUpgrade == null || reload) {
            mTechExcavationUpgrade = new TechUpgradeRes();
            mTechExcavationUpgrade.loadFile(CONFIGRES_PATH + "/TechExcavationUpgrade.csv",
                    mKeyIndex);
        }
        return mTechExcavationUpgrade;
    }

    private TechUpgradeRes mTechMetallurgyUpgrade;

    /**
     * Reads TechMetallurgyUpgrade.csv. It is the last of the per-tech getters that share
     * TechUpgradeRes.
     */
    public TechUpgradeRes getTechMetallurgyUpgrade(boolean reload) {
        if (mTechMetallurgyUpgrade == null || reload) {
            mTechMetallurgyUpgrade = new TechUpgradeRes();
            mTechMetallurgyUpgrade.loadFile(CONFIGRES_PATH + "/TechMetallurgyUpgrade.csv",
                    mKeyIndex);
        }
        return mTechMetallurgyUpgrade;
    }

    private CityInitAttr mBaseCityInitAttr;
    /**
     * Reads BaseCityInitAttr.csv. The getter drops the "Base" prefix that both the field and the
     * file carry.
     */
    public CityInitAttr getCityInitAttr(boolean reload) {
        if (mBaseCityInitAttr == null || reload) {
            mBaseCityInitAttr = new CityInitAttr();
            mBaseCityInitAttr.loadFile(CONFIGRES_PATH + "/BaseCityInitAttr.csv", mKeyIndex);
        }
        return mBaseCityInitAttr;
    }

    private BattleArrayCounteraction mBattleArrayCounteraction;
    /**
     * Loads BattleArrayCounteraction.csv. It is independent of the battle array function and level
     * tables, so each must be reloaded on its own.
     */
    public BattleArrayCounteraction getBattleArrayCounteraction(boolean reload) {
        if (mBattleArrayCounteraction == null || reload) {
            mBattleArrayCounteraction = new BattleArrayCounteraction();
            mBattleArrayCounteraction.loadFile(CONFIGRES_PATH + "/BattleArrayCounteraction.csv", mKeyIndex);
        }
        return mBattleArrayCounteraction;
    }

    private BattleArrayFunction mBattleArrayFunction;
    /**
     * Reads BattleArrayFunction.csv into its own cached object.
     */
    public BattleArrayFunction getBattleArrayFunction(boolean reload) {
        if (mBattleArrayFunction == null || reload) {
            mBattleArrayFunction = new BattleArrayFunction();
            mBattleArrayFunction.loadFile(CONFIGRES_PATH + "/BattleArrayFunction.csv", mKeyIndex);
        }
        return mBattleArrayFunction;
    }

    /**
     * Both defense building getters use DefenseBuildingLevel but keep separate fields, so the
     * tower and trap data never overwrite each other.
     */
    private DefenseBuildingLevel mArrowTowerLevel;

    /**
     * Reads TowerLevel.csv. The getter says "ArrowTower" but the file does not.
     */
    public DefenseBuildingLevel getArrowTowerLevel(boolean reload) {
        if (mArrowTowerLevel == null || reload) {
            mArrowTowerLevel = new DefenseBuildingLevel();
            mArrowTowerLevel.loadFile(CONFIGRES_PATH + "/TowerLevel.csv", mKeyIndex);
        }
        return mArrowTowerLevel;
    }

    private DefenseBuildingLevel mTrapLevel;

    /**
     * Reads PitfallLevel.csv. The getter and field use "Trap" while the file uses "Pitfall".
     */
    public DefenseBuildingLevel getTrapLevel(boolean reload) {
        if (mTrapLevel == null || reload) {
            mTrapLevel = new DefenseBuildingLevel();
            mTrapLevel.loadFile(CONFIGRES_PATH + "/PitfallLevel.csv", mKeyIndex);
        }
        return mTrapLevel;
    }

    /**
     * Both fields below hold BattlearrayLevel tables from different files. The second is filled
     * only by getUnionBattlearrayLevel, which sits much further down the class.
     */
    private BattlearrayLevel mBattlearrayLevel;
    private BattlearrayLevel mUnionBattlearrayLevel;

    /**
     * Reads BattleArrayLevel.csv. The alliance counterpart comes from AllianceBattleArrayLevel.csv
     * through getUnionBattlearrayLevel.
     */
    public BattlearrayLevel getBattlearrayLevel(boolean reload) {
        if (mBattlearrayLevel == null || reload) {
            mBattlearrayLevel = new BattlearrayLevel();
            mBattlearrayLevel.loadFile(CONFIGRES_PATH + "/BattleArrayLevel.csv", mKeyIndex);
        }
        return mBattlearrayLevel;
    }

    private CellarLevel mCellarLevel;

    /**
     * Reads CellarLevel.csv. This is level data, separate from the cellar upgrade costs returned
     * by getCellarUpgradeRes.
     */
    public CellarLevel getCellarLevel(boolean reload) {
        if (mCellarLevel == null || reload) {
            mCellarLevel = new CellarLevel();
            mCellarLevel.loadFile(CONFIGRES_PATH + "/CellarLevel.csv", mKeyIndex);
        }
        return mCellarLevel;
    }

    private DepotLevel mDepotLevel;

    /**
     * Reads DepotLevel.csv, separate from the depot upgrade table.
     */
    public DepotLevel getDepotLevel(boolean reload) {
        if (mDepotLevel == null || reload) {
            mDepotLevel = new DepotLevel();
            mDepotLevel.loadFile(CONFIGRES_PATH + "/DepotLevel.csv", mKeyIndex);
        }
        return mDepotLevel;
    }

    private EquipStrengthenLevel mEquipStrengthenLevel;

    /**
     * Reads EquipStrengthenLevel.csv with the shared lazy and reload rules.
     */
    public EquipStrengthenLevel getEquipStrengthenLevel(boolean reload) {
        if (mEquipStrengthenLevel == null || reload) {
            mEquipStrengthenLevel = new EquipStrengthenLevel();
            mEquipStrengthenLevel.loadFile(CONFIGRES_PATH + "/EquipStrengthenLevel.csv", mKeyIndex);
        }
        return mEquipStrengthenLevel;
    }

    private CollegeLevel mCollegeLevel;

    /**
     * Reads CollegeLevel.csv, separate from the college upgrade table.
     */
    public CollegeLevel getCollegeLevel(boolean reload) {
        if (mCollegeLevel == null || reload) {
            mCollegeLevel = new CollegeLevel();
            mCollegeLevel.loadFile(CONFIGRES_PATH + "/CollegeLevel.csv", mKeyIndex);
        }
        return mCollegeLevel;
    }

    /**
     * This field and mSendEnvoyEvent are both ExploreEvent objects loaded from different CSVs, so
     * one parser type serves two event lists.
     */
    private ExploreEvent mExploreEvent;

    /**
     * Reads ExploreEvent.csv. Reloading it does not refresh the envoy events.
     */
    public ExploreEvent getExploreEvent(boolean reload) {
        if (mExploreEvent == null || reload) {
            mExploreEvent = new ExploreEvent();
            mExploreEvent.loadFile(CONFIGRES_PATH + "/ExploreEvent.csv", mKeyIndex);
        }
        return mExploreEvent;
    }

    private ExploreEvent mSendEnvoyEvent;

    /**
     * Same type as the explore events but read from SendEnvoyEvent.csv and cached in its own
     * field.
     */
    public ExploreEvent getSendEnvoyEvent(boolean reload) {
        if (mSendEnvoyEvent == null || reload) {
            mSendEnvoyEvent = new ExploreEvent();
            mSendEnvoyEvent.loadFile(CONFIGRES_PATH + "/SendEnvoyEvent.csv", mKeyIndex);
        }
        return mSendEnvoyEvent;
    }

    private ForcesBranchStats mForcesBranchStats;

    /**
     * Reads ForcesBranchStats.csv into its own cached object.
     */
    public ForcesBranchStats getForcesBranchStats(boolean reload) {
        if (mForcesBranchStats == null || reload) {
            mForcesBranchStats = new ForcesBranchStats();
            mForcesBranchStats.loadFile(CONFIGRES_PATH + "/ForcesBranchStats.csv", mKeyIndex);
        }
        return mForcesBranchStats;
    }

    private ForceTrainingRequried mForceTrainingRequried;

    /**
     * The getter, field and file all share the spelling "Requried", so renaming any one of them
     * breaks the match with the others.
     */
    public ForceTrainingRequried getForceTrainingRequried(boolean reload) {
        if (mForceTrainingRequried == null || reload) {
            mForceTrainingRequried = new ForceTrainingRequried();
            mForceTrainingRequried.loadFile(CONFIGRES_PATH + "/ForceTrainingRequried.csv",
                    mKeyIndex);
        }
        return mForceTrainingRequried;
    }

    private GeneralInitAttr mGeneralInitAttr;

    /**
     * Reads GeneralInitAttr.csv with the current key index.
     */
    public GeneralInitAttr getGeneralInitAttr(boolean reload) {
        if (mGeneralInitAttr == null || reload) {
            mGeneralInitAttr = new GeneralInitAttr();
            mGeneralInitAttr.loadFile(CONFIGRES_PATH + "/GeneralInitAttr.csv", mKeyIndex);
        }
        return mGeneralInitAttr;
    }

    private LevelVsReputation mLevelVsReputation;

    /**
     * Reads LevelVsReputation.csv with the shared lazy and reload rules.
     */
    public LevelVsReputation getLevelVsReputation(boolean reload) {
        if (mLevelVsReputation == null || reload) {
            mLevelVsReputation = new LevelVsReputation();
            mLevelVsReputation.loadFile(CONFIGRES_PATH + "/LevelVsReputation.csv", mKeyIndex);
        }
        return mLevelVsReputation;
    }

    private LurkMarchLevel mLurkMarchLevel;

    /**
     * Reads LurkMarchLevel.csv into its own cached object.
     */
    public LurkMarchLevel getLurkMarchLevel(boolean reload) {
        if (mLurkMarchLevel == null || reload) {
            mLurkMarchLevel = new LurkMarchLevel();
            mLurkMarchLevel.loadFile(CONFIGRES_PATH + "/LurkMarchLevel.csv", mKeyIndex);
        }
        return mLurkMarchLevel;
    }

    private MansionLevel mMansionLevel;

    /**
     * Reads MansionLevel.csv. The upgrade cost table for the same building is reached through
     * getMasionUpgradeRes.
     */
    public MansionLevel getMansionLevel(boolean reload) {
        if (mMansionLevel == null || reload) {
            mMansionLevel = new MansionLevel();
            mMansionLevel.loadFile(CONFIGRES_PATH + "/MansionLevel.csv", mKeyIndex);
        }
        return mMansionLevel;
    }

    private BuildingDesc mBuildingDesc;

    /**
     * Reads BuildingDesc.csv with the current key index.
     */
    public BuildingDesc getBuildingDesc(boolean reload) {
        if (mBuildingDesc == null || reload) {
            mBuildingDesc = new BuildingDesc();
            mBuildingDesc.loadFile(CONFIGRES_PATH + "/BuildingDesc.csv", mKeyIndex);
        }
        return mBuildingDesc;
    }

    private OpenTreasureChestLevel mOpenTreasureChestLevel;

    /**
     * Reads OpenTreasureChestLevel.csv. The call is wrapped across two lines only for width.
     */
    public OpenTreasureChestLevel getOpenTreasureChestLevel(boolean reload) {
        if (mOpenTreasureChestLevel == null || reload) {
            mOpenTreasureChestLevel = new OpenTreasureChestLevel();
            mOpenTreasureChestLevel.loadFile(CONFIGRES_PATH + "/OpenTreasureChestLevel.csv",
                    mKeyIndex);
        }
        return mOpenTreasureChestLevel;
    }

    private PersuasionLevel mPersuasionLevel;

    /**
     * Reads PersuasionLevel.csv into its own cached object.
     */
    public PersuasionLevel getPersuasionLevel(boolean reload) {
        if (mPersuasionLevel == null || reload) {
            mPersuasionLevel = new PersuasionLevel();
            mPersuasionLevel.loadFile(CONFIGRES_PATH + "/PersuasionLevel.csv", mKeyIndex);
        }
        return mPersuasionLevel;
    }

    private PlayerLevelVsTownNum mPlayerLevelVsTownNum;

    /**
     * Reads PlayerLevelVsTownNum.csv with the shared lazy and reload rules.
     */
    public PlayerLevelVsTownNum getPlayerLevelVsTownNum(boolean reload) {
        if (mPlayerLevelVsTownNum == null || reload) {
            mPlayerLevelVsTownNum = new PlayerLevelVsTownNum();
            mPlayerLevelVsTownNum.loadFile(CONFIGRES_PATH + "/PlayerLevelVsTownNum.csv", mKeyIndex);
        }
        return mPlayerLevelVsTownNum;
    }

    private Rejuvenation mRejuvenation;

    /**
     * Reads Rejuvenation.csv into its own cached object.
     */
    public Rejuvenation getRejuvenation(boolean reload) {
        if (mRejuvenation == null || reload) {
            mRejuvenation = new Rejuvenation();
            mRejuvenation.loadFile(CONFIGRES_PATH + "/Rejuvenation.csv", mKeyIndex);
        }
        return mRejuvenation;
    }

    private RequiredResForNewTown mRequiredResForNewTown;

    /**
     * Reads RequiredResForNewTown.csv with the current key index.
     */
    public RequiredResForNewTown getRequiredResForNewTown(boolean reload) {
        if (mRequiredResForNewTown == null || reload) {
            mRequiredResForNewTown = new RequiredResForNewTown();
            mRequiredResForNewTown.loadFile(CONFIGRES_PATH + "/RequiredResForNewTown.csv",
                    mKeyIndex);
        }
        return mRequiredResForNewTown;
    }

    private SkeletonKeyLevel mSkeletonKeyLevel;

    /**
     * Reads SkeletonKeyLevel.csv into its own cached object.
     */
    public SkeletonKeyLevel getSkeletonKeyLevel(boolean reload) {
        if (mSkeletonKeyLevel == null || reload) {
            mSkeletonKeyLevel = new SkeletonKeyLevel();
            mSkeletonKeyLevel.loadFile(CONFIGRES_PATH + "/SkeletonKeyLevel.csv", mKeyIndex);
        }
        return mSkeletonKeyLevel;
    }

    private NewPlayerInitRes mNewPlayerInitRes;

    /**
     * Reads NewPlayerInitRes.csv with the shared lazy and reload rules.
     */
    public NewPlayerInitRes getNewPlayerInitRes(boolean reload) {
        if (mNewPlayerInitRes == null || reload) {
            mNewPlayerInitRes = new NewPlayerInitRes();
            mNewPlayerInitRes.loadFile(CONFIGRES_PATH + "/NewPlayerInitRes.csv", mKeyIndex);
        }
        return mNewPlayerInitRes;
    }

    /**
     * The five getters from here to getSmeltryLevel share BuildingProducedLevel, each with its own
     * field and file.
     */
    private BuildingProducedLevel mGrangeLevel;

    /**
     * Reads GrangeLevel.csv, separate from the grange upgrade costs.
     */
    public BuildingProducedLevel getGrangeLevel(boolean reload) {
        if (mGrangeLevel == null || reload) {
            mGrangeLevel = new BuildingProducedLevel();
            mGrangeLevel.loadFile(CONFIGRES_PATH + "/GrangeLevel.csv", mKeyIndex);
        }
        return mGrangeLevel;
    }

    private BuildingProducedLevel mLumbermillLevel;

    /**
     * Reads LumbermillLevel.csv into its own BuildingProducedLevel.
     */
    public BuildingProducedLevel getLumbermillLevel(boolean reload) {
        if (mLumbermillLevel == null || reload) {
            mLumbermillLevel = new BuildingProducedLevel();
            mLumbermillLevel.loadFile(CONFIGRES_PATH + "/LumbermillLevel.csv", mKeyIndex);
        }
        return mLumbermillLevel;
    }

    private BuildingProducedLevel mQuarryLevel;

    /**
     * Reads QuarryLevel.csv into its own BuildingProducedLevel.
     */
    public BuildingProducedLevel getQuarryLevel(boolean reload) {
        if (mQuarryLevel == null || reload) {
            mQuarryLevel = new BuildingProducedLevel();
            mQuarryLevel.loadFile(CONFIGRES_PATH + "/QuarryLevel.csv", mKeyIndex);
        }
        return mQuarryLevel;
    }

    private BuildingProducedLevel mResidenceLevel;

    /**
     * Reads ResidenceLevel.csv into its own BuildingProducedLevel.
     */
    public BuildingProducedLevel getResidenceLevel(boolean reload) {
        if (mResidenceLevel == null || reload) {
            mResidenceLevel = new BuildingProducedLevel();
            mResidenceLevel.loadFile(CONFIGRES_PATH + "/ResidenceLevel.csv", mKeyIndex);
        }
        return mResidenceLevel;
    }

    private BuildingProducedLevel mSmeltryLevel;

    /**
     * Reads SmeltryLevel.csv, the last of the BuildingProducedLevel tables.
     */
    public BuildingProducedLevel getSmeltryLevel(boolean reload) {
        if (mSmeltryLevel == null || reload) {
            mSmeltryLevel = new BuildingProducedLevel();
            mSmeltryLevel.loadFile(CONFIGRES_PATH + "/SmeltryLevel.csv", mKeyIndex);
        }
        return mSmeltryLevel;
    }

    private BarracksLevel mBarracksLevel;

    /**
     * The file is BarrackLevel.csv, singular, while the type and getter say "Barracks".
     */
    public BarracksLevel getBarracksLevel(boolean reload) {
        if (mBarracksLevel == null || reload) {
            mBarracksLevel = new BarracksLevel();
            mBarracksLevel.loadFile(CONFIGRES_PATH + "/BarrackLevel.csv", mKeyIndex);
        }
        return mBarracksLevel;
    }

    private ItemsAttribute mItemsAttribute;

    /**
     * Reads ItemsAttribute.csv with the current key index.
     */
    public ItemsAttribute getItemsAttribute(boolean reload) {
        if (mItemsAttribute == null || reload) {
            mItemsAttribute = new ItemsAttribute();
            mItemsAttribute.loadFile(CONFIGRES_PATH + "/ItemsAttribute.csv", mKeyIndex);
        }
        return mItemsAttribute;
    }

    private JobsOption mJobsOption;

    /**
     * The file read here is JobsHall.csv, not a file named after JobsOption.
     */
    public JobsOption getJobsOption(boolean reload) {
        if (mJobsOption == null || reload) {
            mJobsOption = new JobsOption();
            mJobsOption.loadFile(CONFIGRES_PATH + "/JobsHall.csv", mKeyIndex);
        }
        return mJobsOption;
    }

    private SkillTechDesc mSkillTechDesc;

    /**
     * Reads SkillTechDesc.csv into its own cached object.
     */
    public SkillTechDesc getSkillTechDesc(boolean reload) {
        if (mSkillTechDesc == null || reload) {
            mSkillTechDesc = new SkillTechDesc();
            mSkillTechDesc.loadFile(CONFIGRES_PATH + "/SkillTechDesc.csv", mKeyIndex);
        }
        return mSkillTechDesc;
    }

    private EnhanceProduction mEnhanceProduction;

    /**
     * Backed by Scheme4AddYield.csv. Several scheme tables here use "Scheme4…" file names that
     * differ from their getter names.
     */
    public EnhanceProduction getEnhanceProduction(boolean reload) {
        if (mEnhanceProduction == null || reload) {
            mEnhanceProduction = new EnhanceProduction();
            mEnhanceProduction.loadFile(CONFIGRES_PATH + "/Scheme4AddYield.csv", mKeyIndex);
        }
        return mEnhanceProduction;
    }

    private FreeWarSchemes mFreeWarSchemes;

    /**
     * Reads Scheme4RefusalWar.csv into a FreeWarSchemes object.
     */
    public FreeWarSchemes getFreeWarSchemes(boolean reload) {
        if (mFreeWarSchemes == null || reload) {
            mFreeWarSchemes = new FreeWarSchemes();
            mFreeWarSchemes.loadFile(CONFIGRES_PATH + "/Scheme4RefusalWar.csv", mKeyIndex);
        }
        return mFreeWarSchemes;
    }

    private CancelFreeWarSchemes mCancelFreeWarSchemes;

    /**
     * Reads CancelRefusalWar.csv, paired by name with the scheme table above but loaded and
     * reloaded on its own.
     */
    public CancelFreeWarSchemes getCancelFreeWarSchemes(boolean reload) {
        if (mCancelFreeWarSchemes == null || reload) {
            mCancelFreeWarSchemes = new CancelFreeWarSchemes();
            mCancelFreeWarSchemes.loadFile(CONFIGRES_PATH + "/CancelRefusalWar.csv", mKeyIndex);
        }
        return mCancelFreeWarSchemes;
    }

    private VIPSetSchemes mVIPSetSchemes;

    /**
     * Reads Scheme4VIP.csv with the shared lazy and reload rules.
     */
    public VIPSetSchemes getVIPSetSchemes(boolean reload) {
        if (mVIPSetSchemes == null || reload) {
            mVIPSetSchemes = new VIPSetSchemes();
            mVIPSetSchemes.loadFile(CONFIGRES_PATH + "/Scheme4VIP.csv", mKeyIndex);
        }
        return mVIPSetSchemes;
    }

    private AllianceLevel mAllianceLevel;

    /**
     * Reads AllianceLevel.csv into its own cached object.
     */
    public AllianceLevel getAllianceLevel(boolean reload) {
        if (mAllianceLevel == null || reload) {
            mAllianceLevel = new AllianceLevel();
            mAllianceLevel.loadFile(CONFIGRES_PATH + "/AllianceLevel.csv", mKeyIndex);
        }
        return mAllianceLevel;
    }

    private UnionCityInfo mUnionCityInfo;

    /**
     * The file is AllianceMap.csv, although the type and getter use "UnionCityInfo".
     */
    public UnionCityInfo getUnionCityInfo(boolean reload) {
        if (mUnionCityInfo == null || reload) {
            mUnionCityInfo = new UnionCityInfo();
            mUnionCityInfo.loadFile(CONFIGRES_PATH + "/AllianceMap.csv", mKeyIndex);
        }
        return mUnionCityInfo;
    }

    private AllianceDonate mAllianceDonate;

    /**
     * Reads AllianceDonate.csv into its own cached object.
     */
    public AllianceDonate getAllianceDonate(boolean reload) {
        if (mAllianceDonate == null || reload) {
            mAllianceDonate = new AllianceDonate();
            mAllianceDonate.loadFile(CONFIGRES_PATH + "/AllianceDonate.csv", mKeyIndex);
        }
        return mAllianceDonate;
    }

    private AllianceExchange mAllianceExchange;

    /**
     * Reads AllianceExchange.csv with the shared lazy and reload rules.
     */
    public AllianceExchange getAllianceExchange(boolean reload) {
        if (mAllianceExchange == null || reload) {
            mAllianceExchange = new AllianceExchange();
            mAllianceExchange.loadFile(CONFIGRES_PATH + "/AllianceExchange.csv", mKeyIndex);
        }
        return mAllianceExchange;
    }

    private AllianceEvents mAllianceEvent;

    /**
     * The field and getter are singular, but the type is AllianceEvents. The file read is
     * AllianceEvent.csv.
     */
    public AllianceEvents getAllianceEvent(boolean reload) {
        if (mAllianceEvent == null || reload) {
            mAllianceEvent = new AllianceEvents();
            mAllianceEvent.loadFile(CONFIGRES_PATH + "/AllianceEvent.csv", mKeyIndex);
        }
        return mAllianceEvent;
    }

    private ResPrice mResPrice;

    /**
     * Reads ResPrice.csv into its own cached object.
     */
    public ResPrice getResPrice(boolean reload) {
        if (mResPrice == null || reload) {
            mResPrice = new ResPrice();
            mResPrice.loadFile(CONFIGRES_PATH + "/ResPrice.csv", mKeyIndex);
        }
        return mResPrice;
    }

    /**
     * This field and mSpeedUp are both SpeedUp objects: the alliance scheme here and the player
     * scheme below, loaded from different files.
     */
    private SpeedUp mUnionSpeedUp;

    /**
     * Reads AllianceScheme4SpeedUp.csv. Reloading it does not refresh the table returned by
     * getSpeedUp.
     */
    public SpeedUp getUnionSpeedUp(boolean reload) {
        if (mUnionSpeedUp == null || reload) {
            mUnionSpeedUp = new SpeedUp();
            mUnionSpeedUp.loadFile(CONFIGRES_PATH + "/AllianceScheme4SpeedUp.csv",
                    mKeyIndex);
        }
        return mUnionSpeedUp;
    }

    private SpeedUp mSpeedUp;

    /**
     * Reads Scheme4SpeedUp.csv into the second SpeedUp field.
     */
    public SpeedUp getSpeedUp(boolean reload) {
        if (mSpeedUp == null || reload) {
            mSpeedUp = new SpeedUp();
            mSpeedUp.loadFile(CONFIGRES_PATH + "/Scheme4SpeedUp.csv", mKeyIndex);
        }
        return mSpeedUp;
    }

    /**
     * Fills the mUnionBattlearrayLevel field declared beside mBattlearrayLevel. It reads
     * AllianceBattleArrayLevel.csv with the same lazy and reload rules.
     */
    public BattlearrayLevel getUnionBattlearrayLevel(boolean reload) {
        if (mUnionBattlearrayLevel == null || reload) {
            mUnionBattlearrayLevel = new BattlearrayLevel();
            mUnionBattlearrayLevel.loadFile(CONFIGRES_PATH + "/AllianceBattleArrayLevel.csv",
                    mKeyIndex);
        }
        return mUnionBattlearrayLevel;
    }

    private SystemMessage mSystemMessage;

    /**
     * The file is Message.csv, while the type is SystemMessage.
     */
    public SystemMessage getSystemMessage(boolean reload) {
        if (mSystemMessage == null || reload) {
            mSystemMessage = new SystemMessage();
            mSystemMessage.loadFile(CONFIGRES_PATH + "/Message.csv", mKeyIndex);
        }
        return mSystemMessage;
    }

    private GoodsCarryCap mGoodsCarryCap;

    /**
     * Reads GoodsCarryCap.csv into its own cached object.
     */
    public GoodsCarryCap getGoodsCarryCap(boolean reload) {
        if (mGoodsCarryCap == null || reload) {
            mGoodsCarryCap = new GoodsCarryCap();
            mGoodsCarryCap.loadFile(CONFIGRES_PATH + "/GoodsCarryCap.csv", mKeyIndex);
        }
        return mGoodsCarryCap;
    }

    private RecallCorps mRecallCorps;

    /**
     * Reads RecallCorps.csv with the shared lazy and reload rules.
     */
    public RecallCorps getRecallCorps(boolean reload) {
        if (mRecallCorps == null || reload) {
            mRecallCorps = new RecallCorps();
            mRecallCorps.loadFile(CONFIGRES_PATH + "/RecallCorps.csv", mKeyIndex);
        }
        return mRecallCorps;
    }

    private ErrorMessage mErrorMessage;

    /**
     * Reads ErrorMessage.csv. It is separate from the message table above and must be reloaded on
     * its own.
     */
    public ErrorMessage getErrorMessage(boolean reload) {
        if (mErrorMessage == null || reload) {
            mErrorMessage = new ErrorMessage();
            mErrorMessage.loadFile(CONFIGRES_PATH + "/ErrorMessage.csv", mKeyIndex);
        }
        return mErrorMessage;
    }

    private ChargeScheme mChargeScheme;

    /**
     * Backed by GoldExchange.csv, not a file named after ChargeScheme.
     */
    public ChargeScheme getChargeScheme(boolean reload) {
        if (mChargeScheme == null || reload) {
            mChargeScheme = new ChargeScheme();
            mChargeScheme.loadFile(CONFIGRES_PATH + "/GoldExchange.csv", mKeyIndex);
        }
        return mChargeScheme;
    }

    /**
     * The three guide packs below are the only lazy tables that use loadInternalFile. They take a
     * bare name, ignore CONFIGRES_PATH, and are not given the key index.
     */
    private GuideCmdPack mGuideCmdPack;

    /**
     * Reads the internal "guideCmd.csv". Because of that, the update flag has no effect on which
     * file is used.
     */
    public GuideCmdPack getGuideCmdPack(boolean reload) {
        if (mGuideCmdPack == null || reload) {
            mGuideCmdPack = new GuideCmdPack();
            mGuideCmdPack.loadInternalFile("guideCmd.csv");
        }
        return mGuideCmdPack;
    }

    private GuideWindowPack mGuideWindowPack;

    /**
     * Reads the internal "guideWindow.csv" the same way as the command pack.
     */
    public GuideWindowPack getGuideWindowPack(boolean reload) {
        if (mGuideWindowPack == null || reload) {
            mGuideWindowPack = new GuideWindowPack();
            mGuideWindowPack.loadInternalFile("guideWindow.csv");
        }
        return mGuideWindowPack;
    }

    private GuideIconPack mGuideIconPack;

    /**
     * Reads the internal "guideIcon.csv", the last of the internally loaded guide tables.
     */
    public GuideIconPack getGuideIconPack(boolean reload) {
        if (mGuideIconPack == null || reload) {
            mGuideIconPack = new GuideIconPack();
            mGuideIconPack.loadInternalFile("guideIcon.csv");
        }
        return mGuideIconPack;
    }

    private MoveCapital mMoveCapital;

    /**
     * Reads Scheme4MoveCapital.csv into a MoveCapital object.
     */
    public MoveCapital getMoveCapital(boolean reload) {
        if (mMoveCapital == null || reload) {
            mMoveCapital = new MoveCapital();
            mMoveCapital.loadFile(CONFIGRES_PATH + "/Scheme4MoveCapital.csv", mKeyIndex);
        }
        return mMoveCapital;
    }

    private ResetPoints mResetPoints;

    /**
     * Reads ResetPoints.csv with the shared lazy and reload rules.
     */
    public ResetPoints getResetPoints(boolean reload) {
        if (mResetPoints == null || reload) {
            mResetPoints = new ResetPoints();
            mResetPoints.loadFile(CONFIGRES_PATH + "/ResetPoints.csv", mKeyIndex);
        }
        return mResetPoints;
    }

    private ItemsPrice mItemsPrice;

    /**
     * Reads ItemsPrice.csv. The price factors used with it come from a different file through
     * getPriceFactors.
     */
    public ItemsPrice getItemsPrice(boolean reload) {
        if (mItemsPrice == null || reload) {
            mItemsPrice = new ItemsPrice();
            mItemsPrice.loadFile(CONFIGRES_PATH + "/ItemsPrice.csv", mKeyIndex);
        }
        return mItemsPrice;
    }

    private BuyMinXin mBuyMinXin;

    /**
     * Reads MinXin.csv into its own cached object.
     */
    public BuyMinXin getBuyMinXin(boolean reload) {
        if (mBuyMinXin == null || reload) {
            mBuyMinXin = new BuyMinXin();
            mBuyMinXin.loadFile(CONFIGRES_PATH + "/MinXin.csv", mKeyIndex);
        }
        return mBuyMinXin;
    }

    private ItemsPriceFactors mPriceFactors;

    /**
     * Reads ItemsMaxPrice.csv into an ItemsPriceFactors object. The getter name matches neither
     * the file nor the type.
     */
    public ItemsPriceFactors getPriceFactors(boolean reload) {
        if (mPriceFactors == null || reload) {
            mPriceFactors = new ItemsPriceFactors();
            mPriceFactors.loadFile(CONFIGRES_PATH + "/ItemsMaxPrice.csv", mKeyIndex);
        }
        return mPriceFactors;
    }

    private MiscCfg mMiscCfg;

    /**
     * Reads MiscCfg.csv into its own cached object.
     */
    public MiscCfg getMiscCfg(boolean reload) {
        if (mMiscCfg == null || reload) {
            mMiscCfg = new MiscCfg();
            mMiscCfg.loadFile(CONFIGRES_PATH + "/MiscCfg.csv", mKeyIndex);
        }
        return mMiscCfg;
    }

    private AutoSupplySchemes mAutoSupplySchemes;
    /**
     * Backed by Scheme4AutoBuyFood.csv.
     */
    public AutoSupplySchemes getAutoSupplySchemes(boolean reload) {
        if (mAutoSupplySchemes == null || reload) {
            mAutoSupplySchemes = new AutoSupplySchemes();
            mAutoSupplySchemes.loadFile(CONFIGRES_PATH + "/Scheme4AutoBuyFood.csv", mKeyIndex);
        }
        return mAutoSupplySchemes;
    }

    private SensitiveWords mSensitiveWords;
    /**
     * Loads the word list from GFW.csv and passes the key index, like the other CSV tables.
     */
    public SensitiveWords getSensitiveWords(boolean reload) {
        if (mSensitiveWords == null || reload) {
            mSensitiveWords = new SensitiveWords();
            mSensitiveWords.loadFile(CONFIGRES_PATH + "/GFW.csv", mKeyIndex);
        }
        return mSensitiveWords;
    }

    private TitleOfNobility mTitleOfNobility;

    /**
     * Reads TitleOfNobility.csv with the shared lazy and reload rules.
     */
    public TitleOfNobility getTitleOfNobility(boolean reload) {
        if (mTitleOfNobility == null || reload) {
            mTitleOfNobility = new TitleOfNobility();
            mTitleOfNobility.loadFile(CONFIGRES_PATH + "/TitleOfNobility.csv", mKeyIndex);
        }
        return mTitleOfNobility;
    }

    private BuyVigor mBuyVigor;

    /**
     * Backed by Scheme4VigorRenew.csv.
     */
    public BuyVigor getBuyVigor(boolean reload) {
        if (mBuyVigor == null || reload) {
            mBuyVigor = new BuyVigor();
            mBuyVigor.loadFile(CONFIGRES_PATH + "/Scheme4VigorRenew.csv", mKeyIndex);
        }
        return mBuyVigor;
    }

    private ScenarioDesc mScenarioDesc;

    /**
     * Reads ScenarioDesc.csv into its own cached object.
     */
    public ScenarioDesc getScenarioDesc(boolean reload) {
        if (mScenarioDesc == null || reload) {
            mScenarioDesc = new ScenarioDesc();
            mScenarioDesc.loadFile(CONFIGRES_PATH + "/ScenarioDesc.csv", mKeyIndex);
        }
        return mScenarioDesc;
    }

    private MakeEquipment mMakeEquipment;

    /**
     * The file is ArtifactRecipe.csv, while the type and getter say MakeEquipment.
     */
    public MakeEquipment getMakeEquipment(boolean reload) {
        if (mMakeEquipment == null || reload) {
            mMakeEquipment = new MakeEquipment();
            mMakeEquipment.loadFile(CONFIGRES_PATH + "/ArtifactRecipe.csv", mKeyIndex);
        }
        return mMakeEquipment;
    }

    private MakeSignPrice mMakeSignPrice;

    /**
     * Backed by Scheme4Autograph.csv.
     */
    public MakeSignPrice getMakeSignPrice(boolean reload) {
        if (mMakeSignPrice == null || reload) {
            mMakeSignPrice = new MakeSignPrice();
            mMakeSignPrice.loadFile(CONFIGRES_PATH + "/Scheme4Autograph.csv", mKeyIndex);
        }
        return mMakeSignPrice;
    }

    private EquipQualityEffect mEquipQualityEffect;

    /**
     * Reads ItemQualityEffect.csv, singular "Item", into an EquipQualityEffect object.
     */
    public EquipQualityEffect getEquipQualityEffect(boolean reload) {
        if (mEquipQualityEffect == null || reload) {
            mEquipQualityEffect = new EquipQualityEffect();
            mEquipQualityEffect.loadFile(CONFIGRES_PATH + "/ItemQualityEffect.csv",
                    mKeyIndex);
        }
        return mEquipQualityEffect;
    }

    private AllianceBase mAllianceBase;

    /**
     * Reads AllianceBase.csv into its own cached object.
     */
    public AllianceBase getAllianceBase(boolean reload) {
        if (mAllianceBase == null || reload) {
            mAllianceBase = new AllianceBase();
            mAllianceBase.loadFile(CONFIGRES_PATH + "/AllianceBase.csv", mKeyIndex);
        }
        return mAllianceBase;
    }

    private CMProp mCmProp;
    /**
     * The getter capitalizes "CM" while the field uses "mCmProp". It reads CMProp.csv with the
     * same lazy and reload rules as the rest.
     */
    public CMProp getCMProp(boolean reload) {
        if (mCmProp == null || reload) {
            mCmProp = new CMProp();
            mCmProp.loadFile(CONFIGRES_PATH + "/CMProp.csv", mKeyIndex);
        }
        return mCmProp;
    }
}
