/*
 * Singleton that owns both mediation adapters and picks one to use. selectAdapter must run before
 * getConfigFilePath, because until then activeAdapter is null and the delegation fails. The holder
 * class creates the instance lazily when getInstance is first called.
 */
package app.mediation;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediationManager {

    private MediationAdapter2 activeAdapter;

    private final List<MediationAdapter2> adapters = new ArrayList<MediationAdapter2>();

    private MediationManager() {
        adapters.add(new MaxInhouseMediation());
        adapters.add(new MaxMediation());
    }

    public void selectAdapter() {
        // Adapters needing more platforms are tried first
        Collections.sort(adapters, (o, t1) ->
                Integer.compare(t1.getMediations().size(), o.getMediations().size()));
        for (MediationAdapter2 adapter : adapters) {
            if (adapter.isAvailable()) {
                activeAdapter = adapter;
                break;
            }
        }
        // Only a call that has never found an adapter throws. activeAdapter is never cleared, so a
        // later failing call keeps the earlier choice.
        if (activeAdapter == null) {
            throw new RuntimeException("no mediation adapter");
        }
        new StringBuilder().append("markConfigFile: ").append(activeAdapter.getClass());
    }

    public String getConfigFilePath(Context context) {
        return activeAdapter.getConfigFilePath(context);
    }

    private static class InstanceHolder {
        private static final MediationManager instance = new MediationManager();
    }

    public static MediationManager getInstance() {
        return InstanceHolder.instance;
    }

}
