/*
 * Runs a one-to-one chat screen with a partner whose key comes from the "mobile" intent extra; the
 * user's own key is read from SPUser. init builds Firebase references from both keys and
 * firebasemethod attaches listeners: one on the user's own copy of the conversation, one on the
 * partner's status and one on the partner's typing flag. Each new message flows through
 * getSnapData into chatMessages and the adapter. Sending writes the same map under one push key
 * into both users' copies, updates both "recent" previews and posts a push request. Media goes
 * through a permission check, a bottom sheet, a picker or camera, and a Storage upload, then is
 * sent the same way. onCreate must call getid, init, initlistener and firebasemethod in that
 * order, because each one uses what the one before it set.
 */
package com.mibevel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevel.Models.FirebaseMessageModel;
import com.mibevel.Models.User;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;

import de.hdodenhof.circleimageview.CircleImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements BottomSheetListener so that the media sheet shown by checkPermissions and
 * onRequestPermissionsResult reports the chosen entry to onSheetItemSelected.
 */
public class Chat extends AppCompatActivity implements BottomSheetListener {
    ImageView imgAdd;
    ProgressBar progressBar;
    /**
     * Request code passed to every requestPermissions call in this class;
     * onRequestPermissionsResult only acts on results carrying this value.
     */
    public final static int PERMISSIONS_MULTIPLE_REQUEST = 123;
    CircleImageView imgBack;
    FirebaseDatabase database;
    private CircleImageView imgMenu;
    private MoviesAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; getSnapData only ever appends to it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<ChatMessage> chatMessages;
    RelativeLayout rlUser, rlProfile;
    TextView tvUsername;

    TextView tvStatus;
    /**
     * Scratch fields filled by getSnapData for the snapshot being parsed; they are overwritten on
     * each call rather than reset, so they hold whatever the latest snapshot set.
     */
    String types,message ,videos;
    FirebaseStorage storage;
    StorageReference storageReference;
    ListView chatListView;
    EditText messageArea;
    String images;
    ImageView sendButton;
    /**
     * References built in init from the two users' keys; partnerMessages and myMessages are the
     * two mirrored copies of the same conversation.
     */
    Firebase partnerMessages, myMessages, partnerStatus, recent, partnerTyping;
    /**
     * Handles returned by addChildEventListener, kept so that onDestroy can detach exactly these
     * listeners.
     */
    ChildEventListener typingListener, messagesListener, statusListener;
    Uri imageUri;
    String userChoosenTask;
    /**
     * mobile is the partner's key from the intent; mobiles is the sender key taken from the last
     * parsed message that carried one.
     */
    private String mobile,usernames,mobiles;
    JSONArray registration_ids = new JSONArray();
    /**
     * Shared User instance; sendpush reads its deviceId and name.
     */
    User user = User.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to come before setContentView to affect the inflated views; themetype 1, 2
        // and 3 pick a style, and any other value keeps the default theme.
        if (SPUser.getIntValue(this, "themetype") == 1) {
            this.setTheme(R.style.AppTheme);
        } else if(SPUser.getIntValue(this, "themetype") == 2){
            this.setTheme(R.style.AppThemeBlue);
        } else if(SPUser.getIntValue(this, "themetype") == 3){
            this.setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_chat);

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
        // Clears every notification this app has posted once the chat opens.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // "sctivitys" is true while this screen is in front; every path that leaves the screen
        // sets it back to false.
        SPUser.setBooleanValue(Chat.this, "sctivitys", true);
        Intent intent = getIntent();
        // The partner key must be read before init, because every Firebase path there is built
        // from it.
        mobile = intent.getStringExtra("mobile");
        usernames = intent.getStringExtra("username");

        // getid binds the views that init and initlistener use, and init creates the references
        // that firebasemethod listens on, so this order cannot change.
        getid();
        init();
        initlistener();
        firebasemethod();
    }

    /**
     * Attaches the three live listeners. On attach, a ChildEventListener calls onChildAdded once
     * for each child that already exists, so the current typing state, the status and the full
     * message history all arrive through the same callbacks as later updates.
     */
    private void firebasemethod() {
        // Listens on typings/<partner>/<me>, which the partner's own TextWatcher writes. A value
        // of "1" shows "typing...", and any other value restores "online".
        typingListener = partnerTyping.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if(dataSnapshot.getValue().toString().equals("1")){
                    tvStatus.setText("typing...");
                }else{
                    tvStatus.setText("online");
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if(dataSnapshot.getValue().toString().equals("1")){
                    tvStatus.setText("typing...");
                }else{
                    tvStatus.setText("online");
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // Every stored message, and then every new one, goes through getSnapData. onChildChanged
        // is empty, so later readstatus updates are not reflected in messages already shown.
        messagesListener = myMessages.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                getSnapData(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // Watches status/<partner>. A child value of "1" shows the status line as "online", and
        // any other value hides it completely.
        statusListener = partnerStatus.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue().toString().equals("1")) {
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("online");
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue().toString().equals("1")) {
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("online");
                } else {
                    tvStatus.setVisibility(View.GONE);
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }



    /**
     * Validates one message snapshot and turns it into a ChatMessage with a view code: 1, 2 and 5
     * for the user's own text, image and video, and 3, 4 and 6 for the partner's. Messages from
     * the partner are also marked read in the partner's copy.
     */
    private void getSnapData(DataSnapshot dataSnapshot){
        // Non-map children, such as a bare string, are skipped before any field is read.
        if (!(dataSnapshot.getValue() instanceof Map)) {
            return;
        }
        Map map = dataSnapshot.getValue(Map.class);
        // Messages missing any of the four shared fields are dropped silently and never reach the
        // list.
        if (map == null || map.get("fullname") == null || map.get("time") == null
                || map.get("type") == null || map.get("readstatus") == null) {
            return;
        }
        String msgType = map.get("type").toString();
        // Type-specific payload check: text needs "message" and image needs "chat_img". Type 3 is
        // not checked here and is handled below.
        if ((msgType.equals("1") && map.get("message") == null)
                || (msgType.equals("2") && map.get("chat_img") == null)) {
            return;
        }
        String key=dataSnapshot.getKey();
        String fullname = map.get("fullname").toString();
        String time = map.get("time").toString();
        types = map.get("type").toString();
        String readstatus=map.get("readstatus").toString();


        if(map.get("mobiles") != null){
            mobiles=map.get("mobiles").toString();
        }
        if (map.get("type").toString().equals("1")) {
            message= map.get("message").toString();
        } else if (map.get("type").toString().equals("2")) {
            images = map.get("chat_img").toString();
        }else if (map.get("type").toString().equals("3")) {
            if(map.get("chat_vid") != null) {
                videos = map.get("chat_vid").toString();
            }
        }

        // Whether a message is the user's own is decided by comparing its "fullname" with the
        // stored "name", not by its "mobiles" key.
        if (fullname.equals(SPUser.getValue(this, "name"))) {
            if (map.get("type").toString().equals("1")) {
                ChatMessage chatMessage = new ChatMessage(message, time, types, 1,key,mobiles,readstatus);
                chatMessages.add(chatMessage);
                mAdapter.notifyDataSetChanged();
            } else if (map.get("type").toString().equals("2")) {
                ChatMessage chatMessage = new ChatMessage(images, time, types, 2,key,mobiles,readstatus);
                chatMessages.add(chatMessage);
                mAdapter.notifyDataSetChanged();
            } else if (map.get("type").toString().equals("3")) {
                ChatMessage chatMessage = new ChatMessage(videos, time, types,5,key,mobiles,readstatus);
                chatMessages.add(chatMessage);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (map.get("type").toString().equals("1")) {
                ChatMessage chatMessage = new ChatMessage(message, time, types, 3,key,mobiles,readstatus);
                chatMessages.add(chatMessage);
                // A message with an empty key cannot be addressed in the partner's copy, so
                // marking it read is skipped.
                if(!TextUtils.isEmpty(key)){
                    addstatusRead(key);
                }

                mAdapter.notifyDataSetChanged();
            } else if (map.get("type").toString().equals("2")) {
                ChatMessage chatMessage = new ChatMessage(images, time, types, 4,key,mobiles,readstatus);
                chatMessages.add(chatMessage);
                if(!TextUtils.isEmpty(key)){
                    addstatusRead(key);
                }
                mAdapter.notifyDataSetChanged();
            } else if (map.get("type").toString().equals("3")) {
                ChatMessage chatMessage = new ChatMessage(videos, time, types,6,key,mobiles,readstatus);
                chatMessages.add(chatMessage);
                if(!TextUtils.isEmpty(key)){
                    addstatusRead(key);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * This works because sending writes the same push key into both copies. A message pushed as
     * key K under messages/<me>/<partner> also exists at messages/<partner>/<me>/K, and the
     * receiver sets readstatus to "1" at that second path.
     */
    private void addstatusRead(String key) {
        partnerMessages.child(key).child("readstatus").setValue("1");
    }

    /**
     * Resets registration_ids to the single id from UserDetails.deviceid and then starts SendPush.
     * The push recipient itself is read inside SendPush from the stored "recieverids" value.
     */
    private void sendpush(String message, String currentDateTimeString, String type, String image, String mobile, String username) {

        registration_ids = new JSONArray();

        FirebaseMessageModel pushObject = new FirebaseMessageModel();
        pushObject.setText(message);
        pushObject.setSenderDeviceId(user.deviceId);
        pushObject.setSenderName(user.name);

        registration_ids.put(UserDetails.deviceid);

        if (registration_ids.length() > 0) {
            // The notification title is the sender's stored "name"; the message and the timestamp
            // come from the caller.
            new SendPush(message, SPUser.getValue(this, "name"), SPUser.getValue(this, "image"), currentDateTimeString, mobile, username).execute();
        }
    }

    /**
     * Posts a JSON push request to UrlClassss.PUSH_URL off the main thread. Being a non-static
     * inner class, it holds a reference to the activity until doInBackground returns.
     */
    @SuppressLint("StaticFieldLeak")
    class SendPush extends AsyncTask<Void, Void, Void> {

        private String message;
        private String title;
        private String image;
        private String timeStamp;
        private String mobile;
        private String username;


        SendPush(String text,  String title, String image, String timeStamp, String mobile, String username) {

            this.message = text;
            this.title = title;
            this.image = image;
            this.timeStamp = timeStamp;
            this.mobile = mobile;
            this.username = username;
        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpURLConnection conn = null;
            try {

                URL url = new URL(UrlClassss.PUSH_URL);
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestMethod("POST");
                // The server key is sent in the Authorization header as "key=<value>".
                conn.setRequestProperty("Authorization", "key="
                        + UrlClassss.SERVER_PUSH_KEY);
                conn.setRequestProperty("Content-Type", "application/json");


                // Body shape: {"to": <recieverids>, "data": {title, message, timestamp, image,
                // username, mobile, deviceid}}. Image, username, mobile and deviceid are read from
                // SPUser, not from the fields set in the constructor.
                JSONObject json = new JSONObject();


                json.put("to", SPUser.getValue(Chat.this, "recieverids"));
                JSONObject info = new JSONObject();
                info.put("title", title); // Notification title

                info.put("message", message);
                info.put("timestamp", timeStamp);
                info.put("image", SPUser.getValue(Chat.this, "image"));
                info.put("username", SPUser.getValue(Chat.this, "name"));
                info.put("mobile", SPUser.getValue(Chat.this, "mobile"));
                info.put("deviceid", SPUser.getValue(Chat.this, "mobile"));

                json.put("data", info);


                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(json.toString());
                wr.flush();
                wr.close();

                // For error statuses, getInputStream below throws, which the catch block absorbs.
                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // The response body is collected but not used afterwards.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }


    }

    /**
     * Wires every click and text handler; these need the views from getid and the references from
     * init.
     */
    private void initlistener() {
        // Opens the partner's profile. The partner key is also stored as "ssionmobile", and the
        // foreground flag is cleared before leaving.
        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Chat.this, UserProfileActivity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("username", usernames);
                SPUser.setValue(Chat.this, "ssionmobile", mobile);
                SPUser.setBooleanValue(Chat.this, "sctivitys", false);
                startActivity(intent);
            }
        });
        // Debounces the typing flag at typings/<me>/<partner>/typing, the mirror of the
        // partnerTyping path. The first edit writes "1", and every edit restarts a one-second
        // timer that writes "0". For example, edits at 0, 400 and 900 ms write "1" once at 0 and
        // "0" at about 1900 ms.
        messageArea.addTextChangedListener(new TextWatcher() {
            boolean isTyping = false;
            Timer timer = new Timer();

            final long DELAY = 1000; // milliseconds

            @Override
            public void afterTextChanged(Editable s) {

                Log.d("", "");
                if (!isTyping) {
                    Log.v("Chat", "started typing");
                    Firebase getfirebasetyping = new Firebase(UrlClassss.BASE_URL+"typings");
                    getfirebasetyping.child(SPUser.getValue(getApplicationContext(), "mobile")).child(mobile).child("typing").setValue("1");
                    //send is typing status here
                    isTyping = true;
                }
                // A cancelled java.util.Timer cannot schedule again, so a new Timer replaces it on
                // every edit.
                timer.cancel();
                timer = new Timer();
                // run executes on the Timer's own thread, not the UI thread; it only resets the
                // flag and writes to Firebase.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isTyping = false;
                        Firebase getfirebasetyping = new Firebase(UrlClassss.BASE_URL+"typings");
                        getfirebasetyping.child(SPUser.getValue(getApplicationContext(), "mobile")).child(mobile).child("typing").setValue("0");
                        Log.v("Chat", "stopped typing");
                        //send stop typing status here

                    }
                }, DELAY);


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The options menu offers the profile screen, which works like rlProfile, and "refresh",
        // which deletes the conversation and returns to Users.
        imgMenu.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Chat.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.options_chat, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        if (i == R.id.profile) {
                            Intent intent = new Intent(Chat.this, UserProfileActivity.class);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("username", usernames);
                            SPUser.setValue(Chat.this, "ssionmobile", mobile);
                            SPUser.setBooleanValue(Chat.this, "sctivitys", false);
                            startActivity(intent);

                        } else if (i == R.id.refresh) {
                            // Removes only the user's own copy at messages/<me>/<partner>; the
                            // partner's copy is left intact.
                            myMessages.removeValue();
                            Toast.makeText(Chat.this, "Conversation deleted", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Chat.this, Users.class);
                            SPUser.setBooleanValue(Chat.this, "sctivitys", false);
                            startActivity(intent);

                        }
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
                popup.show();//showing popup menu
            }
        });
        // Same exit path as onBackPressed: release any playing video, then open Users with
        // NEW_TASK and CLEAR_TASK so that the existing task, this screen included, is cleared.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JCVideoPlayer.backPress();
                    JCVideoPlayer.releaseAllVideos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(Chat.this, Users.class);
                SPUser.setBooleanValue(Chat.this, "sctivitys", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //getting a bottom sheet; before API 23 the permissions are granted at install, so the sheet shows at once
                checkPermissions();
            }
        });

        // Sends a text message. Only an exact empty string is rejected, so whitespace-only text is
        // still sent.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String messageText = messageArea.getText().toString();

                if (!messageText.equals("")) {
                    Map<String, String> map = new HashMap<>();
                    // Time is stored as whole seconds in a string; for example, 12345678 ms
                    // becomes "12345".
                    String currentDateTimeString = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                    map.put("message", messageText);
                    map.put("time", currentDateTimeString);
                    map.put("fullname", SPUser.getValue(Chat.this, "name"));
                    map.put("type", "1");
                    map.put("readstatus", "0");
                    map.put("mobiles", SPUser.getValue(Chat.this, "mobile"));
                    // push() generates a unique key on the client; reusing sent.getKey() for the
                    // partner's copy keeps both copies addressable by the same key.
                    Firebase sent = myMessages.push();
                    sent.setValue(map);
                    partnerMessages.child(sent.getKey()).setValue(map);
                    // The "recent" preview is written in both directions so that each user's list
                    // shows the latest text.
                    recent.child(SPUser.getValue(Chat.this, "mobile")).child(mobile).child("message").setValue(messageText);
                    recent.child(mobile).child(SPUser.getValue(Chat.this, "mobile")).child("message").setValue(messageText);

                    // Clearing the field also fires afterTextChanged, which restarts the typing
                    // timer.
                    messageArea.setText("");

                    sendpush(messageText, currentDateTimeString, "1", SPUser.getValue(Chat.this, "image"), SPUser.getValue(Chat.this, "mobile"), SPUser.getValue(Chat.this, "name"));

                }

            }
        });
    }

    /**
     * Shows the media bottom sheet only when both storage and camera permissions are held;
     * otherwise it requests them, first showing a Snackbar explanation if the system asks for one.
     */
    private void checkPermissions() {
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted. For example, storage granted and camera denied gives 0 + -1 = -1, which leads
        // to a request.
        if (storage + camera != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(this.findViewById(android.R.id.content),
                        "Please Grant Permissions to upload media",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // requestPermissions on Activity exists from API 23 (M), so
                                    // this call is guarded by the version check.
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA},
                                            PERMISSIONS_MULTIPLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
                            PERMISSIONS_MULTIPLE_REQUEST);
                }
            }
        } else {
            // With this activity as the listener, a tap on a sheet entry arrives in
            // onSheetItemSelected.
            new BottomSheet.Builder(this, R.style.MyBottomSheetStyle).setSheet(R.menu.bottom_sheet).setTitle("Select File").setListener(this).object("some object").show();
        }
    }

    /**
     * Binds the views. The title comes from UserDetails.username, not from the "username" extra,
     * and rlUser and rlProfile refer to the same view.
     */
    private void getid() {
        sendButton = findViewById(R.id.sendButton);
        messageArea = findViewById(R.id.messageArea);
        imgBack = findViewById(R.id.img_back);
        imgMenu = findViewById(R.id.img_otpion);
        tvUsername = findViewById(R.id.tv_username);
        tvStatus = findViewById(R.id.tv_status);
        tvUsername.setText(UserDetails.username);
        imgAdd = findViewById(R.id.img_plua);
        progressBar = findViewById(R.id.pb);
        chatListView = findViewById(R.id.chat_list_view);
        rlUser = findViewById(R.id.rl_user);
        rlProfile = findViewById(R.id.rl_user);
    }

    /**
     * Builds the adapter and the Firebase paths. With own key 111 and partner 222: myMessages is
     * messages/111/222, partnerMessages is messages/222/111, partnerTyping is typings/222/111 and
     * partnerStatus is status/222.
     */
    private void init() {

        chatMessages = new ArrayList<>();
        mAdapter = new MoviesAdapter(chatMessages, this);
        chatListView.setAdapter(mAdapter);
        database = FirebaseDatabase.getInstance();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        // setAndroidContext has to run before any Firebase reference is created below.
        Firebase.setAndroidContext(this);
        partnerMessages = new Firebase(UrlClassss.BASE_URL+"messages/" + mobile + "/" + SPUser.getValue(Chat.this, "mobile"));
        myMessages = new Firebase(UrlClassss.BASE_URL+"messages/" + SPUser.getValue(Chat.this, "mobile") + "/" + mobile);
        partnerStatus = new Firebase(UrlClassss.BASE_URL+"status/" + mobile);
        recent = new Firebase(UrlClassss.BASE_URL+"recent");
        partnerTyping = new Firebase(UrlClassss.BASE_URL+"typings/" + mobile + "/" + SPUser.getValue(Chat.this, "mobile"));

    }

    /**
     * Request codes 1 to 4 are set by galleryIntent, CamIntent, galleryvidIntent and
     * CamvideoIntent. Results other than RESULT_OK, such as a cancel, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1)
                onSelectFromGalleryResult(data);
            else if (requestCode == 2)
                onCaptureImageResult(data);
            else if (requestCode == 3)
                onSelectVideoGalleryResult(data);
            else if (requestCode == 4)
                onCamVideoResult(data);

        }
    }

    /**
     * Recorded videos above 10 MB are refused. The integer division truncates, so a 10.9 MB file
     * counts as 10 and passes, while an 11 MB file counts as 11 and is rejected. An unresolved
     * path counts as size 0 and passes.
     */
    private void onCamVideoResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String uripath = getRealPathFromURI(Chat.this, uri);
        long filesize = uripath == null ? 0 : new File(uripath).length();
        if (filesize / 1024 / 1024 <= 10) {
            uploadvideo(uri);
        } else {
            Toast.makeText(this, "please select maximum of 10 mb", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gallery videos go straight to upload, without a size check.
     */
    private void onSelectVideoGalleryResult(Intent data) {
        if (data != null) {
            uploadvideo(data.getData());
        }
    }

    /**
     * The camera returns a bitmap in the "data" extra. It is saved to MediaStore first so that the
     * upload has a Uri to read from.
     */
    private void onCaptureImageResult(Intent data) {
        if (data != null) {
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            Uri tempUri = getImageUri(Chat.this, thumbnail);
            uploadImage(tempUri);
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            uploadImage(data.getData());
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore images collection under the title "Title" and
     * returns the Uri that MediaStore reports.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Looks up the MediaStore DATA column for a content Uri. If the resolver returns no cursor, it
     * falls back to the Uri's own path. The cursor is closed in finally, even when returning
     * early.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uploads to images/chat/<name>/<uuid>. continueWithTask rethrows an upload failure instead of
     * fetching a URL, so the single onComplete handles both failure and success. On success, a
     * type "2" message carrying the download URL is sent exactly like a text message.
     */
    private void uploadImage(Uri filePath) {
        if (filePath != null) {
            progressBar.setVisibility(View.VISIBLE);
            // A random UUID gives each upload its own object name, so two images from the same
            // sender never overwrite each other.
            final StorageReference childRef = storageReference.child("images/chat/" + SPUser.getValue(Chat.this, "name") + "/" + UUID.randomUUID().toString());
            UploadTask uploadtask = childRef.putFile(filePath);

            uploadtask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful())
                        throw task.getException();
                    return childRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadimage = task.getResult();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Chat.this, "Upload successful", Toast.LENGTH_SHORT).show();
                        Map<String, String> map = new HashMap<>();
                        String currentDateTimeString = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                        map.put("chat_img", downloadimage.toString());
                        map.put("time", currentDateTimeString);
                        map.put("fullname", SPUser.getValue(Chat.this, "name"));
                        map.put("type", "2");
                        map.put("readstatus", "0");
                        map.put("mobiles", SPUser.getValue(Chat.this, "mobile"));
                        Firebase sent = myMessages.push();
                        sent.setValue(map);
                        partnerMessages.child(sent.getKey()).setValue(map);
                        recent.child(SPUser.getValue(Chat.this, "mobile")).child(mobile).child("message").setValue("Image File");
                        recent.child(mobile).child(SPUser.getValue(Chat.this, "mobile")).child("message").setValue("Image File");

                        sendpush("Image  File", currentDateTimeString, "1", SPUser.getValue(Chat.this, "image"), SPUser.getValue(Chat.this, "mobile"), SPUser.getValue(Chat.this, "name"));

                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Chat.this, "Upload Failed " , Toast.LENGTH_SHORT).show();
                    }

                }

            });


        } else {
            Toast.makeText(this, "Select an image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as uploadImage, but under videos/<name>/<uuid>, writing the URL as "chat_vid" with
     * type "3" and the preview "Video File".
     */
    private void uploadvideo(Uri filePath) {
        if (filePath != null) {
            progressBar.setVisibility(View.VISIBLE);
            final StorageReference childRef = storageReference.child("videos/" + SPUser.getValue(Chat.this, "name") + "/" + UUID.randomUUID().toString());
            UploadTask uploadtask = childRef.putFile(filePath);

            uploadtask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful())
                        throw task.getException();
                    return childRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadVideo = task.getResult();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Chat.this, "Upload successful", Toast.LENGTH_SHORT).show();
                        Map<String, String> map = new HashMap<>();
                        String currentDateTimeString = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                        map.put("chat_vid", downloadVideo.toString());
                        map.put("time", currentDateTimeString);
                        map.put("fullname", SPUser.getValue(Chat.this, "name"));
                        map.put("type", "3");
                        map.put("readstatus", "0");
                        map.put("mobiles", SPUser.getValue(Chat.this, "mobile"));
                        Firebase sent = myMessages.push();
                        sent.setValue(map);
                        partnerMessages.child(sent.getKey()).setValue(map);
                        recent.child(SPUser.getValue(Chat.this, "mobile")).child(mobile).child("message").setValue("Video File");
                        recent.child(mobile).child(SPUser.getValue(Chat.this, "mobile")).child("message").setValue("Video File");
                        sendpush("Video File", currentDateTimeString, "1", SPUser.getValue(Chat.this, "image"), SPUser.getValue(Chat.this, "mobile"), SPUser.getValue(Chat.this, "name"));

                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Chat.this, "Upload Failed " , Toast.LENGTH_SHORT).show();
                    }

                }

            });


        } else {
            Toast.makeText(this, "Select an image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-reads the extras from the launching intent and registers with ActiveActivitiesTracker;
     * onStop makes the matching activityStopped call.
     */
    @Override
    public void onStart() {
        super.onStart();
        ActiveActivitiesTracker.activityStarted();
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        usernames = intent.getStringExtra("username");
        SPUser.setBooleanValue(Chat.this, "sctivitys", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActiveActivitiesTracker.activityStopped();
        SPUser.setBooleanValue(Chat.this, "sctivitys", false);
    }

    /**
     * Detaches the three listeners attached in firebasemethod so that they stop updating views
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        partnerTyping.removeEventListener(typingListener);
        myMessages.removeEventListener(messagesListener);
        partnerStatus.removeEventListener(statusListener);
        SPUser.setBooleanValue(Chat.this, "sctivitys", false);
    }

    /**
     * The default back behaviour is replaced: super is not called, and Users is opened with a
     * cleared task, as with the back icon.
     */
    @Override
    public void onBackPressed(){
        try {
            JCVideoPlayer.backPress();
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        Intent intent=new Intent(Chat.this,Users.class);
        SPUser.setBooleanValue(Chat.this, "sctivitys", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onSheetShown(@NonNull BottomSheet bottomSheet, @Nullable Object object) {

    }

    /**
     * Each sheet entry launches its picker or camera intent only when Utility.checkPermission
     * returns true; otherwise the tap does nothing here.
     */
    @Override
    public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem menuItem, @Nullable Object object) {

        boolean result = Utility.checkPermission(Chat.this);

        if (menuItem.getItemId() == R.id.gal_image) {
            if (result) {
                userChoosenTask = "Choose image";
                galleryIntent();
            }

        } else if (menuItem.getItemId() == R.id.gal_video) {
            if (result) {
                userChoosenTask = "Choose video";
                galleryvidIntent();
            }

        } else if (menuItem.getItemId() == R.id.cam_image) {
            if (result) {
                userChoosenTask = "capture image";
                CamIntent();
            }

        } else if (menuItem.getItemId() == R.id.cam_video) {
            if (result) {
                userChoosenTask = "capture video";
                CamvideoIntent();
            }

        }
    }

    @Override
    public void onSheetDismissed(@NonNull BottomSheet bottomSheet, @Nullable Object object, int i) {

    }

    /**
     * Records video for at most 120 seconds; the result arrives with request code 4 and is handled
     * by onCamVideoResult.
     */
    private void CamvideoIntent() {
        userChoosenTask = "capture video";
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120); // 2 minutes
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.getExternalStorageDirectory() .getPath() + ".mp4");
        startActivityForResult(intent, 4);
    }

    /**
     * Opens a chooser for any video type; the result arrives with request code 3.
     */
    private void galleryvidIntent() {
        userChoosenTask = "Choose video";
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 3);
    }

    /**
     * Opens a chooser for any image type; the result arrives with request code 1.
     */
    private void galleryIntent() {
        userChoosenTask = "Choose image";
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
    }

    /**
     * The result arrives with request code 2 and is read in onCaptureImageResult from the bitmap
     * in the "data" extra.
     */
    private void CamIntent() {
        userChoosenTask = "capture image";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2);
    }

    /**
     * grantResults follows the order of the requested array, so index 0 is storage and index 1 is
     * camera. Both granted shows the sheet; otherwise a Snackbar offers to ask again. An empty
     * result array is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSIONS_MULTIPLE_REQUEST) {
            if (grantResults.length > 0) {
                boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermission && readExternalFile) {
                    new BottomSheet.Builder(this, R.style.MyBottomSheetStyle).setSheet(R.menu.bottom_sheet).setTitle("Select File").setListener(this).object("some object").show();
                } else {
                    Snackbar.make(this.findViewById(android.R.id.content),
                            "Please Grant Permissions to upload media",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.CAMERA},
                                                PERMISSIONS_MULTIPLE_REQUEST);
                                    }
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * getIntent still returns the intent that started this activity, so the partner key read here
     * matches the one read in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        usernames = intent.getStringExtra("username");
        SPUser.setBooleanValue(Chat.this, "sctivitys", true);

    }
}
