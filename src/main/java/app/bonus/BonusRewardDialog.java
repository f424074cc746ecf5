/*
 * Shows a one-off bonus reward popup opened from a deep link, intent extras or link parameters,
 * and grants the reward when it closes. The static entry points extract a bonus id and call show.
 * show refuses to open while another bonus id is active; otherwise it shows the already-claimed
 * view or fetches details over HTTP. The state field, set by each view-updating method, decides
 * what the main button does and what the close analytics report. Dismissal always runs
 * grantReward, which grants items only in the claim state, records the id as claimed and clears
 * the static id so another popup may open.
 */
package app.bonus;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;
import com.minovex.sandbox.model.activities.BonusDetailsManager;
import com.minovex.sandbox.model.activities.BonusRewardData;
import com.minovex.sandbox.model.common.local.LocalBoundsDataManager;
import com.minovex.sandbox.utils.anal.BonusDialogAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import com.bumptech.glide.Glide;

import app.survey.SurveyPrompter;

import java.net.URLDecoder;
import java.util.Map;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import app.support.AppUtils;
import app.support.CommonConfigManager;

import text.EventFilter;

public class BonusRewardDialog implements View.OnClickListener {

 /**
  * Bonus id of the popup that is open now, shared by all instances; while it is non-null, show
  * will not open a second popup, and it is cleared only in grantReward on dismiss.
  */
 private static String currentBonusId;

 private MaterialDialog dialog;
 private ImageView image;
 private TextView tipText;
 private Button button;
 private BonusRewardData rewardData;

 /**
  * 之前已领取过
  */
 private final int stateClaimed = 1;
 /**
  * 领取中
  */
 private final int stateLoading = 2;
 /**
  * 领取失败，网络错误
  */
 private final int stateNetworkError = 3;
 /**
  * 有奖励，去领取
  */
 private final int stateClaim = 4;
 /**
  * 链接活动过期
  */
 private final int stateExpired = 5;
 /**
  * 无奖励
  */
 private final int stateEmpty = 6;

 /**
  * 当前所处哪种状态
  */
 private int state;

 /**
  * Per-instance copy of the bonus id for analytics, needed because the static id is cleared on
  * dismiss.
  */
 private String sourceId;

 private void showResult(boolean on) {
  // True means the server error indicated expiry; false is treated as a network failure that the
  // button can retry.
  if (on) {
   state = stateExpired;
   tipText.setText(R.string.activities_bonus_state_5);
   button.setText(R.string.ok_upper);
   Glide.with(button.getContext()).load(R.drawable.ic_receive_empty).into(image);
  } else {
   state = stateNetworkError;
   tipText.setText(R.string.activities_bonus_state_2);
   button.setText(R.string.retry);
   Glide.with(button.getContext()).load(R.drawable.ic_receive_no_network).into(image);
  }
 }

 private void showClaimed() {
  state = stateClaimed;
  tipText.setText(R.string.activities_bonus_state_1);
  button.setText(R.string.ok_upper);
  Glide.with(button.getContext()).load(R.drawable.ic_receive_finished).into(image);
 }

 private void applyRewardData(String response) {
  rewardData = JsonUtils.fromJson(response, BonusRewardData.class);
  // An empty reward moves to the empty state with an OK button; otherwise the preview image loads
  // and the claim state allows granting on dismiss.
  if (rewardData.isEmpty()) {
   state = stateEmpty;
   tipText.setText(R.string.activities_bonus_state_6);
   button.setText(R.string.ok_upper);
   Glide.with(button.getContext()).load(R.drawable.ic_receive_empty).into(image);
  } else {
   state = stateClaim;
   tipText.setText(R.string.activities_bonus_state_4);
   button.setText(R.string.edit_guide_btn);
   // The placeholder is decoded without density scaling and drawn without bitmap filtering, so it
   // keeps its exact pixels.
   BitmapFactory.Options options = new BitmapFactory.Options();
   options.inScaled = false;
   BitmapDrawable drawable = new BitmapDrawable(App.application.getResources(), BitmapFactory.decodeResource(App.application.getResources(), R.drawable.ic_place_holder, options));
   drawable.setFilterBitmap(false);
   Glide.with(button.getContext()).load(rewardData.getPreViewImg()).placeholder(drawable).into(image);
  }
 }

 private void loadDetails() {
  state = stateLoading;
  tipText.setText(R.string.activities_bonus_state_3);
  button.setText(R.string.edit_guide_btn);
  // The button stays disabled until a callback arrives, and onClick does nothing while the state
  // is loading.
  button.setEnabled(false);
  Glide.with(button.getContext()).load(R.drawable.ic_receive_loading).into(image);
  new BonusDetailsManager(currentBonusId).getDetailsInfo(new HttpRequestManager.HttpCallback() {
   @Override
   public void onError(String error) {
    button.setEnabled(true);
    // 400 表示活动已过期
    showResult(error.contains("400"));
   }

   @Override
   public void onComplete(boolean success, String msg) {
    button.setEnabled(true);
    // The completion message is parsed as the reward JSON whatever the success flag says.
    applyRewardData(msg);
   }

   @Override
   public void onSuccess(String result) {
   }
  });
 }

 private void grantReward() {
  // Only the claim state grants, so closing while loading, failed, empty, expired or already
  // claimed gives nothing.
  if (state == stateClaim) {
   // 奖励图片
   if (rewardData.getBonusPicList() != null && rewardData.getBonusPicList().size() > 0) {
    // Sets the stored key_show_bonus_category flag the first time pictures are granted; later
    // grants leave it true.
    if (!PreferenceUtils.getBoolean2("key_show_bonus_category", false)) {
     PreferenceUtils.putBoolean2("key_show_bonus_category", true);
    }

    LocalBoundsDataManager.getInstance().insertOrUpdatePixelImage(rewardData.getBonusPicList());
   }
   // 奖励道具
   if (rewardData.getBonusAltList() != null && rewardData.getBonusAltList().size() > 0) {
    AppUtils.showGetGoodsToast(
            rewardData.getGoodsCount("color_splash"),
            rewardData.getGoodsCount("hint"),
            rewardData.getGoodsCount("bomb"),
            8);
   }
   // Recording the id makes a later show of the same bonus open the claimed view instead of
   // fetching again.
   CommonConfigManager.getInstance().getBonusRewardSet().add(currentBonusId);
   CommonConfigManager.getInstance().saveBonusRewardSet();
   BonusDialogAnalytics.logClaim(sourceId);
  }
  // Cleared on every dismiss, granted or not, so the next show call is no longer blocked.
  currentBonusId = null;
 }

 private void onDialogDismiss(DialogInterface dialog) {
  grantReward();
  SurveyPrompter.setInGame(false);
 }

 private void trackExit() {
  // Network error and empty both report as wrong, and any other state value leaves method null so
  // nothing is logged. This runs only from onClick, so a dismiss by back press or outside touch
  // logs no close event.
  String method = null;
  switch (state) {
   case stateClaimed:
    method = "claimed";
    break;
   case stateLoading:
    method = "loading";
    break;
   case stateNetworkError:
   case stateEmpty:
    method = "wrong";
    break;
   case stateClaim:
    method = "claim";
    break;
   case stateExpired:
    method = "expired";
    break;
  }

  if (method != null) {
   BonusDialogAnalytics.logClose(sourceId, method);
  }
 }

 public static void handleIntent(@NonNull Activity activity, @Nullable Intent intent, @Nullable Map<String, String> params) {
  // 先判断 Deep Link，再判断 bonus 链接
  if (!handleDeepLink(activity, intent)) {
   handleBonusLink(activity, intent, params);
  }
 }

 @Deprecated
 public static void handleBonusLink(Activity activity, Intent intent, Map<String, String> params) {
  // Id lookup order: the intent extra bcBonusId, then the bcBonusId pair inside the
  // market_referrer extra, then the params map.
  String id = null;
  // 通过 intent 打开
  if (intent == null || intent.getExtras() == null) {
   id = null;
  } else {
   Bundle bundle;
   id = (bundle = intent.getExtras()).getString("bcBonusId");
   // 尝试从 referrer 中获取
   if (id == null) {
    String referrer = bundle.getString("market_referrer");
    if (referrer != null) {
     // For a referrer like utm_source=x&bcBonusId=abc, the piece bcBonusId=abc splits on = to give
     // abc; the first piece containing the key ends the search even when it has no value.
     String[] split = referrer.split("&");
     for (String value : split) {
      if (value.contains("bcBonusId")) {
       String[] pair = value.split("=");
       if (pair.length > 1) {
        id = pair[1];
       }
       break;
      }
     }
    }
   }
  }

  // 再尝试从 params 中获取
  if (id == null && params != null) {
   id = params.get("bcBonusId");
   if (id == null) {
    // 获取不到 bonus id 时，尝试打开 link 中的 target_url
    try {
     String link = params.get("link");
     if (!EventFilter.isEmpty(link)) {
      ContextUtils.openLink(activity, URLDecoder.decode(Uri.parse(link).getQueryParameter("target_url")));
     }
    } catch (Exception e) {
     e.printStackTrace();
    }
   }
  }
  if (id != null) {
   new BonusRewardDialog().show(activity, id);
  }
 }

 // 处理 deep link 中的 bonusId
 private static boolean handleDeepLink(@NonNull Activity activity, @Nullable Intent intent) {
  if (intent == null) {
   return false;
  }
  Uri uri = intent.getData();
  if (uri == null) {
   return false;
  }
  if (!"bitcolorapp".equals(uri.getScheme())) {
   return false;
  }
  String bonusId = uri.getQueryParameter("bonusId");
  if (TextUtils.isEmpty(bonusId)) {
   return false;
  }
  new BonusRewardDialog().show(activity, bonusId);
  return true;
 }

 public void show(Context context, String bonusId) {
  // Another popup is still open, so this call is ignored and no analytics are logged.
  if (BonusRewardDialog.currentBonusId != null) {
   return;
  }
  BonusRewardDialog.currentBonusId = bonusId;
  this.sourceId = bonusId;

  MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
  View view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_bonus_reward, null, true);
  image = view.findViewById(R.id.img);
  tipText = view.findViewById(R.id.tip);
  button = view.findViewById(R.id.btn);
  // Ids saved by grantReward skip the network request and show the claimed view directly.
  if (CommonConfigManager.getInstance().getBonusRewardSet().contains(BonusRewardDialog.currentBonusId)) {
   showClaimed();
  } else {
   loadDetails();
  }

  builder.theme(Theme.LIGHT);
  builder.customView(view, false);
  builder.cancelable(true);

  dialog = builder.build();
  // A white background with 6dp rounded corners replaces the window's default background.
  GradientDrawable drawable = new GradientDrawable();
  drawable.setCornerRadius(DensityUtils.dp2px(App.application, 6.0F));
  drawable.setColor(Color.WHITE);
  dialog.getWindow().setBackgroundDrawable(drawable);
  button.setOnClickListener(this);
  view.findViewById(R.id.close).setOnClickListener(this);
  // The dismiss listener fires however the popup closes, including a back press or an outside
  // touch, since it is cancelable.
  dialog.setOnDismissListener(this::onDialogDismiss);
  dialog.show();
  // 挂起问卷
  SurveyPrompter.setSuspended(true);
  // 记录弹窗展示
  BonusDialogAnalytics.logShow(sourceId);
 }

 @Override
 public void onClick(View view) {
  // The close icon always dismisses, whatever the state.
  if (view.getId() == R.id.close) {
   dialog.dismiss();
   trackExit();
   return;
  }

  // In final states the main button just dismisses and leaves granting to grantReward. In the
  // network-error state it retries the fetch, and while loading it does nothing.
  switch (state) {
   case stateClaim:
   case stateExpired:
   case stateClaimed:
   case stateEmpty:
    dialog.dismiss();
    trackExit();
    break;
   case stateNetworkError:
    loadDetails();
    // 记录重新领取操作
    BonusDialogAnalytics.logClickRetry(currentBonusId);
    break;
   default:
  }
 }
}
