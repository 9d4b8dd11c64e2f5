/*
 * Binds the item_absence layout, exposing its root LinearLayout and two text views, absence and
 * hours. inflate builds the tree and calls bind, which checks for absence and then hours and
 * constructs the binding only when both are found. A NullPointerException names whichever id is
 * missing first.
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

public final class ItemAbsenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView absence;

  @NonNull
  public final AppCompatTextView hours;

  private ItemAbsenceBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView absence,
      @NonNull AppCompatTextView hours) {
    this.rootView = rootView;
    this.absence = absence;
    this.hours = hours;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without a parent, so no parent-derived layout params are applied to the
   * root.
   */
  @NonNull
  public static ItemAbsenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAbsenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always handled below, keeping root as the layout's own top view for bind.
    View root = inflater.inflate(R.layout.item_absence, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAbsenceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A missing absence view is reported before hours is checked; if only hours is missing, id is
    // left on hours.
    missingId: {
      id = R.id.absence;
      AppCompatTextView absence = ViewBindings.findChildViewById(rootView, id);
      if (absence == null) {
        break missingId;
      }

      id = R.id.hours;
      AppCompatTextView hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      // Every field is non-null here; the root must be a LinearLayout for the cast.
      return new ItemAbsenceBinding((LinearLayout) rootView, absence, hours);
    }
    // Turns the id of the failed lookup into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
