/*
 * Keeps a static pool of download threads and passes pool and progress changes on to the
 * registered listeners. A DownloadTask is configured with chained setters; its execute() adds it
 * to the pool, which announces ADDED, and then starts it. Its run() either runs a supplied
 * Runnable or streams the URL into a file, resuming at completesize through a Range header. Worker
 * threads report through uiHandler messages: what 2 marks a task as done and what 5 carries
 * progress, and each message is also copied to the task's own handler. When a task finishes or
 * fails, its removal from the pool is posted to uiHandler instead of being done on the worker
 * thread.
 */
package com.belterix.cloudclassroom.system;

import android.os.Handler;
import android.os.Message;

import com.belterix.cloudclassroom.data.CourseElement;
import com.belterix.cloudclassroom.data.Subject;
import com.belterix.cloudclassroom.utils.FileUtils;
import com.belterix.cloudclassroom.utils.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

@Deprecated
public class DownloadManager {
	/**
	 * Every message is expected to carry its DownloadTask in obj; the cast and the task.handler
	 * read would fail for a message without one.
	 */
	private static Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DownloadTask task = (DownloadTask) msg.obj;
			if (task.handler != null) {
				// A new copy is sent because the message being handled is still in use and cannot
				// be queued a second time.
				Message message = new Message();
				message.copyFrom(msg);
				task.handler.sendMessage(message);
			}
			switch (msg.what) {
			case 2:
				dataListener.onItemSingleChanged(TaskListChangedListener.VISIBLE_ISDONE, task);
				break;
			case 5:
				// Listeners are only told when the whole percentage changes. For example, with a
				// 1,000,000-byte file each 4 KB chunk adds about 0.4%, so roughly every second or
				// third chunk produces a notification.
				if(msg.arg1!=task.progress){
					task.progress = msg.arg1;
					dataListener.onItemSingleChanged(TaskListChangedListener.UPDATE_PROGRESS, task);
				}
				break;
			}
		};
	};

	/**
	 * Holds every task added through addTask; getTaskList returns this same list object.
	 */
	private static List<DownloadTask> taskpool = new ArrayList<DownloadTask>();
	private static List<TaskListChangedListener> watchers = new ArrayList<TaskListChangedListener>();

	public interface TaskListChangedListener {
		public static final int ADDED = 1;
		public static final int REMOVED = 2;
		public static final int UPDATE_PROGRESS = 3;
		public static final int VISIBLE_ISDONE = 4;

		void onItemNumChanged(int changetype, DownloadTask task);

		void onItemSingleChanged(int changetype, DownloadTask task);
	}

	/**
	 * Passes each event to every registered watcher in order of registration.
	 */
	private static TaskListChangedListener dataListener = new TaskListChangedListener() {

		@Override
		public void onItemNumChanged(int changetype, DownloadTask task) {
			for (TaskListChangedListener w : watchers) {
				w.onItemNumChanged(changetype, task);
			}

		}

		@Override
		public void onItemSingleChanged(int changetype, DownloadTask task) {
			for (TaskListChangedListener w : watchers) {
				w.onItemSingleChanged(changetype, task);
			}
		}
	};

	public static DownloadTask obtainTask() {
		return new DownloadTask();
	}

	public static List<DownloadTask> getTaskList() {
		return taskpool;
	}

	public static void execute() {
		for (DownloadTask task : taskpool) {
			// Only tasks in the NEW state are started, because a Thread can be started just once.
			if (task.getState() == Thread.State.NEW) {
				task.start();
			}
		}
	}

	public static void setListener(TaskListChangedListener listener) {
		watchers.add(listener);
	}

	public static void removeListener(TaskListChangedListener listener) {
		watchers.remove(listener);
	}

	public static int addTask(DownloadTask task) {
		taskpool.add(task);
		dataListener.onItemNumChanged(TaskListChangedListener.ADDED, task);
		// Returns the task's position at the moment it was added; later removals shift positions,
		// so a stored index can stop matching.
		return taskpool.size() - 1;
	}

	public static void removeTask(DownloadTask task) {
		try {
			// REMOVED is only sent when the task was actually in the pool, so a second removal of
			// the same task sends nothing.
			if (taskpool.remove(task)) {
				dataListener.onItemNumChanged(TaskListChangedListener.REMOVED, task);
			}
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}

	}

	public static DownloadTask exist(CourseElement element) {
		for (DownloadTask t : taskpool) {
			// Tasks are matched by element name and type only, and the first match in pool order
			// is returned.
			if (t.element.getName().equals(element.getName()) && t.element.getType().equals(element.getType()))
				return t;
		}
		return null;
	}

	public static void resetAll() {
		// Only empties the pool and the listener list; threads already running keep going.
		taskpool.clear();
		watchers.clear();
	}

	public static class DownloadTask extends Thread {
		int progress = 0;
		/**
		 * Passed back to callers in message arguments and reset to -1 once the task completes.
		 */
		int flag = -1;
		int index = -1;
		String Url;
		String dir;

		public CourseElement element;
		Handler handler;
		Runnable runnable;
		public Subject subject;
		List<NameValuePair> params;
		/**
		 * Number of bytes written so far; it is also the file offset and Range start used when a
		 * paused download resumes.
		 */
		long completesize = 0;
		boolean isPaused = false;
		boolean isDone = false;

		public DownloadTask(boolean isdone) {
			this.isDone = isdone;
		}

		public DownloadTask() {
			isDone = false;
			completesize = 0;
		}

		public int getProgress() {
			return progress;
		}

		@Override
		public void run() {
			// A task given a Runnable does no network work: it runs the Runnable on this thread,
			// posts the done message and returns.
			if (runnable != null) {
				isDone = true;
				runnable.run();
				Message m = uiHandler.obtainMessage(2);
				m.arg1 = flag;
				m.obj = this;
				uiHandler.sendMessage(m);
				isDone = true;
				flag = -1;
				return;
			}

			// A finished task returns immediately, so resuming a completed task has no effect.
			if (isDone) {
				return;
			}
			String path;
			InputStream is = null;
			RandomAccessFile raf = null;
			File file = null;

			HttpURLConnection conn = null;
			try {
				String param = "";

				// Joins the parameters as name=value pairs separated by &, for example a=1 and b=2
				// give Url?a=1&b=2.
				if (params != null && !params.isEmpty()) {
					for (int i = 0; i < params.size(); i++) {
						param += params.get(i).getName() + "=" + params.get(i).getValue();
						if (i != params.size() - 1) {
							param += "&";
						}
					}
					path = Url + "?" + param;
				} else {
					path = Url;
				}
				LogManager.d("URL", "downloadManager url:" + path);
				// A separate request is made first; if its first line equals the fixed server
				// text, message 6 goes to the task's handler and no file is written.
				if(isNoData(path)){
					handler.sendEmptyMessage(6);
					return;
				}
				
				URL url = new URL(path);

				conn = (HttpURLConnection) url.openConnection();

				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// Asks for the bytes from completesize through the element size, for example
				// bytes=4096-10000 after one 4 KB chunk of a 10,000-byte file.
				conn.setRequestProperty("Range", "bytes=" + completesize + "-" + this.element.getSize());
				LogManager.d("URL", "Range bytes=" + completesize + "-" + this.element.getSize());
				FileUtils fd = new FileUtils();
				fd.creatSDDir(dir);
				if (new FileUtils().isFileExist(this.element.getName() + "." + this.element.getType(), dir)) {
					file = new FileUtils().getFile(this.element.getName() + "." + this.element.getType(), dir);
				} else {
					file = new FileUtils().createFileInSDCard(this.element.getName() + "." + this.element.getType(), dir);
				}

				// The "rwd" mode writes file content synchronously, and seeking to completesize
				// places resumed bytes after the part already saved.
				raf = new RandomAccessFile(file, "rwd");
				raf.seek(completesize);
				is = conn.getInputStream();
				byte[] buffer = new byte[1024 * 4];

				while (true) {

					int len = is.read(buffer);

					if (len == -1) {
						// At end of stream the buffer still holds the bytes of the last read; if
						// they contain the fixed server error text, the throw sends control to the
						// catch, which deletes the file.
						String s = new String(buffer);
						if (s.contains("系统出错了")) {
							throw new Exception();
						}
						Message m = uiHandler.obtainMessage(2);
						m.arg1 = flag;
						m.obj = this;
						// The pool removal is posted before the done message, so the handler
						// thread processes the removal first.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								DownloadManager.removeTask(DownloadTask.this);
							}
						});

						uiHandler.sendMessage(m);
						handler.sendEmptyMessage(8);
						isDone = true;
						flag = -1;
						break;

					} else {
						raf.write(buffer, 0, len);
						completesize += len;
						long length = this.element.getSize();
						int readingPross = 0;
						// Capping at 100 also covers an element size of 0, which would otherwise
						// divide by zero. For example, 4096 of 10,000 bytes gives 40.
						if (completesize >= length) {
							readingPross = 100;
						} else {
							readingPross = (int) (completesize * 100 / length);
						}

						LogManager.d("FILE", "reading:" + completesize);
						LogManager.d("FILE", "readingProgress:" + readingPross);
						LogManager.d("FILE", "length:" + length);
						Message m = uiHandler.obtainMessage(5);
						m.arg1 = readingPross;
						m.arg2 = flag;
						m.obj = this;
						uiHandler.sendMessage(m);
					}
					// Pause is checked after each chunk. Returning keeps the file and completesize
					// so continueDownload can resume, while finally still closes the stream, file
					// and connection.
					if (isPaused) {
						return;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the partial file is deleted, the task handler gets message 6 if
				// one is set, and the task is removed from the pool.
				if (file != null && file.exists()) {
					file.delete();
				}
				if (handler != null) {
					handler.sendEmptyMessage(6);
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						DownloadManager.removeTask(DownloadTask.this);
					}
				});
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}

			}

		}

		/**
		 * Reads only the first line of the response as text and compares it with the fixed server
		 * text; a response with no text counts as having data.
		 */
		private boolean isNoData(String url) throws IOException {
			URL xurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) xurl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + completesize + "-" + this.element.getSize());
			InputStream is = null;
			try {
				is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String data = br.readLine();
				if(data!=null){
					return data.equals("没有找到资源");
				}else{
					return false;
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} finally {
					conn.disconnect();
				}
			}
		}

		public void setPaused() {
			this.isPaused = true;
		}

		public boolean isPaused() {
			return this.isPaused;
		}

		public boolean isFinish() {
			return isDone;
		}

		/**
		 * Each setter returns this so that a task can be configured in one chained expression.
		 */
		public DownloadTask setFlag(int flag) {
			this.flag = flag;
			return this;
		}

		public int getFlag() {
			return this.flag;
		}

		public DownloadTask setTask(Runnable runnable) {
			this.runnable = runnable;
			return this;
		}

		public DownloadTask setUrl(String url) {
			this.Url = url;
			return this;
		}

		public DownloadTask setParams(List<NameValuePair> params) {
			this.params = params;
			return this;
		}

		public DownloadTask setCourseElement(CourseElement element) {
			this.element = element;
			return this;
		}

		public DownloadTask setSubject(Subject subject) {
			this.subject = subject;
			return this;
		}

		public DownloadTask setHandler(Handler handler) {
			this.handler = handler;
			return this;
		}

		public DownloadTask setSavingDir(String dir) {
			this.dir = dir;
			return this;
		}

		public String getDir() {
			return this.dir;
		}

		public void execute() {
			// The task is in the pool and listeners have heard ADDED before the thread starts;
			// calling execute twice makes Thread.start throw.
			index = DownloadManager.addTask(this);
			this.start();

		}

		public void continueDownload() {
			if (!isDone) {
				isPaused = false;
				// A new Thread calls run() because this Thread object cannot be started again;
				// isAlive() on the task therefore stays false while it resumes.
				new Thread() {
					public void run() {
						DownloadTask.this.run();
					};
				}.start();
			}
		}
	}

}
