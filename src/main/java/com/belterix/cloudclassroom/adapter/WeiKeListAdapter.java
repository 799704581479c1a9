/*
 * Shows recorded video entries as list rows with name, modification date, length and thumbnail,
 * and forwards row clicks to a WeiKeOperation callback. The hosting activity supplies the list and
 * may call setOperation at any time. Each click reads the operation field when the click happens,
 * so a callback set after rows are bound still receives clicks, and with none set clicks do
 * nothing. The isAssistent flag, fixed at construction, decides whether the upload icon's
 * visibility follows the item's uploaded state.
 */
package com.belterix.cloudclassroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterix.cloudclassroom.LauncherActivity;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.sketchpadview.VideoRecordInfo;
import com.belterix.cloudclassroom.utils.DateUtils;

import java.util.List;

public class WeiKeListAdapter extends BaseAdapter {
    
    /**
     * Used only as the Context for inflating rows.
     */
    private LauncherActivity activity;
    private List<VideoRecordInfo> list;
    private WeiKeOperation operation;
    /**
     * Set only by the three-argument constructor; the two-argument form leaves it false.
     */
    private boolean isAssistent;
    
    public WeiKeListAdapter(LauncherActivity activity, List<VideoRecordInfo> list) {
        this.activity = activity;
        this.list = list;
    }
    
    public WeiKeListAdapter(LauncherActivity activity, List<VideoRecordInfo> list, boolean isAssistent) {
        this.activity = activity;
        this.list = list;
        this.isAssistent = isAssistent;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_weike_list, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_weike_name);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_weike_date);
            holder.tvLength = (TextView) convertView.findViewById(R.id.tv_weike_length);
            holder.ivUpload = (ImageView) convertView.findViewById(R.id.iv_upload);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_weike_play);
            holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.iv_weike_thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Declared final so each listener below acts on the item bound to this row, not on
        // whatever the recycled row shows later.
        final VideoRecordInfo item = list.get(position);
        // A null entry skips all binding, so a recycled row keeps its previous texts and
        // listeners.
        if (item != null) {
            holder.tvName.setText(item.getFilename());
            holder.tvDate.setText(DateUtils.getDateToStr(item.getLastModified()));
            holder.tvLength.setText(item.getVideoLength());
            holder.ivThumbnail.setImageBitmap(item.getThumbnailBitmap());
            
            // In assistant mode the upload icon is never touched, so it keeps the visibility from
            // the inflated layout.
            if (!isAssistent) {
                if (item.isUploaded()) {
                    holder.ivUpload.setVisibility(View.GONE);
                } else {
                    holder.ivUpload.setVisibility(View.VISIBLE);
                }
            }
            
            // Listeners are replaced on every bind, since convertView may have served another
            // position.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (operation != null) {
                        operation.onDelete(item);
                    }
                }
            });
            
            // The clicked view is passed along with the item, unlike the other callbacks.
            holder.ivUpload.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (operation != null) {
                        operation.onUpload(v, item);
                    }
                }
            });
            
            holder.ivPlay.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (operation != null) {
                        operation.onPlay(item);
                    }
                }
            });
            
            // Tapping the thumbnail plays the item just like the play icon.
            holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (operation != null) {
                        operation.onPlay(item);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvDate;
        TextView tvLength;
        ImageView ivUpload;
        ImageView ivDelete;
        ImageView ivPlay;
        ImageView ivThumbnail;
    }
    
    public WeiKeOperation getOperation() {
        return operation;
    }

    public void setOperation(WeiKeOperation operation) {
        this.operation = operation;
    }

    /**
     * Implemented by the host to act on a row; the adapter itself neither changes the list nor
     * refreshes after these calls.
     */
    public interface WeiKeOperation {
        public void onUpload(View v, VideoRecordInfo item);
        public void onDelete(VideoRecordInfo item);
        public void onPlay(VideoRecordInfo item);
    }
}
