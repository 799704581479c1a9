/*
 * Shows a popup with a seek bar for choosing a page in a book. The bar counts pages from 0 while
 * the label counts from 1. The listener is told the chosen 0-based position only when the user
 * releases the bar. getMeasureHeight lets callers learn the content height for placing the popup.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;

public class BookProgressWindow extends BasePopupWindow {
  
  private SeekBar mBar;
  private TextView mText;
  private View container;
  private View m_view;
  
  
  
  public BookProgressWindow(Context context,int totolPage,int curPage) {
    super.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_275));
    super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    super.setBackgroundDrawable(new ColorDrawable());
    super.setOutsideTouchable(true);
    m_view = LayoutInflater.from(context).inflate(R.layout.eraser_popupwindow, null);
    container = m_view.findViewById(R.id.container);
    container.setBackgroundResource(R.drawable.bg_white_border);
    mText = (TextView) m_view.findViewById(R.id.text_width);
    mBar = (SeekBar) m_view.findViewById(R.id.seekbar);
    // A 10-page book gives a range of 0 to 9.
    mBar.setMax(totolPage - 1);
    // curPage counts from 1, the bar from 0.
    mBar.setProgress(curPage - 1);
    mText.setText(curPage + " 页");
    mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Reporting happens only on release, not on every step of a drag, and the value is
        // 0-based; the label "5 页" is reported as 4.
        if(listener!=null){
          listener.onProgressChanged(seekBar.getProgress());
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        // The label follows every change, including setProgress calls, adding 1 to show a 1-based
        // page.
        mText.setText((progress+1) + " 页");
      }
    });
    setContentView(m_view);
  }
  
  
  /**
   * Measuring with UNSPECIFIED specs gives the container's natural height, which can be taken
   * before the window is shown.
   */
  public int getMeasureHeight() {
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    container.measure(widthMeasureSpec, heightMeasureSpec);
    return container.getMeasuredHeight();
  }
  
  public void setBackgroundResource(int id){
    container.setBackgroundResource(id);
  }
  
  /**
   * Null until setOnProgressListener is called; a release then reports nothing.
   */
  private OnProgressListener listener;
  
  public void setOnProgressListener(OnProgressListener listener) {
    this.listener = listener;
  }


  public interface OnProgressListener{
    void onProgressChanged(int currentPage);
  }

}
