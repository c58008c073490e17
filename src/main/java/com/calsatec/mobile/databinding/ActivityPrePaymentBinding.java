/*
 * Holds typed references to the views of a payment screen layout under a LinearLayoutCompat root:
 * a card select button, a pay button, several text views, a list and a toolbar child. inflate
 * builds the tree and forwards it to bind. bind looks up every required child by id in a fixed
 * order and either returns a fully populated instance or throws. The toolbar is wrapped by its own
 * binding, so its inner views are reached through toolbarLayout.
 */
package com.calsatec.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calsatec.mobile.R;
import com.calsatec.mobile.views.CMButton;
import com.calsatec.mobile.views.CMSelectButton;

public final class ActivityPrePaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CMSelectButton btnSelectCreditCard;

  @NonNull
  public final CMButton makePaymenButton;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textHeader;

  @NonNull
  public final TextView titleBalanceText;

  @NonNull
  public final TextView titleSelectPaymentText;

  @NonNull
  public final TextView titleShowCcyText;

  @NonNull
  public final LayoutToolbarDefaultBinding toolbarLayout;

  /**
   * Private so that instances are made only by bind after every view has been found, which is what
   * keeps each field non-null.
   */
  private ActivityPrePaymentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CMSelectButton btnSelectCreditCard, @NonNull CMButton makePaymenButton,
      @NonNull TextView noteText, @NonNull RecyclerView recyclerView, @NonNull TextView textHeader,
      @NonNull TextView titleBalanceText, @NonNull TextView titleSelectPaymentText,
      @NonNull TextView titleShowCcyText, @NonNull LayoutToolbarDefaultBinding toolbarLayout) {
    this.rootView = rootView;
    this.btnSelectCreditCard = btnSelectCreditCard;
    this.makePaymenButton = makePaymenButton;
    this.noteText = noteText;
    this.recyclerView = recyclerView;
    this.textHeader = textHeader;
    this.titleBalanceText = titleBalanceText;
    this.titleSelectPaymentText = titleSelectPaymentText;
    this.titleShowCcyText = titleShowCcyText;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in other bindings, the view is inflated without attaching and added by hand only when
    // asked; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_pre_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrePaymentBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out leaves id holding the first view that
    // was not found. Lookups stop there, and later ids are never checked.
    missingId: {
      id = R.id.btnSelectCreditCard;
      // findChildViewById searches the views beneath rootView, not rootView itself. Its result is
      // assigned to the expected widget type, so a view with this id but of another class throws
      // ClassCastException instead of being treated as missing.
      CMSelectButton btnSelectCreditCard = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectCreditCard == null) {
        break missingId;
      }

      id = R.id.makePaymenButton;
      CMButton makePaymenButton = ViewBindings.findChildViewById(rootView, id);
      if (makePaymenButton == null) {
        break missingId;
      }

      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textHeader;
      TextView textHeader = ViewBindings.findChildViewById(rootView, id);
      if (textHeader == null) {
        break missingId;
      }

      id = R.id.titleBalanceText;
      TextView titleBalanceText = ViewBindings.findChildViewById(rootView, id);
      if (titleBalanceText == null) {
        break missingId;
      }

      id = R.id.titleSelectPaymentText;
      TextView titleSelectPaymentText = ViewBindings.findChildViewById(rootView, id);
      if (titleSelectPaymentText == null) {
        break missingId;
      }

      id = R.id.titleShowCcyText;
      TextView titleShowCcyText = ViewBindings.findChildViewById(rootView, id);
      if (titleShowCcyText == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // Fetched as a plain View because the views inside it are resolved by its own binding class,
      // not by this one.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      LayoutToolbarDefaultBinding binding_toolbarLayout = LayoutToolbarDefaultBinding.bind(toolbarLayout);

      // The cast requires the inflated root to be a LinearLayoutCompat; any other root type throws
      // ClassCastException here.
      return new ActivityPrePaymentBinding((LinearLayoutCompat) rootView, btnSelectCreditCard,
          makePaymenButton, noteText, recyclerView, textHeader, titleBalanceText,
          titleSelectPaymentText, titleShowCcyText, binding_toolbarLayout);
    }
    // Example: if titleBalanceText is absent, id equals R.id.titleBalanceText at the break, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
