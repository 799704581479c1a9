/*
 * Feeds a grid with thumbnails of image assets, one per file name in the list. In module mode, the
 * image at position 0 is shown whole and sets the crop height that later module images are cut to.
 * For other types, each asset is loaded scaled to a square of that height.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.utils.bitmap.BitmapUtils;

import java.io.IOException;
import java.util.List;

public class MaterialAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<String> materials;
    private LayoutInflater inflater;
    
    private int type;
    
    /**
     * Starts as the SIZE_120 dimension; in module mode getView overwrites it with the height of
     * the image at position 0.
     */
    int clipHeight;
    
    public MaterialAdapter(Context context, List<String> materials, int type) {
        mContext = context;
        this.materials = materials;
        this.type = type;
        
        inflater = LayoutInflater.from(mContext);
        
        clipHeight = context.getResources().getDimensionPixelSize(R.dimen.SIZE_120);
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the grid passes one, and inflates a new row only otherwise.
        if(null == convertView) {
            convertView = inflater.inflate(R.layout.material_item, null);
        }
        
        ImageView materialIv =  (ImageView) convertView.findViewById(R.id.material);
        
        try {
            Bitmap bm;
            if(type == MaterialLibraryPopupWindow.MODULE_TYPE) {
                Bitmap source = BitmapUtils.loadBitmapFromAssets(mContext, materials.get(position));
                
                if(position == 0) {
                    clipHeight = source.getHeight();
                    bm = source;
                }else {
                    // Keeps the bottom clipHeight pixels. A 300 px source with clipHeight 200
                    // gives offset 100 and a 200 px crop. A source shorter than clipHeight gets
                    // offset 0 and is kept whole.
                    int offet = source.getHeight() - clipHeight;
                    if(offet < 0) {
                        offet = 0;
                    }
                    int height = source.getHeight() - offet;
                    
                    
                    bm = Bitmap.createBitmap(source, 0, offet, source.getWidth(), height);
                }
            }else {
                bm = BitmapUtils.getBitmapFromAssets(mContext, materials.get(position), clipHeight, clipHeight);
            }
            
            materialIv.setImageBitmap(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
    
}
