/*
 * Exercises Chat's media features in Robolectric against the server held by the fixture. The +
 * button opens a four-item sheet, and each item starts a picker for a result with its own request
 * code. The tests answer that picker by registering bytes under a content URI and handing the
 * result back to the activity. They then wait for the message to reach the server's messages paths
 * and check its type, the uploaded bytes, the recent-chat text and the list row. Other tests cover
 * a permission refusal, the full-screen image dialog, and video download into "Mobile Chat" on
 * external storage, including a failed download.
 */
package com.mibevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MediaTest extends Fixture {

    /**
     * Grants storage and camera before the chat opens, so a tap on + goes straight to the sheet;
     * refusedPermissionsShowTheSnackbar opens without grants and gets a permission request
     * instead.
     */
    private Chat chatWithPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return openChat(ANN, "Ann", BOB, "Bob");
    }

    /** Taps the + button and the sheet's item; gives the picker started. */
    private static ShadowActivity.IntentForResult choose(Chat chat, int item, int requestCode) {
        chat.findViewById(R.id.img_plua).performClick();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The sheet must hold four items. The tests use item 0 (request code 1, image), item 1
        // (request code 3, picked video) and item 3 (request code 4, camera video).
        assertEquals(4, sheet.getCount());
        sheet.performItemClick(null, item, item);
        // Takes the started intent off Robolectric's queue and checks its request code, so a sheet
        // item that routes to the wrong picker fails here rather than later.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        return picker;
    }

    /** Picks bytes through the + button, the sheet's item and the picker's answer; gives the message sent. */
    private static Map<?, ?> pick(Chat chat, int item, int requestCode, byte[] bytes) throws Exception {
        ShadowActivity.IntentForResult picker = choose(chat, item, requestCode);
        // Building the URI from the request code gives each kind of pick its own content URI. The
        // app, and the upload it starts, read the registered bytes through the content resolver.
        Uri uri = Uri.parse("content://media/external/" + requestCode);
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The receiver's copy appearing is the signal that the send finished; the sender's copy is
        // then read, and its first child is taken because the chat holds only this one message.
        await(() -> server.get("messages/" + BOB + "/" + ANN) != null);
        return (Map<?, ?>) ((Map<?, ?>) server.get("messages/" + ANN + "/" + BOB)).values().iterator().next();
    }

    @Test
    public void pickedImageIsUploadedAndShowsAsAnImageRow() throws Exception {
        Chat chat = chatWithPermissions();
        Map<?, ?> message = pick(chat, 0, 1, new byte[]{1, 2, 3});
        // A picked image is stored with type "2" and its URL under chat_img.
        assertEquals("2", message.get("type"));
        String url = (String) message.get("chat_img");
        // Uploads land in a folder named after the sender's display name, here "Ann".
        assertTrue(url.startsWith(server.url() + "storage/images/chat/Ann/"));
        // Downloading the URL back proves the upload stored exactly the picked bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, new URL(url).openStream().readAllBytes());
        // Both sides' recent entries show the text "Image File", not the URL.
        await(() -> "Image File".equals(server.get("recent/" + BOB + "/" + ANN + "/message")));
        assertEquals("Image File", server.get("recent/" + ANN + "/" + BOB + "/message"));
        row(chat, 1, 0);
        ChatMessage row = (ChatMessage) ((ListView) chat.findViewById(R.id.chat_list_view)).getAdapter().getItem(0);
        // The list row uses view type 2, matching the message type, and carries the image URL as
        // its text.
        assertEquals(2, row.getViewType());
        assertEquals(url, row.getMessages());
    }

    @Test
    public void beforeApi23PlusShowsTheSheet() {
        Chat chat = chatWithPermissions();
        // With SDK_INT at 22 the app skips runtime permissions and shows the sheet directly. The
        // field is static, so finally puts it back to 35 to keep later tests from running at the
        // lowered value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            choose(chat, 0, 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void recordedVideoIsUploadedUpToTenMegabytes() throws Exception {
        Chat chat = chatWithPermissions();
        ShadowActivity.IntentForResult camera = choose(chat, 3, 4);
        // An OK result without data must be absorbed without an error before the real answer
        // arrives.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        File video = File.createTempFile("video", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // 11 << 20 is 11 × 1,048,576 = 11,534,336 bytes, just over the 10 MB limit, so the app
            // must refuse it with a toast. setLength sizes the file without writing its contents.
            file.setLength(11 << 20);
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals("please select maximum of 10 mb", ShadowToast.getTextOfLatestToast());
        // The same file, cut to two bytes, is then under the limit and goes through with the same
        // camera intent.
        Files.write(video.toPath(), new byte[]{4, 5});
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        await(() -> server.get("messages/" + BOB + "/" + ANN) != null);
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) server.get("messages/" + ANN + "/" + BOB)).values().iterator().next();
        // Videos are stored with type "3" and their URL under chat_vid.
        assertEquals("3", message.get("type"));
        assertArrayEquals(new byte[]{4, 5}, new URL((String) message.get("chat_vid")).openStream().readAllBytes());
    }

    @Test
    public void refusedPermissionsShowTheSnackbar() {
        // No permissions are granted, so a tap on + asks for them instead of opening the sheet.
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        chat.findViewById(R.id.img_plua).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Chat.PERMISSIONS_MULTIPLE_REQUEST, request.requestCode);
        // Robolectric records the request but never answers it, so the denial is delivered by
        // calling the callback directly.
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The snackbar is shown through the main looper, so the looper is drained before the
        // snackbar's text view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = chat.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Please Grant Permissions to upload media", snackbar.getText().toString());
    }

    @Test
    public void imageRowOpensFullScreenUntilClosed() throws Exception {
        // The image message is seeded before the chat opens, so the first row is an image row from
        // Bob.
        server.set("messages/" + ANN + "/" + BOB + "/k1", message("Bob", "2", server.url() + "storage/a.png", "1700000000"));
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        row(chat, 1, 0).findViewById(R.id.img_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.full_image));
        dialog.findViewById(R.id.close_image_dialog).performClick();
        // The close button must dismiss the same dialog that the image tap opened.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoIsDownloadedIntoMobileChatThenPlayed() throws Exception {
        Chat chat = chatWithPermissions();
        Map<?, ?> message = pick(chat, 1, 3, new byte[]{7, 8, 9});
        assertEquals("3", message.get("type"));
        View row = row(chat, 1, 0), player = row.findViewById(R.id.VideoView);
        // A video that has not yet been saved locally shows the download layout and hides the
        // player.
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_video_layout).getVisibility());
        row.findViewById(R.id.download_card).performClick();
        // The download runs off the main thread, and the player turning visible marks its end; the
        // download layout is hidden by then.
        await(() -> player.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.download_video_layout).getVisibility());
        String name = Uri.parse((String) message.get("chat_vid")).getLastPathSegment();
        // The file is named after the last path segment of the URL and stored under "Mobile Chat"
        // on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Mobile Chat/" + name);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(file.toPath()));
        // A fresh lookup of the row still shows the player, so the row treats an
        // already-downloaded file as playable.
        assertEquals(View.VISIBLE, row(chat, 1, 0).findViewById(R.id.VideoView).getVisibility());
    }

    @Test
    public void failedDownloadOffersTheDownloadAgain() throws Exception {
        // missing.mp4 was never uploaded, so the download request fails.
        server.set("messages/" + ANN + "/" + BOB + "/k1", message("Bob", "3", server.url() + "storage/missing.mp4", "1700000000"));
        Chat chat = chatWithPermissions();
        View row = row(chat, 1, 0), card = row.findViewById(R.id.download_card);
        card.performClick();
        await(() -> card.getVisibility() == View.VISIBLE);
        // After the failure the row goes back to offering the download card, with neither the
        // progress bar nor the player showing.
        assertEquals(View.GONE, row.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.VideoView).getVisibility());
        assertEquals("Unable to download", ShadowToast.getTextOfLatestToast());
        // No partial file may be left behind, or a later bind could take it for a finished
        // download.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Mobile Chat/missing.mp4").exists());
    }
}
