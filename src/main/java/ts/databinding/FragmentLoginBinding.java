/*
 * Binds fragment_login: a LinearLayout root with six required children: a LinearLayout container,
 * an OK button, a progress bar, a remember switch, a spinner and a URL edit text. bind looks them
 * up in a fixed order and throws a NullPointerException naming the first id it cannot find; the
 * root is cast and the binding created only after all six lookups succeed. Both inflate overloads
 * end in bind, the short one with no parent and no attachment.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * LinearLayout with id container_spinner, a separate field from spinner; bind does not check how
   * the two are nested.
   */
  @NonNull
  public final LinearLayout containerSpinner;

  @NonNull
  public final AppCompatButton ok;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final SwitchCompat remember;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final AppCompatEditText url;

  private FragmentLoginBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerSpinner, @NonNull AppCompatButton ok,
      @NonNull ProgressBar progress, @NonNull SwitchCompat remember,
      @NonNull AppCompatSpinner spinner, @NonNull AppCompatEditText url) {
    this.rootView = rootView;
    this.containerSpinner = containerSpinner;
    this.ok = ok;
    this.progress = progress;
    this.remember = remember;
    this.spinner = spinner;
    this.url = url;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given, so attachment happens only through
    // the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // With lookup order container_spinner, ok, progress, remember, spinner, url, a layout lacking
    // both progress and url reports progress, because the break happens before url is checked.
    missingId: {
      id = R.id.container_spinner;
      LinearLayout containerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (containerSpinner == null) {
        break missingId;
      }

      id = R.id.ok;
      AppCompatButton ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.remember;
      SwitchCompat remember = ViewBindings.findChildViewById(rootView, id);
      if (remember == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.url;
      AppCompatEditText url = ViewBindings.findChildViewById(rootView, id);
      if (url == null) {
        break missingId;
      }

      // rootView and containerSpinner are both LinearLayout, so only the argument order keeps the
      // root from being swapped with the container.
      return new FragmentLoginBinding((LinearLayout) rootView, containerSpinner, ok, progress,
          remember, spinner, url);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
