/*
 * Shows a list of users in a RecyclerView. Each bind fills the name and about text, loads the
 * avatar with Glide, and watches that user's status node in the realtime database to colour the
 * online indicator. The "LPTYPE" boolean preference chooses between a row layout and a grid
 * layout. Tapping an avatar copies that user's mobile and name into preferences and the static
 * UserDetails fields, then opens Chat.
 */
package com.mibevel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

class UserAdaptor extends RecyclerView.Adapter<UserAdaptor.CustomViewHolder> {

    /**
     * The constructor keeps the caller's list object itself, so any later change to that list
     * reaches this adapter.
     */
    private List<User_pojo> feedItemList;
    Context mContext;
    /**
     * Holds whichever row was inflated last and is used only to pass that row to the new holder.
     */
    View view;
    public UserAdaptor(Context context, List<User_pojo> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // List or grid row layout, depending on the stored preference
        if (SPUser.getBooleanValue(mContext,"LPTYPE")) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.status_row_contact,null);
        }else if (!SPUser.getBooleanValue(mContext, "LPTYPE")){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.status_row_grid,null);
        }
        return new CustomViewHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // Every bind creates a new reference and adds a new listener, in place of the one the
        // holder's previous bind added. The listener writes to the holder captured here.
        final User_pojo feedItem = feedItemList.get(i);
        // The reference is null only on a holder's first bind, when there is no earlier listener
        // to detach.
        if (customViewHolder.statusReference != null) {
            customViewHolder.statusReference.removeEventListener(customViewHolder.statusListener);
        }
        // Status is kept per user, under status/<mobile>, so a user with mobile "12345" is watched
        // at BASE_URL + "status/12345".
        customViewHolder.statusReference = new Firebase(UrlClassss.BASE_URL + "status/" + feedItem.getMobile());
        customViewHolder.tvName.setText(feedItem.getName());
        customViewHolder.tvAbout.setText(feedItem.getAbout());
        // An empty image string skips the load and leaves the image view's current drawable.
        if(!feedItem.getImages().equals("")){
                    // override(200, 200) decodes the image at 200×200 pixels instead of its full
                    // size.
                    Glide.with(mContext)
                    .load(feedItem.getImages())
                    .apply(new RequestOptions().override(200, 200))
                    .into(customViewHolder.imgUser);
        }
        // Online indicator: "1" means online, anything else offline
        customViewHolder.statusListener = customViewHolder.statusReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // The value is compared through toString, so a stored number 1 and a stored string
                // "1" both count as online.
                if (dataSnapshot.getValue().toString().equals("1")){
                    customViewHolder.viewOnline.setBackgroundResource(R.drawable.img_wstat_tstorm);
                }
                else if (dataSnapshot.getValue().toString().equals("0")){
                    customViewHolder.viewOnline.setBackgroundResource(R.drawable.img_wstat_tstormb);
                }else {
                    customViewHolder.viewOnline.setBackgroundResource(R.drawable.img_wstat_tstormb);
                }
            }

            // The same mapping is repeated for changes, so the indicator follows live updates and
            // not just the first value.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue().toString().equals("1")){
                    customViewHolder.viewOnline.setBackgroundResource(R.drawable.img_wstat_tstorm);
                }
                else if (dataSnapshot.getValue().toString().equals("0")){
                    customViewHolder.viewOnline.setBackgroundResource(R.drawable.img_wstat_tstormb);
                }else {
                    customViewHolder.viewOnline.setBackgroundResource(R.drawable.img_wstat_tstormb);
                }
            }

            // A removed status child leaves the indicator showing its last colour.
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


    @Override
    public int getItemCount() {
        // A null list counts as empty and does not throw.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the positions, so inserting an item shifts the id of every row after it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is never rebound to a different
        // position. Rebinding the same position replaces the holder's status listener.
        return position;
    }

    /**
     * Holds a row's views together with the reference and listener from its most recent bind.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView tvName;
        protected TextView tvAbout;
        ImageView imgGender;
        CircleImageView imgUser;
        RelativeLayout rlUser;
        View viewOnline;
        /**
         * Set together in onBindViewHolder, and used as a pair to detach the old listener before a
         * new one is added.
         */
        Firebase statusReference;
        ChildEventListener statusListener;
        public CustomViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvAbout = view.findViewById(R.id.tv_about);
            imgUser = view.findViewById(R.id.img_user);
            viewOnline=view.findViewById(R.id.viewOnline);
            imgGender =view.findViewById(R.id.img_gender);
            rlUser=view.findViewById(R.id.rlMain);
            // Only the avatar gets this listener, so tapping anywhere else in the row does
            // nothing.
            imgUser.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens, not captured at bind time, so it matches
            // the adapter's current layout.
            int position=getAdapterPosition();
            User_pojo user = feedItemList.get(position);
            // UserProfileActivity later reads "chtmobile" for its profile lookup and
            // UserDetails.mobile for its status lookup, so both have to be written here with the
            // same mobile.
            SPUser.setValue(mContext, "chtmobile", user.getMobile());
            SPUser.setValue(mContext, "recieverids", user.getMobile());
            UserDetails.username = user.getName();
            UserDetails.chatWith = user.getName();
            UserDetails.mobile = user.getMobile();
            UserDetails.deviceid = user.getMobile();
            Intent intent = new Intent(mContext, Chat.class);
            intent.putExtra("mobile", user.getMobile());
            intent.putExtra("username", user.getName());
            mContext.startActivity(intent);
        }
    }
}
