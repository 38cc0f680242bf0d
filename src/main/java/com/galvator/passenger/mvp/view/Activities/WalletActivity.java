/*
 * Shows the user's wallet balance and a paged list of wallet entries. The balance comes from
 * GetUserDataPresenterImp and the list from WalletListPresenter, and both call back into this
 * activity. Scrolling down to the end of the list requests the next page; page and loading track
 * which page to ask for and whether a request may go out. While started, the activity also
 * receives sticky EventBus messages and shows them as notifications.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.model.Wallet;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.presenter.GetUserDataPresenterImp;
import com.galvator.passenger.mvp.presenter.WalletListPresenter;
import com.galvator.passenger.mvp.view.Adapters.WalletAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletActivity extends AppCompatActivity implements GetUserDataPresenterImp.Listner, WalletListPresenter.Listener {
    private TextView balanceTV;
    private TextView currencyTV;
    private GetUserDataPresenterImp getUserData = new GetUserDataPresenterImp(this, this);
    WalletAdapter adapter = new WalletAdapter(this);
    /**
     * Next page to request, taken from the server's current page in each response.
     */
    private int page = 1;
    /**
     * True while another page may be requested; cleared when a request goes out and set again only
     * by a non-empty response.
     */
    private boolean loading = true;
    private WalletListPresenter walletListPresenter;
    /**
     * Backing list shared with the adapter; each response appends to it.
     */
    List<Wallet> walletList = new ArrayList<>();
    int pastVisiblesItems, visibleItemCount, totalItemCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(this, "ar");
        setContentView(R.layout.activity_wallet);
        initView();
    }

    @Override
    protected void onStart() {
        // Registered only between onStart and onStop; because the subscription is sticky, the last
        // sticky message posted is delivered right on registration.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(EventBusMessage<String> message) {
        if (message != null) {
            UtilFunction.showNoctificaiton(this,message);
        }
    }

    public void initView() {
        balanceTV = findViewById(R.id.balance);
        currencyTV = findViewById(R.id.currency);
        getUserData.sendToServer(null);
        RecyclerView recyclerView = findViewById(R.id.wallet_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list.
                if (dy > 0) {


                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Fires when the last item is visible, e.g. 20 items with the first visible at
                    // 14 and 6 visible gives 20 >= 20; the page is then requested once, until a
                    // response re-enables loading.
                    if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        walletListPresenter.sendToServer(page);
                    }
                }
            }
        });
        adapter.setList(walletList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // Created after the scroll listener is attached and before the first page request.
        walletListPresenter = new WalletListPresenter(this, this);
        walletListPresenter.sendToServer(page);
    }

    @Override
    public void getUserDataPresenterResponse(User user) {
        int balance = user.getWallet();
        balanceTV.setText(balance + "");
        // Negative balances show in red; zero and positive ones use the other colour resource.
        if (balance < 0) {
            balanceTV.setTextColor(getResources().getColor(R.color.red));
        } else {
            balanceTV.setTextColor(getResources().getColor(R.color.galvator));
        }
    }

    @Override
    public void getWalletListResponse(PaginationAPI<Wallet> walletListResponse) {
        walletList.addAll(walletListResponse.getData());
        adapter.notifyDataSetChanged();
        // A response with currentPage 2 makes the next request ask for page 3.
        page = walletListResponse.getCurrentPage() + 1;
        // An empty page leaves loading false, so after the last page, scrolling sends no more
        // requests.
        if (!walletListResponse.getData().isEmpty()) {
            loading = true;
        }
    }
}
