/*
 * Binds fragment_contracts_tabs, whose root is itself the ViewPager, holding a TabLayout child
 * with id tab. bind looks up only tab; the viewpager field is the root cast again, so getRoot and
 * viewpager return the same object. A missing tab throws a NullPointerException with its resource
 * name, and a root that is not a ViewPager throws ClassCastException.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ts.R;

public final class FragmentContractsTabsBinding implements ViewBinding {
  @NonNull
  private final ViewPager rootView;

  /**
   * TabLayout found below the ViewPager root; non-null after bind.
   */
  @NonNull
  public final TabLayout tab;

  /**
   * Same instance as rootView, not a separate child.
   */
  @NonNull
  public final ViewPager viewpager;

  private FragmentContractsTabsBinding(@NonNull ViewPager rootView, @NonNull TabLayout tab,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.tab = tab;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContractsTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContractsTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_contracts_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContractsTabsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.tab;
      TabLayout tab = ViewBindings.findChildViewById(rootView, id);
      if (tab == null) {
        break missingId;
      }

      // No lookup here: the pager is the root view itself, which a search below the root would not
      // find, so the root is reused directly.
      ViewPager viewpager = (ViewPager) rootView;

      return new FragmentContractsTabsBinding((ViewPager) rootView, tab, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
