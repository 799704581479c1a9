/*
 * Shows the images attached to a submitted homework answer as read-only thumbnails. Each Annex is
 * loaded by BitmapManager from a download URL built from its id, kept under a local folder with a
 * file name of id plus suffix, and a small loading picture serves as placeholder. initView
 * inflates rows once with a holder on their tag, and setupView fills them with the remove button
 * hidden. Clicking a thumbnail asks the fragment to show the cached bitmap enlarged.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Annex;
import com.belterix.cloudclassroom.fragment.HomeWorkOverFragment;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.bitmap.BitmapManager;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.util.List;

public class HomeworkOverPicAdapter extends BaseFragmentAdapter {

    private List<Annex> list;
    private LayoutInflater inflater;

    private BitmapManager bitmapManager;

    public String photoName;
    private HomeWorkOverFragment fragment;

    public HomeworkOverPicAdapter(Context mContext, List<Annex> mList,
            HomeWorkOverFragment mFragment) {
        list = mList;
        this.fragment = mFragment;
        inflater = LayoutInflater.from(mContext);
        // The decoded loading thumbnail is shown until the real image is ready, and the maximum
        // size caps decoded images by a value BitmapUtils derives from the screen.
        bitmapManager = new BitmapManager(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.pic_image_loading_thumb_small));
        bitmapManager.setDefaultBitmapMaxSize(BitmapUtils.getOnefourScreenSize(mContext));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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

    @Override
    public View setupView(int position, View convertView) {
        ViewHodler holder = (ViewHodler) convertView.getTag();
            LogManager.d("Jiangx", "getView :" + position);
            holder.ivRemove.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.VISIBLE);
            // 显示图片
            Annex annex = list.get(position);
            // Folder and file name fix where the image is stored on disk; for example id 42 with
            // suffix jpg becomes 42.jpg inside cloudclassroom/courseelement/stu.
            String path = FileUtils.getRoot() + "cloudclassroom/courseelement/stu";
            String fileName = annex.getId()+"."+annex.getSuffix();
            bitmapManager.loadBitmap(DownloadUtil.buildDownloadUrl(annex.getId()), path,fileName, holder.ivPic);
            holder.ivPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the clicked view's tag as the cache key; this adapter never sets that
                    // tag itself, so its value comes from whatever loadBitmap or earlier binding
                    // left on the view.
                    fragment.showAnswerPic(bitmapManager.getBitmapFromCache((String) v.getTag()));
                }
            });
        return convertView;
    }

    private static class ViewHodler {
        ImageView ivPic;
        ImageView ivRemove;
    }
}
