/*
 * Binds the item_calendar_list layout, exposing its root LinearLayout and six views: a bg image
 * button, expense, hours, name and number text views, and a CustomProgressView. Both inflate
 * overloads create the tree and pass its root to bind, and callers with an existing tree can call
 * bind directly. bind resolves the ids in a fixed order and constructs the binding only after all
 * six are found, so every public field is non-null. The first id that cannot be found stops
 * binding with a NullPointerException naming it.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;
import ts.widget.CustomProgressView;

public final class ItemCalendarListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton bg;

  @NonNull
  public final AppCompatTextView expense;

  @NonNull
  public final AppCompatTextView hours;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatTextView number;

  @NonNull
  public final CustomProgressView progress;

  /**
   * Private; only bind calls it, once every lookup has succeeded, and it only stores the
   * references.
   */
  private ItemCalendarListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton bg, @NonNull AppCompatTextView expense,
      @NonNull AppCompatTextView hours, @NonNull AppCompatTextView name,
      @NonNull AppCompatTextView number, @NonNull CustomProgressView progress) {
    this.rootView = rootView;
    this.bg = bg;
    this.expense = expense;
    this.hours = hours;
    this.name = name;
    this.number = number;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the root's layout_ size attributes are not turned into layout params.
   */
  @NonNull
  public static ItemCalendarListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; the inflater never attaches, so root is the
    // layout's own top view and not the parent.
    View root = inflater.inflate(R.layout.item_calendar_list, parent, false);
    // If attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts the item's root LinearLayout; a different root type passes the lookups but fails the
   * final cast.
   */
  @NonNull
  public static ItemCalendarListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Order of lookups is bg, expense, hours, name, number, progress; with both name and progress
    // missing, the block exits at name and only name is reported.
    missingId: {
      id = R.id.bg;
      AppCompatImageButton bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.expense;
      AppCompatTextView expense = ViewBindings.findChildViewById(rootView, id);
      if (expense == null) {
        break missingId;
      }

      id = R.id.hours;
      AppCompatTextView hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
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

      id = R.id.progress;
      CustomProgressView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only after all six lookups return non-null views.
      return new ItemCalendarListBinding((LinearLayout) rootView, bg, expense, hours, name, number,
          progress);
    }
    // The id still holds the failed lookup and is resolved to its package:id/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
