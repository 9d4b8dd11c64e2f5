package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ts.R;

/**
 * Binding for activity_new_element, whose root is itself the FrameLayout that hosts the
 * fragments, so there are no child lookups.
 */
public final class ActivityNewElementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frame;

  private ActivityNewElementBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.frame = frame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewElementBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_new_element, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewElementBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root is rejected here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // frame and the root are the same view object; the root type is checked only by this cast.
    FrameLayout frame = (FrameLayout) rootView;

    // No child view can be missing here, so this bind never reports a missing ID.
    return new ActivityNewElementBinding((FrameLayout) rootView, frame);
  }
}
