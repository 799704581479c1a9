/*
 * Shows a horizontal strip of page thumbnails along the bottom of the screen, to the right of the
 * activity's side bar. Tapping a thumbnail moves the document view to that page. When show is
 * asked for bookmarks, a GetBookMarkTask fetches them for the book id and the current user and
 * passes them to the adapter. isVisibility records what show and hide last did.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.GalleryAdapter;
import com.belterix.cloudclassroom.data.BookMarkList;
import com.belterix.cloudclassroom.tasks.BaseTask;
import com.belterix.cloudclassroom.tasks.GetBookMarkTask;
import com.belterix.cloudclassroom.utils.ScreenParams;

import org.ebookdroid.core.IViewActivityImpl;
import org.ebookdroid.core.SinglePageDocumentView;

public class BookGalleryWindow extends BasePopupWindow {
  
  private GalleryAdapter mAdapter;
  private int offetX;
  private LauncherActivity activity;
  private String id;
  
  /**
   * Set only by show and hide in this class.
   */
  private boolean isVisibility;
  
  public boolean isVisibility() {
  	return isVisibility;
  }

  public BookGalleryWindow(LauncherActivity context,String id,final IViewActivityImpl viewActivity) {
    this.id = id;
  	this.activity = context;
    // The side bar width is read once, here. It shrinks the window width and becomes the x offset:
    // a 1920px screen with a 120px bar gives a 1800px window placed 120px from the left.
    offetX = activity.mSideBar.getWidth();
    int width = ScreenParams.getScreenWidth(context) - offetX;
    super.setWidth(width);
    super.setHeight(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_160));
    super.setBackgroundDrawable(new ColorDrawable());
    super.setOutsideTouchable(true);
    View v = LayoutInflater.from(context).inflate(R.layout.view_gallery, null);
    setContentView(v);
    RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.view_bookmark);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mRecyclerView.setLayoutManager(linearLayoutManager);
    mAdapter = new GalleryAdapter(context,viewActivity,id);
    mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
      @Override
      public void onItemClick(View view, int position) {
        // The controller is cast to SinglePageDocumentView, and the adapter position is used
        // directly as the page index.
        SinglePageDocumentView docView = (SinglePageDocumentView) viewActivity.getDocumentController();
        docView.goToPage(position);
      }
    });
    mRecyclerView.setAdapter(mAdapter);
  }

  public void show(View parent,boolean showMark) {
  	isVisibility = true;
	  // Gravity.BOTTOM with y 0 places the strip at the bottom edge, shifted right by the side bar
	  // width.
	  showAtLocation(parent, Gravity.BOTTOM, offetX, 0);
	  if(showMark){
	    GetBookMarkTask getBookMarkTask =new GetBookMarkTask();
	    getBookMarkTask.setTaskListener(new BaseTask.TaskListener<BookMarkList>() {
          
          @Override
          public void onSuccess(BookMarkList result) {
            // Marks are applied only for a non-null, successful result; on failure the adapter
            // keeps whatever marks it had.
            if(mAdapter!=null&&result!=null&&result.isSuccess()){
              mAdapter.setBookMarks(result.getMarks());
            }
          }
          
          @Override
          public void onFailed(Exception exception) {
            
          }
        });
	    // The task receives the book id first, then the current user's id.
	    getBookMarkTask.execute(id,activity.getUser_2().getUserId());
	  }
  }
  
  public void hide() {
  	isVisibility = false;
  	dismiss();
  }
  
  

}
