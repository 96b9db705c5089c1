/*
 * Gathers editing and usage statistics and sends them as analytics events and custom dimensions
 * through the Localytics SDK. An instance built from a layout walks the layout's frames, text and
 * sticker overlays. It tallies adjustments, filters, overlays, text and stickers, merges in
 * counters kept in a private "localytics" preferences file, and freezes the result into a string
 * map for the Export event. Every other event map is built on demand in sendEvent from fields that
 * setters fill beforehand. Static helpers update the stored crop count, picture index, image
 * origin and screen-size flag between exports, and reset clears the first three.
 */
package com.localytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordefen.SharedConstants;
import com.nordefen.model.Filter;
import com.nordefen.model.FilterManager;
import com.nordefen.model.ImageAdjust;
import com.nordefen.model.OverlayManager;
import com.nordefen.model.StickerItem;
import com.nordefen.model.TextItem;
import com.nordefen.ui.StickerOverlay;
import com.nordefen.ui.StitchLayout;
import com.nordefen.ui.TextOverlay;
import com.nordefen.ui.ZoomableView;
import com.nordefen.util.Logger;
import com.nordefen.util.RSFilterUtil;
import com.localytics.android.Localytics;
import com.taltaria.BasePurchase;

import java.util.HashMap;
import java.util.List;

/**
 * Holds one export's statistics plus the inputs for the other events; instance fields are filled
 * either by parseLayout or by the event setters before sendEvent reads them.
 */
public class LocalyticsModel {

	private static final String TAG = "localytics";
	public static final String LIBRARY_BORDER = "Library";
	public static final String BLURRED_BORDER = "Blurred";
	private String borderDownloaded = "";
	private String overlayDownloaded = "";
	private String stickerDownloaded = "";
	/**
	 * Shared by all three download events, so whichever download setter ran last decides the
	 * "Source" value.
	 */
	private DownloadSource downloadSource = null;
	/**
	 * Starts empty, so an instance from the no-argument constructor or a null layout sends nothing
	 * for Export, because sendEvent skips empty maps.
	 */
	private HashMap<String, String> exportMap = new HashMap<String, String>();
	private String aspect ="";
	private String borderPackage ="";
	private int brightnessCount = 0;
	private int collageCount = 0;
	private int contrastCount=0;
	private int cropCount =0;
	private boolean hashTagEdited =false;
	private int exposureCount=0;
	private int filterCount=0;
	private String filterName="";
	private int grainCount=0;
	private int highLightCount=0;
	private String imageOrigin="";
	private String mediaType="";
	private int overlayCount=0;
	private String overlayPackage="";
	private int pictureIndex=0;
	private int resolution=0;
	private int saturationCount=0;
	private int shadowsCount=0;
	private int sharpnessCount=0;
	private String stickerPackage="";
	private int stickerCount=0;
	private int textCount=0;
	private String textFontName="";
	private int tintCount=0;
	private int videoLength=0;
	private int vignetteCount=0;
	private int warmthCount=0;
	/**
	 * Set when any frame has an adjustment off its neutral value, including adjustment types that
	 * have no counter below.
	 */
	private boolean AdjustUsed=false;
	private SocialMedia socialMedia = null;
	private PurchaseType purchaseType;
	private PurchaseLocation purchaseLocation;
	private BasePurchase.PurchaseStatus purchaseStatus;
	private ShareTargets shareMethod;

	
	public LocalyticsModel(){

	}
	/**
	 * A null layout leaves every statistic at its default and the export map empty.
	 */
	public LocalyticsModel(StitchLayout mLayout, Context context){
		if (mLayout != null)
			parseLayout(mLayout, context);
	}
	public LocalyticsModel(HashMap<String, String> _exportMap) {
		// Stores the caller's map itself, so later puts by setShareMethod also change the map the
		// caller holds.
		exportMap = _exportMap;

	}
	/**
	 * The dimension's number picks the custom dimension slot (0 to 3), and the action's enum name,
	 * such as "Downloaded", becomes its value.
	 */
	public void sendCustomDimensions(LocalyticsModel.Dimensions dimension, LocalyticsModel.Actions action){
		Logger.i("Localytics Dimension - " + dimension.toString() + " : " + action.toString());
		Localytics.setCustomDimension(dimension.getValue(), action.toString());
	}
	
	/**
	 * Export sends the current exportMap as is; each other event builds a fresh map from fields,
	 * so the matching setter must run first: a download setter for the download events,
	 * setSocialMedia for SocialMedia, setRemoveAdsEvent for RemoveAds.
	 */
	public void sendEvent(LocalyticsModel.Events eventType) {
		HashMap<String, String> sendMap = new HashMap<String, String>();
		switch (eventType) {
			case Export:
				sendMap = exportMap;
				break;
			case BorderDownload:
				sendMap = createBorderDownloadMap();
				break;
			case OverlayDownload:
				sendMap = createOverlayDownloadMap();
				break;
			case StickerDownload:
				sendMap = createStickerDownloadMap();
				break;
			case ResolutionSelected:
				sendMap = createResolutionMap();
				break;
			case SocialMedia:
				sendMap = createSocialMediaMap();
				break;
			case RemoveAds:
				sendMap = createRemoveAdsMap();
				break;
			case ScreenSize:
				sendMap = createScreenSizeMap();
				break;
			default:
				break;
		}
		
		for (String key : sendMap.keySet()){
			Logger.i("Localytics Event - " + eventType.getTag() + " : " + key + " - " + sendMap.get(key));
		}

		// An empty map is logged by nobody and tagged to no event, which is how an Export with
		// nothing parsed is dropped.
		if( !sendMap.isEmpty())
			Localytics.tagEvent(eventType.getTag(), sendMap);
	}

	/**
	 * Replaces exportMap with a new map holding one entry per Exports constant; counts and flags
	 * become strings, and booleans become "1" or "0".
	 */
	private HashMap<String, String> createExportMap() {
		exportMap = new HashMap<>();
		exportMap.put(Exports.Aspect.getTag(), aspect);
		exportMap.put(Exports.BorderPackage.getTag(), borderPackage);
		exportMap.put(Exports.Brightness.getTag(), String.valueOf(brightnessCount));
		exportMap.put(Exports.CollageCount.getTag(), String.valueOf(collageCount));
		exportMap.put (Exports.ContrastCount.getTag(), String.valueOf(contrastCount));
		exportMap.put (Exports.CropCount.getTag(), String.valueOf(cropCount));
		exportMap.put (Exports.EditedHashtag.getTag(), String.valueOf(hashTagEdited ? 1 : 0));
		exportMap.put (Exports.ExposureCount.getTag(), String.valueOf(exposureCount));
		exportMap.put (Exports.FilterCount.getTag(), String.valueOf(filterCount));
		exportMap.put (Exports.FilterName.getTag(), filterName);
		exportMap.put (Exports.GrainCount.getTag(), String.valueOf(grainCount));
		exportMap.put (Exports.HighlightCount.getTag(), String.valueOf(highLightCount));
		exportMap.put (Exports.ImageOrigin.getTag(), imageOrigin);
		exportMap.put (Exports.MediaType.getTag(), mediaType);
		exportMap.put (Exports.OverlayCount.getTag(), String.valueOf(overlayCount));
		exportMap.put (Exports.OverlayPackage.getTag(), overlayPackage);
		exportMap.put (Exports.PictureIndex.getTag(), String.valueOf(pictureIndex));
		exportMap.put (Exports.Resolution.getTag(), String.valueOf(resolution));
		exportMap.put (Exports.SaturationCount.getTag(), String.valueOf(saturationCount));
		exportMap.put (Exports.ShadowsCount.getTag(), String.valueOf(shadowsCount));
		// parseLayout runs this during construction, before setShareMethod can be called, so the
		// entry usually starts empty and setShareMethod overwrites it later.
		exportMap.put (Exports.ShareMethod.getTag(), shareMethod != null ? shareMethod.toString() : "");
		exportMap.put (Exports.SharpnessCount.getTag(), String.valueOf(sharpnessCount));
		exportMap.put (Exports.StickerPackage.getTag(), stickerPackage);
		exportMap.put (Exports.StickersCount.getTag(), String.valueOf(stickerCount));
		exportMap.put(Exports.TextCount.getTag(), String.valueOf(textCount));
		exportMap.put(Exports.TextFontName.getTag(), textFontName);
		exportMap.put(Exports.TintCount.getTag(), String.valueOf(tintCount));
		exportMap.put(Exports.VideoLength.getTag(), String.valueOf(videoLength));
		exportMap.put(Exports.VignetteCount.getTag(), String.valueOf(vignetteCount));
		exportMap.put(Exports.WarmthCount.getTag(), String.valueOf(warmthCount));
		exportMap.put(Exports.AdjustUsed.getTag(), String.valueOf(AdjustUsed ? 1 : 0));

		return exportMap;
	}
	private HashMap<String, String> createResolutionMap() {
		HashMap<String, String> resolutionMap = new HashMap<>();
		// Reads the shared quality constant at send time rather than the resolution field captured
		// at parse time.
		resolutionMap.put("Selection", String.valueOf(SharedConstants.IMAGE_QUALITY_DIM));
		return resolutionMap;
	}
	private HashMap<String, String> createBorderDownloadMap() {
		HashMap<String, String> borderMap = new HashMap<>();
		borderMap.put("Action","Download");
		borderMap.put("Border Name", borderDownloaded);
		borderMap.put("Source", downloadSource.toString());
		return borderMap;
	}
	private HashMap<String, String> createOverlayDownloadMap() {
		HashMap<String, String> overlayMap = new HashMap<>();
		overlayMap.put("Action","Download");
		overlayMap.put("Overlay Name", overlayDownloaded);
		overlayMap.put("Source", downloadSource.toString());
		return overlayMap;
	}
	private HashMap<String, String> createStickerDownloadMap() {
		HashMap<String, String> stickerMap = new HashMap<>();
		stickerMap.put("Action","Download");
		stickerMap.put("Sticker Name", stickerDownloaded);
		stickerMap.put("Source", downloadSource.toString());
		return stickerMap;
	}
	private HashMap<String, String> createSocialMediaMap() {
		HashMap<String, String> mediaMap = new HashMap<>();
		mediaMap.put("Type", socialMedia.toString());
		return mediaMap;
	}
	private HashMap<String, String> createRemoveAdsMap() {
		HashMap<String, String> adsMap = new HashMap<>();
		adsMap.put("Store", purchaseType.toString());
		adsMap.put("Location", purchaseLocation.toString());
		adsMap.put("Result", purchaseStatus.getDefinition());
		return adsMap;
	}

	private HashMap<String, String> createScreenSizeMap(){
		HashMap<String, String> screenSizeMap = new HashMap<>();
		screenSizeMap.put("Screen Resolution", String.valueOf(SharedConstants.SCREEN_RESOLUTION) + "dpi");
		screenSizeMap.put("Screen Width", String.valueOf(SharedConstants.SCREEN_WIDTH));
		screenSizeMap.put("Screen Height", String.valueOf(SharedConstants.SCREEN_HEIGHT));
		screenSizeMap.put("Screen Size", String.valueOf(SharedConstants.SCREEN_WIDTH) + " - " + String.valueOf(SharedConstants.SCREEN_HEIGHT));
		// Width over height as a whole percentage, truncated; for example 1080 by 1920 gives
		// 56.25, sent as "56".
		screenSizeMap.put("Screen Ratio", String.valueOf((int) (100*((double)SharedConstants.SCREEN_WIDTH/SharedConstants.SCREEN_HEIGHT))));
		// Integer division happens before the multiply, so SCREEN_RESOLUTION must be nonzero; for
		// example 1080 / 480 = 2, giving "320", and 1080 / 420 also truncates to 2, giving "320".
		screenSizeMap.put("Screen Bucket", String.valueOf(SharedConstants.SCREEN_WIDTH/SharedConstants.SCREEN_RESOLUTION * 160));
		// Any nonzero system bar height is reported as present, "1".
		if (SharedConstants.SYS_BAR_HEIGHT == 0){
			screenSizeMap.put("System Bar Presence", "0");
		}
		else{
			screenSizeMap.put("System Bar Presence", "1");
		}
		return screenSizeMap;
	}
	public HashMap<String, String> getExportMap() {
		return exportMap;
	}
	/**
	 * Unlike the other setters this sends the event at once; all three arguments must be non-null,
	 * since the map calls toString or getDefinition on each.
	 */
	public void setRemoveAdsEvent(PurchaseType _purchaseType, PurchaseLocation _purchaseLocation,
										 BasePurchase.PurchaseStatus _purchaseStatus) {
		purchaseType = _purchaseType;
		purchaseLocation = _purchaseLocation;
		purchaseStatus = _purchaseStatus;
		sendEvent(LocalyticsModel.Events.RemoveAds);
	}
	public void setSocialMedia (SocialMedia _socialMedia){
		this.socialMedia = _socialMedia;
	}
	/**
	 * Only records the download; the caller still has to call sendEvent with BorderDownload, and
	 * the source also overwrites the one used by overlay and sticker downloads.
	 */
	public void setBorderDownloaded(String borderDownloaded, DownloadSource source) {
		this.borderDownloaded = borderDownloaded;
		this.downloadSource = source;
	}
	public void setOverlayDownloaded(String overlayDownload, DownloadSource source) {
		this.overlayDownloaded = overlayDownload;
		this.downloadSource = source;
	}
	public void setStickerDownloaded(String stickerDownload, DownloadSource source) {
		this.stickerDownloaded = stickerDownload;
		this.downloadSource =source;
	}
	/**
	 * Also patches an export map that already exists, so the share target can be set after the
	 * layout was parsed and before the Export event is sent; the argument must be non-null because
	 * its toString is called here.
	 */
	public void setShareMethod(ShareTargets _shareTargets){
		this.shareMethod = _shareTargets;
		if (exportMap != null)
			this.exportMap.put(Exports.ShareMethod.getTag(), this.shareMethod.toString());
	}
	/**
	 * The prefs file and key are named "version" and "hash". The hashtag counts as edited
	 * whenever the stored value differs from the default, including when absent values fall back
	 * to it.
	 */
	private boolean isHashTagEdited(Context context) {

		SharedPreferences pref = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		String tag = pref.getString("hash", SharedConstants.HASHTAG_DEFAULT);
		return !tag.equals(SharedConstants.HASHTAG_DEFAULT);
	}
	/**
	 * Clears the three per-export values kept between screens; the screen-size flag in the same
	 * file is left as is. commit writes synchronously.
	 */
	public static void reset(Context context){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(LocalyticsModel.Exports.CropCount.getTag(), 0);
		editor.putInt(LocalyticsModel.Exports.PictureIndex.getTag(), 0);
		editor.putString(LocalyticsModel.Exports.ImageOrigin.getTag(), "");
		editor.commit();
	}
	/**
	 * Stored under the export tag as the enum name, for example "camera", and read back by
	 * parseLayout at export time.
	 */
	public static void setImageOrigin (Context context, ImageOrigins imageOrigin){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		pref.edit().putString(LocalyticsModel.Exports.ImageOrigin.getTag(), imageOrigin.toString()).commit();
		Logger.i("Set Image Origin to - " + imageOrigin.toString());
	}
	private static String getImageOrigin(Context context){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		return pref.getString(LocalyticsModel.Exports.ImageOrigin.getTag(), "");
	}
	/**
	 * Keeps only the largest index seen; with 3 stored, a new index of 2 changes nothing and 5
	 * replaces it. It can only fall again through reset.
	 */
	public static void setPictureIndex (Context context, int newIndex){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		int oldIndex = pref.getInt(LocalyticsModel.Exports.PictureIndex.getTag(), 0);
		if (newIndex > oldIndex)
			pref.edit().putInt(LocalyticsModel.Exports.PictureIndex.getTag(), newIndex).commit();
	}
	private static int getPictureIndex(Context context){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		return pref.getInt(LocalyticsModel.Exports.PictureIndex.getTag(), 0);
	}
	/**
	 * Reads the stored count, treating a missing key as 0, and writes it back plus one.
	 */
	public static void increaseCropCount(Context context){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		pref.edit().putInt(LocalyticsModel.Exports.CropCount.getTag(), pref.getInt(LocalyticsModel.Exports.CropCount.getTag(), 0) + 1).commit();
	}
	private static int getCropCount(Context context) {
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		return pref.getInt(LocalyticsModel.Exports.CropCount.getTag(), 0);
	}

	/**
	 * The flag is keyed by the ScreenSize event tag in the same preferences file, so callers can
	 * check it to send that event once.
	 */
	public static boolean hasScreenSizeEventSent(Context context){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		return pref.getBoolean(LocalyticsModel.Events.ScreenSize.getTag(), false);
	}
	public static void updateScreenSizeEventSent(Context context, boolean status){
		SharedPreferences pref = context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		pref.edit().putBoolean(LocalyticsModel.Events.ScreenSize.getTag(), status).commit();
	}

	/**
	 * Order matters: adjustment counters are zeroed first, stored and layout-wide values are read
	 * next, and frames are then added up. createExportMap runs last so the map sees every total.
	 */
	private void parseLayout(StitchLayout mLayout, Context context) {
		resetAdjustmentData();

		aspect = mLayout.isInstaSized() ? "Instasize" : "Full";
		collageCount = mLayout.getChildCount();
		borderPackage = mLayout.getmBorderPackageName();
		cropCount = getCropCount(context);
		pictureIndex = getPictureIndex(context);
		resolution = SharedConstants.IMAGE_QUALITY_DIM;
		hashTagEdited = isHashTagEdited(context);
		imageOrigin = getImageOrigin(context);
		this.updateTextData(mLayout);
		this.updateStickerData(mLayout);

		//parse each zView frame.
		ZoomableView zView;
		// Every child of the layout is cast to ZoomableView, so the layout must hold only such
		// views; null children are skipped.
		for (int i = 0; i<collageCount; i++){
			zView = (ZoomableView) mLayout.getChildAt(i);
			if (zView != null){
				updateMediaType(zView);
				updateAdjustmentData(zView);
				updateFilterData(zView);
				updateOverlayData(zView);
			}
		}
		createExportMap();
	}
	private void updateMediaType (ZoomableView zoomableView){
			// Any frame sets the media type to "Photo".
			mediaType = "Photo";
	}
	/**
	 * An adjustment counts only when its value differs from the neutral value, 0 for most types
	 * and -1 for grain and vignette. For example a grain at -1 is ignored while a grain at 0 adds
	 * one to grainCount. Counts add up across all frames.
	 */
	private void updateAdjustmentData (ZoomableView zView){
		if (zView.adjustmentsMap != null && !zView.adjustmentsMap.isEmpty()){
			for (ImageAdjust imAdjust : zView.adjustmentsMap.values()){
				int defaultVal = 0;
				if (imAdjust.getmAdjust() == RSFilterUtil.AdjustType.GRAIN || imAdjust.getmAdjust() == RSFilterUtil.AdjustType.VIGNETTE)
					defaultVal = -1;

				if (imAdjust.getmValue() != defaultVal){
					AdjustUsed = true;
					switch (imAdjust.getmAdjust()){
						case BRIGHTNESS:
							brightnessCount++;
							break;
						case CONTRAST:
							contrastCount++;
							break;
						case EXPOSURE:
							exposureCount++;
							break;
						case GRAIN:
							grainCount++;
							break;
						case HIGHLIGHT:
							highLightCount++;
							break;
						case SATURATION:
							saturationCount++;
							break;
						case SHADOWS:
							shadowsCount++;
							break;
						case SHARPNESS:
							sharpnessCount++;
							break;
						case TINT:
							tintCount++;
							break;
						case VIGNETTE:
							vignetteCount++;
							break;
						case TEMPERATURE:
							warmthCount++;
							break;
					}
				}
			}

		}
	}
	private void resetAdjustmentData (){
		AdjustUsed = false;
		brightnessCount = 0;
		contrastCount=0;
		exposureCount=0;
		grainCount=0;
		highLightCount=0;
		saturationCount=0;
		shadowsCount=0;
		sharpnessCount=0;
		tintCount=0;
		vignetteCount=0;
		warmthCount=0;
	}
	/**
	 * The LUT index is one-based into the filter list, and 0 means no filter; index 3 selects
	 * element 2, and an index past the list size is ignored. filterName keeps the label from the
	 * first frame that has a filter.
	 */
	private void updateFilterData (ZoomableView zView){
		List<Filter> filterData = FilterManager.getData();
		if (zView.mRSFilterLUTIndex > 0 && zView.mRSFilterLUTIndex <= filterData.size()){
			Filter filterInfo = filterData.get(zView.mRSFilterLUTIndex-1);
			if (filterInfo != null){
				filterCount++;
				if (filterName == null || filterName.isEmpty())
					filterName = filterInfo.getLabel();
			}
		}
	}
	private void updateOverlayData (ZoomableView zView){
		OverlayManager.getData();
		// Each frame with an overlay adds one, and overlayPackage keeps the first non-null package
		// name found across frames.
		if (zView.mOverlay != null){
			overlayCount++;
			if (zView.mOverlay.getDLCPackageName() != null && (overlayPackage == null || overlayPackage.isEmpty()))
				overlayPackage = zView.mOverlay.getDLCPackageName();
		}
	}

	/**
	 * textCount is the list size, null items included. The font title comes from the first item
	 * that has a font; the early return then skips the fallback. With texts but no fonts the name
	 * becomes "Default", and with no texts it stays empty.
	 */
	private void updateTextData (StitchLayout mLayout){

		TextOverlay textOverlay = mLayout.getTextOverlay();
		if (textOverlay != null) {
			List<TextItem> textList = textOverlay.getTexts();
			if (textList != null) {
				textCount = textList.size();
				for (TextItem tItem : textList) {
					if (tItem != null && tItem.font != null) {
						this.textFontName = tItem.font.getTitle();
						return;
					}
				}
				if (textCount != 0 && (this.textFontName == null || this.textFontName.isEmpty()))
					this.textFontName = "Default";
			}
		}
	}

	/**
	 * stickerCount is the list size, null items included; stickerPackage takes the first non-null
	 * package name and otherwise stays empty.
	 */
	private void updateStickerData(StitchLayout mLayout){

		StickerOverlay stickerOverlay = mLayout.getStickerOverlay();
		if (stickerOverlay != null) {
			List<StickerItem> stickerList = stickerOverlay.getStickers();
			if (stickerList != null) {
				stickerCount = stickerList.size();
				for (StickerItem sItem : stickerList) {
					if (sItem != null && sItem.stickerPackageName != null) {
						this.stickerPackage = sItem.stickerPackageName;
						break;
					}
				}
			}
		}
	}

	/**
	 * Each value is the custom dimension slot index passed to setCustomDimension.
	 */
	public enum Dimensions {
		Video(0), 
		Border(1), 
		Sticker(2),
		Overlay(3);
		private int value;
		Dimensions(int _val) {
			value = _val;
		}
		public int getValue() {
			return value;
		}
	}
	/**
	 * The enum name itself is sent as the dimension value.
	 */
	public enum Actions {
		Used,
		Viewed,
		Downloaded,
		Deleted
	}
	/**
	 * Each tag is the event name sent to Localytics; the ScreenSize tag also keys the sent flag in
	 * preferences.
	 */
	public enum Events {
		BorderDownload("Border Downloaded"),
		Export("Export"),
		OverlayDownload ("Overlay Downloaded"),
		StickerDownload("Sticker Downloaded"),
		ResolutionSelected ("Resolution Selected"),
		RemoveAds ("Remove Ads"),
		SocialMedia ("Social Media Follow"),
		ScreenSize ("Screen Size");

		private String tag;
		Events (String _tag){
			tag =_tag;
		}
		public String getTag() {
			return tag;
		}
	}
	/**
	 * Each tag is an attribute key in the export map; the CropCount, PictureIndex and ImageOrigin
	 * tags also serve as preference keys for the stored values.
	 */
	public enum Exports{
		Aspect("Aspect"),
		BorderPackage("Border Package"),
		Brightness("Brightness Count"),
		CollageCount("Collage Count"),
		ContrastCount("Contrast Count"),
		CropCount("Crop Count"),
		EditedHashtag("Edited Hashtag"),
		ExposureCount("Exposure Count"),
		FilterCount("Filter Count"),
		FilterName("Filter Name"),
		GrainCount("Grain Count"),
		HighlightCount("Highlight Count"),
		ImageOrigin("Image Origin"),
		MediaType("Media Type"),
		OverlayCount("Overlay Count"),
		OverlayPackage("Overlay Package"),
		PictureIndex("Picture Index"),
		Resolution("Resolution"),
		SaturationCount("Saturation Count"),
		ShadowsCount("Shadows Count"),
		ShareMethod("Share Method"),
		SharpnessCount("Sharpness Count"),
		StickerPackage("Sticker Package"),
		StickersCount("Stickers Count"),
		TextCount("Text Count"),
		TextFontName("Text Font Name"),
		TintCount("Tint Count"),
		VideoLength("Video Length"),
		VignetteCount("Vignette Count"),
		WarmthCount("Warmth Count"),
		AdjustUsed("Adjustments Used");
		private String tag;
		Exports (String _tag){
			tag = _tag;
		}
		public String getTag (){
			return tag;
		}
	}
	/**
	 * The enum name becomes the "Source" attribute of the download events.
	 */
	public enum DownloadSource {
		Tray, 
		Store
	}
	/**
	 * Enum names are sent verbatim, in lower case, as the share method attribute.
	 */
	public enum ShareTargets {
		gallery,
		message,
		email,
		twitter,
		facebook, 
		instagram,
		weibo,
		tencent,
		whatsapp,
		other
	}
	/**
	 * The enum name becomes the "Type" attribute of the social media event.
	 */
	public enum SocialMedia {
		Twitter,
		Facebook,
		Instagram,
		Weibo
	}
	/**
	 * The enum name becomes the "Store" attribute of the remove-ads event.
	 */
	public enum PurchaseType {
		Amazon,
		Google
	}
	/**
	 * The enum name becomes the "Location" attribute of the remove-ads event.
	 */
	public enum PurchaseLocation {
		SettingsPage,
		NativeAd
	}
	/**
	 * The enum name is stored in preferences and later sent as the image origin of the export.
	 */
	public enum ImageOrigins {
		gridview,
		camera,
		picker,
		share
	}
}
