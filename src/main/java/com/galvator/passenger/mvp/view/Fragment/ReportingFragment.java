/*
 * Runs a ticket dialog as a chain of server round trips: onViewCreated asks loadQuestion for the
 * root question of ticketTypeId, showQuestion turns each returned node's children into buttons,
 * and each click records an answer and loads the follow-up. When a node has no children, the note
 * field and submit button appear, and submit posts the collected map with the last question id and
 * the booking id. Every request shows the progress bar and goes through ServerCallback, which
 * hides it and routes the result by HTTP status. setTicketTypeId must be called before the view is
 * created, because the first request reads ticketTypeId.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Report;
import com.galvator.passenger.mvp.model.UploadReport;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Files a ticket of one type: walks the type's question tree (each picked answer loads its
 * follow-up question) and posts the answers with a note once a question has no answers left.
 */
public class ReportingFragment extends DialogFragment {
    /**
     * Set by the one-argument constructor and replaced in onAttach by the host; used as the
     * context for answer buttons, the progress bar and toasts.
     */
    private Activity activity;
    private OnFragmentInteractionListener mListener;
    private int ticketTypeId;
    /**
     * Stays null unless setBookingId is called, and is then handed to the upload as null.
     */
    private Integer bookingId;
    /**
     * Id of the question on screen; submit uses it both as the note's key and as the upload's last
     * question id.
     */
    private Integer lastQuestionId;
    /**
     * Question id -> chosen answer, and the note under the last question.
     */
    private final HashMap<String, Object> answers = new HashMap<>();
    private TextView questionTextView;
    private LinearLayout answersLayout;
    private EditText noteEditText;
    private Button submitButton;

    public ReportingFragment() {
        // Required empty public constructor
    }

    public ReportingFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only wraps the constructor; the ticket type and booking still have to be set through the
     * setters afterwards.
     */
    public static ReportingFragment newInstance(Activity activity) {
        return new ReportingFragment(activity);
    }

    public void setTicketTypeId(int ticketTypeId) {
        this.ticketTypeId = ticketTypeId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * The host is told about a filed ticket only when it implements the listener; the drawer opens
     * this from screens that do not.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        mListener = context instanceof OnFragmentInteractionListener ? (OnFragmentInteractionListener) context : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, so its window can be widened here to full width, with the
        // height following the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reporting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        questionTextView = view.findViewById(R.id.question);
        answersLayout = view.findViewById(R.id.answers);
        noteEditText = view.findViewById(R.id.note);
        submitButton = view.findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> submit());
        // A null parent asks for the root question. The answer arrives later and fills the views
        // found just above, so those lookups must come first.
        loadQuestion(null);
    }

    private ApiServiceInterface api() {
        // Builds a new service proxy for each request from the shared Retrofit instance.
        return RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
    }

    /**
     * parentId null loads the first question of the type.
     */
    private void loadQuestion(Integer parentId) {
        UtilFunction.showProgressBar(activity);
        // parentId is the id of the clicked answer, so clicking answer 12 asks for the node filed
        // under 12.
        api().getReport(UserUtil.getUserInstance().getAccessToken(), ticketTypeId, parentId)
                .enqueue(new ServerCallback<Report>() {
                    @Override
                    void onSuccess(Report report) {
                        showQuestion(report);
                    }
                });
    }

    /**
     * An empty or null child list ends the walk: no buttons are added, and the note and submit
     * button show instead.
     */
    private void showQuestion(Report report) {
        lastQuestionId = report.getId();
        questionTextView.setText(report.getQuestion());
        answersLayout.removeAllViews();
        boolean last = report.getChildren() == null || report.getChildren().isEmpty();
        noteEditText.setVisibility(last ? View.VISIBLE : View.GONE);
        submitButton.setVisibility(last ? View.VISIBLE : View.GONE);
        if (!last) {
            for (Report answer : report.getChildren()) {
                Button button = new Button(activity);
                button.setText(answer.getQuestion());
                // Each button captures this node and its own child. Clicking child "Late" under
                // node 5 stores "5" -> "Late" and then loads the subtree under the child's id.
                button.setOnClickListener(v -> {
                    answers.put(String.valueOf(report.getId()), answer.getQuestion());
                    loadQuestion(answer.getId());
                });
                answersLayout.addView(button);
            }
        }
    }

    private void submit() {
        String note = noteEditText.getText().toString().trim();
        // A blank or whitespace-only note is left out. Otherwise it goes under the last question's
        // id, which never gets a button answer because that question ended the walk.
        if (!note.isEmpty()) answers.put(String.valueOf(lastQuestionId), note);
        UploadReport uploadReport = new UploadReport();
        uploadReport.setTicketTypeId(ticketTypeId);
        uploadReport.setBookingId(bookingId);
        uploadReport.setLastQuestionId(lastQuestionId);
        uploadReport.setAnswers(answers);
        UtilFunction.showProgressBar(activity);
        // dismiss runs only in onSuccess, so for any other status the dialog stays open with the
        // answers still in the map.
        api().PostReport(UserUtil.getUserInstance().getAccessToken(), uploadReport).enqueue(new ServerCallback<Object>() {
            @Override
            void onSuccess(Object data) {
                UtilFunction.showToast(activity, R.string.report_sent);
                if (mListener != null) mListener.onFragmentInteraction(true);
                dismiss();
            }
        });
    }

    /**
     * Only 200 reaches onSuccess; the other codes get the app's usual handling.
     */
    private abstract class ServerCallback<T> implements Callback<Response<T>> {
        abstract void onSuccess(T data);

        @Override
        public void onResponse(Call<Response<T>> call, retrofit2.Response<Response<T>> response) {
            UtilFunction.hideProgressBar();
            // Codes not listed here, such as 403 or 404, only hide the progress bar and show
            // nothing.
            switch (response.code()) {
                case 200:
                    // body() is read only for a 200 response; getData unwraps the payload from the
                    // server's message/data wrapper.
                    onSuccess(response.body().getData());
                    break;
                case 401:
                    UtilFunction.responseLogout(activity);
                    break;
                case 422:
                    UtilFunction.responseError(response, activity);
                    break;
                case 400:
                    UtilFunction.showToast(activity, R.string.error_400);
                    break;
                case 500:
                    UtilFunction.showToast(activity, R.string.error_500);
                    break;
            }
        }

        @Override
        public void onFailure(Call<Response<T>> call, Throwable t) {
            t.printStackTrace();
            UtilFunction.hideProgressBar();
            UtilFunction.showToast(activity, R.string.failure_message);
        }
    }

    /**
     * The only call made here passes true, after a post answered with 200.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean reportSent);
    }
}
