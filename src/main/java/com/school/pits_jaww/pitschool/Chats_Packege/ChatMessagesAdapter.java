/*
 * Renders chat messages as list rows. A message whose sender matches the stored user name gets a
 * right-hand layout, and any other message gets a left-hand one. A message with a jpg path gets an
 * image layout instead of a text layout. Rows come from the adapter's own list, filled by add and
 * read by getCount and getItem. Own rows show the sent flag through a progress bar and error text,
 * and set_send changes that flag on the last message and redraws. Tapping an image opens
 * show_image, a dialog that can save the loaded picture to external storage.
 */
package com.school.pits_jaww.pitschool.Chats_Packege;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.ALL;
import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChatMessagesAdapter extends ArrayAdapter<ChatMessage> {

    protected LayoutInflater inflater;
    /**
     * Backing list read by getCount, getItem and set_send; add appends to it and clear_all empties
     * it.
     */
    private ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    private Context context;
    private Activity activity;
    /**
     * These view fields are reassigned on every getView call, so they point only at the views of
     * the row bound most recently.
     */
    private TextView time;
    private TextView msg;
    private TextView lastseen;
    private TextView profileImage;
    private TextView user_txt;
    private ProgressBar pbHeaderProgress;
    private TextView txt_error;
    private SharedPreferences prefs;
    private String user;

    public ChatMessagesAdapter(Context context, int textViewResourceId, Activity activity) {
        super(context, textViewResourceId);
        this.context = context;
        prefs= PreferenceManager.getDefaultSharedPreferences(context);
        // Read once at construction, so an existing adapter does not see a later change to this
        // preference; it is compared case-insensitively with each message's sender id to pick the
        // side.
        user=prefs.getString("userName","");
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return this.chatMessages.size();
    }

    @Override
    public ChatMessage getItem(int index) {
        return this.chatMessages.get(index);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Defaults to left, so a null message or a null sender id is drawn as someone else's
        // message.
        String side = "left";
        String gender;

        if (chatMessage != null) {
            gender=chatMessage.getFromUserId();
        }
        else {
            gender=null;
        }

        if (gender!=null) {
            // Example: stored name "Ali" and sender id "ali" give the right-hand layout.
            if (gender.equalsIgnoreCase(user)){
                side="right";
            }
            else {
                side="left";
            }
        }

        String image;
        if (chatMessage != null) {
            image=chatMessage.getImage();
        }
        else {
            image=null;
        }



        // Only paths containing "jpg" count as images: "photo.jpg" takes the image layout, while
        // "photo.png" or an empty string falls to the text branch and shows getText.
        if (image != null && !(image.isEmpty()) && image.contains("jpg")) {

            if (side.equals("right")) {
                // A fresh layout is inflated on each call and replaces any recycled convertView,
                // so every row is built from scratch.
                convertView = layoutInflater.inflate(R.layout.replay_img, parent, false);
                txt_error = (TextView) convertView.findViewById(R.id.txt_error);
                pbHeaderProgress = (ProgressBar) convertView.findViewById(R.id.pbHeaderProgress);
                // Sent flag: containing "1" hides the spinner; containing "2" shows the spinner
                // and hides the error text; anything else hides the spinner and shows the error
                // text. The checks run in that order, so "12" takes the first case.
                if (chatMessage.getSent().contains("1")) {
                    pbHeaderProgress.setVisibility(View.GONE);
                }else if (chatMessage.getSent().contains("2")) {
                    pbHeaderProgress.setVisibility(View.VISIBLE);
                    txt_error.setVisibility(View.GONE);
                } else {
                    pbHeaderProgress.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                }

            } else {
                convertView = layoutInflater.inflate(R.layout.replay_img_left, parent, false);
                user_txt = (TextView) convertView.findViewById(R.id.user);
                user_txt.setText(chatMessage.getFromName());
            }
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.msg);
            if (convertView != null) {
                // Picasso loads the picture asynchronously into the row's ImageView; both
                // callbacks are empty, so a load result triggers nothing else here.
                Picasso.with(this.context).load(image)
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }


                        });
            }


            // Re-reads the message by position at tap time and passes its image path to
            // show_image.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatMessage chatMessage = getItem(position);
                    show_image(chatMessage.getImage());

                }
            });


        } else {

            if (side.equals("right")) {
                if (layoutInflater != null) {
                    convertView = layoutInflater.inflate(R.layout.replay_right, parent, false);
                }
                pbHeaderProgress = (ProgressBar) convertView.findViewById(R.id.pbHeaderProgress);
                txt_error = (TextView) convertView.findViewById(R.id.txt_error);
                msg = (TextView) convertView.findViewById(R.id.msg);
                Log.d("Constraints", "getView: "+chatMessage.getSent());

                if (chatMessage.getSent().contains("1")) {
                    pbHeaderProgress.setVisibility(View.GONE);
                }else if (chatMessage.getSent().contains("2")) {
                    pbHeaderProgress.setVisibility(View.VISIBLE);
                    txt_error.setVisibility(View.GONE);
                } else {
                    pbHeaderProgress.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                }

            } else {
                if (layoutInflater != null) {
                    convertView = layoutInflater.inflate(R.layout.replay_left, parent, false);
                }

                msg = (TextView) convertView.findViewById(R.id.msg);
                user_txt = (TextView) convertView.findViewById(R.id.user);
                if (chatMessage!=null) {
                    user_txt.setText(chatMessage.getFromName());
                }
            }

            if (chatMessage!=null) {
                msg.setText(chatMessage.getText());
            }

        }
        // Both layouts use these ids, so the avatar letter and the time are set after either
        // branch; the avatar is the sender name's first character upper-cased, e.g. "sara" gives
        // "S".
        profileImage = (TextView) convertView.findViewById(R.id.profileImage);
        profileImage.setText(chatMessage.getFromName().toUpperCase().charAt(0) + "");
        time = (TextView) convertView.findViewById(R.id.time);
        time.setText(Utils.dateWithTime(chatMessage.getSendTime()));
        // Seen time is shown only on own, right-side rows.
        if (side.equals("right")) {
            lastseen = (TextView) convertView.findViewById(R.id.lastseen);
            String last_seen_time = chatMessage.getSeenTime();
            // An empty seen time hides the label; otherwise Utils.dateWithTime formats it, and the
            // label is still hidden when the result is "0" or contains "01/01/70".
            if (!(last_seen_time.equals(""))) {
                last_seen_time = Utils.dateWithTime(last_seen_time);
                if (last_seen_time.equals("0") || last_seen_time.contains("01/01/70")) {
                    lastseen.setVisibility(View.GONE);
                } else {
                    lastseen.setVisibility(View.VISIBLE);
                    lastseen.setText("  "+last_seen_time+"  ");
                }
            } else {
                lastseen.setVisibility(View.GONE);
            }
        }


        return convertView;
    }
    /**
     * Builds a dialog with a larger copy of the image, a cancel button that dismisses it and a
     * save button that writes the displayed bitmap to storage.
     */
    private void show_image( String image) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.show_image, null);
        final ImageView image_dialog = (ImageView) v.findViewById(R.id.img_dialog);
        if (image != null && !image.isEmpty()) {
            Picasso.with(activity).load(image)
                    .into(image_dialog, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("ContentValues", "onSuccess: ");
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        builder.setPositiveButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An image that has not loaded (yet) cannot be saved.
                if (!(image_dialog.getDrawable() instanceof BitmapDrawable)) {
                    ALL.show_custom_msg(context, activity, context.getString(R.string.str5));
                    return;
                }
                // Saves the bitmap the dialog already shows rather than downloading again, so the
                // file matches what the user sees.
                Bitmap bitmap = ((BitmapDrawable) image_dialog.getDrawable()).getBitmap();
                File Save = Environment.getExternalStorageDirectory();
                // The mkdirs result is not checked; if the folder is missing, opening the stream
                // below throws FileNotFoundException and the failure message is shown.
                File dir = new File(Save.getAbsolutePath() + "/parent");
                dir.mkdirs();
                // Names each file by the current millisecond time, e.g. 1700000000000.jpg.
                String fileName = String.format("%d.jpg", System.currentTimeMillis());
                File outFile = new File(dir, fileName);
                FileOutputStream outStream;
                try {
                    outStream = new FileOutputStream(outFile);
                    // JPEG at quality 100, the highest setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                    outStream.flush();
                    outStream.close();

                    // A media-scan broadcast for the new file lets gallery apps list it without
                    // waiting for a full rescan.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(outFile));
                    context.sendBroadcast(intent);
                    ALL.show_custom_msg(context, activity, context.getString(R.string.str27));
                } catch (FileNotFoundException e) {
                    ALL.show_custom_msg(context, activity, context.getString(R.string.str5));
                    e.printStackTrace();
                } catch (IOException e) {
                    ALL.show_custom_msg(context, activity, context.getString(R.string.str5));
                    e.printStackTrace();
                }
            }

        });

        builder.setView(v);
        android.support.v7.app.AlertDialog dialog = builder.create();
        // The transparent background and centered gravity show the image layout without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        // Requested before show, because window features must be set before the dialog installs
        // its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.show();

    }
    @Override
    public long getItemId(int index) {
        // Position doubles as the id, so an id stays stable only while the list order does not
        // change.
        return index;
    }

    @Override
    public void add(ChatMessage chatMessage) {
        this.chatMessages.add(chatMessage);
        super.add(chatMessage);
    }

    /**
     * Sets the given sent flag on the last message in the list and redraws, so its spinner and
     * error text follow the rules in getView; the list must hold at least one message.
     */
    public void set_send(String send){
        ChatMessage chatMessage=getItem(chatMessages.size()-1);
        if (chatMessage!=null) {
            chatMessage.setSent(send);
        }
        notifyDataSetChanged();
    }
    /**
     * Empties the list and redraws, leaving zero rows.
     */
    public void clear_all() {
        chatMessages.clear();
        notifyDataSetChanged();
    }
}
