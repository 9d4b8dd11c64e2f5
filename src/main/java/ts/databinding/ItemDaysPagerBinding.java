/*
 * Binds item_days_pager, exposing its root RelativeLayout and three text views: month, name and
 * number. inflate builds the tree and hands its root to bind, which looks up month, name and
 * number in that order and creates the binding only when all three are present. The first missing
 * id is reported by name in a NullPointerException, so no binding exists with a null field.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;

public final class ItemDaysPagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView month;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatTextView number;

  private ItemDaysPagerBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatTextView month,
      @NonNull AppCompatTextView name, @NonNull AppCompatTextView number) {
    this.rootView = rootView;
    this.month = month;
    this.name = name;
    this.number = number;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the root's layout_ attributes have no layout params to go into until the view
   * is added to a container.
   */
  @NonNull
  public static ItemDaysPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDaysPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so root is always the RelativeLayout from the layout
    // rather than the parent.
    View root = inflater.inflate(R.layout.item_days_pager, parent, false);
    // A null parent with attachToParent true fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Pass the item's root RelativeLayout; an inner view would fail the lookups or the cast.
   */
  @NonNull
  public static ItemDaysPagerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // The first failed lookup wins: if month is present and name is absent, number is never
    // checked and name is reported.
    missingId: {
      id = R.id.month;
      AppCompatTextView month = ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.number;
      AppCompatTextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      // All three lookups succeeded; the cast requires a RelativeLayout root.
      return new ItemDaysPagerBinding((RelativeLayout) rootView, month, name, number);
    }
    // Resolves the failing id to its package:id/entry name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
