/*
 * Shows one PDF, read from the arguments' url, in an ebookdroid single-page view, titled first
 * with the course element name and then with the current page as "n / total". A tap on the page
 * area toggles a thumbnail gallery window, and the blackboard button screenshots the visible page
 * and hands it to the activity. When the activity says the teacher pushed this same attachment,
 * the view is pinned to the teacher's page. GoToPage lets later pushes move or release that pin,
 * or close the fragment when the attachment differs.
 */
package com.belterix.cloudclassroom.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.popupwindows.BookGalleryWindow;
import com.belterix.cloudclassroom.ui.TouchViewGroup;
import com.belterix.cloudclassroom.utils.StringUtil;

import org.ebookdroid.core.BaseDocumentView;
import org.ebookdroid.core.IViewActivityImpl;
import org.ebookdroid.core.PageIndex;
import org.ebookdroid.core.SinglePageDocumentView;
import org.ebookdroid.core.events.CurrentPageListener;

public class PDFNewFragment extends BaseFragment implements CurrentPageListener{

	public static final int MODE_LOCAL = 0x85;
	public static final int MODE_PUSH = 0x137;

	private int mode = MODE_PUSH;

	/**
	 * 视图
	 */
	private View mainView;
	private Button btnToBlackboard;
	private BaseDocumentView pdfView;
	private TouchViewGroup pdfContainer;
	private TextView tvPageNum;

	/**
	 * 当前PDF页数
	 */
	private int curPdfIndex = 1;
	/**
	 * 最大PDF页数
	 */
	private int maxPageSize;
	/**
	 * PDF url
	 */
	private String fileUrl;
	private String attach_id;

	private CourseElement element;

	/**
	 * Created in loadNativePdf, where it owns decoding and the document controller; released in
	 * onDestroy.
	 */
	IViewActivityImpl ivViewImpl;

	/**
	 * 书籍缩略图
	 */
	BookGalleryWindow gallery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four values come from the arguments, so the fragment must be created with them;
		// element is used for the title without a null check.
		fileUrl = getArguments().getString("url");
		mode = getArguments().getInt("mode");
		attach_id = getArguments().getString("attach_id");
		element = (CourseElement)getArguments().getSerializable("element");
	}

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view already built, so decoding starts only once per fragment instance.
		if(mainView != null)
			return mainView;
		 mainView = inflater.inflate(R.layout.fragment_newpdf, container, false);
		 btnToBlackboard = (Button)mainView.findViewById(R.id.btn_to_blackboard);
		 pdfView = (BaseDocumentView)mainView.findViewById(R.id.pdfView);
		 pdfContainer = (TouchViewGroup)mainView.findViewById(R.id.pdf_container);
		 pdfContainer.setSingleTabListener(new TouchViewGroup.SingleTabListener() {
			 @Override
			 public boolean onSingleTapUp(MotionEvent event) {
				 switchGallery(pdfContainer);
				 return true;
			 }
		 });
		 tvPageNum = (TextView)mainView.findViewById(R.id.tv_pdf_page_num);

		 setTitle(element.getName());
		 // Hidden when the activity says the PDF came from the teacher.
		 btnToBlackboard.setVisibility(base_act.isPdfFromTeacher?View.GONE:View.VISIBLE);
		 mainView.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popPdfFragement();
				}
			});
		 btnToBlackboard.setOnClickListener(new View.OnClickListener() {
				         @Override
				         public void onClick(View v) {
				             // Only a non-null screenshot is passed on, and the switch to the
				             // blackboard is posted to the main looper.
				             final Bitmap bm = pdfView.screenShot(null);
				             if (bm != null) {
				                 Handler handler = new Handler(Looper.getMainLooper());
				                 handler.post(new Runnable() {
				                     @Override
				                     public void run() {
				                         base_act.toBlankBoard();
				                         base_act.backFromBlackBoard(bm);
				                     }
				                 });
				             }
				         }
				     });
		loadNativePdf(base_act.PDFIndex);

		return mainView;
	}
	public void popPdfFragement(){
		// Restores the course element fragment as current before popping from the courseElement
		// stack; does nothing when the activity or that fragment is null.
		synchronized (PDFNewFragment.class) {
			if(base_act!=null && base_act.cFrag!=null){
				base_act.mCurrentFrag = base_act.cFrag;
				FragmentNavController fh = new FragmentNavController("courseElement");
				fh.popChildFragment(this);
			}
		}
	}




	private void loadNativePdf(int index){
		
		ivViewImpl = new IViewActivityImpl(base_act, pdfView);
		ivViewImpl.setPageListener(this);
		ivViewImpl.startDecoding(fileUrl, "");
		// Pinning needs a teacher push whose attach id matches this element's. PDFIndex is
		// 1-based, so page 3 pins index 2; -1 is passed otherwise.
		if(base_act.isPdfFromTeacher && element!= null && base_act.attachId.equals(element.getAttach_id())){
			((SinglePageDocumentView)ivViewImpl.getDocumentController()).setFixedPageIndex(base_act.PDFIndex - 1);
		}else{
			((SinglePageDocumentView)ivViewImpl.getDocumentController()).setFixedPageIndex(-1);
		}
	}
	
	private void setTitle(String text){
		tvPageNum.setText(text);
	}
	
	/**
	 * @param pDFIndex 页数，从1开始
	 */
	public void GoToPage(int pDFIndex, String attachId, boolean fixedPage) {
		// A missing or different attachment closes this fragment instead of turning pages.
		if(StringUtil.isEmpty(attachId) || !getAttach_id().equals(attachId)){
			popPdfFragement();
			return;
		}
		// Any push that gets past the attachment check hides the blackboard button.
		if(btnToBlackboard != null && btnToBlackboard.isShown())
			btnToBlackboard.setVisibility(View.GONE);
		// Returns early if decoding has not been set up yet.
		if(ivViewImpl == null)
			return;
		final SinglePageDocumentView controller = (SinglePageDocumentView)ivViewImpl.getDocumentController();
		if(fixedPage){
			controller.setFixedPageIndex(pDFIndex - 1);
		}else{
			controller.setFixedPageIndex(-1);
		}
		// Converts to 0-based, so page 5 goes to index 4.
		controller.goToPage(pDFIndex - 1);
	}
	
	@Override
	public boolean onSideBarBtnPressed(View view, int id) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ivViewImpl != null) {
			ivViewImpl.onDestroy();
		}
		hideBookGallery();
	}

	public String getAttach_id() {
		return attach_id == null ? "" : attach_id;
	}

	@Override
	public void currentPageChanged(PageIndex oldIndex, PageIndex newIndex) {
		// viewIndex is 0-based, so index 0 shows as "1 / total".
		curPdfIndex = newIndex.viewIndex + 1;
		maxPageSize = ivViewImpl.getDocumentModel().getPageCount();
		setTitle(String.format("%s / %s",curPdfIndex,maxPageSize));
	}

	/*******************************************************************************************
	 *                                          gallery
	 *******************************************************************************************/
	private void showBookGallery(View v){
		// Created once and then reused for later shows.
		if(gallery == null){
			gallery = new BookGalleryWindow(base_act, attach_id, ivViewImpl);
		}
		gallery.show(v, false);
	}

	private void hideBookGallery() {
		if(gallery != null){
			gallery.hide();
		}
	}

	private void switchGallery(TouchViewGroup v){
		if(gallery!=null && gallery.isVisibility()){
			hideBookGallery();
		}else{
			showBookGallery(v);
		}
	}
}
