/*
 * Shows the terms and conditions: it replaces the base layout with its own, asks
 * GetTermsConditionsPresenter for the text, and renders the returned HTML string into a single
 * TextView when the callback fires.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.mvp.presenter.GetTermsConditionsPresenter;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;

public class TermsConditionsActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PassengerApplication.updateResources(this, "ar");
        setContentView(R.layout.activity_terms_conditions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView text = findViewById(R.id.text);
        GetTermsConditionsPresenter presenter = new GetTermsConditionsPresenter(this, str -> {
            // On API 24 and up the fromHtml overload that takes flags is used; older versions only
            // have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT));

            } else {
                text.setText(Html.fromHtml(str));

            }
        });
        presenter.sendToServer();

    }
}
