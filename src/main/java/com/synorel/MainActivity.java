package com.synorel;

import com.facebook.react.ReactActivity;

/**
 * The single React Native activity hosting the JavaScript interface.
 */
public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "synorel";
  }
}
