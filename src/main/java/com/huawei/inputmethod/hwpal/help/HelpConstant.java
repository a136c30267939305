/*
 * Holds the string keys shared by HelpActivity, HelpCenterReceiver and the help-center package:
 * package and class names for explicit intents, action strings for the help, read, update and
 * finish broadcasts, FROM_ACTIVITY_* tags that say who launched the tutorial, and EXTRA_KEY_*
 * names for intent extras. Senders and receivers must use the same values.
 */
package com.huawei.inputmethod.hwpal.help;

public class HelpConstant {
  public static final String HWIME_PACKAGE_NAME = "com.huawei.inputmethod.hwpal";
  public static final String HWIME_HELPCLASS_NAME = "com.huawei.inputmethod.hwpal.help.HelpActivity";
  public static final String HELP_CENTER_PACKAGE_NAME = "com.huawei.helpcenter";
  public static final String HELP_CENTER_FAQCLASS_NAME = "com.huawei.helpcenter.help.HelpListActivity";
  public static final String HELP_CENTER_GRIDCLASS_NAME = "com.huawei.helpcenter.help.HelpGridActivity";
  public static final String HELP_CENTER_RESULTCLASS_NAME = "com.huawei.helpcenter.ShowResult";
  public static final String HELP_CENTER_HELP_ACTION = "com.huawei.android.HelpCenter.help";
  public static final String HELP_CENTER_READ_ACTION = "com.huawei.android.HelpCenter.read";
  public static final String HELP_CENTER_UPDATE_ACTION = "com.huawei.android.HelpCenter.update";
  public static final String HELP_CENTER_FINISH_ACTION = "com.huawei.android.HelpCenter.finish";
  /**
   * These tags are compared with equals against the value of the EXTRA_KEY_FROM_ACTIVIY extra.
   */
  public static final String FROM_ACTIVITY_INTERNAL = "app_internal";
  public static final String FROM_ACTIVITY_FAQ = "faq";
  public static final String FROM_ACTIVITY_HELPLIST = "help_list";
  public static final String FROM_ACTIVITY_SEARCH = "search";
  public static final String EXTRA_KEY_FROM_ACTIVIY = "extra_from_activity";
  public static final String EXTRA_KEY_FROM_PACKAGE = "extra_from_package";
  public static final String EXTRA_KEY_TARGET_PAGE = "extra_target_page";
  /**
   * The same key is used to read the query and to send it back on the search intent.
   */
  public static final String EXTRA_KEY_QUERY_STRING = "query";
  public static final String EXTRA_KEY_FATHER_KEY = "extra_father_key";
  public static final String EXTRA_KEY_READ_PAGES = "extra_read_pages";
  public static final String EXTRA_KEY_HELP_TITLES = "help_titles";
}
