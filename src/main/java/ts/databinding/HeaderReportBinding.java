/*
 * Binds the header_report layout, giving typed access to its root LinearLayout, a header text view
 * and an image view. inflate produces the tree and hands its root to bind, which looks up header
 * and then image and builds the binding only when both are found. An absent id ends binding with a
 * NullPointerException that names it.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;

public final class HeaderReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView header;

  @NonNull
  public final AppCompatImageView image;

  private HeaderReportBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView header,
      @NonNull AppCompatImageView image) {
    this.rootView = rootView;
    this.header = header;
    this.image = image;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root's layout_ attributes have nothing to build params against, so sizing
   * is decided by whichever container later receives it.
   */
  @NonNull
  public static HeaderReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so root is always the layout's own top view; attaching
    // happens below.
    View root = inflater.inflate(R.layout.header_report, parent, false);
    // A null parent combined with attachToParent true throws on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderReportBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // id tracks the current lookup, so falling out of the block through a break leaves it on the
    // view that was not found, for example image when header was present.
    missingId: {
      id = R.id.header;
      AppCompatTextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Both views were found; the root is cast to LinearLayout and must be one.
      return new HeaderReportBinding((LinearLayout) rootView, header, image);
    }
    // The resource name includes the package and id type, so the message pinpoints the missing
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
