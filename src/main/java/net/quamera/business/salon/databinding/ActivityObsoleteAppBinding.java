/*
 * Binds the activity_obsolete_app layout to a typed object that exposes its two text views,
 * description and getApp. A caller either inflates the layout with one of the inflate overloads or
 * wraps a view that is already inflated with bind. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to their deprecated counterparts, which hand the layout id
 * to ViewDataBinding to do the work.
 */
package net.quamera.business.salon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.quamera.business.salon.R;

/**
 * Abstract base: the concrete subclass finds the views in the inflated layout and passes them to
 * the constructor, which stores them in the final fields.
 */
public abstract class ActivityObsoleteAppBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatTextView getApp;

  /**
   * _localFieldCount is passed straight to ViewDataBinding, and the two views are kept unchanged
   * as public, non-null fields.
   */
  protected ActivityObsoleteAppBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView description, AppCompatTextView getApp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.getApp = getApp;
  }

  @NonNull
  public static ActivityObsoleteAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityObsoleteAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_obsolete_app under root and returns the binding
    // registered for that layout; the view is attached only when attachToRoot is true.
    return ViewDataBinding.<ActivityObsoleteAppBinding>inflateInternal(inflater, R.layout.activity_obsolete_app, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityObsoleteAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityObsoleteAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view comes back detached and the caller must add it to a
    // hierarchy or set it as content.
    return ViewDataBinding.<ActivityObsoleteAppBinding>inflateInternal(inflater, R.layout.activity_obsolete_app, null, false, component);
  }

  @NonNull
  public static ActivityObsoleteAppBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityObsoleteAppBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only when view is the root of an activity_obsolete_app layout, because
    // ViewDataBinding.bind looks up the binding class by that layout id.
    return (ActivityObsoleteAppBinding)bind(component, view, R.layout.activity_obsolete_app);
  }
}
