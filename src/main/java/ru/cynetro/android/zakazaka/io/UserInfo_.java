/*
 * Provides one process-wide UserInfo built on the application context. The first getInstance_ call
 * creates it, wires in the preference accessor and loads the stored values, and every later call
 * returns that same object.
 */
package ru.cynetro.android.zakazaka.io;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfo_ extends UserInfo {

  private Context context_;
  private Object rootFragment_;

  private static UserInfo_ instance_;

  private UserInfo_(Context context_) {
    this.context_ = context_;
  }

  private UserInfo_(Context context_, Object rootFragment_) {
    this.context_ = context_;
    this.rootFragment_ = rootFragment_;
  }

  public static UserInfo_ getInstance_(Context context_) {
    if (instance_ == null) {
      // The view-change notifier is cleared during construction and restored afterwards.
      OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new UserInfo_(context_.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private void init_() {
    setOnePref(new UserStorage_(context_));
    init();
  }

}
