/*
 * Holds typed references to the views of the brief widget layout: a LinearLayout root and four
 * TextViews inside it. The inflate methods build R.layout.brief_widget and pass its root to bind.
 * bind looks up each TextView by ID and builds the binding only when all four are found; otherwise
 * it throws, naming the first missing ID.
 */
package com.github.bravavio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.bravavio.R;

public final class BriefWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, because bind takes it from the root itself rather than by a child
   * lookup.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final TextView briefWidgetBody;

  @NonNull
  public final TextView briefWidgetDate;

  @NonNull
  public final TextView briefWidgetRefresh;

  @NonNull
  public final TextView briefWidgetTitle;

  private BriefWidgetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull TextView briefWidgetBody, @NonNull TextView briefWidgetDate,
      @NonNull TextView briefWidgetRefresh, @NonNull TextView briefWidgetTitle) {
    this.rootView = rootView;
    this.background = background;
    this.briefWidgetBody = briefWidgetBody;
    this.briefWidgetDate = briefWidgetDate;
    this.briefWidgetRefresh = briefWidgetRefresh;
    this.briefWidgetTitle = briefWidgetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BriefWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation. When attachToParent is true, parent
   * must be non-null, because addView is called on it.
   */
  @NonNull
  public static BriefWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.brief_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BriefWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // No lookup is done here, because the root itself is the background. A missing-ID break
      // therefore never comes from this line; a root that is not a LinearLayout fails here with a
      // ClassCastException instead.
      LinearLayout background = (LinearLayout) rootView;

      id = R.id.brief_widget_body;
      TextView briefWidgetBody = ViewBindings.findChildViewById(rootView, id);
      if (briefWidgetBody == null) {
        break missingId;
      }

      id = R.id.brief_widget_date;
      TextView briefWidgetDate = ViewBindings.findChildViewById(rootView, id);
      if (briefWidgetDate == null) {
        break missingId;
      }

      id = R.id.brief_widget_refresh;
      TextView briefWidgetRefresh = ViewBindings.findChildViewById(rootView, id);
      if (briefWidgetRefresh == null) {
        break missingId;
      }

      id = R.id.brief_widget_title;
      TextView briefWidgetTitle = ViewBindings.findChildViewById(rootView, id);
      if (briefWidgetTitle == null) {
        break missingId;
      }

      return new BriefWidgetBinding((LinearLayout) rootView, background, briefWidgetBody,
          briefWidgetDate, briefWidgetRefresh, briefWidgetTitle);
    }
    // id holds the last ID tried, which is the one whose lookup returned null. For example, it is
    // R.id.brief_widget_date if only that TextView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
