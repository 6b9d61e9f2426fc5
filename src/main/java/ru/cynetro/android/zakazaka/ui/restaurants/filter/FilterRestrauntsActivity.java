/*
 * Shows the filter screen, which is started for result with REQ_FILTER and returns the edited
 * FilterParams. init sets up the toolbar and list, wraps the incoming params (or fresh ones) in
 * the adapter, and requests the cuisine list. The response arrives later as an event on the
 * application bus, which the activity joins in onCreate and leaves in onDestroy. A ViewFlipper
 * switches between progress, data and error. The adapter edits the same FilterParams object in
 * place, so accepting just puts that object into the result.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.filter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.responses.CuisineListResponse;
import ru.cynetro.android.zakazaka.model.FilterParams;

@EActivity(R.layout.activity_filter_restraunts)
public class FilterRestrauntsActivity extends AppCompatActivity implements FilterAdapter.OnCuisineExpandClickListener {

    public static final int REQ_FILTER = 10;

    /**
     * Child indexes passed to the ViewFlipper.
     */
    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_DATA = 1;
    private static final int VIEW_ERROR = 2;

    @ViewById
    protected Toolbar toolbar;

    @ViewById
    protected RecyclerView recyclerView;

    @ViewById
    protected ViewFlipper viewFlipper;

    @Extra
    protected FilterParams filterParams;

    @Bean
    protected NetworkService networkService;

    private FilterAdapter filterAdapter;

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        setTitle(R.string.filterTitle);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Launching without params still gives the adapter an object to edit.
        if (this.filterParams == null) {
            this.filterParams = new FilterParams();
        }
        filterAdapter = new FilterAdapter(this, this, filterParams);
        recyclerView.setAdapter(filterAdapter);
        getCuisineList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus stops delivering to a destroyed
        // activity.
        MyApplication.BUS.register(this);
    }

    public static void show(Fragment fragment, FilterParams filterParams) {
        FilterRestrauntsActivity_.intent(fragment)
                .filterParams(filterParams)
                .startForResult(REQ_FILTER);
    }

    @Click(R.id.btnRetry)
    protected void onRetryClick() {
        getCuisineList();
    }

    @OptionsItem(R.id.menuAccept)
    protected void onAcceptFilterClick() {
        Intent intent = new Intent();
        // The result key is "filter". Leaving by the home button alone sets no result.
        intent.putExtra("filter", filterParams);
        setResult(RESULT_OK, intent);
        onHomeClick();
    }

    @OptionsItem(R.id.menuClear)
    protected void onClearFilterClick() {
        // Clears the shared params in place and rebinds every row so the header controls and check
        // marks show the cleared state.
        filterAdapter.getFilterParams().clear();
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCuisineExpandClick() {
        // Brings the newly shown additional cuisines into view by jumping to the last row.
        recyclerView.scrollToPosition(filterAdapter.getItemCount() - 1);
    }

    private void getCuisineList() {
        setProgressView();
        networkService.getCuisineList();
    }

    @Subscribe
    public void onEvent(CuisineListResponse response) {
        // The error view appears only when the request failed and nothing was loaded yet.
        // Otherwise cuisines loaded earlier stay on screen, and an empty result keeps the current
        // list.
        if (response.getStatus() != 0 && filterAdapter.isCuisinesEmpty()) {
            setErrorView();
        } else {
            if (response.getResult().size() > 0) {
                filterAdapter.setData(response.getResult());
            }
            setDataView();
        }
    }

    @OptionsItem(android.R.id.home)
    public void onHomeClick() {
        // finishAfterTransition exists only from API 21; older devices just finish.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Runs the flip on the main thread, because the bus may deliver the response on another
     * thread.
     */
    @UiThread
    protected void setDataView() {
        if (viewFlipper.getDisplayedChild() != VIEW_DATA) {
            viewFlipper.setDisplayedChild(VIEW_DATA);
        }
    }

    @UiThread
    protected void setProgressView() {
        if (viewFlipper.getDisplayedChild() != VIEW_PROGRESS) {
            viewFlipper.setDisplayedChild(VIEW_PROGRESS);
        }
    }

    @UiThread
    protected void setErrorView() {
        if (viewFlipper.getDisplayedChild() != VIEW_ERROR) {
            viewFlipper.setDisplayedChild(VIEW_ERROR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.BUS.unregister(this);
    }
}
