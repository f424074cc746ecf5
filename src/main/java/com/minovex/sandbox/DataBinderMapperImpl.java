/*
 * Maps layout resources to their data-binding classes for the data binding library. getDataBinder
 * turns a layout resource id into a local case number through layoutCodes. It then picks the
 * binding class from the view's tag, which names the resource folder variant the view was inflated
 * from, so one layout can yield a different binding on wider screens. getLayoutId does the reverse
 * lookup from tag to layout id through LayoutTagMap. collectDependencies adds the base-adapters
 * mapper so its bindings are resolved too.
 */
package com.minovex.sandbox;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.binding.ActionDialogBinding;
import app.ui.binding.AchieveGoodsBindingImpl;
import app.ui.binding.AnimatedMedalBinding;
import app.ui.binding.CalendarRewardAltBindingImpl;
import app.ui.binding.CalendarRewardBindingImpl;
import app.ui.binding.CalendarRewardDupBindingImpl;
import app.ui.binding.ColorNowDialogBinding;
import app.ui.binding.DayRewardItemBinding;
import app.ui.binding.DayThumbItemBinding;
import app.ui.binding.DayThumbListBinding;
import app.ui.binding.DebugActivityContentBinding;
import app.ui.binding.LevelRewardBindingImpl;
import app.ui.binding.LevelRewardDupBindingImpl;
import app.ui.binding.MedalListBindingImpl;
import app.ui.binding.PixelFinishFragmentBinding;
import app.ui.binding.ProgressCardDataBinding;
import app.ui.binding.ProgressItemDataBinding;
import app.ui.binding.RewardCongratsBinding;
import app.ui.binding.RewardCongratsBindingImpl;
import app.ui.binding.SceneEditLoadingBinding;
import app.ui.binding.SceneRecommendBinding;
import app.ui.binding.ScenePlayFinishBinding;
import app.ui.binding.VideoRewardDialogBinding;
import app.ui.binding.VideoRewardDialogBindingImpl;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps a layout resource id to case number 1 to 15 for the switch in getDataBinder; an unlisted
   * id reads back as 0 from SparseIntArray.get, which the callers treat as not handled.
   */
  private static final SparseIntArray layoutCodes = new SparseIntArray(15);

  static {
    // Each number here must match a case in getDataBinder, so adding a layout means a new entry
    // here plus a matching case.
    layoutCodes.put(R.layout.activity_achieve_2, 1);
    layoutCodes.put(R.layout.activity_achieve_claim, 2);
    layoutCodes.put(R.layout.activity_edit_3d, 3);
    layoutCodes.put(R.layout.activity_scene, 4);
    layoutCodes.put(R.layout.activity_text, 5);
    layoutCodes.put(R.layout.calendar_day, 6);
    layoutCodes.put(R.layout.dialog_dailyreward_claim, 7);
    layoutCodes.put(R.layout.dialog_edit_guide_new, 8);
    layoutCodes.put(R.layout.dialog_openbonus, 9);
    layoutCodes.put(R.layout.dialog_turntable, 10);
    layoutCodes.put(R.layout.fragment_daily2, 11);
    layoutCodes.put(R.layout.fragment_medal_list, 12);
    layoutCodes.put(R.layout.fragment_share_2, 13);
    layoutCodes.put(R.layout.item_achieve_page, 14);
    layoutCodes.put(R.layout.item_achieve_page_tablet, 15);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds only the base-adapters mapper from the data binding library, so bindings this
    // mapper does not know can be looked up there.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves the binding for a single root view. An unknown layout id gives null, a known layout
   * whose view has no tag throws RuntimeException, and a tag that matches none of that layout's
   * variants throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
                                                         int layoutId) {
    // Zero means the layout is not one of the fifteen listed, and the method falls through to
    // null.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the layout variant the view came from; without it no binding class can be
      // chosen.
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The folder part of the tag picks the class. For example, a calendar_day view from
      // layout-w600dp carries "layout-w600dp/calendar_day_0" and gets DayThumbListBinding, while
      // the plain layout folder gives DayThumbItemBinding.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_achieve_2_0".equals(tag)) {
            return new AchieveGoodsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_achieve_2 is invalid. Received: " + tag);
        }
        case  2: {
          if("layout-w600dp/activity_achieve_claim_0".equals(tag)) {
            return new LevelRewardDupBindingImpl(bindingComponent, view);
          }
          if("layout/activity_achieve_claim_0".equals(tag)) {
            return new LevelRewardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_achieve_claim is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_edit_3d_0".equals(tag)) {
            return new PixelFinishFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_3d is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/activity_scene_0".equals(tag)) {
            return new SceneEditLoadingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_scene is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/activity_text_0".equals(tag)) {
            return new DebugActivityContentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_text is invalid. Received: " + tag);
        }
        // Three variants: available width of at least 800dp, at least 600dp, and the default, each
        // with its own binding class.
        case  6: {
          if("layout-w800dp/calendar_day_0".equals(tag)) {
            return new DayRewardItemBinding(bindingComponent, view);
          }
          if("layout-w600dp/calendar_day_0".equals(tag)) {
            return new DayThumbListBinding(bindingComponent, view);
          }
          if("layout/calendar_day_0".equals(tag)) {
            return new DayThumbItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for calendar_day is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/dialog_dailyreward_claim_0".equals(tag)) {
            return new RewardCongratsBinding(bindingComponent, view);
          }
          if("layout-w600dp/dialog_dailyreward_claim_0".equals(tag)) {
            return new RewardCongratsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_dailyreward_claim is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/dialog_edit_guide_new_0".equals(tag)) {
            return new ColorNowDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_edit_guide_new is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/dialog_openbonus_0".equals(tag)) {
            return new ActionDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_openbonus is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/dialog_turntable_0".equals(tag)) {
            return new VideoRewardDialogBinding(bindingComponent, view);
          }
          if("layout-w600dp/dialog_turntable_0".equals(tag)) {
            return new VideoRewardDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_turntable is invalid. Received: " + tag);
        }
        // Same three-way split as calendar_day, giving three different binding classes for one
        // layout id.
        case  11: {
          if("layout/fragment_daily2_0".equals(tag)) {
            return new CalendarRewardBindingImpl(bindingComponent, view);
          }
          if("layout-w800dp/fragment_daily2_0".equals(tag)) {
            return new CalendarRewardAltBindingImpl(bindingComponent, view);
          }
          if("layout-w600dp/fragment_daily2_0".equals(tag)) {
            return new CalendarRewardDupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_daily2 is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/fragment_medal_list_0".equals(tag)) {
            return new MedalListBindingImpl(bindingComponent, view);
          }
          if("layout-w600dp/fragment_medal_list_0".equals(tag)) {
            return new AnimatedMedalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_medal_list is invalid. Received: " + tag);
        }
        case  13: {
          if("layout-w600dp/fragment_share_2_0".equals(tag)) {
            return new ScenePlayFinishBinding(bindingComponent, view);
          }
          if("layout/fragment_share_2_0".equals(tag)) {
            return new SceneRecommendBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_share_2 is invalid. Received: " + tag);
        }
        // The phone and tablet achieve-page items are separate layout resources rather than width
        // variants, so each has its own case and a single tag.
        case  14: {
          if("layout/item_achieve_page_0".equals(tag)) {
            return new ProgressItemDataBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_achieve_page is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/item_achieve_page_tablet_0".equals(tag)) {
            return new ProgressCardDataBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_achieve_page_tablet is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts missing from layoutCodes; a listed layout either returns a binding
    // or throws inside its case.
    return null;
  }

  /**
   * Multi-root form. It returns null for every input, after throwing RuntimeException when a
   * listed layout's first view has no tag, so this mapper creates no binding here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                                                         View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view tag to its layout resource id; a null or unrecognised tag gives 0.
   * Several tags share one id, for example all three calendar_day variants give
   * R.layout.calendar_day.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagMap.tagToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Holder class whose 24-entry map is built on first use from getLayoutId, not when the mapper
   * class loads.
   */
  private static class LayoutTagMap {
    static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(24);
    static {
        // The keys are the same tag strings getDataBinder compares against, and the values are the
        // ids listed in layoutCodes, so both tables change together.
        tagToLayoutId.put("layout/activity_achieve_2_0", R.layout.activity_achieve_2);
        tagToLayoutId.put("layout-w600dp/activity_achieve_claim_0", R.layout.activity_achieve_claim);
        tagToLayoutId.put("layout/activity_achieve_claim_0", R.layout.activity_achieve_claim);
        tagToLayoutId.put("layout/activity_edit_3d_0", R.layout.activity_edit_3d);
        tagToLayoutId.put("layout/activity_scene_0", R.layout.activity_scene);
        tagToLayoutId.put("layout/activity_text_0", R.layout.activity_text);
        tagToLayoutId.put("layout-w800dp/calendar_day_0", R.layout.calendar_day);
        tagToLayoutId.put("layout-w600dp/calendar_day_0", R.layout.calendar_day);
        tagToLayoutId.put("layout/calendar_day_0", R.layout.calendar_day);
        tagToLayoutId.put("layout/dialog_dailyreward_claim_0", R.layout.dialog_dailyreward_claim);
        tagToLayoutId.put("layout-w600dp/dialog_dailyreward_claim_0", R.layout.dialog_dailyreward_claim);
        tagToLayoutId.put("layout/dialog_edit_guide_new_0", R.layout.dialog_edit_guide_new);
        tagToLayoutId.put("layout/dialog_openbonus_0", R.layout.dialog_openbonus);
        tagToLayoutId.put("layout/dialog_turntable_0", R.layout.dialog_turntable);
        tagToLayoutId.put("layout-w600dp/dialog_turntable_0", R.layout.dialog_turntable);
        tagToLayoutId.put("layout/fragment_daily2_0", R.layout.fragment_daily2);
        tagToLayoutId.put("layout-w800dp/fragment_daily2_0", R.layout.fragment_daily2);
        tagToLayoutId.put("layout-w600dp/fragment_daily2_0", R.layout.fragment_daily2);
        tagToLayoutId.put("layout/fragment_medal_list_0", R.layout.fragment_medal_list);
        tagToLayoutId.put("layout-w600dp/fragment_medal_list_0", R.layout.fragment_medal_list);
        tagToLayoutId.put("layout-w600dp/fragment_share_2_0", R.layout.fragment_share_2);
        tagToLayoutId.put("layout/fragment_share_2_0", R.layout.fragment_share_2);
        tagToLayoutId.put("layout/item_achieve_page_0", R.layout.item_achieve_page);
        tagToLayoutId.put("layout/item_achieve_page_tablet_0", R.layout.item_achieve_page_tablet);
    }
  }
}
