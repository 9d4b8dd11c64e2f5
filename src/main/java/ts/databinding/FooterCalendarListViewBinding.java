/*
 * Holds the root of footer_calendar_list_view as a plain View, so unlike the LinearLayout-rooted
 * bindings nothing is cast and any root element type is accepted. Construction goes through
 * inflate or bind, and bind rejects only a null view.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ts.R;

public final class FooterCalendarListViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FooterCalendarListViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterCalendarListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterCalendarListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.footer_calendar_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterCalendarListViewBinding bind(@NonNull View rootView) {
    // The explicit check enforces the NonNull contract at run time: a null argument fails here,
    // with the parameter name, instead of producing a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FooterCalendarListViewBinding(rootView);
  }
}
