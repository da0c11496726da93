/*
 * Sends HTTP POST requests to one URL, asking either for a file's size or for its bytes. Each
 * request runs on a FileDownloadClient thread that posts the fields op, app, fname, ex, off and
 * len, and copies the server's X-dn-result-code and X-dn-result-str headers into the downloader's
 * last-error fields. The thread streams the response body into an OutputStream or, when there is
 * none, into a string. getFileSize waits on a "size" request and parses that string, while
 * downloadFile starts a "dn" request and returns at once, leaving progress and completion to the
 * registered listener. Code 99 marks a local exception or a missing or non-numeric result header.
 */
package com.ralnelia.translator.l10.main.net;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FileDownloader implements FileDownloadStatusListener {
	static final String ERR_TAG = "FileDownloader";
	static final boolean _DEBUG = true;
	
	public FileDownloader(String url, String app){
		this.url = url;
		this.app = app;
		listener = null;
		mLastErrorCode = 0;
		mLastErrorStr = "";
		mDowloadClient = null;
	}
	
	public void setFileDownloadStatusListener(FileDownloadStatusListener listener){
		this.listener = listener;
	}
	
	public int getFileSize(String ex, String fname){
		if(ex == null) ex = "";

		mLastErrorCode = 0;
		mLastErrorStr = "";
		// Passing this as the listener routes the size request's progress to onStatusChange below,
		// which only logs; the null stream makes the body collect as text.
		FileDownloadClient client = new FileDownloadClient(this, this, "size", ex, fname, 0, 0, null);
		client.start();
		try{
			// Waits at most 10 seconds; only an interruption lands in the catch, which stops the
			// thread and returns 0 with code 99.
			client.join(10000);
		}
		catch(Exception e){
			mLastErrorCode = 99;
			mLastErrorStr = e.toString();
			try{
				client.stopDownload();
				client.stop();
			}
			catch(Exception e1){
				e1.printStackTrace();
				mLastErrorCode = 99;
				mLastErrorStr = e1.toString();
			}
			return 0;
		}
		try{
			// The body text must be a decimal integer; a nonzero error code or a parse failure
			// also gives 0, so getLastError is what tells failure apart from a zero size.
			if(mLastErrorCode == 0){
				return Integer.parseInt(client.getResultData());
			}
		}
		catch(Exception e){
			e.printStackTrace();			
			mLastErrorCode = 99;
			mLastErrorStr = e.toString();
		}
		return 0;
	}
	
	public void stopDownload(){
		if(mDowloadClient != null){
			// Clearing the flag lets the read loop leave at its next pass; after 200 ms the thread
			// is also stopped directly.
			mDowloadClient.stopDownload();
			try{
				Thread.sleep(200);
				mDowloadClient.stop();
			}
			catch(Exception e){
			}
			mDowloadClient = null;
		}
	}
	
	public void downloadFile(OutputStream os, String ex, String fname){
		downloadFile(os, ex, fname, 0, 0);
	}
		
	public void downloadFile(OutputStream os, String ex, String fname, int nOff){
		downloadFile(os, ex, fname, nOff, 0);
	}
		
	/**
	 * nOff and nLen travel as the off and len fields, 0 when the shorter overloads are used.
	 * mDowloadClient keeps the new thread so stopDownload can reach it.
	 */
	public void downloadFile(OutputStream os, String ex, String fname, int nOff, int nLen){
		if(ex == null) ex = "";
		
		mLastErrorCode = 0;
		mLastErrorStr = "";
		mDowloadClient = new FileDownloadClient(this, listener, "dn", ex, fname, nOff, nLen, os);
		mDowloadClient.start();
	}
	
	public int getLastError(){
		return mLastErrorCode;
	}
	
	public String getLastErrorString(){
		return mLastErrorStr;
	}
	
	@Override
	public void onStatusChange(int res, int size, int completed) {
		
		Log.e("FileDownloader", "RESULT :"+res + "SIZE : "+size);
	}

	@Override
	public void onDecompressComplete(int res, boolean decomp_res) {
	}
	
	@Override
	public void onFileDownFinish(boolean isSuccess, int filesize){}
	
	String url, app;
	FileDownloadStatusListener listener;
	int mLastErrorCode;
	String mLastErrorStr;
	FileDownloadClient mDowloadClient;
	
	static class FileDownloadClient extends Thread {
		static final int defHttpReadBuffer = 8192;
		
		public FileDownloadClient(FileDownloader downloader, FileDownloadStatusListener listener, String op, String ex, String fname, int nOff, int nLen, OutputStream os){
			this.downloader = downloader;
			this.listener = listener;
			this.op = op;
			this.ex = ex;
			this.fileName = fname;
			this.nOff = nOff;
			this.nLen = nLen;
			this.os = os;
			szResultString = "";
			// Constructing a client resets the shared error fields before the thread starts.
			downloader.mLastErrorCode = 0;
			downloader.mLastErrorStr = "";
			mbRun = false;
		}
		
		public void stopDownload(){
			mbRun = false;
		}
		
		public void run(){
			mbRun = true;
			int size = 0;
			int tot = 0;
			byte[] buf = new byte[defHttpReadBuffer];
			try{
				URL url = new URL(downloader.url);
				StringBuffer sb = new StringBuffer();
			    sb.append("op=").append(URLEncoder.encode(op));
			    sb.append("&app=").append(URLEncoder.encode(downloader.app));
			    sb.append("&fname=").append(URLEncoder.encode(fileName));
			    sb.append("&ex=").append(URLEncoder.encode(ex));
			    sb.append("&off=").append(URLEncoder.encode(String.valueOf(nOff)));
			    sb.append("&len=").append(URLEncoder.encode(String.valueOf(nLen)));
			    if(_DEBUG){
					Log.d(ERR_TAG, "+++274 ULR :"+downloader.url+" PARAM : "+sb.toString());
				}
			    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    // Enabling output makes HttpURLConnection send the form fields as a POST body.
			    conn.setDoOutput(true);
			    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			    wr.write(sb.toString());
			    wr.flush();
			    conn.connect();
				int nRespMsg = conn.getResponseCode();
				if(nRespMsg == HttpURLConnection.HTTP_OK){
					// The HTTP status only shows the request was served; the outcome comes from
					// this header, which defaults to 99 when it is absent.
					downloader.mLastErrorCode = conn.getHeaderFieldInt("X-dn-result-code", 99);
					downloader.mLastErrorStr = conn.getHeaderField("X-dn-result-str");
					if(downloader.mLastErrorCode == 0){
							InputStream is = conn.getInputStream();
							try {
								int readcnt = 0;
								while(mbRun == true){
									size = is.read(buf, 0, defHttpReadBuffer);
									// read returns -1 at end of stream, and stopDownload also ends
									// the loop by clearing mbRun.
									if(size <= 0) break;
									if(os != null){
										os.write(buf, 0, size);
									}
									else{
										szResultString += new String(buf, 0, size);
										if(_DEBUG){
											Log.d(ERR_TAG, "+++319 szResultString="+szResultString);
										}
									}
									readcnt += size;
									tot += size;
									// Progress fires each time 8192 bytes or more have been read
									// since the last report, whatever size each read returns.
									if(readcnt >= defHttpReadBuffer){
										readcnt = 0;
										if(listener != null){
											listener.onStatusChange(downloader.mLastErrorCode, tot, size);
										}
									}
									
								}
								// report the last partial block
								if(readcnt % defHttpReadBuffer != 0){
									if(listener != null){
										listener.onStatusChange(downloader.mLastErrorCode, tot, size);
									}
								}
								// mbRun is still set only when the whole file was read, not stopped
								if(listener != null){
									listener.onFileDownFinish(mbRun, tot);
								}
								if(os != null){
									os.flush();
								}
								is.close();
								mbRun = false;
								// Clears the downloader's reference only if it still points at
								// this thread, so a newer client started by downloadFile is kept.
								if(downloader.mDowloadClient == this) downloader.mDowloadClient = null;
								return;
							} catch (Exception e) {
								e.printStackTrace();
								downloader.mLastErrorCode = 99;
								downloader.mLastErrorStr = e.toString();
							}
					}
				}
				else{
					// A non-200 status becomes the error code, with the HTTP reason phrase as its
					// text.
					downloader.mLastErrorCode = nRespMsg;
					downloader.mLastErrorStr = conn.getResponseMessage();
				}
			}
			catch(Exception e){
				e.printStackTrace();			
				downloader.mLastErrorCode = 99;
				downloader.mLastErrorStr = e.toString();
			}
			// Reached only on failure or a nonzero server code, since success returns above.
			if(listener != null){
				// The listener gets a failed finish first and then a status call carrying the
				// error code.
				listener.onFileDownFinish(false, 0);
				listener.onStatusChange(downloader.mLastErrorCode, tot, 0);
			}
			mbRun = false;
			if(downloader.mDowloadClient == this) downloader.mDowloadClient = null;
		}
		
		/**
		 * Holds the body only when no output stream was given; read it after the thread has ended.
		 */
		public String getResultData(){
			return szResultString;
		}
		
		FileDownloader downloader;
		FileDownloadStatusListener listener;
		String op, ex, fileName;
		int nOff, nLen;
		OutputStream os;
		String szResultString;
		boolean mbRun;
	}
}
