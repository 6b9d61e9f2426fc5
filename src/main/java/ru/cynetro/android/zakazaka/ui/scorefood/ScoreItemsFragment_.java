/*
 * Wires ScoreItemsFragment to AndroidAnnotations at runtime. onCreate makes its own
 * OnViewChangedNotifier current while init_ registers this fragment, copies known arguments into
 * fields and obtains NetworkService_; the previous notifier is then restored. After the view
 * exists, onViewCreated fires the notifier, and onViewChanged looks up rootView and hooks the
 * retry button. The nested builder writes category id, titles and organisation into the arguments
 * Bundle that injectFragmentArguments_ later reads back. onDestroyView clears both cached view
 * references.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

public final class ScoreItemsFragment_ extends ScoreItemsFragment
		implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * These keys are shared by the builder setters, which write them, and
	 * injectFragmentArguments_, which reads them.
	 */
	public final static String CATEGORY_ID_ARG = "cat_id";
	public final static String CATEGORY_TITLE_ARG = "titleOfCategory";
	public final static String SUBCATEGORY_TITLE_ARG = "titleOfSubCategoryCategory";
	public final static String ORG_ARG = "org";
	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier must be swapped before init_ runs so that
		// registerOnViewChangedListener attaches this fragment to its own notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restoring the previous notifier leaves any outer registration context unchanged once
		// this fragment is set up.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
		// Returns null before onCreateView and after onDestroyView, so lookups made outside the
		// view's lifetime return null and do not throw.
		return (T) (((view == null)? null: view.findViewById(id)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view from the parent class is cached so that internalFindViewById can search it
		// later.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping both references keeps the fragment from holding a destroyed view hierarchy
		// between onDestroyView and the next onCreateView.
		contentView_ = null;
		rootView = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
		// getActivity is called during onCreate, so the service comes from the activity the
		// fragment is attached to at that time.
		networkService = NetworkService_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires after super.onViewCreated, when contentView_ is already set, so onViewChanged's
		// lookups can find the layout's views.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static ScoreItemsFragment_.FragmentBuilder_ builder() {
		return new ScoreItemsFragment_.FragmentBuilder_();
	}

	@SuppressWarnings({
		"unchecked",
		"unused"
	})
	public <T> T getBean(Class<T> beanClass) {
		// Returns null when no bean has been stored for that class.
		return ((T) beans_.get(beanClass));
	}

	@SuppressWarnings({
		"unchecked",
		"unused"
	})
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// rootView stays null if the layout has no view with this id.
		rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
		View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
		// A layout without a retry button is skipped, not treated as an error.
		if (view_buttonRetry!= null) {
			view_buttonRetry.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					onButtonRetryClick();
				}

			}
			);
		}
	}

	private void injectFragmentArguments_() {
		Bundle args = getArguments();
		if (args!= null) {
			// Each containsKey check leaves a field unchanged when its key is absent; for example,
			// newInstance sets no keys, so none of the four fields is assigned here.
			if (args.containsKey(CATEGORY_ID_ARG)) {
				categoryId = ((long) args.getLong(CATEGORY_ID_ARG));
			}
			if (args.containsKey(CATEGORY_TITLE_ARG)) {
				categoryTitle = ((String) args.getString(CATEGORY_TITLE_ARG));
			}
			if (args.containsKey(SUBCATEGORY_TITLE_ARG)) {
				subcategoryTitle = ((String) args.getString(SUBCATEGORY_TITLE_ARG));
			}
			if (args.containsKey(ORG_ARG)) {
				org = ((ZakaOrg) args.getParcelable(ORG_ARG));
			}
		}
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<ScoreItemsFragment_.FragmentBuilder_, ScoreItemsFragment> {


		@Override
		public ScoreItemsFragment build() {
			// args is the Bundle the builder setters below have written into.
			ScoreItemsFragment_ fragment_ = new ScoreItemsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public ScoreItemsFragment_.FragmentBuilder_ categoryId(long categoryId) {
			args.putLong(CATEGORY_ID_ARG, categoryId);
			return this;
		}

		public ScoreItemsFragment_.FragmentBuilder_ categoryTitle(String categoryTitle) {
			args.putString(CATEGORY_TITLE_ARG, categoryTitle);
			return this;
		}

		public ScoreItemsFragment_.FragmentBuilder_ subcategoryTitle(String subcategoryTitle) {
			args.putString(SUBCATEGORY_TITLE_ARG, subcategoryTitle);
			return this;
		}

		public ScoreItemsFragment_.FragmentBuilder_ org(ZakaOrg org) {
			args.putParcelable(ORG_ARG, org);
			return this;
		}

	}

}
