/*
 * Gives typed access to the mail overview screen: two texts, the account RecyclerView and an
 * MbButton. inflate loads the layout unattached, optionally adds it to the parent and calls bind.
 * bind finds the four children by id and only then builds the instance, with the root cast to
 * LinearLayout. A missing id throws a NullPointerException that names it.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;

/**
 * View binding for home_mail_info_overview: the list of mail accounts.
 */
public final class HomeMailInfoOverviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView disclaimerText;

  @NonNull
  public final RecyclerView emailAccountList;

  @NonNull
  public final TextView mailInfoOverviewText;

  @NonNull
  public final MbButton startDiagnoseButton;

  /**
   * Private. Every instance comes from bind, after all four views were found.
   */
  private HomeMailInfoOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView disclaimerText, @NonNull RecyclerView emailAccountList,
      @NonNull TextView mailInfoOverviewText, @NonNull MbButton startDiagnoseButton) {
    this.rootView = rootView;
    this.disclaimerText = disclaimerText;
    this.emailAccountList = emailAccountList;
    this.mailInfoOverviewText = mailInfoOverviewText;
    this.startDiagnoseButton = startDiagnoseButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeMailInfoOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeMailInfoOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflate and the root is added below when asked, so bind gets the
    // layout's root and not the parent. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.home_mail_info_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeMailInfoOverviewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in field order, so with several ids missing the error names the earliest, for
    // example disclaimerText before startDiagnoseButton.
    missingId: {
      id = R.id.disclaimerText;
      TextView disclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerText == null) {
        break missingId;
      }

      id = R.id.emailAccountList;
      RecyclerView emailAccountList = ViewBindings.findChildViewById(rootView, id);
      if (emailAccountList == null) {
        break missingId;
      }

      id = R.id.mailInfoOverviewText;
      TextView mailInfoOverviewText = ViewBindings.findChildViewById(rootView, id);
      if (mailInfoOverviewText == null) {
        break missingId;
      }

      id = R.id.startDiagnoseButton;
      MbButton startDiagnoseButton = ViewBindings.findChildViewById(rootView, id);
      if (startDiagnoseButton == null) {
        break missingId;
      }

      // All four views were found. A root other than LinearLayout throws ClassCastException at
      // this cast.
      return new HomeMailInfoOverviewBinding((LinearLayout) rootView, disclaimerText,
          emailAccountList, mailInfoOverviewText, startDiagnoseButton);
    }
    // Resolves the failing int id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
