/*
 * Keeps the parsed ad configuration in one shared instance: load passes an AdConfigResult to
 * parseConfig, which fills the maps that the getters read later. Parsing first registers the
 * platform of each configured network and initialises the adapters. It then turns each strategy
 * plan into an AdUnitGroup of AdUnit objects keyed by placement name, and also indexes each new ad
 * unit by its id across all placements. Placements with an unknown type or no usable ad units are
 * left out. Lookups give null, zero, an empty string or a default when nothing matches.
 */
package ad.stats;

import android.text.TextUtils;

import com.minovex.adsdk.common.AdPlatform;
import model.AdType;
import model.BannerSize;
import adcore.DebugFlags;
import util.AdLog;
import app.adsdk.AdapterRepository;

import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionAdUnit;
import com.minovex.adsdk.core.config.model.Plan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRepository {
    /**
     * Maps placement name to its group; only placements with at least one usable unit end up here.
     */
    private final Map<String, AdUnitGroup> placements = new HashMap<>(8);
    private final Map<String, NetworkConfig> networkConfigs = new HashMap<>();
    /**
     * Maps ad unit id to its unit for all placements, so an id listed under two placements maps to
     * the single unit built for the first one.
     */
    private final Map<String, AdUnit> adUnits = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    private String strategy;
    private String mediation;
    private String tag;
    private Map<String, BannerSize> placementConfigs;

    private void parseConfig(AdConfigResult data) {
        strategy = data.getAllStrategy();
        mediation = data.getMediation();
        tag = data.getAllTag();

        // All platforms are registered before the single initAllAdapters call, and that call comes
        // before any adapter lookup for ad units below.
        for (NetworkConfig config : data.getNetworkConfig()) {
            String networkName = config.getRequestNetwork();
            AdPlatform platform = AdPlatform.fromName(networkName);
            AdapterRepository.getInstance().addPlatform(platform);
            networkConfigs.put(networkName, config);
        }
        AdapterRepository.getInstance().initAllAdapters();
        for (AdConfigResult.StrategyResult strategyResult : data.getStrategyResultList()) {
            Plan plan = strategyResult.getPlan();
            AdType adType = AdType.fromType(plan.getPlacementType());
            // A plan whose placement type does not resolve to a valid AdType is skipped whole, so
            // none of its units are indexed.
            if (!adType.isValid()) {
                AdLog.log(TAG, "unknown ad type: " + plan.getPlacementType());
                continue;
            }

            String placementId = plan.getPlacementName();

            List<AdUnit> adUnits4Placement = new ArrayList<>();
            for (OptionAdUnit adUnit : plan.getOptionAdUnits()) {
                AdPlatform platform = AdPlatform.fromName(adUnit.getRequestNetwork());
                if (!platform.isValid()) {
                    AdLog.log(TAG, "unknown platform: " + adUnit.getRequestNetwork());
                    continue;
                }

                // Units whose platform has no adapter are skipped and never indexed.
                if (AdapterRepository.getInstance().getAdapter(platform) == null) {
                    new StringBuilder().append("not support platform :").append(platform).append(" please check config");
                    continue;
                }

                String adUnitId = adUnit.getAdUnitId();

                // A non-null entry means this id was already built, possibly under another
                // placement; that first build's placement name and settings are kept.
                AdUnit unit = adUnits.get(adUnitId);

                if (unit == null) {
                    AdType adTypeS;
                    // The unit's own ad type wins only when it is set and valid; an empty or
                    // unrecognised unit type gives the unit the plan's placement type.
                    if (TextUtils.isEmpty(adUnit.getAdType()) || !AdType.fromType(adUnit.getAdType()).isValid()) {
                        adTypeS = adType;
                    } else {
                        adTypeS = AdType.fromType(adUnit.getAdType());
                    }

                    List<AttachUnit> attachs = new ArrayList<>();

                    // A null attach list leaves the unit with an empty list rather than null.
                    if (adUnit.getAttachNetwork() != null) {
                        for (AttachNetwork attachNetwork : adUnit.getAttachNetwork()) {
                            attachs.add(AttachUnit.fromAttachNetwork(attachNetwork));
                        }
                    }


                    unit = new AdUnit();
                    unit.setPlacementName(placementId);
                    unit.setAdUnitId(adUnitId);
                    unit.setPrice(adUnit.getPrice());
                    unit.setPlatform(platform);
                    unit.setAdType(adTypeS);
                    unit.setGroupName(adUnit.getGroupName());
                    unit.setPriority(adUnit.getPriority());
                    unit.setIdType(adUnit.getIdType());
                    unit.setRetryType(adUnit.getRetryType());

                    unit.setAttachUnits(attachs);

                    adUnits.put(adUnitId,unit);
                } else {
                    AdLog.log(TAG, "found duplicate adUnit:" + adUnitId);
                    // When DebugFlags reports debug, a duplicate id throws; otherwise the existing
                    // unit is reused and still joins this placement's list.
                    if (DebugFlags.isDebug()) {
                        throw new RuntimeException("duplicate adUnit:" + adUnitId);
                    }
                }

                // Keeps a unit from appearing twice when one plan repeats the same id.
                if (!adUnits4Placement.contains(unit)) {
                    adUnits4Placement.add(unit);
                }
            }


            if (adUnits4Placement.isEmpty()) {
                // 没有配置adUnit就忽略这个placement.
                AdLog.log(TAG, "adUnits is empty: " + placementId);
                continue;
            }

            AdUnitGroup group = new AdUnitGroup(strategyResult, adUnits4Placement);

            if (AdLog.isEnabled()) {
                AdLog.debug(TAG, "parseConfig placementId :" + placementId + "  adUnits :" + adUnits4Placement.size());
            }
            placements.put(placementId, group);

        }



    }

    /**
     * Scans ad units in HashMap order and returns the app id of the first attach unit found for
     * the platform, so with several matches the one picked is not fixed; gives an empty string
     * when none match.
     */
    public String getAppIdByPlatform(AdPlatform platform){

        for (String adUnit : adUnits.keySet()) {
            AdUnit value = adUnits.get(adUnit);
            AttachUnit attachUnit = value.getAttachUnit(platform);
            if (attachUnit != null){
                return attachUnit.getAppId();
            }

        }
        return "";
    }

    /**
     * Falls back to the BannerSize default when no per-placement map is set or the map lacks this
     * placement.
     */
    public BannerSize getPlacementConfig(String placement) {
        if (placementConfigs != null && placementConfigs.containsKey(placement)) {
            return placementConfigs.get(placement);
        }
        return BannerSize.getDefault();
    }

    /**
     * Absent placements count as 0 instead of unboxing a null from the map.
     */
    public int getCount(String placementId) {
        if (!counts.containsKey(placementId)) {
            return 0;
        } else {
            return counts.get(placementId);
        }
    }


    /**
     * Linear scan over all groups that returns a new list in HashMap order; the list is empty when
     * no group has this type.
     */
    public List<AdUnitGroup> getPlacementsByType(AdType adType) {
        List<AdUnitGroup> adUnitGroups = new ArrayList<>();
        for (AdUnitGroup adUnitGroup : placements.values()){
            if (adUnitGroup.getAdType() == adType){
                adUnitGroups.add(adUnitGroup);
            }
        }
        return adUnitGroups;
    }

    private static final String TAG = "ADSDK.DataRepository";

    /**
     * The holder class delays building the instance until getInstance first runs, and class
     * initialisation builds it once.
     */
    private static class InstanceHolder {
        private static final DataRepository instance = new DataRepository();
    }

    private DataRepository() {
    }

    public static DataRepository getInstance() {
        return InstanceHolder.instance;
    }


    public String getTag() {
        return tag;
    }

    public AdUnit getAdUnit(String identifier) {
        return adUnits.get(identifier);
    }

    /**
     * Returns a copy of the keys, so callers can change the list without touching the index.
     */
    public List<String> getAdUnitIds() {
        return new ArrayList<>(adUnits.keySet());
    }

    public String getStrategy() {
        return strategy;
    }

    public String getMediation() {
        return mediation;
    }

    public NetworkConfig getNetworkConfig(String network) {
        return networkConfigs.get(network);
    }

    public AdUnitGroup getPlacement(String placementId) {
        return placements.get(placementId);
    }

    /**
     * The maps are not cleared first, so a second load adds to the earlier data and treats ad unit
     * ids it has seen before as duplicates.
     */
    public void load(AdConfigResult result) throws Exception {
        parseConfig(result);
    }
}
