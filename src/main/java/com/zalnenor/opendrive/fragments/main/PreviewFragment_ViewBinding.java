/*
 * Connects PreviewFragment's view fields to the inflated layout and later undoes it. The
 * constructor looks up each required id in the source view, checks its type and stores it on the
 * target. It also routes clicks on the no-preview panel to openExternalNoPreview through a
 * debouncing listener. unbind nulls the fields and the listener, and a second call throws
 * IllegalStateException.
 */
package com.zalnenor.opendrive.fragments.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalnenor.opendrive.R;

public class PreviewFragment_ViewBinding implements Unbinder {
  private PreviewFragment target;

  /**
   * Kept so that unbind can remove the click listener set on the panel.
   */
  private View viewThumbnail;

  public PreviewFragment_ViewBinding(final PreviewFragment target, View source) {
    this.target = target;

    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_preview_root, "field 'mRoot'", RelativeLayout.class);
    View view;
    // The panel is looked up once and used both as the field and as the click target; the message
    // names both for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.preview_nopreview, "field 'mViewThumbnail' and method 'openExternalNoPreview'");
    target.mViewThumbnail = Utils.castView(view, R.id.preview_nopreview, "field 'mViewThumbnail'", LinearLayout.class);
    viewThumbnail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openExternalNoPreview();
      }
    });
    target.mViewPdf = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mViewPdf'", PDFView.class);
    target.mNoPreviewTextView = Utils.findRequiredViewAsType(source, R.id.nopreview_text, "field 'mNoPreviewTextView'", TextView.class);
    target.mNoPreviewImageView = Utils.findRequiredViewAsType(source, R.id.nopreview_imageview, "field 'mNoPreviewImageView'", ImageView.class);
    target.mTxtFileView = Utils.findRequiredViewAsType(source, R.id.txtFileView, "field 'mTxtFileView'", TextView.class);
    target.mTxtFileScrollView = Utils.findRequiredViewAsType(source, R.id.txtFileScrollView, "field 'mTxtFileScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    PreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mViewThumbnail = null;
    target.mViewPdf = null;
    target.mNoPreviewTextView = null;
    target.mNoPreviewImageView = null;
    target.mTxtFileView = null;
    target.mTxtFileScrollView = null;

    viewThumbnail.setOnClickListener(null);
    viewThumbnail = null;
  }
}
