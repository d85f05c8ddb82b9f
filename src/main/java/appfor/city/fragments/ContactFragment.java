/*
 * Loads the contact details from the server as soon as the view is inflated and fills the contact
 * layout with them. getData queues the request; a successful body with data is handed to setData.
 * setData treats address, phone and email alike: each is either shown, with its whole block
 * copying that value to the clipboard on tap, or hidden together with its separator line. The
 * mayor section depends on a flag, and the note is rendered as HTML or hidden. This fragment never
 * shows the loading dialog itself; it only hides it when it is showing.
 */
package appfor.city.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Contact;
import appfor.city.classes.objects.response.ContactResponse;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFragment extends Fragment {

    /**
     * Kept as a field because setData runs later from the network callback and looks up its child
     * views here.
     */
    private View v;
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_contact, container, false);
        activity = (BaseActivity) getActivity();
        getData();
        return v;
    }

    /**
     * Connectivity is not checked first, so a network failure arrives in onFailure and its
     * exception message is shown in an alert.
     */
    public void getData() {
        Call<ContactResponse> call = activity.methods.contact();
        call.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().data != null) {
                        Contact data = response.body().data;
                        setData(data);
                    }
                    // Hidden for a body without data too. The isShowing check makes hiding
                    // harmless when nothing in this fragment showed the dialog.
                    if(activity.loading.isShowing()) activity.loading.hide();
                } else {
                    // Server error responses are reported by Helper.retroResponseError rather than
                    // here.
                    Helper.retroResponseError(activity, response);
                    if(activity.loading.isShowing()) activity.loading.hide();
                }
            }
            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {
                activity.alert(t.getMessage(), activity.getString(R.string.error));
                if(activity.loading.isShowing()) activity.loading.hide();
            }
        });
    }

    /**
     * Needs v to be inflated already; it is only reached from the response callback, which is
     * queued after inflation. Each section is decided on its own, so any mix of present and
     * missing fields is laid out correctly.
     */
    public void setData(final Contact contact) {
        if(!Helper.isStringEmpty(contact.address)) {
            ((TextView) v.findViewById(R.id.address)).setText(contact.address);
            // The listener sits on the whole block, so tapping anywhere in the row copies exactly
            // the string shown, labelled "address" in the clip, and confirms with a short toast.
            v.findViewById(R.id.address_block).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("address", contact.address);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Hiding the block and its line together removes the row without leaving a stray
            // divider.
            v.findViewById(R.id.address_block).setVisibility(View.GONE);
            v.findViewById(R.id.address_line).setVisibility(View.GONE);
        }

        if(!Helper.isStringEmpty(contact.phone)) {
            ((TextView) v.findViewById(R.id.phone)).setText(contact.phone);
            // Same copy-on-tap behaviour as the address row, with the clip labelled "phone".
            v.findViewById(R.id.phone_block).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("phone", contact.phone);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            v.findViewById(R.id.phone_block).setVisibility(View.GONE);
            v.findViewById(R.id.phone_line).setVisibility(View.GONE);
        }

        if(!Helper.isStringEmpty(contact.email)) {
            ((TextView) v.findViewById(R.id.email)).setText(contact.email);
            // Same copy-on-tap behaviour, with the clip labelled "email".
            v.findViewById(R.id.email_block).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("email", contact.email);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, activity.getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            v.findViewById(R.id.email_block).setVisibility(View.GONE);
            v.findViewById(R.id.email_line).setVisibility(View.GONE);
        }

        // The mayor section is shown only when the flag is exactly 1; 0 or any other value hides
        // it with its line.
        if(contact.mayor_block == 1) {

            // Without an image URL the layout's own image stays; if loading the URL fails, ch_logo
            // is shown. Corners are rounded with a 10 dp radius converted to pixels and a margin
            // of 0.
            if(!Helper.isStringEmpty(contact.mayor_image)) {
                Picasso.get().load(contact.mayor_image).
                        transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).
                        error(Objects.requireNonNull(activity.getDrawable(R.drawable.ch_logo))).
                        into(((ImageView) v.findViewById(R.id.mayor_image)));
            }

            ((TextView) v.findViewById(R.id.mayor_name)).setText(contact.mayor_name);
            ((TextView) v.findViewById(R.id.mayor_title)).setText(contact.mayor_title);
        } else {
            v.findViewById(R.id.mayor_block).setVisibility(View.GONE);
            v.findViewById(R.id.mayor_line).setVisibility(View.GONE);
        }

        // A non-empty note is rendered as HTML in the web view; otherwise the web view is removed
        // from the layout.
        if(!Helper.isStringEmpty(contact.note)) {
            Helper.setDescription(contact.note, activity, v.findViewById(R.id.webview));
        } else {
            v.findViewById(R.id.webview).setVisibility(View.GONE);
        }
    }
}
