/*
 * Binds the login layout's views to typed fields so callers can use them without lookups. A caller
 * either inflates the layout through one of the inflate methods or passes an already inflated root
 * to bind. Both paths end in bind, which finds each of the nine child views by id and throws if
 * any is absent. The root is kept privately and returned by getRoot, while the child views are
 * public final fields set once in the constructor.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;

public final class FragmentTeamsystemIdLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reachable only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout containerSpinner;

  @NonNull
  public final AppCompatEditText email;

  @NonNull
  public final AppCompatTextView loginOtto;

  @NonNull
  public final AppCompatButton ok;

  @NonNull
  public final AppCompatEditText password;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final SwitchCompat remember;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final AppCompatEditText url;

  /**
   * Private, so instances come only from bind, which has already checked every view is non-null
   * before calling here.
   */
  private FragmentTeamsystemIdLoginBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerSpinner, @NonNull AppCompatEditText email,
      @NonNull AppCompatTextView loginOtto, @NonNull AppCompatButton ok,
      @NonNull AppCompatEditText password, @NonNull ProgressBar progress,
      @NonNull SwitchCompat remember, @NonNull AppCompatSpinner spinner,
      @NonNull AppCompatEditText url) {
    this.rootView = rootView;
    this.containerSpinner = containerSpinner;
    this.email = email;
    this.loginOtto = loginOtto;
    this.ok = ok;
    this.password = password;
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
  public static FragmentTeamsystemIdLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root is detached and its layout params are
    // not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamsystemIdLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so the call returns the layout's own root rather than the
    // parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_teamsystem_id_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths share bind, so the missing-view check applies however the root was
    // obtained.
    return bind(root);
  }

  @NonNull
  public static FragmentTeamsystemIdLoginBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id kept in "id".
    int id;
    // Views are checked in a fixed order and the first absent one ends the search, so only that id
    // is reported; if both email and url were missing, the message would name email.
    missingId: {
      id = R.id.container_spinner;
      LinearLayout containerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (containerSpinner == null) {
        break missingId;
      }

      id = R.id.email;
      AppCompatEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.login_otto;
      AppCompatTextView loginOtto = ViewBindings.findChildViewById(rootView, id);
      if (loginOtto == null) {
        break missingId;
      }

      id = R.id.ok;
      AppCompatButton ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.password;
      AppCompatEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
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

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new FragmentTeamsystemIdLoginBinding((LinearLayout) rootView, containerSpinner, email,
          loginOtto, ok, password, progress, remember, spinner, url);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
