/*
 * Base list screen built on the same progress/data/error flipper as its parent, with an endless
 * RecyclerView and a configurable empty state. onCreateView inflates the flipper, fills its stub
 * with the subclass layout and looks up the list and empty-state views. It then applies the bundle
 * from initEmptyViewContent and calls initRecyclerView. The list uses this fragment as its pager:
 * before loading the next page it asks shouldLoad, which blocks loading during a refresh and
 * otherwise defers to the subclass.
 */
package ru.cynetro.android.zakazaka.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;

/**
 * Базовый фрагмент, содержачий в себе recyclerview
 */
public abstract class ParentListProgressFragment extends ParentProgressFragment implements EndlessRecyclerView.Pager{

    protected EndlessRecyclerView recyclerView;
    protected AppCompatTextView textViewEmptyMainMessageWithIcon;
    protected AppCompatTextView textViewEmptyDescription;
    protected AppCompatImageView imageViewEmptyIcon;
    protected AppCompatButton buttonEmptyView;
    protected View viewEmptyBottomPanel;

    public interface OpenFragmentOnActivity {
        void onOpenFragmentAndSetTitle(Fragment fragment, String title, int codeFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewFlipper rootView =
                (ViewFlipper) inflater.inflate(R.layout.fragment_progress, container, false);
        // Stored so the inherited setDataView, setProgressView and setErrorView switch this
        // flipper.
        viewFlipper = rootView;
        ViewStub viewStubParent = rootView.findViewById(R.id.viewStubParent);
        // layoutId was set in ParentProgressFragment.onCreate, which runs before onCreateView.
        // After inflate the stub is replaced by that layout, so the lookups below can also find
        // its views.
        viewStubParent.setLayoutResource(layoutId);
        viewStubParent.inflate();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        View emptyView = rootView.findViewById(android.R.id.empty);
        // The custom list is handed the android.R.id.empty view to use as its empty state.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setPager(this);
        textViewEmptyMainMessageWithIcon = rootView.findViewById(R.id.textViewEmptyMainMessageWithIcon);
        textViewEmptyDescription = rootView.findViewById(R.id.textViewEmptyDescription);
        imageViewEmptyIcon = rootView.findViewById(R.id.imageViewEmptyIcon);
        buttonEmptyView = rootView.findViewById(R.id.buttonEmptyView);
        viewEmptyBottomPanel = rootView.findViewById(R.id.viewEmptyBottomPanel);

        EmptyViewBundle emptyViewBundle = initEmptyViewContent();
        // A null bundle leaves the empty-state views with whatever content the layout already
        // gives them.
        if (emptyViewBundle != null) {
            initEmptyView(emptyViewBundle);
        }
        // Runs last, after every view field is assigned, so subclasses can use those fields while
        // setting up the adapter.
        initRecyclerView();
        return rootView;
    }

    public void initEmptyView(EmptyViewBundle emptyViewBundle) {
        textViewEmptyMainMessageWithIcon.setText(emptyViewBundle.getTitleResId());
        textViewEmptyDescription.setText(emptyViewBundle.getMessageResId());
        imageViewEmptyIcon.setImageResource(emptyViewBundle.getIconResId());
        // A button message of 0 means no button, so the bottom panel is hidden. Any other value is
        // used as the button text resource, and the bundle's listener is attached.
        if (emptyViewBundle.getButtonMessage() == 0) {
            viewEmptyBottomPanel.setVisibility(View.GONE);
        } else {
            viewEmptyBottomPanel.setVisibility(View.VISIBLE);
            buttonEmptyView.setText(emptyViewBundle.getButtonMessage());
            buttonEmptyView.setOnClickListener(emptyViewBundle.getButtonClickListener());
        }
    }

    protected abstract void initRecyclerView();

    protected abstract boolean isNeedMoreItemsForAdapter();

    @Override
    public boolean shouldLoad() {
        // While refreshing this returns false whatever the subclass answers, so a page load cannot
        // overlap a refresh.
        return !recyclerView.isRefreshing() && isNeedMoreItemsForAdapter();
    }

    @Override
    public abstract void loadNextPage();

    protected abstract EmptyViewBundle initEmptyViewContent();
}
