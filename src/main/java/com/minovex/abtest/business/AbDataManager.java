/*
 * Holds the current experiment data and keeps it, the stored dyeing pool and the analytics event
 * properties in step. init sets user properties and asks AbResultManager for the first result; its
 * callback applies it, sends the init event and fires onInit, then starts the remote-config
 * request and the user-tag observer. Remote and user-tag results go through the same updateResult
 * path and fire onUpdate but send no init event. dyeingAbTest changes the pool of the held data
 * and persists it under the preference key that updateResult reads back.
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTestData;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;

import java.util.Map;

public class AbDataManager {
    private Context mContext;
    private AbInitParams mInitParams;
    private AbTestData mAbTestData; // 原始数据，包含执行的实验和正在发布的实验

    private AbDataManager() {
    }

    public static AbDataManager get() {
        return Holder.instance;
    }

    /**
     * 分发结果
     */
    private void dealResult(AbFinalData abFinalData) {
        // 保存数据到本地，分发结果
        updateResult(abFinalData);

        // 向埋点中心发送初始化数据
        AbEventManager.sendInitEvent(
                mInitParams,
                mAbTestData.getDyeingTag(),
                mAbTestData.getAllTag(),
                abFinalData.getVersionCode());
    }

    /**
     * 请求远程数据
     */
    private void requestRemoteData() {
        // In forced local mode no REMOTE_CONFIG update ever fires, while the user-tag observer is
        // still registered.
        if (AbDebugUtil.isIsForceLocal()) {
            AbTestLog.log("forceLocal, 不拉取服务器配置");
            return;
        }
        // The request runs as a RelyTaskManager task under a fixed key; dealRemoteResult receives
        // its result.
        RelyTaskManager.get().dealTask(
                "task_key_sdk_request_remote_data",
                () -> AbResultManager.get().requestRemoteConfig(this::dealRemoteResult));

    }

    /**
     * 分发远程数据结果
     */
    private void dealRemoteResult(AbFinalData abFinalData) {
        // 保存数据到本地，分发结果
        updateResult(abFinalData);

        // 执行回调
        mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.REMOTE_CONFIG);

        // 远程配置不重新发送埋点
    }

    /**
     * 染色
     */
    public void dyeingAbTest(String key) {
        // Ignored until the first result has been applied, since there is no pool to dye yet.
        if (mAbTestData == null) {
            return;
        }
        if (!mInitParams.isDyeing()) {
            AbTestLog.log("dyeing fail, dyeing of initParams is false");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            AbTestLog.log("dyeing fail, key is empty");
            return;
        }
        // The tag set comes from the cache filled when the key was read through AbTestManager's
        // getters; an empty entry means the key was never read, and dyeing is refused.
        String TagSet = AbTagManager.get().getCacheDyeingTag(key);
        if (TextUtils.isEmpty(TagSet)) {
            AbTestLog.log("dyeing fail, key: " + key + " not getData before dyeing");
            return;
        }
        // Nothing below runs when dyeing reports no change, so repeating a call with the same key
        // and tag set sends no second event and writes nothing.
        boolean hasChange = mAbTestData.dyeing(key, TagSet); // 重新组拟染色池
        if (hasChange) {
            // 把上一次染色的标签移除
            String lastDyeingTagSet = AbTagManager.get().getLastDyeingTag(key);
            // The tag set dyed last time for this key is removed before the new one is remembered,
            // so the old one doesn't stay in the pool alongside it.
            mAbTestData.removeLastDyeingTag(lastDyeingTagSet);
            AbTagManager.get().cacheLastDyeingTag(key, TagSet);
            AbResultManager.get().markKeepHittingDyeing(key, TagSet);
            String dyeingTag = mAbTestData.getDyeingTag();
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("dyeing success, key: " + key + " , tag: " + TagSet);
                AbTestLog.log("染色后当前abTestTag: " + dyeingTag);
            }
            setDyeingTag(dyeingTag); // dyeingTag改变
            AbEventManager.sendDyeingEvent(TagSet, key); // 发送染色统计
            // 保存染色池
            AbCenterSharedUtil.setStringValue(mContext, "abtest-dyeing_tag",
                    AbTestData.serializationDyeingTag(mAbTestData));
        }
    }

    /**
     * 获取所有实验
     */
    public Map<String, Object> getAllExperiments() {
        // The field is read once into a local because updateResult may replace it from a result
        // callback; the caller then sees a single object.
        AbTestData abTestData = mAbTestData;
        if (abTestData == null) {
            return null;
        }
        return abTestData.getData();
    }

    /**
     * 获取所有发布实验
     */
    public Map<String, Object> getAllPublishExperiments() {
        AbTestData abTestData = mAbTestData;
        if (abTestData == null) {
            return null;
        }
        return abTestData.getPublishData();
    }

    /**
     * 获取完整标签
     */
    public String getAllTag() {
        AbTestData abTestData = mAbTestData;
        if (abTestData == null) {
            return "";
        }
        return abTestData.getAllTag();
    }

    /**
     * 获取染色标签
     */
    public String getDyeingTag() {
        if (mAbTestData == null) {
            return "";
        }
        // With dyeing disabled the full tag stands in for the dyeing tag, matching what
        // updateResult writes to the abTestTag event property.
        return mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getAllTag();
    }

    /**
     * 通过key获取abTag
     */
    public String getTagFromParamsKey(String key) {
        AbTestData abTestData = mAbTestData;
        if (abTestData == null) {
            return "";
        }
        return abTestData.getTagFromParamsKey(key);
    }

    public void init(AbInitParams abInitParams) {
        mInitParams = abInitParams;
        mContext = abInitParams.getContext();
        // 设置用户属性
        setUserProperty("abTestGroupId", AbCenterUtil.getGroupId(mContext));
        setUserProperty("abTestCountry", AbCenterUtil.getCountry(mContext));

        // 得到结果后进行后处理，再回调
        AbResultManager.get().getAbParamsResult(abFinalData -> {
            // Data is applied and the init event sent before onInit, so values read inside onInit
            // are already current; remote and user-tag updates start only after that.
            dealResult(abFinalData); // 分发结果
            abInitParams.getAbResultCallback().onInit(); // 结果回调
            requestRemoteData(); // 拉取远程配置
            observeUserTag(); // 监听用户标签变化
        });
    }

    /**
     * 监听用户标签变化
     */
    public void observeUserTag() {
        AbResultManager.get().observeAbUserTagChange(abFinalData -> {
            updateResult(abFinalData);
            mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.USER_TAG);
            // 用户标签修改后，不重新发送埋点
        });
    }

    /**
     * 设置染色标签 eventProperty
     */
    private void setDyeingTag(String attrIdSet) {
        setEventProperty("abTestTag", attrIdSet);
    }

    /**
     * 设置完整标签 eventProperty
     */
    private void setAllTag(String attrIdSet) {
        setEventProperty("abTestAllTag", attrIdSet);
    }

    /**
     * 设置acEventProperty
     */
    private void setEventProperty(String key, String value) {
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("setEventProperty: " + key + " = " + value);
        }
        AbCenterAnalyzeUtil.setEventProperty(key, value);
    }

    /**
     * 设置acUserProperty
     */
    private void setUserProperty(String key, String value) {
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("setUserProperty: " + key + " = " + value);
        }
        AbCenterAnalyzeUtil.setUserProperty(key, value);
    }

    /**
     * 更新数据到本地
     */
    private void updateResult(AbFinalData abFinalData) {
        // The persisted dyeing pool survives each new result: it is read back and merged into the
        // freshly built data.
        String localTagStr = AbCenterSharedUtil.getStringValue(mContext, "abtest-dyeing_tag");
        mAbTestData = AbTestData.create(abFinalData, AbTestData.deserializationDyeingTag(localTagStr));
        String dataTagStr = AbTestData.serializationDyeingTag(mAbTestData);
        // When the merged pool serializes to the same string already stored, the preference write
        // is skipped.
        if (!TextUtils.equals(localTagStr, dataTagStr)) { // 仅当标签修改才保存
            AbCenterSharedUtil.setStringValue(mContext, "abtest-dyeing_tag", dataTagStr);
        }
        // abTestTag carries the dyeing tag only when dyeing is enabled, otherwise the full tag, so
        // both event properties hold the same value when dyeing is off.
        setDyeingTag(mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getAllTag()); // 设置eventProperty
        setAllTag(mAbTestData.getAllTag()); // 设置eventProperty
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("当前进行中的实验: " + AbCenterUtil.getGson().toJson(getAllPublishExperiments()));
            AbTestLog.log("当前abTestAllTag: " + mAbTestData.getAllTag());
            AbTestLog.log("当前abTestTag: " + (mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getAllTag()));
        }
    }

    private static final class Holder {
        private static final AbDataManager instance = new AbDataManager();
    }
}
