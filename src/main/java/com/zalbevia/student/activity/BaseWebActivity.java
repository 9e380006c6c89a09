package com.zalbevia.student.activity;

/**
 * Base of the web screens.
 */
public class BaseWebActivity extends AppBaseActivity {
}
