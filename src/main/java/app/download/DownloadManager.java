/*
 * Keeps one process-wide list of download tasks, stores them through TaskDao and runs them on a
 * fixed thread pool. Unfinished tasks are loaded when the manager is built. addTask and startTask
 * put tasks in a pending queue, and after start() a dispatcher thread hands the head of that queue
 * to the pool once per poll until stop(). Task events come back through an inner listener, which
 * saves the task or posts the event to the callback on the main looper. The tasks and pending
 * lists are used from several threads, and each is locked on itself.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import base.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	private static final String TAG = "DownloadManager";

	public static final int STATUS_WAITING = 768;
	public static final int STATUS_DOWNLOADING = 769;
	public static final int STATUS_PAUSED = 770;
	public static final int STATUS_COMPLETED = 771;
	public static final int STATUS_FAILED = 772;

	/**
	 * The dispatcher sleeps this long after each pass, so it hands at most one pending task to the
	 * pool per pass.
	 */
	private static final int POLL_INTERVAL_MS = 1000;

	private static final int DEFAULT_THREAD_COUNT = 3;

	private static DownloadManager instance;

	private TaskDao taskDao;

	private List<DownloadTask> tasks;
	private List<DownloadTask> pendingTasks;

	private boolean running;

	private ExecutorService executor;
	/**
	 * The constructor reads this once to size the pool. setMaxTaskCount can change it only before
	 * the first getInstance.
	 */
	private static int maxTaskCount = DEFAULT_THREAD_COUNT;

	private Thread dispatchThread;

	private DownloadCallback listener;
	private TaskListener taskListener = new TaskListener();
	private Handler mainHandler;
	/**
	 * Holds the last id that nextTaskId issued, so ids keep rising even when two calls fall in the
	 * same millisecond.
	 */
	private long lastTaskId;

	/**
	 * Set on every task the manager holds. Updates are saved at once on the task's own thread. The
	 * other events are posted to the main looper, but only if a callback is set when the event
	 * fires.
	 */
	private class TaskListener implements DownloadTask.DownloadListener {

		@Override
		public void onTaskUpdated(DownloadTask task, boolean isFinished) {
			Logger.log("DownloadManager", "onDataChange : " + isFinished);
			taskDao.saveTask(task, isFinished);
		}

		@Override
		public void onPaused(final long taskId) {
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The task is looked up again on the main thread, so a task deleted in the
						// meantime produces no callback.
						DownloadTask task = getTask(taskId);
						if (task != null) {
							listener.onTaskProgress(taskId, task.getProgress());
						}
					}
				});
			}
		}
		
		@Override
		public void onCompleted(final long taskId) {
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskRemoved(taskId);;
					}
				});
			}
		}

		@Override
		public void onError(final long taskId, final int errorCode) {
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskFailed(taskId, errorCode);
					}
				});
			}
		}

		@Override
		public void onProgress(final long taskId, final int progress) {
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskStatusChanged(taskId, progress);
					}
				});
			}
		}

		@Override
		public void onStart(final long taskId) {
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskPaused(taskId);
					}
				});
			}
		}

	}

	/**
	 * Double-checked lazy creation. Only the context passed to the first call is used.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager(context);
				}
			}
		}
		return instance;
	}

	private DownloadManager(Context ctx) {
		mainHandler = new Handler(Looper.getMainLooper());
		// The range check is repeated here, so a value outside 1 to 10 gives a pool of 3 threads.
		// Example: setMaxTaskCount(5) before getInstance gives five threads.
		executor = Executors.newFixedThreadPool(maxTaskCount > 0 && maxTaskCount <= 10 ? maxTaskCount : DEFAULT_THREAD_COUNT);
		taskDao = new TaskDao(ctx);
		// Only rows not marked finished are loaded. Each gets the shared listener, but none is
		// queued until startTask or addTask.
		tasks = taskDao.loadTasks(false);
		Logger.log(TAG, "mDownloadTasks : " + tasks.toString());
		pendingTasks = new ArrayList<>();
		for (DownloadTask task : tasks) {
			task.setListener(taskListener);
		}
	}

	/**
	 * The task is queued only once, because contains tests DownloadTask equality. The callback is
	 * then posted to the main thread.
	 */
	private void enqueueTask(final DownloadTask task) {
		task.markReady();
		synchronized (pendingTasks) {
			if (!pendingTasks.contains(task)) {
				pendingTasks.add(task);
			}
		}
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onTaskAdded(task.getTaskId());
				}
			});
		}
	}

	/**
	 * Each pass takes at most one task off the pending queue under its lock, gives it to the
	 * executor and sleeps. An exception from execute is printed and the loop goes on.
	 */
	private void startDispatcher() {
		Logger.log(TAG, "manager is going to start");
		running = true;
		dispatchThread = new Thread() {
			@Override
			public void run() {
				Logger.log(TAG, "manager started!");
				while (running) {
					synchronized (pendingTasks) {
						if (pendingTasks.size() > 0) {
							try {
								executor.execute(pendingTasks.remove(0));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (!running) {
						break;
					}
					// stop() interrupts this sleep, and the while test then ends the thread.
					try {
						Thread.sleep(POLL_INTERVAL_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Logger.log(TAG, "manager stop!");
			}
		};
		dispatchThread.start();
	}

	public void start() {
		if (!running) {
			startDispatcher();
		}
	}

	/**
	 * Clears the flag and wakes the dispatcher, then runs updateTaskState on every known task.
	 */
	public void stop() {
		running = false;
		if (dispatchThread != null) {
			dispatchThread.interrupt();
		}
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				updateTaskState(task);
			}
		}
	}

	public void updateAllTasks() {
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				updateTaskState(task);
			}
		}
	}

	public void startTask(long taskId) {
		DownloadTask task = getTask(taskId);
		if (task != null) {
			enqueueIfNeeded(task);
		}
	}

	private void enqueueIfNeeded(DownloadTask task) {
		if (task.isActive() || task.isFailed()) {
			enqueueTask(task);
		}
	}

	/**
	 * A paused task gets markConnecting. A ready task still waiting in the pending queue is taken
	 * out, and a callback is posted only if that removal happened. Tasks in any other state are
	 * left alone.
	 */
	private void updateTaskState(final DownloadTask task) {
		if (task.isPaused()) {
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskCompleted(task.getTaskId());
					}
				});
			}
			task.markConnecting();
		} else if (task.isReady()) {
			synchronized (pendingTasks) {
				if (pendingTasks.remove(task) && listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onTaskPaused(task.getTaskId());
						}
					});
				}
			}
		}
	}
	
	/**
	 * The task is cancelled first, then dropped from both lists and its row deleted, so the
	 * dispatcher can no longer pick it up.
	 */
	private void removeTask(DownloadTask task) {
		task.cancel();
		synchronized (tasks) {
			tasks.remove(task);
		}
		synchronized (pendingTasks) {
			pendingTasks.remove(task);
		}
		taskDao.deleteTask(task.getTaskId());
	}
	
	/**
	 * Must run before the first getInstance, because the pool is built in the constructor.
	 * Example: 0 or 11 throws, while 4 is stored.
	 */
	public static void setMaxTaskCount(int maxTaskCount) throws MaxTaskException {
		if (instance != null) {
			throw new MaxTaskException("Set max task fail! Please set before getInstance!");
		}
		
		if (maxTaskCount > 10 || maxTaskCount < 1) {
			throw new MaxTaskException("Set max task fail! MaxTask Should be 1-10!");
		}
		DownloadManager.maxTaskCount = maxTaskCount;
	}

	public void deleteTask(long taskId) {
		DownloadTask task = getTask(taskId);
		if (task != null) {
			removeTask(task);
		}
	}

	public void pauseTask(long taskId) {
		DownloadTask task = getTask(taskId);
		if (task != null) {
			updateTaskState(task);
		}
	}

	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	public List<DownloadTask> getCompletedTasks() {
		return taskDao.loadTasks(true);
	}

	public long addTask(String url, String savePath) {
		// The current time in milliseconds becomes the task id, moved past the last id issued.
		long taskId = nextTaskId();
		return addOrUpdateTask(new DownloadTask(url, savePath, taskId, 0));
	}

	/**
	 * Example: two calls in the same millisecond 1000 give 1000, then 1001. A later clock reading
	 * of 1001 then gives 1002.
	 */
	private synchronized long nextTaskId() {
		long id = System.currentTimeMillis();
		if (id <= lastTaskId) {
			id = lastTaskId + 1;
		}
		lastTaskId = id;
		return id;
	}

	/**
	 * indexOf finds a match by DownloadTask equality, not by id. A new task is saved as
	 * unfinished, added and queued. A matching task is updated from the new one through
	 * inheritSavePath, saved with its own finished flag and queued again only if active or failed.
	 * The id returned is the id of the task kept, so a duplicate returns the older id.
	 */
	private long addOrUpdateTask(DownloadTask newTask) {
		int index = tasks.indexOf(newTask);
		if (index == -1) {
			newTask.setListener(taskListener);
			taskDao.saveTask(newTask, false);
			tasks.add(newTask);
			enqueueTask(newTask);
			return newTask.getTaskId();
		} else {
			DownloadTask task = tasks.get(index);
			task.inheritSavePath(newTask);
			taskDao.saveTask(task, task.isFinished());
			enqueueIfNeeded(task);
			return task.getTaskId();
		}
	}
	
	public List<Long> getTaskIds() {
		List<Long> taskIds = new ArrayList<Long>();
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				taskIds.add(task.getTaskId());
			}
		}
		return taskIds;
	}

	public DownloadTask getTask(long taskId) {
		synchronized (tasks) {
			for (DownloadTask task : tasks) {
				if (task.getTaskId() == taskId) {
					return task;
				}
			}
		}
		return null;
	}

	public static class MaxTaskException extends Exception {

		private static final long serialVersionUID = 1L;

		public MaxTaskException(String msg) {
			super(msg);
		}
	}

	/**
	 * The manager always delivers these calls on the main looper, through posted Runnables.
	 */
	public interface DownloadCallback {
		void onTaskAdded(long taskId);

		void onTaskPaused(long taskId);

		void onTaskStatusChanged(long taskId, int status);

		void onTaskRemoved(long taskId);
		
		void onTaskFailed(long taskId, int errorCode);

		void onTaskCompleted(long taskId);

		void onTaskProgress(long taskId, int progress);
	}

}
