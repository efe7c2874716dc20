// Stand-in for the material-intro-screen library (io.github.dreierf.materialintroscreen), which
// cannot be used in this build. Written from this app's callers only: the text and click action
// of the message button shown with a slide.
package io.github.dreierf.materialintroscreen;

import android.view.View;

public class MessageButtonBehaviour {

    private final View.OnClickListener clickListener;
    private final String messageButtonText;

    public MessageButtonBehaviour(View.OnClickListener clickListener, String messageButtonText) {
        this.clickListener = clickListener;
        this.messageButtonText = messageButtonText;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getMessageButtonText() {
        return messageButtonText;
    }
}
