/*
 * Process-wide singleton that turns A/B configs and user tags into an AbFinalData parameter set
 * and delivers it to listeners on the UI thread. init() creates one AbCenterHelper and four
 * processors that share it, and the other methods use those fields, so init must be called first.
 * The startup result comes from getAbParamsResult, a newer one from requestRemoteConfig through
 * AbConfigLoader, and mid-session updates from observeAbUserTagChange. Calculations run on
 * AbThreadUtil's single thread, so processor work is serialized. Failures are swallowed and give
 * no callback, except at startup, where a fresh calculation by LocalResultProcessor is the
 * fallback.
 */
package com.minovex.abtest.business.result;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.remote.AbConfigLoader;
import com.minovex.abtest.business.result.processor.LocalConfigMergeProcessor;
import com.minovex.abtest.business.result.processor.LocalResultProcessor;
import com.minovex.abtest.business.result.processor.RemoteConfigMergeProcessor;
import com.minovex.abtest.business.result.processor.UserTagAreaChangeProcessor;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

public class AbResultManager {

    private AbCenterHelper mAbCenterHelper;
    private AbInitParams mAbInitParams;

    private LocalConfigMergeProcessor mLocalConfigMergeProcessor;
    private RemoteConfigMergeProcessor mRemoteConfigMergeProcessor;
    private UserTagAreaChangeProcessor mUserTagAreaChangeProcessor;
    private LocalResultProcessor mLocalResultProcessor;

    private AbResultManager() {

    }

    /**
     * Holder idiom: the JVM creates the instance during class initialization on the first get(),
     * which is thread-safe without locking.
     */
    private static class Holder {
        private static final AbResultManager singleton = new AbResultManager();
    }

    public static AbResultManager get() {
        return AbResultManager.Holder.singleton;
    }

    /**
     * Gives every processor the same params and the same helper, configured with the dyeing and
     * log flags from params.
     */
    public void init(AbInitParams abInitParams) {
        this.mAbInitParams = abInitParams;
        mAbCenterHelper = new AbCenterHelper(abInitParams.getContext(), AbCenterHelper.From.ABTEST_SDK)
                .setDyeing(abInitParams.isDyeing())
                .setShowLog(abInitParams.isShowLog());
        mLocalConfigMergeProcessor = new LocalConfigMergeProcessor(abInitParams, mAbCenterHelper);
        mRemoteConfigMergeProcessor = new RemoteConfigMergeProcessor(abInitParams, mAbCenterHelper);
        mUserTagAreaChangeProcessor = new UserTagAreaChangeProcessor(abInitParams, mAbCenterHelper);
        mLocalResultProcessor = new LocalResultProcessor(abInitParams, mAbCenterHelper);
    }

    /**
     * 获取初始化时的参数集
     */
    public void getAbParamsResult(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        // Tags are captured on the caller's thread at call time, so the result reflects the tags
        // as they were when the call was made, not when the worker runs.
        AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("初始化时用户标签: " + abUserTagData);
        }
        AbThreadUtil.runOnSingleThread(() -> {
            AbFinalData abFinalData = null;
            try {
                // Priority order: a pending config merge, then a changed user-tag area, then the
                // stored result. Only the first match runs; for example, when a merge is pending
                // and the area has also changed, only the merge processor calculates.
                if (mLocalConfigMergeProcessor.needMergeConfig()) {
                    abFinalData = mLocalConfigMergeProcessor.calculateAbResult(abUserTagData);
                    // The mark is set only after calculateAbResult returns; if it throws, the mark
                    // is skipped and the merge is attempted again on the next call.
                    mLocalConfigMergeProcessor.markConfigMerge();
                    AbTestLog.log("应用版本升级更新参数集");
                } else if (mUserTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                    abFinalData = mUserTagAreaChangeProcessor.calculateAbResult(abUserTagData);
                    AbTestLog.log("初始化用户标签发生变化，更新参数集");
                } else {
                    abFinalData = mLocalResultProcessor.getLocalAbResult();
                    AbTestLog.log("初始化直接读取之前保存的参数集");
                }
            } catch (Throwable ignored) {}
            // Covers both a null from any branch and a Throwable swallowed above; this fallback
            // sits outside the try, so whatever it returns goes to the listener.
            if (abFinalData == null) {
                abFinalData = mLocalResultProcessor.calculateAbResult(abUserTagData);
                AbTestLog.log("初始化参数集获取失败，读取默认配置来计算参数集");
            }
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("初始化参数集结果：" + abFinalData.toJson());
            }
            AbFinalData finalAbFinalData = abFinalData;
            AbThreadUtil.runOnUiThread(() -> listener.onResult(finalAbFinalData));
        });
    }

    /**
     * 请求远程配置
     */
    public void requestRemoteConfig(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        // Each call builds a new loader and with it a new OkHttpClient; the version code tells the
        // server which config is stored locally.
        AbConfigLoader abConfigLoader = new AbConfigLoader(mAbInitParams);
        abConfigLoader.request(mRemoteConfigMergeProcessor.getLocalConfigVersionCode(), AbUserTagManager.get().generaAbUserTagData(), (remoteConfigVersionJson, remoteAbFullConfig) -> {
            // Tags are read again when the response arrives, so the merge uses current tags, which
            // may differ from those sent in the query.
            AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
            // The loader calls back on the UI thread; hopping back to the single thread keeps the
            // merge off the UI thread and serialized with other calculations.
            AbThreadUtil.runOnSingleThread(() -> {
                try {
                    AbFinalData abFinalData = mRemoteConfigMergeProcessor.calculateAbResult(remoteConfigVersionJson, remoteAbFullConfig, abUserTagData);
                    // A null result or a swallowed exception means the listener is not called.
                    if (abFinalData == null) {
                        return;
                    }
                    AbThreadUtil.runOnUiThread(() -> listener.onResult(abFinalData));
                } catch (Throwable ignore) {

                }
            });
        });
    }

    /**
     * ab测试参数集结果回调
     */
    public interface AbParamsResultListener {
        void onResult(AbFinalData abFinalData);
    }

    /**
     * Delegates to the helper created in init, so it fails before init has run.
     */
    public void markKeepHittingDyeing(String keepHittingDyeingOrigin, String keepHittingDyeingKey) {
        mAbCenterHelper.markKeepHittingDyeing(keepHittingDyeingOrigin, keepHittingDyeingKey);
    }

    public void observeAbUserTagChange(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        // Every reported tag change is checked on the single thread, but the result is
        // recalculated and delivered only when the configured tag area has changed.
        AbUserTagManager.get().observeAbUserTagChange(abUserTagData -> {
            AbThreadUtil.runOnSingleThread(() -> {
                try {
                    //检测标签变化，如果发生变化，立即更新参数集结果并通知监听者
                    if (mUserTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                        if (AbTestLog.isShowLog()) {
                            AbTestLog.log("标签发生变化触发参数更新时用户标签: " + abUserTagData);
                        }
                        AbFinalData abFinalData = mUserTagAreaChangeProcessor.calculateAbResult(abUserTagData);
                        if (abFinalData == null) {
                            return;
                        }
                        if (AbTestLog.isShowLog()) {
                            AbTestLog.log("session内标签发生变化，更新参数集结果：" + AbCenterUtil.getGson().toJson(abFinalData));
                        }
                        AbThreadUtil.runOnUiThread(() -> listener.onResult(abFinalData));
                    }
                } catch (Throwable ignore) {

                }
            });
        });
    }

}
