/*
 * Lists the user's saved favorites in a RecyclerView. GetFavoritePresenter loads the list when the
 * screen is created, after a delete reported by DeleteFavoritePresenter, and when a started
 * activity returns RESULT_OK. Each load replaces the adapter's list and refreshes it.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.presenter.DeleteFavoritePresenter;
import com.galvator.passenger.mvp.presenter.GetFavoritePresenter;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Adapters.FavoriteAdapter;

import java.util.List;

public class FavoritesActivity extends BasicActivity implements DeleteFavoritePresenter.Listener, GetFavoritePresenter.Listener {
    /**
     * Both the adapter and the presenter are built as field initializers, before onCreate, with
     * this screen as their context and listener.
     */
    private FavoriteAdapter adapter = new FavoriteAdapter(FavoritesActivity.this, this);
    private List<Favorite> favorites;
    private GetFavoritePresenter presenter = new GetFavoritePresenter(this, this);
    private TextView noFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(this, "ar");

        setContentView(R.layout.activity_favorites);
        initView();

    }


    private void initView() {

        noFavorite = (TextView) findViewById(R.id.nofavorite);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);
        // The list is requested only after the adapter is attached, so the response always has a
        // place to go.
        presenter.sendToServer(null);
    }


    @Override
    public void deleteFavoriteListener(Favorite deleteFavorite) {
        // After a delete the whole list is fetched again rather than removing one row locally.
        presenter.sendToServer(null);
    }

    @Override
    public void getFavoriteFromServer(List<Favorite> favoriteList) {
        this.favorites = favoriteList;
        adapter.setList(favoriteList);
        // The empty-state text becomes visible when an empty list arrives.
        if (favoriteList.isEmpty()) {
            noFavorite.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as a cancelled edit, skip the reload.
        if (resultCode == RESULT_OK)
            presenter.sendToServer(null);

    }
}
