/*
 * Shows one poll, lists its answers and lets the user vote after confirming by SMS code. onCreate
 * reads the poll id and calls setData, which fetches the poll into data and calls generatePoll;
 * generatePoll binds the views and builds one row per answer through createAnswerItem. Tapping a
 * row opens a phone dialog that stores phone and calls sendSms; sendSms requests a code and opens
 * a code dialog that stores code and calls send, which posts the vote and reloads through setData.
 * The phone and code fields are shared state that each dialog fills before the next network call
 * reads them, so send only makes sense after both dialogs. The methods, loading, partner and alert
 * members it uses are inherited from BaseActivity.
 */
package appfor.city.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.demo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PollDetailActivity extends BaseActivity {
    
    /**
     * Holds the last fetched poll; setData replaces it on success, and its voted value decides
     * both the voted banner and whether tapping an answer does anything.
     */
    Item data = new Item();
    /**
     * Poll id from the intent; 0 when the extra is absent, and that 0 is still sent to pollDetail.
     */
    private int id = 0;
    /**
     * Non-cancellable spinner for the SMS-code and vote requests, separate from the inherited
     * loading dialog used while fetching the poll.
     */
    public ProgressDialog voteLoading;
    /**
     * SMS code typed into the code dialog; read only by send.
     */
    String code = "";
    /**
     * Phone number typed into the phone dialog; sendSms rejects it when empty, and it is sent with
     * both the code request and the vote.
     */
    String phone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);
        setColors();
        setLoading();
        voteLoading = new ProgressDialog(this);
        voteLoading.setIndeterminate(true);
        voteLoading.setCancelable(false);
        voteLoading.setMessage(getString(R.string.loading_data_text));

        ((TextView) findViewById(R.id.back_title)).setText(getString(R.string.poll_title));
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        id = getIntent().getIntExtra("id", 0);

        setData();
    }

    /**
     * Download PollDetail info
     */
    public void setData() {

        // Offline, nothing is fetched and the page keeps its inflated layout behind the alert.
        if(AppStatus.getInstance(getApplicationContext()).isOnline()){
            loading.show();
            methods.pollDetail(id).enqueue(new Callback<ItemResponse>() {
                @Override
                public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful response with null data leaves the earlier poll on screen;
                        // the loader is still hidden below.
                        if(response.body().data != null){
                            data = response.body().data;
                            generatePoll();
                        }
                    }
                    else{
                        Helper.retroResponseError(PollDetailActivity.this,response);
                    }

                    // Sits after both branches so the loader is hidden on HTTP errors as well as
                    // on success.
                    loading.hide();
                }

                @Override
                public void onFailure(Call<ItemResponse> call, Throwable t) {
                    alert(t.getMessage(),getString(R.string.error));
                    loading.hide();
                }
            });
        }
        else{
            alert(getString(R.string.report_error_connect),getString(R.string.error));
        }
    }

    /**
     * Generate Poll
     */
    public void generatePoll() {

        //poll info
        ((TextView) findViewById(R.id.title)).setText(data.title);
        ((TextView) findViewById(R.id.description)).setText(data.short_description);
        // The content block is made visible only here, once poll data is bound.
        findViewById(R.id.news_content).setVisibility(View.VISIBLE);

        //check if user had voted
        if(data.voted > 0) {
            findViewById(R.id.voted).setVisibility(View.VISIBLE);
            // The partner colour string must be in a form Color.parseColor accepts, such as
            // "#RRGGBB".
            findViewById(R.id.voted).setBackgroundColor(Color.parseColor(partner.partner_subalternative_color));
        }

        //load type image
        ImageView imageView = findViewById(R.id.title_image);
        // title_image is a flag that chooses the remote portal_image over the bundled default
        // picture.
        if (data.title_image) {
            Helper.loadImage(getApplicationContext(), imageView, data.portal_image);
        } else {
            Helper.loadImage(getApplicationContext(), imageView, R.drawable.default_image);
        }

        //get answers
        if (data.answers.size() > 0) {

            ((LinearLayout) findViewById(R.id.answers)).removeAllViews();

            // Numbering starts at 1, so the third answer is shown as "3) " followed by its title.
            int counter = 1;

            for (Item item : data.answers) {
                createAnswerItem(item, findViewById(R.id.answers), counter);
                counter++;
            }
        }

    }

    /**
     * Generate single answer
     *
     * @param item
     * @param parent
     */
    private void createAnswerItem(Item item, LinearLayout parent, int counter) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout params on item_answer's root are not
        // applied before addView.
        View v = inflater.inflate(R.layout.item_answer, null);
        TextView title = v.findViewById(R.id.title);
        TextView info = v.findViewById(R.id.info);

        // Counts appear only after the user has voted, e.g. an answer with count 12 shows the
        // poll_answer_info text followed by " 12".
        if(data.voted > 0) {
            info.setVisibility(View.VISIBLE);
            info.setText(getString(R.string.poll_answer_info) + " " + item.count);
        }

        title.setText(counter + ") " + item.title);

        //answer click listener
        v.setOnClickListener(v1 -> {
            
            //if user has already voted, do not send
            if(data.voted > 0) {
                return;
            }
            //create dialog
            Dialog dialog = new Dialog(PollDetailActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_set_sms_phone);

            View add = dialog.findViewById(R.id.add);
            add.setOnClickListener(v2 -> {

                EditText editText = dialog.findViewById(R.id.sms_phone);
                // The number is stored before the dialog closes; an empty entry is allowed here
                // and rejected by sendSms.
                phone = editText.getText().toString();

                dialog.cancel();

                //send
                sendSms(item.id);
            });

            View cancel = dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(v2 -> dialog.cancel());
            // Back or an outside tap closes the dialog without starting a vote.
            dialog.setCancelable(true);
            dialog.show();
        });

        parent.addView(v);

    }

    /**
     * Posts the vote for idAnswer with the phone and code collected by the two dialogs; on success
     * it marks the poll voted and reloads it so that counts and the banner appear.
     */
    public void send(int idAnswer) {
        voteLoading.show();
        methods.pollVote(idAnswer,phone, code).enqueue(new Callback<ResponseObject>() {
            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                if (response.isSuccessful()) {

                    // The local voted flag is set before setData reloads, and the row listeners
                    // read data.voted when tapped, so further taps are ignored even if the reload
                    // fails.
                    Toast.makeText(getApplicationContext(), getString(R.string.poll_thanks), Toast.LENGTH_LONG).show();

                    //update item as voted for refresh data
                    data.voted = 1;

                    voteLoading.hide();

                    //refresh data
                    setData();

                }
                else{
                    // On an HTTP error the spinner is hidden by the call after this branch.
                    Helper.retroResponseError(PollDetailActivity.this,response);
                }
                voteLoading.hide();
            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                alert(t.getMessage(),getString(R.string.error));
                voteLoading.hide();
            }
        });
    }

    /**
     * First step of voting: it checks connectivity and the phone number, requests an SMS code for
     * that number, and on success opens the code dialog, whose confirm button calls send with the
     * same answer id.
     */
    public void sendSms(int idAnswer) {
        
        // Shown before the checks, so each early return below hides it again.
        voteLoading.show();

        if(!AppStatus.getInstance(getApplication()).isOnline()){
            alert(getString(R.string.report_error_connect),getString(R.string.error));
            voteLoading.hide();
            return;
        }

        if(Helper.isStringEmpty(phone)){
            alert(getString(R.string.motion_phone_error),getString(R.string.error));
            voteLoading.hide();
            return;
        }

        //send request to generate sms code
        methods.sendSmsCodePoll(phone).enqueue(new Callback<TextResponse>() {

            @Override
            public void onResponse(Call<TextResponse> call, Response<TextResponse> response) {
                // Hidden before the code dialog opens; send shows it again for the vote request.
                voteLoading.hide();
                if (response.isSuccessful()) {

                    //create code dialog
                    Dialog dialog = new Dialog(PollDetailActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_set_sms_code);
                    View add = dialog.findViewById(R.id.add);
                    add.setOnClickListener(v -> {
                        EditText editText = dialog.findViewById(R.id.sms_code);
                        // The code is taken as typed, with no check, and is sent by send.
                        code = editText.getText().toString();
                        dialog.cancel();
                        //send vote
                        send(idAnswer);
                    });

                    View cancel = dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(v -> dialog.cancel());
                    dialog.setCancelable(true);
                    dialog.show();

                }
                else{
                    // Without a successful response no code dialog opens, and the vote flow ends
                    // here.
                    Helper.retroResponseError(PollDetailActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<TextResponse> call, Throwable t) {
                // A transport failure shows only the generic error title, with an empty message.
                voteLoading.hide();
                alert("",getString(R.string.error));
            }
        });
    }
}
