/*
 * A form for sending a report to the server: the user picks a report group from a spinner, enters
 * an email, a name and a message, and taps send. onCreateView requests the groups, fills the
 * spinner through SpinAdapter and keeps the chosen group in selectedGroup, whose description is
 * shown below the spinner when it has one. send checks connectivity, the group and each field in
 * that order, shows the first failure as an alert, then submits and clears the fields on success.
 * Each branch of send and of the group request hides the loading dialog that was shown.
 */
package appfor.city.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.demo.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportFragment extends Fragment {

    /**
     * Holds the group chosen in the spinner; send rejects any id below 1, which covers the case
     * where no group has been chosen.
     */
    Item selectedGroup = new Item();
    private BaseActivity activity;
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_report, container, false);
        activity = (BaseActivity) getActivity();

        // The dialog blocks the form until the group list request returns or fails.
        activity.loading.show();

        activity.methods.reportGroups().enqueue(new Callback<ItemListResponse>() {
            @Override
            public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().data != null) {

                        final SpinAdapter adapter = new SpinAdapter(activity, android.R.layout.simple_spinner_item, response.body().data);
                        // The spinner and the description view are looked up through the activity,
                        // not v, so they must be in the activity's view hierarchy when the
                        // response arrives.
                        Spinner sp = activity.findViewById(R.id.report_group_id);
                        sp.setAdapter(adapter);
                        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                selectedGroup = adapter.getItem(position);
                                TextView tv = activity.findViewById(R.id.report_group_description);
                                // A group without a description hides the text view, so no empty
                                // line remains under the spinner.
                                if (Helper.isStringEmpty(selectedGroup.description)) {
                                    tv.setVisibility(View.GONE);
                                } else {
                                    tv.setVisibility(View.VISIBLE);
                                    tv.setText(selectedGroup.description);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // The first group is selected as the starting choice.
                        sp.setSelection(0);
                    }
                } else {
                    // An error response leaves the spinner empty, so send would later stop at the
                    // group check.
                    Helper.retroResponseError(activity, response);
                }
                // The loading dialog is hidden whatever the response.
                activity.loading.hide();
            }

            @Override
            public void onFailure(Call<ItemListResponse> call, Throwable t) {
                activity.alert(t.getMessage(), activity.getString(R.string.error));
                activity.loading.hide();
            }
        });


        v.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        return v;
    }

    /**
     * The field values are read before the checks, and the loading dialog is shown first, so every
     * early return also hides it.
     */
    public void send() {
        activity.loading.show();
        int group_id = selectedGroup.id;
        String email = ((EditText) v.findViewById(R.id.report_email)).getText().toString();
        String name = ((EditText) v.findViewById(R.id.report_name)).getText().toString();
        String message = ((EditText) v.findViewById(R.id.report_message)).getText().toString();

        // The checks run in a fixed order, and only the first failing one is reported.
        if(!AppStatus.getInstance(activity).isOnline()) {
            activity.alert(getString(R.string.report_error_connect), getString(R.string.error));
            activity.loading.hide();
        } else if (group_id < 1) {
            activity.alert(getString(R.string.report_send_error), getString(R.string.error));
            activity.loading.hide();
        } else  if (Helper.isStringEmpty(email)) {
            activity.alert(getString(R.string.report_error_email), getString(R.string.error));
            activity.loading.hide();
        } else if (Helper.isStringEmpty(name)) {
            activity.alert(getString(R.string.report_error_name), getString(R.string.error));
            activity.loading.hide();
        } else if (Helper.isStringEmpty(message)) {
            activity.alert(getString(R.string.report_error_message), getString(R.string.error));
            activity.loading.hide();
        } else {
            activity.methods.reportSend(group_id, name, email, message).enqueue(new Callback<ResponseObject>() {
                @Override
                public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                    activity.loading.hide();
                    if(response.isSuccessful()){
                        // A successful HTTP response can still carry result false; the server's
                        // error text is then shown, and the fields are kept.
                        if(response.body().result) {
                            ((EditText) v.findViewById(R.id.report_email)).setText("");
                            ((EditText) v.findViewById(R.id.report_name)).setText("");
                            ((EditText) v.findViewById(R.id.report_message)).setText("");
                            // The fields are cleared only after the server confirms, so a failed
                            // send keeps what the user typed.
                            activity.alert(activity.getString(R.string.report_send_success), activity.getString(R.string.report_send_success_title));
                        } else {
                            activity.alert(response.body().error, activity.getString(R.string.error));
                        }

                    }else {
                        Helper.retroResponseError(activity, response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject> call, Throwable t) {
                    activity.loading.hide();
                    // A network failure shows a fixed send error, not the throwable message used
                    // when loading groups.
                    activity.alert(activity.getString(R.string.report_send_error), activity.getString(R.string.error));
                }
            });
        }

    }

    /**
     * An ArrayAdapter that keeps its own reference to the group list; getCount and getItem read it
     * directly, and both views show each item's title in black.
     */
    public class SpinAdapter extends ArrayAdapter<Item> {
        private Context context;
        private List<Item> values;

        public SpinAdapter(Context context, int textViewResourceId, List<Item> values) {
            super(context, textViewResourceId, values);
            this.context = context;
            this.values = values;
        }

        public int getCount() {
            return values.size();
        }

        public Item getItem(int position) {
            return values.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTextColor(Color.BLACK);
            v.setText(values.get(position).title);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            // The padding is set in pixels on every drop-down row, which gives the choices more
            // touch space than the closed spinner.
            v.setPadding(20, 20, 20, 20);
            v.setTextColor(Color.BLACK);
            v.setText(values.get(position).title);
            return v;
        }
    }
}
