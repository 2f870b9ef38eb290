// Stand-in for WhatsApp's sticker whitelist provider, since WhatsApp can't run here. It answers
// from the pack identifiers that it holds.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class WhitelistProvider extends ContentProvider {

    private List<String> added;

    // Marks the WhatsApp package as installed and registers its provider, holding these packs.
    public static void install(Context context, String whatsappPackage, String... identifiers) {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = whatsappPackage;
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        Robolectric.setupContentProvider(WhitelistProvider.class, whatsappPackage + ".provider.sticker_whitelist_check").added = Arrays.asList(identifiers);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        cursor.addRow(new Object[]{added.contains(uri.getQueryParameter("identifier")) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
