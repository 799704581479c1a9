/*
 * Keeps the list of answer images picked for a homework submission, letting the user add a camera
 * photo, remove entries and open one enlarged. initView inflates each row once and stores its two
 * image views in a holder on the row's tag, and setupView reads that tag back, so setupView
 * expects a row prepared by initView. Thumbnails come from a shared BitmapCache: a cached bitmap
 * is drawn at once, otherwise it is loaded and applied through the callback field. The isUploaded
 * flag, toggled by UploadSuccess and UploadFail, decides whether rows show their remove button.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.album.BitmapCache;
import com.belterix.cloudclassroom.album.ImageItem;
import com.belterix.cloudclassroom.fragment.HomeWorkOverFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeworkOverChoosePicAdapter extends BaseFragmentAdapter {

    private List<ImageItem> listImage;
    private LayoutInflater inflater;
    private HomeWorkOverFragment fragment;
    /**
     * False until UploadSuccess runs; setupView reads it to choose the remove button's visibility,
     * and each toggle refreshes all rows.
     */
    private boolean isUploaded = false;
    private BitmapCache cache;

    public HomeworkOverChoosePicAdapter(Context mContext, List<ImageItem> mList,
            HomeWorkOverFragment fragment) {
        listImage = mList;
        this.fragment = fragment;
        inflater = LayoutInflater.from(mContext);
        cache = new BitmapCache();
    }

    /**
     * 上传成功后，隐藏删除按钮
     */
    public void UploadSuccess(){
        isUploaded = true;
        notifyDataSetChanged();
    }

    /**
     * 上传失败后，恢复删除按钮显示
     */
    public void UploadFail(){
        isUploaded = false;
        notifyDataSetChanged();
    }

    /**
     * 获取所以图片的路进
     * @return  list
     */
    public List<String> getList(){
        // Builds a new list of imagePath values in display order; an empty selection gives an
        // empty list, and changing the returned list does not change the adapter.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < listImage.size(); i++) {
            list.add(listImage.get(i).imagePath);
        }
        return list;
    }

    @Override
    public int getCount() {
        return listImage.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return listImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addCameraPic(String photoPath) {
        File file = new File(photoPath);
        // Only paths that exist on disk are added, with the same path used for both image and
        // thumbnail; a missing file is ignored and no refresh happens.
        if (file != null && file.exists()) {
            ImageItem item = new ImageItem();
            item.imagePath = photoPath;
            item.thumbnailPath = photoPath;
            listImage.add(item);
            notifyDataSetChanged();
        }
    }
    @Override
    public View setupView(final int position, View convertView) {
        ViewHodler holder = (ViewHodler) convertView.getTag();
        final ImageItem item = getItem(position);
        holder.ivPic.setVisibility(View.VISIBLE);
        // Tagging the view with its path lets the callback skip a bitmap that arrives after this
        // recycled row was bound to another image.
        holder.ivPic.setTag(item.imagePath);
        if (!isUploaded) {
            holder.ivRemove.setVisibility(View.VISIBLE);
        }else{
        	holder.ivRemove.setVisibility(View.GONE);
        }
        // 显示图片
        Bitmap bmp = cache.getBmpFromCache(item.imagePath);
        // A cache hit is drawn synchronously; on a miss displayBmp is given the path and reports
        // through callback, which checks the tag set above.
        if (bmp != null) {
            holder.ivPic.setImageBitmap(bmp);
        } else {
            cache.displayBmp(holder.ivPic, null, item.imagePath, callback);
        }
        holder.ivPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the item again at click time and passes the same cache and callback so the
                // enlarged view can reuse loaded bitmaps.
                fragment.showUploadAnswerBigPicture(cache, callback, getItem(position));
            }
        });
        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Removes by the position captured when this row was bound, then refreshes so the
                // following rows rebind with their shifted positions.
                listImage.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View initView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_homework_choose_pic, null);
            ViewHodler hodler = new ViewHodler();
            hodler.ivPic = (ImageView) convertView.findViewById(R.id.iv_item_homework_choose_pic);
            hodler.ivRemove = (ImageView) convertView.findViewById(R.id.iv_item_homework_choose_pic_remove);
            convertView.setTag(hodler);
        }
        return convertView;
    }

    private static class ViewHodler {
        ImageView ivPic;
        ImageView ivRemove;
    }

    /**
     * Draws a loaded bitmap only when the first extra parameter, read as a String, equals the
     * view's current tag; if the row now shows b.jpg and the finished load carries a.jpg, nothing
     * is drawn.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };
}
