/*
 * Runs one APK download on an AsyncTask worker thread and reports its lifecycle to a
 * DownloadListener. doInBackground calls downloadFile. That method checks the network, derives
 * .apk and .download paths from the URL and requests the file, resuming with a Range header when a
 * partial file exists. It then checks free storage and streams the body through writeToFile into a
 * ProgressRandomAccessFile. Each write publishes progress, which handleProgress applies to the
 * shared DownloadBean on the UI thread. The background result (byte count, -1 or -2) plus
 * lastError decide which listener callback handleResult makes.
 */
package com.cw.download.manager;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.common.NetworkUtils;

/**
 * 下载任务操作类
 * 
 * 
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {
	private long				startTime;					//任务开始时间
	private long				elapsedTime;				//任务执行的时间
	private File				apkFile;					//APK文件
	private HttpResponse		httpResponse;				//网络连接请求回应
	private HttpRequestLogger	httpClient;					//网络操作对象
	private DownloadListener	listener;					//下载任务管理监听
	private HttpGet				httpGet;					//HttpGet对象
	private RandomAccessFile	outputFile; 				//输出文件对象
	private File				tempFile; 					//临时文件对象
	private Throwable			lastError	= null;			//最后的错误
	private Context				context ; 					//上下文环境对象
	public	DownloadBean		callback;					//下载信息对象
	private String				errorMessage = null;		//错误消息提示
	/**
	 * Throttle counter for single-value progress updates: calls raise it from 0 to 4, and only the
	 * call that finds it at 4 resets it and refreshes the bean, so one call in five does the work.
	 */
	private int 				retryCount;					//进度刷新计数,每隔几次才刷新一次
	
	public DownloadTask(Context context,DownloadBean bean) throws MalformedURLException {
		this.callback = bean;
		this.context = context;
		this.retryCount=0;
	}

	/**
	 * 设置下载监听
	 * @param listener
	 */
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 获取下载监听
	 * @return
	 */
	public DownloadListener getListener(){
		return listener;
	}
	
	@Override
	protected void onPreExecute() {
		this.startTime = System.currentTimeMillis();//得到当前时间
	}
	
	/**
	 * 发布下载进度(供写入文件时调用)
	 * @param values
	 */
	void reportProgress(Integer... values) {
		publishProgress(values);
	}
	
	//==============================下载进度处理==========================
	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}

	/**
	 * 处理下载进度
	 * >values[0]下载大小
     * >values[1]文件总大小
	 * @param values
	 */
	protected void handleProgress(Integer... values) {
		// Two values come only from publishProgress(0, totalSize) in downloadFile, so this branch
		// records the total length; single values come from ProgressRandomAccessFile writes.
		if (values.length > 1) {//下载数据长度之外的另一个数值
			// An unknown length (-1) or empty body ends here with an error callback; the
			// background loop is not stopped by this.
			if (values[1] <= 0) {
				if (listener != null) {
					Log.i("", "获取下载文件大小出错");
					listener.onError(this, "获取下载文件大小出错");
				}
				return;
			}
			//-----------------下载文件总大小
			callback.setTotalSize(values[1]);
		} else if(3 >= retryCount){
			retryCount++;
		}else{
			retryCount=0;
			//-----------------完成变化时间
			elapsedTime = System.currentTimeMillis() - startTime;
			//-----------------已下载大小
			callback.setDownloadingSize(values[0] + this.callback.getPreviousFileSize());
			//-----------------总下载进度
			int newProgress = (int) (callback.getDownloadingSize() * 100 / this.callback.getTotalSize());
			callback.setTotalPercent(newProgress);	
			// Bytes this session divided by elapsed milliseconds, rounded up: 10,000 bytes in
			// 4,000 ms gives (10,000+3,999)/4,000 = 3. writeToFile's stall watchdog reads this
			// value.
			callback.setNetworkSpeed((values[0] + elapsedTime - 1) / elapsedTime);
			// 通知进度更新
			if (listener != null) {
				listener.onProgress(this);
			}
		}
	}

	/******************处理下载结果******************/
	@Override
	protected void onPostExecute(Long result) {
		handleResult(result);
	}

	/**
	 * 处理任务下载完成
	 * @param result
	 */
	protected void handleResult(Long result) {
		// -2 is what doInBackground returns on FileExistsException; state 2 is the same finished
		// state used on normal completion.
		if (-2 == result) {
			tempFile.renameTo(apkFile);
			this.callback.setDownloadState(2);
			listener.onExists(this);
		} else if (result == -1 || callback.isInterrupted() || lastError != null) {
			if(lastError!=null){
				Log.v("DownloadTask", "Download failed."+lastError.getMessage());
			}
			if (listener != null) {
				listener.onError(this, errorMessage);
			}
		} else {
			// Promote the .download file to the .apk name that hasApk and getApkPath look for.
			tempFile.renameTo(apkFile);
			if (listener != null) {
				//-----------------更新下载状态
				this.callback.setDownloadState(2);
			}
			listener.onComplete(this);
			
		}

	}
	
	/**
	 * 取消任务
	 */
	@Override
	public void onCancelled() {
		super.onCancelled();
	}
	
	/**************下载数据请求***************/
	@Override
	protected Long doInBackground(Void... params) {
		// Each failure records lastError and a user-facing message for handleResult; the
		// watchdog's ConnectTimeoutException is an IOException and lands in that branch.
		try {
			return downloadFile();
		}  catch (NetworkErrorException e) {
				lastError=e;
				errorMessage = "网络不给力~请检查网络设置";
		}  catch (FileExistsException e) {
			lastError=e;
			errorMessage = "下载文件已经存在";
			return -2l;
		}
		 catch (InsufficientStorageException e) {
			lastError=e;
			errorMessage = "内存不足";
		}  catch (IOException e) {
			lastError=e;
			errorMessage = "IO操作出错";
		} finally {
			// writeToFile closes and nulls httpClient itself, so this only closes it when the
			// failure came before streaming started.
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return -1l;
	}
	
	/**
	 * 下载文件
	 * 
	 * @return Long
	 * 返回写入的文件字节数
	 * 返回-1，表示下载地址为空
	 * 
	 * @throws InsufficientStorageException
	 * @throws IOException
	 * @throws FileExistsException
	 * @throws NetworkErrorException
	 */
	private long downloadFile() throws InsufficientStorageException,	IOException, FileExistsException, NetworkErrorException {
		int statusCode = -1;
		//---------------------------查看网络是否连接
		if(!NetworkUtils.isAvailable(context)){
			throw new NetworkErrorException("网络连接出错,请检查网络");
		}
		//---------------------------生产路径并建立网络请求
		if (!TextUtils.isEmpty(callback.getFinalUrl())) {
			// Both names come from the MD5-based name of the URL, so the same URL always maps to
			// the same pair of files and can resume.
			String fileName = DownloadUtils.getFileName(callback.getFinalUrl());
			DownloadUtils.ensureDownloadDir();
			apkFile = new File(DownloadUtils.downloadDir, fileName + ".apk");
			tempFile = new File(DownloadUtils.downloadDir, fileName + ".download");
			httpClient = HttpRequestLogger.newInstance("DownloadTask");
			httpGet = new HttpGet(callback.getFinalUrl());
			// This first response supplies the full content length that the later storage and size
			// checks compare against.
			httpResponse = httpClient.execute(httpGet);
			//---------------------------获取文件总字节数
			long totalSize = httpResponse.getEntity().getContentLength();
			callback.setTotalSize(totalSize);
			callback.setDownloadState(1);
			//---------------------------写入本地数据库
			DownloadRecordManager.getInstance(context).addTask(callback);
			//---------------------------判断文件是否已经存在
			if (apkFile.exists() && totalSize == apkFile.length()) {
				Log.i(null, "下载文件已经存在了");
				throw new FileExistsException("下载文件已经存在了");
			}
			//---------------------------查看是否有临时文件	
			if (tempFile.exists()) {
				// Resume: request only the bytes after the partial file and re-send on a fresh
				// client; totalSize keeps the full length from the first response.
				httpGet.addHeader("Range", "bytes=" + tempFile.length() + "-");
				long previousFileSize = tempFile.length();
				callback.setPreviousFileSize(previousFileSize);
				httpClient.close();
				httpClient = HttpRequestLogger.newInstance("DownloadTask");
				httpResponse = httpClient.execute(httpGet);
				Log.i("DownloadTask", "File is not complete, download now.");// 文件没下载完整
				Log.i("DownloadTask", "File length:" + tempFile.length() + " totalSize:" + totalSize);
			}
			//----------------------------查看SD内存是否足够	
			long storage = DownloadUtils.getAvailableStorage();
			Log.i(null, "可用外存storage:" + storage + "总外存 totalSize:" + totalSize);
			//----------------------------内存不足	
			if (totalSize - tempFile.length() > storage) {
				Log.i(null, "内存不足了");
				throw new InsufficientStorageException("SD卡内存不足");
			}
			//-----------------------------得到输入流
			outputFile = new ProgressRandomAccessFile(this, tempFile, "rw");
			// Sets the total on the UI thread through handleProgress; totalSize is cast to int
			// here.
			publishProgress(0, (int) totalSize);
			//-----------------------------写入文件,并获取数据大小
			int readSize = writeToFile(httpResponse.getEntity().getContent(), outputFile);
			//-----------------------------查看读取的大小是否一致
			if (callback.getPreviousFileSize() + readSize != totalSize&& totalSize!=-1&&!callback.isInterrupted()) {
				Log.i(null, "下载的大小不一样");
				throw new IOException("下载文件大小出错了");
			}
			statusCode = readSize;
			return statusCode;
		}
		// -1 means the final URL was empty; doInBackground passes it through and handleResult
		// reports an error.
		return statusCode;
	}
	
	/**
	 * 写入文件
	 * 
	 * @param input
	 * @param output
	 * @return Integer(返回写入的字节数)
	 * 
	 * @throws NetworkErrorException
	 * @throws IOException
	 */
	public int writeToFile(InputStream input, RandomAccessFile output) throws NetworkErrorException,IOException {
		// Returns -1 without touching either stream when one is missing.
		if (input == null || output == null) {
			Log.i(null, "输入输出流为空");
			return -1;
		}
		byte[] bytes = new byte[8192];
		int count = 0;
		
		Log.i("DownloadTask", "=========开始创建输入缓冲区=========");
		BufferedInputStream inputBuffer = new BufferedInputStream(input, 8192);
		Log.i("DownloadTask", "输出流大小 length"+output.length());
		
		try {
			Log.i("DownloadTask", "暂停标志:" + callback.isInterrupted());
			// Append after any bytes already in the temp file, matching the Range offset requested
			// in downloadFile.
			output.seek(output.length());
			long timerStart = -1; //watchdog 启动时间
			while (!callback.isInterrupted()) {
				Log.i("DownloadTask", "开始写入数据了");
				int nread = inputBuffer.read(bytes, 0, 8192);
				// End of stream only ends the loop; the size check in downloadFile decides whether
				// the file is complete.
				if (nread == -1) {
					// 需要注意的是任务完成，流关闭后会返回-1，跳出这个循环并不代表下载完成
					Log.i(null, "数据写入出错了");
					break; // read finish
				}
				output.write(bytes, 0, nread);
				count += nread;
				//网络是否断开
				if(!NetworkUtils.isAvailable(context)){
					Log.i(null, "网络连接断开了,请检查网络");
					throw new NetworkErrorException("网络错误，请重新连接");
				}
				
				//============网速持续为0超过30秒视为超时====================
				if(0 == callback.getNetworkSpeed()){
					if(timerStart>0){
						if((System.currentTimeMillis()-timerStart )>30*1000){
							Log.i(null, "网络连接超时了");
							throw new ConnectTimeoutException("网络连接超时");
						}
					}else{
						timerStart = System.currentTimeMillis();
					}
				}else{
					timerStart = -1;
				}
			}
		} finally {
			// Runs on every exit; nulling httpClient tells doInBackground's finally there is
			// nothing left to close.
			httpClient.close();
			httpClient = null;
			output.close();
			inputBuffer.close();
			input.close();
		}
		
		// A pause is reported from here, on the worker thread, and the partial count is still
		// returned.
		if(callback.isInterrupted()){
			listener.onPaused(this);
		}
		return count;
	}
}
