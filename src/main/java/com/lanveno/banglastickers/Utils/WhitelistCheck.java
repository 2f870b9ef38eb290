/*
 * Looks a pack up through a content provider query in each WhatsApp package present on the device,
 * stopping at the first one that answers 1.
 */
package com.lanveno.banglastickers.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public class WhitelistCheck {

    // This app's sticker provider authority, which WhatsApp knows the packs by.
    private static final String STICKER_PROVIDER_AUTHORITY = "com.lanveno.banglastickers.stickercontentprovider";
    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    // True when an installed WhatsApp, consumer or business, reports the pack as added.
    public static boolean isWhitelisted(Context context, String identifier) {
        for (String whatsappPackage : WHATSAPP_PACKAGES) {
            try {
                // A package that is not installed throws here and is skipped without any query.
                context.getPackageManager().getPackageInfo(whatsappPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // The query names this app's authority and the pack identifier as URI parameters on
            // the is_whitelisted path.
            Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(whatsappPackage + ".provider.sticker_whitelist_check")
                    .appendPath("is_whitelisted")
                    .appendQueryParameter("authority", STICKER_PROVIDER_AUTHORITY)
                    .appendQueryParameter("identifier", identifier)
                    .build();
            // Try-with-resources closes the cursor on every exit and accepts a null one.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                // Only a first row whose result column is 1 counts; an empty or null cursor, or
                // any other value, moves on to the next package, and a missing column throws.
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
