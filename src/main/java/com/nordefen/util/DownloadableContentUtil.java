/*
 * Downloads queued zip packs one at a time with an async HTTP client and unpacks each into
 * appPath. Callers add URLs and then call start(). downloadQueue(index) fetches one URL, and that
 * request's onFinish chains to the next index until the queue ends. Each successful body is
 * unzipped on a separate thread, so writing overlaps the next download. The doOn methods are hooks
 * for subclasses; doOnDownloadComplete and stopDownload both clear the queue and the isDownloading
 * flag.
 */
package com.nordefen.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

public class DownloadableContentUtil {

	private Integer percentComplete = 0;
	private AsyncHttpClient client;
	private ArrayList<String> downloadQueue;
	private String appPath;
	/**
	 * Stops start() from beginning a second run; it is set when a request is issued and cleared
	 * when the run ends, completes or is stopped.
	 */
	private boolean isDownloading = false;

	public DownloadableContentUtil(String aPath) {
		appPath = aPath;
		client = new AsyncHttpClient();
		downloadQueue = new ArrayList<String>();		
	}
	
	public void addUrlToQueue(String url) {
		downloadQueue.add(url);
	}
	
	/**
	 * Fetches downloadQueue.get(index); an index past the end, or an empty queue, ends the run by
	 * clearing isDownloading.
	 */
	private void downloadQueue(final int index) {
        String[] allowedContentTypes = new String[] { "application/zip", "application/octet-stream" };
		if ((downloadQueue.size() > 0) && (index < downloadQueue.size())) {
			isDownloading = true;
			Logger.i("Download " + downloadQueue.get(index));
			client.setTimeout(40000);
			client.get(downloadQueue.get(index), new BinaryHttpResponseHandler(allowedContentTypes) {
				// Each index gets its own handler, so this holds only that pack's unzip thread;
				// the last handler joins only its own.
				Thread unzip;

				@Override
				public void onSuccess(final byte[] fileData) {
					// Free up RAM
					System.gc();
					
					// Unzip the pack off the network thread
					unzip = new Thread(new Runnable() {
		                @Override
		                public void run() {
		                	// A pack that cannot be unzipped is reported as failed.
		                	// Unpacking runs on its own thread, so the next download can start
		                	// before this pack is written.
		                	if (DownloadableContentUtil.unzipPack(new ByteArrayInputStream(fileData), appPath)) {
		                		Logger.i("Download Done - Unzipped");
		                		doOnSuccess();
		                	} else {
		                		doOnFailed();
		                	}
		                }
					}, "Download file pack");
					unzip.start();
				}

				@Override
				public void onProgress(int sent, int complete) {
					super.onProgress(sent, complete);
					doOnDownloadProgress(sent, complete);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					doOnFinished();
					// The library calls onFinish after success or failure alike, so a failed pack
					// does not halt the queue and the next index is still requested.
					if (index + 1 < downloadQueue.size()) {
						downloadQueue(index + 1);
					} else {
						// The run is complete only once the last pack is written.
						if (unzip != null) {
							try {
								unzip.join();
							} catch (InterruptedException e) {
								Logger.e(e);
							}
						}
						// stopDownload may have cleared the queue while this request was in flight.
						if (index < downloadQueue.size()) {
							doOnDownloadComplete(downloadQueue.get(index));
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					super.onFailure(statusCode, headers, binaryData, error);
					doOnFailed();
				}
			});
		} else {
			isDownloading = false;
		}
	}
	
	public void start() {
		if (!isDownloading) {
			doOnDownloadStart();
			downloadQueue(0);
		}		
	}
	
	public ArrayList<String> getDownloadQueue() {
		return downloadQueue;
	}
	
    /**
     * A subclass that overrides this without calling super leaves isDownloading true, so later
     * start() calls do nothing.
     */
    public void doOnDownloadComplete(String url) {
    	isDownloading = false;
    	downloadQueue.clear();
    }
    
    public void doOnDownloadStart() {}
    public void doOnFinished() {}
    public void doOnSuccess() {}
    public void doOnFailed() {}
	
	/**
	 * Example: sent 512 of complete 2048 gives 512 * 100.0 / 2048 = 25. A complete of 0 leaves the
	 * previous value instead of dividing by zero.
	 */
	public void doOnDownloadProgress(int sent, int complete) {
		if (complete != 0) {
			percentComplete = (int)(sent * 100.0F / complete);
		}
	}
	
	public Integer getPercentComplete() {
		return percentComplete;
	}
	
	public void stopDownload() {
		isDownloading = false;
		downloadQueue.clear();
	}
	
	/**
	 * Connects synchronously on the calling thread. Returns the Content-Length, -1 when the server
	 * sends none, or 0 if the connection throws.
	 */
	public int getFileSize(final String url) {
		int size = 0;
		try {
			URL uri = new URL(url);
			URLConnection ucon = uri.openConnection();
			ucon.connect();
			size = ucon.getContentLength();
		} catch (Exception e) {
			Logger.e(e);
		}
		return size;
	}
	
	public boolean isDownloading() {
		return isDownloading;
	}

    public static void writeFile(byte[] data, String fileName) {
    	try {
	    	FileOutputStream out = new FileOutputStream(fileName);
	    	try {
	    		out.write(data);
	    	} finally {
	    		out.close();
	    	}
    	} catch (Exception e) {
    		Logger.e(e);
    	}
    }


    /**
     * Returns true only if every entry is read without an exception; files written before a
     * failure stay on disk. Entry names are appended to targetDir by plain concatenation, so
     * without a trailing separator they fall outside the directory and are skipped.
     */
    public static boolean unzipPack(InputStream source, String targetDir) {
    	boolean unzipped = false;
        byte[] buffer = new byte[16384];
		try {
			ZipInputStream zis = new ZipInputStream(source);
		    ZipEntry ze = zis.getNextEntry();
		    while (ze!=null) {
		        if (!ze.isDirectory()) {
		    		String filename = ze.getName();
		    		File f = new File(targetDir + filename);
		    		// Entries whose canonical path leaves targetDir, such as names containing ../,
		    		// are skipped without error.
		    		if (isInsideDir(targetDir, f)) {
			    		String path = f.getCanonicalPath();
			    		// Splits the canonical path at its last '/' so the parent directories can
			    		// be created before the file is opened.
			    		filename = path.substring(path.lastIndexOf("/") + 1);
			    		path = path.substring(0, path.lastIndexOf("/"));		
			    		File d = new File(path);
			    		d.mkdirs();
			    		f = new File(path, filename);
			        	f.createNewFile();
			        	FileOutputStream os = new FileOutputStream(f);
			        	try {
			        		int numread;
			        		// read returns -1 at the end of the current entry, so this copies one
			        		// entry only.
			        		while ((numread = zis.read(buffer)) > 0) {
			        			os.write(buffer, 0, numread);
			        		}
			        	} finally {
			        		os.close();
			        	}
		    		}
		        } else {
		    		File newDir = new File(targetDir + ze.getName());
		    		if (isInsideDir(targetDir, newDir)) {
		    			newDir.mkdir();
		    		}
		        }
		        ze = zis.getNextEntry();
		    }
		    unzipped = true;
		} catch (Exception e) {
            Logger.e(e);			
		}
		return unzipped;
    }

    private static boolean isInsideDir(String baseDir, File f) throws IOException {
    	String base = new File(baseDir).getCanonicalPath();
    	String path = f.getCanonicalPath();
    	// The added separator keeps a base of /data/app from matching a sibling such as
    	// /data/app2/x; the base directory itself never matches.
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return path.startsWith(prefix);
    }

	public String getAppPath() {
		return appPath;
	}
}
