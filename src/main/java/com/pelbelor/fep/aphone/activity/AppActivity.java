package com.pelbelor.fep.aphone.activity;

/**
 * A screen of the app that hosts its pages (the homework pages and the exercises they open).
 */
public class AppActivity extends BaseActivity {
}
