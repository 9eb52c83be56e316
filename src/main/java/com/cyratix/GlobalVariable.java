package com.cyratix;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

/** State shared between ExtensionApi's entry points and AppActivity. */
public class GlobalVariable {
    /** 1 LINE login, 2 Facebook login, 3 Facebook share; AppActivity.onActivityResult reads it. */
    public static int LoginType;
    /** The manager of the Facebook login under way, which AppActivity hands the login's answer to. */
    public static CallbackManager gCallbackManager;
    /** Created by AppActivity.onCreate. */
    public static ShareDialog gShareDialog;
}
