/*
 * Renders a chat conversation in a list, picking one of six row layouts for each message from its
 * view type: text, image or video, each in two variants. getView binds a recycled row through a
 * holder for its type, shows the message's second-based timestamp as a clock time, and for type 1
 * rows keeps a database listener that turns the read tick green. Tapping an image row opens it in
 * a full-screen dialog. Video rows look for a file named after the URL's last segment in a "Mobile
 * Chat" folder on external storage; if it is missing they show a download card, and startDownload
 * with DownloadTask fetch the file and swap the card for the player. isLocallyAvailableOrNot,
 * getLocalString and startDownload all build the same file name from the URL, so a finished
 * download is found on later binds.
 */
package com.mibevel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mibevel.widgets.AndroidUtilities;
import com.mibevel.widgets.Emoji;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MoviesAdapter extends BaseAdapter {
    String VideoURL = "";
    /**
     * The constructor keeps the caller's list itself, so the caller's changes to it and the
     * URL-to-path rewrites getView makes in its messages are seen on later binds.
     */
    private ArrayList<ChatMessage> chatMessages;
    private Context context;
    public MoviesAdapter(ArrayList<ChatMessage> chatMessages, Context context) {
        this.chatMessages = chatMessages;
        this.context = context;
    }
    @Override
    public int getCount() {
        return chatMessages.size();
    }
    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Row ids are positions, so a message's id changes when messages are inserted before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to lie between 0 and this count minus 1;
        // returning 7 admits types 1 to 6, and slot 0 is never used.
        return 7;
    }

    /**
     * Each branch inflates its layout only when no recycled row is passed, and otherwise takes the
     * holder from the row's tag; ListView recycles rows only within one view type, which keeps
     * each holder cast valid. Only types 1 to 6 build a row, and for any other type rowView stays
     * null. Every branch reads getTimes as whole seconds with Long.parseLong, which throws
     * NumberFormatException on text that is not a number.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage chatMessage = chatMessages.get(position);
         int type = chatMessage.getViewType();
        View rowView = null;
        ViewHolder1 viewHolder1;
        ViewHolder2 viewHolder2;
        ViewHolder3 viewHolder3;
        ViewHolder4 viewHolder4;
        ViewHolder5 viewHolder5;
        ViewHolder6 viewHolder6;
        if (type == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);
                viewHolder1 = new ViewHolder1();
                viewHolder1.messageTextView = convertView.findViewById(R.id.textview_message);
                viewHolder1.timeTextView = convertView.findViewById(R.id.textview_time);
                viewHolder1.messageStatus = convertView.findViewById(R.id.user_reply_status);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1)convertView.getTag();
            }
            rowView = convertView;
            String message=chatMessage.getMessages();
            // The text goes through Emoji.replaceEmoji sized for 16 dp and then through
            // Html.fromHtml. The twelve &#160; entities become non-breaking spaces, which HTML
            // whitespace collapsing does not remove, so the message always ends in trailing blank
            // space.
            viewHolder1.messageTextView.setText(Html.fromHtml(Emoji.replaceEmoji(message, viewHolder1.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)) +" &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;" ));
            String times =chatMessage.getTimes();
            long timestmp = Long.parseLong(times);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            // Timestamps are stored in seconds, and multiplying by 1000 gives the milliseconds
            // Calendar expects: 90 becomes 90000.
            cal.setTimeInMillis(timestmp * 1000L);
            String date = DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
            String[] dateParts = date.split("\\s+");
            // The pattern gives three space-separated parts: date, clock time and AM/PM marker.
            // Parts 1 and 2 give a value such as 02:30 PM, and the date is dropped.
            String time = dateParts[1] + " "+dateParts[2];
            viewHolder1.timeTextView.setText(time);
            // Read status "0" shows the grey tick and "1" the green one; any other value leaves
            // whatever image the recycled row showed last.
            if(chatMessage.getReadstatus().equals("0")){
                viewHolder1.messageStatus.setImageResource(R.drawable.graeytik);
            }
            else if(chatMessage.getReadstatus().equals("1")){
                viewHolder1.messageStatus.setImageResource(R.drawable.greentik);
            }
            // A recycled row still carries the listener for the message it showed before. Removing
            // it first stops that older message's status changes from repainting this row's tick,
            // and stops listeners from piling up on reused rows.
            if (viewHolder1.statusReference != null) {
                viewHolder1.statusReference.removeEventListener(viewHolder1.statusListener);
            }
            // Switch to the green tick once the message is marked as read
            viewHolder1.statusReference = FirebaseDatabase.getInstance().getReference().child("messages").child(SPUser.getValue(context,"mobile")).child(SPUser.getValue(context,"chtmobile")).child(chatMessage.getKey());
            viewHolder1.statusListener = viewHolder1.statusReference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Any changed child whose value prints as "1" turns the tick green; other
                    // changes are only logged, and this callback never turns a tick back to grey.
                    Log.v("MoviesAdapter",dataSnapshot.getValue().toString());
                    if(dataSnapshot.getValue().toString().equals("1")){
                        viewHolder1.messageStatus.setImageResource(R.drawable.greentik);
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        else if (chatMessage.getViewType() == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user2_itemb, null, false);
                viewHolder2 = new ViewHolder2();
                viewHolder2.imgMessage = convertView.findViewById(R.id.img_message);
                viewHolder2.timeTextView = convertView.findViewById(R.id.textview_time);
                viewHolder2.messageStatus = convertView.findViewById(R.id.user_reply_status);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2)convertView.getTag();
            }
            rowView = convertView;
            // The message text is loaded as an image URL scaled to 400 by 400 pixels; type 4 rows
            // use 500 by 500 and the dialog uses 600 by 600.
            Glide.with(context).load(chatMessage.getMessages()).apply(new RequestOptions().override(400,400)).into(viewHolder2.imgMessage);
            viewHolder2.imgMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is set again on every bind, so a recycled row opens the
                    // image of the message it now shows.
                    showImageOnDialog(chatMessage.getMessages());
                }
            });
            String times =chatMessage.getTimes();
            long timestmp = Long.parseLong(times);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestmp * 1000L);
            String date = DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
            String[] dateParts = date.split("\\s+");
            String time = dateParts[1] + " "+dateParts[2];
            viewHolder2.timeTextView.setText(time);
        }

        else if (chatMessage.getViewType() == 3) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, null, false);
                viewHolder3 = new ViewHolder3();
                viewHolder3.messageTextView = convertView.findViewById(R.id.textview_message);
                viewHolder3.timeTextView = convertView.findViewById(R.id.textview_time);
                convertView.setTag(viewHolder3);
            } else {
                viewHolder3 = (ViewHolder3)convertView.getTag();
            }
            rowView = convertView;
            String message=chatMessage.getMessages();
            // Same text handling as type 1 rows, but with no read tick and no database listener.
            viewHolder3.messageTextView.setText(Html.fromHtml(Emoji.replaceEmoji(message, viewHolder3.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)) +" &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;" ));
            String times =chatMessage.getTimes();
            long timestmp = Long.parseLong(times);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestmp * 1000L);
            String date = DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
            String[] dateParts = date.split("\\s+");
            String time = dateParts[1] + " "+dateParts[2];
            viewHolder3.timeTextView.setText(time);
        }

        else if (chatMessage.getViewType() == 4) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user1_itemb, null, false);
                viewHolder4 = new ViewHolder4();
                viewHolder4.timeTextView = convertView.findViewById(R.id.textview_time);
                viewHolder4.imgMessage = convertView.findViewById(R.id.img_message);
                convertView.setTag(viewHolder4);
            } else {
                viewHolder4 = (ViewHolder4)convertView.getTag();
            }
            rowView = convertView;
            Glide.with(context).load(chatMessage.getMessages()).apply(new RequestOptions().override(500,500)).into(viewHolder4.imgMessage);
            viewHolder4.imgMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageOnDialog(chatMessage.getMessages());
                }
            });
            String times =chatMessage.getTimes();
            long timestmp = Long.parseLong(times);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestmp * 1000L);
            String date = DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
            String[] dateParts = date.split("\\s+");
            String time = dateParts[1] + " "+dateParts[2];
            viewHolder4.timeTextView.setText(time);

        }



        else if (chatMessage.getViewType() == 5) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user2_itemc, null, false);
                viewHolder5 = new ViewHolder5();
                viewHolder5.timeTextView = convertView.findViewById(R.id.textview_time);
                viewHolder5.videoPlayer = convertView.findViewById(R.id.VideoView);
                viewHolder5.Playbutton = convertView.findViewById(R.id.play_button);
                viewHolder5.progressBar = convertView.findViewById(R.id.progressbar);
                viewHolder5.downloadVideoLayout = convertView.findViewById(R.id.download_video_layout);
                viewHolder5.thumbnailImage = convertView.findViewById(R.id.thumbnail_image);
                viewHolder5.sizeText =convertView.findViewById(R.id.size_text);
                viewHolder5.downloadCard =convertView.findViewById(R.id.download_card);
                convertView.setTag(viewHolder5);
            } else {
                viewHolder5 = (ViewHolder5)convertView.getTag();
            }
            rowView = convertView;
            // The player is first set up with the message text as it is; if a local copy exists,
            // it is set up again below with the file path.
            viewHolder5.videoPlayer.setUp(chatMessage.getMessages(),0,"");
            String times =chatMessage.getTimes();
            long timestmp = Long.parseLong(times);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestmp * 1000L);
            String date = DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
            String[] dateParts = date.split("\\s+");
            String time = dateParts[1] + " "+dateParts[2];
            viewHolder5.timeTextView.setText(time);
            // If the message's file already exists in the download folder, the player is shown;
            // otherwise the download layout replaces it.
            if(isLocallyAvailableOrNot(chatMessage.getMessages())){
                viewHolder5.videoPlayer.setVisibility(View.VISIBLE);
                viewHolder5.downloadVideoLayout.setVisibility(View.GONE);
                // This rewrites the message in the shared list to the file's absolute path. On
                // later binds that path's last segment is the same file name, so the lookup still
                // succeeds and getLocalString returns the same path again.
                chatMessage.setMessages(getLocalString(chatMessage.getMessages()));
                viewHolder5.videoPlayer.setUp(chatMessage.getMessages(),0,"");
            }
            else {
                viewHolder5.videoPlayer.setVisibility(View.GONE);
                viewHolder5.downloadVideoLayout.setVisibility(View.VISIBLE);
            }

            viewHolder5.downloadCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null message only gets a toast. Otherwise the card is hidden, the progress
                    // bar is shown, and the row's views go to startDownload, which restores or
                    // replaces them when it finishes.
                    if(chatMessage.getMessages() != null) {
                        viewHolder5.progressBar.setVisibility(View.VISIBLE);
                        viewHolder5.downloadCard.setVisibility(View.GONE);
                        startDownload(chatMessage.getMessages(), viewHolder5.progressBar,viewHolder5.downloadVideoLayout,viewHolder5.videoPlayer);
                    }else {
                        Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        else if (chatMessage.getViewType() == 6) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_user1_itemc, null, false);
                viewHolder6 = new ViewHolder6();
                viewHolder6.timeTextView = convertView.findViewById(R.id.textview_time);
                viewHolder6.videoPlayer = convertView.findViewById(R.id.VideoView);
                viewHolder6.Playbutton = convertView.findViewById(R.id.play_button);
                viewHolder6.progressBar = convertView.findViewById(R.id.progressbar);
                viewHolder6.downloadVideoLayout = convertView.findViewById(R.id.download_video_layout);
                viewHolder6.thumbnailImage = convertView.findViewById(R.id.thumbnail_image);
                viewHolder6.sizeText =convertView.findViewById(R.id.size_text);
                viewHolder6.downloadCard =convertView.findViewById(R.id.download_card);
                convertView.setTag(viewHolder6);
            } else {
                viewHolder6 = (ViewHolder6)convertView.getTag();
            }
            rowView = convertView;
            String times =chatMessage.getTimes();
            long timestmp = Long.parseLong(times);
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timestmp * 1000L);
            String date = DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
            String[] dateParts = date.split("\\s+");
            String time = dateParts[1] + " "+dateParts[2];
            viewHolder6.timeTextView.setText(time);

            // Same local-copy check as type 5 rows, but these rows set up the player only when the
            // file is present.
            if(isLocallyAvailableOrNot(chatMessage.getMessages())){
                viewHolder6.videoPlayer.setVisibility(View.VISIBLE);
                viewHolder6.downloadVideoLayout.setVisibility(View.GONE);
                chatMessage.setMessages(getLocalString(chatMessage.getMessages()));
                viewHolder6.videoPlayer.setUp(chatMessage.getMessages(),0,"");
            }
            else {
                viewHolder6.videoPlayer.setVisibility(View.GONE);
                viewHolder6.downloadVideoLayout.setVisibility(View.VISIBLE);
            }

            viewHolder6.downloadCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chatMessage.getMessages() != null) {
                        viewHolder6.progressBar.setVisibility(View.VISIBLE);
                        viewHolder6.downloadCard.setVisibility(View.GONE);
                        startDownload(chatMessage.getMessages(), viewHolder6.progressBar,viewHolder6.downloadVideoLayout,viewHolder6.videoPlayer);
                    }else {
                        Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return rowView;
    }
    @Override
    public int getItemViewType(int position) {
        // Must match the types getView branches on and stay below getViewTypeCount.
        return chatMessages.get(position).getViewType();
    }
    /**
     * Holder for type 1 rows. statusReference and statusListener remember the database listener
     * attached at the last bind, so it can be removed when the row is reused.
     */
    private class ViewHolder1 {
        public TextView messageTextView;
        public TextView timeTextView;
        public ImageView messageStatus;
        public DatabaseReference statusReference;
        public ChildEventListener statusListener;
    }

    private class ViewHolder2 {
        public ImageView imgMessage;
        public TextView timeTextView;
        public ImageView messageStatus;
    }

    private class ViewHolder3 {
        public TextView messageTextView;
        public TextView timeTextView;
    }

    private class ViewHolder4 {
        public ImageView imgMessage;
        public TextView timeTextView;
    }

    /**
     * Holder for video rows; downloadVideoLayout contains the download card, which is found by id
     * to show it again after a failed download.
     */
    private class ViewHolder5 {
        public JCVideoPlayerStandard videoPlayer;
        public TextView timeTextView;
        public ImageButton Playbutton;
        public ProgressBar progressBar;
        private RelativeLayout downloadVideoLayout;
        private ImageView thumbnailImage;
        private TextView sizeText;
        private CardView downloadCard;
    }

    private class ViewHolder6 {
        public JCVideoPlayerStandard videoPlayer;
        public TextView timeTextView;
        public ImageButton Playbutton;
        public ProgressBar progressBar;
        private RelativeLayout downloadVideoLayout;
        private ImageView thumbnailImage;
        private TextView sizeText;
        private CardView downloadCard;
    }
    /**
     * Shows the image at a URL in a dialog with the full-screen style; its close button dismisses
     * the dialog.
     */
    private void showImageOnDialog(String image) {
        final Dialog dialog = new Dialog(context,R.style.full_screen_dialog);
        dialog.setContentView(R.layout.dialog_full_image);
        final ImageView imageView = dialog.findViewById(R.id.full_image);
        final ImageButton close_dialog = dialog.findViewById(R.id.close_image_dialog);
        Glide.with(context).load(image).apply(new RequestOptions().override(600,600)).into(imageView);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // This runs after show() and copies the window's current attributes, so only the size
        // changes: full width, with the height wrapped to the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if(window != null){
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }
    private void startDownload(String messages, ProgressBar progressBar, RelativeLayout downloadVideoLayout ,JCVideoPlayerStandard videoPlayer) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, "Mobile Chat");

        if (!myDir.exists()) {
            myDir.mkdir();
        }
        // The file name is the URL's last slash-separated segment, so .../videos/clip.mp4 gives
        // clip.mp4, and any query string stays part of the name.
        String[] segments = splitBySlash(messages);
        File file = new File(myDir,segments[segments.length -1]);


        // If the empty target file cannot be created, the progress bar is hidden, the download
        // card is shown again for a retry, and no task starts.
        try {
            file.createNewFile();
            new DownloadTask(context,file.getAbsolutePath(),messages,progressBar,downloadVideoLayout,videoPlayer).execute();
        } catch (IOException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            downloadVideoLayout.findViewById(R.id.download_card).setVisibility(View.VISIBLE);
        }
    }
   /**
    * Copies one URL to a file path off the main thread, then updates the views of the row that was
    * clicked, on the main thread.
    */
   @SuppressLint("StaticFieldLeak")
   private class DownloadTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String fileUrl, file;
        private ProgressBar progressBar;
        private RelativeLayout downloadLayout;
       private JCVideoPlayerStandard videoPlayer;
       /**
        * Set when any exception stops the download; it is read in onPostExecute, which runs after
        * doInBackground has returned.
        */
       private boolean failed;

        DownloadTask(Context context,String file,String fileUrl,ProgressBar progressBar,RelativeLayout downloadLayout, JCVideoPlayerStandard videoPlayer){
            this.context = context;
            this.fileUrl = fileUrl;
            this.file = file;
            this.progressBar =progressBar;
            this.videoPlayer = videoPlayer;
            this.downloadLayout = downloadLayout;
        }
        @Override
        protected Void doInBackground(Void... params) {
            OutputStream output = null;
            HttpURLConnection connection = null;
            InputStream input = null;
            try {
                // An HTTP error status makes getInputStream throw, which lands in the catch and
                // marks the task failed; a malformed URL or a write error does the same.
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int count;
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                while ((count = input.read(buffer)) != -1) {
                    // cancel task
                    if (isCancelled()) {
                        // Cancelling stops the copy without setting failed; AsyncTask then calls
                        // onCancelled instead of onPostExecute, so the row's views are not
                        // updated.
                        input.close();
                        break;
                    }
                    output.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            } finally {
                // Both streams are closed and the connection is released whether or not the copy
                // worked; a close error is ignored and does not mark the task failed.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress bar is hidden in both outcomes.
            progressBar.setVisibility(View.GONE);
            if (failed) {
                // Drop the partial file, so the video is not taken as downloaded, and offer the download again
                new File(file).delete();
                downloadLayout.findViewById(R.id.download_card).setVisibility(View.VISIBLE);
                Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the player replaces the download layout and is set up with the local path
            // getLocalString finds for the same URL.
            downloadLayout.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setUp(getLocalString(fileUrl),0,"");
        }
    }
    /**
     * Returns whether the file named by the URL's last segment exists in the download folder,
     * creating the folder if it is missing; a null message counts as not available.
     */
    private boolean isLocallyAvailableOrNot(String messages) {

        if(messages != null ) {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root, "Mobile Chat");
            if (!myDir.exists()) {
                myDir.mkdir();
            }
            String[] segments = splitBySlash(messages);
            File file = new File(myDir, segments[segments.length - 1]);
            return file.exists();
        }else {
            return false;
        }
    }

    /**
     * String.split drops trailing empty strings, so a URL ending in a slash gives the segment
     * before it: a/b/ yields [a, b].
     */
    private static String[] splitBySlash(String url) {
        return url.split("/");
    }

    /**
     * Turns a URL or path into the absolute path of its downloaded file, or returns null when the
     * message is null or the file does not exist yet.
     */
    private static String getLocalString(String messages) {

        if(messages != null){
            String[] segments = messages.split("/");
            // Text made only of slashes, such as ///, splits into an empty array, which this check
            // rejects.
            if(segments.length > 0) {
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root, "Mobile Chat");
                if (!myDir.exists()) {
                    myDir.mkdir();
                }
                File file = new File(myDir, segments[segments.length - 1]);
                if(file.exists()){
                    return file.getAbsolutePath();
                }
            }
        }
      return null;
    }
}
