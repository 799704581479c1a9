/*
 * Shows the courses for a teacher as a list, where each row holds a grid of that course's lessons.
 * The list is loaded on a background thread and handed to the UI through a handler that holds this
 * fragment weakly. requestCourseList cancels any earlier load and runs a new LoadCourseThread on
 * the shared executor. If this fragment is still the current one, the thread posts the list as
 * message 1. Otherwise it caches the list by teacher id and sets connectChanged, and onResume
 * shows the cached list later. Tapping a lesson opens a CourseElementFragment as a child, and
 * onResume calls back into it.
 */
package com.belterix.cloudclassroom.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.R;
import com.belterix.cloudclassroom.data.Course;
import com.belterix.cloudclassroom.data.OperateData;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.ui.MyGridView;
import com.belterix.cloudclassroom.utils.CToast;
import com.belterix.cloudclassroom.utils.WeakHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

public class CourseFragment extends BaseFragment {
	private ListView lvCourse;
	private View mainview;
	/**
	 * Holds lists that were loaded while another fragment was on screen, keyed by the teacherId
	 * passed to requestCourseList (null for the first load). The worker thread writes it and
	 * onResume reads it.
	 */
	private Map<String, List<Course>> cacheMap;
	private CourseElementFragment cef;
	private LoadCourseThread loadCourseThread;
	private CourseHandler mHandler;
	/**
	 * Volatile because the worker thread writes it and onResume reads it on the UI thread. The
	 * worker sets it only after its cacheMap.put, so a reader that sees true also sees the cached
	 * entry.
	 */
	public volatile boolean connectChanged = false;
	
	

	public CourseFragment(){
		setSynchronize(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		// If no list was cached under the activity's current teacher id, get returns null and
		// setView keeps the adapter already shown. Clearing the flag stops later resumes from
		// applying the same cache again.
		if(connectChanged){
			setView(cacheMap.get(base_act.getTeacherId()));
			connectChanged = false;
		}
		if(cef != null)
			cef.onResumeDo();//do something after resuming
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the handler and the cache are created here, before onProvideView starts the first
		// load, because the worker thread uses both.
		mHandler = new CourseHandler(this);
		cacheMap = new HashMap<String, List<Course>>();
	}

	@Override
	public View onProvideView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once, so the first course request runs only on the first view
		// creation; later calls return the same view.
		if (mainview == null) {
			mainview = inflater.inflate(R.layout.layout_course_main_old, null,
					false);
			lvCourse = (ListView) mainview.findViewById(R.id.lv_frag_course);
			base_act.showloading();
			requestCourseList(null);
		}

		return mainview;
	}

	/**
	 * A null list is ignored, so a cache miss leaves the current rows in place. Each call builds a
	 * fresh adapter rather than updating the old one.
	 */
	public synchronized void setView(final List<Course> mCourseList) {
		if(mCourseList != null){
			lvCourse.setAdapter(new CourseAdapter(mCourseList));
		}
	}

	public void requestCourseList(final String teacherId) {
		// The executor runs the thread only as a Runnable, so what actually stops a stale load is
		// the isCanceled flag, which the overridden interrupt sets. A stale load then returns
		// before posting its result.
		if(loadCourseThread != null){
			loadCourseThread.interrupt();
		}
		loadCourseThread = new LoadCourseThread(teacherId);
		AppClassClient.getInstance().getExecutor().execute(loadCourseThread);
	}

	@Override
	public boolean onSideBarBtnPressed(View view, int index) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void setCoursGone() {
		lvCourse.setVisibility(View.GONE);
	}

	public void setCourseVisible() {
		lvCourse.setVisibility(View.VISIBLE);
	}

	public CourseElementFragment getCourseElementFragment() {
		return cef;
	}

	public void setCourseElementFragment(CourseElementFragment cef) {
		this.cef = cef;
	}

	static class CourseHolder {
		TextView tv_title;
		MyGridView gv_course;
	}

	class CourseAdapter extends BaseAdapter {
		private List<Course> mCourseList;

		public CourseAdapter(List<Course> mCourseList) {
			this.mCourseList = mCourseList;
		}

		@Override
		public int getCount() {
			return mCourseList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCourseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(base_act).inflate(
						R.layout.layout_course_gridview, null, false);
				holder = new CourseHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.id_course_gridview_tv);
				holder.gv_course = (MyGridView) convertView
						.findViewById(R.id.id_course_gridview_gv);
				convertView.setTag(holder);
			} else {
				holder = (CourseHolder) convertView.getTag();
			}
			final Course course = mCourseList.get(position);
			// A course with no lessons keeps its position in the list but its row is hidden. The
			// else branch resets visibility because convertView may be a recycled hidden row.
			if(course.getLessons()==null || course.getLessons().size()==0){
				convertView.setVisibility(View.GONE);
			}else{
				convertView.setVisibility(View.VISIBLE);
				holder.tv_title.setText(course.getName());
				holder.gv_course.setAdapter(new CourseChildAdapter(course
						.getLessons()));
				holder.gv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Subject subject = course.getLessons().get(position);
						// The lesson number is position + 1, so the third lesson's title becomes
						// "第3课   " followed by its name. This changes the shared Subject object
						// itself.
						subject.setTitle("第" + (position + 1) + "课   "
								+ subject.getName());
						CourseElementFragment cef = new CourseElementFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isAssistent", isAssistent(subject));
						cef.setArguments(bundle);
						// The fragment is stored before navigating so that onResume can call its
						// onResumeDo.
						setCourseElementFragment(cef);
						base_act.setSubject(subject);
						FragmentNavController fh = new FragmentNavController(
								"courseElement");
						fh.addChildFragment(CourseFragment.this, cef,
								R.id.fragment_container);
						base_act.setCurrentFragment(cef);
					}
				});
			}
			return convertView;
		}
	}

	class CourseChildAdapter extends BaseAdapter {
		private List<Subject> list;

		public CourseChildAdapter(List<Subject> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(base_act).inflate(
						R.layout.layout_course_item, null);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.id_course_item_tv_title);
				viewHolder.iv_assistent = (ImageView) convertView.findViewById(R.id.iv_assistent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_title.setText(list.get(position).getName());
			// The else branch matters because a recycled view may still show the icon from an
			// earlier lesson.
			if(isAssistent(list.get(position))){
				viewHolder.iv_assistent.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_assistent.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Returns true when any entry in the subject's assistant list has a uid equal to the logged-in
	 * user's id. A null or empty list gives false. The loop checks every entry and does not stop
	 * at the first match.
	 */
	private boolean isAssistent(Subject subject){
		boolean isAss = false;
		if(subject.getAssistant()!=null && subject.getAssistant().size()>0){
			for(int i=0;i<subject.getAssistant().size();i++){
				if(subject.getAssistant().get(i).getUid().equals(AppClassClient.getInstance().getUserInfo().getUserId())){
					isAss = true;
				}
			}
		}
		return isAss;
	}

	static class ViewHolder {
		TextView tv_title;
		ImageView iv_assistent;
	}

	class LoadCourseThread extends Thread {
		/**
		 * The UI thread sets this through interrupt. It is checked after the blocking fetch and
		 * again just before each message is posted.
		 */
		private boolean isCanceled;
		private String teacherId;
		@Override
		public void interrupt() {
			super.interrupt();
			isCanceled = true;
		}

		public LoadCourseThread(String teacherId) {
			this.teacherId = teacherId;
		}

		@Override
		public void run() {
			try {
				// A blocking network call using the user id from the activity and the requested
				// teacherId.
				List<Course> mCourseList = OperateData.getCourseList(base_act.getUser_2().getUserId(),
						base_act, teacherId);
				if(isCanceled) return;
				// Only a CourseFragment on screen gets the list directly. Any other current
				// fragment leads to the cache-and-flag path, which is replayed in onResume.
				if (base_act.mCurrentFrag instanceof CourseFragment) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mCourseList;
					if(isCanceled) return;
					mHandler.sendMessage(msg);
				}else{
					cacheMap.put(teacherId, mCourseList);
					connectChanged = true;
					if(isCanceled) return;
					// Message 2 only makes the handler hide the loading indicator.
					mHandler.sendEmptyMessage(2);
				}
			} catch (JsonSyntaxException e) {
				// Every caught failure posts message 0, which the handler turns into a network
				// error toast, unless the load was canceled.
				if(!isCanceled) mHandler.sendEmptyMessage(0);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				if(!isCanceled) mHandler.sendEmptyMessage(0);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				if(!isCanceled) mHandler.sendEmptyMessage(0);
				e.printStackTrace();
			} catch (IOException e) {
				if(!isCanceled) mHandler.sendEmptyMessage(0);
				e.printStackTrace();
			} catch (HttpException e) {
				if(!isCanceled) mHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Every message hides the loading indicator first. what 1 sets the delivered list, 2 does
	 * nothing more, and any other value shows the network error toast.
	 */
	private static class CourseHandler extends WeakHandler<CourseFragment>{

		public CourseHandler(CourseFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CourseFragment frag = getOwner();
			frag.base_act.hideloading();
			if (msg.what == 1) {
				frag.setView((List<Course>)msg.obj);
			}else if(msg.what==2){
			}else {
				CToast.showToast(frag.base_act, R.string.network_error);
			}
		
		}
	}

}
