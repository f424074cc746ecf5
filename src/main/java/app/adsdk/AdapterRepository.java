/*
 * Keeps one process-wide registry of ad network adapters. addPlatform registers platforms,
 * initAllAdapters creates one adapter per registered platform through createAdapter and files it
 * by platform, and getAdapter looks it up. initAdapter is a separate step: it initialises a given
 * adapter at most once, using that network's config from DataRepository. It also tracks adapters
 * whose initialisation threw or reported an error in failedAdapters.
 */
package app.adsdk;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

import ad.stats.AdEventReporter;
import ad.stats.DataRepository;

import app.ads.mediation.NetworkSelector;

import adcore.AdCallback;
import com.minovex.adsdk.common.AdPlatform;

import com.minovex.adsdk.common.AdError2;
import util.AdLog;

import com.minovex.adsdk.common.AppHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdapterRepository {
    private final Set<AdPlatform> platforms = new HashSet<>();
    private final Set<Adapter> initializedAdapters = new HashSet<>();
    private final Set<Adapter> failedAdapters = new HashSet<>();

    public void initAdapter(Adapter adapter){
        try {
            // The adapter is recorded as initialised before init runs, so a later call for the
            // same adapter is skipped even if this attempt fails. A null adapter does nothing.
            if (adapter != null && !initializedAdapters.contains(adapter)) {
                initializedAdapters.add(adapter);
                long start = System.currentTimeMillis();
                new StringBuilder().append("doInitAdapter : ").append(adapter.getNetworkName());

                NetworkConfig networkConfig = DataRepository.getInstance()
                        .getNetworkConfig(adapter.getNetworkName());

                // The callback can fire later. Success removes the adapter from failedAdapters. An
                // error reports the network name, code and message to AdEventReporter and adds the
                // adapter there.
                adapter.init(AppHolder.getInstance().getContext(), networkConfig.getAppId(), NetworkSelector.getInstance().buildConfig(networkConfig), new AdCallback() {
                    @Override
                    public void onSuccess() {
                        failedAdapters.remove(adapter);
                    }

                    @Override
                    public void onError(AdError2 error) {
                        AdEventReporter.reportAdapterInitError(adapter.getNetworkName(), "" + error.getCode(), error.getMessage());
                        failedAdapters.add(adapter);
                    }
                });

                // The logged duration covers only the time until init returns.
                if (AdLog.isEnabled()) {
                    AdLog.info("ADSDK.AdapterRepository", "adapter init Platform : " + adapter.getNetworkName() + "  duration : " + Math.abs(System.currentTimeMillis() - start));
                }
            }
        }catch (Throwable e){
            // Any throwable from the config lookup or from init, for example a null NetworkConfig,
            // marks the adapter failed. It still stays in initializedAdapters, so it is not
            // retried here.
            e.printStackTrace();
            failedAdapters.add(adapter);
            AdLog.error("ADSDK.AdapterRepository", "sendAdapter2MainThread() exception = " + e.toString());
        }

    }

    private final Map<AdPlatform,Adapter> adaptersByPlatform = new HashMap<>();
    public void initAllAdapters() {
        final long start = System.currentTimeMillis();
        for(AdPlatform p:platforms){
            // A platform whose adapter cannot be created gives null and is left out of
            // adaptersByPlatform, so getAdapter returns null for it.
            Adapter adapter = createAdapter(p);

            if(adapter == null){
               new StringBuilder().append("please Check whether the platform is connected: ").append(p);
               continue;
            }
            adaptersByPlatform.put(p, adapter);
        }
        // The logged size is the number of registered platforms, not the number of adapters
        // created.
        AdLog.info("ADSDK.AdapterRepository","reflect all platform use total  :"+ (System.currentTimeMillis() - start) + " init over size: " + platforms.size());
    }

    public Adapter createAdapter(AdPlatform p){
        Adapter adapter = null;
        try {
            // Only APPLOVINMAX and PANGLE are handled, and any other platform leaves adapter null.
            // PANGLE is loaded by class name, so if that class is absent at runtime the catch runs
            // and null is returned.
            switch (p) {
                case APPLOVINMAX:
                    adapter = MaxAdapter.class.newInstance();
                    break;
                case PANGLE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.pangle.PangleAdapter").newInstance();
                    break;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return adapter;
    }

    private AdapterRepository(){
    }

    /**
     * The JVM creates INSTANCE when InstanceHolder is first loaded, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder{
        private static final AdapterRepository INSTANCE = new AdapterRepository();
    }

    public static AdapterRepository getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * The set ignores duplicates. A platform added after initAllAdapters gets no adapter until
     * initAllAdapters runs again.
     */
    public void addPlatform(AdPlatform platform){
        this.platforms.add(platform);
    }

    public Adapter getAdapter(AdPlatform adPlatform) {
        return adaptersByPlatform.get(adPlatform);
    }
}
