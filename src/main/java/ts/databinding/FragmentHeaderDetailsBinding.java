/*
 * Binds fragment_header_details: a RelativeLayout root with five required children, a close image,
 * expense and worked text views, a RingMaskView and a ViewPager. bind checks them in a fixed order
 * (close, expense, ring view, pager, worked), stops at the first absent one, and throws a
 * NullPointerException with that id's resource name. Only when all five are found is the root cast
 * and the binding built. Inflation reaches bind after an optional attach.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import ts.R;
import ts.widget.RingMaskView;

public final class FragmentHeaderDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final AppCompatTextView expense;

  /**
   * RingMaskView from the app's widget package, found by id header_details_ring_view; the field
   * name is that id in camel case.
   */
  @NonNull
  public final RingMaskView headerDetailsRingView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final AppCompatTextView worked;

  private FragmentHeaderDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView close, @NonNull AppCompatTextView expense,
      @NonNull RingMaskView headerDetailsRingView, @NonNull ViewPager pager,
      @NonNull AppCompatTextView worked) {
    this.rootView = rootView;
    this.close = close;
    this.expense = expense;
    this.headerDetailsRingView = headerDetailsRingView;
    this.pager = pager;
    this.worked = worked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeaderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHeaderDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_header_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHeaderDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each step overwrites id before its lookup, so at the break id names exactly the view that
    // failed.
    missingId: {
      id = R.id.close;
      AppCompatImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.expense;
      AppCompatTextView expense = ViewBindings.findChildViewById(rootView, id);
      if (expense == null) {
        break missingId;
      }

      // Example: if close and expense exist but this lookup returns null, the break skips pager
      // and worked, and the message ends with "id/header_details_ring_view".
      id = R.id.header_details_ring_view;
      RingMaskView headerDetailsRingView = ViewBindings.findChildViewById(rootView, id);
      if (headerDetailsRingView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.worked;
      AppCompatTextView worked = ViewBindings.findChildViewById(rootView, id);
      if (worked == null) {
        break missingId;
      }

      // expense and worked share the type AppCompatTextView, so the compiler would not catch them
      // being passed in swapped positions.
      return new FragmentHeaderDetailsBinding((RelativeLayout) rootView, close, expense,
          headerDetailsRingView, pager, worked);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
