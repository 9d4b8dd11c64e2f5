/*
 * View binding for activity_main. Both inflate overloads load the layout and hand its root to
 * bind. bind looks up the eight other required children in a fixed order, then either builds a
 * binding whose fields are all set or throws for the first child it cannot find. The private
 * constructor is reached only through bind, so fields such as pager and toolbar are never null on
 * a built instance.
 */
package ts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import ts.R;

/**
 * Binding for activity_main, whose root is itself the DrawerLayout; drawerLayout and getRoot
 * return the same object.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fab;

  @NonNull
  public final TextView fabNumberDay;

  @NonNull
  public final TextView fabTextDay;

  @NonNull
  public final NavigationView navView;

  /**
   * A ViewPager2, unlike the older ViewPager of the tutorial layout.
   */
  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tab;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout coordinator, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout fab, @NonNull TextView fabNumberDay, @NonNull TextView fabTextDay,
      @NonNull NavigationView navView, @NonNull ViewPager2 pager, @NonNull TabLayout tab,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.fabNumberDay = fabNumberDay;
    this.fabTextDay = fabTextDay;
    this.navView = navView;
    this.pager = pager;
    this.tab = tab;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root rather than the parent; a true
    // attachToParent then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each break jumps past the return to the throw below, with id still set to the lookup that
    // failed.
    missingId: {
      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      // No lookup for drawerLayout: it is the root, so a non-DrawerLayout root throws
      // ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab;
      FrameLayout fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fab_number_day;
      TextView fabNumberDay = ViewBindings.findChildViewById(rootView, id);
      if (fabNumberDay == null) {
        break missingId;
      }

      id = R.id.fab_text_day;
      TextView fabTextDay = ViewBindings.findChildViewById(rootView, id);
      if (fabTextDay == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.pager;
      // A child with the right id but another type, say a plain ViewPager, fails with
      // ClassCastException at this assignment instead of the missing-view message.
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab;
      TabLayout tab = ViewBindings.findChildViewById(rootView, id);
      if (tab == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed.
      return new ActivityMainBinding((DrawerLayout) rootView, coordinator, drawerLayout, fab,
          fabNumberDay, fabTextDay, navView, pager, tab, toolbar);
    }
    // Lookups run in declaration order, so a layout missing both fab and tab reports the full
    // resource name of the fab id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
