/*
 * Binds fragment_amount_picker, a RelativeLayout root holding one required AmountEditText with id
 * edit. Inflation feeds bind, which looks up the child and throws a NullPointerException naming
 * the absent id, or else builds the binding from the cast root and the child. The labeled block
 * lets every lookup share one error path.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;
import ts.widget.AmountEditText;

public final class FragmentAmountPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id edit under the root; it is never null once bind returns.
   */
  @NonNull
  public final AmountEditText edit;

  private FragmentAmountPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull AmountEditText edit) {
    this.rootView = rootView;
    this.edit = edit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAmountPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAmountPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent but not attached, so parent-derived layout params apply; the
    // addView below does the attaching, before bind runs.
    View root = inflater.inflate(R.layout.fragment_amount_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAmountPickerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.edit;
      AmountEditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      return new FragmentAmountPickerBinding((RelativeLayout) rootView, edit);
    }
    // id still holds the id of the lookup that failed, so getResourceName yields a name of the
    // form "<package>:id/edit".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
