/*
 * Binds the header_lists layout, exposing its root LinearLayout and two text views, count and
 * customer. inflate creates the tree and calls bind, which looks up count first and then customer,
 * constructing the binding only when both exist. If either is absent, a NullPointerException
 * reports the id that failed.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;

public final class HeaderListsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView count;

  @NonNull
  public final AppCompatTextView customer;

  private HeaderListsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView count,
      @NonNull AppCompatTextView customer) {
    this.rootView = rootView;
    this.count = count;
    this.customer = customer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ size attributes have no params to go into
   * until it is added to a container.
   */
  @NonNull
  public static HeaderListsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderListsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below so that root stays the layout's own top view, which bind
    // searches and casts.
    View root = inflater.inflate(R.layout.header_lists, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderListsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // When count is missing the block exits at once and customer is never looked up; the reported
    // id is count.
    missingId: {
      id = R.id.count;
      AppCompatTextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.customer;
      AppCompatTextView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new HeaderListsBinding((LinearLayout) rootView, count, customer);
    }
    // Converts the held id into its package:id/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
