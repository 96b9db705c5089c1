/*
 * Lists downloadable asset packages for one group and lets the user download or delete each one.
 * Tapping a row refreshes that asset's status: a package not yet downloaded starts a
 * DownloadFilesTask, and any other status opens a delete prompt. The download task queues a zip
 * URL on the shared DownloadService, polls it once a second behind a progress dialog, then
 * refreshes the list and reports the outcome. While drawing rows, the adapter starts a background
 * thumbnail task for packages whose status is NoThumbs, and that task refreshes the list when it
 * finishes. The group, asset list, service and text flag must be set through newInstance before
 * the view is created.
 */
package com.nordefen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nordefen.SharedConstants;
import com.nordefen.activity.DownloadService;
import com.nordefen.model.Asset;
import com.nordefen.model.BorderManager;
import com.nordefen.model.OverlayManager;
import com.nordefen.ui.ZoomableView;
import com.nordefen.util.Logger;
import com.nordefen.util.Util;
import com.localytics.LocalyticsModel;
import com.munkee.nordefen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Retained fragment that owns the list adapter, the shared progress dialog and the tasks that
 * download packages and build thumbnails.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class DownloadFragment extends Fragment {
	
	// Group name such as "Borders", "Stickers" or "Overlays". It forms part of the download URL
	// and the storage paths, and it picks the analytics and thumbnail branches.
	private String group;
	private List<Asset> assetList = new ArrayList<Asset>();
	// Asset of the row tapped last; the delete and cancel handlers act on it.
	private Asset selectedAsset;
	private DownloadAdapter adapter;
	private Context context;
	private ListView listViewPurchases;
	private String hostUrl;
	private ProgressDialog progressDialog;
	// Service that runs the download queue; tasks add URLs to it, read its percent complete, and
	// stop it and clear its queue on cancel or timeout.
	private DownloadService myService;
	private View v;
	// When true, rows also show the package name and item count.
	private boolean showText;
	private LocalyticsModel localyticsModel = new LocalyticsModel();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_download, container, false);
		
		listViewPurchases = (ListView) v.findViewById(R.id.listViewPurchases);
		adapter = new DownloadAdapter();

		// Status is refreshed before the branch so a package deleted or finished elsewhere takes
		// the right path.
		listViewPurchases.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedAsset = assetList.get(position);
				ViewHolderItem viewHolder = (ViewHolderItem)view.getTag();
				selectedAsset.CheckDownLoadStatus(context, group);
				
				if(selectedAsset.getDownloadStatus() == Asset.DownloadStatus.NotDownloaded){
					DownloadFilesTask downloadFilesTask = new DownloadFilesTask(selectedAsset, viewHolder);
					downloadFilesTask.execute(new String[]{selectedAsset.getTitle(),selectedAsset.getName()});
				}
				else{
					// Reached for every status other than NotDownloaded, including cancelled or
					// timed-out packages, so those are offered for deletion rather than a new
					// download.
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialogStyle);
					alert.setTitle("InstaSize");
					alert.setMessage(getString(R.string.delete_package_message));
					alert.setNegativeButton(getResources().getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.setPositiveButton(getResources().getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The package lives under the app files folder as group/title, e.g.
							// files/Borders/Classic; deleting it lets the next redraw re-check the
							// status and show Free or Buy again.
							File folder = new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() +"/"+ group +"/"+ selectedAsset.getTitle());
							deleteRecursive(folder);
							adapter.notifyDataSetChanged();
						}
					});
					alert.show();
				}
			}
		});		
		listViewPurchases.setAdapter(adapter);
		hostUrl = SharedConstants.AZURE_HOST;
		// Keeps this instance across activity recreation, so the fields set by newInstance and the
		// progress dialog survive.
		setRetainInstance(true);
		return v;
	}
	
	@Override 
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  // Kept as the context for status checks, toasts and the thumbnail tasks.
	  this.context = activity;
	}
	
	// Values are passed through setters rather than an arguments bundle; they stay available
	// because the instance is retained.
	public static final DownloadFragment newInstance(String group, List<Asset> assetList, DownloadService myService, boolean showText) {
		DownloadFragment f = new DownloadFragment();
		f.setGroup(group);
		f.setAssetList(assetList);
		f.setMyService(myService);
		f.setShowText(showText);
		return f;
	}
	
	public String getGroup(){
		return this.group;
	}
	
	public void setShowText(boolean showText){
		this.showText = showText;
	}
	
	public void setGroup(String group){
		this.group = group;
	}
	
	public void setAssetList(List<Asset> assetList){
		this.assetList = assetList;
	}
	
	public void setMyService(DownloadService myService){
		this.myService = myService;
	}
	
	@Override
    public void onDestroyView() {
    	super.onDestroyView();
    	v = null;
    }
	
	@Override
    public void onDestroy() {
		// A dialog still showing is dismissed so it is not left on the window of an activity being
		// destroyed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
        }
    	super.onDestroy();
    }
	
	// Safe to call before onCreateView, since the adapter is still null then.
	public void notifyDataChanged(){
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	// Runs one download: the dialog is shown on the UI thread, the service is polled in the
	// background, and the result is reported on the UI thread.
	class DownloadFilesTask extends AsyncTask<String, Integer, String> {
		
	    Asset asset;
	    ViewHolderItem viewHolderItem;
	    /**
	     * Timeout in seconds (5*60 = 300), compared against the elapsed seconds in timeDif.
	     */
	    long timeOut = 5*60;
	    long timeDif;
	    /**
	     * Set after the first progress update arrives; it gates later updates.
	     */
	    boolean showProgress = false;
	    
	    public DownloadFilesTask(Asset _asset, ViewHolderItem _viewHolderItem ) {
	        this.asset = _asset;
	        this.viewHolderItem = _viewHolderItem;
	        showProgress = false;
	    }
	    
	    @Override
    	protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // One dialog is created on first use and reused for every later download while this
	        // retained fragment stays with the same activity.
	        if (progressDialog == null || progressDialog.getOwnerActivity() != getActivity()) {
	        	progressDialog = new ProgressDialog(context,R.style.CustomAlertDialogStyle);
	        	progressDialog.setOwnerActivity(getActivity());
	        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    	progressDialog.setIndeterminate(false);
	    		progressDialog.setTitle("InstaSize");
	    		progressDialog.setMessage(getString(R.string.downloading));
	    		progressDialog.setCancelable(false);
	    		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel).toUpperCase(),new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    if (progressDialog != null && progressDialog.isShowing()) {
	                    	progressDialog.dismiss();
	                    }
	                    // Cancelling marks the asset being downloaded (the row last tapped, as the
	                    // dialog blocks other taps), stops the service and clears its queue, so
	                    // queued downloads do not continue after cancel.
	                    selectedAsset.setDownloadStatus(Asset.DownloadStatus.Cancelled);
	                    myService.destroy();
	                    myService.getDownloadableContentUtil().getDownloadQueue().clear();
	        			Logger.i("Download cancelled");
	        			Toast.makeText(context, getString(selectedAsset.getDownloadStatus().getMsgId()), Toast.LENGTH_SHORT).show();
	                }
	            });
	    	}
	    	progressDialog.show();
	    }
	    @Override
	    protected String doInBackground(String... params) {
	    	if(Util.isConnectedToInternet(context)){
				// URL built as host + lower-cased group + "/" + title + ".zip"; for group
				// "Borders" and title "Classic" that is host + "borders/Classic.zip".
				myService.add(hostUrl + group.toLowerCase() +"/"+ params[0] +".zip");
				
				Date startTime = new Date();
				Asset.DownloadStatus status = asset.getDownloadStatus();
				timeDif = 0;
				// Poll the download status once a second until it finishes or times out
	    		while(status != Asset.DownloadStatus.Downloaded || status != Asset.DownloadStatus.NoThumbs){
	    			// Progress is published before each status check, so the dialog shows the
	    			// service's overall percent rather than a value for this asset.
	    			publishProgress(myService.getDownloadableContentUtil().getPercentComplete());
	    			asset.CheckDownLoadStatus(context, group);
	    			status = asset.getDownloadStatus();
	    			try {
	    				Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    			if(status == Asset.DownloadStatus.Downloaded || status == Asset.DownloadStatus.NoThumbs)
	    				break;
	    			Date now = new Date();
	    	        // Milliseconds divided by 1000 give whole seconds; 301 s elapsed exceeds 300
	    	        // and marks the asset TimeOut.
	    	        timeDif = (now.getTime() - startTime.getTime()) / 1000;
	    			if(timeDif > timeOut){
	    				asset.setDownloadStatus(Asset.DownloadStatus.TimeOut);
	    				myService.destroy();
	    				myService.getDownloadableContentUtil().getDownloadQueue().clear();
	    				Logger.e(new Exception("Download timeout"));
	    				break;
	    			}
	    		}
				// Returns the asset name even after a timeout; onPostExecute tells the cases apart
				// by the status.
				return params[1];
			}
			else{
				// A null result makes onPostExecute skip the analytics and only show the
				// NoConnection message.
				asset.setDownloadStatus(Asset.DownloadStatus.NoConnection);
				return null;
			}
		}
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	        // The first published value, taken right after the URL is queued, is skipped; only
	        // later values move the bar.
	        if(showProgress)
	        	progressDialog.setProgress(values[0]);
	        else
	        	showProgress = true;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        
	        // Nothing is touched once the activity is gone or finishing, which includes leaving
	        // the dialog to onDestroy.
	        if (getActivity() == null || getActivity().isFinishing())
	        	return;
	        int toastTime=Toast.LENGTH_LONG;
	        if(result != null){
		        // A timed-out or still not-downloaded package gets a long toast and no download
		        // event.
		        if(asset.getDownloadStatus() == Asset.DownloadStatus.TimeOut || asset.getDownloadStatus() == Asset.DownloadStatus.NotDownloaded){
		        	toastTime = Toast.LENGTH_LONG;
		        } else{ 
		        	toastTime = Toast.LENGTH_SHORT;
			        // Each of the three known groups reports its own download event and dimension,
			        // with the asset name as the item; other groups report nothing.
			        if(group.equals("Borders"))
			        {
			        	localyticsModel.setBorderDownloaded(result, LocalyticsModel.DownloadSource.Store);
						localyticsModel.sendEvent(LocalyticsModel.Events.BorderDownload);
						localyticsModel.sendCustomDimensions(LocalyticsModel.Dimensions.Border, LocalyticsModel.Actions.Downloaded);
			        }
			        else if(group.equals("Stickers"))
			        {
			        	localyticsModel.setStickerDownloaded(result, LocalyticsModel.DownloadSource.Store);
						localyticsModel.sendEvent(LocalyticsModel.Events.StickerDownload);
						localyticsModel.sendCustomDimensions(LocalyticsModel.Dimensions.Sticker, LocalyticsModel.Actions.Downloaded);
			        }
			        else if(group.equals("Overlays"))
			        {
			        	localyticsModel.setOverlayDownloaded(result, LocalyticsModel.DownloadSource.Store);
						localyticsModel.sendEvent(LocalyticsModel.Events.OverlayDownload);
						localyticsModel.sendCustomDimensions(LocalyticsModel.Dimensions.Overlay, LocalyticsModel.Actions.Downloaded);
			        }
		        }
	        }
        	adapter.notifyDataSetChanged();
        	if ((progressDialog != null && progressDialog.isShowing())) {
		        progressDialog.dismiss();
			}
        	// Shows the message tied to the final status, such as TimeOut or NoConnection.
        	Toast.makeText(context, getString(asset.getDownloadStatus().getMsgId()), toastTime).show();
	    }
	}
	
	
    // Builds thumbnails for a borders package from its jpg and png files, then refreshes the list.
    class CreateBorderThumbTask extends AsyncTask<String, Void, Boolean> {
    	ZoomableView iv;
		@Override
		protected Boolean doInBackground(String... params) {
			Thread.currentThread().setName("Download CreateBorderThumbTask");
		 	// params[0] is "group/title", resolved under the service's app path.
		 	File parentDir = new File(myService.getDownloadableContentUtil().getAppPath() +"/"+ params[0]);
		 	File[] files = parentDir.listFiles();
		 	Boolean b;
			// Only an empty folder yields false, which skips the refresh.
			if(files.length > 0){
				String thumbDir = Util.getSaveFolderPath(Util.SaveFileType.Thumb) +"/"+ params[0];
				new File(thumbDir).mkdirs();
				for(File file : files){
					if ( file.getName().endsWith( ".jpg" ) || file.getName().endsWith( ".png" ) ){
						Util.generateThumb(context, file.getAbsolutePath(), file.getName(), params[0]);
					}
				}
				b = true;
			}
			else
				b = false;
			return b;
		}
		@Override
		protected void onPostExecute(Boolean v) {
			if(v)
				notifyDataChanged();
		}
	}
    
    // Like the border task, but each overlay image is composited onto a base bitmap before its
    // thumbnail is written.
    class CreateOverlayThumbTask extends AsyncTask<String, Void, Boolean> {
    	ZoomableView iv;
		@Override
		protected Boolean doInBackground(String... params) {
			Thread.currentThread().setName("Download CreateOverlayThumbTask");
			Boolean b;
			// Without an attached context no bitmaps can be loaded, so the task returns false and
			// skips the refresh.
			if(context == null){
				b= false;
			}
			else{
				File parentDir = new File(myService.getDownloadableContentUtil().getAppPath() +"/"+ params[0]);
			 	File[] files = parentDir.listFiles();
			    if(files.length > 0){
				   // The base image is loaded once at a fifth of the screen width and reused for
				   // every file in the folder.
				   Bitmap layer1 = Util.getBitmapFromAsset(context, "original.png", SharedConstants.SCREEN_WIDTH/5);
				   String thumbDir = Util.getSaveFolderPath(Util.SaveFileType.Thumb) +"/"+ params[0];
					new File(thumbDir).mkdirs();
					for(File file : files){
						if ( file.getName().endsWith( ".jpg" ) || file.getName().endsWith( ".png" ) ){							
							 Bitmap layer2 = Util.getBitmapFromPath(context, file.getAbsolutePath(),SharedConstants.SCREEN_WIDTH/5);
							 Bitmap result = Util.overlay(layer1, layer2);
							 Util.generateThumb(result, file.getName(), params[0]);								
						}
					}
					b = true;
			    }
			    else
			    	b = false;
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean v) {
			if(v)
				notifyDataChanged();
		}
	}
 
  // Caches a row's child views. It is stored as the row tag so recycled rows skip the lookups, and
  // the click listener reads it back.
  public class ViewHolderItem {
	  TextView tvPackageName;
	  ImageView imgvOverLay;
	  TextView tvCount;
	  ImageView imgvThumb;
	  Button btnDownload;
  }
  
  // getItem and getItemId return placeholders; the click listener and getView read assetList
  // directly by position.
  public class DownloadAdapter extends BaseAdapter { 
	  
	@Override
	public long getItemId(int position) { return 0; }
	@Override
	public Object getItem(int position) { return null; }
	@Override
	public int getCount() { return assetList.size(); }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView; 
		ViewHolderItem viewHolder;
		 // A null convertView means a new row must be inflated; otherwise the recycled row's
		 // holder is reused.
		 if (vi == null) {
			    vi = LayoutInflater.from(getActivity()).inflate(R.layout.item_purchase, null);
			    viewHolder = new ViewHolderItem();
			    viewHolder.tvPackageName = (TextView)vi.findViewById(R.id.textViewName);
		        viewHolder.tvCount = (TextView)vi.findViewById(R.id.textViewCount);
		        viewHolder.imgvThumb = (ImageView)vi.findViewById(R.id.imageViewThumb);
		        viewHolder.imgvOverLay = (ImageView)vi.findViewById(R.id.imageViewOverlay);
		        viewHolder.btnDownload = (Button)vi.findViewById(R.id.buttonOrder);
		        vi.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderItem)vi.getTag();
			 }
		 
		Asset asset = assetList.get(position);
		// Status is re-checked on every draw, so notifyDataSetChanged is enough to show downloads,
		// deletions and new thumbnails.
		asset.CheckDownLoadStatus(context, group);
		if(asset.getDownloadStatus() == Asset.DownloadStatus.Downloaded){
			viewHolder.imgvOverLay.setVisibility(View.VISIBLE);
			viewHolder.imgvOverLay.setBackgroundColor(Color.BLACK);
			viewHolder.btnDownload.setText(getString(R.string.delete));
			viewHolder.btnDownload.setBackgroundColor(getResources().getColor(R.color.red));
			viewHolder.btnDownload.setTextColor(getResources().getColor(R.color.white));
		}
		else  if(asset.getDownloadStatus() == Asset.DownloadStatus.NoThumbs){
				viewHolder.imgvOverLay.setVisibility(View.VISIBLE);
				viewHolder.imgvOverLay.setBackgroundColor(Color.BLACK);
				viewHolder.btnDownload.setText(getString(R.string.delete));
				viewHolder.btnDownload.setBackgroundColor(getResources().getColor(R.color.red));
				viewHolder.btnDownload.setTextColor(getResources().getColor(R.color.white));
				// Looks like a downloaded row but also starts thumbnail generation, whose
				// completion redraws the list.
				generateThumbForPackage(group, assetList.get(position).getTitle());
			}
		else{
			viewHolder.imgvOverLay.setVisibility(View.INVISIBLE);
			viewHolder.btnDownload.setBackgroundColor(getResources().getColor(R.color.white));
			viewHolder.btnDownload.setTextColor(getResources().getColor(R.color.black));
			viewHolder.btnDownload.setVisibility(View.VISIBLE);
			// A price of zero labels the button Free; any other price labels it Buy.
			if(assetList.get(position).getPrice() == 0)
				viewHolder.btnDownload.setText(getString(R.string.free));
			else
				viewHolder.btnDownload.setText(getString(R.string.buy));
		}
		
		// Cover, name and count are filled only when the package name is not "None".
		if(!asset.getDLCPackageName().equals("None")){
			if(showText){
				viewHolder.tvPackageName.setText(asset.getDLCPackageName());
				// Counts come from the manager data at position+1, one index past the row.
				if(group.equals("Borders"))
					viewHolder.tvCount.setText(BorderManager.getData().get(position+1).getCount() + " " + group);
				else
					viewHolder.tvCount.setText(OverlayManager.getData().get(position+1).getCount() + " " + group);
			}
			
			vi.setTag(viewHolder);
			viewHolder.btnDownload.setTag(viewHolder);
			
			// The store cover path has "%s" replaced by the lower-cased title, e.g.
			// "covers/%s.png" with title "Classic" becomes "covers/classic.png".
			Bitmap b = Util.getBitmapFromAsset(getActivity(), assetList.get(position)
					.getStoreCover()
					.replace("%s", assetList.get(position).getTitle().toLowerCase()));
			viewHolder.imgvThumb.setImageBitmap(b);
			vi.setVisibility(View.VISIBLE);
		    }
		
		return vi; 
		} 
  }
  
  private void deleteRecursive(File fileOrDirectory) {
  	// Children are deleted first, because File.delete cannot remove a directory that still has
  	// entries.
  	if (fileOrDirectory.isDirectory())
  		for (File child : fileOrDirectory.listFiles())
  			deleteRecursive(child);
  	fileOrDirectory.delete();
  }
  
  // Borders and Overlays get their own thumbnail tasks; any other group only gets an empty
  // thumbnail folder and an immediate refresh.
  private void generateThumbForPackage(final String targetPath, final String folderName){
		if(targetPath.equals("Borders")){
			 CreateBorderThumbTask createThumbTask = new CreateBorderThumbTask();
			 createThumbTask.execute(new String[]{targetPath +"/"+ folderName});
		 }
		 else if(targetPath.equals("Overlays")){
			 CreateOverlayThumbTask createThumbTask = new CreateOverlayThumbTask();
			 createThumbTask.execute(new String[]{targetPath +"/"+ folderName});
		 }
		 else{
			 new File(Util.getSaveFolderPath(Util.SaveFileType.Thumb) +"/"+ targetPath +"/"+ folderName).mkdirs();
			 notifyDataChanged();
		 }
	}
  
  public void logToAnalyticSystem(String logData){
		// Sends the given text as an event name to Flurry analytics.
		FlurryAgent.logEvent(logData);
	}
}
