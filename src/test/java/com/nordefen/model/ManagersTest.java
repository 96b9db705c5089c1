/*
 * Checks the asset managers that turn JSON entries into filters, borders, stickers, overlays and
 * stitches. The first test reads the lists the managers hold, then replaces each manager's static
 * sData with parsed packs to see which ones are offered for download. The second removes one key
 * at a time to show which keys parsing needs. The third loads borders from a one-file assets
 * archive through a replaced app instance to check country filtering, and the last builds folders
 * to drive an asset's download status.
 */
package com.nordefen.model;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.nordefen.BaseApp;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.AppTestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ManagersTest extends AppTestCase {

    @Test
    public void loadsTheAssetListsAndOffersThePacksAfterTheFirstThatDoNotShip() throws Exception {
        // The expected lists fix both the entries and the order that each manager's getData
        // returns.
        assertEquals(Arrays.asList("Sepia", "Mono", "Warm", "Cool", "Fade"), labels(FilterManager.getData()));
        assertEquals(Arrays.asList("Color", "Stripes", "Dots"), titles(BorderManager.getData()));
        assertEquals(Arrays.asList("None", "Hearts", "Stars"), titles(StickerManager.getData()));
        assertEquals(Arrays.asList("None", "Light", "Dust"), titles(OverlayManager.getData()));
        // Stitch 0 of the list held here has a count of 1, meaning one leaf by the rule traced
        // further down.
        assertEquals(1, StitchManager.getStich(0).getCount());

        List<Border> borders = new ArrayList<Border>();
        List<Sticker> stickers = new ArrayList<Sticker>();
        List<OverlayTemplate> overlays = new ArrayList<OverlayTemplate>();
        // The three packs differ only in title and ship flag; only the pack titled Shipped has
        // ship set to true.
        for (String title : new String[]{"First", "Shipped", "Offered"}) {
            JSONObject pack = pack(title).put("ship", title.equals("Shipped"));
            borders.add(BorderManager.parse(pack));
            stickers.add(StickerManager.parse(pack));
            overlays.add(OverlayManager.parse(pack));
        }
        // Replacing sData directly lets getDLCData run over exactly these three packs without
        // reading any file.
        ReflectionHelpers.setStaticField(BorderManager.class, "sData", borders);
        ReflectionHelpers.setStaticField(StickerManager.class, "sData", stickers);
        ReflectionHelpers.setStaticField(OverlayManager.class, "sData", overlays);
        // Only Offered comes back: First is dropped for being first in the list, and Shipped is
        // dropped because its ship flag is true.
        assertEquals(Arrays.asList("Offered"), titles(BorderManager.getDLCData()));
        assertEquals(Arrays.asList("Offered"), titles(StickerManager.getDLCData()));
        assertEquals(Arrays.asList("Offered"), titles(OverlayManager.getDLCData()));

        // a stitch counts the leaves of its nested model; without a model it counts -1
        ReflectionHelpers.setStaticField(StitchManager.class, "sData",
                new JSONArray("[{\"model\": [1, [2, 3], [[4]]]}, {}]"));
        // Leaves 1, 2, 3 and 4 sit at depths one to three, and each counts once, giving 4 whatever
        // its depth.
        assertEquals(4, StitchManager.getStich(0).getCount());
        assertEquals(-1, StitchManager.getStich(1).getCount());
    }

    @Test
    public void everyKeyButTheCountryCodeIsRequired() throws Exception {
        // A pack with no country_code key parses with a null list, not an empty one.
        assertNull(BorderManager.parse(pack("Plain")).getCountryCodeList());
        // The value is split on commas and each part is trimmed, so " US , GB " gives US then GB
        // in that order.
        assertEquals(Arrays.asList("US", "GB"),
                BorderManager.parse(pack("Local").put("country_code", " US , GB ")).getCountryCodeList());

        // Each call names one key the parser must reject when it is missing; the same pack first
        // parses with every key present.
        assertRequired(pack("Border"), "label_text_color", BorderManager::parse);
        assertRequired(pack("Sticker"), "dlc_name", StickerManager::parse);
        assertRequired(pack("Overlay"), "ship", OverlayManager::parse);
        // Filter is built straight from an entry through its constructor, and LUTFileName is
        // required there.
        assertRequired(new JSONObject("{name: 'GPUImageSepiaFilter', adjustVal: 0, label: 'Sepia',"
                + " label_bg_color: '#000000', label_text_color: '#FFFFFF', supportGPUImage: true,"
                + " LUTFileName: 'LUT/sepia.png'}"), "LUTFileName", Filter::new);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void bordersAreKeptForTheirCountriesOnly() throws Exception {
        // The archive mimics a package whose assets folder holds a borders.json of three packs:
        // one with no country list, one for US and DE, and one for US only.
        File apk = temp.newFile("borders.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/borders.json"));
        zip.write(new JSONArray().put(pack("Everywhere")).put(pack("German").put("country_code", "US,DE"))
                .put(pack("American").put("country_code", "US")).toString().getBytes());
        zip.close();
        // A fresh AssetManager with this archive added as its asset path makes the loader read the
        // test borders.json instead of the app's.
        final AssetManager assets = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        // Only getAssets is swapped; resources still come from the test application, so locale
        // qualifiers set on the runtime reach the loader.
        BaseApp device = new BaseApp() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Resources getResources() {
                return app.getResources();
            }
        };
        // Setting sInstance makes code that reaches the app through BaseApp see this device; the
        // finally block puts the test application back even when an assertion fails.
        ReflectionHelpers.setStaticField(BaseApp.class, "sInstance", device);
        try {
            BorderManager.load();
            // With region DE the US-only border is dropped, and the kept borders stay in the
            // file's order.
            assertEquals(Arrays.asList("Everywhere", "German"), titles(BorderManager.getData()));
            // With a language but no region, every border is kept, including the US-only one.
            RuntimeEnvironment.setQualifiers("de");
            BorderManager.load();
            assertEquals(Arrays.asList("Everywhere", "German", "American"), titles(BorderManager.getData()));
        } finally {
            ReflectionHelpers.setStaticField(BaseApp.class, "sInstance", app);
        }
    }

    @Test
    public void aPackIsDownloadedWhenItsFolderExistsAndCompleteWithItsThumbnails() {
        // The status depends on two folders named by the title under the category: the pack folder
        // in the files dir and a thumbnail folder under the thumbnail save path.
        Asset asset = new Asset();
        asset.setTitle("Dots");
        File pack = new File(app.getFilesDir(), "Borders/Dots");
        File thumbs = new File(Util.getSaveFolderPath(Util.SaveFileType.Thumb), "Borders/Dots");
        thumbs.mkdirs();
        asset.CheckDownLoadStatus(app, "Borders");
        // Thumbnails alone, without the pack folder, still count as not downloaded.
        assertEquals(Asset.DownloadStatus.NotDownloaded, asset.getDownloadStatus());
        thumbs.delete();
        pack.mkdirs();
        asset.CheckDownLoadStatus(app, "Borders");
        // The pack folder without thumbnails gives NoThumbs.
        assertEquals(Asset.DownloadStatus.NoThumbs, asset.getDownloadStatus());
        thumbs.mkdirs();
        asset.CheckDownLoadStatus(app, "Borders");
        // With both folders present the status is Downloaded; the same Asset is checked each time,
        // so the status is recomputed on every call.
        assertEquals(Asset.DownloadStatus.Downloaded, asset.getDownloadStatus());
    }

    /**
     * An entry with every key the border, sticker and overlay lists read.
     */
    private static JSONObject pack(String title) throws JSONException {
        // Using the title for name and dlc_name too, and %d patterns with count 3, gives each
        // parser every value it reads; callers add country_code or change ship with put.
        return new JSONObject().put("title", title).put("name", title).put("dlc_name", title).put("count", 3)
                .put("filename", title + "_%d.png").put("thumbnail", title + "_%d.png").put("tray_cover", title + "_1.png")
                .put("store_cover", "Store/%s.png").put("price", 0).put("label_bg_color", "#000000")
                .put("label_text_color", "#FFFFFF").put("ship", false);
    }

    /**
     * Lets constructors and static parse methods with different return types be passed as one
     * method reference.
     */
    interface Parser {
        Object parse(JSONObject entry) throws Exception;
    }

    /**
     * The entry is parsed whole first, so a later failure is pinned on the removed key. Without
     * that key the parse must throw JSONException, and any other exception ends the test. The key
     * is removed from the caller's object in place.
     */
    private static void assertRequired(JSONObject entry, String key, Parser parser) throws Exception {
        parser.parse(entry);
        entry.remove(key);
        try {
            parser.parse(entry);
            fail("parsed without " + key);
        } catch (JSONException expected) {
        }
    }

    /**
     * Collects titles in list order so that assertions compare both content and order.
     */
    private static List<String> titles(List<? extends Asset> assets) {
        List<String> titles = new ArrayList<String>();
        for (Asset asset : assets) {
            titles.add(asset.getTitle());
        }
        return titles;
    }

    private static List<String> labels(List<Filter> filters) {
        List<String> labels = new ArrayList<String>();
        for (Filter filter : filters) {
            labels.add(filter.getLabel());
        }
        return labels;
    }
}
