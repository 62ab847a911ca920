/*
 * Downloads a URL into a temp file beside the save path, resumes from bytes already on disk, and
 * copies the finished temp file to the save path. A size file next to it holds the byte count
 * written so far. prepareFiles keeps the temp file only when its length matches that count. run()
 * sends a Range request from currentSize, treats 206 as a continuation and 200 as a restart,
 * writes the body in chunks and reports through DownloadListener. The state field is changed by
 * other callers through the mark methods and cancel, and run checks it before and during the
 * transfer to decide whether to stop.
 */
package app.download;

import base.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadTask implements Runnable {
	/**
	 * isActive treats both STARTED and CANCELLED as active, which matters for the checks in run.
	 */
	public static final int     STATE_IDLE        = 0;
	public static final int     STATE_READY       = 1;
	public static final int     STATE_PAUSED      = 2;
	public static final int     STATE_CONNECTING  = 3;
	public static final int     STATE_STARTED     = 4;
	public static final int		STATE_ERROR		  = 5;
	public static final int		STATE_FINISHED	  = 6;
	public static final int		STATE_CANCELLED	  = 7;

	/**
	 * All error codes are negative; they are stored in errorCode and passed to onError.
	 */
	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_HTTP = -2;
	public static final int ERROR_URL = -3;
	public static final int ERROR_IO = -4;
	
	private final static String TAG = "DownloadTask";

	/**
	 * Both files sit in the save path's directory and are keyed by taskId, so taskId 7 gives
	 * download-7-temp and download-7-size.
	 */
	private static final String TEMP_NAME_FORMAT = "download-%1$s-temp";
	private static final String SIZE_NAME_FORMAT = "download-%1$s-size";
	
	private int state;
	private long taskId;
	/**
	 * totalSize is 0 until known; currentSize counts the bytes already in the temp file.
	 */
	private long totalSize;
	private long currentSize;
	private String url;
	private String savePath;
	private DownloadListener listener;
	private File tempFile;
	private File sizeFile;
	private int errorCode;
		
	/**
	 * An IOException here is only printed, so a null or parentless save path leaves tempFile and
	 * sizeFile null.
	 */
	protected DownloadTask(String url, String savePath, long taskId, long totalSize) {
		this.taskId = taskId;
		this.totalSize = totalSize;
		this.url = url;
		this.savePath = savePath;
		this.markStarted();
		
		try {
			prepareFiles();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no size file exists; a file shorter than eight bytes makes readLong throw
	 * EOFException.
	 */
	private long readSizeFile() throws IOException {
		long size = 0;
		if (sizeFile.exists()) {
			RandomAccessFile sizeRaf = new RandomAccessFile(sizeFile, "r");
			try {
				size = sizeRaf.readLong();
				Logger.log(TAG, "size = " + size);
			} finally {
				sizeRaf.close();
			}
		}
		
		return size;
	}
	
	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgress(taskId, progress);
		}
	}
		
	/**
	 * The order matters: any old file at the save path is deleted, the temp bytes are then checked
	 * against the stored count, and a mismatch resets them, so a 5000-byte temp file with a stored
	 * 4096 starts over from 0.
	 */
	private void prepareFiles() throws IOException {
		if (savePath == null) {
			throw new IOException();
			
		}
		
		File file = new File(savePath);
		// A bare name such as "a.bin" has no parent directory and is rejected.
		if (file.getParentFile() == null) {
			throw new IOException();
		}

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		if (file.exists()) {
			file.delete();
		}

		this.tempFile = new File(file.getParentFile(), String.format(TEMP_NAME_FORMAT, String.valueOf(taskId)));
		this.sizeFile = new File(file.getParentFile(), String.format(SIZE_NAME_FORMAT, String.valueOf(taskId)));

		if (tempFile.exists()) {
			currentSize = tempFile.length();
			if (currentSize != readSizeFile()) {
				currentSize = 0;
				tempFile.delete();
			}			
		} else {
			currentSize = 0;
		}
	}
	
	/**
	 * Any IO failure reports ERROR_IO and leaves the temp and size files for a later attempt.
	 */
	private void completeDownload() {
		try {
			FileInputStream tempIn = new FileInputStream(tempFile);
			try {
				FileOutputStream out = new FileOutputStream(savePath);
				try {
					byte[] buffer = new byte[1024];
					int length = -1;
					while((length = tempIn.read(buffer)) != -1){
						out.write(buffer, 0, length);
					}
				} finally {
					out.close();
				}
			} finally {
				tempIn.close();
			}
			
			tempFile.delete();
			sizeFile.delete();
			
			markFinished();
			if (listener != null) {
				listener.onCompleted(taskId);
			}
			// The flag is true only here; run passes false when it changes the total size.
			if (listener != null) {
				listener.onTaskUpdated(this, true);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setError(ERROR_IO);

		} catch (IOException e) {
			e.printStackTrace();
			setError(ERROR_IO);
		}		
	}
	
	/**
	 * Reached when run finds the state changed; a cancelled task loses its partial files, any
	 * other task is marked started.
	 */
	private void resumeTask() {
		if (isCancelled()) {
			deleteFiles();
		} else {
			markStarted();
			if (listener != null) {
				listener.onStart(taskId);
			}
		}
	}
	
	private void pauseTask() {
		markPaused();
		if (listener != null) {
			listener.onPaused(taskId);
		}		
	}
	
	protected void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getSavePath() {
		return savePath;
	}
	
	/**
	 * Truncates to a whole percent, so 2500 of 10000 bytes gives 25.
	 */
	public int getProgress() {
		if(totalSize == 0) {
			return 0;
		}
		if (currentSize >= totalSize) {
			return 100;
		} else {
			double progress = currentSize;
			return (int)((progress / totalSize) * 100);
		}		
	}
	
	/**
	 * Only url is compared, so tasks with different ids or save paths but the same URL are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}

		if (DownloadTask.class != o.getClass()) {
			return false;
		}

		DownloadTask other = (DownloadTask) o;
		if(url == null) {
			if(other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		
		return true;
	}
	
	public long getTaskId() {
		return taskId;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isPaused() {
		return state == DownloadTask.STATE_PAUSED;
	}
	
	public boolean isFailed() {
		return state == DownloadTask.STATE_ERROR;
	}
	
	public boolean isFinished() {
		return state == DownloadTask.STATE_FINISHED;
	}
	
	public boolean isActive() {
		return state == DownloadTask.STATE_STARTED
				|| state == DownloadTask.STATE_CANCELLED;
	}
	
	public boolean isCancelled() {
		return state == DownloadTask.STATE_CANCELLED;
	}
	
	public boolean isConnecting() {
		return state == DownloadTask.STATE_CONNECTING;
	}

	public boolean isReady() {
		return state == DownloadTask.STATE_READY;
	}
	
	protected void markPaused() {
		state = STATE_PAUSED;
	}
	
	protected void markFailed() {
		state = STATE_ERROR;
	}
	
	protected void markFinished() {
		state = STATE_FINISHED;
	}
	
	@Override
	public void run() {
		// If another caller already set this task to started, cancelled or connecting, run only
		// hands off to resumeTask.
		if(isActive() || isConnecting()) {
			resumeTask();
			return;
		}
		
		try {
			prepareFiles();
		} catch (IOException e1) {
			e1.printStackTrace();
			setError(ERROR_IO);
			return;
		}
		// From here the transfer proceeds while the state stays paused, and each later state check
		// leaves once it changes.
		pauseTask();
		
		InputStream inputStream = null;
		RandomAccessFile tempRaf = null;
		RandomAccessFile sizeRaf = null;
		try {
			Logger.log(TAG, "----mCurrentSize = " + currentSize);
			Logger.log(TAG, "----mTotalSize = " + totalSize);
			// The temp file already holds every byte, so no request is sent.
			if(currentSize == totalSize && totalSize > 0) {
				completeDownload();
				return;
			}
			
			boolean isPartial = false;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request;
			// HttpGet rejects an unparsable URL with IllegalArgumentException, which becomes
			// ERROR_URL.
			try {
				request = new HttpGet(url);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				setError(ERROR_URL);
				return;
			}
			
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			request.setParams(httpParams);
			
			request.addHeader("Connection", "Close");
			request.addHeader("Content-type", "application/json");
			request.addHeader("charset", "UTF-8");
			// Asks for the bytes from currentSize onward, e.g. "bytes=4096-".
			request.addHeader("RANGE", "bytes=" + currentSize + "-");

			HttpResponse response = httpClient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			long contentSize = response.getEntity().getContentLength();
			Logger.log(TAG, "----response = " + code + " " + contentSize);
			if (code == 206) {// PARTIAL_CONTENT
				isPartial = true;
			} else if (code == 200) {// OK
				isPartial = false;
			} else {
				httpClient.getConnectionManager().shutdown();
				setError(ERROR_HTTP); 
				return;
			}
			
			// For 206 the total is the bytes held plus the remainder, e.g. 4096 + 5904 = 10000;
			// for 200 the whole body is resent, so the file restarts at 0.
			long tmpTotalSize = 0;
			if (isPartial) {
				tmpTotalSize = currentSize + contentSize;
			} else {
				currentSize = 0;
				tempFile.delete();				
				tmpTotalSize = contentSize;
			}
			
			// A total that differs from the stored one discards the partial file and reports the
			// new size to the listener.
			if(totalSize != tmpTotalSize) {
				totalSize = tmpTotalSize;
				currentSize = 0;
				tempFile.delete();
				listener.onTaskUpdated(this, false);
			}
			
			Logger.log(TAG, "----isPartial = " + isPartial);
			Logger.log(TAG, "----mCurrentSize = " + currentSize);
			Logger.log(TAG, "----contentSize = " + contentSize);
			Logger.log(TAG, "----mTotalSize = " + totalSize);
			
			// An empty body still yields an empty file at the save path.
			if(contentSize == 0) {
				tempFile.createNewFile();
				completeDownload();
				return;
			}
			
			inputStream = response.getEntity().getContent();

			if (inputStream == null) {
				setError(ERROR_HTTP);
				return;
			}
			
			if (isActive() || isConnecting()) {
				resumeTask();
				return;
			}
			
			tempRaf = new RandomAccessFile(tempFile, "rw");
			sizeRaf = new RandomAccessFile(sizeFile, "rw");
			
			// Writing starts at currentSize, after the bytes kept from a previous run.
			tempRaf.seek(currentSize);
			byte[] buffer = new byte[1024];
			int length;

			// diff holds the last reported percent, so onProgress fires only when the percent
			// rises.
			int diff = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				// 如果下载暂停或者取消，直接退出循环
				if (isActive() || isConnecting()) {
					resumeTask();
					return;
				}
				tempRaf.write(buffer, 0, length);
				currentSize += length;

				// 将当前进度记录到文件中
				sizeRaf.seek(0);
				sizeRaf.writeLong(currentSize);
				int p = getProgress();
				
				if (p > diff) {
					notifyProgress(p);
					diff = p;
				}
			}

			completeDownload();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			setError(ERROR_URL);

		} catch (IOException e) {
			e.printStackTrace();
			setError(ERROR_HTTP);
			
		} finally {			
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (tempRaf != null) {
				try {
					tempRaf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (sizeRaf != null) {
				try {
					sizeRaf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected void markStarted() {
		state = STATE_STARTED;
	}
	
	/**
	 * Files are deleted now only while the task is active; the cancelled state then makes a
	 * running loop clean up through resumeTask.
	 */
	protected void cancel() {
		if (isActive()) {
			deleteFiles();
		} 
		state = STATE_CANCELLED;
	}
	
	@Override
	public String toString() {
		return "DownloadTask [mTaskId=" + taskId
				+ "\nmUrl=" + url + "\nmSavePath="
				+ savePath + "\n mTempFile=" + tempFile + "\n mSizeFile="
				+ sizeFile + "\n mTotalSize=" + totalSize + "\n mCurrentSize="
				+ currentSize + "\n state=" + state + "]";
	}
	
	protected void markConnecting() {
		state = STATE_CONNECTING;
	}
	
	protected void markReady() {
		state = STATE_READY;		
	}
	
	/**
	 * The null checks cover a constructor whose prepareFiles failed before the files were
	 * resolved.
	 */
	public void deleteFiles() {
		if (tempFile != null) {
			tempFile.delete();
		}
		if (sizeFile != null) {
			sizeFile.delete();
		}		
	}

	public int getState() {
		return state;
	}

	private void setError(int error) {
		this.errorCode = error;
		markFailed();
		if (listener != null) {
			listener.onError(taskId, error);
		}
	}

	/**
	 * Only savePath changes; tempFile and sizeFile keep their old directory until prepareFiles
	 * runs again.
	 */
	protected void inheritSavePath(DownloadTask mTempTask) {
		this.savePath = mTempTask.getSavePath();		
	}

	/**
	 * Callbacks run on whatever thread executes run.
	 */
	public interface DownloadListener {
		public void onStart(long taskId);

		public void onError(long taskId, int errorCode);

		public void onTaskUpdated(DownloadTask task, boolean isCurrrentDown);
		
		public void onPaused(long taskId);

		/**
		 * 下载进度更新时调用。
		 */
		public void onProgress(long taskId, int progress);

		public void onCompleted(long taskId);
	}

}
