/*
 * Pages through a homework's attachments in a ViewPager, one freshly inflated page per Annex.
 * Image attachments show only a picture loaded by BitmapManager from the download URL for the
 * annex id, over a transparent placeholder; every other type shows a file panel whose icon comes
 * from HomePageCallBack and whose click hands the annex back to that callback. Because
 * getItemPosition returns POSITION_NONE, calling update makes the pager drop and rebuild every
 * page. A null list becomes an empty one in both the constructor and update.
 */
package com.belterix.cloudclassroom.adapter;

import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Annex;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.bitmap.BitmapManager;
import com.belterix.cloudclassroom.utils.download.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeworkPageAdapter extends PagerAdapter{

    private LayoutInflater inflater;
    private List<Annex> list;

    private HomePageCallBack callback;

    private BitmapManager bitmapManager;

    public HomeworkPageAdapter(List<Annex> list, LauncherActivity activity, HomePageCallBack callback){
        if (list==null) {
            this.list = new ArrayList<>();
        }else{
            this.list = list;
        }
        this.callback = callback;
        inflater = LayoutInflater.from(activity.getBaseContext());
        // A transparent placeholder keeps the page blank until the image has loaded.
        this.bitmapManager = new BitmapManager(BitmapFactory.decodeResource(activity.getResources(),R.drawable.bg_transparent));
    }

    public void update(List<Annex> list){
        if (list==null) {
            this.list = new ArrayList<>();
        }else{
            this.list = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the page view returned by instantiateItem; the container is cast to ViewPager, so it
     * must be one.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager)view).removeView((View)object);
    }

    @Override
    public void finishUpdate(View view) {}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View instantiateItem(ViewGroup view, int position) {
        Annex annex = list.get(position);
        View v = inflater.inflate(R.layout.item_homework_page, null);
        // Storing the annex on the page lets the click listener read it back from the clicked view
        // rather than capturing the position.
        v.setTag(annex);
        ImageView iv_type = (ImageView) v.findViewById(R.id.iv_item_home_page_type);
        TextView tv_name = (TextView) v.findViewById(R.id.tv_item_home_page_name);
        RelativeLayout rel_file = (RelativeLayout) v.findViewById(R.id.rel_item_home_page);
        TextView tv_size = (TextView) v.findViewById(R.id.tv_item_home_page_size);
        ImageView iv_image = (ImageView) v.findViewById(R.id.tv_item_home_page_image);
        // Only the exact string "image" takes the picture branch; since the literal is the
        // receiver, a null file type safely falls to the file panel.
        if ("image".equals(annex.getFileType())) {
            rel_file.setVisibility(View.GONE);
            iv_image.setVisibility(View.VISIBLE);
            // 显示图片
            bitmapManager.loadBitmap(DownloadUtil.buildDownloadUrl(annex.getId()),
            		FileUtils.getRoot()+"cloudclassroom/courseelement/stu/",
            		annex.getId()+"."+annex.getSuffix(), iv_image);
        }else{
            iv_image.setVisibility(View.GONE);
            rel_file.setVisibility(View.VISIBLE);
            iv_type.setImageResource(callback.getFileTypeResource(annex));
            tv_size.setText(StringUtil.getFileSizeFormat(annex.getSize()));
            tv_name.setText(annex.getResourceName());
            // Only file pages get a click listener; image pages stay without one.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Annex ann = (Annex) v.getTag();
                    callback.dealAnnexFile(ann);
                }
            });
        }
        // The page must be added to the container and returned as its own key, since
        // isViewFromObject matches page and key by identity.
        view.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {}

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View view) {}

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Implemented by the host: getFileTypeResource maps a non-image annex to an icon resource id,
     * and dealAnnexFile runs when that annex's page is tapped.
     */
    public interface HomePageCallBack {
        public int getFileTypeResource(Annex annex);
        public void dealAnnexFile(Annex annex);
    }

}
