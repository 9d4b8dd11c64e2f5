/*
 * Binds fragment_new_absence: a LinearLayout root with four required children: a date text view,
 * duration and type TextPickers, and a NotePicker for notes. bind checks date, duration, notes and
 * type in that order and throws a NullPointerException with the first absent id's resource name;
 * otherwise it casts the root and builds the binding. Inflation reaches bind after an optional
 * attach.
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
import ts.widget.NotePicker;
import ts.widget.TextPicker;

public final class FragmentNewAbsenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView date;

  /**
   * duration and type share the TextPicker class; they are told apart only by their ids.
   */
  @NonNull
  public final TextPicker duration;

  @NonNull
  public final NotePicker notes;

  @NonNull
  public final TextPicker type;

  private FragmentNewAbsenceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView date, @NonNull TextPicker duration, @NonNull NotePicker notes,
      @NonNull TextPicker type) {
    this.rootView = rootView;
    this.date = date;
    this.duration = duration;
    this.notes = notes;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewAbsenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewAbsenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_new_absence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewAbsenceBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      // If a view with this id exists but is not a TextPicker, the assignment fails with
      // ClassCastException rather than the missing-id message.
      id = R.id.duration;
      TextPicker duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.notes;
      NotePicker notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.type;
      TextPicker type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The arguments are positional: duration and type could be swapped without a compile error,
      // since both are TextPicker.
      return new FragmentNewAbsenceBinding((LinearLayout) rootView, date, duration, notes, type);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: a layout with date, duration and notes but no type reaches here with id set to
    // R.id.type, so the message ends with "id/type".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
