/*
 * View binding for activity_tutorial. Both inflate overloads load the layout and hand its root to
 * bind, the only caller of the private constructor. bind looks the children up in field order and
 * stops at the first that returns null, so no instance is ever built with a missing view.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import ts.R;

/**
 * Binding for activity_tutorial: a RelativeLayout root with the page pager, its indicator, the
 * text box and the close button, all required.
 */
public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final CircleIndicator indicator;

  @NonNull
  public final TextView message;

  /**
   * The older androidx ViewPager, where the main screen uses ViewPager2.
   */
  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TextView title;

  private ActivityTutorialBinding(@NonNull RelativeLayout rootView, @NonNull ImageView close,
      @NonNull LinearLayout container, @NonNull CircleIndicator indicator,
      @NonNull TextView message, @NonNull ViewPager pager, @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.container = container;
    this.indicator = indicator;
    this.message = message;
    this.pager = pager;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets the layout root, not the parent.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break skips the return and leaves id at the lookup that failed, for example R.id.indicator
    // when only the indicator is missing.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircleIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.pager;
      // A child with the pager id but another type fails with ClassCastException here, not with
      // the missing-view message.
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all six children were found; the root must be a RelativeLayout.
      return new ActivityTutorialBinding((RelativeLayout) rootView, close, container, indicator,
          message, pager, title);
    }
    // getResourceName turns that id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
