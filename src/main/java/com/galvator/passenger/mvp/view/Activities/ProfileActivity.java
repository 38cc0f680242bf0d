/*
 * Shows the signed-in user's profile, which includes name, phone, WhatsApp number, profile photo
 * and favorites, and lets the user upload a profile photo and the front and back of an ID card.
 * One image picker serves all three targets. Each tap first sets the upload key on the presenter
 * and records which target was chosen in imagesCode, then shows the picker. A picked image is
 * confirmed in a dialog and then uploaded. When the presenter returns the updated user, it is
 * stored with the old access token kept, and the matching part of the screen is refreshed.
 * Favorites are loaded at startup and reloaded after each deletion.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.presenter.DeleteFavoritePresenter;
import com.galvator.passenger.mvp.presenter.GetFavoritePresenter;
import com.galvator.passenger.mvp.presenter.UploadIdPresenter;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Adapters.FavoriteAdapter;

import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;

public class ProfileActivity extends BasicActivity implements DeleteFavoritePresenter.Listener, GetFavoritePresenter.Listener, IPickResult, UploadIdPresenter.Listener {

  TextView name, number, whatsApp, noFavorite;
  ImageView profileImageView;
  ConstraintLayout firstImageLayout, secondImageLayout;
  ImageView firstIDImageView, secondIDImageView;
  RecyclerView recyclerView;
  Button unApproved;
  /**
   * Created when the field is initialised, with this activity passed as both arguments. The key it
   * uploads under is set by each image click handler before the picker opens.
   */
  UploadIdPresenter uploadIdPresenter = new UploadIdPresenter(this, this);
  private String IDpath1, IDpath2;
  /**
   * Records which image was last chosen: 1 is the profile photo, 2 the ID front and 3 the ID back.
   * idUploaded reads it to decide which view to update.
   */
  private int imagesCode;
  GetFavoritePresenter presenter = new GetFavoritePresenter(this, this);
  /**
   * Constructed with this activity twice; the list itself is filled later through setList.
   */
  FavoriteAdapter adapter = new FavoriteAdapter(this, this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PassengerApplication.updateResources(this, "ar");
    setContentView(R.layout.activity_profile);
    initView();
  }

  private void initView() {
    noFavorite = (TextView) findViewById(R.id.nofavorite);
    unApproved = (Button) findViewById(R.id.unapproved);
    whatsApp = (TextView) findViewById(R.id.whatsapp_number);
    firstIDImageView = (ImageView) findViewById(R.id.select_first_image_id_btn);
    secondIDImageView = (ImageView) findViewById(R.id.select_second_image_id_btn);
    number = (TextView) findViewById(R.id.phone_number);
    name = (TextView) findViewById(R.id.name);
    profileImageView = (ImageView) findViewById(R.id.profile_image);
    recyclerView = findViewById(R.id.recyclerview);
    firstImageLayout = (ConstraintLayout) findViewById(R.id.first_image_ly);
    secondImageLayout = (ConstraintLayout) findViewById(R.id.second_image_ly);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    presenter.sendToServer(null);
    // A "+" is appended after the stored WhatsApp number, and a "0" is put before the username
    // shown as the phone number.
    whatsApp.setText(UserUtil.getUserInstance().getWhatsapp_number() + "+");
    name.setText(UserUtil.getUserInstance().getFirst_name() + " " + UserUtil.getUserInstance().getLast_name());

    number.setText("0" + UserUtil.getUserInstance().getUsername());
    // The base URL is read from the "server.url" system property, with a fixed default, and the
    // stored profile image path is added to the end of it.
    Picasso.get().load(System.getProperty("server.url", "https://www.app-server.example") + UserUtil.getUserInstance()
            .getProfile_image()).placeholder(R.drawable.ic_person_black_24dp).into(profileImageView);
    PickImageDialog picker = PickImageDialog.build(new PickSetup());
    picker.setOnPickResult(new IPickResult() {
      @Override
      public void onPickResult(PickResult r) {
        // Errors go to the activity's own onPickResult, which shows a toast; no confirmation
        // dialog and no upload follow.
        if (r.getError() != null) { // shown by the screen's own handler; nothing to upload
          ProfileActivity.this.onPickResult(r);
          return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        builder.setMessage("هل أنت متاكد من الصورة المختارة ؟");
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    // Uploads under whichever key the last image click set, so the key and
                    // imagesCode stay matched to the same target.
                    uploadIdPresenter.sendToServer(r.getPath());
                    dialog.cancel();
                  }
                });

        builder.setNegativeButton(
                R.string.no, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });

        AlertDialog alert = builder.create();
        // Button colors are set in onShow because the dialog's buttons are only available once it
        // has been shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
          @Override
          public void onShow(DialogInterface arg0) {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(Color.BLACK);
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(Color.BLACK);
          }
        });
        alert.show();
      }
    });
    // Toggles both ID upload sections together: if the front section is hidden, both are shown,
    // otherwise both are hidden.
    unApproved.setOnClickListener(view -> {
      if (firstImageLayout.getVisibility() != View.VISIBLE) {
        firstImageLayout.setVisibility(View.VISIBLE);
        secondImageLayout.setVisibility(View.VISIBLE);
      } else {
        firstImageLayout.setVisibility(View.GONE);
        secondImageLayout.setVisibility(View.GONE);
      }
    });
    // The unapproved button is hidden only when both card images exist. Each upload section is
    // hidden separately once its own card is present.
    if (UserUtil.getUserInstance().getIdCardFront() != null
            && UserUtil.getUserInstance().getIdCardBack() != null)
      unApproved.setVisibility(View.GONE);
    if (UserUtil.getUserInstance().getIdCardFront() != null)
      firstImageLayout.setVisibility(View.GONE);
    if (UserUtil.getUserInstance().getIdCardBack() != null)
      secondImageLayout.setVisibility(View.GONE);
    profileImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uploadIdPresenter.setKeyName("profile_image");
        picker.show(ProfileActivity.this);
        // imagesCode is set after show() is called; the pick result arrives later, so idUploaded
        // sees this value.
        imagesCode = 1;
      }
    });
    firstIDImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uploadIdPresenter.setKeyName("id_card_front");
        picker.show(ProfileActivity.this);
        imagesCode = 2;
      }
    });
    secondIDImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uploadIdPresenter.setKeyName("id_card_back");
        picker.show(ProfileActivity.this);
        imagesCode = 3;
      }
    });
    // showOnce is keyed by the profile view's id as a string, so this hint appears only once for
    // that key.
    FancyShowCaseView profileImageDialog = new FancyShowCaseView.Builder(this)
            .titleGravity(Gravity.CENTER)
            .focusOn(profileImageView)
            .enableAutoTextPosition()
            .showOnce(profileImageView.getId() + "")
            .title("اضغط لتحديد الصورة الشخصية")
            .build();
    profileImageDialog.show();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }


  @Override
  public void deleteFavoriteListener(Favorite result) {
    // Reloads the whole favorites list after a deletion instead of removing the item locally.
    presenter.sendToServer(null);
  }

  @Override
  public void getFavoriteFromServer(List<Favorite> result) {
    adapter.setList(result);
    if (result.isEmpty()) {
    } else {
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onPickResult(PickResult r) {
    if (r.getError() == null) {
      // Only successful picks for codes 2 and 3 keep their path; code 1 stores nothing here.
      switch (imagesCode) {
        case 2:
          IDpath1 = r.getPath();
          break;
        case 3:
          IDpath2 = r.getPath();
          break;
      }
    } else {
      Toast.makeText(ProfileActivity.this, r.getError().getMessage(), Toast.LENGTH_LONG).show();
    }
  }


  @Override
  public void idUploaded(User user) {
    // The token is saved first because setUser replaces the stored user with the server's copy.
    // Putting the token back keeps the session's token on the new user object.
    String access_token = UserUtil.getUserInstance().getAccessToken();
    UserUtil.setUser(user);
    UserUtil.getUserInstance().setAccessToken(access_token);
    Log.e("idUploaded", "22222222" + imagesCode);
    // Only the view that matches the last chosen target is updated. A profile photo reloads the
    // image, and an ID side hides its upload section.
    if (imagesCode == 1) {
      Picasso.get().load(System.getProperty("server.url", "https://www.app-server.example") + UserUtil.getUserInstance()
              .getProfile_image()).into(profileImageView);
    }
    if (imagesCode == 2)
      firstImageLayout.setVisibility(View.GONE);
    if (imagesCode == 3)
      secondImageLayout.setVisibility(View.GONE);
    // Checked again after every upload, so the unapproved button disappears as soon as both sides
    // are on record.
    if (UserUtil.getUserInstance().getIdCardFront() != null
            && UserUtil.getUserInstance().getIdCardBack() != null)
      unApproved.setVisibility(View.GONE);
  }
}
