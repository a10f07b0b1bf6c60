/*
 * Turns the two data binding layouts into their generated bindings, either from a layout id
 * checked against the inflated root's tag or from the tag alone. A null from getDataBinder, or 0
 * from getLayoutId, tells the caller that this mapper does not know the layout.
 */
package net.quamera.business.salon;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.quamera.business.salon.databinding.ActivityObsoleteAppBindingImpl;
import net.quamera.business.salon.databinding.ActivityWebViewBindingImpl;

/**
 * Maps the app's data binding layouts, by layout id or by the root view's tag, to their bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each tag is the layout path plus the root index that data binding writes on a layout's root
   * view.
   */
  private static final String WEB_VIEW_TAG = "layout/activity_web_view_0";
  private static final String OBSOLETE_APP_TAG = "layout/activity_obsolete_app_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    final Object tag = view.getTag();
    // Both the id and the tag must match, so a view with the right id but another tag, or none,
    // gets null.
    if (layoutId == R.layout.activity_web_view && WEB_VIEW_TAG.equals(tag)) {
      return new ActivityWebViewBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_obsolete_app && OBSOLETE_APP_TAG.equals(tag)) {
      return new ActivityObsoleteAppBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (WEB_VIEW_TAG.equals(tag)) {
      return R.layout.activity_web_view;
    } else if (OBSOLETE_APP_TAG.equals(tag)) {
      return R.layout.activity_obsolete_app;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // The layouts declare no variables.
    return null;
  }
}
