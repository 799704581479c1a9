/*
 * Lists the image assets of one category in a grid popup. When one is tapped, its file name goes
 * to the parent fragment to be added as a widget. The constructor order matters: density is read
 * before the category tag is chosen, and the grid is looked up before the asset list fills it
 * through a MaterialAdapter. The tag is matched as a substring of file names in the asset root.
 * show places the popup to the left of an anchor view, vertically centred on it.
 */
package com.belterix.cloudclassroom.sketchpadview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.fragment.BlankBoardFragment;
import com.belterix.cloudclassroom.popupwindows.BasePopupWindow;
import com.belterix.cloudclassroom.utils.ScreenParams;
import com.lidroid.xutils.utils.PopupWindowHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MaterialLibraryPopupWindow extends BasePopupWindow {
    
    /**
     * Other popups pass these, for example 0 to 4 for categories and 5 for modules. Changing a
     * value changes which library those callers open.
     */
    public static final int ANIMAL_TYPE = 0;
    public static final int PLANT_TYPE = 1;
    public static final int PEOPLE_TYPE = 2;
    public static final int GRAPH_TYPE = 3;
    public static final int OTHERS_TYPE = 4;
    
    public static final int MODULE_TYPE = 5;
    
    private View m_view;
    
    private GridView mGridView;
    
    private BlankBoardFragment mParent;
    
    private List<String> materials = new ArrayList<String>();
    
    private Context mContext;
    
    private int type;
    
    private String assort;
    
    /**
     * Screen density; for MODULE_TYPE, a value of 2 or more selects the mod_h tag instead of
     * module.
     */
    private float density;
    
    /**
     * Supplies the popup width, used both by setWidth and when measuring the content.
     */
    private PopupWindowHelper windowHelper;
    
    public MaterialLibraryPopupWindow(Activity context, int type) {
        m_view = LayoutInflater.from(context).inflate(R.layout.material_library_pupupwindow, null);
        setContentView(m_view);
        windowHelper = new PopupWindowHelper(context);
        density = ScreenParams.getDensity(context);
        mContext = context;
        this.type = type;
        setAssort(type);
        
        init(context);
        
        initViews();
        
        getMaterialsFromAssets();
        
        setListeners();
    }
    
    public int getMeasureHeight() {
        // Measures at the exact popup width so the grid wraps its cells as it will when shown,
        // which gives the real content height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(windowHelper.getMaterialWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        m_view.measure(widthMeasureSpec, heightMeasureSpec);
        return m_view.getMeasuredHeight();
    }
    
    public void show(View parent) {
        int []location = new int[4];
        
        parent.getLocationInWindow(location);
        
        int halfPH = parent.getHeight()/2;
        int windowH;
        
        // Graph type uses a fixed offset instead of measuring the content
        if(GRAPH_TYPE == type) {
            windowH = 50;
        }else {
            windowH = getMeasureHeight()/2;
        }
        
        // x puts the popup's right edge at the anchor's left edge, and y centres it on the anchor.
        // For example, an anchor at y 300 that is 100 px tall, with content 400 px tall, gives 300
        // + 50 - 200 = 150.
        showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - getWidth(), location[1] + halfPH - windowH);
    }
    
    private void init(Context context) {
        super.setBackgroundDrawable(new ColorDrawable());
        super.setOutsideTouchable(true);
        super.setFocusable(true);
        setWidth(windowHelper.getMaterialWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    private void setAssort(int type) {
        switch(type) {
        case ANIMAL_TYPE:
            assort = "dongwu";
            break;
        case PLANT_TYPE:
            assort = "zhiwu";
            break;
        case PEOPLE_TYPE:
            assort = "renwu";
            break;
        case GRAPH_TYPE:
            assort = "graph";
            break;
        case OTHERS_TYPE:
            assort = "qita";
            break;
        case MODULE_TYPE:
        	if(density >= 2) {
        		assort = "mod_h";
        	}else {
        		assort = "module";
        	}
            break;
        }
    }
    
    private void initViews() {
        mGridView = (GridView) m_view.findViewById(R.id.gridview);
    }
    
    private void setListeners() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The popup is dismissed before the parent is called, even when no parent is set.
                dismiss();
                if(mParent != null) {
                    // The flag is true for every category type and false only for MODULE_TYPE.
                    boolean removeBackG = type!= MODULE_TYPE;
                    mParent.addWidgetFromMaterialLibrary(materials.get(position), removeBackG);
                }
            }
        });
    }
    
	private void getMaterialsFromAssets() {
        try {
            String []objects = mContext.getAssets().list("");
            for(String object : objects) {
                // A name qualifies if it contains .png or .jpg anywhere and also contains the tag;
                // list("") returns only the entries in the asset root.
                if((object.contains(".png") || object.contains(".jpg")) && object.contains(assort)) {
                    materials.add(object);
                }
            }
            
            if(type == MODULE_TYPE) {
                // Module thumbnails are laid out five per row; other types keep the column count
                // from the layout.
                mGridView.setNumColumns(5);
            }
            
            MaterialAdapter adapter = new MaterialAdapter(mContext, materials, type);
            mGridView.setAdapter(adapter);
            
        } catch (IOException e) {
            // If listing fails, no adapter is set and the grid stays empty.
            e.printStackTrace();
        }
    }
    
    public void setParent(BlankBoardFragment parent) {
        mParent = parent;
    }
}
