/*
 * Binds fragment_calendar_grid: a LinearLayout root with one required CalendarContainerView, grid,
 * from the timessquare library. Both inflate overloads route through bind; the one-argument form
 * uses no parent and no attachment. bind checks for grid and either builds the binding or throws
 * with the resource name of the id that failed.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.squareup.timessquare.CalendarContainerView;

import ts.R;

public final class FragmentCalendarGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child with id grid; bind guarantees it is non-null.
   */
  @NonNull
  public final CalendarContainerView grid;

  private FragmentCalendarGridBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarContainerView grid) {
    this.rootView = rootView;
    this.grid = grid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_calendar_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarGridBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.grid;
      // findChildViewById returns null when no view below rootView carries this id, or when
      // rootView is not a ViewGroup; the null check below catches both cases.
      CalendarContainerView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a layout without grid reports the id rather than a
      // ClassCastException.
      return new FragmentCalendarGridBinding((LinearLayout) rootView, grid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
