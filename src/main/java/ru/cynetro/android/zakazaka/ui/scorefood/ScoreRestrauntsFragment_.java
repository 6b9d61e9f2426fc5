/*
 * Wires ScoreRestrauntsFragment to AndroidAnnotations at runtime, the same way as the score items
 * fragment but with no arguments to inject. onCreate makes its own notifier current while init_
 * registers the listener and obtains NetworkService_. After onViewCreated fires the notifier,
 * onViewChanged finds rootView, hooks the retry button and then calls init to start the first
 * load. Cached view references are cleared in onDestroyView.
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

public final class ScoreRestrauntsFragment_ extends ScoreRestrauntsFragment
		implements BeanHolder, HasViews, OnViewChangedListener {

	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier must be current before init_ registers this fragment, and the previous one
		// is restored right after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
		// Returns null whenever no view is cached, either before creation or after destruction.
		return (T) (((view == null)? null: view.findViewById(id)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Clears the rootView field declared in ScoreRestrauntsFragment, which onViewChanged fills
		// again for the next view.
		rootView = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// The service is obtained in onCreate, before onViewChanged calls init, which uses it.
		networkService = NetworkService_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the parent's onViewCreated, so contentView_ is set before the lookups in
		// onViewChanged.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static ScoreRestrauntsFragment_.FragmentBuilder_ builder() {
		return new ScoreRestrauntsFragment_.FragmentBuilder_();
	}

	@SuppressWarnings({
		"unchecked",
		"unused"
	})
	public <T> T getBean(Class<T> beanClass) {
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
		rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
		View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
		if (view_buttonRetry!= null) {
			view_buttonRetry.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					onButtonRetryClick();
				}

			}
			);
		}
		// Called last, so rootView and the retry listener are in place before the first request
		// starts.
		init();
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<ScoreRestrauntsFragment_.FragmentBuilder_, ScoreRestrauntsFragment> {


		@Override
		public ScoreRestrauntsFragment build() {
			ScoreRestrauntsFragment_ fragment_ = new ScoreRestrauntsFragment_();
			// The builder has no setters, so the Bundle carries nothing written by this class.
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
