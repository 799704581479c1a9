/*
 * Shows a popup where the user can browse image buckets and, optionally, video buckets, open one
 * bucket, tick items up to a limit, and hand the ticked items back to the host. The constructor
 * loads buckets from AlbumHelper into dataList, and initView then wires two grids. The parent grid
 * lists buckets, and clicking a bucket fills dataListchild and swaps to the child grid; the back
 * text swaps back to the parent grid. The same map is handed to each ImageGridAdapter, and the
 * confirm button copies its values to the callback. Cancel and confirm both empty map and Bimp.drr
 * before dismissing.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.album.AlbumHelper;
import com.belterix.cloudclassroom.album.Bimp;
import com.belterix.cloudclassroom.album.ImageBucket;
import com.belterix.cloudclassroom.album.ImageBucketAdapter;
import com.belterix.cloudclassroom.album.ImageGridAdapter;
import com.belterix.cloudclassroom.album.ImageItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumPicPopupWindow2 extends BasePopupWindow {
  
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
  private ImageGridAdapter adapterchild;
  private Context context;
  private ChoosePicCallback mCallback;
  /**
   * A LinkedHashMap keeps insertion order, so the list given to updateChoosePic follows that
   * order. One instance is passed to every child adapter, so ticks persist across buckets until
   * cancel or confirm clears it.
   */
  private LinkedHashMap<String,ImageItem> map = new LinkedHashMap<String, ImageItem>();
  private Resources res;
  /**
   * An int passed by value into each ImageGridAdapter, so setChooseLimit affects only the label
   * and any adapter built afterwards.
   */
  private int limit = 9;
  
  /**
   * getHasChoosePicsSize reports how many items the host already holds, and updateChoosePic
   * receives the confirmed items; setCameraPic is not called in this class.
   */
  public interface ChoosePicCallback{
    int getHasChoosePicsSize();
    void updateChoosePic(List<ImageItem> pics);
    void setCameraPic(String picPath);
  }
  
  /**
   * Delegates with isContainPic set to true, so this overload includes pictures.
   */
  public AlbumPicPopupWindow2(Context context,ChoosePicCallback callback,boolean isContainVideo) {
    this(context,callback,isContainVideo,true);
  }
  
  public AlbumPicPopupWindow2(Context context,ChoosePicCallback callback,boolean isContainVideo,boolean isContainPic) {
    this.context = context;
    mCallback = callback;
    res = context.getResources();
    // res is assigned first because setconfig reads the window's width and height dimensions from
    // it.
    setconfig();
    helper = AlbumHelper.getHelper();
    helper.init(context);
    dataList = new ArrayList<ImageBucket>();
    // Image buckets are added before video buckets, so the grid shows all image buckets first.
    if(isContainPic){
      dataList.addAll(helper.getImagesBucketList(true));
    }
    if(isContainVideo){
      dataList.addAll(helper.getVideoBucketList());
    }  
    // initView reads both dataList and mCallback, so it runs after they are set.
    initView();
  }

  private void setconfig() {
    this.setOutsideTouchable(true);
    this.setBackgroundDrawable(new ColorDrawable());
    super.setFocusable(true);
    this.setWidth(res.getDimensionPixelOffset(R.dimen.SIZE_400));
    this.setHeight(res.getDimensionPixelOffset(R.dimen.SIZE_600));
  }
  
  private void initView() {
    view = LayoutInflater.from(context).inflate(R.layout.popup_image_bucket, null);
    setContentView(view);
    gridView = (GridView) view.findViewById(R.id.gv_choose_parent);
    gridViewchild = (GridView) view.findViewById(R.id.gv_choose_child);
    btnChooseSize = (Button) view.findViewById(R.id.bt_choose_size);
    tvBack = (TextView) view.findViewById(R.id.tv_choose_pic_back);
    tvCancel = (TextView) view.findViewById(R.id.tv_choose_pic_cancel);
    // Stays hidden on the bucket grid; toChildGrid shows it and toParentGrid hides it again.
    btnChooseSize.setVisibility(View.GONE);
    
    // With 0 items already held the button is disabled; with 3 held and limit 9 the label is
    // formatted from 3 and 9.
    int selectedCount = mCallback.getHasChoosePicsSize();
    if (selectedCount > 0) {
      btnChooseSize.setEnabled(true);
    } else {
      btnChooseSize.setEnabled(false);
    }
    btnChooseSize.setText(String.format(context.getString(R.string.files_checked2),
        selectedCount,limit));
    adapter = new ImageBucketAdapter(context, dataList);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The child grid shows the bucket's own imageList, with no copy made here.
        dataListchild = dataList.get(position).imageList;
        toChildGrid();
      }
    });

    tvCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Emptying both stores means the next opening starts with nothing ticked.
        Bimp.drr.clear();
        map.clear();
        dismiss();
      }
    });
    
    btnChooseSize.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
          // The map values are copied into a fresh ArrayList before map.clear() runs, so the
          // callback keeps its items.
          ArrayList<ImageItem> list = new ArrayList<ImageItem>();
          Collection<ImageItem> c = map.values();
          Iterator<ImageItem> it = c.iterator();
          for (; it.hasNext();) {
            list.add(it.next());
          }
          mCallback.updateChoosePic(list);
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
    btnChooseSize.setVisibility(View.GONE);
  }
  
  private void toChildGrid(){
    gridView.setVisibility(View.GONE);
    gridViewchild.setVisibility(View.VISIBLE);
    tvCancel.setVisibility(View.GONE);
    tvBack.setVisibility(View.VISIBLE);     
    btnChooseSize.setVisibility(View.VISIBLE);
    updateChildGrid();
  }
  
  /**
   * A new adapter is built on every bucket open. Its select total is map.size() plus the host
   * count, so 2 ticked here and 3 held by the host give 5, measured against limit.
   */
  private void updateChildGrid() {
    gridViewchild.setSelector(new ColorDrawable(0));
    adapterchild = new ImageGridAdapter(context, dataListchild,map,limit);
    adapterchild.setSelectTotal(map.size() + mCallback.getHasChoosePicsSize());
    gridViewchild.setAdapter(adapterchild);
    adapterchild.setTextCallback(new ImageGridAdapter.TextCallback() {
      // count comes from the adapter and drives both the enabled state and the label, replacing
      // the value set in initView.
      public void onListen(int count) {
        if (count > 0) {
          btnChooseSize.setEnabled(true);
        } else {
          btnChooseSize.setEnabled(false);
        }
        btnChooseSize.setText(String.format(context.getString(R.string.files_checked2),
            count,limit));
      }
    });
  }


  /**
   * parent's tag must hold an Integer, or the unboxing cast fails. Tags 5–8 use y 440 instead of
   * 200; tags 3, 4 and 8 use x 500 instead of -150. For example, tag 8 places the popup 500px left
   * of and 440px above parent's window position, and tag 1 places it 150px right and 200px above.
   */
  public void show(View parent) {
      int[] location = new int[4];
      parent.getLocationInWindow(location);
      int pos = (Integer)parent.getTag();
      int y = 200;
      int x = -150;
      if(pos>4){
        y = 440;
      }
      if(8 == pos | 3 == pos | 4 == pos){
        x = 500;
      }
      showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - x, 
              location[1] - y);
  }
  
  
  /**
   * Reloads only image buckets, resets the label from the host count, returns to the parent grid
   * and installs a new bucket adapter.
   */
  public void update() {
    dataList = helper.getImagesBucketList(true);
    int selectedCount = mCallback.getHasChoosePicsSize();
    if (selectedCount > 0) {
      btnChooseSize.setEnabled(true);
    } else {
      btnChooseSize.setEnabled(false);
    }
    btnChooseSize.setText(String.format(context.getString(R.string.files_checked2),
        selectedCount,limit));
    toParentGrid();
    adapter = new ImageBucketAdapter(context, dataList);
    gridView.setAdapter(adapter);
   }
  
  /**
   * Column counts are set on the grids themselves, so adapters created later by updateChildGrid
   * keep seven columns.
   */
  public void setFullScreen(){
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    if(gridView!=null){
      gridView.setNumColumns(5);
    }
    if(gridViewchild!=null){
      gridViewchild.setNumColumns(7);
    }
    if(view!=null){
      view.findViewById(R.id.ll_root).setBackgroundResource(R.color.white);
      view.findViewById(R.id.rl_title).setBackgroundResource(R.drawable.subject_top_bg);
    }
  }
  
  /**
   * The label uses the host's count, not map.size(); btnChooseSize is checked for null before the
   * label is written.
   */
  public void setChooseLimit(int limit){
    this.limit = limit;
    if(btnChooseSize!=null){
      btnChooseSize.setText(String.format(context.getString(R.string.files_checked2),
          mCallback.getHasChoosePicsSize(),limit));
    }
  }

}
