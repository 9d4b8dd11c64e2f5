/*
 * View binding for activity_about. Both inflate overloads load the layout and pass its root to
 * bind, the only caller of the private constructor, so a binding exists only when every required
 * child was found. bind casts the root to LinearLayout after the lookups.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ts.R;

/**
 * Holds the four value fields of activity_about and the row of the company, which may be hidden.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView company;

  @NonNull
  public final TextView email;

  /**
   * A LinearLayout row, unlike the four TextView fields.
   */
  @NonNull
  public final LinearLayout rowCompany;

  @NonNull
  public final TextView url;

  @NonNull
  public final TextView version;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView company,
      @NonNull TextView email, @NonNull LinearLayout rowCompany, @NonNull TextView url,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.company = company;
    this.email = email;
    this.rowCompany = rowCompany;
    this.url = url;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout's own root, which bind needs;
    // attaching is then done by hand.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A break leaves this labeled block with id still holding the failed lookup, which falls
    // through to the throw below; otherwise only the return exits.
    missingId: {
      id = R.id.company;
      TextView company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      // The resource ID row_company maps to the field rowCompany.
      id = R.id.row_company;
      LinearLayout rowCompany = ViewBindings.findChildViewById(rootView, id);
      if (rowCompany == null) {
        break missingId;
      }

      id = R.id.url;
      TextView url = ViewBindings.findChildViewById(rootView, id);
      if (url == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new ActivityAboutBinding((LinearLayout) rootView, company, email, rowCompany, url,
          version);
    }
    // getResourceName gives the full package:type/entry name of the missing id, such as that of
    // R.id.email when the email view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
