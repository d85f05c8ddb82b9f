/*
 * A form for sending user content, either an event or a news item, with an optional picture, to
 * the server as a multipart request. onCreateView builds the two types, binds them to a spinner
 * through SpinAdapter and shows the date fields only for events. The add-image button checks read
 * and then write storage permission, requests whichever is missing, and once both are granted
 * opens an image picker. onActivityResult resizes the chosen image, writes it as a JPEG into the
 * cache and keeps it in file, which send attaches. send validates the fields in order, stops at
 * the first missing one, and clears the form after a successful send.
 */
package appfor.city.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.demo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomContentFragment extends Fragment {

    private View v;
    private BaseActivity activity;
    /**
     * The picture to upload; null means the request goes without one. A pick whose path resolves
     * replaces it with createFile's result, null included, and a successful send sets it back to
     * null.
     */
    File file = null;

    /**
     * Replaced by the spinner's selection; send and the date visibility read its link.
     */
    Item selectedType = new Item();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_custom_content, container, false);
        activity = (BaseActivity) getActivity();

        // Each type's link is the value sent as the content type; "event" also switches on the
        // date fields and the date_from check in send.
        List<Item> types = new ArrayList<>();
        Item event_type = new Item();
        event_type.link = "event";
        event_type.title = getString(R.string.custom_content_type_event);
        event_type.description = getString(R.string.custom_content_type_event_description);
        types.add(event_type);
        Item news_type = new Item();
        news_type.link = "news";
        news_type.title = getString(R.string.custom_content_type_news);
        news_type.description = getString(R.string.custom_content_type_news_description);
        types.add(news_type);

        final SpinAdapter adapter = new SpinAdapter(activity, android.R.layout.simple_spinner_item, types);

        Spinner type = v.findViewById(R.id.type);

        type.setAdapter(adapter);
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The description under the spinner is hidden when the chosen type has none.
                selectedType = adapter.getItem(position);

                TextView description = v.findViewById(R.id.rcustom_content_group_description);
                if(Helper.isStringEmpty(selectedType.description)) {
                    description.setVisibility(View.GONE);
                } else {
                    description.setVisibility(View.VISIBLE);
                    description.setText(selectedType.description);
                }

                // For news the date fields are only hidden; whatever text they hold is still read
                // and sent by send.
                v.findViewById(R.id.dates).setVisibility(selectedType.link.equals("event") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 0 makes event the initial type once the spinner reports its selection.
        type.setSelection(0);

        v.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        activity.setTouchListener(v.findViewById(R.id.add_image));
        v.findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("APC","Click to gallery");
                // Read permission is checked first and requested alone under code 1; write is only
                // checked after read is granted, and also requested under code 1.
                int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if(readPermission != PackageManager.PERMISSION_GRANTED)
                {
                    Log.i("APC","No Permissions");
                    // If don't have permission so prompt the user.
                    requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1);
                } else {
                    Log.i("APC","Perm Read OK");
                    int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        // If don't have permission so prompt the user.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        Log.i("APC","Perm Write OK");
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Code 221 is the value onActivityResult matches to take the chosen image.
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.custom_content_choose_photo)), 221);
                    }
                }
            }
        });

        return v;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The picker opens as soon as the first result for code 1 is granted; the other storage
        // permission is not checked again here.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.custom_content_choose_photo)), 221);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code is ignored.
        if (requestCode == 221 && resultCode == Activity.RESULT_OK) {
            activity.loading.show();
            String path = null;
            try {
                // If resolving the path throws, a toast reports it and path stays null, so only
                // the loading dialog is hidden afterwards.
                path = Helper.getPath(activity, data.getData());
            } catch (Exception e) {
                Toast.makeText(activity, getString(R.string.general_api_error), Toast.LENGTH_SHORT).show();
            }

            if(!Helper.isStringEmpty(path)) {
                // The image is resized with limits of 1000 by 1000 before saving; the saved file
                // is then decoded again for the preview.
                File file = createFile(Helper.getResizedBitmap(path, 1000, 1000, false));
                this.file = file;
                if(file != null && file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ((ImageView) v.findViewById(R.id.image)).setImageBitmap(myBitmap);
                    v.findViewById(R.id.image).setVisibility(View.VISIBLE);
                }
            }
            activity.loading.hide();
        }
    }

    /**
     * Returns null when external storage is not reported mounted, when the bitmap is null, or when
     * writing fails.
     */
    private File createFile(Bitmap image) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File customContentDir = new File(activity.getCacheDir(), "CustomContent");
            if (!customContentDir.exists()) {
                customContentDir.mkdir();
            }

            // A fixed file name, so each new pick overwrites the previous picture.
            File file = new File(customContentDir, "csImage.jpg");

            if (image != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 100 is compressed fully in memory first, then written in a
                // single call.
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] bitmapdata = stream.toByteArray();

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();

                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    /**
     * Validation order is connection, author, title, content, then date_from for events only; the
     * first failure shows its alert and hides the loading dialog. date_to is never required.
     */
    public void send() {
        activity.loading.show();

        String author = ((EditText) v.findViewById(R.id.author)).getText().toString();
        String title = ((EditText) v.findViewById(R.id.title)).getText().toString();
        String content = ((EditText) v.findViewById(R.id.content)).getText().toString();
        String date_from = ((EditText) v.findViewById(R.id.date_from)).getText().toString();
        String date_to = ((EditText) v.findViewById(R.id.date_to)).getText().toString();

        if (!AppStatus.getInstance(activity).isOnline()) {
            activity.alert(getString(R.string.report_error_connect), getString(R.string.error));
            activity.loading.hide();
        } else if(Helper.isStringEmpty(author)) {
            activity.alert(getString(R.string.custom_content_autor_error), getString(R.string.error));
            activity.loading.hide();
        } else if(Helper.isStringEmpty(title)) {
            activity.alert(getString(R.string.custom_content_title_label_error), getString(R.string.error));
            activity.loading.hide();
        } else if(Helper.isStringEmpty(content)) {
            activity.alert(getString(R.string.custom_content_content_error), getString(R.string.error));
            activity.loading.hide();
        } else if(selectedType.link.equals("event") && Helper.isStringEmpty(date_from)) {
            activity.alert(getString(R.string.custom_content_date_from_error), getString(R.string.error));
            activity.loading.hide();
        } else {
            // Each text value goes in its own part with the multipart/form-data media type, and
            // the date parts are sent for news too.
            RequestBody reqTi = RequestBody.create(MediaType.parse("multipart/form-data"), title);
            RequestBody reqCo = RequestBody.create(MediaType.parse("multipart/form-data"), content);
            RequestBody reqTy = RequestBody.create(MediaType.parse("multipart/form-data"), selectedType.link);
            RequestBody reqDF = RequestBody.create(MediaType.parse("multipart/form-data"), date_from);
            RequestBody reqDT = RequestBody.create(MediaType.parse("multipart/form-data"), date_to);
            RequestBody reqAu = RequestBody.create(MediaType.parse("multipart/form-data"), author);

            Call<ResponseObject> call;
            if(file != null) {
                RequestBody reqFi = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The picture goes in the form field "picture" under the file's own name.
                MultipartBody.Part reqFiBody = MultipartBody.Part.createFormData("picture", file.getName(), reqFi);
                call = activity.methods.sendCustomContent(reqTi, reqCo, reqTy, reqDF, reqDT, reqAu, reqFiBody);
            } else {
                // Without a picture, null is passed in place of the picture part.
                call = activity.methods.sendCustomContent(reqTi, reqCo, reqTy, reqDF, reqDT ,reqAu, null);
            }
            call.enqueue(new Callback<ResponseObject>() {
                @Override
                public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                    // The dialog is hidden first, so whichever alert follows is not covered by it.
                    activity.loading.hide();

                    if (response.isSuccessful()) {
                        // After a successful send the fields are cleared and the picture forgotten
                        // with its preview.
                        if (response.body().result) {
                            ((EditText) v.findViewById(R.id.author)).setText("");
                            ((EditText) v.findViewById(R.id.title)).setText("");
                            ((EditText) v.findViewById(R.id.content)).setText("");
                            ((EditText) v.findViewById(R.id.date_to)).setText("");
                            ((EditText) v.findViewById(R.id.date_from)).setText("");
                            v.findViewById(R.id.image).setVisibility(View.GONE);
                            file = null;

                            activity.alert(activity.getString(R.string.report_send_success), activity.getString(R.string.report_send_success_title));
                        } else {
                            // A response that arrives but reports result false shows the server's
                            // own error text.
                            activity.alert(response.body().error, activity.getString(R.string.error));
                        }
                    } else {
                        Helper.retroResponseError(activity, response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject> call, Throwable t) {
                    activity.loading.hide();
                    // A network failure shows a generic send error and keeps everything the user
                    // typed.
                    activity.alert(activity.getString(R.string.report_send_error), activity.getString(R.string.error));
                }
            });
        }
    }

    /**
     * Shows each Item's title in black text; the row id is the position.
     */
    public class SpinAdapter extends ArrayAdapter<Item> {

        private Context context;
        private List<Item> values;

        SpinAdapter(Context context, int textViewResourceId,
                    List<Item> values) {
            super(context, textViewResourceId, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount(){
            return values.size();
        }

        @Override
        public Item getItem(int position){
            return values.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = (TextView) super.getView(position, convertView, parent);
            label.setTextColor(Color.BLACK);
            label.setText(values.get(position).title);
            return label;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView label = (TextView) super.getDropDownView(position, convertView, parent);
            // Drop-down rows get 20 px of padding on every side, unlike the closed spinner view.
            label.setPadding(20,20,20,20);
            label.setTextColor(Color.BLACK);
            label.setText(values.get(position).title);
            return label;
        }
    }
}
