/*
 * Turns Android layout resource ids into view-binding objects, and maps tag strings and
 * binding-variable ids back to layout ids and names. getDataBinder first turns a layout id into a
 * local index 1 to 25 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag
 * against the one string expected for that layout before it builds the matching binding.
 * getLayoutId goes the other way, from tag string to layout id, and convertBrIdToString turns
 * small variable ids into names. The static tables are filled once, when each class loads, and are
 * only read after that. collectDependencies lists two further mappers, one of them from the
 * androidx base adapters library.
 */
package com.evvolor.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.databinding.ActivityWeeklyGraphViewBindingImpl;
import com.evvolor.app.databinding.BasicComposableBindingImpl;
import com.evvolor.app.databinding.BottomSheetEmailBindingImpl;
import com.evvolor.app.databinding.BottomSheetFullNameBindingImpl;
import com.evvolor.app.databinding.BottomSheetPasswordBindingImpl;
import com.evvolor.app.databinding.BottomSheetPhoneBindingImpl;
import com.evvolor.app.databinding.BottomSheetSwcDatePickerBindingImpl;
import com.evvolor.app.databinding.BottomSheetSwcPickerBindingImpl;
import com.evvolor.app.databinding.FoodieDisclaimerBottomSheetBindingImpl;
import com.evvolor.app.databinding.FragmentFoodieCameraBindingImpl;
import com.evvolor.app.databinding.FragmentNutritionDayBindingImpl;
import com.evvolor.app.databinding.FragmentNutritionManualSearchBindingImpl;
import com.evvolor.app.databinding.LineGraphBindingImpl;
import com.evvolor.app.databinding.PhoneWithPrefixViewBindingImpl;
import com.evvolor.app.databinding.SelectableOptionItemBindingImpl;
import com.evvolor.app.databinding.EvvolorSearchBarViewBindingImpl;
import com.evvolor.app.databinding.ViewAddedFoodItemBindingImpl;
import com.evvolor.app.databinding.ViewNutritionFactWheelBindingImpl;
import com.evvolor.app.databinding.ViewNutritionFoodItemBindingImpl;
import com.evvolor.app.databinding.ViewNutritionItemBindingImpl;
import com.evvolor.app.databinding.ViewNutritionMealItemBindingImpl;
import com.evvolor.app.databinding.ViewSearchableFoodItemBindingImpl;
import com.evvolor.app.databinding.ViewShowMoreBindingImpl;
import com.evvolor.app.databinding.ViewTitleLayoutBindingImpl;
import com.evvolor.app.databinding.WeeklyGraphBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local index for each layout this mapper knows. SparseIntArray.get returns 0 for a missing key,
   * so 0 means "not one of these layouts", and that is why numbering starts at 1. The capacity of
   * 25 matches the number of entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(25);

  static {
    // Each number put here must equal the case label in getDataBinder that builds that layout's
    // binding. If only one side is renumbered, the wrong binding class gets built, or a correct
    // tag fails its check and throws.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_weekly_graph_view, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.basic_composable, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_email, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_full_name, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_password, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_phone, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_swc_date_picker, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_swc_picker, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.foodie_disclaimer_bottom_sheet, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_foodie_camera, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_nutrition_day, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_nutrition_manual_search, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.line_graph, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_with_prefix_view, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.selectable_option_item, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.evvolor_search_bar_view, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_added_food_item, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_nutrition_fact_wheel, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_nutrition_food_item, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_nutrition_item, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_nutrition_meal_item, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_searchable_food_item, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_show_more, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_title_layout, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.weekly_graph, 25);
  }

  /**
   * Returns null when layoutId is not in the table, and throws when it is known but the view's tag
   * is null or different. For example, R.layout.line_graph gives index 13, case 13 accepts only
   * the tag "layout/line_graph_0", and any other tag throws IllegalArgumentException naming the
   * tag it received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0 here, so the test below skips the tag read and the switch
    // entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read from the passed root view only after the layout is known to belong here. A
      // null tag is fatal in that case, not a null return.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // An index with no matching case would fall out of the switch and reach the final return
      // null.
      switch(localizedLayoutId) {
        case  1: {
          // equals is called on the literal, so a tag that is not a String simply fails the
          // comparison and reaches the throw. No cast or ClassCastException happens.
          if ("layout/activity_weekly_graph_view_0".equals(tag)) {
            return new ActivityWeeklyGraphViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_weekly_graph_view is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/basic_composable_0".equals(tag)) {
            return new BasicComposableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for basic_composable is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/bottom_sheet_email_0".equals(tag)) {
            return new BottomSheetEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_email is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/bottom_sheet_full_name_0".equals(tag)) {
            return new BottomSheetFullNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_full_name is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/bottom_sheet_password_0".equals(tag)) {
            return new BottomSheetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_password is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/bottom_sheet_phone_0".equals(tag)) {
            return new BottomSheetPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_phone is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/bottom_sheet_swc_date_picker_0".equals(tag)) {
            return new BottomSheetSwcDatePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_swc_date_picker is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/bottom_sheet_swc_picker_0".equals(tag)) {
            return new BottomSheetSwcPickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_swc_picker is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/foodie_disclaimer_bottom_sheet_0".equals(tag)) {
            return new FoodieDisclaimerBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for foodie_disclaimer_bottom_sheet is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_foodie_camera_0".equals(tag)) {
            return new FragmentFoodieCameraBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_foodie_camera is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_nutrition_day_0".equals(tag)) {
            return new FragmentNutritionDayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_nutrition_day is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_nutrition_manual_search_0".equals(tag)) {
            return new FragmentNutritionManualSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_nutrition_manual_search is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/line_graph_0".equals(tag)) {
            return new LineGraphBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for line_graph is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/phone_with_prefix_view_0".equals(tag)) {
            return new PhoneWithPrefixViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for phone_with_prefix_view is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/selectable_option_item_0".equals(tag)) {
            return new SelectableOptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for selectable_option_item is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/evvolor_search_bar_view_0".equals(tag)) {
            return new EvvolorSearchBarViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for evvolor_search_bar_view is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/view_added_food_item_0".equals(tag)) {
            return new ViewAddedFoodItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_added_food_item is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/view_nutrition_fact_wheel_0".equals(tag)) {
            return new ViewNutritionFactWheelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_nutrition_fact_wheel is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/view_nutrition_food_item_0".equals(tag)) {
            return new ViewNutritionFoodItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_nutrition_food_item is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/view_nutrition_item_0".equals(tag)) {
            return new ViewNutritionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_nutrition_item is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/view_nutrition_meal_item_0".equals(tag)) {
            return new ViewNutritionMealItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_nutrition_meal_item is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/view_searchable_food_item_0".equals(tag)) {
            return new ViewSearchableFoodItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_searchable_food_item is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/view_show_more_0".equals(tag)) {
            return new ViewShowMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_show_more is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/view_title_layout_0".equals(tag)) {
            return new ViewTitleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_title_layout is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/weekly_graph_0".equals(tag)) {
            return new WeeklyGraphBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for weekly_graph is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * The multi-view variant returns null for a null or empty array before any lookup. For a known
   * layout it only checks that views[0] has a tag. Since its switch has no cases, a known layout
   * whose first view is tagged also ends at return null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the other elements of the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no case labels, every path through this switch falls through to the return below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: maps a tag string to its layout resource id. A null
   * or unknown tag gives 0. For example, "layout/weekly_graph_0" gives R.layout.weekly_graph, and
   * "layout/weekly_graph_1" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing is guarded: a missing key yields 0 instead of a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for any id outside 0 to 4, so an unknown id gives null, not an
   * exception. For example, 3 gives "passwordViewModel".
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list with new mapper instances on every call. The capacity of 2 matches the two
   * entries added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.bellato.smsconfirmationview.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its static block runs on first access to sKeys, that is, on the first
   * convertBrIdToString call, not when the outer class loads. Id 0 is reserved for "_all", and the
   * view-model names take 1 to 4.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "emailViewModel");
      sKeys.put(2, "fullNameViewModel");
      sKeys.put(3, "passwordViewModel");
      sKeys.put(4, "phoneViewModel");
    }
  }

  /**
   * Keys are exactly the tag literals that getDataBinder accepts, and values are the layout ids it
   * looks up. A layout id obtained here from a view's tag therefore passes that view's tag check
   * there. Adding a layout means adding it in both tables and adding a case, with the same tag
   * string in every place.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(25);

    static {
      // Each tag is "layout/" plus the layout name plus "_0". Capacity 25 matches the entries, one
      // per layout in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/activity_weekly_graph_view_0", R.layout.activity_weekly_graph_view);
      sKeys.put("layout/basic_composable_0", R.layout.basic_composable);
      sKeys.put("layout/bottom_sheet_email_0", R.layout.bottom_sheet_email);
      sKeys.put("layout/bottom_sheet_full_name_0", R.layout.bottom_sheet_full_name);
      sKeys.put("layout/bottom_sheet_password_0", R.layout.bottom_sheet_password);
      sKeys.put("layout/bottom_sheet_phone_0", R.layout.bottom_sheet_phone);
      sKeys.put("layout/bottom_sheet_swc_date_picker_0", R.layout.bottom_sheet_swc_date_picker);
      sKeys.put("layout/bottom_sheet_swc_picker_0", R.layout.bottom_sheet_swc_picker);
      sKeys.put("layout/foodie_disclaimer_bottom_sheet_0", R.layout.foodie_disclaimer_bottom_sheet);
      sKeys.put("layout/fragment_foodie_camera_0", R.layout.fragment_foodie_camera);
      sKeys.put("layout/fragment_nutrition_day_0", R.layout.fragment_nutrition_day);
      sKeys.put("layout/fragment_nutrition_manual_search_0", R.layout.fragment_nutrition_manual_search);
      sKeys.put("layout/line_graph_0", R.layout.line_graph);
      sKeys.put("layout/phone_with_prefix_view_0", R.layout.phone_with_prefix_view);
      sKeys.put("layout/selectable_option_item_0", R.layout.selectable_option_item);
      sKeys.put("layout/evvolor_search_bar_view_0", R.layout.evvolor_search_bar_view);
      sKeys.put("layout/view_added_food_item_0", R.layout.view_added_food_item);
      sKeys.put("layout/view_nutrition_fact_wheel_0", R.layout.view_nutrition_fact_wheel);
      sKeys.put("layout/view_nutrition_food_item_0", R.layout.view_nutrition_food_item);
      sKeys.put("layout/view_nutrition_item_0", R.layout.view_nutrition_item);
      sKeys.put("layout/view_nutrition_meal_item_0", R.layout.view_nutrition_meal_item);
      sKeys.put("layout/view_searchable_food_item_0", R.layout.view_searchable_food_item);
      sKeys.put("layout/view_show_more_0", R.layout.view_show_more);
      sKeys.put("layout/view_title_layout_0", R.layout.view_title_layout);
      sKeys.put("layout/weekly_graph_0", R.layout.weekly_graph);
    }
  }
}
