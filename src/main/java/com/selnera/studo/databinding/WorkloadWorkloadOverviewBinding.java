/*
 * Holds typed references to the workload overview layout. It contains left and right arrows around
 * a date text, an input info icon and text, and three seek bars: learning, lecture and writing.
 * Each seek bar has a time text view, and the lecture one also has a calendar time view and a
 * label. inflate creates the layout and hands its root to bind, which looks up all thirteen
 * children by id in a fixed order. The first missing id ends the search with a
 * NullPointerException naming it, so a returned binding has every field set.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsImageView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbTextView;

/**
 * No nested bindings are held, unlike the activity binding; every field is a direct view under the
 * FrameLayout root.
 */
public final class WorkloadWorkloadOverviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IconicsImageView arrowLeft;

  @NonNull
  public final IconicsImageView arrowRight;

  @NonNull
  public final TextView date;

  @NonNull
  public final IconicsImageView inputInfoIcon;

  @NonNull
  public final MbTextView inputInfoText;

  /**
   * The sliders are AppCompatSeekBar fields, which callers use directly; this class attaches no
   * listeners and sets no values.
   */
  @NonNull
  public final AppCompatSeekBar learningSlider;

  @NonNull
  public final TextView learningTime;

  @NonNull
  public final AppCompatSeekBar lectureSlider;

  @NonNull
  public final TextView lectureTime;

  @NonNull
  public final TextView lectureTimeCalendar;

  @NonNull
  public final TextView lectureTimeLabel;

  @NonNull
  public final AppCompatSeekBar writingSlider;

  @NonNull
  public final TextView writingTime;

  private WorkloadWorkloadOverviewBinding(@NonNull FrameLayout rootView,
      @NonNull IconicsImageView arrowLeft, @NonNull IconicsImageView arrowRight,
      @NonNull TextView date, @NonNull IconicsImageView inputInfoIcon,
      @NonNull MbTextView inputInfoText, @NonNull AppCompatSeekBar learningSlider,
      @NonNull TextView learningTime, @NonNull AppCompatSeekBar lectureSlider,
      @NonNull TextView lectureTime, @NonNull TextView lectureTimeCalendar,
      @NonNull TextView lectureTimeLabel, @NonNull AppCompatSeekBar writingSlider,
      @NonNull TextView writingTime) {
    this.rootView = rootView;
    this.arrowLeft = arrowLeft;
    this.arrowRight = arrowRight;
    this.date = date;
    this.inputInfoIcon = inputInfoIcon;
    this.inputInfoText = inputInfoText;
    this.learningSlider = learningSlider;
    this.learningTime = learningTime;
    this.lectureSlider = lectureSlider;
    this.lectureTime = lectureTime;
    this.lectureTimeCalendar = lectureTimeCalendar;
    this.lectureTimeLabel = lectureTimeLabel;
    this.writingSlider = writingSlider;
    this.writingTime = writingTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkloadWorkloadOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut for a detached inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkloadWorkloadOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is done by hand so the returned binding
    // wraps this layout's root, and a null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.workload_workload_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkloadWorkloadOverviewBinding bind(@NonNull View rootView) {
    // Set before each lookup so that the exception message names the child that was not found.
    int id;
    // Every failed check breaks out of this labeled block; the only normal exit from the block is
    // the return at its end.
    missingId: {
      id = R.id.arrow_left;
      IconicsImageView arrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (arrowLeft == null) {
        break missingId;
      }

      id = R.id.arrow_right;
      IconicsImageView arrowRight = ViewBindings.findChildViewById(rootView, id);
      if (arrowRight == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.input_info_icon;
      IconicsImageView inputInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (inputInfoIcon == null) {
        break missingId;
      }

      id = R.id.input_info_text;
      // MbTextView is applied by a cast at this assignment, so a plain TextView with this id
      // throws ClassCastException rather than the missing-view error.
      MbTextView inputInfoText = ViewBindings.findChildViewById(rootView, id);
      if (inputInfoText == null) {
        break missingId;
      }

      id = R.id.learning_slider;
      AppCompatSeekBar learningSlider = ViewBindings.findChildViewById(rootView, id);
      if (learningSlider == null) {
        break missingId;
      }

      id = R.id.learning_time;
      TextView learningTime = ViewBindings.findChildViewById(rootView, id);
      if (learningTime == null) {
        break missingId;
      }

      id = R.id.lecture_slider;
      AppCompatSeekBar lectureSlider = ViewBindings.findChildViewById(rootView, id);
      if (lectureSlider == null) {
        break missingId;
      }

      id = R.id.lecture_time;
      TextView lectureTime = ViewBindings.findChildViewById(rootView, id);
      if (lectureTime == null) {
        break missingId;
      }

      id = R.id.lecture_time_calendar;
      TextView lectureTimeCalendar = ViewBindings.findChildViewById(rootView, id);
      if (lectureTimeCalendar == null) {
        break missingId;
      }

      id = R.id.lecture_time_label;
      TextView lectureTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (lectureTimeLabel == null) {
        break missingId;
      }

      id = R.id.writing_slider;
      AppCompatSeekBar writingSlider = ViewBindings.findChildViewById(rootView, id);
      if (writingSlider == null) {
        break missingId;
      }

      id = R.id.writing_time;
      TextView writingTime = ViewBindings.findChildViewById(rootView, id);
      if (writingTime == null) {
        break missingId;
      }

      // Runs only after all thirteen lookups succeed; a root that is not a FrameLayout fails this
      // cast.
      return new WorkloadWorkloadOverviewBinding((FrameLayout) rootView, arrowLeft, arrowRight,
          date, inputInfoIcon, inputInfoText, learningSlider, learningTime, lectureSlider,
          lectureTime, lectureTimeCalendar, lectureTimeLabel, writingSlider, writingTime);
    }
    // For example, a layout without writing_time gets here with id equal to R.id.writing_time, and
    // getResourceName gives the full name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
