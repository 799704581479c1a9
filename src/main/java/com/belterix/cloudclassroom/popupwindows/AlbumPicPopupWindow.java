/*
 * Shows an album picker as a popup, with two grids in one view. The first grid lists image
 * buckets, plus video buckets when the constructor asks for them; the second lists the items of
 * the bucket that was tapped. Selections live in map, which is handed to each new
 * ImageGridAdapter. Confirm sends map's values to ChoosePicCallback.updateChoosePic and cancel
 * drops them; both clear Bimp.drr and map before dismissing. The callback's getHasChoosePicsSize
 * count sets the first button label and is added to the selection total given to the adapter.
 */
package com.belterix.cloudclassroom.popupwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @des 相册弹窗
 * @类名 AlbumPicPopupWindow
 */
public class AlbumPicPopupWindow extends BasePopupWindow {

    private ChoosePicCallback mCallback;
    private Context context;
    private AlbumHelper helper;
    private List<ImageBucket> dataList;
    private GridView gridView;
    private GridView gridViewchild;
    private ImageBucketAdapter adapter;
    private ImageGridAdapter adapterchild;
    private List<ImageItem> dataListchild;
    private Button btnChooseSize;
    /**
     * Shared with every ImageGridAdapter built in updateChildGrid, so choices carry over when
     * moving between buckets until confirm or cancel clears the map.
     */
    private Map<String, ImageItem> map = new HashMap<String, ImageItem>();
    private View view;
    private TextView tvBack;
    private TextView tvCancel;

    protected AlbumPicPopupWindow(Context context) {
        super(context);
    }

    /**
     * mCallback must not be null, because initView reads its count at once.
     */
    public AlbumPicPopupWindow(Context context, ChoosePicCallback mCallback, boolean isContainVideo) {
        this.context = context;
        this.mCallback = mCallback;
        setconfig();
        helper = AlbumHelper.getHelper();
        helper.init(context);
        dataList = helper.getImagesBucketList(true);
        //add video album
        if (isContainVideo) {
            // Video buckets are appended after the image buckets, so they take the later positions
            // in the first grid.
            dataList.addAll(helper.getVideoBucketList());
        }
        initView();
    }

    private void setconfig() {
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        super.setFocusable(true);
        setWidth(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_400));
        setHeight(context.getResources().getDimensionPixelOffset(R.dimen.SIZE_500));
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.popup_image_bucket, null);
        setContentView(view);

        gridView = (GridView) view.findViewById(R.id.gv_choose_parent);
        gridViewchild = (GridView) view.findViewById(R.id.gv_choose_child);
        btnChooseSize = (Button) view.findViewById(R.id.bt_choose_size);
        tvBack = (TextView) view.findViewById(R.id.tv_choose_pic_back);
        tvCancel = (TextView) view.findViewById(R.id.tv_choose_pic_cancel);
        // files_checked is formatted with an int; the label starts at the caller's existing count.
        btnChooseSize.setText(String.format(context.getString(R.string.files_checked), mCallback.getHasChoosePicsSize()));
        adapter = new ImageBucketAdapter(context, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // position indexes dataList, the same list the first grid's adapter shows;
                // update() replaces both together so they stay aligned.
                dataListchild = dataList.get(position).imageList;
                toChildGrid();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bimp.drr.clear();
                map.clear();
                dismiss();
            }
        });

        btnChooseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the map values into a new list, so clearing map below leaves the
                // callback's list intact; the order follows HashMap iteration, not the order of
                // picking.
                ArrayList<ImageItem> list = new ArrayList<ImageItem>();
                Collection<ImageItem> c = map.values();
                Iterator<ImageItem> it = c.iterator();
                while (it.hasNext()) {
                    list.add(it.next());
                }
                mCallback.updateChoosePic(list);
                //清空Bimp.drr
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

    /**
     * Returns to the bucket grid by hiding Back and showing Cancel; the selection map is kept.
     */
    private void toParentGrid() {
        gridViewchild.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
    }

    private void toChildGrid() {
        gridView.setVisibility(View.GONE);
        gridViewchild.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        tvBack.setVisibility(View.VISIBLE);
        updateChildGrid();
    }

    private void updateChildGrid() {
        gridViewchild.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapterchild = new ImageGridAdapter(context, dataListchild, map);
        // The adapter gets the combined count: e.g. 2 picked here plus 3 already held gives 5.
        adapterchild.setSelectTotal(map.size() + mCallback.getHasChoosePicsSize());
        gridViewchild.setAdapter(adapterchild);
        adapterchild.setTextCallback(new ImageGridAdapter.TextCallback() {
            @Override
            public void onListen(int count) {
                btnChooseSize.setText(String.format(context.getString(R.string.files_checked), count));
            }
        });
    }

    public void show(View parent) {
        int[] location = new int[4];
        parent.getLocationInWindow(location);
        // The anchor's tag must be an Integer; a missing tag fails when it is unboxed, and a tag
        // of another type fails the cast.
        int pos = (Integer) parent.getTag();
        // The non-short-circuit | runs all three tests and gives the same result as ||. Tags 3, 4
        // and 8 open the popup 500 px left of the anchor; any other tag opens it 150 px to the
        // right. E.g. an anchor at x 900 with tag 4 gives x 400.
        if (8 == pos | 3 == pos | 4 == pos) {
            showAtLocation(parent, 0, location[0] - 500, location[1]);
        } else {
            showAtLocation(parent, 0, location[0] + 150, location[1]);
        }
    }

    /**
     * x and y are added to the anchor's top-left position in the window; negative values move the
     * popup left or up.
     */
    public void show(View parent, int x, int y) {
        int[] location = new int[4];
        parent.getLocationInWindow(location);
        showAtLocation(parent, 0, location[0] + x, location[1] + y);
    }

    @Override
    public void update() {
        // Reloads the image buckets only; video buckets added in the constructor are not added
        // again. The selection map is left as it is.
        dataList = helper.getImagesBucketList(true);
        btnChooseSize.setText(String.format(context.getString(R.string.files_checked), mCallback.getHasChoosePicsSize()));
        toParentGrid();
        adapter = new ImageBucketAdapter(context, dataList);
        gridView.setAdapter(adapter);
    }

    /**
     * Implemented by the caller: getHasChoosePicsSize feeds the label and the adapter total,
     * updateChoosePic receives the confirmed list, and AlbumChooseTypePopupwindow calls
     * setCameraPic with the camera path.
     */
    public interface ChoosePicCallback {
        /**
         * 获取已选择图片数量
         *
         * @return int
         */
        int getHasChoosePicsSize();

        /**
         * 添加
         *
         * @param imageList
         */
        void updateChoosePic(List<ImageItem> imageList);

        /**
         * 相机拍照
         *
         * @param path
         */
        void setCameraPic(String path);

    }
}
