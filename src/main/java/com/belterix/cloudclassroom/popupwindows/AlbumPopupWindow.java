/*
 * Shows a popup for picking a single image: a grid of buckets and, after a bucket is clicked, a
 * grid of that bucket's items. Clicking an item passes its imagePath to the registered listener
 * and dismisses the popup. The window is sized from the screen height, and the back and cancel
 * texts switch between the two grids or close the popup.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.adapter.AlbumImageAdapter;
import com.belterix.cloudclassroom.album.AlbumHelper;
import com.belterix.cloudclassroom.album.Bimp;
import com.belterix.cloudclassroom.album.ImageBucket;
import com.belterix.cloudclassroom.album.ImageBucketAdapter;
import com.belterix.cloudclassroom.album.ImageItem;
import com.belterix.cloudclassroom.utils.ScreenParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumPopupWindow extends BasePopupWindow {
  
  /**
   * Runs only the BasePopupWindow constructor; none of the fields below are set by it.
   */
  protected AlbumPopupWindow(Context context) {
    super(context);
  }

  private View view;
  private GridView gridView;
  private GridView gridViewchild;
  private TextView tvBack;
  private TextView tvCancel;
  private Button btnChooseSize;
  private AlbumHelper helper;
  private List<ImageBucket> dataList;
  private List<ImageItem> dataListchild;
  private ImageBucketAdapter adapter;// 自定义的适配器
  private AlbumImageAdapter adapterchild;
  private int height,width;
  private Map<String,ImageItem> map = new HashMap<String, ImageItem>();
  private Context context;
  
  public AlbumPopupWindow(Activity context, boolean isContainVideo) {
    this.context = context;
    // The height is 4/5 of the screen and the width is 9/16 of that height; a 1200px screen gives
    // 960 by 540. Both are computed before setconfig, which applies them.
    height = ScreenParams.getScreenHeight(context) * 4 / 5;
    width = height * 9 / 16;
    setconfig();
    helper = AlbumHelper.getHelper();
    helper.init(context);
    dataList = helper.getImagesBucketList(true);
    // Video buckets are appended to the list object returned by getImagesBucketList, not to a copy
    // made here.
    if(isContainVideo)dataList.addAll(helper.getVideoBucketList());
    initView();
  }

  private void setconfig() {
    this.setOutsideTouchable(true);
    this.setBackgroundDrawable(new ColorDrawable());
    super.setFocusable(true);
    this.setWidth(width);
    this.setHeight(height);
  }
  
  private void initView() {
    view = LayoutInflater.from(context).inflate(R.layout.popup_image_bucket, null);
    setContentView(view);
    gridView = (GridView) view.findViewById(R.id.gv_choose_parent);
    gridViewchild = (GridView) view.findViewById(R.id.gv_choose_child);
    btnChooseSize = (Button) view.findViewById(R.id.bt_choose_size);
    // No method in this class makes this button visible.
    btnChooseSize.setVisibility(View.GONE);
    tvBack = (TextView) view.findViewById(R.id.tv_choose_pic_back);
    tvCancel = (TextView) view.findViewById(R.id.tv_choose_pic_cancel);
    adapter = new ImageBucketAdapter(context, dataList);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dataListchild = dataList.get(position).imageList;
        toChildGrid();
      }
    });
    
    gridViewchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
              long id) {
        // dataListchild is the bucket chosen in the parent grid. The popup closes whether or not a
        // listener is set.
        String path = dataListchild.get(position).imagePath;
        if(mListener!=null)mListener.onClick(path);
        dismiss();
      }
    });

    tvCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Clears the shared Bimp.drr and the local map before closing.
        Bimp.drr.clear();
        map.clear();
        dismiss();
      }
    });
    
    tvBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toParentGrid();
      }
    });
  }
  
  private void toParentGrid(){
    gridViewchild.setVisibility(View.GONE);
    gridView.setVisibility(View.VISIBLE);
    tvBack.setVisibility(View.GONE);
    tvCancel.setVisibility(View.VISIBLE);
  }
  
  private void toChildGrid(){
    gridView.setVisibility(View.GONE);
    gridViewchild.setVisibility(View.VISIBLE);
    tvCancel.setVisibility(View.GONE);
    tvBack.setVisibility(View.VISIBLE);
    updateChildGrid();
  }
  
  private void updateChildGrid() {
    gridViewchild.setSelector(new ColorDrawable(0));
    // A new AlbumImageAdapter is built for each bucket that is opened.
    adapterchild = new AlbumImageAdapter(context, dataListchild);
    gridViewchild.setAdapter(adapterchild);
  }
  
  
  /**
   * Reloads image buckets only, without the video buckets the constructor may have added, and
   * returns to the parent grid.
   */
  public void update() {
    dataList = helper.getImagesBucketList(true);
    toParentGrid();
    adapter = new ImageBucketAdapter(context, dataList);
    gridView.setAdapter(adapter);
  
   }

  
  
  
  /**
   * Null until setOnAlbumItemListener is called; item clicks check for null before using it.
   */
  private onAlbumItemClickListener mListener;
  public interface onAlbumItemClickListener{
    void onClick(String path);
  }
  
  public void setOnAlbumItemListener(onAlbumItemClickListener listener){
    mListener = listener;
  }
  
  

}
