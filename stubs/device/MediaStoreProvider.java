// Stand-in for the device's MediaStore images provider (authority "media"): the image files of one folder, for the start and the tests.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Serves content://media/external/images/media and .../media/&lt;id&gt;. Register it in Robolectric
 * with {@code Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY)}
 * after {@link #setFolder(File)}.
 * <p>
 * Like the device's index, ids stay with their files: files added to the folder get the next ids
 * at the next query, and a file deleted from the folder keeps its row, but opening it fails.
 * Ids are given in order of modification time, then name.
 */
public class MediaStoreProvider extends ContentProvider {

	public static final String AUTHORITY = "media";

	private static final String IMAGES_PATH = "/external/images/media";
	private static final String[] COLUMNS = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.ORIENTATION};

	private static File folder;
	/**
	 * The file of id n is at index n - 1.
	 */
	private static final List<File> indexed = new ArrayList<File>();

	/**
	 * Points the provider at the folder of photos and starts a fresh index.
	 */
	public static synchronized void setFolder(File photoFolder) {
		folder = photoFolder;
		indexed.clear();
		scan();
	}

	private static synchronized void scan() {
		if (folder == null) {
			return;
		}
		File[] files = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && mimeType(file) != null && !indexed.contains(file);
			}
		});
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				int byTime = Long.compare(a.lastModified(), b.lastModified());
				return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
			}
		});
		indexed.addAll(Arrays.asList(files));
	}

	private static String mimeType(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (name.endsWith(".png")) {
			return "image/png";
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Null for a Uri outside the images table; otherwise the id given in the Uri, or -1 for the
	 * whole table.
	 */
	private static Long idOf(Uri uri) {
		String path = uri.getPath();
		if (path == null || !path.startsWith(IMAGES_PATH)) {
			return null;
		}
		String rest = path.substring(IMAGES_PATH.length());
		if (rest.isEmpty() || rest.equals("/")) {
			return -1L;
		}
		try {
			return Long.parseLong(rest.substring(1));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static synchronized File fileOf(long id) {
		// files added since the last look get their ids here too, as the device indexes new photos
		if (id > indexed.size()) {
			scan();
		}
		return id >= 1 && id <= indexed.size() ? indexed.get((int) id - 1) : null;
	}

	private static Object[] row(long id, File file) {
		long modified = file.lastModified();
		return new Object[]{id, file.getName(), file.getAbsolutePath(), mimeType(file),
				modified / 1000, modified / 1000, modified, file.getParentFile().getName(), 0};
	}

	/**
	 * The selection compares one column with its argument, e.g. "bucket_display_name = ?" or
	 * "_id=?"; the sort order names one column, ASC or DESC.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Long id = idOf(uri);
		if (id == null) {
			return null;
		}
		int selected = selection == null ? -1 : columnIndex(selection.split("=")[0].trim());
		List<Object[]> rows = new ArrayList<Object[]>();
		synchronized (MediaStoreProvider.class) {
			scan();
			for (int i = 0; i < indexed.size(); i++) {
				Object[] row = row(i + 1, indexed.get(i));
				if ((id == -1 || id == i + 1)
						&& (selection == null || String.valueOf(row[selected]).equals(selectionArgs[0]))) {
					rows.add(row);
				}
			}
		}
		if (sortOrder != null) {
			final String[] words = sortOrder.trim().split("\\s+");
			final int column = columnIndex(words[0]);
			final int direction = words.length > 1 && words[1].equalsIgnoreCase("DESC") ? -1 : 1;
			Collections.sort(rows, new Comparator<Object[]>() {
				@Override
				@SuppressWarnings({"unchecked", "rawtypes"})
				public int compare(Object[] a, Object[] b) {
					int result = ((Comparable) a[column]).compareTo(b[column]) * direction;
					return result != 0 ? result : Long.compare((Long) a[0], (Long) b[0]);
				}
			});
		}

		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns, rows.size());
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				int column = columnIndex(columns[c]);
				values[c] = column >= 0 ? row[column] : null;
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private static int columnIndex(String name) {
		return Arrays.asList(COLUMNS).indexOf(name);
	}

	@Override
	public String getType(Uri uri) {
		Long id = idOf(uri);
		if (id == null) {
			return null;
		}
		if (id == -1) {
			return "vnd.android.cursor.dir/image";
		}
		File file = fileOf(id);
		return file == null ? null : mimeType(file);
	}

	/**
	 * Read only. Thumbnail requests (openTypedAssetFile with "image/*") also end here and get the
	 * whole photo, which the caller scales down.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Long id = idOf(uri);
		File file = id == null ? null : fileOf(id);
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException("No image for " + uri);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The photo folder is read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The photo folder is read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The photo folder is read only");
	}
}
