/*
 * Shows a list of children and an action menu for the one the user taps. When the view is created,
 * it reads the login from the default shared preferences and loads rows. If the device is online
 * it starts the Show_children task, which calls back processFinish; that method caches the rows
 * through Insert_MyChildern and shows them. If offline, it reads the rows from that local cache
 * instead. Tapping a row stores it in childe_info_select and fades in the menu, whose actions
 * rename it locally, upload a new picture through Save_Image, or open other screens with its id
 * and display name.
 */
package com.school.pits_jaww.pitschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Database.Insert_MyChildern;
import com.school.pits_jaww.pitschool.List_Mychildern.AsyncResponseMychi;
import com.school.pits_jaww.pitschool.List_Mychildern.Show_children;
import com.school.pits_jaww.pitschool.Schedule_Package.Schedule_activity;
import com.school.pits_jaww.pitschool.Student_Inform.Inform;
import com.school.pits_jaww.pitschool.listview.CustomListViewAdapter;
import com.school.pits_jaww.pitschool.listview.RowItem;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import static android.content.ContentValues.TAG;

/**
 * Listens for three things: row taps, menu button clicks, and the child list delivered by
 * Show_children through processFinish.
 */
public class Mychildern extends Fragment  implements  AdapterView.OnItemClickListener, View.OnClickListener, AsyncResponseMychi{

    /**
     * Root view inflated in onCreateView; declaration, Childern_from_DB and list_childern all look
     * up their views in it, so it must be set first.
     */
    public  View            view;
    private ListView        androidListView;
    private RelativeLayout  menu_layout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays null until a list has been shown; onItemClick and update_name read rows from it and
     * redraw it.
     */
    private CustomListViewAdapter   adapter;
    /**
     * Row tapped last; every menu action except cancel and map reads its id or names, so a row
     * must have been tapped before the menu is used.
     */
    private RowItem childe_info_select;
    /**
     * Login read in declaration and sent with both the list request and the image upload; each is
     * an empty string when nothing is stored.
     */
    private String              name,pass;
    /**
     * Request code that update_image passes to the gallery picker and onActivityResult matches
     * before handling the result.
     */
    public static int           LOAD_IMAGE_RESULTS  = 1;
    /**
     * Progress header made visible when a network task starts and hidden in processFinish or
     * Save_Image.onPostExecute.
     */
    private LinearLayout        linlaHeaderProgress;



    public Mychildern() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_mychildern, container, false);
        // Runs only after view is inflated, because every lookup inside it goes through that
        // field.
        declaration();


        return view;
    }



    private void declaration() {

        linlaHeaderProgress     = (LinearLayout)view.findViewById(R.id.linlaHeaderProgress);
        menu_layout = (RelativeLayout)view.findViewById(R.id.menu_layout);
        // Hidden until open_menu shows it after a row tap.
        menu_layout.setVisibility(View.GONE);

        androidListView     = (ListView)view.findViewById(R.id.list_view);
        androidListView.setOnItemClickListener(this);

        TextView         menu_cancel  = (TextView)view.findViewById(R.id.cancel);
        menu_cancel.setOnClickListener(this);

        LinearLayout      edite_image = (LinearLayout)view.findViewById(R.id.edite_image);
        edite_image.setOnClickListener(this);

        LinearLayout      edite_name  = (LinearLayout)view.findViewById(R.id.edite_name);
        edite_name.setOnClickListener(this);

        LinearLayout       inform_abs = (LinearLayout)view.findViewById(R.id.inform_abs);
        inform_abs.setOnClickListener(this);

        LinearLayout       atten =  (LinearLayout)view.findViewById(R.id.atten);
        atten.setOnClickListener(this);

        LinearLayout     map  =  (LinearLayout)view.findViewById(R.id.map);
        map .setOnClickListener(this);

        LinearLayout     schedule_sd = (LinearLayout)view.findViewById(R.id.schedule);
        schedule_sd.setOnClickListener(this);





        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
        name = p.getString("userName", "");
        pass = p.getString("password", "");




        mSwipeRefreshLayout =(SwipeRefreshLayout)view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // The first load happens during view creation, before any pull gesture.
        rfresh();


        // The swipe spinner is cleared at once; the header progress bar, not the spinner, shows
        // that the network load is still running.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    rfresh();
                    mSwipeRefreshLayout.setRefreshing(false);

        });


    }


    /**
     * Picks the network or the local cache. Any exception is swallowed, so a failed load leaves
     * whatever list is already shown.
     */
    private void rfresh(){
        try {

            if (Utils.isOnline(getContext())){


                linlaHeaderProgress.setVisibility(View.VISIBLE);
                // Passing this as the callback makes Show_children deliver its rows to
                // processFinish.
                Show_children showChildren = new Show_children(name,pass,getContext(),this,getActivity());
                // Uses the thread pool instead of AsyncTask's default serial executor, so this
                // load does not queue behind other tasks such as Save_Image.
                showChildren.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }else {
                // Offline, it falls back to the rows that processFinish cached on an earlier
                // online load.
                Childern_from_DB();
            }



        }catch (Exception e){

        }


    }


    /************************************/
    //**********get childern fromn local database

    private void Childern_from_DB() {


        List<RowItem>     childern    = new Insert_MyChildern(getContext()).All_Childern();

        // An empty cache leaves the current adapter in place, so an empty table never clears a
        // list that is already on screen.
        if (childern.size() != 0 ){

            androidListView      = (ListView)view.findViewById(R.id.list_view);
            adapter              = new CustomListViewAdapter(getActivity(), R.layout.customlistview2,
                    childern, this,getActivity());
            androidListView.setAdapter(adapter);

        }


    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {



        // Opening the menu dims the list behind it to half opacity; cancel sets it back to 1.0.
        open_menu(R.anim.fade_in,View.VISIBLE,0.5f);
        // Position i indexes directly into the adapter's rows, so the selection matches the row
        // that was tapped.
        childe_info_select = adapter.getRowItem(i);


    }
    /**
     * Shared by opening (fade_in, VISIBLE, 0.5) and closing (fab_close, GONE, 1.0): it plays the
     * animation, sets the menu's visibility and sets the list's opacity.
     */
    private void open_menu(int fade_in,int vi, float a) {
        Animation animation1 = AnimationUtils.loadAnimation(getContext(),fade_in);
        // Overrides whatever duration the animation resource declares with 30 ms.
        animation1.setDuration(30);
        menu_layout.startAnimation(animation1);
        menu_layout.setVisibility(vi);
        mSwipeRefreshLayout.setAlpha(a);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Backing out of the gallery returns no data, so that case and any other request code
            // are ignored.
            if (requestCode == LOAD_IMAGE_RESULTS && data != null && data.getData() != null) {
                Uri pickedImage = data.getData();
                // Read the picked image using the content resolver

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = null;
                try {
                    // Any exception from reading, scaling or encoding below ends in the outer
                    // catch, which shows an error message.
                    InputStream stream = getContext().getContentResolver().openInputStream(pickedImage);
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Scales so the longer side is 800 pixels before encoding.
                Bitmap  resized = getResizedBitmap(bitmap,800);

                byte[] image =  bitmap_to_bytearray(resized);
                // The PNG bytes become Base64 text so they can travel as an ordinary form field in
                // Save_Image.
                String base64 = Base64.encodeToString(image, Base64.DEFAULT);

                send_image_to_server(base64);


            }

        }catch (Exception e){
            // the picked image could not be read
            show_toast(getString(R.string.str5));
        }


    }

    /**
     * Uploads for the currently selected row only when online; otherwise it only shows a message
     * and sends nothing.
     */
    private void send_image_to_server(String base64) {

        if (Utils.isOnline(getContext())){


            Save_Image saveImage = new Save_Image(name, pass, childe_info_select.getid(), base64);
            saveImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        }else {

            show_toast(getString(R.string.str8));
        }


    }

    /**
     * Dispatches on the clicked view's id; ids that match no branch do nothing.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.cancel){

            open_menu(R.anim.fab_close,View.GONE,1.0f);

        }else if (view.getId() == R.id.edite_image){
            update_image();

        }else if (view.getId()== R.id.edite_name){
            update_name();

        }else if (view.getId() == R.id.inform_abs){
            Log.d(TAG, "onClick: ddd");
            Intent f = new Intent(getContext(), Inform.class);
            f.putExtra("id",childe_info_select.getid());
            f.putExtra("name",get_cus_name());
            startActivity(f);

        }else if (view.getId() == R.id.atten){
            Intent f = new Intent(getContext(), Attendance.class);
            f.putExtra("id",childe_info_select.getid());
            f.putExtra("name",get_cus_name());
            startActivity(f);

        }else if (view.getId() == R.id.map){
            // Opens the map screen without passing the selected child.
            Intent f = new Intent(getContext(), Google_map.class);
            startActivity(f);


        }else if (view.getId() == R.id.schedule){
            Intent f = new Intent(getContext(), Schedule_activity.class);
            f.putExtra("id",childe_info_select.getid());
            f.putExtra("name",get_cus_name());
            startActivity(f);


        }


    }

    /**
     * Returns the custom name when it is longer than one character, else the original name.
     * Example: name "Ali" with custom "Sam" gives "Sam", but with custom "A" it gives "Ali".
     */
    private String get_cus_name(){
        String name  =childe_info_select.getname();
        String cus_name = childe_info_select.getcust_name();

        if (cus_name.length()>1)
            name = cus_name;
        return name;
    }
    /****************************/
    //********edit name

    private void update_name() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.str1));
        builder.setMessage(getResources().getString(R.string.str2));

        final EditText input = new EditText(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);

        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

            // Trimmed input must be at least two characters, the same length rule get_cus_name
            // uses, so any accepted name is also the one displayed.
            String new_name = input.getEditableText().toString().trim();
            if (new_name.length() >1){
                // Updates the in-memory row, the local database and then the adapter, so the new
                // name shows without a reload; no request is sent to the server.
                childe_info_select.setcust_name(new_name);
                new Insert_MyChildern(getContext()).update_name(childe_info_select.getid(),new_name);
                adapter.notifyDataSetChanged();

            }

        });

        builder.setNegativeButton(getResources().getString(R.string.CANCEL), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    /**
     * Asks for confirmation before opening the gallery; the picked image comes back through
     * onActivityResult with LOAD_IMAGE_RESULTS.
     */
    private void update_image(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.notes));
        builder.setMessage(getResources().getString(R.string.str10));

        // Add the buttons
        builder.setPositiveButton(getResources().getString(R.string.done), (dialog, id) -> {
            // User clicked OK button
            startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),LOAD_IMAGE_RESULTS);


        });
        builder.setNegativeButton(getResources().getString(R.string.CANCEL), (dialog, id) -> {
            // User cancelled the dialog

            dialog.cancel();
        });

        AlertDialog dialog = builder .create();
        dialog.show();
    }





    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality argument 0 has no effect on
     * the output.
     */
    public byte[] bitmap_to_bytearray(Bitmap bmp) {
        if(bmp == null){
            return null;
        }else{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();

        }


    }

    /**
     * Builds a new adapter on every call, replacing any earlier rows rather than appending to
     * them.
     */
    public void    list_childern(List<RowItem>   childern){

        androidListView      = (ListView)view.findViewById(R.id.list_view);
        adapter              = new CustomListViewAdapter(getActivity(), R.layout.customlistview2,
                                    childern, this,getActivity());
        androidListView.setAdapter(adapter);
        androidListView.refreshDrawableState();
    }

    /**
     * Hides the progress header in every case; a null or empty result keeps the current list and
     * writes nothing to the cache.
     */
    @Override
    public void processFinish(List<RowItem> output) {

        linlaHeaderProgress.setVisibility(View.GONE);


        if (output != null && !output.isEmpty()){

            Insert_MyChildern insert_myChildern = new Insert_MyChildern(getContext());
            try {
                // A failed cache write is only logged, and the rows below are still shown.
                insert_myChildern.insert(output);
            }catch (Exception e){
                // not stored: the list is still shown
                e.printStackTrace();
            }

            list_childern(output);
        }


    }

    /**
     * An inner class, so it can reach the fragment's progress header, rfresh and show_toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class Save_Image extends AsyncTask<Object,Object,String> {


        private String _userName;
        private String _password;
        private String _image;
        private String _studentid;


        private Save_Image(String userName, String password, String id, String base64) {
            this._userName  = userName;
            this._password  = password;
            this._image     = base64;
            this._studentid = id;
            // Shows the progress header from the constructor, which runs on the thread that
            // creates the task, here the UI thread in send_image_to_server.
            linlaHeaderProgress.setVisibility(View.VISIBLE);

        }


        @Override
        protected String doInBackground(Object... objects) {
            try {

                HttpClient httpClient = new DefaultHttpClient();
               HttpPost httpPost = new HttpPost("https://school-tracking.example/school/mobile/mobileapp.php");

               // Sends the five form fields the upload uses: login, student id, image text and the
               // page name.
               List<NameValuePair> nameValuePairs = new ArrayList<>(5);
               nameValuePairs.add(new BasicNameValuePair("USER",_userName));
               nameValuePairs.add(new BasicNameValuePair("PASS",(_password)));
               nameValuePairs.add(new BasicNameValuePair("stdid",_studentid));
               nameValuePairs.add(new BasicNameValuePair("image",_image));
               nameValuePairs.add(new BasicNameValuePair("page","save_image"));

                // Encodes the fields as a UTF-8 URL-encoded form body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();

                // A null here, or from any catch block below, reaches onPostExecute as the failure
                // case.
                if (entity == null)
                    return null;



                String output = EntityUtils.toString(entity);



                if (output == null)
                    return null;

                // Reduces the body to a flag: any '0' character anywhere gives "0", otherwise "1".
                // Example: "1" gives "1", while "10" gives "0".
                return (output.contains("0")) ? "0" : "1";

            } catch (UnsupportedEncodingException e) {

                return null;
            } catch (ClientProtocolException e) {

                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }catch (Exception e){

                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {

            /*
            * if s==null ==> the request failed or returned no response
            * if s= 0 ==> the server response reported a failure
            *  if s= 1 ==> the image was saved on the server
            * */
            linlaHeaderProgress.setVisibility(View.GONE);
            // the parent has left this screen: nothing to show
            if (!isAdded())
                return;

            // A result of "1" reloads the list so the new picture is fetched; "0" or null shows
            // the same error message.
            if (s!=null){

                if (s.contains("1")){

                    rfresh();


                }else {


                    show_toast(getString(R.string.str5));
                }

            }else {

                show_toast(getString(R.string.str5));
            }
        }
    }



    /**
     * Shows a message only while the fragment has both an activity and a context; any exception is
     * ignored.
     */
    private void show_toast(String err) {

        try {
            FragmentActivity act = getActivity();
            Context use = getContext();

            if (act != null && use != null) {
                Utils.show_custom_msg(use, act, err);
            }
        }catch (Exception e){

        }


    }

    /**
     * Keeps the aspect ratio and sets the longer side to maxSize, scaling smaller images up as
     * well. Example: 1600x1200 gives a ratio of 1.33, so 800x600; 600x1200 gives 0.5, so 400x800;
     * a square takes the else branch and becomes 800x800.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        // The true flag applies filtering while scaling, for smoother results.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }














}
