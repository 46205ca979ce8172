/*
 * Binds the income_index layout, a RelativeLayout root holding an action bar, a swipe layout, a
 * list, an empty-state text and a status text, either by inflating it or by wrapping an existing
 * view. inflate delegates to bind, which looks up each ID in turn and throws, naming the first one
 * missing. Only actionBar, emptyText, listView and statusText become public fields, and the root
 * is reached through getRoot.
 */
package com.sm.bpdzz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.android.base.view.RecyclerView;
import com.kwad.sdk.R;
import com.sm.bpdzz.bus.view.ActionBarView;

/**
 * View Binding 类
 */
public final class IncomeIndexBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ActionBarView actionBar;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final TextView statusText;

  private IncomeIndexBinding(@NonNull RelativeLayout rootLayout, @NonNull ActionBarView actionBar,
      @NonNull TextView emptyText, @NonNull RelativeLayout layout, @NonNull RecyclerView listView,
      @NonNull TextView statusText, @NonNull SwipeRefreshLayout swipeLayout,
      @NonNull RelativeLayout titleLayout, @NonNull View topDivider) {
    this.rootLayout = rootLayout;
    this.actionBar = actionBar;
    this.emptyText = emptyText;
    this.listView = listView;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static IncomeIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout ID comes from com.sm.bpdzz.R, written out in full because R in this file refers
    // to the imported class. Passing parent with attach set to false lets it supply layout
    // parameters, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(com.sm.bpdzz.R.layout.income_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncomeIndexBinding bind(@NonNull View rootView) {
    RelativeLayout layout;
    RelativeLayout titleLayout;
    View topDivider;
    int id;
    missingId: {
      id = com.sm.bpdzz.R.id.action_bar;
      ActionBarView actionBar = rootView.findViewById(com.sm.bpdzz.R.id.action_bar);
      if (actionBar == null) {
        break missingId;
      }

      id = com.sm.bpdzz.R.id.empty_text;
      TextView emptyText = rootView.findViewById(com.sm.bpdzz.R.id.empty_text);
      if (emptyText == null) {
        break missingId;
      }

      // The root cast happens here, midway through the lookups, so a root that is not a
      // RelativeLayout throws ClassCastException before list_view and the later IDs are checked.
      // The same object is later passed as both the root and the layout argument.
      layout = (RelativeLayout) rootView;

      id = com.sm.bpdzz.R.id.list_view;
      RecyclerView listView = rootView.findViewById(com.sm.bpdzz.R.id.list_view);
      if (listView == null) {
        break missingId;
      }

      id = com.sm.bpdzz.R.id.index_status_text;
      TextView statusText = rootView.findViewById(com.sm.bpdzz.R.id.index_status_text);
      if (statusText == null) {
        break missingId;
      }

      id = com.sm.bpdzz.R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(com.sm.bpdzz.R.id.swipe_layout);
      if (swipeLayout == null) {
        break missingId;
      }

      // title is resolved through the imported R class rather than com.sm.bpdzz.R like the other
      // IDs, and the view found must be a RelativeLayout for the assignment to hold.
      id = R.id.title;
      titleLayout = rootView.findViewById(R.id.title);
      if (titleLayout == null) {
        break missingId;
      }

      id = com.sm.bpdzz.R.id.top_divider;
      topDivider = rootView.findViewById(com.sm.bpdzz.R.id.top_divider);
      if (topDivider == null) {
        break missingId;
      }

      return new IncomeIndexBinding(layout, actionBar, emptyText, layout,
          listView, statusText, swipeLayout, titleLayout, topDivider);
    }
    // id holds the first ID that was not found, and its resource name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
