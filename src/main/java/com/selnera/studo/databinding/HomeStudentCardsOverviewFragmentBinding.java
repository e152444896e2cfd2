/*
 * Holds typed references to the views of the home_student_cards_overview_fragment layout, so
 * callers need no repeated ID lookups. Each inflate overload inflates the layout, optionally adds
 * it to a parent, and hands the root to bind. bind finds each required view by ID under that root,
 * wraps four of them in their own binding classes, and passes everything to the private
 * constructor. If a required view is absent, bind stops at the first missing one and throws a
 * NullPointerException naming its resource. Every reference is final and set once, so the binding
 * reflects the view tree as it stood when bind ran.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;
import com.selnera.studo.util.mb.MbDotIndicatorView;

/**
 * A view-binding class for the layout file: home_student_cards_overview_fragment.xml
 */
public final class HomeStudentCardsOverviewFragmentBinding implements ViewBinding {
    /**
     * The CoordinatorLayout returned by getRoot. bind passes this same object here and to
     * coordinatorLayout, so both fields always refer to one view.
     */
    private final CoordinatorLayout rootView;

    public final MbButton actionButton;

    public final RelativeLayout actionButtonHolder;

    public final ProgressBar actionButtonProgressBar;

    public final LinearLayout additionalDataHolder;

    public final RelativeLayout additionalImageContainerView;

    public final LinearLayout additionalImageHolder;

    public final TextView additionalImageTitle;

    public final ImageView additionalImageView;

    public final LinearLayout barcodeHolder;

    public final ImageView barcodeImageView;

    public final TextView barcodeNumber;

    public final TextView barcodeTitle;

    public final ImageView bottomImage;

    public final LinearLayout codeHolderLayout;

    public final RelativeLayout content;

    /**
     * This is not found by ID. It is the root itself, cast in bind, so it equals rootView rather
     * than being a descendant.
     */
    public final CoordinatorLayout coordinatorLayout;

    public final TextView descriptionHtml;

    public final MbDotIndicatorView dotIndicatorView;

    public final LinearLayout emptyView;

    public final AXEmojiTextView emptyViewEmoji;

    public final TextView emptyViewTextView;

    /**
     * A nested binding that HomeEuropeanStudentCardBinding.bind builds over the view with ID esc.
     * That layout's own views are reached through it, not through fields of this class.
     */
    @NonNull
    public final HomeEuropeanStudentCardBinding esc;

    public final TextView infoContentHtml;

    public final LinearLayout qrCodeHolder;

    public final ImageView qrCodeImageView;

    public final TextView qrCodeTitle;

    public final SwipeRefreshLayout refreshLayout;

    public final NestedScrollView scrollView;

    /**
     * A nested binding, not a plain view: bind looks up the view with this ID and wraps it with
     * HomeStudentCardFragmentBinding.bind.
     */
    @NonNull
    public final HomeStudentCardFragmentBinding studentCardConstraintLayout;

    public final FrameLayout studentCardFrameLayout;

    public final ViewPager2 studentCardViewPager;

    /**
     * A nested binding that MbToolbarStandardBinding.bind produces over the view with ID toolbar.
     */
    public final MbToolbarStandardBinding toolbar;

    /**
     * A nested HomeStudentIdRowBinding over the view with ID universityNameRow, exposing that
     * row's keyTextView and valueTextView.
     */
    public final HomeStudentIdRowBinding universityNameRow;

    /**
     * Only bind calls this constructor, and only after every lookup has succeeded, so each final
     * field is non-null once an instance exists.
     */
    private HomeStudentCardsOverviewFragmentBinding(@NonNull CoordinatorLayout rootView,
            @NonNull MbButton actionButton, @NonNull RelativeLayout actionButtonHolder,
            @NonNull ProgressBar actionButtonProgressBar,
            @NonNull LinearLayout additionalDataHolder,
            @NonNull RelativeLayout additionalImageContainerView,
            @NonNull LinearLayout additionalImageHolder, @NonNull TextView additionalImageTitle,
            @NonNull ImageView additionalImageView, @NonNull LinearLayout barcodeHolder,
            @NonNull ImageView barcodeImageView, @NonNull TextView barcodeNumber,
            @NonNull TextView barcodeTitle, @NonNull ImageView bottomImage,
            @NonNull LinearLayout codeHolderLayout, @NonNull RelativeLayout content,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView descriptionHtml,
            @NonNull MbDotIndicatorView dotIndicatorView, @NonNull LinearLayout emptyView,
            @NonNull AXEmojiTextView emptyViewEmoji, @NonNull TextView emptyViewTextView,
            @NonNull HomeEuropeanStudentCardBinding esc, @NonNull TextView infoContentHtml,
            @NonNull LinearLayout qrCodeHolder, @NonNull ImageView qrCodeImageView,
            @NonNull TextView qrCodeTitle, @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull NestedScrollView scrollView,
            @NonNull HomeStudentCardFragmentBinding studentCardConstraintLayout,
            @NonNull FrameLayout studentCardFrameLayout,
            @NonNull ViewPager2 studentCardViewPager, @NonNull MbToolbarStandardBinding toolbar,
            @NonNull HomeStudentIdRowBinding universityNameRow) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.actionButtonHolder = actionButtonHolder;
        this.actionButtonProgressBar = actionButtonProgressBar;
        this.additionalDataHolder = additionalDataHolder;
        this.additionalImageContainerView = additionalImageContainerView;
        this.additionalImageHolder = additionalImageHolder;
        this.additionalImageTitle = additionalImageTitle;
        this.additionalImageView = additionalImageView;
        this.barcodeHolder = barcodeHolder;
        this.barcodeImageView = barcodeImageView;
        this.barcodeNumber = barcodeNumber;
        this.barcodeTitle = barcodeTitle;
        this.bottomImage = bottomImage;
        this.codeHolderLayout = codeHolderLayout;
        this.content = content;
        this.coordinatorLayout = coordinatorLayout;
        this.descriptionHtml = descriptionHtml;
        this.dotIndicatorView = dotIndicatorView;
        this.emptyView = emptyView;
        this.emptyViewEmoji = emptyViewEmoji;
        this.emptyViewTextView = emptyViewTextView;
        this.esc = esc;
        this.infoContentHtml = infoContentHtml;
        this.qrCodeHolder = qrCodeHolder;
        this.qrCodeImageView = qrCodeImageView;
        this.qrCodeTitle = qrCodeTitle;
        this.refreshLayout = refreshLayout;
        this.scrollView = scrollView;
        this.studentCardConstraintLayout = studentCardConstraintLayout;
        this.studentCardFrameLayout = studentCardFrameLayout;
        this.studentCardViewPager = studentCardViewPager;
        this.toolbar = toolbar;
        this.universityNameRow = universityNameRow;
    }

    /**
     * Narrows the View return type of ViewBinding.getRoot to CoordinatorLayout, so callers need no
     * cast.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is attached
     * nowhere. The caller must add getRoot to a hierarchy itself.
     */
    @NonNull
    public static HomeStudentCardsOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When parent is given, it supplies the root's layout params even if attachToParent is false.
     * attachToParent true requires a non-null parent, or addView throws NullPointerException.
     */
    @NonNull
    public static HomeStudentCardsOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater and attaches by hand below. That way the inflater returns
        // the layout's own root rather than parent, and bind needs that root as its rootView.
        View root = inflater.inflate(R.layout.home_student_cards_overview_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also accepts an already-inflated view, such as a fragment's view. rootView must be the
     * layout's CoordinatorLayout root, because it is cast rather than looked up.
     */
    @NonNull
    public static HomeStudentCardsOverviewFragmentBinding bind(@NonNull View rootView) {
        // Required views are looked up in order; the first missing one breaks out with its ID.
        int id;
        // Breaking out of this labeled block skips the return and falls through to the exception,
        // with id still set. For example, if barcodeTitle and qrCodeTitle are both absent,
        // barcodeTitle is checked first, so only it is reported.
        missingId: {
            id = R.id.actionButton;
            // findChildViewById returns null rather than throwing when no view under rootView has
            // the ID. That null is what lets each check below turn absence into a break.
            MbButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.actionButtonHolder;
            RelativeLayout actionButtonHolder = ViewBindings.findChildViewById(rootView, id);
            if (actionButtonHolder == null) {
                break missingId;
            }

            id = R.id.actionButtonProgressBar;
            ProgressBar actionButtonProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (actionButtonProgressBar == null) {
                break missingId;
            }

            id = R.id.additionalDataHolder;
            LinearLayout additionalDataHolder = ViewBindings.findChildViewById(rootView, id);
            if (additionalDataHolder == null) {
                break missingId;
            }

            id = R.id.additionalImageContainerView;
            RelativeLayout additionalImageContainerView = ViewBindings.findChildViewById(rootView, id);
            if (additionalImageContainerView == null) {
                break missingId;
            }

            id = R.id.additionalImageHolder;
            LinearLayout additionalImageHolder = ViewBindings.findChildViewById(rootView, id);
            if (additionalImageHolder == null) {
                break missingId;
            }

            id = R.id.additionalImageTitle;
            TextView additionalImageTitle = ViewBindings.findChildViewById(rootView, id);
            if (additionalImageTitle == null) {
                break missingId;
            }

            id = R.id.additionalImageView;
            ImageView additionalImageView = ViewBindings.findChildViewById(rootView, id);
            if (additionalImageView == null) {
                break missingId;
            }

            id = R.id.barcodeHolder;
            LinearLayout barcodeHolder = ViewBindings.findChildViewById(rootView, id);
            if (barcodeHolder == null) {
                break missingId;
            }

            id = R.id.barcodeImageView;
            ImageView barcodeImageView = ViewBindings.findChildViewById(rootView, id);
            if (barcodeImageView == null) {
                break missingId;
            }

            id = R.id.barcodeNumber;
            TextView barcodeNumber = ViewBindings.findChildViewById(rootView, id);
            if (barcodeNumber == null) {
                break missingId;
            }

            id = R.id.barcodeTitle;
            TextView barcodeTitle = ViewBindings.findChildViewById(rootView, id);
            if (barcodeTitle == null) {
                break missingId;
            }

            id = R.id.bottomImage;
            ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
            if (bottomImage == null) {
                break missingId;
            }

            id = R.id.codeHolderLayout;
            LinearLayout codeHolderLayout = ViewBindings.findChildViewById(rootView, id);
            if (codeHolderLayout == null) {
                break missingId;
            }

            id = R.id.content;
            RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            // A root of any other type throws ClassCastException here. That can only happen once
            // the fifteen lookups above have succeeded, so such a root reports a missing ID
            // instead if one of those fifteen is absent.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.descriptionHtml;
            TextView descriptionHtml = ViewBindings.findChildViewById(rootView, id);
            if (descriptionHtml == null) {
                break missingId;
            }

            id = R.id.dotIndicatorView;
            MbDotIndicatorView dotIndicatorView = ViewBindings.findChildViewById(rootView, id);
            if (dotIndicatorView == null) {
                break missingId;
            }

            id = R.id.emptyView;
            LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.emptyViewEmoji;
            AXEmojiTextView emptyViewEmoji = ViewBindings.findChildViewById(rootView, id);
            if (emptyViewEmoji == null) {
                break missingId;
            }

            id = R.id.emptyViewTextView;
            TextView emptyViewTextView = ViewBindings.findChildViewById(rootView, id);
            if (emptyViewTextView == null) {
                break missingId;
            }

            id = R.id.esc;
            View esc = ViewBindings.findChildViewById(rootView, id);
            if (esc == null) {
                break missingId;
            }
            // The view was fetched as a plain View and is now wrapped. The nested bind does its
            // own checks, and any exception it throws leaves this method directly rather than
            // through missingId.
            HomeEuropeanStudentCardBinding binding_esc = HomeEuropeanStudentCardBinding.bind(esc);

            id = R.id.infoContentHtml;
            TextView infoContentHtml = ViewBindings.findChildViewById(rootView, id);
            if (infoContentHtml == null) {
                break missingId;
            }

            id = R.id.qrCodeHolder;
            LinearLayout qrCodeHolder = ViewBindings.findChildViewById(rootView, id);
            if (qrCodeHolder == null) {
                break missingId;
            }

            id = R.id.qrCodeImageView;
            ImageView qrCodeImageView = ViewBindings.findChildViewById(rootView, id);
            if (qrCodeImageView == null) {
                break missingId;
            }

            id = R.id.qrCodeTitle;
            TextView qrCodeTitle = ViewBindings.findChildViewById(rootView, id);
            if (qrCodeTitle == null) {
                break missingId;
            }

            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.studentCardConstraintLayout;
            View studentCardConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (studentCardConstraintLayout == null) {
                break missingId;
            }
            // Same pattern as esc: the view with ID studentCardConstraintLayout becomes the root
            // handed to HomeStudentCardFragmentBinding.bind.
            HomeStudentCardFragmentBinding binding_studentCardConstraintLayout = HomeStudentCardFragmentBinding.bind(studentCardConstraintLayout);

            id = R.id.studentCardFrameLayout;
            FrameLayout studentCardFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (studentCardFrameLayout == null) {
                break missingId;
            }

            id = R.id.studentCardViewPager;
            ViewPager2 studentCardViewPager = ViewBindings.findChildViewById(rootView, id);
            if (studentCardViewPager == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

            id = R.id.universityNameRow;
            View universityNameRow = ViewBindings.findChildViewById(rootView, id);
            if (universityNameRow == null) {
                break missingId;
            }
            // HomeStudentIdRowBinding.bind casts this view to LinearLayout and requires
            // keyTextView and valueTextView beneath it. If either is absent, its exception names
            // that inner ID, not universityNameRow.
            HomeStudentIdRowBinding binding_universityNameRow = HomeStudentIdRowBinding.bind(universityNameRow);

            // Reached only when every lookup found a view. rootView is passed twice, once as the
            // root and once as coordinatorLayout.
            return new HomeStudentCardsOverviewFragmentBinding((CoordinatorLayout) rootView, actionButton,
                    actionButtonHolder, actionButtonProgressBar, additionalDataHolder,
                    additionalImageContainerView, additionalImageHolder, additionalImageTitle,
                    additionalImageView, barcodeHolder, barcodeImageView, barcodeNumber, barcodeTitle,
                    bottomImage, codeHolderLayout, content, coordinatorLayout, descriptionHtml,
                    dotIndicatorView, emptyView, emptyViewEmoji, emptyViewTextView, binding_esc,
                    infoContentHtml, qrCodeHolder, qrCodeImageView, qrCodeTitle, refreshLayout,
                    scrollView, binding_studentCardConstraintLayout, studentCardFrameLayout,
                    studentCardViewPager, binding_toolbar, binding_universityNameRow);
        }
        // id still holds the lookup that failed. getResourceName gives the full form, for example
        // "com.selnera.studo:id/actionButton", and throws Resources.NotFoundException for an
        // unknown ID.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers that want to catch a lookup failure must catch NullPointerException. The message
        // is fixed text followed by the resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
