package com.lantaren.nfctime;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The device's part under Robolectric: an NFC reader that hands a scanned tag to the running
 * MainActivity, and the person who answers its dialog.
 */
class Host {

    // id in hex; door null for a tag without an NDEF text record
    static void scan(ActivityController<MainActivity> controller, String id, String door, ActionTyp action) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        byte[] bytes = new byte[id.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        }
        intent.putExtra(NfcAdapter.EXTRA_ID, bytes);
        if (door != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                    new Parcelable[] { new NdefMessage(NdefRecord.createTextRecord("en", door)) });
        }
        controller.newIntent(intent);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(action.ordinal());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
