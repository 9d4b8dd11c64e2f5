/*
 * Binds fragment_calendar_list, a LinearLayout root with a required RecyclerView named list.
 * Inflation inflates against the optional parent, attaches if asked, and then calls bind, which is
 * also the entry point for views inflated elsewhere. Any lookup failure surfaces as a
 * NullPointerException carrying the id's resource name.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;

public final class FragmentCalendarListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * RecyclerView with id list; it is set only through bind, so it is non-null for the binding's
   * life.
   */
  @NonNull
  public final RecyclerView list;

  private FragmentCalendarListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_calendar_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so an exception thrown there leaves the view already attached
    // to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarListBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new FragmentCalendarListBinding((LinearLayout) rootView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName throws Resources.NotFoundException instead if the id is not a known
    // resource, so this message is built only from a resolved name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
