/*
 * Holds the root of footer_calendar_grid_view, a LinearLayout with no named children. The
 * one-argument inflate uses a null parent and no attachment; the three-argument one inflates,
 * attaches if asked, then hands the view to bind, which does the cast.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ts.R;

public final class FooterCalendarGridViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FooterCalendarGridViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterCalendarGridViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterCalendarGridViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.footer_calendar_grid_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterCalendarGridViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout's root element becomes another view type,
    // so the field type and the layout root must change together.
    return new FooterCalendarGridViewBinding((LinearLayout) rootView);
  }
}
