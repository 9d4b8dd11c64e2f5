/*
 * Binds fragment_fast_scroll: a FrameLayout root with a required FastScrollRecyclerView named
 * recycler, from the l4digital fastscroll library. Creation runs inflate, an optional attach, then
 * bind, and bind can also wrap an existing view. If recycler cannot be found, no binding is built
 * and a NullPointerException names the id.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.l4digital.fastscroll.FastScrollRecyclerView;

import ts.R;

public final class FragmentFastScrollBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The scrolling list with id recycler; non-null once bound.
   */
  @NonNull
  public final FastScrollRecyclerView recycler;

  private FragmentFastScrollBinding(@NonNull FrameLayout rootView,
      @NonNull FastScrollRecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFastScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFastScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params even when attachToParent is false; with a null parent, the
    // root's layout attributes have no params to go into.
    View root = inflater.inflate(R.layout.fragment_fast_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFastScrollBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.recycler;
      FastScrollRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after the child lookup has succeeded.
      return new FragmentFastScrollBinding((FrameLayout) rootView, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
