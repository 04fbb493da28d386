// Stand-in for the Umeng feedback SDK (FeedbackAgent): opens nothing, only logs the request.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        Log.d("FeedbackAgent", "feedback screen requested");
    }
}
