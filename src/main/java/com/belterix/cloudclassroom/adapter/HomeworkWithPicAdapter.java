/*
 * Shows the pictures of a homework being worked on as thumbnails without remove buttons. An item
 * with a resource id first shows its in-memory bitmap and then has ImageLoaderUtils load by that
 * id; an item without one is loaded by its Annex id turned into a string. initView inflates rows
 * once with a holder on the tag, which setupView reads back.
 */
package com.belterix.cloudclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.HomeWorkWithFragment.Bmp;
import com.belterix.cloudclassroom.utils.ImageLoaderUtils;
import com.belterix.cloudclassroom.utils.LogManager;

import java.util.List;

public class HomeworkWithPicAdapter extends BaseFragmentAdapter {

    private List<Bmp> list;
    private LayoutInflater inflater;

    public HomeworkWithPicAdapter(Context mContext, List<Bmp> mList) {
        list = mList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Bmp getItem(int position) {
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
            // The branch depends on the resource id alone; its bitmap is placed before the loader
            // is asked, so the view is not empty while loading.
            if(list.get(position).getResourceId()!=null){
            	holder.ivPic.setImageBitmap(list.get(position).getBm());
            	//显示图片
            	ImageLoaderUtils.loadHomeworkImage(list.get(position).getResourceId(), holder.ivPic);
            }else{
            	//显示图片
            	ImageLoaderUtils.loadHomeworkImage(String.valueOf(list.get(position).getAnnex().getId()), holder.ivPic);
            }
            
        return convertView;
    }

    private static class ViewHodler {
        ImageView ivPic;
        ImageView ivRemove;
    }
}
