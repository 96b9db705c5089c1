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
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		} else if (name.endsWith(".webp")) {
			return "image/webp";
		} else if (name.endsWith(".bmp")) {
			return "image/bmp";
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
	 * The selection may compare columns with arguments, joined by AND, e.g.
	 * "bucket_display_name = ?" or "_id=?". The sort order names columns, each ASC or DESC.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Long id = idOf(uri);
		if (id == null) {
			return null;
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		synchronized (MediaStoreProvider.class) {
			scan();
			for (int i = 0; i < indexed.size(); i++) {
				if (id == -1 || id == i + 1) {
					rows.add(row(i + 1, indexed.get(i)));
				}
			}
		}
		if (selection != null && !selection.trim().isEmpty()) {
			String[] terms = selection.trim().split("(?i)\\s+AND\\s+");
			for (int t = 0; t < terms.length; t++) {
				String[] sides = terms[t].split("=");
				if (sides.length != 2 || !sides[1].trim().equals("?") || selectionArgs == null
						|| t >= selectionArgs.length) {
					throw new IllegalArgumentException("Unsupported selection: " + selection);
				}
				int column = columnIndex(sides[0].trim());
				List<Object[]> kept = new ArrayList<Object[]>();
				for (Object[] row : rows) {
					if (column >= 0 && String.valueOf(row[column]).equals(selectionArgs[t])) {
						kept.add(row);
					}
				}
				rows = kept;
			}
		}
		if (sortOrder != null && !sortOrder.trim().isEmpty()) {
			Collections.sort(rows, comparator(sortOrder));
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

	private static Comparator<Object[]> comparator(String sortOrder) {
		final List<int[]> keys = new ArrayList<int[]>();
		for (String term : sortOrder.trim().split("\\s*,\\s*")) {
			String[] words = term.trim().split("\\s+");
			int column = columnIndex(words[0]);
			if (column < 0) {
				throw new IllegalArgumentException("Unknown sort column: " + words[0]);
			}
			boolean descending = words.length > 1 && words[1].equalsIgnoreCase("DESC");
			keys.add(new int[]{column, descending ? -1 : 1});
		}
		return new Comparator<Object[]>() {
			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			public int compare(Object[] a, Object[] b) {
				for (int[] key : keys) {
					int result = ((Comparable) a[key[0]]).compareTo(b[key[0]]) * key[1];
					if (result != 0) {
						return result;
					}
				}
				return Long.compare((Long) a[0], (Long) b[0]);
			}
		};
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
